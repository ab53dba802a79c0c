package com.baidu.lbsapi;

/**
 * Stand-in for the Baidu panorama SDK's permission listener: told the key check's result.
 */
public interface MKGeneralListener {

	void onGetPermissionState(int iError);
}
