package com.syletia.ygcommunity;

import android.app.Application;

import com.syletia.ygcommunity.Entry.AuthStatus;
import com.syletia.ygcommunity.Entry.User;

public class YGApplication extends Application {
    private static YGApplication instance;
    /** The signed-in resident. Sign-in is not part of this program: this plain stand-in for it takes the resident's id from the "yg.user" setting (default "1"). */
    public User user;
    private AuthStatus status;

    public static YGApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        user = new User();
        user.user_id = System.getProperty("yg.user", "1");
    }

    public AuthStatus getStatus() {
        return status;
    }

    public void setStatus(AuthStatus status) {
        this.status = status;
    }

    /**
     * Runs once the user accepts the privacy terms and records the consent. The X5 web SDK is not started here:
     * QbSdk.initX5Environment downloads its core from the maker's servers, which this program may not call; the X5
     * WebView then uses the system WebView.
     */
    public void initSDK() {
        getSharedPreferences("config", MODE_PRIVATE).edit().putBoolean("agree", true).apply();
    }

    public boolean isAgreed() {
        return getSharedPreferences("config", MODE_PRIVATE).getBoolean("agree", false);
    }
}
