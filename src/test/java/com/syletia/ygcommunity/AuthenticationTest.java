/*
 * Drives the real-name authentication screen from the hub as the new resident. The tests pick
 * garden, building and door, fill the form from a card number or a scanned card, request a code
 * and submit. Each test checks the portal's codes and submissions tables directly, while the
 * AppTest helpers sign in, open the started screen and pump the main looper until a condition
 * holds. The last test follows a refused review from the status screen back to the form.
 */
package com.syletia.ygcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.syletia.ygcommunity.Util.CountDown;
import com.syletia.ygcommunity.Util.FileUtil;
import com.syletia.ygcommunity.clvilization.personal.AuthenticationActivity;
import com.syletia.ygcommunity.clvilization.personal.StatusActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Real-name authentication and its review status, as the new resident. */
public class AuthenticationTest extends AppTest {
    /**
     * Interrupts every live CountDown thread after each test, so a countdown started by one test
     * does not keep running into the next.
     */
    @After
    public void stopCountDown() {
        Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof CountDown).forEach(Thread::interrupt);
    }

    /**
     * Waits until getList_data() is no longer null, so the screen's first load has answered before
     * a test taps any picker.
     */
    AuthenticationActivity open() {
        Activity hub = signIn(NEW);
        click(hub, R.id.layout_id);
        AuthenticationActivity auth = (AuthenticationActivity) openNext();
        waitFor(() -> auth.getList_data() != null);
        return auth;
    }

    /** Taps a picker field, returns what its dialog offers and chooses the item at choice. */
    static List<String> pick(Activity activity, int id, int choice) {
        click(activity, id);
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        ListAdapter items = list.getAdapter();
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) offered.add(items.getItem(i).toString());
        list.performItemClick(null, choice, choice);
        return offered;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Taps complete, accepts the latest alert dialog and idles the main looper. Any toast or
     * finish that the confirmation posts has then run by the time submit returns.
     */
    static void submit(Activity activity) {
        click(activity, R.id.btn_complete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void knownCardWithRightCodeSubmitsAndHubShowsPending() {
        AuthenticationActivity auth = open();
        // The garden picker lists both gardens. Choosing index 1 makes the building picker offer
        // only that garden's buildings, and building 5 in turn offers only door 501.
        assertEquals(Arrays.asList("阳光花园", "和谐家园"), pick(auth, R.id.garden, 1));
        assertEquals(Arrays.asList("3", "5"), pick(auth, R.id.building, 1));
        assertEquals(Arrays.asList("501"), pick(auth, R.id.house, 0));
        assertEquals("和谐家园 5栋 501室", text(auth, R.id.garden) + " " + text(auth, R.id.building) + " " + text(auth, R.id.house));

        // Typing a full card number that the portal knows fills the name, sex, birth, nation and
        // phone fields; birth comes formatted as 1985-08-08.
        type(auth, R.id.idCard, "110102198508080015");
        waitFor(() -> text(auth, R.id.name).equals("李强"));
        assertEquals("男 1985-08-08 汉族 13900000003", text(auth, R.id.sex) + " " + text(auth, R.id.birth) + " "
                + text(auth, R.id.nation) + " " + text(auth, R.id.phone));

        click(auth, R.id.send_identify);
        // After a valid phone, the send button turns into a 60s countdown and stops taking taps.
        waitFor(() -> text(auth, R.id.send_identify).equals("60s"));
        assertFalse(auth.findViewById(R.id.send_identify).isClickable());

        type(auth, R.id.address, "北京市西城区西长安街5号");
        // The code is read back from the portal's codes table under the phone number.
        type(auth, R.id.code, portal.db.getJSONObject("codes").getString("13900000003"));
        submit(auth);
        waitFor(auth::isFinishing);
        assertEquals("您的身份信息正在审核中，请等待…", text(openNext(), R.id.txt_message));

        // Signing in again after the submission, the same tile now starts StatusActivity with fail
        // false and the pending message, instead of the form.
        click(signIn(NEW), R.id.layout_id);
        Intent status = next();
        assertEquals(StatusActivity.class.getName(), status.getComponent().getClassName());
        assertFalse(status.getBooleanExtra("fail", true));
        assertEquals("您的身份信息正在审核中，请等待…", status.getStringExtra("message"));
    }

    @Test
    public void scannedUnknownCardFillsFormAndBadInputIsRefused() throws Exception {
        AuthenticationActivity auth = open();
        click(auth, R.id.btn_scanner);
        Intent camera = next();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The scanner's output goes to FileUtil.getSaveFile. The test writes key=value lines there
        // before answering the camera, and the screen fills the form from that file.
        File card = FileUtil.getSaveFile(auth);
        assertEquals(card.getAbsolutePath(), camera.getStringExtra(CameraActivity.KEY_OUTPUT_FILE_PATH));
        Files.write(card.toPath(), ("name=王五\ngender=男\nethnic=苗族\nbirthday=20000101\n"
                + "address=贵州省贵阳市云岩区中华路9号\nidNumber=520102200001010011\n").getBytes(StandardCharsets.UTF_8));
        shadowOf(auth).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_ID_CARD_FRONT));
        waitFor(() -> text(auth, R.id.name).equals("王五"));
        // Scanned values are shown as read: the birthday stays 20000101, unlike the 1985-08-08
        // form that a card lookup gives.
        assertEquals("520102200001010011 男 20000101 苗族 贵州省贵阳市云岩区中华路9号", text(auth, R.id.idCard) + " "
                + text(auth, R.id.sex) + " " + text(auth, R.id.birth) + " " + text(auth, R.id.nation) + " " + text(auth, R.id.address));

        // Ten digits are refused before any request: a toast appears, the button stays clickable
        // and no code is stored.
        type(auth, R.id.phone, "1390000000");
        click(auth, R.id.send_identify);
        assertEquals("手机号码长度不正确", toast());
        assertTrue(auth.findViewById(R.id.send_identify).isClickable());
        assertTrue(portal.db.getJSONObject("codes").isEmpty());

        pick(auth, R.id.garden, 0);
        pick(auth, R.id.building, 0);
        pick(auth, R.id.house, 0);
        pick(auth, R.id.building, 1); // another building's door is to be chosen again
        // The new building cleared the chosen door, so this submit stops at the door check.
        submit(auth);
        assertEquals("请选择居住房号", toast());
        pick(auth, R.id.house, 0);
        pick(auth, R.id.garden, 1); // and another garden's building and door
        submit(auth);
        assertEquals("请选择居住楼号", toast());
        // Neither refused submit reached the portal's submissions table.
        assertTrue(portal.db.getJSONArray("submissions").isEmpty());
    }

    @Test
    public void refusedReviewShowsReasonAndRetryOpensAuthentication() {
        // User 3's review was refused. The tile opens the status screen with the reason, and its
        // next button starts the form and closes the status screen.
        Activity hub = signIn("3");
        click(hub, R.id.layout_id);
        Activity status = openNext();
        assertEquals("身份信息与户籍不符，请重新提交", text(status, R.id.txt_message));
        click(status, R.id.btn_next);
        assertEquals(AuthenticationActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(status.isFinishing());
    }
}
