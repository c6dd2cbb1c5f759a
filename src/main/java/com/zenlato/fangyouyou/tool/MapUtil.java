/*
 * Builds Baidu map markers whose icons are drawn from an inflated layout. getAndPutMarker asks
 * getMarkerBg for an icon; getMarkerBg fills text1 with the count and text2 with the label, and
 * getViewBitmap snapshots that detached view into a bitmap. getScreenWH reads the display size in
 * pixels.
 */
package com.zenlato.fangyouyou.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.zenlato.fangyouyou.R;

public class MapUtil {
	
	private static View PointBgView;
	
	/**
	 * 通过经纬度获取marker
	 * @param point
	 * @return
	 */
	public static Marker getAndPutMarker(LatLng point,BaiduMap baiduMap,Context context,int count,String text2,int Res){
		
		// An anchor of 0.5, 0.5 centers the icon on the coordinate instead of placing its bottom
		// edge there.
		OverlayOptions option1 = new MarkerOptions()
		.position(point)
		.anchor(0.5f, 0.5f)
		.icon(getMarkerBg(count,text2,context,Res));
		return (Marker) baiduMap.addOverlay(option1);
	}
	
	/**
	 * 得到地图显示标注的图标
	 * @return
	 */
	public static BitmapDescriptor getMarkerBg(int count,String text2,Context context,int Res){
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Res must be a layout containing TextViews with ids text1 and text2; otherwise
		// findViewById returns null and setText throws.
		View v = inflater.inflate(Res, null);
		TextView textV1 = (TextView) v
				.findViewById(R.id.text1);
		TextView textV2 = (TextView) v
				.findViewById(R.id.text2);
		textV1.setText(count + "");
		textV2.setText(text2);
		return BitmapDescriptorFactory.fromBitmap(getViewBitmap(v));
	}
	
	
	/**
	 * 把一个View缓存就转成图片
	 * @return
	 */
	public static Bitmap getViewBitmap(View addViewContent) {
		addViewContent.setDrawingCacheEnabled(true);
		// The view has no parent, so it is measured with UNSPECIFIED specs to take its
		// wrap-content size. It is then laid out at that size, because without layout it would
		// have zero size and nothing to draw.
		addViewContent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),   
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));   
		addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(), addViewContent.getMeasuredHeight());
		addViewContent.buildDrawingCache();
		Bitmap cacheBitmap = addViewContent.getDrawingCache();
		// Copies the cache bitmap, since the drawing cache belongs to the view and can be rebuilt
		// or released.
		return Bitmap.createBitmap(cacheBitmap);
	}
	
	/**
	 * 获取屏幕宽高
	 * @param context
	 * @return
	 */
	public static int[] getScreenWH(Context context){
		DisplayMetrics  dm = context.getResources().getDisplayMetrics();
		int[] wh = {dm.widthPixels,dm.heightPixels};
		return wh;
		
	}
	
}
