/*
 * Fills fields marked @ViewBounder with views found by resource id, looking up each field's name
 * as an id name in the app package. One overload scans the Activity's own declared fields and
 * searches its content view. The other scans the given view's class and searches inside that view.
 * Only fields declared directly on the class are seen, not inherited ones.
 */
package com.zenlato.fangyouyou.tool;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;

public class View_Bounder {

	
	
	/**
	 * 自动绑定界面布局到对应属性的field上 需要在setContentView()后调用
	 * @param activity
	 */
	public static void BindView(Activity activity){
		Field[] fields = activity.getClass().getDeclaredFields();
		for(Field field : fields){
			if(field.isAnnotationPresent(ViewBounder.class)){
				Log.d("eee", "field="+field.getName());
				field.setAccessible(true);
				Resources res =  activity.getResources();
	            /**
	            * getIdentifier(String name, String defType, String defPackage)
	            * name 属性名字
	            * type 是此属性的类型，通常我们tag成员的类型为id因此填id就行
	            * package 是此属性所在包的包名
	            */ 
				int id = res.getIdentifier(field.getName(), "id", activity.getPackageName());
				try {
					// A view whose type can't be assigned to the field causes an
					// IllegalArgumentException, which is rethrown to the caller.
					field.set(activity, activity.findViewById(id));
				} catch (IllegalArgumentException e) {
					throw e;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	
	/**
	 * 自动绑定View中的子布局到View对应属性的field上
	 * @param activity
	 * @param v
	 */
	public static void BindView(Activity activity,View v){
		// Uses v's runtime class, so a subclass's own annotated fields are bound but those
		// declared in its parent are not.
		Field[] fields = v.getClass().getDeclaredFields();
		for(Field field : fields){
			if(field.isAnnotationPresent(ViewBounder.class)){
				Log.d("eee", "field="+field.getName());
				field.setAccessible(true);
				Resources res =  activity.getResources();
	            /**
	            * getIdentifier(String name, String defType, String defPackage)
	            * name 属性名字
	            * type 是此属性的类型，通常我们tag成员的类型为id因此填id就行
	            * package 是此属性所在包的包名
	            */ 
				int id = res.getIdentifier(field.getName(), "id", activity.getPackageName());
				try {
					field.set(v, v.findViewById(id));
				} catch (IllegalArgumentException e) {
					Log.d("eee", "err1="+e.toString());
					throw e;
				} catch (IllegalAccessException e) {
					Log.d("eee", "err2="+e.toString());
					e.printStackTrace();
				}
			}
		}
	}
}
