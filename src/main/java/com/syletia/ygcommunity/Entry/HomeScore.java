/*
 * Score record whose cydh entries FamilyAdapter lists, showing each entry's xm and yhzgx.
 */
package com.syletia.ygcommunity.Entry;

import java.util.List;

public class HomeScore {
    public String hzxm, xdz, lxdh1, jfpm;
    public int score;
    public List<CydhBean> cydh;

    public static class CydhBean {
        public String xm, yhzgx;
    }
}
