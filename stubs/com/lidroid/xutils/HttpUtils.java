/*
 * Stand-in for xUtils 2 (com.lidroid.xutils, not served): file downloads over HttpURLConnection.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class HttpUtils {

    /**
     * Downloads url to target on a background thread. With autoResume and a partial target it asks
     * for the rest (a Range request) and appends. autoRename is not supported: the file keeps its
     * target name.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume,
            boolean autoRename, RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<File>(url, new File(target), autoResume,
                callBack);
        new Thread(handler, "xutils-download").start();
        return handler;
    }
}
