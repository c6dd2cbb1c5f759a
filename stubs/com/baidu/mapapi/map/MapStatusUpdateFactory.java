/*
 * Stand-in for the Baidu map SDK (not served): a plain map for the app to run on, no renderer.
 */
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }
}
