/*
 * Groups map coordinates into clusters: each point joins the first existing cluster whose center
 * lies within mDistanceReal metres, or else starts a new cluster. CreateCluster feeds a list
 * through AddMarker, which measures with the haversine Distance. Results build up in
 * mClusterMarkerList across calls, so a second call adds to the earlier clusters instead of
 * replacing them.
 */
package com.zenlato.fangyouyou.tool;

import android.content.Context;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Cluster {

	public int mDistanceReal = 1000; // 真实距离 单位m
	/**
	 *将一堆地理位置根据区域的远近聚合，方便显示
	 */
	public List<ClusterMarker> mClusterMarkerList;

	public Cluster(int dis, Context context) {
		this.mDistanceReal = dis;
		this.mClusterMarkerList = new ArrayList<ClusterMarker>();
	}

	/**
	 * 聚合地理位置
	 * 
	 * @param markerList
	 * @return 空列表，聚合结果见getmClusterMarkerList()
	 */
	public List<LatLng> CreateCluster(List<LatLng> markerList) {
		int size = markerList.size();
		for (int i = 0; i < size; i++) {
			this.AddMarker(markerList.get(i));
		}
		return new ArrayList<LatLng>();
	}

	public List<ClusterMarker> getmClusterMarkerList() {
		return this.mClusterMarkerList;
	}

	/**
	 * 设置聚合范围
	 * 
	 * @param range
	 *            聚合距离 单位m
	 */
	public void SetClusterRange(int range) {
		mDistanceReal = range;
	}

	/**
	 * 根据新的地理位置，为新地理位置找到合适的聚合点
	 * 
	 * @param marker
	 */
	public void AddMarker(LatLng marker) {
		if (this.mClusterMarkerList.size() == 0) {
			ClusterMarker clusterMarker = new ClusterMarker();
			clusterMarker.AddMarker(marker);
			this.mClusterMarkerList.add(clusterMarker);
		} else {
			// The first match wins in list order, so a point within range of two centers goes to
			// the older cluster, and a cluster's center never moves.
			for (int i = 0, size = this.mClusterMarkerList.size(); i < size; i++) {
				ClusterMarker clusterMarker = this.mClusterMarkerList.get(i);
				LatLng centerP = clusterMarker.getmCenter();
				double dis = Distance(marker, centerP);
				Log.d("dis", "dis=" + dis);
				// The test is inclusive: a point exactly mDistanceReal metres away joins the
				// cluster.
				if (dis <= this.mDistanceReal) {
					clusterMarker.AddMarker(marker);
					return;
				}
			}
			ClusterMarker clusterMarker = new ClusterMarker();
			clusterMarker.AddMarker(marker);
			this.mClusterMarkerList.add(clusterMarker);
		}
	}

	/* 两个经纬度之间的球面距离 单位m */
	public static double Distance(LatLng l1, LatLng l2) {
		double lat1 = l1.latitude;
		double long1 = l1.longitude;
		double lat2 = l2.latitude;
		double long2 = l2.longitude;
		double a, b, R;
		// Uses the haversine formula d = 2R·asin(sqrt(sin²(Δlat/2) + cos lat1·cos
		// lat2·sin²(Δlon/2))), with R in metres. For example, two points 0.01° of latitude apart
		// on one meridian give a ≈ 1.745e-4 rad, so d ≈ 6378137 × 1.745e-4 ≈ 1113 m.
		R = 6378137; // 地球半径
		lat1 = lat1 * Math.PI / 180.0;
		lat2 = lat2 * Math.PI / 180.0;
		a = lat1 - lat2;
		b = (long1 - long2) * Math.PI / 180.0;
		double d;
		double sa2, sb2;
		sa2 = Math.sin(a / 2.0);
		sb2 = Math.sin(b / 2.0);
		d = 2
				* R
				* Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(lat1) * Math.cos(lat2)
						* sb2 * sb2));
		return d;
	}

}
