/*
 * Drives the family hub screen against the portal's in-memory db, signing in residents in
 * different states and checking what the hub shows and what each tile starts. Most tests sign in,
 * click a view id, then take the next started intent or opened activity and check its class, its
 * texts or the last URL its web view loaded. Tests that change portal.db partway through then
 * trigger a SmartRefreshLayout refresh and poll with waitFor until the screen reflects the change.
 * The two static helpers find a resident row in portal.db and search a view tree depth-first for a
 * WebView.
 */
package com.syletia.ygcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.syletia.ygcommunity.Activity.BaseWebActivity;
import com.syletia.ygcommunity.Activity.BbsPicActivity;
import com.syletia.ygcommunity.Activity.VideoPlayActivity;
import com.syletia.ygcommunity.clvilization.FamilyNewsActivity;
import com.syletia.ygcommunity.clvilization.RuleActivity;
import com.syletia.ygcommunity.clvilization.feedback.FeedbackDetailActivity;
import com.syletia.ygcommunity.clvilization.personal.AuthenticationActivity;
import com.syletia.ygcommunity.clvilization.personal.FamilyMemberActivity;
import com.syletia.ygcommunity.clvilization.personal.PersonInfoActivity;
import com.syletia.ygcommunity.clvilization.personal.StatusActivity;
import com.syletia.ygcommunity.clvilization.score.MyScoreActivity;
import com.syletia.ygcommunity.clvilization.score.ScoreRankActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The hub and what its tiles open. */
public class FamilyTest extends AppTest {
    @Test
    public void newResidentIsAskedToAuthenticate() {
        // A resident signed in with the NEW id is not yet verified, so the hub shows the
        // unverified label and the member tile only shows a toast.
        Activity hub = signIn(NEW);
        assertEquals("未认证", text(hub, R.id.name));
        click(hub, R.id.layout_member);
        assertEquals("请先进行实名认证", toast());
        click(hub, R.id.layout_submit);
        // The test expects next() to give null here, so the submit tile must not start any screen
        // for an unverified resident.
        assertEquals(null, next());
        click(hub, R.id.layout_id);
        // Only the identity tile leads on for this resident, and it goes to the authentication
        // form.
        assertEquals(AuthenticationActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void verifiedResidentsTilesOpenTheirScreens() {
        Activity hub = signIn(VERIFIED);
        assertEquals("张伟", text(hub, R.id.name));
        // The signed-in status carries the identity number that the submit page later appends to
        // its URL as the idcard parameter.
        assertEquals("110101199001011234", app.getStatus().sfzh);
        click(hub, R.id.layout_score);
        assertEquals(MyScoreActivity.class.getName(), next().getComponent().getClassName());
        click(hub, R.id.layout_member);
        assertEquals(FamilyMemberActivity.class.getName(), next().getComponent().getClassName());
        click(hub, R.id.layout_submit);
        // The started web screen is opened rather than only read as an intent, so that its title
        // and loaded URL can be checked.
        Activity web = openNext();
        assertTrue(web instanceof BaseWebActivity);
        assertEquals("申报事迹", text(web, R.id.text_title));
        // Only the end of the URL is compared, so the page address in front of the idcard query
        // can change without failing this test.
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("idcard=110101199001011234"));

        click(hub, R.id.layout_id);
        Activity personal = openNext();
        assertEquals("张伟", text(personal, R.id.name));
        click(personal, R.id.layout_info);
        Activity info = openNext();
        assertTrue(info instanceof PersonInfoActivity);
        // The ids and the expected list are matched by position, so reordering either one alone
        // fails the test.
        int[] ids = {R.id.name, R.id.nation, R.id.sex, R.id.birth, R.id.address, R.id.idCard, R.id.garden, R.id.building, R.id.house, R.id.phone};
        List<String> shown = new ArrayList<>();
        for (int id : ids) shown.add(text(info, id));
        assertEquals(Arrays.asList("张伟", "汉族", "男", "1990-01-01", "北京市东城区东华门街道1号", "110101199001011234", "阳光花园", "1", "101", "13800000002"), shown);
    }

    @Test
    public void pendingAndRefusedResidentsSeeTheirReview() {
        // Resident "3" has a refused review, so the identity tile starts the status screen with
        // fail set and the portal's refusal message.
        Activity hub = signIn("3");
        click(hub, R.id.layout_id);
        Intent status = next();
        assertEquals(StatusActivity.class.getName(), status.getComponent().getClassName());
        // The default of false means a missing extra fails this check, so the extra has to be
        // present and true.
        assertTrue(status.getBooleanExtra("fail", false));
        assertEquals("身份信息与户籍不符，请重新提交", status.getStringExtra("message"));

        // Changing state in the db row only changes what the portal answers; the hub sees it after
        // the refresh started next.
        resident("3").put("state", 1);
        ((SmartRefreshLayout) hub.findViewById(R.id.refresh)).autoRefresh();
        // The refresh finishes asynchronously, so each poll clicks again and takes a new intent.
        // The default of true makes a missing fail extra count as not yet done, so the poll passes
        // only when fail is present and false.
        waitFor(() -> {
            click(hub, R.id.layout_id);
            Intent intent = next();
            return intent != null && !intent.getBooleanExtra("fail", true);
        });
    }

    @Test
    public void unknownResidentGetsTheErrorToast() {
        // User id 99 matches no resident row, so the hub's load fails and the error toast is
        // expected.
        app.user.user_id = "99";
        start(com.syletia.ygcommunity.Activity.Server.FamilyActivity.class, null);
        waitFor(() -> "获取失败".equals(toast()));
    }

    @Test
    public void portalRefusalClosesTheProgressAndIsToasted() {
        // Id 404 names no feedback, so the portal refuses the detail request.
        Intent intent = new Intent(app, FeedbackDetailActivity.class).putExtra("id", "404");
        start(FeedbackDetailActivity.class, intent);
        waitFor(() -> "未找到该反馈".equals(toast()));
        // After the refusal the progress dialog must also be closed, not only the toast shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bannerShowsNoticesAndOpensTheNewsPictures() throws Exception {
        Activity hub = signIn(VERIFIED);
        View banner = hub.findViewById(R.id.banner);
        // The banner is filled only after the notices load, so its texts are polled rather than
        // read at once.
        waitFor(() -> texts(banner).contains("文明积分兑换活动开始啦"));
        banner.performClick();
        Activity news = openNext();
        assertTrue(news instanceof FamilyNewsActivity);
        WebView web = findWebView((ViewGroup) news.findViewById(R.id.newsContent));
        assertEquals("https://portal.example/news/1.html", shadowOf(web).getLastLoadedUrl());
        // The news page's JavaScript bridge is registered under jsCallJavaObj; calling showBigImg
        // on it through reflection acts as a tap on an image in the page.
        Object page = shadowOf(web).getJavascriptInterface("jsCallJavaObj");
        page.getClass().getMethod("showBigImg", String.class, String.class).invoke(page, "x", "2");
        Activity pictures = openNext();
        assertTrue(pictures instanceof BbsPicActivity);
        // The second argument "2" gives pager item 1 and the label "2/2", so the label counts from
        // one while the pager counts from zero.
        assertEquals(1, ((ViewPager) pictures.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("2/2", text(pictures, R.id.text_index));
    }

    @Test
    public void videoPlaysItsUrl() {
        Intent intent = new Intent(app, VideoPlayActivity.class).putExtra("url", "file:///sdcard/a.mp4");
        Activity player = start(VideoPlayActivity.class, intent);
        assertEquals("file:///sdcard/a.mp4", shadowOf((VideoView) player.findViewById(R.id.video)).getVideoURIString());
    }

    @Test
    public void rulesHaveOneTabPerConventionAndRefreshRebuildsThem() {
        Activity hub = signIn(VERIFIED);
        click(hub, R.id.layout_rule);
        Activity rules = openNext();
        assertTrue(rules instanceof RuleActivity);
        TabLayout tabs = rules.findViewById(R.id.tab);
        // Two tabs come from the conventions the portal starts with, and the first web view found
        // in the pager loads convention 1.
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("文明公约", tabs.getTabAt(1).getText().toString());
        WebView page = findWebView((ViewGroup) rules.findViewById(R.id.pager));
        assertEquals("https://portal.example/convention/1.html", shadowOf(page).getLastLoadedUrl());

        JSONObject added = new JSONObject();
        added.put("title", "卫生公约");
        added.put("href", "https://portal.example/convention/3.html");
        // The new convention is inserted at index 0. After the refresh the tab count must reach 3
        // and adapter item 0 must load the new URL, which shows the tabs are rebuilt in the
        // portal's order rather than appended.
        portal.db.getJSONArray("conventions").add(0, added);
        ((SmartRefreshLayout) rules.findViewById(R.id.refresh)).autoRefresh();
        waitFor(() -> tabs.getTabCount() == 3);
        View first = ((FragmentPagerAdapter) ((ViewPager) rules.findViewById(R.id.pager)).getAdapter()).getItem(0).getView();
        assertEquals("https://portal.example/convention/3.html", shadowOf(findWebView((ViewGroup) first)).getLastLoadedUrl());
    }

    @Test
    public void rankingListsHouseholdsBestFirst() {
        Activity hub = signIn(VERIFIED);
        click(hub, R.id.layout_raking);
        Activity rank = openNext();
        assertTrue(rank instanceof ScoreRankActivity);
        RecyclerView list = rank.findViewById(R.id.list_rank);
        waitFor(() -> list.getAdapter() != null);
        // Row titles are read in adapter order, so the household with the higher score has to come
        // first.
        assertEquals(Arrays.asList("第1名  张伟家庭", "第2名  李强家庭"), rowTexts(list, R.id.title));
    }

    static JSONObject resident(String userId) {
        // Scans the residents in order and returns the first row whose user_id equals the given
        // id; a null id throws NullPointerException from equals.
        for (Object row : portal.db.getJSONArray("residents")) {
            if (userId.equals(((JSONObject) row).getString("user_id"))) return (JSONObject) row;
        }
        // An unknown id fails the test, with the id as the message, rather than returning null.
        throw new AssertionError(userId);
    }

    static WebView findWebView(ViewGroup group) {
        // The search is depth-first in child order, so the first WebView found at any depth is the
        // one returned.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof WebView) return (WebView) child;
            // A match in a nested group is searched twice, once to test and once to return it;
            // both calls give the same view because the tree does not change in between.
            if (child instanceof ViewGroup && findWebView((ViewGroup) child) != null) return findWebView((ViewGroup) child);
        }
        // Returns null when no WebView exists at any depth, and also for a group with no children.
        return null;
    }
}
