/*
 * Notice record; NewsItem.NoticeToBean copies its title, jump_url and pics_group but not tpicsurl.
 */
package com.syletia.ygcommunity.Entry;

import java.util.ArrayList;

public class HomeNotice {
    public String title, tpicsurl, jump_url;
    public ArrayList<String> pics_group;
}
