/*
 * String key constants kept in one place, so every caller that stores or reads these values uses
 * the same spelling.
 */
package com.zenlato.fangyouyou.tool.volleyhelper;

public class SharedPreferKey {
	
	public static final String KEY_USER_NAME = "user_name";
	
	/**
     * 设置是否选择区域
     */
	public static final String KEY_AREA_CHOOSED = "area_choosed";
}
