/*
 * One row of the feedback list; FeedbackAdapter shows jtmc, time and khyy.
 */
package com.syletia.ygcommunity.Entry;

public class Feedback {
    public String id, jtmc, time, khyy;
}
