/*
 * Holds the server address constants. Page URLs are built by appending paths to WAP_URL at class
 * initialization, so reassigning WAP_URL later leaves the derived URLs unchanged.
 */
package com.zenlato.fangyouyou.tool;

public class Param {

	// wap地址
	public static String WAP_URL = "http://www.listing-site.example/wap/";
	public static String HOST_SERVER = "http://www.listing-site.example/m";
	public static String IMG_HOST_SERVER = "http://www.listing-site.example/";
	
	/**
	 * Callers append a listing ID, so HOUSEINFO_DETAIL_URL + 42 gives the detail page for ID 42.
	 */
	public static String HOUSEINFO_DETAIL_URL = WAP_URL + "show.asp?ID=";
	public static String ORDERLIST_URL = WAP_URL + "user.asp?Action=2";
	public static String MYINFO_URL = WAP_URL + "user.asp";
	public static String HOMEPAGE_SALE_URL = WAP_URL + "index.asp?SID=1";
	public static String HOMEPAGE_RENT_URL = WAP_URL + "index.asp?SID=2";
	public static String TEST = "http://test.devstudio.example";
	public static String ORDER_COUNT_URL= WAP_URL + "appyn.asp";
	public static String HOUSEINFO_DETAIL_MORE_URL= WAP_URL + "appindex.asp";
	public static String CHECK_NEW_VERSION_URL = "http://www.listing-site.example/m/version.asp";
	public static String LOAD_HOUSE_LIST_URL = "http://www.listing-site.example/appajax.asp";
}
