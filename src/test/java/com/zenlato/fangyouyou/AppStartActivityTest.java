/*
 * Runs AppStartActivity under Robolectric against the ListingSiteServer through AppHost. The tests
 * cover three things: the failed-load retry path, what startup writes into GlobalData before
 * HomeActivity opens, and how NewVersionTable compares version names. Each test begins from
 * AppHost.newProcess.
 */
package com.zenlato.fangyouyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.zenlato.fangyouyou.table.NewVersionTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppStartActivityTest {

    @Before
    public void setUp() throws Exception {
        // Resets VollyRequestManager's instance and the other statics to their declared values, so
        // nothing left by an earlier test carries into this one.
        AppHost.newProcess();
    }

    @Test
    public void failedRentLoadShowsRetryAndRetryLoadsAgain() throws Exception {
        // Null serves nothing, so the proxy points at a closed port and the first load fails.
        AppHost.serve(null);
        final AppStartActivity activity = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        final View retryLayout = activity.findViewById(R.id.mReTryLayout);
        AppHost.waitFor("the retry layout", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return retryLayout.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("租房信息加载失败，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.mPregressBar).getVisibility());

        // Real data must be served before the click, because the click starts a new load at once.
        AppHost.serve(AppHost.siteData());
        activity.findViewById(R.id.mReTryBtn).performClick();
        // These checks run before any idling, so the click handler itself must hide the retry
        // layout and show the progress bar.
        assertEquals(View.GONE, retryLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mPregressBar).getVisibility());
        Intent home = AppHost.nextStarted(activity);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void startupLoadsPointsAreasAndNewVersionIntoHome() throws Exception {
        AppHost.serve(AppHost.siteData());
        AppHost.launch();
        GlobalData data = GlobalData.data;
        // Every count below comes from ListingSiteServer.DEFAULT_DATA, so changing that data
        // changes these expectations.
        assertEquals(6, data.mRentHousePoints.length);
        assertEquals(5, data.mSaleHousePoints.length);
        assertEquals(2, data.mRentAreaPoints.length);
        assertEquals("灌口", data.mRentAreaPoints[0].getName());
        assertEquals(10, data.mRentAreaPoints[0].getNum());
        // Type 1 is the sale type, as AreaPoint describes it.
        assertEquals(1, data.mSaleAreaPoints[0].getType());
        assertEquals(15, data.mRentHouseCount);
        assertEquals(12, data.mSaleHouseCount);
        assertEquals("1.1", data.newVersionTable.getData());
    }

    @Test
    public void sameVersionIsNotKept() throws Exception {
        JsonObject site = AppHost.siteData();
        // Only the version name changes. The rest of the site data stays default, so the launch
        // still reaches HomeActivity.
        site.getAsJsonObject("version").addProperty("name", "1.0");
        AppHost.serve(site);
        AppHost.launch();
        assertNull(GlobalData.data.newVersionTable);
    }

    @Test
    public void versionsCompareNumberByNumber() {
        JsonObject table = new JsonObject();
        table.addProperty("data", "1.10");
        // The object is built through the app's Gson because NewVersionTable has no setter; data
        // is filled by field name.
        NewVersionTable newer = GlobalData.data.gson.fromJson(table, NewVersionTable.class);
        // Worked cases against "1.10": with "1.9", the first parts are equal and then 10 > 9, so
        // the result is true. With "1", the missing part counts as 0 and 10 > 0, so true. With
        // "1.10.0", the parts 1, 10 and 0 all match, so false. With "2.0", 1 < 2 gives false at
        // the first part.
        assertTrue(newer.isHasNewVersion("1.9"));
        assertTrue(newer.isHasNewVersion("1"));
        assertFalse(newer.isHasNewVersion("1.10.0"));
        assertFalse(newer.isHasNewVersion("2.0"));
    }
}
