// Stand-in for the Baidu map SDK's engine state listener.
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
