/*
 * Runs the startup screen, which loads map data in a fixed chain: rent house points, then sale
 * house points, then area points, then a version check. Each network callback only posts a message
 * to mHandler, and the success case for one step starts the next step. Loaded results go into the
 * shared fields of GlobalData.data for later screens. A failed load shows a toast and switches to
 * the retry view, and retrying starts again from the rent step. The version check posts
 * CHECK_NEWVERSION_DONE on success or error, and that message opens HomeActivity.
 */
package com.zenlato.fangyouyou;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.zenlato.fangyouyou.table.AreaPoint;
import com.zenlato.fangyouyou.table.JPoint;
import com.zenlato.fangyouyou.table.NewVersionTable;
import com.zenlato.fangyouyou.tool.Param;
import com.zenlato.fangyouyou.tool.Util;
import com.zenlato.fangyouyou.tool.ViewBounder;
import com.zenlato.fangyouyou.tool.View_Bounder;
import com.zenlato.fangyouyou.tool.volleyhelper.SharedPreferKey;
import com.zenlato.fangyouyou.tool.volleyhelper.VollyBean;
import com.zenlato.fangyouyou.tool.volleyhelper.VollyRequestManager;
import com.zenlato.fangyouyou.tool.volleyhelper.VollyRequestParam;
import com.zenlato.fangyouyou.tool.volleyhelper.VollyResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppStartActivity extends Activity {

	/**
	 * Message codes that handleMessage switches on. Each must stay distinct; the numbers carry no
	 * order of steps.
	 */
	private final int LOAD_RENT_POINT_SUCC = 0;
	private final int LOAD_SALE_POINT_SUCC = 1;
	private final int LOAD_AREA_POINT_SUCC = 6;
	private final int LOAD_RENT_POINT_FAIL = 2;
	private final int LOAD_SALE_POINT_FAIL = 3;
	private final int LOAD_AREA_POINT_FAIL = 5;
	private final static int PLATFORM_CODE_ANDROID = 0;
	private final static int CHECK_NEWVERSION_DONE = 4;

	/**
	 * None of these fields is assigned in this class. The code relies on
	 * View_Bounder.BindView(this) in Init having set them before mReTryBtn is used right after it.
	 */
	@ViewBounder
	private ImageView mImage;
	@ViewBounder
	private LinearLayout mReTryLayout;
	@ViewBounder
	private Button mReTryBtn;
	@ViewBounder
	private ProgressBar mPregressBar;

	@ViewBounder
	private LinearLayout mImageLayOut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before Init so its views exist for binding, and Init must run
		// before the first load so the retry button works if that load fails.
		setContentView(R.layout.activity_appstart);
		Init();
		LoadRentHousePoints();// 加载租房数据
	}

	private void setUIToRetryState() {
		// The retry click shows the progress bar again and hides the retry view, but leaves
		// mImageLayOut hidden.
		mImageLayOut.setVisibility(View.GONE);
		mPregressBar.setVisibility(View.GONE);
		mReTryLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The no-argument Handler is tied to the looper of the thread that creates the activity, the
	 * main thread, so handleMessage may touch views and start activities.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each success message starts only the next request, so the requests run strictly one
			// after another and never overlap.
			case LOAD_RENT_POINT_SUCC:
				LoadSaleHousePoints();// 加载售房数据
				break;
			case LOAD_SALE_POINT_SUCC:
				LoadAreaPoints();// 加载区域数据
				break;
			case LOAD_AREA_POINT_SUCC:
				checkNewVersion();
				break;
			// The three failure cases differ only in their toast text; all of them stop the chain
			// and wait for the retry button.
			case LOAD_RENT_POINT_FAIL:
				Toast.makeText(AppStartActivity.this, "租房信息加载失败，请重试",
						Toast.LENGTH_SHORT).show();
				setUIToRetryState();
				break;
			case LOAD_SALE_POINT_FAIL:
				Toast.makeText(AppStartActivity.this, "售房信息加载失败，请重试",
						Toast.LENGTH_SHORT).show();
				setUIToRetryState();
				break;
			case LOAD_AREA_POINT_FAIL:
				Toast.makeText(AppStartActivity.this, "区域信息加载失败，请重试",
						Toast.LENGTH_SHORT).show();
				setUIToRetryState();
				break;
			case CHECK_NEWVERSION_DONE:
				Intent intent = new Intent(AppStartActivity.this,
						HomeActivity.class);
				startActivity(intent);
				// The activity finishes so that going back from HomeActivity does not return to
				// this splash screen.
				finish();
				break;
			default:
				break;
			}
		}

	};

	private void Init() {
		View_Bounder.BindView(this);
		mReTryBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mReTryLayout.setVisibility(View.GONE);
				mPregressBar.setVisibility(View.VISIBLE);
				// A retry restarts from the rent request, so the sale and area data are reloaded
				// as well.
				LoadRentHousePoints();
			}
		});
		// The stored area choice is cleared on every start.
		Util.removeValueFromLocal(SharedPreferKey.KEY_AREA_CHOOSED,
				AppStartActivity.this);
	}

	/* 加载租房数据 */
	private void LoadRentHousePoints() {
		// The argument 2 is what separates this request from the sale request, which passes 1.
		Map<String, String> RentHousePointsParam = VollyRequestParam
				.getHousePointsParam(2);
		VollyRequestManager
				.getInstance(this)
				.request(
						new VollyBean(Method.POST, Param.HOST_SERVER
								+ "/index.asp", RentHousePointsParam),
						new Listener<String>() {

							@Override
							public void onResponse(String response) {
								VollyResponse vollyResponse = GlobalData.data.gson
										.fromJson(response,
												VollyResponse.class);
								// A state of -1 is the only value treated as failure; any other
								// state has its data parsed as a JPoint array. The result is
								// stored before the message is sent, so the next step already sees
								// it.
								if (vollyResponse.getState() != -1) {
									GlobalData.data.mRentHousePoints = GlobalData.data.gson
											.fromJson(
													vollyResponse.getData()
															.getAsJsonArray(),
													JPoint[].class);
									mHandler.sendEmptyMessage(LOAD_RENT_POINT_SUCC);
								} else {
									mHandler.sendEmptyMessage(LOAD_RENT_POINT_FAIL);
								}
							}
						}, new ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								mHandler.sendEmptyMessage(LOAD_RENT_POINT_FAIL);
							}
						});
	}

	/* 加载售房 */
	private void LoadSaleHousePoints() {
		Map<String, String> SaleHousePointsParam = VollyRequestParam
				.getHousePointsParam(1);
		VollyRequestManager
				.getInstance(this)
				.request(
						new VollyBean(Method.POST, Param.HOST_SERVER
								+ "/index.asp", SaleHousePointsParam),
						new Listener<String>() {

							@Override
							public void onResponse(String response) {
								VollyResponse vollyResponse = GlobalData.data.gson
										.fromJson(response,
												VollyResponse.class);
								if (vollyResponse.getState() != -1) {
									GlobalData.data.mSaleHousePoints = GlobalData.data.gson
											.fromJson(
													vollyResponse.getData()
															.getAsJsonArray(),
													JPoint[].class);
									mHandler.sendEmptyMessage(LOAD_SALE_POINT_SUCC);
								} else {
									mHandler.sendEmptyMessage(LOAD_SALE_POINT_FAIL);
								}
							}
						}, new ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								mHandler.sendEmptyMessage(LOAD_SALE_POINT_FAIL);
							}
						});
	}

	/* 动态区域加载 */
	private void LoadAreaPoints() {
		// This request sends no parameters and uses a fixed address rather than Param.HOST_SERVER.
		VollyRequestManager.getInstance(this).request(
				new VollyBean(Method.POST, "http://www.housing-map.example/xiaoqutongji20151008.asp", null),
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						VollyResponse vollyResponse = GlobalData.data.gson
								.fromJson(response, VollyResponse.class);
						if (vollyResponse.getState() != -1) {
							AreaPoint[] mAreaPoints = GlobalData.data.gson
									.fromJson(vollyResponse.getData()
											.getAsJsonArray(), AreaPoint[].class);
							// The area arrays and counts are filled before the success message, so
							// they are ready before the version check and HomeActivity.
							DivideAreaPoint(mAreaPoints);
							mHandler.sendMessage(mHandler
									.obtainMessage(LOAD_AREA_POINT_SUCC));
						} else {
							mHandler.sendEmptyMessage(LOAD_AREA_POINT_FAIL);
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						mHandler.sendEmptyMessage(LOAD_AREA_POINT_FAIL);
					}
				});
	}

	/**
	 * Splits the area points by type: type 1 goes to the sale list, and any other type goes to the
	 * rent list. Each point's getNum() is added with += to the matching GlobalData count, so the
	 * counts grow from whatever value they already hold. For example, points (type 1, num 5),
	 * (type 2, num 3) and (type 1, num 4) give two sale entries and add 9 to the sale count, and
	 * one rent entry that adds 3. Input order is kept within each list, and an empty input gives
	 * two empty arrays.
	 */
	private void DivideAreaPoint(AreaPoint[] originAreaPoints) {
		List<AreaPoint> mSaleArrayList = new ArrayList<AreaPoint>();
		List<AreaPoint> mRentArrayList = new ArrayList<AreaPoint>();
		for (AreaPoint areaPoint : originAreaPoints) {
			if (areaPoint.getType() == 1) {
				mSaleArrayList.add(areaPoint);
				GlobalData.data.mSaleHouseCount += areaPoint.getNum();
			} else {
				GlobalData.data.mRentHouseCount += areaPoint.getNum();
				mRentArrayList.add(areaPoint);
			}
		}
		GlobalData.data.mRentAreaPoints = mRentArrayList
				.toArray(new AreaPoint[mRentArrayList.size()]);
		GlobalData.data.mSaleAreaPoints = mSaleArrayList
				.toArray(new AreaPoint[mSaleArrayList.size()]);
	}

	/**
	 * 获得当前版本名称
	 * */
	public String getVersionName() {
		// Stays null when the package lookup throws, and checkNewVersion uses that null to skip
		// the check.
		String versionName = null;
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager
					.getPackageInfo(getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	private void checkNewVersion() {
		final String oldVersionName = getVersionName();
		/* 版本名获取失败直接向主活动派发事件 */
		if(oldVersionName == null){
			mHandler.sendEmptyMessage(CHECK_NEWVERSION_DONE);
		}else{
			Map<String, String> checkNewVersionParam = VollyRequestParam
					.getCheckNewVersionParam();
			VollyRequestManager
					.getInstance(this)
					.request(
							new VollyBean(Method.POST, Param.CHECK_NEW_VERSION_URL,
									checkNewVersionParam), new Listener<String>() {

								@Override
								public void onResponse(String response) {
									NewVersionTable newVersionTable = GlobalData.data.gson
											.fromJson(response, NewVersionTable.class);
									// The table is stored only when isHasNewVersion reports a
									// newer version; otherwise GlobalData.data.newVersionTable
									// keeps its earlier value.
									if(newVersionTable.isHasNewVersion(oldVersionName)){
										GlobalData.data.newVersionTable = newVersionTable;
									}
									mHandler.sendEmptyMessage(CHECK_NEWVERSION_DONE);
								}
							}, new ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError volleyError) {
									// A failed version check never blocks startup; it goes to
									// HomeActivity the same way a success does.
									mHandler.sendEmptyMessage(CHECK_NEWVERSION_DONE);
								}
							});
		}
	}
}
