/*
 * Stand-in for the Baidu map SDK (not served): a plain map for the app to run on, no renderer.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Pixels of the map view against the map's centre (at the view's centre) and zoom, at Web
 * Mercator scale: 256 * 2^zoom pixels round the world.
 */
public class Projection {

    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        double size = worldSize();
        double x = worldX(map.target.longitude, size) + point.x - map.view.getWidth() / 2.0;
        double y = worldY(map.target.latitude, size) + point.y - map.view.getHeight() / 2.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(lat, x / size * 360 - 180);
    }

    public Point toScreenLocation(LatLng latLng) {
        double size = worldSize();
        double x = worldX(latLng.longitude, size) - worldX(map.target.longitude, size);
        double y = worldY(latLng.latitude, size) - worldY(map.target.latitude, size);
        return new Point((int) Math.round(x + map.view.getWidth() / 2.0),
                (int) Math.round(y + map.view.getHeight() / 2.0));
    }

    private double worldSize() {
        return 256 * Math.pow(2, map.zoom);
    }

    private static double worldX(double longitude, double size) {
        return (longitude + 180) / 360 * size;
    }

    private static double worldY(double latitude, double size) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
    }
}
