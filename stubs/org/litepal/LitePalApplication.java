/*
 * Stand-in for LitePal (org.litepal, not served): each DataSupport subclass is an SQLite table
 * named after it, with a column per instance field, made on first use.
 */
package org.litepal;

import android.content.Context;

public class LitePalApplication {

    private static Context context;

    public static void initialize(Context context) {
        LitePalApplication.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
