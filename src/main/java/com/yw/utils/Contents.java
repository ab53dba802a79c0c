/*
 * App-wide constants, with the server address read once from stored preferences.
 */
package com.yw.utils;

public class Contents {
	
	public static boolean isLog=false;
	
	public static final String APPName = "LKGPS2";
	
	public static final String BrodcastForUnreadMsg = APPName
			+ ".BrodcastForUnreadMsg";
	
	/**
	 * Read once at class load; a later change to "ServerPath" is not seen, and it is "" if unset.
	 */
	public static final String Ip=MAppData.GetInstance().getStringData("ServerPath");

}
