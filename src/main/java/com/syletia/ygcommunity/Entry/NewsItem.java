/*
 * Turns a HomeNotice into a NewsBean. NewsBean implements Serializable, which lets it be put in an
 * Intent or a Bundle.
 */
package com.syletia.ygcommunity.Entry;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsItem {
    public static NewsBean NoticeToBean(HomeNotice notice) {
        NewsBean bean = new NewsBean();
        bean.jump_url = notice.jump_url;
        bean.title = notice.title;
        // The same list object is shared, not copied, so a change made through one is seen through
        // the other.
        bean.pics_group = notice.pics_group;
        return bean;
    }

    public static class NewsBean implements Serializable {
        public String jump_url, title;
        public ArrayList<String> pics_group;
    }
}
