/*
 * Public-field record of eight strings, all null until assigned.
 */
package com.syletia.ygcommunity.Entry;

public class HouseInfo {
    public String type, xm, xb, csrq, mz, lxdh, sfzh, sfdz;
}
