/*
 * Record of two string ids, an int type and a long stime.
 */
package com.syletia.ygcommunity.Entry;

public class QRGift {
    public String user_id, gift_id;
    public int type;
    public long stime;
}
