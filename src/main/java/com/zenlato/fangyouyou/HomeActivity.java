/*
 * Shows the home map of housing communities for the rent and sale tabs. The zoom level picks what
 * is drawn: one city marker, area markers, or one marker per community. Tapping a community loads
 * its house list over Volley. Filters fetch a new point set from the server, and a search result
 * is merged into the current points. Most methods share `mPointInUse`, `mTabInUse`,
 * `mFilterParams`, `mIsInFilteState` and `Now_Zoom`, so they must be updated together. Network
 * callbacks reach the UI through messages to `mHandler`. `onWindowFocusChanged` must set the pixel
 * corners before the community-level drawing can run.
 */
package com.zenlato.fangyouyou;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.ButtonCallback;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapLoadedCallback;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zenlato.fangyouyou.table.AreaPoint;
import com.zenlato.fangyouyou.table.HouseInfo;
import com.zenlato.fangyouyou.table.JPoint;
import com.zenlato.fangyouyou.table.NewVersionTable;
import com.zenlato.fangyouyou.tool.Cluster;
import com.zenlato.fangyouyou.tool.ClusterMarker;
import com.zenlato.fangyouyou.tool.MapUtil;
import com.zenlato.fangyouyou.tool.Param;
import com.zenlato.fangyouyou.tool.Util;
import com.zenlato.fangyouyou.tool.ViewBounder;
import com.zenlato.fangyouyou.tool.View_Bounder;
import com.zenlato.fangyouyou.tool.volleyhelper.SharedPreferKey;
import com.zenlato.fangyouyou.tool.volleyhelper.VollyBean;
import com.zenlato.fangyouyou.tool.volleyhelper.VollyRequestManager;
import com.zenlato.fangyouyou.tool.volleyhelper.VollyRequestParam;
import com.zenlato.fangyouyou.tool.volleyhelper.VollyResponse;
import com.zenlato.fangyouyou.view.Adapter_view;
import com.zenlato.fangyouyou.view.HouseListItemView;
import com.zenlato.fangyouyou.view.PopFilterWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single activity that owns the map, the bottom tab bar, the title/search bar, the sliding house
 * list and the optional app-update flow.
 */
public class HomeActivity extends Activity {

    /**
     * Sent by the update dialog's positive button so that `startToLoadNewVersion` runs from
     * `mHandler`.
     */
    private static final int START_LOAD_NEW_VERSION = 301;

    /**
     * Sent after every update outcome (install started, failure, refusal, cancel); `handleMessage`
     * treats it as a no-op.
     */
    private static final int UPDATE_VERSION_DONE = 300;
    /**
     * Static so it outlives the activity instance and is visible to other classes. It is replaced
     * in `initMap` and cleared on every tab switch. Keys written here are "type", "area" and one
     * price key per tab, "zu_money" or "ershou_money". It feeds both `LoadHouseList` and
     * `LoadFiltePoints`.
     */
    public static Map<String, String> mFilterParams;

    /**
     * Filled by `CalPointInView` with the positions of in-view points, read by `MakeClust` and
     * cleared again by `SetMarkersOnMap`.
     */
    public static List<LatLng> markerList = new ArrayList<LatLng>();// 聚合需要用的

    /**
     * Static current tab: 0 is rent and 1 is sale, so the screen starts on the sale tab before
     * `initMap` confirms it with `InitSaleTab`.
     */
    public static int mTabInUse = 1;

    /**
     * Local tab codes; `transmTabInUseToParam` converts them to the values the server expects.
     */
    public static int TAB_TYPE_RENT_HOUSE = 0;

    public static int TAB_TYPE_SALE_HOUSE = 1;

    private Adapter_view adapter_view;// 适配器

    /**
     * Built in `initMap` with 500 as its argument and used only by `MakeClust`.
     */
    private Cluster cluster;

    private BaiduMap mBaiduMap;

    @ViewBounder

    private LinearLayout mBottomNav;

    @ViewBounder
    private LinearLayout mBtnLayout;// 地图模式按钮组

    @ViewBounder
    private TextView mClearBtn;// 清空按钮

    @ViewBounder
    private TextView mFilteWord;

    @ViewBounder
    private TextView mHouseAverPrice;

    @ViewBounder
    private PullToRefreshListView mHouseList;

    @ViewBounder
    private LinearLayout mHouseListItemBox;

    @ViewBounder
    private LinearLayout mHouseListLayout;

    @ViewBounder
    private TextView mHouseListName;

    /**
     * Handle returned by the xUtils download in `loadNewVersion`. `getLoadNewVerCancelListener`
     * can cancel it.
     */
    private HttpHandler mHttpHandler;// 版本更新用的

    @ViewBounder
    private TextView mKey;

    /**
     * Name shown in the house-list title. It is set when a community marker is tapped or a search
     * result returns.
     */
    private String mLastClickPointName;

    @ViewBounder
    private TextView mListBtn;

    @ViewBounder
    private ProgressBar mListPreBar;// 房屋列表加载进度显示用

    @ViewBounder
    private LinearLayout mLook;

    @ViewBounder
    private Button mLookBtn;

    @ViewBounder
    private TextView mLookT;

    @ViewBounder
    private MapView mMap;// 地图控件

    @ViewBounder
    private TextView mMapBtn;// 地图按钮

    @ViewBounder
    private LinearLayout mMy;

    @ViewBounder
    private Button mMyBtn;

    @ViewBounder
    private TextView mMyT;

    @ViewBounder
    private RelativeLayout mOrder;

    @ViewBounder
    private Button mOrderBtn;

    @ViewBounder
    private TextView mOrderCount;

    @ViewBounder
    private TextView mOrderT;

    /**
     * The community points currently plotted. They are swapped on tab change, replaced by a filter
     * response, restored on filter clear, and grown by `updatePointsByName` for search results.
     */
    private JPoint[] mPointInUse;

    /**
     * `mPointNE` and `mPointSW` are recomputed by `CalView` from the pixel corners below, before
     * each community-level redraw.
     */
    private LatLng mPointNE;// 可视化区域右上地理坐标

    /**
     * Pixel corners are set only in `onWindowFocusChanged`. They exclude the title bar at the top
     * and the bottom navigation.
     */
    private Point mPointPxNE;// 可视化区域右上角像素坐标

    private Point mPointPxSW;// 可视化区域左下角像素坐标

    private LatLng mPointSW;// 可视化区域左下地理坐标

    private PopFilterWindow mPopFilterWindow;// 筛选控件

    @ViewBounder
    private LinearLayout mRent;

    @ViewBounder
    private Button mRentBtn;

    @ViewBounder
    private TextView mRentT;

    @ViewBounder
    private LinearLayout mSale;

    @ViewBounder
    private Button mSaleBtn;

    @ViewBounder
    private TextView mSaleT;

    @ViewBounder
    private TextView mSearchBtn;

    @ViewBounder
    private RelativeLayout mSearchKeyLayout;

    @ViewBounder
    private TextView mTips;

    @ViewBounder
    private TextView mTitle;

    @ViewBounder
    private RelativeLayout mTitleLayout;

    @ViewBounder
    private LinearLayout mTopNav;

    /**
     * Shared by two dialogs: first the upgrade prompt, then the download progress dialog that
     * replaces it in `onLoading`.
     */
    private MaterialDialog materialDialog;// 载入新版本用的

    private List<View> views;

    /**
     * Serves as the initial map centre, the position of the single top-level marker, and the
     * target when a top-level marker is tapped.
     */
    private LatLng mStartPoint = new LatLng(30.990773, 103.645878);// 都江堰市经纬度

    /**
     * Zoom used when jumping to a search result. It is above `Area_Critical_Zoom`, so the result
     * is drawn as an individual community marker.
     */
    private float Cluster_Critical_Zoom = 17;

    /**
     * At zooms from 14 up to, but not including, 15.5, unfiltered maps show area markers. At 15.5
     * and above, or whenever a filter is active, each community is drawn.
     */
    private float Area_Critical_Zoom = 15.5f;

    /**
     * Below this zoom only one city-wide marker is drawn.
     */
    private float Top_Critical_Zoom = 14;

    /**
     * Updated on every finished map movement. Redraws after tab, filter or search changes reuse it
     * to pick the marker tier.
     */
    private float Now_Zoom = 14;

    private float Last_Zoom = 0;

    /**
     * When true, the area tier is skipped and the top-level count is summed from the filtered
     * points instead of the global totals.
     */
    boolean mIsInFilteState = false;

    /**
     * Subset of `mPointInUse` inside the visible rectangle, rebuilt by `CalPointInView`.
     */
    private List<JPoint> mPoints = new ArrayList<JPoint>();

    private int mPointCountInView = 0;

    private boolean mIsCountChange = false;

    /**
     * Maps each drawn community marker position back to its `JPoint`. The marker click handler
     * depends on `marker.getPosition()` matching the key built in `SetMarkersOnMap`.
     */
    private Map<LatLng, JPoint> mPointMap = new HashMap<LatLng, JPoint>();

    /**
     * Marker background layout: `bg_point_green` for sale and `bg_point` for rent.
     */
    private int mResInUse = R.layout.bg_point_green;

    /**
     * The first `onLoading` callback creates the progress dialog and clears this flag; later
     * callbacks only advance the bar.
     */
    private boolean mHasNotPopUpdateProgressDia = true;

    /**
     * Set the first time the map settles, so the upgrade prompt is shown at most once per activity
     * instance.
     */
    private boolean mHasCheckedNewVersion = false;

    /**
     * `what` codes for `mHandler`. Network callbacks send these, and `handleMessage` performs the
     * matching UI change.
     */
    private final int HOUSE_LIST_LOAD_DONE = 0;

    private final int HOUSE_LIST_LOAD_FAIL = 6;

    private final int HOUSE_LIST_SHOW = 1;

    private final int HOUSE_LIST_CLOSE = 2;

    private final int FILTE_SUCC = 3;

    private final int FILTE_FAIL = 4;

    private final int FILTE_NOTHING = 5;

    /**
     * Used both as the request code and as the "code" extra for web pages. `onActivityResult` also
     * matches it against the result code.
     */
    private final int WEB_ACTIVITY_CODE = 8;

    private final int START_WAPMAIN = 9;

    private final int START_LIST_HOMEPAGE_MAIN = 10;

    /**
     * Kept so `StopRequest` and `CloseHouseList` can cancel a list load that is still in flight.
     */
    private StringRequest mHouseListRequest = null;

    /**
     * Kept so `StopRequest` can cancel a pending filter request on a tab change or marker tap.
     */
    private StringRequest mFilteRequest = null;

    /**
     * Compared with the result code in `onActivityResult`; it restores the map button's checked
     * background.
     */
    private final int LIST_BTN_CODE = 100;

    private final int OPEN_SEARCH_ACTIVITY = 200;

    /**
     * Created with the no-argument constructor while the activity is built, so messages are
     * handled on the thread that built the activity. All list, filter and update results reach the
     * views here.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

            // `msg.obj` carries the parsed `HouseInfo[]`. The progress bar is hidden and the
            // previous rows are removed before new rows are added. The title becomes name, two
            // spaces, then count plus 套; for example, 3 houses give "name  3套".
            case HOUSE_LIST_LOAD_DONE:
                Log.d("fff", "eeee");
                final HouseInfo[] houseInfos = (HouseInfo[]) msg.obj;
                mListPreBar.setVisibility(View.GONE);
                mHouseListItemBox.removeAllViews();
                mHouseListLayout.setVisibility(View.VISIBLE);
                mHouseListName.setText(mLastClickPointName + "  "
                        + houseInfos.length + "套");
                int length = houseInfos.length;
                for (int i = 0; i < length; i++) {
                    HouseListItemView item = new HouseListItemView(
                            HomeActivity.this);
                    item.SetValue(houseInfos[i]);
                    // Final copy of the loop index so each click listener opens its own house.
                    final int I = i;
                    item.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Log.d("fff", "点击了" + houseInfos[I].getFloor());
                            Intent intent = new Intent(HomeActivity.this,
                                    WebViewActivity.class);

                            // The detail page URL is the base detail URL followed directly by the
                            // house id.
                            intent.putExtra("url", Param.HOUSEINFO_DETAIL_URL
                                    + houseInfos[I].getId());

                            intent.putExtra("tabIndex", mTabInUse);
                            HomeActivity.this.startActivity(intent);
                        }
                    });

                    mHouseListItemBox.addView(item);
                }
                break;
            // Sent by the marker click before the list request starts. The panel therefore opens
            // showing its progress bar while data loads.
            case HOUSE_LIST_SHOW:
                mHouseListLayout.setVisibility(View.VISIBLE);
                break;

            case HOUSE_LIST_LOAD_FAIL:
                Toast.makeText(HomeActivity.this, "服务器异常,请重试!",
                        Toast.LENGTH_SHORT).show();
                CloseHouseList();
                break;

            // Sent when the server answers with state -1. The panel is hidden, but its rows are
            // not cleared here.
            case HOUSE_LIST_CLOSE:
                Toast.makeText(HomeActivity.this, "没有符合条件的房屋信息！",
                        Toast.LENGTH_SHORT).show();
                mHouseListLayout.setVisibility(View.GONE);
                break;

            // `LoadFiltePoints` has already replaced `mPointInUse` with the filtered array, so the
            // tip count and markers reflect the filter. They are redrawn at the current zoom.
            case FILTE_SUCC:
                Toast.makeText(HomeActivity.this, "筛选成功 ！ ", Toast.LENGTH_SHORT)
                        .show();
                mTips.setText("共找到" + mPointInUse.length + "个小区");
                SetMarkers(Now_Zoom);
                CloseHouseList();
                break;
            // The previous `mPointInUse` and markers stay in place; only the tip text and a toast
            // change.
            case FILTE_FAIL:
                mTips.setText("没有符合条件的房屋信息!");
                Toast.makeText(HomeActivity.this, "没有符合要求的房屋信息！",
                        Toast.LENGTH_SHORT).show();
                break;
            case UPDATE_VERSION_DONE:

                break;
            case START_LOAD_NEW_VERSION:
                startToLoadNewVersion();

                break;
            default:

                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco is initialized before the layout is inflated, because its drawee views require
        // initialization first.
        Fresco.initialize(this);
        setContentView(R.layout.activity_home);
        Log.d("eee", "homepage activity oncreate "
                + GlobalData.data.mSaleAreaPoints);
        Log.d("eee", "homepage activity oncreate "
                + GlobalData.data.mSaleHousePoints);

        // The point arrays in `GlobalData` are loaded elsewhere. If they are absent, the user is
        // sent to `AppStartActivity` and this instance finishes without binding views or building
        // the map.
        if (GlobalData.data.mSaleAreaPoints == null) {
            Intent intent = new Intent(this, AppStartActivity.class);
            this.startActivity(intent);
            finish();

        } else {
            Init();
        }
    }

    /**
     * @param tabInUse
     *            约定好的本地tabInUse的值， 0，租房。1，购房。
     * @return 服务器识别的param, 租房 2， 购房1。
     */
    public static int transmTabInUseToParam(int tabInUse) {
        // Example: rent (0) maps to 2. Sale (1), and any other value, maps to 1.
        if (tabInUse == TAB_TYPE_RENT_HOUSE) {
            return 2;
        }
        return 1;
    }

    /**
     * Reached when an intent is delivered to this running instance. Only an explicit 0 in
     * "rentOrSale" selects rent; a missing extra defaults to -1 and selects the sale tab.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("eee", "new Intet!");
        int tabType = intent.getIntExtra("rentOrSale", -1);
        if (tabType == TAB_TYPE_RENT_HOUSE) {
            InitRentTab(mRent);
        } else {
            InitSaleTab(mSale);
        }

    }

    private void startToLoadNewVersion() {
        loadNewVersion(GlobalData.data.newVersionTable);
    }

    private void loadNewVersion(NewVersionTable table) {
        // The download target is the app path plus "/newVersion", then `table.getData()`, then
        // ".apk". The same `getData()` value appears as the version label in the upgrade prompt.
        String newVersionPath = Util.getAppPath() + "/newVersion" + table.getData()
                + ".apk";

        HttpUtils http = new HttpUtils();

        // The two flags ask xUtils to resume a partial file and not to rename it. The target path
        // therefore stays fixed, which the 416 check in `onFailure` depends on.
        mHttpHandler = http.download(table.getInfo(), newVersionPath, true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
                false, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
                new RequestCallBack<File>() {

                    @Override
                    public void onStart() {
                        Log.d("update1", "conn...");
                    }

                    @Override
                    public void onLoading(long total, long current,
                            boolean isUploading) {
                        Log.d("update1", current + "/" + total);
                        // The first callback opens a non-cancelable determinate dialog whose
                        // maximum is `total` cast to int. Later calls add the gap between
                        // `current` and the shown progress; for example, shown 400 and current
                        // 1000 adds 600.
                        if (mHasNotPopUpdateProgressDia) {
                            boolean showMinMax = true;
                            materialDialog = new MaterialDialog.Builder(
                                    HomeActivity.this).content("新版本下载中...")
                                    .progress(false, (int) total, showMinMax)
                                    .cancelable(false).show();
                            mHasNotPopUpdateProgressDia = false;
                        } else {
                            materialDialog
                                    .incrementProgress((int) (current - materialDialog
                                            .getCurrentProgress()));
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        // The dialog is dismissed before the installer is launched with the
                        // downloaded file path.
                        Log.d("update1", "downloaded:" + responseInfo.result.getPath());
                        materialDialog.setContent("新版本下载成功！");
                        materialDialog.dismiss();
                        Util.installApk(responseInfo.result.getPath(),
                                HomeActivity.this);

                        mHandler.sendEmptyMessage(UPDATE_VERSION_DONE);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.d("update1", msg);
                        File file = new File(newVersionPath);
                        // 416：文件已完整下载，直接安装
                        if (file.exists() && 416 == error.getExceptionCode()) {
                            Util.installApk(newVersionPath, HomeActivity.this);
                        } else {
                            Toast.makeText(HomeActivity.this, "新版本下载失败!",
                                    Toast.LENGTH_SHORT).show();
                            materialDialog.dismiss();
                        }
                        mHandler.sendEmptyMessage(UPDATE_VERSION_DONE);
                    }
                });
    }

    /**
     * Builds a dialog cancel listener that stops the given download, closes the dialog and reports
     * the update as finished.
     */
    private OnCancelListener getLoadNewVerCancelListener(
            final HttpHandler handler) {
        return new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                handler.cancel();
                dialog.dismiss();
                mHandler.sendEmptyMessage(UPDATE_VERSION_DONE);
            }
        };
    }

    /**
     * Order matters. Views must be bound before `initTab` and `initMap` touch them. `initTab`
     * stores the tab drawable tags that `changecolor` reads when `initMap` ends with
     * `InitSaleTab`.
     */
    private void Init() {
        View_Bounder.BindView(HomeActivity.this);
        initTab();
        initMap();
    }

    private void initMap() {
        // A fresh map replaces any filter map left in the static field by an earlier instance.
        mFilterParams = new HashMap<String, String>();

        mMapBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only changes the button group background; the screen already shows the map.
                mBtnLayout.setBackgroundResource(R.drawable.nav_map_checked);
            }
        });

        mListBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mBtnLayout.setBackgroundResource(R.drawable.nav_map_default);
                // The list screen is started for a result. On return, `onActivityResult`
                // re-initializes the current tab.
                startActivityForResult(new Intent(HomeActivity.this,
                        ListHomePageActivity.class), START_LIST_HOMEPAGE_MAIN);
            }
        });

        mSearchKeyLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this,
                        SearchActivity.class);
                intent.putExtra("searchType", mTabInUse);
                startActivityForResult(intent, OPEN_SEARCH_ACTIVITY);
            }
        });

        mMap.showZoomControls(false);// 隐藏缩放按钮
        mBaiduMap = mMap.getMap();
        UiSettings setting = mBaiduMap.getUiSettings();
        // With rotation and overlooking disabled, the screen rectangle maps to a north-up
        // latitude/longitude box, which `IsInView` relies on.
        setting.setRotateGesturesEnabled(false);// 禁用旋转手势
        setting.setOverlookingGesturesEnabled(false);// 禁用俯视、仰视手势

        mBaiduMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            // Runs after each pan or zoom settles, including the initial animations from this
            // method. That first settle is what triggers the one-time upgrade prompt.
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                Log.d("scale", "缩放等级=" + mapStatus.zoom);

                float zoom = mapStatus.zoom;
                Now_Zoom = zoom;

                SetMarkers(zoom);
                tryToUpdateVersion();

            }
        });

        mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // Tap handling follows the same tiers as `SetMarkers`. A city marker zooms to 14
                // at the start point. An unfiltered area marker zooms to 15.5 at its own position,
                // revealing communities. A community marker opens its house list.
                if (Now_Zoom < Top_Critical_Zoom) {// 最高层级。

                    ScaleAndMoveMap(mStartPoint, Top_Critical_Zoom);
                } // 再提高一下
                else if (!mIsInFilteState && Now_Zoom < Area_Critical_Zoom) { // 如果未筛选，小区级

                    LatLng pos = marker.getPosition();
                    ScaleAndMoveMap(pos, Area_Critical_Zoom);

                }

                else {// 精细聚合模式

                    // Community markers are registered in `mPointMap` by `SetMarkersOnMap`, so the
                    // position lookup returns the tapped community.
                    JPoint j = mPointMap.get(marker.getPosition());
                    MoveToPoint(new LatLng(j.getLat(), j.getLon()));
                    mHandler.sendEmptyMessage(HOUSE_LIST_SHOW);
                    // Pending filter and list requests are cancelled first so an older response
                    // cannot overwrite the list for this community.
                    StopRequest();
                    mLastClickPointName = j.getName();
                    mHouseListRequest = LoadHouseList(j.getId());
                }

                return true;
            }
        });

        /**
         * 地图加载完成回调函数
         */
        mBaiduMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {

            @Override
            public void onMapLoaded() {
                // Once the map finishes loading, area markers are drawn directly, without
                // consulting `SetMarkers`; the first settle afterwards redraws by zoom.
                Log.d("scale", "onMapLoaded 共找到" + mPointInUse.length + "小区");
                mTips.setText("共找到" + mPointInUse.length + "个小区");
                SetAreaMarkOnMap();

            }
        });

        cluster = new Cluster(500, this);

        // Centre and zoom are animated separately, starting from the start point at zoom 14.
        MoveToPoint(mStartPoint);
        ScaleMap(Now_Zoom);

        // The sale tab is the initial state; `InitSaleTab` sets the points, marker style and tab
        // highlight together.
        mPointInUse = GlobalData.data.mSaleHousePoints;

        InitSaleTab(mSale);
    }

    /**
     * Chooses the drawing tier from the zoom. For example, 13.5 gives the city marker, 15.0
     * unfiltered gives area markers, and 15.0 filtered or 16 gives one marker per visible
     * community.
     */
    private void SetMarkers(float nowZoom) {
        if (nowZoom < Top_Critical_Zoom) {// 最高层级。

            SetTopMarkOnMap();

        } else if (!mIsInFilteState && nowZoom < Area_Critical_Zoom
                && nowZoom >= Top_Critical_Zoom) { // 如果未筛选，小区级

            SetAreaMarkOnMap();

        } else {// 精细聚合模式
            // The order is required. `CalView` turns the pixel corners into coordinates,
            // `CalPointInView` uses those coordinates to select points, and `SetMarkersOnMap`
            // draws that selection.
            CalView();
            CalPointInView();
            SetMarkersOnMap();
        }
    }

    /**
     * The flag is set before the null check, so the prompt is not retried even when no update
     * table exists.
     */
    private void tryToUpdateVersion() {
        if (!mHasCheckedNewVersion) {
            mHasCheckedNewVersion = true;
            NewVersionTable table = GlobalData.data.newVersionTable;
            if (table != null) {
                materialDialog = new MaterialDialog.Builder(HomeActivity.this)
                        .negativeText("取消").positiveText("升级")
                        .content("发现新版本：" + table.getData() + "是否立即升级？")
                        .widgetColor(getResources().getColor(R.color.update_app_color))
                        .callback(getUpdateDiaBtnCallBack()).cancelable(false)
                        .show();

            }
        }
    }

    /**
     * Positive starts the download via `mHandler`; negative only reports the update flow as done.
     */
    private ButtonCallback getUpdateDiaBtnCallBack() {
        return new ButtonCallback() {

            @Override
            public void onPositive(MaterialDialog dialog) {
                mHandler.sendEmptyMessage(START_LOAD_NEW_VERSION);
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                mHandler.sendEmptyMessage(UPDATE_VERSION_DONE);
            }

        };
    }

    /**
     * A null user name hides the badge and returns null without a request. Otherwise a GET request
     * is issued: its raw response text becomes the badge, and an error hides the badge.
     */
    private StringRequest getOrderCount(String userName) {
        StringRequest request = null;
        if (userName == null) {
            mOrderCount.setVisibility(View.GONE);
        } else {
            mOrderCount.setVisibility(View.VISIBLE);
            Map<String, String> orderCountParams = VollyRequestParam
                    .getOrderCountParam(userName);
            request = VollyRequestManager.getInstance(this).request(
                    new VollyBean(Method.GET, Param.ORDER_COUNT_URL,
                            orderCountParams), new Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            // The text is set through `mHandler`, so it runs on the handler's
                            // thread.
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    mOrderCount.setText(response);
                                }
                            });
                        }
                    }, new ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            mOrderCount.setVisibility(View.GONE);
                        }
                    });
        }

        return request;
    }

    /**
     * Loads the houses of one community with the active filter parameters over GET. State -1
     * closes the panel; otherwise the `data` array is parsed into `HouseInfo[]` and handed to
     * `mHandler`. `mHouseListRequest` is cleared first so a later `StopRequest` does not cancel an
     * already answered request.
     */
    private StringRequest LoadHouseList(int id) {

        Map<String, String> getListParam = VollyRequestParam.getListParam(id,
                transmTabInUseToParam(mTabInUse), mFilterParams);
        StringRequest request = VollyRequestManager.getInstance(this).request(
                new VollyBean(Method.GET, Param.LOAD_HOUSE_LIST_URL,
                        getListParam), new Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        mHouseListRequest = null;
                        try {
                            VollyResponse vollyResponse = GlobalData.data.gson
                                    .fromJson(response, VollyResponse.class);
                            if (vollyResponse.getState() != -1) {
                                HouseInfo[] houseInfos = GlobalData.data.gson
                                        .fromJson(vollyResponse.getData()
                                                .getAsJsonArray(),
                                                HouseInfo[].class);

                                Message msg = new Message();
                                msg.what = HOUSE_LIST_LOAD_DONE;
                                msg.obj = houseInfos;
                                mHandler.sendMessage(msg);
                            } else {
                                mHandler.sendEmptyMessage(HOUSE_LIST_CLOSE);
                            }
                        } catch (JsonSyntaxException e) {
                            Toast.makeText(HomeActivity.this,
                                    "服务器返回的数据格式异常,请重试!", Toast.LENGTH_SHORT).show();
                            CloseHouseList();
                        }

                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(HomeActivity.this, "服务器异常,请重试!",
                                Toast.LENGTH_SHORT).show();
                        CloseHouseList();
                    }
                });
        return request;
    }

    /**
     * Same flow as `LoadHouseList`, but uses POST and an empty filter map, so a searched community
     * lists all its houses whatever filter is set. Network errors go through
     * `HOUSE_LIST_LOAD_FAIL` rather than a direct toast.
     */
    private StringRequest LoadHouseListNoFilter(int id) {
        Map<String, String> getListParam = VollyRequestParam.getListParam(id,
                transmTabInUseToParam(mTabInUse), new HashMap<String, String>());
        StringRequest request = VollyRequestManager.getInstance(this).request(
                new VollyBean(Method.POST, Param.LOAD_HOUSE_LIST_URL,
                        getListParam), new Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        mHouseListRequest = null;
                        try {
                            VollyResponse vollyResponse = GlobalData.data.gson
                                    .fromJson(response, VollyResponse.class);
                            if (vollyResponse.getState() != -1) {
                                HouseInfo[] houseInfos = GlobalData.data.gson
                                        .fromJson(vollyResponse.getData()
                                                .getAsJsonArray(),
                                                HouseInfo[].class);

                                Message msg = new Message();
                                msg.what = HOUSE_LIST_LOAD_DONE;
                                msg.obj = houseInfos;
                                mHandler.sendMessage(msg);
                            } else {
                                mHandler.sendEmptyMessage(HOUSE_LIST_CLOSE);
                            }
                        } catch (JsonSyntaxException e) {
                            Toast.makeText(HomeActivity.this, "服务器异常,请重试!",
                                    Toast.LENGTH_SHORT).show();
                            CloseHouseList();
                        }

                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mHandler.sendEmptyMessage(HOUSE_LIST_LOAD_FAIL);
                    }
                });
        return request;
    }

    /**
     * NE is the top-right pixel just below the title bar, and SW is the bottom-left pixel above
     * the bottom navigation. The resulting box covers only the map area between the bars.
     */
    private void CalView() {// 计算地图可视化区域
        mPointNE = mBaiduMap.getProjection().fromScreenLocation(mPointPxNE);
        mPointSW = mBaiduMap.getProjection().fromScreenLocation(mPointPxSW);

    }

    /**
     * All three collections are cleared together so that points, marker positions and click
     * lookups describe the same visible set.
     */
    private void CalPointInView() {// 可视化区域内所有的点
        mPoints.clear();
        mPointMap.clear();
        markerList.clear();
        int length = mPointInUse.length;
        for (int i = 0; i < length; i++) {
            JPoint p = mPointInUse[i];
            if (IsInView(p)) {
                mPoints.add(p);
                markerList.add(new LatLng(p.getLat(), p.getLon()));
            }
        }

    }

    /**
     * Example: zoom 15 or less gives 1000, and any higher zoom, such as 15.5, gives 450.
     */
    private int CalClusteRange(float zoom) {

        if (zoom <= 15) {
            return 1000;
        }

        return 450;
    }

    /**
     * Uses strict comparisons, so a point exactly on an edge counts as outside. Longitude is
     * tested against east and west, and latitude against north and south.
     */
    private boolean IsInView(JPoint point) {// 点是否在地图可视化区域内
        double NEx = mPointNE.longitude;
        double NEy = mPointNE.latitude;
        double SWx = mPointSW.longitude;
        double SWy = mPointSW.latitude;
        double x = point.getLon();
        double y = point.getLat();
        return x < NEx && x > SWx && y < NEy && y > SWy;

    }

    /**
     * Groups `markerList` with `cluster`, clears the map, draws one counted marker per group at
     * its centre, then empties the cluster's list so the next run starts fresh.
     */
    private void MakeClust() {
        Log.d("scale", "聚合范围 " + cluster.mDistanceReal);

        cluster.CreateCluster(markerList);

        List<ClusterMarker> list = cluster.getmClusterMarkerList();

        mBaiduMap.clear();

        int size = list.size();
        for (int j = 0; j < size; j++) {

            ClusterMarker clusterMarker = list.get(j);
            int count = clusterMarker.getmMarkerCount();
            LatLng Pos = clusterMarker.getmCenter();
            MapUtil.getAndPutMarker(Pos, mBaiduMap, this, count, "", mResInUse);

        }
        cluster.getmClusterMarkerList().clear();
    }

    /**
     * The anchor (0, 0.5) places the left edge, at mid-height, of the icon on the position. zIndex
     * 9 stacks it above lower overlays.
     */
    public void SetMarkerOnMap(LatLng pos, BitmapDescriptor img) {
        OverlayOptions options = new MarkerOptions().anchor(0.0f, 0.5f).position(pos).icon(img)
                .zIndex(9).draggable(false);
        mBaiduMap.addOverlay(options);
    }

    /**
     * Copies `mPoints` to an array. Each point is registered in `mPointMap` under its position, so
     * a tap can find it, and drawn with a background showing its count and name in the current
     * tab's style.
     */
    private void SetMarkersOnMap() {// 在地图上打标！

        mBaiduMap.clear();
        markerList.clear();
        JPoint[] points = new JPoint[mPoints.size()];
        mPoints.toArray(points);

        int length = points.length;
        for (int i = 0; i < length; i++) {
            JPoint point = points[i];
            LatLng pos = new LatLng(point.getLat(), point.getLon());
            mPointMap.put(pos, point);
            BitmapDescriptor bg = MapUtil.getMarkerBg(point.getNum(),
                    point.getName(), this, mResInUse);
            SetMarkerOnMap(pos, bg);

        }

    }

    /**
     * Draws one marker per area from the area array for the current tab. These markers are not
     * added to `mPointMap`; taps at this tier only zoom in.
     */
    private void SetAreaMarkOnMap() {// 在地图上打标 小区

        mBaiduMap.clear();
        AreaPoint points[];
        if (mTabInUse == TAB_TYPE_SALE_HOUSE) {
            points = GlobalData.data.mSaleAreaPoints;
        } else {
            points = GlobalData.data.mRentAreaPoints;
        }
        int length = points.length;

        for (int i = 0; i < length; i++) {
            AreaPoint point = points[i];
            LatLng pos = new LatLng(point.getLat(), point.getLon());
            BitmapDescriptor bg = MapUtil.getMarkerBg(point.getNum(),
                    point.getName(), this, mResInUse);
            SetMarkerOnMap(pos, bg);

        }

    }

    /**
     * Draws a single marker at the start point. Its count is the sum of `getNum()` over the
     * filtered points when filtering (for example, 3 and 5 give 8), otherwise the stored total for
     * the tab.
     */
    private void SetTopMarkOnMap() {// 在地图上打标 最高层级

        mBaiduMap.clear();
        JPoint point;

        int houseCount = 0;

        if (mIsInFilteState) {
            for (int i = 0, length = mPointInUse.length; i < length; i++) {
                point = mPointInUse[i];
                houseCount += point.getNum();
            }
        } else {
            if (mTabInUse == TAB_TYPE_SALE_HOUSE) {
                houseCount = GlobalData.data.mSaleHouseCount;
            } else {
                houseCount = GlobalData.data.mRentHouseCount;
            }
        }

        BitmapDescriptor bg = MapUtil.getMarkerBg(houseCount, "都江堰", this, mResInUse);
        SetMarkerOnMap(mStartPoint, bg);// 都江堰市写死了
    }

    /**
     * Only the target is set, so the current zoom is kept; all three camera helpers animate over
     * 300 ms.
     */
    public void MoveToPoint(LatLng latLng) { // 地图中心移动到点
        MapStatus ms = new MapStatus.Builder().target(latLng).build();
        MapStatusUpdate mu = MapStatusUpdateFactory.newMapStatus(ms);
        mBaiduMap.animateMapStatus(mu, 300);

    }

    public void ScaleMap(float zoom) { // 地图缩放
        MapStatus ms = new MapStatus.Builder().zoom(zoom).build();
        MapStatusUpdate mu = MapStatusUpdateFactory.newMapStatus(ms);
        mBaiduMap.animateMapStatus(mu, 300);

    }

    public void ScaleAndMoveMap(LatLng latLng, float zoom) { // 地图缩放、移动
        MapStatus ms = new MapStatus.Builder().zoom(zoom).target(latLng)
                .build();
        MapStatusUpdate mu = MapStatusUpdateFactory.newMapStatus(ms);
        mBaiduMap.animateMapStatus(mu, 300);

    }

    public void SearchKey(View v) {
        Log.d("aaa", "search!!");
    }

    /**
     * The popup and its listener are created once and reused. Each call then restores the popup
     * from `mFilterParams` for the current tab before toggling its visibility.
     */
    public void Filter(View v) {
        Log.d("aaa", "筛选！!!");
        if (mPopFilterWindow == null) {
            mPopFilterWindow = new PopFilterWindow(HomeActivity.this,
                    mTitleLayout);

            mPopFilterWindow
                    .SetOnDoFilteListener(new PopFilterWindow.DoFilteListener() {

                        @Override
                        public void OnDoFilte(int priceRange, int houseType,
                                int area) {
                            // Records the filter. Only the price key belonging to the current tab
                            // is kept, so a stale price from the other tab is never sent, and the
                            // filtered points are then requested.
                            mIsInFilteState = true;
                            mFilterParams.put("type", houseType + "");
                            mFilterParams.put("area", "" + area);

                            if (TAB_TYPE_RENT_HOUSE == mTabInUse) {
                                mFilterParams.put("zu_money", priceRange + "");
                                mFilterParams.remove("ershou_money");
                            } else {
                                mFilterParams.put("ershou_money", priceRange
                                        + "");
                                mFilterParams.remove("zu_money");
                            }
                            mFilteWord
                                    .setTextColor(getResources().getColor(
                                            R.color.filte_word_color_filte));
                            Toast.makeText(HomeActivity.this, "开始筛选...",
                                    Toast.LENGTH_SHORT).show();
                            mFilteRequest = LoadFiltePoints();

                        }

                        @Override
                        public void OnNoNeedFilte() {
                            mFilteWord
                                    .setTextColor(getResources().getColor(
                                            R.color.filte_word_color_nor));
                            // Restores the full point set and marker style for the current tab and
                            // cancels pending requests; `mFilterParams` and `mIsInFilteState` are
                            // not touched here.
                            if (mTabInUse == TAB_TYPE_RENT_HOUSE) {
                                mResInUse = R.layout.bg_point;
                                mPointInUse = GlobalData.data.mRentHousePoints;
                            } else {
                                mResInUse = R.layout.bg_point_green;
                                mPointInUse = GlobalData.data.mSaleHousePoints;
                            }
                            StopRequest();

                            mTips.setText("共找到" + mPointInUse.length + "个小区");
                            SetMarkers(Now_Zoom);
                            CloseHouseList();
                            Toast.makeText(HomeActivity.this, "请选择筛选条件！",
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void OnFilterClear() {
                            // Clears the filter state and parameters and puts back the full point
                            // set for the current tab, keeping the current marker style.
                            mIsInFilteState = false;
                            mFilterParams.clear();
                            mFilteWord
                                    .setTextColor(getResources().getColor(
                                            R.color.filte_word_color_nor));
                            if (mTabInUse == TAB_TYPE_RENT_HOUSE) {
                                mPointInUse = GlobalData.data.mRentHousePoints;
                            } else {
                                mPointInUse = GlobalData.data.mSaleHousePoints;
                            }
                            mTips.setText("共找到" + mPointInUse.length + "个小区");
                            SetMarkers(Now_Zoom);
                        }
                    });
        }

        String price;
        if (TAB_TYPE_RENT_HOUSE == mTabInUse) {
            price = mFilterParams.get("zu_money");
        } else {
            price = mFilterParams.get("ershou_money");
        }

        // With no saved price for this tab, the range view starts at 0/0. Otherwise the saved
        // price and area are restored; "area" is written together with the price in `OnDoFilte`,
        // so it is present whenever the price is.
        if (price == null) {
            mPopFilterWindow.initRangeView(mTabInUse, 0, 0);
        } else {
            int area = Integer.valueOf(mFilterParams.get("area"));
            mPopFilterWindow.initRangeView(mTabInUse, Integer.valueOf(price),
                    area);
            int type = Integer.valueOf(mFilterParams.get("type"));
            // A saved type of 0 or less leaves the house-type view alone. A positive value is
            // reduced by 8 before being passed on; for example, 10 becomes 2.
            if (type > 0) {
                type = type - 8;
                mPopFilterWindow.initHouseTypeView(type);
            }

        }
        mPopFilterWindow.ShowOrHide();
    }

    /**
     * Posts the tab code and filters to the index page on the host server. A state other than -1
     * replaces `mPointInUse` with the parsed `JPoint[]` before `FILTE_SUCC` is sent. State -1,
     * unparsable JSON and network errors all end in `FILTE_FAIL`.
     */
    private StringRequest LoadFiltePoints() {
        Map<String, String> filtePointsParam = VollyRequestParam
                .getHousePointsParam(transmTabInUseToParam(mTabInUse),
                        mFilterParams);
        StringRequest request = VollyRequestManager.getInstance(this).request(
                new VollyBean(Method.POST, Param.HOST_SERVER + "/index.asp",
                        filtePointsParam), new Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            VollyResponse vollyResponse = GlobalData.data.gson
                                    .fromJson(response, VollyResponse.class);
                            if (vollyResponse.getState() != -1) {
                                mPointInUse = GlobalData.data.gson.fromJson(
                                        vollyResponse.getData().getAsJsonArray(),
                                        JPoint[].class);
                                mHandler.sendEmptyMessage(FILTE_SUCC);
                            } else {
                                mHandler.sendEmptyMessage(FILTE_FAIL);
                            }
                        } catch (JsonSyntaxException e) {
                            mHandler.sendEmptyMessage(FILTE_FAIL);
                        }
                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(HomeActivity.this,
                                "筛选失败 ！ " + volleyError, Toast.LENGTH_SHORT).show();
                        mHandler.sendEmptyMessage(FILTE_FAIL);
                    }
                });
        return request;
    }

    /**
     * Same action as tapping the search-key bar: opens the search screen for the current tab and
     * waits for its result.
     */
    public void Search(View v) {
        Log.d("aaa", "search!!");

        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("searchType", mTabInUse);
        startActivityForResult(intent, OPEN_SEARCH_ACTIVITY);
    }

    /**
     * Only restores the normal title bar; the points and house list are not reset.
     */
    public void Clear(View v) {
        Log.d("aaa", "Clear!!");
        SetTitleInit();

    }

    /**
     * Resets all five tab icons and labels to normal, then highlights the given one. Its tag, a
     * drawable id stored as a string by `initTab`, is parsed with `Integer.valueOf`. Its label is
     * taken as child 1 of the button's parent.
     */
    private void changecolor(final Button button) {
        mRentBtn.setBackgroundResource(R.drawable.tab_ic_rent_nor);
        mSaleBtn.setBackgroundResource(R.drawable.tab_ic_sale_nor);
        mOrderBtn.setBackgroundResource(R.drawable.tab_ic_order_nor);
        mLookBtn.setBackgroundResource(R.drawable.tab_ic_schedule_nor);
        mMyBtn.setBackgroundResource(R.drawable.tab_ic_account_nor);
        mRentT.setTextColor(getResources().getColor(R.color.tab_text_color_nor));
        mSaleT.setTextColor(getResources().getColor(R.color.tab_text_color_nor));
        mOrderT.setTextColor(getResources()
                .getColor(R.color.tab_text_color_nor));
        mLookT.setTextColor(getResources().getColor(R.color.tab_text_color_nor));
        mMyT.setTextColor(getResources().getColor(R.color.tab_text_color_nor));

        ViewGroup vg = (ViewGroup) button.getParent();
        TextView text = (TextView) vg.getChildAt(1);
        button.setBackgroundResource(Integer.valueOf((String) button.getTag()));
        text.setTextColor(getResources().getColor(R.color.tab_text_color_pre));
    }

    private void initTab() {

        // Each tag holds the pressed drawable id as a string, because `changecolor` reads tags
        // back with `Integer.valueOf((String) ...)`.
        mRentBtn.setTag(String.valueOf(R.drawable.tab_ic_rent_pre));
        mSaleBtn.setTag(String.valueOf(R.drawable.tab_ic_sale_pre));
        mOrderBtn.setTag(String.valueOf(R.drawable.tab_ic_order_pre));
        mLookBtn.setTag(String.valueOf(R.drawable.tab_ic_schedule_pre));
        mMyBtn.setTag(String.valueOf(R.drawable.tab_ic_account_pre));

        mRent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                InitRentTab(v);

            }
        });

        mSale.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                InitSaleTab(v);
            }
        });

        mOrder.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ChangeTabState(v);
                // The order tab and the account tab each open a web page, with tab indexes 2 and
                // 4. When the page returns, `onActivityResult` re-highlights the rent or sale tab.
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
    }

    /**
     * Uses `WEB_ACTIVITY_CODE` for both the request code and the "code" extra; the overload below
     * takes the code from the caller.
     */
    private void StartWebActivity(int tabIndex, String url) {
        Intent intent = new Intent(HomeActivity.this, WebViewActivity.class);
        intent.putExtra("tabIndex", tabIndex);
        intent.putExtra("code", WEB_ACTIVITY_CODE);
        intent.putExtra("url", url);
        startActivityForResult(intent, WEB_ACTIVITY_CODE);
    }

    private void StartWebActivity(int tabIndex, String url, int code) {
        Intent intent = new Intent(HomeActivity.this, WebViewActivity.class);
        intent.putExtra("tabIndex", tabIndex);
        intent.putExtra("code", code);
        intent.putExtra("url", url);
        startActivityForResult(intent, code);
    }

    /**
     * Requests are cancelled before state changes so late responses cannot repaint the old tab.
     * `mTabInUse` is set before `SetMarkers`, because the area and top tiers read it. Filters and
     * the popup are then reset.
     */
    private void InitRentTab(View v) {
        StopRequest();
        ChangeTabState(v);
        mPointInUse = GlobalData.data.mRentHousePoints;
        mResInUse = R.layout.bg_point;

        mTips.setText("共找到" + mPointInUse.length + "个小区");
        mTabInUse = TAB_TYPE_RENT_HOUSE;
        SetMarkers(Now_Zoom);
        CloseHouseList();
        mFilterParams.clear();
        if (mPopFilterWindow != null) {
            mPopFilterWindow.clearFilte();
        }
    }

    /**
     * Mirror of `InitRentTab` for the sale tab, with the green marker style; again `mTabInUse` is
     * set before `SetMarkers` so the tiers read the sale data.
     */
    private void InitSaleTab(View v) {
        StopRequest();
        ChangeTabState(v);
        mPointInUse = GlobalData.data.mSaleHousePoints;
        mResInUse = R.layout.bg_point_green;
        mTabInUse = TAB_TYPE_SALE_HOUSE;
        SetMarkers(Now_Zoom);
        mTips.setText("共找到" + mPointInUse.length + "个小区");
        CloseHouseList();
        mFilterParams.clear();
        if (mPopFilterWindow != null) {
            mPopFilterWindow.clearFilte();
        }
    }

    /**
     * Cancels whichever requests are held; the fields keep their references afterwards.
     */
    private void StopRequest() {
        if (mFilteRequest != null) {
            mFilteRequest.cancel();
        }

        if (mHouseListRequest != null) {
            mHouseListRequest.cancel();
        }
    }

    /**
     * Expects `v` to be a tab container whose first child is the tab's `Button`.
     */
    private void ChangeTabState(View v) {
        changecolor((Button) ((ViewGroup) v).getChildAt(0));
    }

    /**
     * Recomputed every time the window regains focus, with `wh[0]` used as width and `wh[1]` as
     * height. Example: a 1080×1920 screen with a 150 px title and 120 px bottom bar gives NE
     * (1080, 152) and SW (0, 1800).
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            int h1 = mTitleLayout.getHeight();
            int h3 = mBottomNav.getHeight();

            int[] wh = MapUtil.getScreenWH(this);
            mPointPxNE = new Point(wh[0], h1 + 2);
            mPointPxSW = new Point(0, wh[1] - h3);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = true;
        // Back first closes an open house list. Otherwise it opens the launcher home screen, so
        // this activity is left running rather than finished; other keys keep default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mHouseListLayout.getVisibility() == View.VISIBLE) {
                CloseHouseList();
            } else {
                Intent MyIntent = new Intent(Intent.ACTION_MAIN);
                MyIntent.addCategory(Intent.CATEGORY_HOME);
                this.startActivity(MyIntent);
            }
        } else {
            returnValue = super.onKeyDown(keyCode, event);
        }
        return returnValue;
    }

    /**
     * Cancels any list load. If the panel is open, it is hidden, emptied and has its progress bar
     * re-shown, so the next open starts in the loading state; the title is always cleared.
     */
    private void CloseHouseList() {
        if (mHouseListRequest != null) {
            mHouseListRequest.cancel();
        }
        if (mHouseListLayout.getVisibility() == View.VISIBLE) {
            mHouseListLayout.setVisibility(View.GONE);
            mHouseListItemBox.removeAllViews();
            mListPreBar.setVisibility(View.VISIBLE);
        }
        mHouseListName.setText("");
    }

    /**
     * Every return re-initializes the current tab first, which clears filters, closes the list and
     * redraws. The switch then matches the result code, not the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("eee", "resultCode=" + resultCode);
        if (mTabInUse == TAB_TYPE_RENT_HOUSE) {
            InitRentTab(mRent);
        } else {
            InitSaleTab(mSale);
        }

        switch (resultCode) {
        case WEB_ACTIVITY_CODE:
            if (mTabInUse == TAB_TYPE_RENT_HOUSE) {
                ChangeTabState(mRent);
            } else {
                ChangeTabState(mSale);
            }

            break;
        case SearchActivity.DO_SEARCH_RESULT_CODE:// 搜索页返回的小区
            // Rebuilds the chosen community from the extras, with -1 as the fallback for missing
            // numbers; the same id fills both id fields.
            JPoint searchResult = new JPoint();
            searchResult.setId(data.getIntExtra("id", -1));
            searchResult.setId2(data.getIntExtra("id", -1));
            searchResult.setName(data.getStringExtra("name"));
            searchResult.setNum(data.getIntExtra("num", -1));
            searchResult.setLat(data.getDoubleExtra("lat", -1));
            searchResult.setLon(data.getDoubleExtra("lon", -1));

            mLastClickPointName = searchResult.getName();

            SetTitleSearched(searchResult.getName());

            updatePointsByName(searchResult);

            LatLng latLng = new LatLng(searchResult.getLat(),
                    searchResult.getLon());

            // Zoom 17 lies in the community tier, so the searched point merged just above is drawn
            // individually.
            ScaleAndMoveMap(latLng, Cluster_Critical_Zoom);

            // Unfiltered load, so the list shows every house of the searched community; the
            // request is kept for cancellation.
            mHouseListRequest = LoadHouseListNoFilter(searchResult.getId());
            break;
        case LIST_BTN_CODE:
            mBtnLayout.setBackgroundResource(R.drawable.nav_map_checked);
            break;
        default:
            break;
        }
    }

    /**
     * Matches by name. The first point with the same name is replaced in place and the method
     * returns without redrawing. With no match, the array grows by one with the point appended;
     * for example, 3 points become 4, and the map is redrawn.
     */
    private void updatePointsByName(JPoint point) {
        int length = mPointInUse.length;

        for (int i = 0; i < length; i++) {
            JPoint p = mPointInUse[i];
            if (p.getName().equals(point.getName())) {
                mPointInUse[i] = point;
                return;
            }
        }
        JPoint[] temp = new JPoint[mPointInUse.length + 1];

        arrayCopy(mPointInUse, temp);

        temp[temp.length - 1] = point;
        mPointInUse = temp;
        SetMarkers(Now_Zoom);
    }

    /**
     * Copies references index by index; `des` must be at least as long as `src`.
     */
    private void arrayCopy(JPoint[] src, JPoint[] des) {
        for (int i = 0; i < src.length; i++) {
            des[i] = src[i];
        }
    }

    /**
     * Normal title state: title and search button shown, searched-key bar and clear button hidden.
     */
    private void SetTitleInit() {
        mTitle.setVisibility(View.VISIBLE);
        mSearchBtn.setVisibility(View.VISIBLE);
        mSearchKeyLayout.setVisibility(View.GONE);
        mClearBtn.setVisibility(View.GONE);
    }

    /**
     * Searched state: the title is replaced by a bar showing `key` together with the clear button.
     */
    private void SetTitleSearched(String key) {
        mTitle.setVisibility(View.GONE);
        mSearchBtn.setVisibility(View.GONE);
        mSearchKeyLayout.setVisibility(View.VISIBLE);
        mClearBtn.setVisibility(View.VISIBLE);
        mKey.setText(key);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("eee", "start onPause~~~ ");
        // After 800 ms the map/list button group is reset to the map-checked background, undoing
        // the change the list button made before leaving.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mBtnLayout.setBackgroundResource(R.drawable.nav_map_checked);
            }
        }, 800);
        // The map view's pause and resume follow the activity's.
        mMap.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMap.onResume();
        String userName = Util.getValueFromLocal(SharedPreferKey.KEY_USER_NAME, HomeActivity.this);
        // Refreshes the order badge on every resume from the stored user name; the returned
        // request is not kept.
        getOrderCount(userName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Init, which binds mMap, does not run when onCreate sends the user to AppStartActivity.
        if (mMap != null) {
            mMap.onDestroy();
        }
    }

}
