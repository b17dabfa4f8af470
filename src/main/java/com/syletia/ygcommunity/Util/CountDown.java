/*
 * A Thread that reports a countdown to a Handler, one message a second. Call start() to run it;
 * interrupt() stops it early.
 */
package com.syletia.ygcommunity.Util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/** Sends 0x123 with the remaining seconds ("time") once a second, from seconds down to 1, then 801. */
public class CountDown extends Thread {
    private final int seconds;
    private final Handler handler;

    public CountDown(int seconds, Handler handler) {
        this.seconds = seconds;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            // With seconds = 3, messages carry 3, 2 and 1 a second apart, and 801 follows about a
            // second after the last. With seconds of 0 or less, only 801 is sent.
            for (int left = seconds; left > 0; left--) {
                Message message = handler.obtainMessage(0x123);
                Bundle data = new Bundle();
                data.putInt("time", left);
                message.setData(data);
                handler.sendMessage(message);
                sleep(1000);
            }
        } catch (InterruptedException e) {
            // An interrupt ends the thread without sending 801.
            return;
        }
        handler.sendEmptyMessage(801);
    }
}
