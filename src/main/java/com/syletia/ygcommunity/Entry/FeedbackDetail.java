/*
 * Public-field record of six strings plus two string lists, imgurl and videourl.
 */
package com.syletia.ygcommunity.Entry;

import java.util.List;

public class FeedbackDetail {
    public String jtmc, time, khyy, hfsj, hfr, awcontent;
    public List<String> imgurl, videourl;
}
