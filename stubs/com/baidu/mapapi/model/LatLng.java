package com.baidu.mapapi.model;

/**
 * Stand-in for the Baidu map SDK's point (the SDK is not served): a latitude and a longitude in
 * degrees, as SuggestionResult.SuggestionInfo.pt carries them.
 */
public class LatLng {

	public final double latitude;

	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
