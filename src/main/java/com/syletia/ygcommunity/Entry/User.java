/*
 * Holds one string id; YGApplication fills it from the yg.user property.
 */
package com.syletia.ygcommunity.Entry;

public class User {
    public String user_id;
}
