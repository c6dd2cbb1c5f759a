/*
 * Exercises HomeActivity end to end against the ListingSiteServer through AppHost. The areas
 * covered are: marker counts per zoom and tab; tab clicks that open WebViewActivity pages, whose
 * returned result restores the map tab; marker taps down to a community's house list; the filter
 * popup; search with its stored history; the order badge; and the upgrade download. Native
 * graphics mode lets AppHost.shows compare rendered marker bitmaps. Each test begins with
 * HomeActivity freshly launched on the default site data, with the upgrade prompt already shown.
 */
package com.zenlato.fangyouyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.zenlato.fangyouyou.tool.Param;
import com.zenlato.fangyouyou.tool.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {

    /**
     * The map centre used for the 15.5 zoom on the rent tab, so the markers counted there are
     * those around this point.
     */
    private static final LatLng START = new LatLng(30.990773, 103.645878);

    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        AppHost.serve(AppHost.siteData());
        controller = AppHost.launch();
        home = controller.get();
    }

    @Test
    public void markersFollowTheZoomLevel() throws Exception {
        // The map opens on the sale tab at zoom 14: one marker per district.
        List<ImageView> markers = AppHost.markers(home);
        // Sale markers are compared with bg_point_green, and rent markers with bg_point.
        assertEquals(2, markers.size());
        assertTrue(AppHost.shows(markers.get(0), R.layout.bg_point_green, 5, "灌口"));
        assertEquals("共找到5个小区", AppHost.text(home, R.id.mTips));

        // Zoom 12 with the centre kept merges the districts into one city marker. Its count, 12,
        // equals the total number of sale houses.
        AppHost.moveMap(home, null, 12);
        markers = AppHost.markers(home);
        assertEquals(1, markers.size());
        assertTrue(AppHost.shows(markers.get(0), R.layout.bg_point_green, 12, "都江堰"));

        // The tab is switched before zooming, so the 15.5 view shows rent communities.
        home.findViewById(R.id.mRent).performClick();
        AppHost.moveMap(home, START, 15.5f);
        markers = AppHost.markers(home);
        // Only 5 of the 6 rent communities fit in the view, yet the tip below still counts all 6.
        assertEquals(5, markers.size());
        assertTrue(AppHost.shows(markers.get(0), R.layout.bg_point, 3, "阳光花园"));
        // 离堆小区 lies in the top rows of the map, just below the bars over it.
        assertTrue(AppHost.shows(markerAt(30.9945, 103.6425), R.layout.bg_point, 1, "离堆小区"));
        assertEquals("共找到6个小区", AppHost.text(home, R.id.mTips));
    }

    @Test
    public void tabsSwitchPointsAndOpenWebPages() throws Exception {
        home.findViewById(R.id.mRent).performClick();
        List<ImageView> markers = AppHost.markers(home);
        // On the rent tab at zoom 14 there are again two district markers, and 灌口 now counts its
        // 10 rent houses.
        assertEquals(2, markers.size());
        assertTrue(AppHost.shows(markers.get(0), R.layout.bg_point, 10, "灌口"));
        // The active tab is judged by its label's text color: tab_text_color_pre when selected,
        // tab_text_color_nor otherwise.
        assertEquals(color(R.color.tab_text_color_pre), color(home, R.id.mRentT));

        home.findViewById(R.id.mOrder).performClick();
        Intent order = AppHost.nextStarted(home);
        assertEquals(WebViewActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(Param.ORDERLIST_URL, order.getStringExtra("url"));
        // tabIndex tells the page which tab opened it: 2 for orders here, 4 for my info below.
        assertEquals(2, order.getIntExtra("tabIndex", -1));
        assertEquals(color(R.color.tab_text_color_pre), color(home, R.id.mOrderT));
        // The page's back key hands its code back, and the map shows its own tab again.
        WebViewActivity web = AppHost.<WebViewActivity>open(order).get();
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The page's result code is delivered to home by hand through receiveResult. Home then
        // switches back to the rent tab it was on.
        shadowOf(home).receiveResult(order, shadowOf(web).getResultCode(), null);
        assertEquals(color(R.color.tab_text_color_pre), color(home, R.id.mRentT));
        assertEquals(color(R.color.tab_text_color_nor), color(home, R.id.mOrderT));
        // mTabInUse is static, which is why AppHost.newProcess resets it between tests.
        assertEquals(HomeActivity.TAB_TYPE_RENT_HOUSE, HomeActivity.mTabInUse);

        home.findViewById(R.id.mMy).performClick();
        Intent my = AppHost.nextStarted(home);
        assertEquals(Param.MYINFO_URL, my.getStringExtra("url"));
        assertEquals(4, my.getIntExtra("tabIndex", -1));

        home.findViewById(R.id.mSale).performClick();
        // Back on the sale tab, 灌口's marker shows the sale count, 5, again.
        assertTrue(AppHost.shows(AppHost.markers(home).get(0), R.layout.bg_point_green, 5, "灌口"));
    }

    @Test
    public void markerTapsZoomInAndOpenTheHouseList() throws Exception {
        AppHost.moveMap(home, null, 12);
        // Tapping the single city marker zooms in until the two district markers show.
        AppHost.markers(home).get(0).performClick();
        // Idling lets the map's animation and redraw finish before the markers are counted.
        AppHost.idle();
        assertEquals(2, AppHost.markers(home).size());

        // 灌口 at 15.5 shows its sale communities and 幸福家园, not 滨江花苑 east of the view.
        markerAt(30.9930, 103.6440).performClick();
        AppHost.idle();
        assertEquals(3, AppHost.markers(home).size());

        // A community marker opens its house list instead of zooming. The list comes from a
        // request, so the test waits for its title to fill.
        markerAt(30.9915, 103.6450).performClick();
        final View panel = home.findViewById(R.id.mHouseListLayout);
        AppHost.waitFor("the house list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppHost.text(home, R.id.mHouseListName).length() > 0;
            }
        });
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The title is the community name, two spaces, then the house count followed by 套.
        assertEquals("阳光花园  2套", AppHost.text(home, R.id.mHouseListName));
        ViewGroup rows = home.findViewById(R.id.mHouseListItemBox);
        assertEquals(2, rows.getChildCount());

        rows.getChildAt(1).performClick();
        Intent detail = AppHost.nextStarted(home);
        // The second row's house has id 202, which is appended to the detail URL.
        assertEquals(Param.HOUSEINFO_DETAIL_URL + 202, detail.getStringExtra("url"));

        // The first Back only closes the open list panel. With no panel open, the second Back
        // starts an intent with CATEGORY_HOME.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, panel.getVisibility());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(AppHost.nextStarted(home).hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void filterShowsMatchingCommunitiesAndClearShowsAll() throws Exception {
        home.findViewById(R.id.mFilteWord).performClick();
        PopupWindow popup = shadowOf(home.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View filter = popup.getContentView();
        // Filtering with no condition set gives a toast and leaves the popup open.
        filter.findViewById(R.id.mDoFilte).performClick();
        assertEquals("请设置筛选条件！", ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());

        // 40-60万, 二室, 70-100平米 on the sale tab: one listing each in 阳光花园 and 幸福家园.
        spinner(filter, R.id.mPriceRange).setSelection(2);
        ((ViewGroup) filter.findViewById(R.id.mButtonBox)).getChildAt(1).performClick();
        spinner(filter, R.id.mArea).setSelection(2);
        // Idling delivers the spinner selections to their listeners before the filter is run.
        AppHost.idle();
        filter.findViewById(R.id.mDoFilte).performClick();
        AppHost.waitFor("the filtered points", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppHost.text(home, R.id.mTips).equals("共找到2个小区");
            }
        });
        // Only the start of the success toast is checked; any text after it may vary.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("筛选成功"));
        assertFalse(popup.isShowing());
        assertEquals(2, AppHost.markers(home).size());

        home.findViewById(R.id.mFilteWord).performClick();
        assertTrue(popup.isShowing());
        // Reopening the popup shows the chosen conditions again: both spinners at position 2 and
        // the second house-type button in its clicked color.
        assertEquals(2, spinner(filter, R.id.mPriceRange).getSelectedItemPosition());
        assertEquals(2, spinner(filter, R.id.mArea).getSelectedItemPosition());
        assertEquals(color(R.color.house_type_word_color_click), ((Button) ((ViewGroup) filter
                .findViewById(R.id.mButtonBox)).getChildAt(1)).getCurrentTextColor());

        // Clear goes back to the unfiltered sale tab, showing 5 communities in two district
        // markers.
        filter.findViewById(R.id.mClear).performClick();
        assertEquals("共找到5个小区", AppHost.text(home, R.id.mTips));
        assertEquals(2, AppHost.markers(home).size());

        // An answer that is not JSON finds nothing.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request is answered with HTML, so parsing the reply as JSON fails.
        broken.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("<html>busy</html>".getBytes());
            exchange.close();
        });
        broken.start();
        // Only the proxy port changes here; the proxy host stays as AppHost.serve set it.
        System.setProperty("http.proxyPort", String.valueOf(broken.getAddress().getPort()));
        home.findViewById(R.id.mFilteWord).performClick();
        spinner(filter, R.id.mPriceRange).setSelection(2);
        AppHost.idle();
        filter.findViewById(R.id.mDoFilte).performClick();
        AppHost.waitForToast("没有符合要求的房屋信息！");
        // The toast and the tip are two different strings, and both are checked.
        assertEquals("没有符合条件的房屋信息!", AppHost.text(home, R.id.mTips));
        broken.stop(0);
    }

    @Test
    public void searchPicksACommunityAndKeepsItInHistory() throws Exception {
        home.findViewById(R.id.mSearchBtn).performClick();
        Intent open = AppHost.nextStarted(home);
        final SearchActivity search = AppHost.<SearchActivity>open(open).get();
        // Search is called with a null View. An empty field gives a toast and leaves the progress
        // bar GONE.
        search.Search(null);
        assertEquals("搜索内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, search.findViewById(R.id.mPregressBar).getVisibility());

        ((EditText) search.findViewById(R.id.mEditText)).setText("江");
        search.Search(null);
        final ViewGroup items = search.findViewById(R.id.mItemBox);
        AppHost.waitFor("the results", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Searching for 江 matches two communities, and 灌江名居 comes first.
                return items.getChildCount() == 2;
            }
        });
        assertEquals("灌江名居", ((TextView) items.getChildAt(0).findViewById(R.id.text)).getText());
        items.getChildAt(0).performClick();
        // Choosing a result finishes the search page. returnFrom then hands its result to home.
        assertTrue(search.isFinishing());
        returnFrom(search, open);

        // Once a key is chosen, the title bar hides and the key shows in mKey.
        assertEquals(View.GONE, home.findViewById(R.id.mTitle).getVisibility());
        assertEquals("灌江名居", AppHost.text(home, R.id.mKey));
        MapView map = home.findViewById(R.id.mMap);
        Projection projection = map.getMap().getProjection();
        // The screen midpoint is projected back to coordinates and must equal the chosen
        // community's point.
        LatLng centre = projection.fromScreenLocation(new Point(map.getWidth() / 2, map.getHeight() / 2));
        assertEquals(30.9898, centre.latitude, 1e-6);
        assertEquals(103.6462, centre.longitude, 1e-6);
        // This works out the zoom level. With 256-pixel tiles, 256 px spans 360/2^z degrees of
        // longitude, so log2(360/span) gives z. At zoom 17 the span is 360/131072, about 0.00275
        // degrees.
        double degrees = projection.fromScreenLocation(new Point(map.getWidth() / 2 + 256, 0)).longitude
                - centre.longitude;
        assertEquals(17, Math.log(360 / degrees) / Math.log(2), 1e-6);
        AppHost.waitFor("the house list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppHost.text(home, R.id.mHouseListName).equals("灌江名居  3套");
            }
        });

        // The history row returns the same way; the delete icon brings the history back.
        home.findViewById(R.id.mSearchKeyLayout).performClick();
        // Tapping the key bar opens search again, and its history lists the one community chosen
        // earlier.
        open = AppHost.nextStarted(home);
        SearchActivity again = AppHost.<SearchActivity>open(open).get();
        ViewGroup history = again.findViewById(R.id.mItemBox);
        assertEquals(1, history.getChildCount());
        ((EditText) again.findViewById(R.id.mEditText)).setText("xyz");
        again.Search(null);
        // An unknown word finds nothing and gives this toast.
        AppHost.waitForToast("没有符合条件的房屋信息！");
        // Delete empties the field and shows the history layout again, still holding its one row.
        again.findViewById(R.id.mDelete).performClick();
        assertEquals("", ((EditText) again.findViewById(R.id.mEditText)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.mSearHisLayout).getVisibility());
        assertEquals(1, history.getChildCount());
        // Clearing the key on home brings the title bar back before the history row is picked.
        home.findViewById(R.id.mClearBtn).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.mTitle).getVisibility());
        history.getChildAt(0).performClick();
        // Picking the history row returns the same community that the search result did.
        returnFrom(again, open);
        assertEquals("灌江名居", AppHost.text(home, R.id.mKey));

        again = AppHost.<SearchActivity>open(open).get();
        // Clear empties the history. A page opened afterwards also lists nothing, so the clearing
        // outlasts this page.
        again.Clear(null);
        assertEquals(0, ((ViewGroup) again.findViewById(R.id.mItemBox)).getChildCount());
        assertEquals(0, ((ViewGroup) AppHost.<SearchActivity>open(open).get().findViewById(R.id.mItemBox))
                .getChildCount());
    }

    @Test
    public void orderBadgeShowsTheStoredUsersCount() throws Exception {
        final TextView badge = home.findViewById(R.id.mOrderCount);
        // With no stored user name, the badge stays hidden.
        assertEquals(View.GONE, badge.getVisibility());
        Util.putValueToLocal("user_name", "alice", home);
        // The test relies on pause and resume to make home read the new stored name and fetch its
        // count again.
        controller.pause().resume();
        AppHost.waitFor("the order count", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 3 is the count the default site data gives this user.
                return badge.getText().toString().equals("3");
            }
        });
        assertEquals(View.VISIBLE, badge.getVisibility());

        // A name with a space, "&" and "=" reaches the site whole.
        JsonObject data = AppHost.siteData();
        // The site's orders are keyed by user name, so it returns 2 only if the name arrives with
        // its space, "&" and "=" intact.
        data.getAsJsonObject("orders").addProperty("李 四&x=1", 2);
        AppHost.serve(data);
        Util.putValueToLocal("user_name", "李 四&x=1", home);
        controller.pause().resume();
        AppHost.waitFor("the order count", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge.getText().toString().equals("2");
            }
        });
    }

    @Test
    public void upgradeDownloadsTheApkAndStartsItsInstall() throws Exception {
        // The prompt is the dialog launch left up; it offers the 1.1 version from the default
        // data.
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本：1.1是否立即升级？", prompt.getContentView().getText().toString());
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        Intent install = AppHost.nextStarted(home);
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("newVersion1.1.apk", apk.getName());
        // The site serves a 120000-byte apk. The progress dialog's maximum matches that size, and
        // the dialog is closed once the download is done.
        assertEquals(120000, apk.length());
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(120000, progress.getMaxProgress());
        assertFalse(progress.isShowing());
    }

    @Test
    public void cancelledOrFailedUpgradeInstallsNothing() throws Exception {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE)
                .performClick();
        // The sleep and idle give any download thread time to run and post, so a missing start or
        // file after them means something.
        Thread.sleep(300);
        AppHost.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
        // Util.getAppPath is where this test expects the apk to be written.
        assertFalse(new File(Util.getAppPath(), "newVersion1.1.apk").exists());

        // Relaunching gives a fresh upgrade prompt.
        home = AppHost.launch().get();
        // Serving nothing only after the launch lets startup load normally, while the download
        // then hits a closed port.
        AppHost.serve(null);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE)
                .performClick();
        AppHost.waitForToast("新版本下载失败!");
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Delivers a finished page's result code and intent to home, as a return would, then idles so
     * home can act on them.
     */
    private void returnFrom(android.app.Activity page, Intent open) {
        shadowOf(home).receiveResult(open, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        AppHost.idle();
    }

    /**
     * Each filter range is a layout holding a spinner with id mSpinner, so the range's id picks
     * out its spinner.
     */
    private static Spinner spinner(View filter, int range) {
        return filter.findViewById(range).findViewById(R.id.mSpinner);
    }

    /**
     * Finds a marker by the Marker in its tag at exactly these coordinates, and throws if none
     * matches.
     */
    private ImageView markerAt(double lat, double lon) {
        for (ImageView marker : AppHost.markers(home)) {
            if (((Marker) marker.getTag()).getPosition().equals(new LatLng(lat, lon))) {
                return marker;
            }
        }
        throw new AssertionError("no marker at " + lat + "," + lon);
    }

    /**
     * A color resource looked up by id, for comparing with label colors.
     */
    private int color(int id) {
        return home.getResources().getColor(id);
    }

    /**
     * The current text color of the label with this id on home.
     */
    private static int color(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getCurrentTextColor();
    }
}
