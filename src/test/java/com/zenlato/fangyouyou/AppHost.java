package com.zenlato.fangyouyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import com.google.gson.JsonObject;
import com.zenlato.fangyouyou.tool.MapUtil;
import com.zenlato.fangyouyou.tool.volleyhelper.VollyRequestManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import listingsite.ListingSiteServer;

/**
 * The host's part for the tests: the listing site's stand-in behind the JVM's HTTP proxy, a fresh
 * process's static state, and the launcher's start into HomeActivity.
 */
public class AppHost {

    private static ListingSiteServer server;

    /** Serves data; null points the proxy at a closed port on this machine instead. */
    public static void serve(JsonObject data) throws Exception {
        if (server != null) {
            server.stop();
            server = null;
        }
        int port = 9;
        if (data != null) {
            server = new ListingSiteServer(data);
            port = server.start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    public static JsonObject siteData() throws Exception {
        return ListingSiteServer.load(ListingSiteServer.DEFAULT_DATA);
    }

    /** What a new process starts with: statics as the classes declare them, storage mounted. */
    public static void newProcess() throws Exception {
        Field instance = VollyRequestManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        HomeActivity.mTabInUse = 1;
        WebViewActivity.mOpenedWebViewsPool = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Runs the main looper until condition holds, while requests are answered on other threads. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    public static void waitForToast(final String text) throws Exception {
        waitFor("the toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The intent that activity started last, waiting for it. */
    public static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("an activity to start", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Opens the activity an intent names, as the system would; visible and focused. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controller.windowFocusChanged(true);
        idle();
        return controller;
    }

    /** The launcher's start, followed into HomeActivity once the map has loaded. */
    public static ActivityController<HomeActivity> launch() throws Exception {
        AppStartActivity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        Intent home = nextStarted(start);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        final ActivityController<HomeActivity> controller = open(home);
        final TextView tips = controller.get().findViewById(R.id.mTips);
        waitFor("the map to load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tips.getText().length() > 0;
            }
        });
        return controller;
    }

    /** Moves the map as a user's pinch or drag would; a null target keeps the centre. */
    public static void moveMap(Activity activity, LatLng target, float zoom) {
        MapStatus.Builder status = new MapStatus.Builder().zoom(zoom);
        if (target != null) {
            status.target(target);
        }
        MapView map = activity.findViewById(R.id.mMap);
        map.getMap().animateMapStatus(MapStatusUpdateFactory.newMapStatus(status.build()), 300);
        idle();
    }

    public static List<ImageView> markers(Activity activity) {
        ViewGroup map = activity.findViewById(R.id.mMap);
        List<ImageView> markers = new ArrayList<ImageView>();
        for (int i = 0; i < map.getChildCount(); i++) {
            markers.add((ImageView) map.getChildAt(i));
        }
        return markers;
    }

    /** Whether the marker shows what the layout draws for this count and name. */
    public static boolean shows(ImageView marker, int layout, int count, String name) {
        View expected = LayoutInflater.from(marker.getContext()).inflate(layout, null);
        ((TextView) expected.findViewById(R.id.text1)).setText(count + "");
        ((TextView) expected.findViewById(R.id.text2)).setText(name);
        Bitmap shown = ((BitmapDrawable) marker.getDrawable()).getBitmap();
        return MapUtil.getViewBitmap(expected).sameAs(shown);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
