/*
 * Yearly score rows; YearAdapter shows each row's title, score and time.
 */
package com.syletia.ygcommunity.Entry;

import java.util.List;

public class YearScore {
    public List<ScorelistBean> scorelist;

    public static class ScorelistBean {
        public String title, score, time;
    }
}
