/*
 * Checks the red and black chart lists opened from the hub: paging at 30 rows, refresh back to
 * page one, the verification check on tapping a row, and the report screen that sends a reason
 * with pictures or a video. openRow seeds the portal's charts table, drives the list and returns
 * the report screen. row() forces a layout so that a row's view exists, and pick() answers the
 * media picker. Sent reports are checked in the portal's reports table.
 */
package com.syletia.ygcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChartTest extends AppTest {
    @Test
    public void redListPagesAndReportSendsTwoPictures() throws Exception {
        // Type 1 is the list behind layout_red; the returned report screen belongs to its second
        // row.
        Activity report = openRow(R.id.layout_red, R.id.rv_red, 1);
        JSONArray reports = portal.db.getJSONArray("reports");
        click(report, R.id.btn_complete);
        // An empty reason is refused before anything is sent.
        assertEquals("请填写举报内容", toast());
        ((EditText) report.findViewById(R.id.reason)).setText("见到了");
        pick(report, picture("a.png"), picture("b.jpg"));
        click(report, R.id.btn_complete);
        waitFor(() -> "举报成功".equals(toast()));
        JSONObject sent = reports.getJSONObject(0);
        // The sfzh sent is the verified resident's, because openRow ends signed in as that user.
        // Both PNG pictures arrive, and no video does.
        assertEquals("[1, 见到了, 110101199001011234, 2, 0]", "[" + sent.get("type") + ", " + sent.get("content") + ", "
                + sent.get("sfzh") + ", " + sent.getJSONArray("images").size() + ", " + sent.getJSONArray("videos").size() + "]");
        for (Object image : sent.getJSONArray("images")) assertEquals("/9j/", ((String) image).substring(0, 4)); // a JPEG
    }

    @Test
    public void blackListPagesAndAppealSendsVideo() throws Exception {
        Activity appeal = openRow(R.id.layout_black, R.id.rv_black, 2);
        ((EditText) appeal.findViewById(R.id.reason)).setText("已整改");
        File video = new File(app.getFilesDir(), "clip.mp4");
        // The sent video is later compared with a fixed text, so these exact bytes matter.
        Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        pick(appeal, video);
        click(appeal, R.id.btn_complete);
        waitFor(() -> portal.db.getJSONArray("reports").size() == 1);
        JSONObject sent = portal.db.getJSONArray("reports").getJSONObject(0);
        assertEquals("2 0", sent.get("type") + " " + sent.getJSONArray("images").size());
        assertEquals("AAAAGGZ0eXA=", sent.getJSONArray("videos").getString(0));
    }

    /**
     * Opens a list from the hub as the new resident with 65 rows of each type, pages it, refreshes it, then taps
     * its second row: a toast; as the verified resident the same tap opens the report screen, returned.
     */
    Activity openRow(int tile, int list, int type) {
        JSONArray charts = portal.db.getJSONArray("charts");
        // Tops this type up to 65 rows whatever the data file holds.
        for (int i = where(charts, type).size(); i < 65; i++) {
            charts.add(new JSONObject().fluentPut("id", type + "-" + i).fluentPut("hzxm", "户" + i).fluentPut("type", type)
                    .fluentPut("score", i).fluentPut("title", "规则" + i).fluentPut("zdykhyy", "原因" + i).fluentPut("time", "2024-01-01"));
        }
        // first and last follow the table's order, which the list is expected to keep.
        JSONObject first = where(charts, type).getJSONObject(0), last = where(charts, type).getJSONObject(64);
        click(signIn(NEW), tile);
        Activity screen = openNext();
        RecyclerView rows = screen.findViewById(list);
        SmartRefreshLayout refresh = screen.findViewById(R.id.refresh);
        // Pages hold 30 rows: the first load shows 30, each pull-up adds up to 30 more, and the
        // third page adds only the 5 left, reaching 65.
        waitFor(() -> count(rows) == 30);
        assertEquals(first.get("hzxm") + "家庭 " + first.get("score") + "分 " + first.get("title") + " " + first.get("zdykhyy"),
                text(row(rows, 0), R.id.name) + " " + text(row(rows, 0), R.id.score) + " " + text(row(rows, 0), R.id.rule)
                        + " " + text(row(rows, 0), R.id.reason));
        refresh.autoLoadMore();
        waitFor(() -> count(rows) == 60);
        refresh.autoLoadMore();
        waitFor(() -> count(rows) == 65);
        assertEquals(last.get("hzxm") + "家庭", text(row(rows, 64), R.id.name));
        // Refresh drops the loaded pages and shows page one again, so the count returns to 30.
        refresh.autoRefresh();
        waitFor(() -> count(rows) == 30);
        row(rows, 1).performClick();
        // A new resident's tap only toasts; no screen is started.
        assertEquals("请先进行实名认证", toast());
        assertNull(next());
        // The list stays open while the user changes, so the verification check is made at tap
        // time, not when the list loaded.
        signIn(VERIFIED);
        row(rows, 1).performClick();
        Activity report = openNext();
        assertEquals(where(charts, type).getJSONObject(1).get("hzxm"), text(report, R.id.name));
        return report;
    }

    static JSONArray where(JSONArray rows, int type) {
        JSONArray out = new JSONArray();
        for (Object row : rows) if (((JSONObject) row).getIntValue("type") == type) out.add(row);
        return out;
    }

    static int count(RecyclerView rows) {
        return rows.getAdapter() == null ? 0 : rows.getAdapter().getItemCount();
    }

    /** Lays the list out around row i and returns that row's view. */
    static View row(RecyclerView rows, int i) {
        // Here scrollToPosition alone lays nothing out. Measuring and laying out at a fixed 1080
        // by 1920 creates the holder; without it, findViewHolderForAdapterPosition returns null.
        rows.scrollToPosition(i);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        return rows.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    File picture(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written as a PNG, yet the report test expects JPEG text, so the screen converts
            // pictures before sending.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps the add cell and answers the media picker with these files. */
    static void pick(Activity screen, File... files) {
        // Row 0 of listPic is the add cell that opens the picker.
        row(screen.findViewById(R.id.listPic), 0).performClick();
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The first file starts the ClipData and the rest are added as items, the shape in which a
        // multiple selection comes back.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, result);
    }

    @Test
    public void listsPulledUpAfterTheirFirstPageFailedLoadIt() {
        for (int tile : new int[] {R.id.layout_red, R.id.layout_black}) {
            // Clears the toast left by the previous tile, whose 获取失败 would otherwise satisfy this
            // tile's wait at once.
            ShadowToast.reset();
            click(signIn(NEW), tile);
            // The charts table is removed while the first page loads, so that load fails. Pulling
            // up afterwards still brings rows, so a failed first page does not block loading.
            Activity screen = openFailing("charts", () -> "获取失败".equals(toast()));
            pullUp(screen.findViewById(R.id.refresh));
            RecyclerView rows = screen.findViewById(tile == R.id.layout_red ? R.id.rv_red : R.id.rv_black);
            waitFor(() -> count(rows) > 0);
        }
    }
}
