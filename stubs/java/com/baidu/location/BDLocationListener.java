// Stand-in for Baidu location SDK: the callback that LocationClient delivers each fix to.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
