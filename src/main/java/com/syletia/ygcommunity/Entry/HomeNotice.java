package com.syletia.ygcommunity.Entry;

import java.util.List;

public class HomeNotice {
    public String id, title, tpicsurl, jump_url;
    public List<String> pics_group;
}
