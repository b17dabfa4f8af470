/*
 * Public-field record holding a title and its href, both strings.
 */
package com.syletia.ygcommunity.Entry;

public class Convention {
    public String title, href;
}
