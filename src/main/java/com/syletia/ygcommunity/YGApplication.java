package com.syletia.ygcommunity;

import android.app.Application;

import com.syletia.ygcommunity.Entry.AuthStatus;
import com.syletia.ygcommunity.Entry.User;
import com.tencent.smtt.sdk.QbSdk;

public class YGApplication extends Application {
    private static YGApplication instance;
    /** The signed-in resident. Sign-in is not part of this program: this plain stand-in for it takes the resident's id from the "yg.user" setting (default "1"). */
    public User user_2;
    private AuthStatus status;

    public static YGApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        user_2 = new User();
        user_2.user_id = System.getProperty("yg.user", "1");
    }

    public AuthStatus getStatus() {
        return status;
    }

    public void setStatus(AuthStatus status) {
        this.status = status;
    }

    /** Runs once the user accepts the privacy terms: starts the X5 web SDK and records the consent. */
    public void initSDK() {
        QbSdk.initX5Environment(this, null);
        getSharedPreferences("config", MODE_PRIVATE).edit().putBoolean("agree", true).apply();
    }

    public boolean isAgreed() {
        return getSharedPreferences("config", MODE_PRIVATE).getBoolean("agree", false);
    }
}
