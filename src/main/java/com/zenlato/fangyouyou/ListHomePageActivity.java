/*
 * Shows a paged list of houses fetched by POST from the server and lets the user narrow it by
 * search keyword, filter window and price sort. All request parameters live in one shared map,
 * mCurrentParam, which the search, filter and sort controllers edit before posting
 * START_TO_LOAD_LIST_PAGE_ONE to mHandler. The handler writes the page number into the map and
 * calls LoadHouseInfoList. Pull-down reloads page one, pull-up asks for the next page, and each
 * response with data appends item views to mViews and advances mPageOffSet. Bottom tabs either
 * return to the map screen with a tab type or open web pages for result.
 */
package com.zenlato.fangyouyou;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenlato.fangyouyou.table.HouseInfo;
import com.zenlato.fangyouyou.tool.Param;
import com.zenlato.fangyouyou.tool.Util;
import com.zenlato.fangyouyou.tool.ViewBounder;
import com.zenlato.fangyouyou.tool.View_Bounder;
import com.zenlato.fangyouyou.tool.volleyhelper.PriceSortOptTag;
import com.zenlato.fangyouyou.tool.volleyhelper.VollyBean;
import com.zenlato.fangyouyou.tool.volleyhelper.VollyRequestManager;
import com.zenlato.fangyouyou.tool.volleyhelper.VollyResponse;
import com.zenlato.fangyouyou.view.Adapter_view;
import com.zenlato.fangyouyou.view.FilteLabels;
import com.zenlato.fangyouyou.view.HouseListItemView;
import com.zenlato.fangyouyou.view.PopFilteOptionWindow;
import com.zenlato.fangyouyou.view.PopFilterWindow;
import com.zenlato.fangyouyou.view.PopFilterWindow.DoFilteListener;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListHomePageActivity extends Activity {

    /**
     * Codes 8, 9 and 12 tag startActivityForResult calls and are matched in onActivityResult,
     * while 10 and 11 are the message types read by mHandler.
     */
    private final int WEB_ACTIVITY_CODE = 8;
    private final int CHANGE_AREA_CODE = 9;
    private final int START_TO_SEARCH_CODE = 12;
    private final int START_TO_LOAD_LIST_PAGE_ONE = 10;
    private final int START_TO_LOAD_LIST = 11;
    private final int LOAD_HOUSEINFO_SUCC = 13;
    private final int LOAD_HOUSEINFO_FAIL = 14;

    /**
     * Request body for every list load: cid, page and page_size are set at start, and kw, type,
     * area, zu_money, ershou_money and sort are added or removed by the controllers. It is shared,
     * so any change is carried into every later load, including paging.
     */
    private Map<String, String> mCurrentParam;
    /**
     * Next page number to request. It is set to 1 on each page-one load and goes up by one only
     * after a response with data, so a failed or empty pull-up asks for the same page again.
     */
    private int mPageOffSet;
    /**
     * Rows shown in the list. The adapter is built over this same list object, so it must be
     * changed in place and followed by notifyDataSetChanged rather than replaced.
     */
    private List<View> mViews;

    private Adapter_view mHouseListAdapter;
    @ViewBounder
    private PullToRefreshListView mHouseList;
    private ListView mRefreshListView;
    @ViewBounder
    private RelativeLayout mOrder;
    @ViewBounder
    private TextView mFileText;
    @ViewBounder
    private LinearLayout mSearchLayout;
    @ViewBounder
    private LinearLayout mLook;
    @ViewBounder
    private TextView mAreaName;
    @ViewBounder
    private Button mRentBtn;
    @ViewBounder
    private LinearLayout mRent;
    @ViewBounder
    private Button mSaleBtn;
    @ViewBounder
    private LinearLayout mSale;
    @ViewBounder
    private TextView mSaleT;
    @ViewBounder
    private TextView mRentT;
    @ViewBounder
    private TextView mOrderT;
    @ViewBounder
    private Button mOrderBtn;
    @ViewBounder
    private Button mLookBtn;
    @ViewBounder
    private TextView mLookT;
    @ViewBounder
    private LinearLayout mMy;
    @ViewBounder
    private TextView mMyT;
    @ViewBounder
    private Button mMyBtn;
    @ViewBounder
    private LinearLayout mAreaLayout;
    @ViewBounder
    private FilteLabels mLabels;
    @ViewBounder
    private LinearLayout mFilteTab;
    @ViewBounder
    private LinearLayout mSortTab;
    @ViewBounder
    private TextView mSortText;

    @ViewBounder
    private View mSortAchor;
    @ViewBounder
    private View mFilteAchor;
    @ViewBounder
    private TextView mResultOfSearchKey;
    @ViewBounder
    private LinearLayout mDeleteBtn;

    @ViewBounder
    private TextView mOrderCount;

    private Util mUtil;
    /**
     * Last request issued; stopCurrentRequest cancels it when leaving the screen. Each load
     * overwrites it, so only the most recent request can be cancelled from here.
     */
    private Request mCurrentRequest;

    private PopFilterWindow mPopFilterWindow;

    private FilteController mFilteController;

    private OrderTabController mOrderController;

    private SearchBoxController mSearchBoxController;

    /**
     * Runs list loads as messages on the main thread; both message types end in LoadHouseInfoList
     * with the page taken from mPageOffSet.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_TO_LOAD_LIST_PAGE_ONE:
                    // Resets paging, drops the shown rows and then runs the START_TO_LOAD_LIST
                    // case, which writes the page into the request map.
                    mPageOffSet = 1;
                    clearHouseList();
                    // falls through to load the first page
                case START_TO_LOAD_LIST:
                    // The page is written just before each load, so callers that post a message
                    // never set it themselves.
                    mCurrentParam.put("page", mPageOffSet + "");
                    LoadHouseInfoList();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco is initialized before the layout is inflated and before any list rows are built.
        Fresco.initialize(this);
        setContentView(R.layout.activity_list_home_page);
        Init();
    }

    /**
     * Views must be bound first, because the init steps and the three controller constructors set
     * listeners on the bound fields. The parameter map must also exist before the first load
     * message is sent at the end.
     */
    private void Init() {
        mUtil = new Util(this);
        View_Bounder.BindView(this);
        initCurrentParam();
        initTab();
        initChangeArea();
        initPullToRefresh();
        int b = 1000;
        mSearchBoxController  = new SearchBoxController();
        mOrderController = new OrderTabController();
        mFilteController = new FilteController();
        Log.d("aaa", "" + b);
        mUtil.Toast("" + b);

        mHandler.sendEmptyMessage(START_TO_LOAD_LIST_PAGE_ONE);
    }

    /**
     * Cancels any pending list request before closing, so its callbacks are not delivered to a
     * finished screen.
     */
    public void backToMapHomePage(View v) {
        stopCurrentRequest();
        finish();
    }

    public void stopCurrentRequest() {
        if (mCurrentRequest != null)
            mCurrentRequest.cancel();
    }

    /**
     * The search screen gets the active tab type as a string, and its answer comes back in
     * onActivityResult under START_TO_SEARCH_CODE.
     */
    public void tryToSearch(View view) {
        Intent mIntent = new Intent(this, SearchActivity.class);
        mIntent.putExtra("searchType", "" + HomeActivity.mTabInUse);
        startActivityForResult(mIntent, START_TO_SEARCH_CODE);
    }

    /**
     * cid is derived from the active tab through HomeActivity, and each load asks for a fixed 10
     * rows.
     */
    private void initCurrentParam() {
        mCurrentParam = new HashMap<String, String>();
        mCurrentParam.put("cid", "" + HomeActivity.transmTabInUseToParam(HomeActivity.mTabInUse));
        mCurrentParam.put("page", "1");
        mCurrentParam.put("page_size", "10");
    }

    /**
     * Each tab button's tag holds the id of its pressed drawable as a string, which changecolor
     * parses back to an int to highlight the chosen tab.
     */
    private void initTab() {
        mRentBtn.setTag(R.drawable.tab_ic_rent_pre + "");
        mSaleBtn.setTag(R.drawable.tab_ic_sale_pre + "");
        mOrderBtn.setTag(R.drawable.tab_ic_order_pre + "");
        mLookBtn.setTag(R.drawable.tab_ic_schedule_pre + "");
        mMyBtn.setTag(R.drawable.tab_ic_account_pre + "");
        mRent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                backToMapWithTabType(HomeActivity.TAB_TYPE_RENT_HOUSE);
            }
        });

        mSale.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                backToMapWithTabType(HomeActivity.TAB_TYPE_SALE_HOUSE);
            }
        });
        mOrder.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ChangeTabState(v);
                StartWebActivity(2, Param.ORDERLIST_URL);
            }
        });
        mMy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ChangeTabState(v);
                StartWebActivity(4, Param.MYINFO_URL);
            }
        });
        // Highlights the sale tab when it is the active one; no other tab is highlighted here.
        if (HomeActivity.TAB_TYPE_SALE_HOUSE == HomeActivity.mTabInUse) {
            ChangeTabState(mSale);
        }
    }

    /**
     * The tab type goes into HomeActivity.mTabInUse, from which the map screen re-inits its tab when
     * this screen returns; it is also passed back as the result code.
     */
    public void backToMapWithTabType(int tabType) {
        HomeActivity.mTabInUse = tabType;
        setResult(tabType);
        stopCurrentRequest();
        finish();
    }

    /**
     * Opens the area picker with a title, a fixed item string and the current area name as the
     * preselected value. The chosen name comes back under CHANGE_AREA_CODE.
     */
    private void initChangeArea() {
        mAreaLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(ListHomePageActivity.this, AreaChoosedActivity.class);
                mIntent.putExtra("title", "区域选择");
                mIntent.putExtra("items", "都江堰#蒲阳#中兴");
                mIntent.putExtra("value", mAreaName.getText().toString());
                startActivityForResult(mIntent, CHANGE_AREA_CODE);
            }
        });
    }

    /**
     * Wraps mViews in the adapter. Pull-down restarts from page one, and pull-up loads the page
     * held in mPageOffSet and appends it.
     */
    private void initPullToRefresh() {
        mViews = new ArrayList<View>();
        mHouseListAdapter = new Adapter_view(mViews);
        mRefreshListView = mHouseList.getRefreshableView();
        mHouseList.setAdapter(mHouseListAdapter);
        mRefreshListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        mHouseList.setOnRefreshListener(new OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                mHandler.sendEmptyMessage(START_TO_LOAD_LIST_PAGE_ONE);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                mHandler.sendEmptyMessage(START_TO_LOAD_LIST);
            }
        });
    }

    public void Filte(View view) {
        mFilteController.showFilteLayout();
    }

    /**
     * Posts mCurrentParam to the list URL. A state other than -1 means the data field holds a JSON
     * array of houses, which is appended and advances the page. A state of -1 means no rows: on
     * page 1 that is reported as nothing found, and after it as the last page.
     */
    private void LoadHouseInfoList() {
        mCurrentRequest = VollyRequestManager.getInstance(this).request(
                new VollyBean(Method.POST, Param.HOUSEINFO_DETAIL_MORE_URL, mCurrentParam), new Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            VollyResponse vollyResponse = GlobalData.data.gson.fromJson(response, VollyResponse.class);
                            if (vollyResponse.getState() != -1) {
                                HouseInfo[] houseInfos = GlobalData.data.gson.fromJson(
                                        vollyResponse.getData().getAsJsonArray(), HouseInfo[].class);
                                // Appends to the rows of earlier pages; only a page-one load
                                // clears the list.
                                createHouseInfoList(houseInfos);
                                mPageOffSet++;
                                mUtil.Toast("房屋信息加载完成！");
                            } else {
                                if (mPageOffSet == 1)
                                    mUtil.Toast("没有符合条件的房屋信息！");
                                else
                                    mUtil.Toast("已经到了最后一页了！");
                            }
                            // Ends the pull-to-refresh indicator for both the data and the no-data
                            // case; the catch below ends it for a malformed answer.
                            mHouseList.onRefreshComplete();
                        } catch (JsonSyntaxException e) {
                            Toast.makeText(ListHomePageActivity.this, "服务器返回的数据格式异常,请重试!", Toast.LENGTH_SHORT).show();
                            mHouseList.onRefreshComplete();
                        }
                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mUtil.Toast("服务器异常，请重试！");
                        mHouseList.onRefreshComplete();
                    }
                });
    }

    /**
     * Empties the rows in place before a page-one load, so the adapter still sees the same list.
     */
    private void clearHouseList() {
        mViews.clear();
        mHouseListAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one HouseListItemView per house in array order. An empty array adds nothing but still
     * notifies the adapter.
     */
    private void createHouseInfoList(HouseInfo[] houseInfos) {
        for (int i = 0; i < houseInfos.length; i++) {
            HouseListItemView item = new HouseListItemView(this);
            item.SetValue(houseInfos[i]);
            item.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the house back from the clicked view, so one listener shape serves
                    // every row. The detail URL is the base URL plus the house id.
                    HouseListItemView item = (HouseListItemView) v;
                    Intent intent = new Intent(ListHomePageActivity.this, WebViewActivity.class);
                    intent.putExtra("url", Param.HOUSEINFO_DETAIL_URL + item.GetValue().getId());
                    intent.putExtra("tabIndex", HomeActivity.mTabInUse);
                    startActivity(intent);
                }
            });
            mViews.add(item);
        }
        mHouseListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String name;
        switch (requestCode) {
            case CHANGE_AREA_CODE:
                // The area picker signals a choice with its RESULT_CODE; any other code leaves the
                // shown area unchanged, and data is read only in that case.
                if (resultCode == AreaChoosedActivity.RESULT_CODE)
                    mAreaName.setText(data.getStringExtra("value"));
                break;
            case START_TO_SEARCH_CODE:
                // DO_SEARCH_RESULT_CODE means a keyword was chosen. Other codes leave the current
                // keyword and list as they are.
                if (resultCode != SearchActivity.DO_SEARCH_RESULT_CODE)
                    break;
                name = data.getStringExtra("name");
                mResultOfSearchKey.setText(name);
                mDeleteBtn.setVisibility(View.VISIBLE);
                // The keyword is kept in the shared map, so later filter, sort and paging loads
                // keep using it until the delete button removes kw.
                mCurrentParam.put("kw", name);
                mHandler.sendEmptyMessage(START_TO_LOAD_LIST_PAGE_ONE);
                break;
        }
    }

    /**
     * Opens a web page for a bottom tab, with the tab index and WEB_ACTIVITY_CODE sent as extras.
     * onActivityResult has no case for WEB_ACTIVITY_CODE, so nothing is done with that result.
     */
    private void StartWebActivity(int tabIndex, String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("tabIndex", tabIndex);
        intent.putExtra("code", WEB_ACTIVITY_CODE);
        intent.putExtra("url", url);

        startActivityForResult(intent, WEB_ACTIVITY_CODE);
    }

    public void backToMapHomePage() {
        finish();
    }

    /**
     * Resets all five tab icons and labels to their normal look, then highlights the given button
     * with the drawable id stored in its tag. It also colors the label, which must be the second
     * child of the button's parent.
     */
    private void changecolor(Button bt) {
        mRentBtn.setBackgroundResource(R.drawable.tab_ic_rent_nor);
        mSaleBtn.setBackgroundResource(R.drawable.tab_ic_sale_nor);
        mOrderBtn.setBackgroundResource(R.drawable.tab_ic_order_nor);
        mLookBtn.setBackgroundResource(R.drawable.tab_ic_schedule_nor);
        mMyBtn.setBackgroundResource(R.drawable.tab_ic_account_nor);
        mRentT.setTextColor(getResources().getColor(R.color.tab_text_color_nor));
        mSaleT.setTextColor(getResources().getColor(R.color.tab_text_color_nor));
        mOrderT.setTextColor(getResources().getColor(R.color.tab_text_color_nor));
        mLookT.setTextColor(getResources().getColor(R.color.tab_text_color_nor));
        mMyT.setTextColor(getResources().getColor(R.color.tab_text_color_nor));
        TextView tx = (TextView) ((ViewGroup) bt.getParent()).getChildAt(1);
        bt.setBackgroundResource(Integer.valueOf((String) bt.getTag()));
        tx.setTextColor(getResources().getColor(R.color.tab_text_color_pre));
    }

    /**
     * The view must be a tab layout whose first child is its button. For example, mOrder passes
     * its Button to changecolor.
     */
    private void ChangeTabState(View view) {
        changecolor((Button) ((ViewGroup) view).getChildAt(0));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent MyIntent = new Intent(Intent.ACTION_MAIN);
            MyIntent.addCategory(Intent.CATEGORY_HOME);
            startActivity(MyIntent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds the last chosen price, house type and area and applies them to mCurrentParam. Its
     * constructor creates mPopFilterWindow anchored at mFilteAchor, so it must run after the views
     * are bound.
     */
    protected class FilteController {

        /**
         * Last values from the filter window. They start at 0, and price and area are passed back
         * to the window to preset it.
         */
        private int currentPriceRange;
        private int currentHouseType;
        private int currentArea;

        public FilteController() {
            mPopFilterWindow = new PopFilterWindow(ListHomePageActivity.this, mFilteAchor);
            mPopFilterWindow.SetOnDoFilteListener(new DoFilteListener() {

                @Override
                public void OnDoFilte(int price, int houseType, int area) {
                    // Stored before the change check, because isConditionChange compares these
                    // fields with the map.
                    currentArea = area;
                    currentHouseType = houseType;
                    currentPriceRange = price;
                    // Skips the reload when nothing changed. For example, houseType 2, area 1 and
                    // price 3 on the rent tab against type=2, area=1, zu_money=3 returns here.
                    if (!isConditionChange(false))
                        return;
                    mCurrentParam.put("type", houseType + "");
                    mCurrentParam.put("area", area + "");
                    // Only one price key is sent. The rent tab uses zu_money and any other tab
                    // uses ershou_money; the other key is removed so that a stale value from the
                    // other tab is not sent.
                    if (HomeActivity.mTabInUse == HomeActivity.TAB_TYPE_RENT_HOUSE) {
                        mCurrentParam.put("zu_money", price + "");
                        mCurrentParam.remove("ershou_money");
                    } else {
                        mCurrentParam.put("ershou_money", price + "");
                        mCurrentParam.remove("zu_money");
                    }
                    // The label color marks that a filter is now applied.
                    mFileText.setTextColor(getResources().getColor(R.color.filte_word_color_filte));
                    Toast.makeText(ListHomePageActivity.this, "开始筛选...", Toast.LENGTH_SHORT).show();
                    mHandler.sendEmptyMessage(START_TO_LOAD_LIST_PAGE_ONE);
                }

                @Override
                public void OnNoNeedFilte() {
                    mFileText.setTextColor(getResources().getColor(R.color.filte_word_color_nor));
                    Toast.makeText(ListHomePageActivity.this, "请选择筛选条件！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void OnFilterClear() {
                    // Reloads only when a filter is applied, tested by the presence of type, which
                    // OnDoFilte always sets together with area and one price key.
                    if (!isConditionChange(true))
                        return;
                    mCurrentParam.remove("type");
                    mCurrentParam.remove("area");
                    mCurrentParam.remove("zu_money");
                    mCurrentParam.remove("ershou_money");
                    mFileText.setTextColor(getResources().getColor(R.color.filte_word_color_nor));
                    mHandler.sendEmptyMessage(START_TO_LOAD_LIST_PAGE_ONE);
                }
            });
        }

        /**
         * Presets the window with the active tab, last price and last area before toggling whether
         * it is shown.
         */
        public void showFilteLayout() {
            mPopFilterWindow.initRangeView(HomeActivity.mTabInUse, currentPriceRange, currentArea);
            mPopFilterWindow.ShowOrHide();
        }

        /**
         * With willBeClear set, it reports whether a filter is in the map. Otherwise it returns
         * true when type or area differ from the map, or when the price differs from the key used
         * by the active tab. Example: on the sale tab with fields type 2, area 1 and price 3, and
         * a map holding type=2, area=1 and ershou_money=5, the first test is false and the price
         * test is true, so the result is true.
         */
        public boolean isConditionChange(boolean willBeClear) {
            if (willBeClear) {
                return mCurrentParam.containsKey("type");
            } else {
                return !((currentHouseType + "").equals(mCurrentParam.get("type"))
                        && (currentArea + "").equals(mCurrentParam.get("area")))
                        || (HomeActivity.mTabInUse == HomeActivity.TAB_TYPE_RENT_HOUSE
                                ? !(currentPriceRange + "").equals(mCurrentParam.get("zu_money"))
                                : !(currentPriceRange + "").equals(mCurrentParam.get("ershou_money")));
            }
        }
    }

    /**
     * Owns the keyword display. The delete button clears the shown keyword, hides itself, drops kw
     * from the map and reloads page one.
     */
    protected class SearchBoxController {

        public SearchBoxController() {
            mDeleteBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    setValue("");
                    mDeleteBtn.setVisibility(View.GONE);
                    mCurrentParam.remove("kw");
                    mHandler.sendEmptyMessage(START_TO_LOAD_LIST_PAGE_ONE);
                }
            });
        }

        public void setValue(String value) {
            mResultOfSearchKey.setText("");
        }

        public String getValue() {
            return mResultOfSearchKey.getText().toString();
        }
    }

    /**
     * Builds a new sort option window each time the sort tab is tapped, filled from the rent or
     * sale string array. Picking an item writes its index into the sort key and reloads page one.
     */
    protected class OrderTabController {

        private final int TYPE_RENT = 0;
        private final int TYPE_SALE = 1;

        private String mSortStr[];
        private int mPriceType;

        private PopFilteOptionWindow mOptionWindow;

        public OrderTabController() {

            mSortTab.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    openSortList(HomeActivity.mTabInUse);
                }
            });
        }

        /**
         * Matches the tab type against TYPE_RENT and TYPE_SALE; any other value leaves mSortStr
         * unchanged.
         */
        private void setPriceType(int type) {
            mPriceType = type;
            Resources resources = getResources();
            switch (type) {
                case TYPE_RENT:
                    mSortStr = resources.getStringArray(R.array.RentPriceSortStr);
                    break;
                case TYPE_SALE:
                    mSortStr = resources.getStringArray(R.array.SalePriceSortStr);
                    break;
            }
        }

        /**
         * Each item's param is its index as a string, so param 0 is the first entry of the array.
         */
        public void openSortList(int type) {
            setPriceType(type);
            // A new window is made on every open, so items from an earlier open are not added
            // again.
            mOptionWindow = new PopFilteOptionWindow(ListHomePageActivity.this, mSortAchor);

            OnClickListener listener = getOptionClickListener();
            for (int i = 0, length = mSortStr.length; i < length; i++)
                addItemToOptionList(mSortStr[i], listener, i + "");
            mOptionWindow.show();
        }

        private void addItemToOptionList(String itemname, OnClickListener listener, String param) {
            mOptionWindow.AddItem(itemname, listener, param);
        }

        /**
         * One listener is shared by all items. The PriceSortOptTag on the clicked view carries its
         * param and text.
         */
        private OnClickListener getOptionClickListener() {
            return new OnClickListener() {

                @Override
                public void onClick(View v) {
                    PriceSortOptTag tag = (PriceSortOptTag) v.getTag();
                    // Param 0 restores the tab's default label instead of showing the item text;
                    // the sort key is still sent as 0.
                    if (tag.param.equals("0"))
                        mSortText.setText("排序");
                    else
                        mSortText.setText(tag.text);
                    mOptionWindow.dismiss();
                    Log.d("sort", "param=" + tag.param + " text=" + tag.text);
                    mCurrentParam.put("sort", tag.param);
                    mHandler.sendEmptyMessage(START_TO_LOAD_LIST_PAGE_ONE);
                }
            };
        }
    }
}
