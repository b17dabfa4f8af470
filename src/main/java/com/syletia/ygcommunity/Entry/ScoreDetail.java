/*
 * Two int totals and the mxlist rows that RecordAdapter shows.
 */
package com.syletia.ygcommunity.Entry;

import java.util.List;

public class ScoreDetail {
    public int zjf, kyjf;
    public List<MxlistBean> mxlist;

    public static class MxlistBean {
        public String title, score, time;
    }
}
