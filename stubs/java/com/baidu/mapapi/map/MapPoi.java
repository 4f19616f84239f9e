// Stand-in for the Baidu map SDK: a point of interest on the map (no map data here, so never made).
package com.baidu.mapapi.map;

public class MapPoi {
}
