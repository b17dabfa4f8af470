/*
 * A public-field record: one int state plus string fields for the resident.
 */
package com.syletia.ygcommunity.Entry;

public class AuthStatus {
    public int state;
    public String type, xm, mz, xb, csrq, sfdz, sfzh, yq, zd, fh, lxdh;
}
