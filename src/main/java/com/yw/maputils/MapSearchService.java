/*
 * The three public methods differ only in how they shape the addresses that search returns.
 * searchSuggestions builds a SuggestionResult, requestSuggestions builds plain names, and
 * searchLocation builds labelled points. search runs the Geocoder lookup away from the main thread
 * and always ends in deliver. deliver posts the result to the main looper, so every callback runs
 * there.
 */
package com.yw.maputils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.yw.model.YWLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Place search for the map screens through Geocoder: suggestions for typed text and the points of a
 * place name. The lookups run on a worker thread and the callbacks on the main thread.
 */
public class MapSearchService {

	/** The result is a SuggestionResult, or null when the lookup failed. */
	public interface SearchCallback {
		void onResult(Object result);
	}

	/** The place names found, or null when the lookup failed. */
	public interface SuggestionCallback {
		void onSuggestions(List<String> suggestions);
	}

	/** The points found, each labelled with its address; empty when none was found. */
	public interface GeocodeCallback {
		void onGeocoded(ArrayList<YWLatLng> points);
	}

	private interface Results {
		void deliver(List<Address> found);
	}

	/**
	 * At most ten addresses per lookup.
	 */
	private static final int MAX_RESULTS = 10;

	private Geocoder geocoder;
	/**
	 * Bound to the main looper, so posted results run on the UI thread whichever thread finished
	 * the lookup.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public MapSearchService(Context context) {
		this.geocoder = new Geocoder(context);
	}

	public void searchSuggestions(String text, final SearchCallback callback) {
		search(text, new Results() {
			@Override
			public void deliver(List<Address> found) {
				// A failed lookup reaches the caller as null, while an empty result gives an empty
				// SuggestionResult.
				if (found == null) {
					callback.onResult(null);
					return;
				}
				List<SuggestionResult.SuggestionInfo> suggestions = new ArrayList<SuggestionResult.SuggestionInfo>();
				for (Address address : found) {
					// Each suggestion pairs the joined address text with the address's
					// coordinates.
					suggestions.add(new SuggestionResult.SuggestionInfo(addressText(address),
							new LatLng(address.getLatitude(), address.getLongitude())));
				}
				// One callback per lookup, with every address in Geocoder's order.
				callback.onResult(new SuggestionResult(suggestions));
			}
		});
	}

	public void requestSuggestions(String text, final SuggestionCallback callback) {
		search(text, new Results() {
			@Override
			public void deliver(List<Address> found) {
				// null on failure and an empty list when nothing matched, so callers can tell the
				// two apart.
				List<String> names = null;
				if (found != null) {
					names = new ArrayList<String>();
					for (Address address : found) {
						names.add(addressText(address));
					}
				}
				callback.onSuggestions(names);
			}
		});
	}

	public void searchLocation(String text, final GeocodeCallback callback) {
		search(text, new Results() {
			@Override
			public void deliver(List<Address> found) {
				// Unlike the other two methods, this never passes null: a failure and no match
				// both give an empty list.
				ArrayList<YWLatLng> points = new ArrayList<YWLatLng>();
				if (found != null) {
					for (Address address : found) {
						points.add(new YWLatLng(address.getLatitude(), address.getLongitude(), addressText(address)));
					}
				}
				callback.onGeocoded(points);
			}
		});
	}

	/**
	 * Looks the text up off the main thread (Geocoder's listener form from API 33, where the blocking
	 * form is deprecated) and hands the addresses, null on failure, to the main thread.
	 */
	private void search(final String text, final Results results) {
		// From API 33 the listener form is used; both of its outcomes go through deliver, so the
		// caller still gets its result on the main thread.
		if (Build.VERSION.SDK_INT >= 33) {
			geocoder.getFromLocationName(text, MAX_RESULTS, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(List<Address> found) {
					deliver(results, found);
				}

				@Override
				public void onError(String message) {
					// The error message is dropped, and the failure becomes a null list.
					deliver(results, null);
				}
			});
			// Without this return, the lookup would run a second time on a worker thread.
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Address> found = null;
				try {
					// A fresh thread per call. Any exception leaves found as null, which then
					// counts as a failure.
					found = geocoder.getFromLocationName(text, MAX_RESULTS);
				} catch (Exception e) {
					e.printStackTrace();
				}
				deliver(results, found);
			}
		}).start();
	}

	private void deliver(final Results results, final List<Address> found) {
		// Posts rather than calls, so callbacks never run on the worker or Geocoder thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				results.deliver(found);
			}
		});
	}

	/** The address lines joined, or the feature name when it has none. */
	static String addressText(Address address) {
		StringBuilder text = new StringBuilder();
		// getMaxAddressLineIndex is -1 when there are no lines, so the loop is skipped. Two lines,
		// "line0" and "line1", become "line0 line1".
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			text.append(i > 0 ? " " : "").append(address.getAddressLine(i));
		}
		// The feature name is used only when no line text was joined.
		return text.length() > 0 ? text.toString() : address.getFeatureName();
	}
}
