package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Stand-in for the Baidu search SDK's place suggestions (the SDK is not served):
 * com.yw.maputils.MapSearchService fills it from Geocoder, BluetoothControl reads each
 * suggestion's name (key) and point (pt).
 */
public class SuggestionResult {

	public static class SuggestionInfo {

		public String key;

		public LatLng pt;

		public SuggestionInfo(String key, LatLng pt) {
			this.key = key;
			this.pt = pt;
		}
	}

	private List<SuggestionInfo> suggestions;

	public SuggestionResult(List<SuggestionInfo> suggestions) {
		this.suggestions = suggestions;
	}

	public List<SuggestionInfo> getAllSuggestions() {
		return suggestions;
	}
}
