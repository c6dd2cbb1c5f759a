/*
 * Holds app-wide shared state in one Application instance. The constructor publishes that instance
 * as the static GlobalData.data, which is how other classes reach it. The startup screen fills the
 * house and area fields. onCreate initializes the Baidu map SDK and the LitePal database.
 */
package com.zenlato.fangyouyou;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.zenlato.fangyouyou.table.AreaPoint;
import com.zenlato.fangyouyou.table.JPoint;
import com.zenlato.fangyouyou.table.NewVersionTable;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePalApplication;

public class GlobalData extends Application {
	/**
	 * Set in the constructor, which runs before onCreate and before any activity starts.
	 */
	public static GlobalData data;

	public final Gson gson = new Gson();

	public JPoint[] mSaleHousePoints;
	public JPoint[] mRentHousePoints;
	/**
	 * DivideAreaPoint adds to these counts with += and never resets them.
	 */
	public int mSaleHouseCount;
	public int mRentHouseCount;
	public AreaPoint[] mSaleAreaPoints;
	public AreaPoint[] mRentAreaPoints;
	public List<Activity> WebViewActivitys = new ArrayList<Activity>();

	public NewVersionTable newVersionTable;

	public GlobalData() {
		data = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("eee", "application-create");
		SDKInitializer.initialize(getApplicationContext());// 百度地图
		LitePalApplication.initialize(this);// 数据库
	}
}
