package com.app.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps icon names to drawable resource ids.
 */
public class IconResolver {
	Map<String, Integer> icons = new HashMap<>();
	
	public IconResolver() {
		icons.put("hfyd_icon", 2131099986);
		icons.put("dyd_icon", 2131099970);
		icons.put("sf_icon", 2131100238);
		icons.put("cf_icon", 2131099913);
		icons.put("scjg_icon", 2131100217);
		icons.put("qqhm_icon", 2131100183);
		icons.put("zkhm_icon", 2131100290);
		icons.put("ccbj_icon", 2131099912);
		icons.put("dsggps_icon", 2131099967);
		icons.put("dskgps_icon", 2131099968);
		icons.put("dssc_icon", 2131099969);
		icons.put("gbgz_icon", 2131099981);
		icons.put("kqgz_icon", 2131100055);
		icons.put("hfcc_icon", 2131099985);
		icons.put("jtth_icon", 2131100054);
		icons.put("sos_icon", 2131100242);
		icons.put("xmms_icon", 2131100287);
		icons.put("yccq_icon", 2131100288);
		icons.put("ycgj_icon", 2131100289);
		icons.put("lxjh_icon", 2131100070);
		icons.put("audio_icon", 2131100071);
	}
	
	/**
	 * Names not in the map, including null, get the fallback resource 2131100104.
	 */
	public int getIconRes(String name) {
		if (icons.containsKey(name))
			return icons.get(name);
		return 2131100104;
	}
}
