/*
 * Maps command icon names to drawable resource IDs and falls back to a default drawable for any
 * name it does not know.
 */
package com.yw.utils;

import com.yw.lkgps2.R;

import java.util.HashMap;
import java.util.Map;

public class CommandIcon {
	/**
	 * The instance initializer below fills this map, so each CommandIcon builds its own copy of
	 * the table.
	 */
	Map<String, Integer> icMap = new HashMap<String, Integer>();
	{
		icMap.put("hfyd_icon", R.drawable.hfyd_icon);
		icMap.put("dyd_icon", R.drawable.dyd_icon);
		icMap.put("sf_icon", R.drawable.sf_icon);
		icMap.put("cf_icon", R.drawable.cf_icon);
		icMap.put("scjg_icon", R.drawable.scjg_icon);
		icMap.put("qqhm_icon", R.drawable.qqhm_icon);
		icMap.put("zkhm_icon", R.drawable.zkhm_icon);
		icMap.put("ccbj_icon", R.drawable.ccbj_icon);
		icMap.put("dsggps_icon", R.drawable.dsggps_icon);
		icMap.put("dskgps_icon", R.drawable.dskgps_icon);
		icMap.put("dssc_icon", R.drawable.dssc_icon);
		icMap.put("gbgz_icon", R.drawable.gbgz_icon);
		icMap.put("kqgz_icon", R.drawable.kqgz_icon);
		icMap.put("hfcc_icon", R.drawable.hfcc_icon);
		icMap.put("jtth_icon", R.drawable.jtth_icon);
		icMap.put("sos_icon", R.drawable.sos_icon);
		icMap.put("xmms_icon", R.drawable.xmms_icon);
		icMap.put("yccq_icon", R.drawable.yccq_icon);
		icMap.put("ycgj_icon", R.drawable.ycgj_icon);
		icMap.put("lxjh_icon",R.drawable.lxjh_icon);
		// This key points to a drawable with a different base name, so key and resource name do
		// not always match.
		icMap.put("audio_icon", R.drawable.ly_icon);
	};
	
	/**
	 * An unknown name, including null, yields mr_icon, so the caller always receives a usable
	 * drawable ID.
	 */
	public int getIcon(String icon){
		int i=R.drawable.mr_icon;
		if(icMap.containsKey(icon)){
			i=icMap.get(icon);
		}
		return i;
		
	}
}
