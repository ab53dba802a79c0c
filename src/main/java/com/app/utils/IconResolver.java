/*
 * Maps icon name strings to drawable resource ids; the table is filled once in the constructor and
 * getIconRes reads it.
 */
package com.app.utils;

import com.yw.lkgps2.R;

import java.util.HashMap;
import java.util.Map;

public class IconResolver {
	/**
	 * Instance field, so each IconResolver builds its own copy of the table.
	 */
	Map<String, Integer> icons = new HashMap<>();
	
	public IconResolver() {
		icons.put("hfyd_icon", R.drawable.hfyd_icon);
		icons.put("dyd_icon", R.drawable.dyd_icon);
		icons.put("sf_icon", R.drawable.sf_icon);
		icons.put("cf_icon", R.drawable.cf_icon);
		icons.put("scjg_icon", R.drawable.scjg_icon);
		icons.put("qqhm_icon", R.drawable.qqhm_icon);
		icons.put("zkhm_icon", R.drawable.zkhm_icon);
		icons.put("ccbj_icon", R.drawable.ccbj_icon);
		icons.put("dsggps_icon", R.drawable.dsggps_icon);
		icons.put("dskgps_icon", R.drawable.dskgps_icon);
		icons.put("dssc_icon", R.drawable.dssc_icon);
		icons.put("gbgz_icon", R.drawable.gbgz_icon);
		icons.put("kqgz_icon", R.drawable.kqgz_icon);
		icons.put("hfcc_icon", R.drawable.hfcc_icon);
		icons.put("jtth_icon", R.drawable.jtth_icon);
		icons.put("sos_icon", R.drawable.sos_icon);
		icons.put("xmms_icon", R.drawable.xmms_icon);
		icons.put("yccq_icon", R.drawable.yccq_icon);
		icons.put("ycgj_icon", R.drawable.ycgj_icon);
		icons.put("lxjh_icon", R.drawable.lxjh_icon);
		// Here the key name differs from the resource it yields: "audio_icon" maps to ly_icon.
		icons.put("audio_icon", R.drawable.ly_icon);
	}
	
	/**
	 * Names not in the map, including null, get the fallback resource R.drawable.mr_icon.
	 */
	public int getIconRes(String name) {
		// Checking containsKey first means get never returns null here, so unboxing to int cannot
		// throw.
		if (icons.containsKey(name))
			return icons.get(name);
		return R.drawable.mr_icon;
	}
}
