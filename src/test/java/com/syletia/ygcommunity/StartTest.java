/*
 * Tests starting the app: the launcher intent targets the hub, a first start shows the consent
 * screen until it is accepted, the role links open the documents, refusing finishes the screens,
 * the EULA page loads, and an activity request is checked and posted. Clearing the config
 * preferences removes the stored consent, so the consent screen shows again.
 */
package com.syletia.ygcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.syletia.ygcommunity.Activity.AgreeActivity;
import com.syletia.ygcommunity.Activity.ContentWebViewActivity;
import com.syletia.ygcommunity.Activity.EULAActivity;
import com.syletia.ygcommunity.Activity.Server.AddActActivity;
import com.syletia.ygcommunity.Activity.Server.FamilyActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Start, privacy consent, documents, the EULA and activity requests. */
public class StartTest extends AppTest {
    Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the launcher intent points at the hub before starting it.
        assertEquals(FamilyActivity.class.getName(), intent.getComponent().getClassName());
        return start(FamilyActivity.class, intent);
    }

    @Test
    public void firstStartAsksForConsentUntilAccepted() {
        app.getSharedPreferences("config", 0).edit().clear().commit();
        launch();
        Activity agree = openNext();
        assertTrue(agree instanceof AgreeActivity);
        click(agree, R.id.accept);
        // Accepting finishes the consent screen, and a second launch must start nothing, so the
        // choice is kept.
        assertTrue(agree.isFinishing());
        launch();
        assertNull(next());
    }

    @Test
    public void roleLinksOpenTheDocuments() {
        Activity agree = start(AgreeActivity.class, null);
        // The links get their listeners only after the documents load, so the test polls for that.
        waitFor(() -> agree.findViewById(R.id.role1).hasOnClickListeners());
        click(agree, R.id.role2);
        Activity first = openNext();
        assertTrue(first instanceof ContentWebViewActivity);
        assertEquals("用户服务协议", text(first, R.id.text_title));
        // The agreement is loaded as HTML data with a base URL rather than by URL, so its data is
        // checked.
        String html = shadowOf((WebView) first.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.startsWith("<h3>用户服务协议</h3>"));
        click(agree, R.id.role1);
        assertEquals("隐私政策", text(openNext(), R.id.text_title));
    }

    @Test
    public void fewerThanTwoDocumentsLeaveTheLinksInert() {
        // With only one document left, the links stay without effect: once the loading dialog
        // closes, a click starts nothing.
        portal.db.getJSONArray("privacy").remove(1);
        Activity agree = start(AgreeActivity.class, null);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(agree, R.id.role2);
        assertNull(next());
    }

    @Test
    public void refusingClosesTheAppsScreens() {
        app.getSharedPreferences("config", 0).edit().clear().commit();
        Activity hub = launch();
        Activity agree = openNext();
        click(agree, R.id.refuse);
        // Refusing finishes the hub as well as the consent screen; the hub finishes
        // asynchronously, so it is polled.
        waitFor(hub::isFinishing);
        assertTrue(agree.isFinishing());
    }

    @Test
    public void eulaLoadsItsPage() {
        Activity eula = start(EULAActivity.class, null);
        assertEquals("https://portal.example/app/index.php/Home/Index/sysnotice_detail",
                shadowOf((WebView) eula.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void activityRequestsArePostedAndAnswered() {
        app.user.user_id = VERIFIED;
        AddActActivity form = start(AddActActivity.class, null);
        // An empty title and then an empty content each stop the request with a toast, and nothing
        // is posted.
        click(form, R.id.commit);
        assertEquals("请输入主题", toast());
        form.<android.widget.EditText>findViewById(R.id.edit_title).setText("广场舞");
        click(form, R.id.commit);
        assertEquals("请输入内容", toast());
        JSONArray acts = portal.db.getJSONArray("acts");
        assertTrue(acts.isEmpty());

        form.<android.widget.EditText>findViewById(R.id.edit_content).setText("每周六晚上");
        click(form, R.id.commit);
        // Only complete input is posted; the form then finishes and shows a toast that contains
        // the title.
        waitFor(form::isFinishing);
        assertTrue(toast().contains("广场舞"));
        // The posted row holds the title, the content, the user id 2 and type 2.
        assertEquals("广场舞 每周六晚上 2 2", acts.getJSONObject(0).getString("title") + " " + acts.getJSONObject(0).getString("content")
                + " " + acts.getJSONObject(0).getString("user_id") + " " + acts.getJSONObject(0).getString("type"));
    }
}
