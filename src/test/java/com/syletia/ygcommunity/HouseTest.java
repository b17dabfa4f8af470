/*
 * Tests a house's residents list started by an intent carrying a fwpk key: the row order and sex
 * icons, an empty list for an unknown house, opening a resident's details, and reloading after a
 * failed load. house starts the screen and waits for its adapter, and rows turns the adapter's
 * views into one string that is easy to compare.
 */
package com.syletia.ygcommunity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.syletia.ygcommunity.grid.house.HomeListActivity;

import org.junit.Test;

public class HouseTest extends AppTest {
    /** Opens a house's residents list as an intent would, and waits for the portal's answer. */
    ListView house(String fwpk) {
        // fwpk selects the house; the name extra is set the way a calling screen would set it.
        Intent intent = new Intent(app, HomeListActivity.class).putExtra("fwpk", fwpk).putExtra("name", "住户");
        ListView list = start(HomeListActivity.class, intent).findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** Each row's name and icon: M for the man mipmap, W for the woman one. */
    static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The icon is identified by the resource id its drawable was created from, read
            // through the Robolectric shadow.
            int icon = shadowOf(((ImageView) row.findViewById(R.id.sex)).getDrawable()).getCreatedFromResId();
            rows.append(text(row.findViewById(R.id.name)))
                    .append(icon == R.mipmap.pic_house_man ? "M " : icon == R.mipmap.pic_house_woman ? "W " : "? ");
        }
        return rows.toString().trim();
    }

    @Test
    public void housesListOwnResidentsPermanentFirst() {
        assertEquals("张伟M 王芳W 赵敏W 孙浩M", rows(house("F001")));
        // F999 has no residents, so the adapter is set but holds zero rows.
        assertEquals(0, house("F999").getAdapter().getCount());
    }

    @Test
    public void rowOpensResidentDetails() {
        ListView list = house("F002");
        // Position 3 and id 3 both select the fourth row.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        Activity info = openNext();
        waitFor(() -> !text(info, R.id.name).isEmpty());
        assertEquals("周婷 女 1996-09-09 壮族 13600000009", text(info, R.id.name) + " " + text(info, R.id.sex) + " "
                + text(info, R.id.birth) + " " + text(info, R.id.nation) + " " + text(info, R.id.phone));
    }

    @Test
    public void failedListSaysSoAndCanBePulledAgain() {
        // Removing persons makes the list request fail; the removed value is kept and put back
        // before the refresh so that the second load succeeds.
        Object persons = portal.db.remove("persons");
        Activity screen = start(HomeListActivity.class, new Intent(app, HomeListActivity.class).putExtra("fwpk", "F001"));
        waitFor(() -> "获取失败".equals(toast()));
        portal.db.put("persons", persons);
        ((SmartRefreshLayout) screen.findViewById(R.id.refresh)).autoRefresh();
        waitFor(() -> ((ListView) screen.findViewById(R.id.list)).getAdapter() != null);
    }
}
