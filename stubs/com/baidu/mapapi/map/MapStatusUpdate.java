/*
 * Stand-in for the Baidu map SDK (not served): a plain map for the app to run on, no renderer.
 */
package com.baidu.mapapi.map;

public class MapStatusUpdate {

    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
