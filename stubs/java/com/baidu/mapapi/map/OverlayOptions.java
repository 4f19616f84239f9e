// Stand-in for the Baidu map SDK: what addOverlay takes (here only markers).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
