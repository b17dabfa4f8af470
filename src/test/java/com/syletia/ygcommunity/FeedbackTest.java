/*
 * Tests the feedback screens reached from the personal page: two tabs that each list their own
 * type, detail pages for picture and video rows, answers that arrive after the screen is
 * destroyed, and tabs loaded by pull-up after their first page failed. Tabs are taken from the
 * support fragment manager by index, so index 0 must be the red list and index 1 the black one.
 */
package com.syletia.ygcommunity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.syletia.ygcommunity.clvilization.feedback.FeedBackActivity;

import java.time.LocalDate;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class FeedbackTest extends AppTest {
    @Test
    public void tabsListTheirTypeAndRowsOpenDetails() {
        Activity hub = signIn(VERIFIED);
        click(hub, R.id.layout_id);
        Activity personal = openNext();
        click(personal, R.id.layout_feedback);
        FragmentActivity feedback = (FragmentActivity) openNext();
        RecyclerView red = feedback.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.list_feedback);
        RecyclerView black = feedback.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.list_feedback);
        // Each adapter is set only once its own list has loaded, so the test polls until both are
        // set.
        waitFor(() -> red.getAdapter() != null && black.getAdapter() != null);
        assertEquals("李强 周婷", String.join(" ", rowTexts(red, R.id.name)));
        assertEquals("张伟", String.join(" ", rowTexts(black, R.id.name)));

        // first red row: four pictures, the second row shows and a tap opens the viewer there
        RecyclerView.ViewHolder row = red.getAdapter().createViewHolder(red, 0);
        // The holder is created and bound by hand, so a click on its item view runs the listener
        // the adapter bound for row 0.
        red.getAdapter().bindViewHolder(row, 0);
        row.itemView.performClick();
        Activity detail = openNext();
        waitFor(() -> !text(detail, R.id.person).isEmpty());
        assertEquals("回复人员：网格员王敏", text(detail, R.id.person));
        // The expected year comes from today's date, so this check holds in any year.
        assertEquals("回复时间：" + LocalDate.now().getYear() + "-01-06 14:00:00", text(detail, R.id.time));
        assertEquals("回复意见：已核实，感谢您的举报", text(detail, R.id.answer));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_pic).getVisibility());
        // The fourth picture opens the viewer at "4/4", a one-based index over four pictures.
        click(detail, R.id.bbs_pic4);
        Activity viewer = openNext();
        assertEquals("4/4", text(viewer, R.id.text_index));

        // second red row: a video, no second row, the preview opens the player on it
        red.getAdapter().bindViewHolder(row, 1);
        row.itemView.performClick();
        Activity video = openNext();
        waitFor(() -> !text(video, R.id.person).isEmpty());
        assertEquals(View.GONE, video.findViewById(R.id.layout_pic).getVisibility());
        click(video, R.id.bbs_pic);
        // Only the intent is read here: the player's class name and its url extra are checked
        // without starting it.
        Intent play = next();
        assertEquals("com.syletia.ygcommunity.Activity.VideoPlayActivity", play.getComponent().getClassName());
        assertEquals("https://portal.example/video/1.mp4", play.getStringExtra("url"));
    }

    @Test
    public void listsAnsweredAfterLeavingAreDropped() {
        click(signIn(VERIFIED), R.id.layout_id);
        click(openNext(), R.id.layout_feedback);
        // the portal answers only once the screen is gone
        CountDownLatch left = new CountDownLatch(1);
        // The overridden iterator makes every read of the feedback rows wait for the latch, for at
        // most 15 seconds, so the portal's answer is held back. The copied array keeps the
        // original rows.
        portal.db.put("feedback", new JSONArray(portal.db.getJSONArray("feedback")) {
            @Override
            public Iterator<Object> iterator() {
                try {
                    left.await(15, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return super.iterator();
            }
        });
        // The screen is taken through its whole lifecycle to destroy before the latch is released,
        // so both list answers arrive after it is gone.
        Robolectric.buildActivity(FeedBackActivity.class, next()).setup().pause().stop().destroy();
        left.countDown();
        // The test passes once two entries are logged under getFeedbackList, one expected for each
        // tab's late answer.
        waitFor(() -> ShadowLog.getLogsForTag("getFeedbackList").size() == 2);
    }

    @Test
    public void tabsPulledUpAfterTheirFirstPageFailedLoadIt() {
        click(signIn(VERIFIED), R.id.layout_id);
        click(openNext(), R.id.layout_feedback);
        // The feedback data is made to fail on opening, and two toasts are awaited, one expected
        // per tab.
        FragmentActivity feedback = (FragmentActivity) openFailing("feedback", () -> ShadowToast.shownToastCount() == 2);
        for (Fragment tab : feedback.getSupportFragmentManager().getFragments()) {
            // Each tab is pulled up in turn and must then get its adapter, so a failed first page
            // does not block later loading.
            pullUp(tab.getView().findViewById(R.id.refresh));
            waitFor(() -> ((RecyclerView) tab.getView().findViewById(R.id.list_feedback)).getAdapter() != null);
        }
    }
}
