/*
 * Tests the score screen and its detail page: household figures, stepping between years with empty
 * years refused, paging the detail list and its totals, and pull-up after a failed first page.
 * YEAR is taken once for the class, so the expected years and the added rows follow the current
 * date.
 */
package com.syletia.ygcommunity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;

public class ScoreTest extends AppTest {
    static final int YEAR = LocalDate.now().getYear();

    static int rows(Activity activity, int id) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(id)).getAdapter();
        // Returns -1 while the adapter is unset, so "not loaded" differs from an empty list, and a
        // wait for >= 0 only waits for loading.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    /** Lets the counting texts finish. */
    static void count() {
        // Advances the main looper by two seconds so the counting texts reach their final values
        // before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void myScoreShowsHouseholdAndStepsYears() {
        Activity hub = signIn(VERIFIED);
        click(hub, R.id.layout_score);
        Activity score = openNext();
        waitFor(() -> !text(score, R.id.text_name).isEmpty() && rows(score, R.id.list_year) >= 0);
        count();
        assertEquals("张伟 阳光花园1栋101室 13800000002 1 125", text(score, R.id.text_name) + " " + text(score, R.id.txt_address)
                + " " + text(score, R.id.text_phone) + " " + text(score, R.id.txt_rank) + " " + text(score, R.id.txt_score));
        assertEquals(2, rows(score, R.id.listFamily));
        // This year has 3 rows and last year 2; a further step back finds no data, shows a toast
        // and leaves the year as it was.
        assertEquals(3, rows(score, R.id.list_year));

        click(score, R.id.pre_year);
        waitFor(() -> rows(score, R.id.list_year) == 2);
        assertEquals(String.valueOf(YEAR - 1), text(score, R.id.text_year));
        click(score, R.id.pre_year);
        waitFor(() -> "暂无该年份数据".equals(toast()));
        assertEquals(String.valueOf(YEAR - 1), text(score, R.id.text_year));
        click(score, R.id.next_year);
        waitFor(() -> rows(score, R.id.list_year) == 3);
        assertEquals(String.valueOf(YEAR), text(score, R.id.text_year));
    }

    @Test
    public void detailPagesTotalsAndPreviousYear() {
        // Thirty-two one-point rows for house F001 this year push the detail list past its first
        // page.
        for (int i = 0; i < 32; i++) {
            JSONObject row = new JSONObject();
            row.put("fwpk", "F001");
            row.put("title", "清扫楼道" + i);
            row.put("score", 1);
            row.put("time", YEAR + "-02-01 08:00:00");
            portal.db.getJSONArray("scores").add(row);
        }
        Activity hub = signIn(VERIFIED);
        click(hub, R.id.layout_score);
        Activity score = openNext();
        waitFor(() -> !text(score, R.id.text_name).isEmpty());
        click(score, R.id.txt_score);
        Activity detail = openNext();
        // The first page holds 30 rows; pull-up loads the rest, 35 in all, which is the 32 added
        // rows plus the 3 already there this year.
        waitFor(() -> rows(detail, R.id.list_record) == 30);
        count();
        // 65 + 32 this year, less the 20 spent on a family-score exchange
        assertEquals(YEAR + "年 97 77", text(detail, R.id.text_year) + " " + text(detail, R.id.score_all) + " " + text(detail, R.id.score_use));
        pullUp(detail.findViewById(R.id.refresh));
        waitFor(() -> rows(detail, R.id.list_record) == 35);

        click(detail, R.id.pre_year);
        waitFor(() -> rows(detail, R.id.list_record) == 2);
        count();
        assertEquals((YEAR - 1) + "年 60 20", text(detail, R.id.text_year) + " " + text(detail, R.id.score_all) + " " + text(detail, R.id.score_use));
    }

    @Test
    public void detailPulledUpAfterItsFirstPageFailedLoadsIt() {
        click(signIn(VERIFIED), R.id.layout_score);
        Activity score = openNext();
        waitFor(() -> !text(score, R.id.text_name).isEmpty() && rows(score, R.id.list_year) >= 0);
        click(score, R.id.txt_score);
        // The scores data is made to fail on opening, and the parameter-error toast shows the
        // failure arrived.
        Activity detail = openFailing("scores", () -> "参数错误".equals(toast()));
        pullUp(detail.findViewById(R.id.refresh));
        waitFor(() -> rows(detail, R.id.list_record) > 0);
    }
}
