/*
 * Public-field record of two strings, type and content.
 */
package com.syletia.ygcommunity.Entry;

public class Privacy {
    public String type;
    public String content;
}
