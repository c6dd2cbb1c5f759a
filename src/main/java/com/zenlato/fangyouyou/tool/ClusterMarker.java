/*
 * Holds one cluster: its center is fixed to the first coordinate added, and every later addition
 * only raises the count of grouped points.
 */
package com.zenlato.fangyouyou.tool;

import com.baidu.mapapi.model.LatLng;

/**
 * 每一个聚合点，地理位置可能不止一个
 */
public class ClusterMarker {

	//聚合点中心的坐标
	private LatLng mCenter;
	//每一个聚合的总地理位置
	private int mMarkerCount = 0;
	
	public ClusterMarker(){}
	
	public void AddMarker(LatLng marker){
		if(mCenter == null){  
			mCenter = marker;
		}
		mMarkerCount++;
	}
	
	public LatLng getmCenter() {
		return mCenter;
	}
	
	public int getmMarkerCount() {
		return mMarkerCount;
	}
}
