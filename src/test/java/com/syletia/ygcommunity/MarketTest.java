/*
 * Tests the market reached from the hub: the goods list, the score checks on exchange, the QR code
 * for a gift the resident can afford, record tabs filtered by score type, and pull-up loading
 * after failed first pages. Row lookup and counting come from ChartTest.
 */
package com.syletia.ygcommunity;

import static com.syletia.ygcommunity.ChartTest.count;
import static com.syletia.ygcommunity.ChartTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MarketTest extends AppTest {
    @Test
    public void giftWithinScoreShowsItsQrCodeAndDearerOnesAreRefused() throws Exception {
        // a family gift priced at exactly the verified resident's family score (125 earned less 60 exchanged)
        portal.db.getJSONArray("goods").add(new JSONObject().fluentPut("id", "6").fluentPut("gift", "台灯").fluentPut("type", 2)
                .fluentPut("dhjf", 65).fluentPut("dhdz", "三楼"));
        click(signIn(VERIFIED), R.id.layout_exchange);
        Activity market = openNext();
        assertEquals("文明超市", text(market, R.id.txt_title));
        RecyclerView goods = market.findViewById(R.id.list_goods);
        // The count of 6 includes the gift added above, which ends up in row 5.
        waitFor(() -> count(goods) == 6);
        assertEquals("保温杯 150积分", ChartTest.text(row(goods, 2), R.id.name) + " " + ChartTest.text(row(goods, 2), R.id.price));
        // Row 2 is priced in App score and is refused with the App-score toast.
        row(goods, 2).findViewById(R.id.btn_exchange).performClick();
        assertEquals("您的App积分不够兑换该物品", toast());
        // Row 4 is refused on family score, and the null from next() confirms that neither refusal
        // started a screen.
        row(goods, 4).findViewById(R.id.btn_exchange).performClick();
        assertEquals("您的可用文明家庭积分不够兑换该物品", toast());
        assertNull(next());
        row(goods, 5).findViewById(R.id.btn_exchange).performClick();
        Activity qr = openNext();
        assertEquals("台灯", text(qr, R.id.name));
        // The QR image's pixels are copied into an int array, decoded with ZXing and the resulting
        // text parsed as JSON.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.img_qr)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        JSONObject gift = JSON.parseObject(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());
        // user_id 2, gift_id 6 and type 2 match the verified resident, the added gift and its
        // family type.
        assertEquals("2 6 2", gift.get("user_id") + " " + gift.get("gift_id") + " " + gift.get("type"));
        // stime is in seconds and may differ from the current time by up to 5 seconds.
        assertEquals(System.currentTimeMillis() / 1000, gift.getLongValue("stime"), 5);
    }

    @Test
    public void recordTabsListTheirOwnType() {
        click(signIn(VERIFIED), R.id.layout_exchange);
        click(openNext(), R.id.img_record);
        Activity records = openNext();
        ViewPager pager = records.findViewById(R.id.pager);
        List<String> tabs = new ArrayList<>();
        // The three tabs are read by adapter item index; each tab's title and its row titles are
        // joined into one string.
        for (int i = 0; i < 3; i++) {
            RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.list_record);
            waitFor(() -> count(list) > 0);
            String tab = pager.getAdapter().getPageTitle(i) + ":";
            for (int row = 0; row < count(list); row++) tab += " " + ChartTest.text(row(list, row), R.id.title);
            tabs.add(tab);
        }
        // The all-records tab lists the rows of both types, while each type tab lists only its own
        // two.
        assertEquals("[文明奖积分: 兑换洗衣液 兑换大米, APP积分: 兑换雨伞 兑换抽纸, 全部记录: 兑换雨伞 兑换洗衣液 兑换抽纸 兑换大米]", tabs.toString());
    }

    @Test
    public void goodsAndRecordsPulledUpAfterTheirFirstPageFailedLoadThem() {
        click(signIn(VERIFIED), R.id.layout_exchange);
        // The goods first page is made to fail, and an entry under the error log tag shows the
        // failure arrived.
        Activity market = openFailing("goods", () -> !ShadowLog.getLogsForTag("error").isEmpty());
        pullUp(market.findViewById(R.id.refresh));
        waitFor(() -> count(market.findViewById(R.id.list_goods)) > 0);
        click(market, R.id.img_record);
        // Three toasts are awaited, one expected per record tab.
        FragmentActivity records = (FragmentActivity) openFailing("exchanges", () -> ShadowToast.shownToastCount() == 3);
        for (Fragment tab : records.getSupportFragmentManager().getFragments()) {
            pullUp(tab.getView().findViewById(R.id.refresh));
            waitFor(() -> count(tab.getView().findViewById(R.id.list_record)) > 0);
        }
    }
}
