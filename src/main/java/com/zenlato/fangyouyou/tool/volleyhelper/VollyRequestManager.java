/*
 * Wraps one Volley request queue in a lazily created singleton and sends string requests through
 * it. A caller describes a request with a VollyBean (url, method, params), and request picks doGet
 * or doPost by that method. Each of those builds a StringRequest, adds it to the shared queue and
 * returns it, so the request is already sent. GET params go into the query string, while POST
 * params are handed to Volley as form fields. Only GET and POST are handled; any other method
 * yields null and queues nothing.
 */
package com.zenlato.fangyouyou.tool.volleyhelper;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

public class VollyRequestManager {
	private String TAG = "VollyRequestManager";
	private RequestQueue mRequestQueue = null;
	private Context mContext = null;
	/**
	 * Volatile so that the double-checked locking in getInstance hands other threads a fully built
	 * instance.
	 */
	private static volatile VollyRequestManager instance = null;
	
	private VollyRequestManager(Context context) {
		mContext = context;
		initRequestQueue(context);
	}
	
	/**
	 * Public and can be called again: it replaces the field with a new queue, and requests already
	 * added stay on the old one.
	 */
	public void initRequestQueue(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
	}
	
	/**
	 * The context from the first call is the one kept; later calls return the same instance and
	 * ignore their argument.
	 */
	public static VollyRequestManager getInstance(Context context) {
		if (instance == null) {
			synchronized(VollyRequestManager.class) {
				if (instance == null) {
					instance = new VollyRequestManager(context);
				}
			}
		}
	
		return instance;
	}
	
	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}
	
	/**
	 * Builds the query string, values URL-encoded, and queues the request at once, so the returned
	 * request is already in flight. Example: {a=getlist, cid=2} gives url?a=getlist&cid=2, in the
	 * map's iteration order. Empty params still leave a trailing "?".
	 */
	private StringRequest  doGet(
		String url, 
		final Map<String, String> params, 
		Listener<String> successListener,
		ErrorListener errorListener
	) {
		
		String param = "";
		for (Map.Entry<String, String> entry : params.entrySet() ) {
			param += entry.getKey() + "=" + Uri.encode(entry.getValue()) + "&";
	    }
		// 去掉末尾的 "&"
		if (param.length() > 0) {
			param = param.substring(0, param.length() - 1);
		}
		url = url + "?" + param;
		
		StringRequest stringRequest = new StringRequest(
			Request.Method.GET,
			url, 
			successListener, 
	        errorListener
		);
		mRequestQueue.add(stringRequest);
		
		return stringRequest;
	}
	
	private StringRequest doPost(
		String url, 
		final Map<String, String> params, 
		Listener<String> successListener,
		ErrorListener errorListener
	) {
		StringRequest stringRequest = new StringRequest(
			Request.Method.POST,
			url, 
			successListener, 
	        errorListener
		) {
			// Volley reads the form fields from here when it builds the body; the caller's own map
			// is returned, not a copy, so changes made before sending are included.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		};
		mRequestQueue.add(stringRequest);
		
		return stringRequest;
	}
	
	public StringRequest request(VollyBean vollyBean, Listener<String> successListener) {
		StringRequest request = null;
		
		// The default error handling only logs, so the caller is never told that the request
		// failed.
		ErrorListener errorListener = new Response.ErrorListener() {
			@Override
		    public void onErrorResponse(VolleyError error) {
		    	Log.d("error", "err=" + error.toString());
		    }
		};
		
		switch (vollyBean.getMethod()) {
		case Request.Method.GET:
			request = doGet(
    			vollyBean.getUrl(), 
    			vollyBean.getParams(), 
    			successListener,
    			errorListener
    		);	
			break;
		case Request.Method.POST:
			request = doPost(
    			vollyBean.getUrl(), 
    			vollyBean.getParams(), 
    			successListener,
    			errorListener
    		);
			break;
		// Any method other than GET or POST falls through here, so null is returned and nothing is
		// queued.
		default:
			
			break;
		}
		
		return request;
	}
	
	
	/**
	 * Same dispatch as the two-argument form, but failures go to the caller's listener instead of
	 * a log line.
	 */
	public StringRequest request(VollyBean vollyBean, Listener<String> successListener, ErrorListener errorListener) {
		StringRequest request = null;
		
		switch (vollyBean.getMethod()) {
		case Request.Method.GET:
			request = doGet(
    			vollyBean.getUrl(), 
    			vollyBean.getParams(), 
    			successListener,
    			errorListener
    		);	
			break;
		case Request.Method.POST:
			request = doPost(
    			vollyBean.getUrl(), 
    			vollyBean.getParams(), 
    			successListener,
    			errorListener
    		);
			break;
		default:
			
			break;
		}
		
		return request;
	}
	

}
