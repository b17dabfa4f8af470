/*
 * Exchange catalogue: two int scores and the goods; GoodsAdapter shows each item's pic, gift and
 * dhjf.
 */
package com.syletia.ygcommunity.Entry;

import java.util.List;

public class Goods {
    public int appscore, wmscore;
    public List<GoodslistBean> goodslist;

    public static class GoodslistBean {
        public String id, gift, dhdz, pic;
        public int type, dhjf;
    }
}
