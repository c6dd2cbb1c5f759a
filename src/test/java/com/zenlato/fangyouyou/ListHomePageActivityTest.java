/*
 * These tests drive the listings list screen the way a user reaches it: setUp serves the site
 * data, launches HomeActivity, taps its list button and opens the started intent as
 * ListHomePageActivity. Each test then taps views, or feeds results back with receiveResult, and
 * checks the adapter of the inner ListView. Rows arrive asynchronously, so every check on them
 * polls through waitForRows or AppHost.waitFor rather than reading the count once. row() turns an
 * adapter item into a HouseListItemView, whose GetValue().getId() gives the listing id that the
 * assertions compare. pull() fakes the drag gestures that page and reload the list.
 */
package com.zenlato.fangyouyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenlato.fangyouyou.tool.Param;
import com.zenlato.fangyouyou.view.FilteLabels;
import com.zenlato.fangyouyou.view.HouseListItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ListHomePageActivityTest {

    /**
     * Kept because the rent-tab test hands the list screen's result back to it.
     */
    private HomeActivity home;
    /**
     * The intent HomeActivity started for the list, later reused as the request when the list's
     * result goes back to home.
     */
    private Intent open;
    private ListHomePageActivity list;
    /**
     * The plain ListView inside the PullToRefreshListView, whose adapter holds the rows.
     */
    private ListView rows;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        AppHost.serve(AppHost.siteData());
        home = AppHost.launch().get();
        home.findViewById(R.id.mListBtn).performClick();
        open = AppHost.nextStarted(home);
        list = AppHost.<ListHomePageActivity>open(open).get();
        rows = ((PullToRefreshListView) list.findViewById(R.id.mHouseList)).getRefreshableView();
        // With the served data the first page holds ten rows; the paging test shows that one more
        // page adds two.
        waitForRows(10);
    }

    @Test
    public void listPagesUpAndReloadsDown() throws Exception {
        assertEquals(201, row(0).GetValue().getId());
        // A drag up from the last row asks for the next page, so the count goes from 10 to 12. A
        // second drag finds no more rows: it only raises the last-page toast, and the count stays
        // at 12.
        pull(false);
        waitForRows(12);
        pull(false);
        AppHost.waitForToast("已经到了最后一页了！");
        assertEquals(12, rows.getAdapter().getCount());
        // A drag down from the first row reloads from the start, so the list drops back to the
        // first ten rows, again led by 201.
        pull(true);
        waitForRows(10);
        assertEquals(201, row(0).GetValue().getId());

        // In the default order the fourth row is listing 204, so the detail intent's url is
        // HOUSEINFO_DETAIL_URL followed by "204".
        row(3).performClick();
        Intent detail = AppHost.nextStarted(list);
        assertEquals(Param.HOUSEINFO_DETAIL_URL + 204, detail.getStringExtra("url"));
    }

    @Test
    public void filterReloadsMatchesOnceAndClearReloadsAll() throws Exception {
        // 40-60万 on the sale tab: 201, 206 and 208.
        list.findViewById(R.id.mFilteTab).performClick();
        PopupWindow popup = shadowOf(list.getApplication()).getLatestPopupWindow();
        // This content view is clicked again after the tab is reopened, so the test relies on the
        // popup reusing the same view.
        View filter = popup.getContentView();
        ((Spinner) filter.findViewById(R.id.mPriceRange).findViewById(R.id.mSpinner)).setSelection(2);
        // Idling lets the spinner's selection listener run before the filter button reads the
        // chosen range.
        AppHost.idle();
        filter.findViewById(R.id.mDoFilte).performClick();
        assertEquals("开始筛选...", ShadowToast.getTextOfLatestToast());
        waitForRows(3);
        // The three matches come back in the order 201, 206, 208.
        assertEquals(206, row(1).GetValue().getId());

        int toasts = ShadowToast.shownToastCount();
        list.findViewById(R.id.mFilteTab).performClick();
        filter.findViewById(R.id.mDoFilte).performClick();
        AppHost.idle();
        // Applying an unchanged filter shows no new toast; this is the "once" in the test's name.
        assertEquals(toasts, ShadowToast.shownToastCount());

        list.findViewById(R.id.mFilteTab).performClick();
        filter.findViewById(R.id.mClear).performClick();
        // Clearing drops the price range, so all ten rows of the first page come back.
        waitForRows(10);
    }

    @Test
    public void sortReloadsInTheChosenOrder() throws Exception {
        list.findViewById(R.id.mSortTab).performClick();
        ViewGroup options = shadowOf(list.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.mOptionBox);
        assertEquals(3, options.getChildCount());
        // Of the three options, index 2 is the one whose label the sort text then shows.
        options.getChildAt(2).performClick();
        assertEquals("总价从高到低", AppHost.text(list, R.id.mSortText));
        // Polls for 212 at the top instead of a row count, because the old ten rows stay in the
        // adapter until the sorted page replaces them. The count check comes first so row(0) is
        // never read from an empty adapter mid-reload.
        AppHost.waitFor("the dearest first", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getCount() > 0 && row(0).GetValue().getId() == 212;
            }
        });
        assertEquals(10, rows.getAdapter().getCount());

        list.findViewById(R.id.mSortTab).performClick();
        ((ViewGroup) shadowOf(list.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.mOptionBox)).getChildAt(0).performClick();
        // Index 0 puts the tab's plain label back and restores the default order, which starts at
        // 201.
        assertEquals("排序", AppHost.text(list, R.id.mSortText));
        AppHost.waitFor("the default order", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getCount() > 0 && row(0).GetValue().getId() == 201;
            }
        });
    }

    @Test
    public void labelsSecondTapClosesItsOptions() {
        FilteLabels labels = list.findViewById(R.id.mLabels);
        String[] names = {"type", "area", "price", "sort"};
        for (int i = 0; i < names.length; i++) {
            labels.AddLabel(names[i], names[i], i);
        }
        labels.AddItem("type", "1", "一室");
        View label = labels.findViewById(R.id.mItem1);
        label.performClick();
        // Read after the first tap, so the second tap must hide this same popup.
        PopupWindow options = shadowOf(list.getApplication()).getLatestPopupWindow();
        assertTrue(options.isShowing());
        label.performClick();
        assertFalse(options.isShowing());
    }

    @Test
    public void keywordReloadsItsCommunityAndDeleteDropsIt() throws Exception {
        list.findViewById(R.id.mSearchLayout).performClick();
        Intent search = AppHost.nextStarted(list);
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        Intent picked = new Intent().putExtra("name", "灌江名居");
        // The search screen's result is faked with its result code and a "name" extra, reusing the
        // search intent as the request.
        shadowOf(list).receiveResult(search, SearchActivity.DO_SEARCH_RESULT_CODE, picked);
        assertEquals("灌江名居", AppHost.text(list, R.id.mResultOfSearchKey));
        waitForRows(3);
        assertEquals(203, row(0).GetValue().getId());

        list.findViewById(R.id.mDeleteBtn).performClick();
        // Deleting clears the shown keyword, hides the delete button and reloads the unfiltered
        // ten rows.
        assertEquals("", AppHost.text(list, R.id.mResultOfSearchKey));
        assertEquals(View.GONE, list.findViewById(R.id.mDeleteBtn).getVisibility());
        waitForRows(10);

        // A keyword with no listing empties the list.
        shadowOf(list).receiveResult(search, SearchActivity.DO_SEARCH_RESULT_CODE,
                new Intent().putExtra("name", "xyz"));
        waitForRows(0);
        AppHost.waitForToast("没有符合条件的房屋信息！");
    }

    @Test
    public void areaBarShowsTheSavedChoice() throws Exception {
        list.findViewById(R.id.mAreaLayout).performClick();
        Intent area = AppHost.nextStarted(list);
        // The picker gets the saved areas joined with '#' in "items" and the current choice in
        // "value".
        assertEquals("都江堰#蒲阳#中兴", area.getStringExtra("items"));
        assertEquals("都江堰", area.getStringExtra("value"));
        AreaChoosedActivity picker = AppHost.<AreaChoosedActivity>open(area).get();
        ViewGroup items = picker.findViewById(R.id.itembox);
        // The first item, the saved choice, shows its second icon as selected.
        assertEquals(View.VISIBLE, items.getChildAt(0).findViewById(R.id.item_icon2).getVisibility());
        items.getChildAt(1).performClick();
        picker.findViewById(R.id.btn_save).performClick();
        // The picker's own result code and intent are handed back, so the list shows exactly what
        // the picker saved: the second item.
        shadowOf(list).receiveResult(area, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("蒲阳", AppHost.text(list, R.id.mAreaName));
    }

    @Test
    public void tabsGoBackToTheMapOrOpenWebPages() throws Exception {
        list.findViewById(R.id.mOrder).performClick();
        Intent order = AppHost.nextStarted(list);
        assertEquals(Param.ORDERLIST_URL, order.getStringExtra("url"));
        list.findViewById(R.id.mMy).performClick();
        assertEquals(Param.MYINFO_URL, AppHost.nextStarted(list).getStringExtra("url"));

        list.findViewById(R.id.mRent).performClick();
        assertTrue(list.isFinishing());
        // Home receives the list's result with no data intent; the result code alone switches it
        // to the rent tab and its markers.
        shadowOf(home).receiveResult(open, shadowOf(list).getResultCode(), null);
        assertEquals(HomeActivity.TAB_TYPE_RENT_HOUSE, HomeActivity.mTabInUse);
        assertEquals(home.getResources().getColor(R.color.tab_text_color_pre),
                ((TextView) home.findViewById(R.id.mRentT)).getCurrentTextColor());
        assertEquals("共找到6个小区", AppHost.text(home, R.id.mTips));
    }

    private HouseListItemView row(int position) {
        return (HouseListItemView) rows.getAdapter().getItem(position);
    }

    private void waitForRows(final int count) throws Exception {
        AppHost.waitFor(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getCount() == count;
            }
        });
    }

    /** A drag down from the first row, or up from the last. */
    private void pull(boolean down) throws Exception {
        // Select the row the drag starts from, then idle so the list settles before the touches.
        rows.setSelection(down ? 0 : rows.getAdapter().getCount() - 1);
        AppHost.idle();
        PullToRefreshListView view = list.findViewById(R.id.mHouseList);
        long now = SystemClock.uptimeMillis();
        // Only DOWN and UP are sent, 100 ms apart and 150 px apart: from y 200 to 350 for a drag
        // down, or to 50 for a drag up.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100,
                down ? 350 : 50, 0));
    }
}
