/*
 * Two lists of HouseQuery records, syxx and ldrk, each record holding xm, sfzh and xb.
 */
package com.syletia.ygcommunity.Entry;

import java.util.List;

public class HomeList {
    public List<HouseQuery> syxx, ldrk;
}
