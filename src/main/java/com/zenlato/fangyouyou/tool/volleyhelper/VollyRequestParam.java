/*
 * Static factories that each build and return a fresh HashMap of request parameters, which the
 * caller may change freely. Most of them put an action key a with getlist or getshow, plus a cid
 * or xid number converted to a string. Filter maps are merged last with putAll, so a filter key
 * named a or cid overrides the fixed value.
 */
package com.zenlato.fangyouyou.tool.volleyhelper;

import java.util.HashMap;
import java.util.Map;

public class VollyRequestParam {
	private static String TAG = "VollyRequestParam";
	
	
	public static Map<String, String> getRentHousePointsParam() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("a", "getlist");
		params.put("cid", "2");
		
		return params;
	}
	
	public static Map<String, String> getSaleHousePointsParam() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("a", "getlist");
		params.put("cid", "1");
		
		return params;
	}
	
	/**
	 * Example: type 2 with {price=1} gives {a=getlist, cid=2, price=1}; a null filter map is
	 * skipped.
	 */
	public static Map<String, String> getHousePointsParam(int type, Map<String, String> filteParams) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("a", "getlist");
		params.put("cid", "" + type);
		if (filteParams != null) {
			params.putAll(filteParams);
		}
		
		return params;
	}
	
	/**
	 * With no filter, getHousePointsParam(1) gives the same entries as getSaleHousePointsParam().
	 */
	public static Map<String, String> getHousePointsParam(int type) {
		return getHousePointsParam(type, null);
	}
	
	public static Map<String, String> getOrderCountParam(String username) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		
		return params;
	}
	
	
	public static Map<String, String> getFiltePointsParam() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("a", "getlist");
		
		return params;
	}
	
	public static Map<String, String> getSearchPointsParam(String name, int cid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("a", "getlist");
		params.put("cid", "" + cid);
		params.put("name", name);
		
		return params;
	}
	
	public static Map<String, String> getCheckNewVersionParam() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("nothing", "nothing");
		
		return params;
	}
	
	public static Map<String, String> getListParam(
		int xid, 
		int cid, 
		Map<String, String> filteParams) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("a", "getshow");
		params.put("xid", "" + xid);
		params.put("cid", "" + cid);	
		// filteParams must not be null here, because unlike getHousePointsParam there is no null
		// check before putAll.
		params.putAll(filteParams);
		
		return params;
	}
}
