/*
 * Declares a class with no fields or behavior, only an explicit public no-argument constructor.
 */
package com.syletia.ygcommunity.Entry;

public class Data {

    public Data() {
    }

}
