/*
 * Entry type of HomeList's syxx and ldrk lists: three strings, xm, sfzh and xb.
 */
package com.syletia.ygcommunity.Entry;

public class HouseQuery {
    public String xm, sfzh, xb;
}
