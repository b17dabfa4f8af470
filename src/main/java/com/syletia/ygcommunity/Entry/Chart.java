/*
 * Public-field record behind the red and black list rows: seven strings and an imgurl list.
 */
package com.syletia.ygcommunity.Entry;

import java.util.List;

public class Chart {
    public String id, hzxm, time, title, zdykhyy, faceurl, score;
    public List<String> imgurl;
}
