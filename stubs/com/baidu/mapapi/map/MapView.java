/*
 * Stand-in for the Baidu map SDK (not served): a plain map for the app to run on, no renderer.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** The map as a view: each marker is a child ImageView, laid out at its place; a tap reports it. */
public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);
    private boolean laidOut;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE8E4D8);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The stand-in has no zoom buttons. */
    public void showZoomControls(boolean show) {
    }

    /** The stand-in renders nothing itself, so it has nothing to pause, resume or release. */
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    void addMarker(final Marker marker) {
        ImageView icon = new ImageView(getContext());
        icon.setImageBitmap(marker.options.icon.bitmap);
        icon.setTag(marker);
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map.markerListener != null) {
                    map.markerListener.onMarkerClick(marker);
                }
            }
        });
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Marker marker = (Marker) child.getTag();
            Point p = map.getProjection().toScreenLocation(marker.getPosition());
            int x = p.x - (int) (marker.options.anchorX * child.getMeasuredWidth());
            int y = p.y - (int) (marker.options.anchorY * child.getMeasuredHeight());
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
        if (!laidOut) {
            laidOut = true;
            post(new Runnable() {
                @Override
                public void run() {
                    map.loaded();
                }
            });
        }
    }
}
