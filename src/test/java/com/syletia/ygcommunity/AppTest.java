package com.syletia.ygcommunity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.syletia.ygcommunity.portal.Portal;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Runs the app under Robolectric against the stand-in portal, reset to its data file before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final Portal portal = new Portal(0).start();
    static final String VERIFIED = "2", NEW = "1";

    static {
        System.setProperty("yg.portal", portal.base());
    }

    /** What the main thread handed to its uncaught-exception handler, which on a device ends the app. */
    static Throwable crash;

    YGApplication app;

    @Before
    public void resetPortal() {
        portal.db.clear();
        portal.db.putAll(new Portal(0).db);
        app = YGApplication.getInstance();
        app.getSharedPreferences("config", 0).edit().putBoolean("agree", true).commit();
        crash = null;
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash = e);
    }

    /** Signs in as a resident and opens the hub, as the launcher does, until its status has loaded. */
    Activity signIn(String userId) {
        app.user.user_id = userId;
        Activity hub = start(com.syletia.ygcommunity.Activity.Server.FamilyActivity.class, null);
        // The name shows 未认证 before the status arrives; the tile gets its action only then.
        waitFor(() -> hub.findViewById(R.id.layout_id).hasOnClickListeners());
        return hub;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the screen that the app asked to start last. */
    Activity openNext() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        try {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen that the app asked to start last while the portal can't read the table, waits for failed, then puts it back. */
    Activity openFailing(String table, BooleanSupplier failed) {
        Object rows = portal.db.remove(table);
        Activity screen = openNext();
        waitFor(failed);
        portal.db.put(table, rows);
        return screen;
    }

    static void pullUp(View refresh) {
        ((SmartRefreshLayout) refresh).autoLoadMore();
    }

    Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (crash != null) throw new AssertionError("the app crashed", crash);
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The text of one view in each of the list's rows, as the adapter binds them. */
    static List<String> rowTexts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(text(holder.itemView.findViewById(id)));
        }
        return texts;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(text(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
