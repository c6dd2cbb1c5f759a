/*
 * Stand-in for the Baidu map SDK (not served): a plain map for the app to run on, no renderer.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    /** The stand-in has no engine or key to set up. */
    public static void initialize(Context context) {
    }
}
