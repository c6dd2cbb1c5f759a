/*
 * Collects Android helpers: toasts, regex checks, a blocking progress dialog, and string storage
 * in the private "fangyouyou" SharedPreferences file. It also builds Messages, fires APK install
 * and phone-call intents, finds external-storage paths, reads a user name from WebView cookies,
 * and checks permissions. Only Toast and hasPermission need an instance; the rest are static and
 * take a Context per call where they need one.
 */
package com.zenlato.fangyouyou.tool;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

	private Context mContext;

	public Util(Context context) {
		this.mContext = context;
	}

	public void Toast(String text){
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 正则匹配
	 * @param input
	 * @param pattern
	 * @return
	 */
	public static boolean IsMatch(String input,String pattern){
		// matches() requires the whole input to fit the pattern, so IsMatch("abc1", "[a-z]+") is
		// false. The pattern is compiled again on every call.
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(input);
		return m.matches();
	}
	
	
	/**
	 * 弹出默认的progressview
	 * @param context
	 * @param content
	 * @return
	 */
	public static MaterialDialog PopProgressDialog(Context context, String content){
		// The dialog cannot be cancelled by the user, so the caller must dismiss the returned
		// dialog; progress(true, 0) makes it an indeterminate spinner.
		MaterialDialog md = new MaterialDialog.Builder(context)
        .cancelable(false)
        .content(content)
        .widgetColor(0xff888888)
        .progress(true, 0).show();
		return md;
	}
	

	/**
	 * 存本地Values
	 * @param key
	 * @param value
	 * @param context
	 */
	public static void putValueToLocal(String key,String value,Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences("fangyouyou", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is stored by the time this returns.
		editor.commit();
	}
	
	/**
	 * 取出存本地Values
	 * @param key
	 * @param context
	 */
	public static String getValueFromLocal(String key,Context context){
		SharedPreferences share = context.getSharedPreferences("fangyouyou", Context.MODE_PRIVATE);
		// Returns null when the key was never stored or has been removed.
		String value = share.getString(key, null);
		return value;
	}
	
	
	/**
	 * 删除本地存的一个值
	 * @param key
	 * @param context
	 */
	public static void removeValueFromLocal(String key,Context context) {
		SharedPreferences share = context.getSharedPreferences("fangyouyou", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.remove(key).commit();
	}

	
	public static Message getMessage(Object obj,int what){
		// Message.obtain takes a message from the global pool instead of allocating a new one.
		Message msg = Message.obtain();
		msg.obj = obj;
		msg.what = what;
		
		return msg;
	}
	
	
	
	/**
	 * 安装一个Apk文件 并赋予读取权限
	 * @param path
	 * @param context
	 * @return
	 */
	public static boolean installApk(String path,Context context){
		File apkFile = new File(path);
        try {
			// Makes the file readable by all apps (ownerOnly is false) so the package installer
			// can open it; a SecurityException stops the install and returns false.
			apkFile.setReadable(true, false);
		} catch (SecurityException e) {
			e.printStackTrace();
			return false;
		}

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + path),
                          "application/vnd.android.package-archive");
        context.startActivity(intent);
        return true;
	}
	
	
	public static String getSDPath(){
		 
		boolean sdCardExist = Environment.getExternalStorageState().equals(   
                android.os.Environment.MEDIA_MOUNTED);   
        if (sdCardExist)   
        {   
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }   
        // Returns null when external storage is not mounted.
        return null; 
	}
	
	
	public static String getAppPath(){
		String sdpath = getSDPath();
		String s = null;
		if(sdpath != null){
			File file = new File(sdpath+"/fangyoyo");
			// The path is returned whether or not mkdir created the directory, for example when it
			// already exists.
			file.mkdir();
			s = sdpath+"/fangyoyo";
		}
		return s;
	}
	
	
	public static String getUserNameInCookie(String url){
		
		CookieManager cookieManager = CookieManager.getInstance();  
		String cookieStr = cookieManager.getCookie(url);
		if(cookieStr == null){
			return null;
		}
		
		// The lookbehind split keeps the marker with the left part, so tmpArray[1] starts right
		// after "User=username=", and a length of 1 means the marker is absent. For "a=1;
		// User=username=12345678901", the 11-character rest is taken whole. For
		// "User=username=tom; b=2", the rest "tom; b=2" is cut at ";" to give "tom".
		String[] tmpArray = cookieStr.split("(?<=User=username=)");
		String userName = null;
		if(tmpArray.length != 1){
			//如果是登录获取到的username是一个手机号
			if(tmpArray[1].length() == 11){
				userName = tmpArray[1];
			}else{
				userName = tmpArray[1].split(";")[0];
			}	
		}	
		return userName;
	}
	
	
	/**
	 * 呼打电话
	 * @param tel
	 * @param context
	 */
	public static void MakePhoneCall(String tel,Context context){
		// tel must already be a full URI such as "tel:123". ACTION_CALL dials at once and needs
		// the call permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(tel));
		context.startActivity(intent);
	}


	/**
	 * 权限是否具备
	 * @param permission
	 * @return
	 */
	public boolean hasPermission(Context context,String permission){
		
		// checkCallingOrSelfPermission also returns granted when an IPC caller holds the
		// permission, not only when this app does.
		int result = context.checkCallingOrSelfPermission(permission);
		
		return result == PackageManager.PERMISSION_GRANTED;  
	}

}
