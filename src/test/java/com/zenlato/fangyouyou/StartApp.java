package com.zenlato.fangyouyou;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.baidu.mapapi.map.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start as its users see it here: the listing site's stand-in behind the proxy, the
 * manifest's launcher under Robolectric followed into HomeActivity, and what the screen then
 * shows. Run it with the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.newProcess();
        AppHost.serve(AppHost.siteData());
        HomeActivity home = AppHost.launch().get();
        System.out.println("== " + AppHost.text(home, R.id.mTitle) + " | " + AppHost.text(home, R.id.mTips));
        for (View marker : AppHost.markers(home)) {
            System.out.println("marker at " + ((Marker) marker.getTag()).getPosition() + ", "
                    + marker.getWidth() + "x" + marker.getHeight() + " px at (" + marker.getLeft()
                    + ", " + marker.getTop() + ")");
        }
        View screen = home.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("a picture of the screen: target/screen.png");
    }
}
