/*
 * A self-drawn map fragment. Markers, lines, camera and info-window state live in fields, and
 * every setter changes them and calls refresh, which invalidates the MapView when it exists and
 * re-places the info window. Positions pass through a Web Mercator unit square scaled by
 * tile()*2^zoom and centred on the camera, and drawing, taps and gestures all use screenX/screenY
 * and their inverses longitudeAt/latitudeAt. The order of the markers list is the draw order, and
 * taps search it from the top down. Own-position updates run between onResume and onPause, on the
 * main looper.
 */
package com.yw.maputils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.app.utils.App;
import com.yw.lkgps2.R;
import com.yw.model.YWLatLng;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The map fragment of the map screens. It keeps the markers (by tag), the lines, the camera and the
 * info window of the selected marker, and its own view draws them on a plain background in a
 * Web Mercator projection of the camera (no tiles). The phone's own position comes from
 * LocationManager, addresses from Geocoder. Everything may be set before the view exists; the
 * view draws what is kept once it is there, and OnMapReadyListener fires then.
 */
public class YWMap extends Fragment {

	public interface OnMapReadyListener {
		/**
		 * Fires from onViewCreated, or at once from setOnMapReadyListener when the view already
		 * exists.
		 */
		void onCreate();
	}

	/** Receives the phone's own position from LocationManager. */
	public interface OnCameraMoveListener {
		void onCameraMove(double lat, double lng);
	}

	/** infoShown: the marker's info window is open. Returning true opens it, false closes it. */
	public interface OnMarkerClickListener {
		/**
		 * Called only for the topmost marker under a tap; with no listener set, a tap always opens
		 * the window.
		 */
		boolean onMarkerClick(String tag, boolean infoShown);
	}

	/** The view shown above the marker with this tag, or null for none. */
	public interface OnInfoWindowAdapter {
		/**
		 * Asked again each time a window opens. lat and lng are 0 when the window is opened by
		 * showInfoWindow rather than by a tap.
		 */
		View getInfoWindow(String tag, double lat, double lng);
	}

	/** A click on an open info window, with its marker's tag as a number. */
	public interface OnMapTypeChangeListener {
		/**
		 * The open window's tag goes through Integer.parseInt, so windows that can be clicked need
		 * numeric tags.
		 */
		void onMapTypeChanged(int tag);
	}

	public interface OnMapClickListener {
		/**
		 * lat and lng are the inverse projection of the tap point, reported only when no marker
		 * was hit.
		 */
		void onMapClick(double lat, double lng);
	}

	public interface OnMapLongClickListener {
		/**
		 * Fires only after setLongClickEnabled(true).
		 */
		void onMapLongClick(double lat, double lng);
	}

	public interface OnAddressResolvedListener {
		/**
		 * Called on getAddress's worker thread, not the main thread; the result is "" when no
		 * address was found or the lookup failed.
		 */
		void onAddressResolved(String address);
	}

	/**
	 * setZoom clamps to the range 3 to 21, and moveTo jumps straight to 16. At density 2 and zoom
	 * 16, the world is 512*65536 = 33,554,432 px wide.
	 */
	private static final float MIN_ZOOM = 3, MAX_ZOOM = 21, STREET_ZOOM = 16;
	/** Marker kinds: one label (TEXT) and one icon (ICON) per tag, one LOCATION marker, any number of PLAIN ones. */
	private static final int TEXT = 0, ICON = 1, PLAIN = 2, LOCATION = 3;

	/**
	 * icon is loaded lazily from iconRes by bounds and then cached; view is set only for TEXT
	 * markers.
	 */
	private static class Marker {
		int kind;
		double lat, lng;
		String tag;
		int iconRes;
		Drawable icon;
		View view;
	}

	/**
	 * Later entries are drawn over earlier ones and are hit first by taps; selectMarker reorders
	 * the list for this.
	 */
	private List<Marker> markers = new ArrayList<Marker>();
	/** The single line or route (drawLine, drawRoute), the trail (drawPolyline) and the track's segments (drawSegment). */
	private List<YWLatLng> route, polyline;
	/**
	 * null means the default colours, map_route for the route and map_track for the trail.
	 */
	private Integer routeColor, polylineColor;
	/**
	 * Each entry is lat1, lng1, lat2, lng2, in drawSegment's argument order.
	 */
	private List<double[]> segments = new ArrayList<double[]>();
	/**
	 * The camera centre in degrees; it starts at 0, 0.
	 */
	private double centerLat, centerLng;
	/**
	 * Fractional values are allowed, since pinching and fitBounds produce them.
	 */
	private float zoom = 4;
	private boolean gesturesEnabled = true, uiControlsEnabled = true, myLocationEnabled = true;
	private boolean trafficEnabled, satelliteMode, longClickEnabled;
	private boolean dotsVisible = true, trackVisible = true;
	/**
	 * ready is true from onViewCreated to onDestroyView; hasFix turns true at the first location
	 * update and stays true.
	 */
	private boolean ready, hasFix;
	private double myLat, myLng;
	/**
	 * Set and cleared together by openInfoWindow and closeInfoWindow, so infoTag is non-null
	 * whenever infoView is.
	 */
	private String infoTag;
	private View infoView;

	private OnMapReadyListener mapReadyListener;
	private OnCameraMoveListener cameraMoveListener;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowAdapter infoWindowAdapter;
	private OnMapTypeChangeListener mapTypeChangeListener;
	private OnMapClickListener mapClickListener;
	private OnMapLongClickListener mapLongClickListener;

	private MapView mapView;
	private ViewGroup infoFrame;
	private View zoomControls;

	/**
	 * Records the fix, reports it to OnCameraMoveListener and redraws. It runs on the main looper,
	 * as requested in onResume.
	 */
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLat = location.getLatitude();
			myLng = location.getLongitude();
			hasFix = true;
			if (cameraMoveListener != null) {
				cameraMoveListener.onCameraMove(myLat, myLng);
			}
			refresh();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The MapView is created in code and inserted at index 0, so it is drawn first, beneath
		// the info frame and the zoom buttons.
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.map_fragment, container, false);
		mapView = new MapView(inflater.getContext());
		root.addView(mapView, 0);
		infoFrame = (ViewGroup) root.findViewById(R.id.map_info_window);
		infoFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mapTypeChangeListener != null) {
					// Only reachable while the frame is visible, which needs a window with its tag
					// set.
					mapTypeChangeListener.onMapTypeChanged(Integer.parseInt(infoTag));
				}
			}
		});
		zoomControls = root.findViewById(R.id.map_zoom_controls);
		// Applies a setUiControlsEnabled call made before the view existed.
		zoomControls.setVisibility(uiControlsEnabled ? View.VISIBLE : View.GONE);
		root.findViewById(R.id.map_zoom_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zoomIn();
			}
		});
		root.findViewById(R.id.map_zoom_out).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zoomOut();
			}
		});
		// Shows an info window that was opened before the view existed.
		placeInfoWindow();
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The flag is set before the listener runs, so markers added inside the callback are drawn
		// straight away.
		ready = true;
		if (mapReadyListener != null) {
			mapReadyListener.onCreate();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the views makes refresh and placeInfoWindow skip their work until a new view is
		// created. The kept markers, lines and camera survive for that view.
		mapView = null;
		infoFrame = null;
		zoomControls = null;
		ready = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		LocationManager manager = (LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : manager.getProviders(true)) {
				if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
					// Every enabled provider except the passive one, at most every 5000 ms and
					// with no minimum distance. The same listener instance is removed in onPause.
					manager.requestLocationUpdates(provider, 5000, 0, locationListener, Looper.getMainLooper());
				}
			}
		} catch (SecurityException e) {
			// no location permission: no own position
		}
	}

	@Override
	public void onPause() {
		// Stops updates while paused; the last fix and hasFix remain, so the dot stays at the last
		// position.
		super.onPause();
		((LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
	}

	// ---------------------------------------------------------------- listeners

	public void setOnMapReadyListener(OnMapReadyListener listener) {
		mapReadyListener = listener;
		// Lets callers set the listener before or after the view exists without missing the event.
		if (ready) {
			listener.onCreate();
		}
	}

	public void setOnCameraMoveListener(OnCameraMoveListener listener) {
		cameraMoveListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setInfoWindowAdapter(OnInfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMapTypeChangeListener(OnMapTypeChangeListener listener) {
		mapTypeChangeListener = listener;
	}

	public void setYWMapOnClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	// ---------------------------------------------------------------- markers

	// The last flag of the add methods is false at every caller, and unused.

	/** A marker drawn from a view (a name label), one per tag. */
	public void addTextMarker(double lat, double lng, View view, String tag, boolean flag) {
		// Measured and laid out once when added, so bounds can read its size and onDraw can draw
		// it. Later changes to the view's content are not measured again.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		add(TEXT, lat, lng, tag, 0, view);
	}

	/** A device's icon marker, one per tag. */
	public void addIconMarker(double lat, double lng, int iconRes, String tag, boolean flag) {
		add(ICON, lat, lng, tag, iconRes, null);
	}

	/** A point marker; any number may share a tag. */
	public void addMarker(double lat, double lng, int iconRes, String tag, boolean flag) {
		add(PLAIN, lat, lng, tag, iconRes, null);
	}

	/** The single marker of the own or current position; it takes no clicks. */
	public void addLocationMarker(double lat, double lng, int iconRes, String title, boolean flag) {
		add(LOCATION, lat, lng, title, iconRes, null);
	}

	/**
	 * Ids match tags stored as their decimal text, as the callers pass String.valueOf(id).
	 */
	public void removeTextMarker(int id) {
		remove(TEXT, String.valueOf(id));
	}

	public void removeIconMarker(int id) {
		remove(ICON, String.valueOf(id));
	}

	public void removeMarker(int id) {
		remove(PLAIN, String.valueOf(id));
	}

	/**
	 * Removes every LOCATION marker, whatever its title.
	 */
	public void clearCurrentMarker() {
		remove(LOCATION, null);
	}

	/** Brings the markers of this tag to the top. */
	public void selectMarker(int id) {
		// Moves the matching markers of every kind to the end and keeps their relative order. For
		// example, [A1, B, A2] with id A becomes [B, A1, A2].
		List<Marker> selected = new ArrayList<Marker>();
		for (Iterator<Marker> it = markers.iterator(); it.hasNext();) {
			Marker marker = it.next();
			if (String.valueOf(id).equals(marker.tag)) {
				selected.add(marker);
				it.remove();
			}
		}
		markers.addAll(selected);
		refresh();
	}

	private void add(int kind, double lat, double lng, String tag, int iconRes, View view) {
		// PLAIN markers are never replaced, so duplicates pile up. A LOCATION marker replaces any
		// earlier one whatever its title, and TEXT and ICON replace only the same tag.
		if (kind != PLAIN) {
			remove(kind, kind == LOCATION ? null : tag);
		}
		Marker marker = new Marker();
		marker.kind = kind;
		marker.lat = lat;
		marker.lng = lng;
		marker.tag = tag;
		marker.iconRes = iconRes;
		marker.view = view;
		markers.add(marker);
		// Also re-places the info window, in case the marker it sits above has moved.
		refresh();
	}

	/** Removes the markers of a kind with this tag, or all of the kind for null. */
	private void remove(int kind, String tag) {
		for (Iterator<Marker> it = markers.iterator(); it.hasNext();) {
			Marker marker = it.next();
			if (marker.kind == kind && (tag == null || tag.equals(marker.tag))) {
				it.remove();
			}
		}
		// An open window whose marker is gone is hidden but keeps infoTag, so adding a marker with
		// that tag again brings the window back.
		refresh();
	}

	// ---------------------------------------------------------------- info window

	public void showInfoWindow(int id) {
		// Opens with position 0, 0, because the marker's own position is not looked up here.
		openInfoWindow(String.valueOf(id), 0, 0);
	}

	public void hideInfoWindow(int id) {
		if (String.valueOf(id).equals(infoTag)) {
			closeInfoWindow();
		}
	}

	private void openInfoWindow(String tag, double lat, double lng) {
		// Closes first, so an adapter that returns null leaves no window open.
		closeInfoWindow();
		View view = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(tag, lat, lng);
		if (view != null) {
			infoTag = tag;
			infoView = view;
			placeInfoWindow();
		}
	}

	private void closeInfoWindow() {
		infoTag = null;
		infoView = null;
		placeInfoWindow();
	}

	/** Puts the info window into its frame, above its marker, or hides the frame. */
	private void placeInfoWindow() {
		if (infoFrame == null) {
			return;
		}
		Marker marker = null;
		for (Marker m : markers) {
			// The first non-LOCATION marker in list order with the window's tag; the infoView
			// check also covers a null infoTag.
			if (infoView != null && m.kind != LOCATION && infoTag.equals(m.tag)) {
				marker = m;
				break;
			}
		}
		if (marker == null) {
			infoFrame.setVisibility(View.GONE);
			return;
		}
		// Re-adds only when the view has changed, so refreshes don't rebuild the frame. A view can
		// have only one parent, so it is detached from the old one first.
		if (infoFrame.getChildCount() == 0 || infoFrame.getChildAt(0) != infoView) {
			infoFrame.removeAllViews();
			if (infoView.getParent() != null) {
				((ViewGroup) infoView.getParent()).removeView(infoView);
			}
			infoFrame.addView(infoView);
		}
		infoFrame.setVisibility(View.VISIBLE);
		// Unspecified specs give the frame its natural size for positioning.
		infoFrame.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// mapView is non-null here, because it is set and cleared together with infoFrame.
		Rect bounds = mapView.bounds(marker);
		// Centres the frame over the marker and sets its bottom on the marker's top. For example,
		// bounds centreX 300 and top 400 with a 200x100 frame give translations of 200 and 300.
		infoFrame.setTranslationX(bounds.centerX() - infoFrame.getMeasuredWidth() / 2f);
		infoFrame.setTranslationY(bounds.top - infoFrame.getMeasuredHeight());
	}

	// ---------------------------------------------------------------- lines

	/** The single line between two points; it replaces the route. */
	public void drawLine(YWLatLng from, YWLatLng to) {
		List<YWLatLng> line = new ArrayList<YWLatLng>();
		line.add(from);
		line.add(to);
		// No colour, so the route's default colour is used.
		drawRoute(line, null);
	}

	/** The single route through the points, in the given colour or the default one. */
	public void drawRoute(List<YWLatLng> points, Integer color) {
		// Copies the list, so later changes by the caller don't show until the next draw call.
		route = new ArrayList<YWLatLng>(points);
		routeColor = color;
		refresh();
	}

	public void clearRoute() {
		route = null;
		refresh();
	}

	/** The trail through the points, beside the route; it stays until clearOverlays. */
	public void drawPolyline(List<YWLatLng> points, Integer color) {
		polyline = new ArrayList<YWLatLng>(points);
		polylineColor = color;
		refresh();
	}

	/** Shows or hides the line or route (drawLine, drawRoute). */
	public void setTrackVisible(boolean visible) {
		trackVisible = visible;
		refresh();
	}

	/** One more segment of a track; segments stay until clearOverlays. */
	public void drawSegment(double lat1, double lng1, double lat2, double lng2) {
		segments.add(new double[] { lat1, lng1, lat2, lng2 });
		refresh();
	}

	/** Removes every marker, line and the info window. */
	public void clearOverlays() {
		markers.clear();
		segments.clear();
		route = null;
		polyline = null;
		// Unlike remove, this clears infoTag, so the window doesn't come back when markers are
		// added again.
		closeInfoWindow();
		refresh();
	}

	// ---------------------------------------------------------------- camera

	/** Centres the camera; streetLevel also zooms to street level. */
	public void moveTo(double lat, double lng, boolean streetLevel) {
		centerLat = lat;
		centerLng = lng;
		if (streetLevel) {
			// With streetLevel false, the zoom is left as it was.
			zoom = STREET_ZOOM;
		}
		refresh();
	}

	public float getZoom() {
		return zoom;
	}

	public void setZoom(float level) {
		// For example, setZoom(25) gives 21, and zoomOut at 3 stays at 3.
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		refresh();
	}

	public void zoomIn() {
		setZoom(zoom + 1);
	}

	public void zoomOut() {
		setZoom(zoom - 1);
	}

	/** Centres the camera on the points and zooms so that they fill four fifths of the view. */
	public void fitBounds(List<YWLatLng> points) {
		if (points.isEmpty()) {
			return;
		}
		// The starting values are the wrong way round across the unit square, so the first point
		// sets both ends.
		double minX = 1, maxX = 0, minY = 1, maxY = 0;
		for (YWLatLng point : points) {
			minX = Math.min(minX, x(point.longitude));
			maxX = Math.max(maxX, x(point.longitude));
			minY = Math.min(minY, y(point.latitude));
			maxY = Math.max(maxY, y(point.latitude));
		}
		// The midpoint in unit x, turned back into degrees.
		centerLng = (minX + maxX) / 2 * 360 - 180;
		// Inverse Mercator of the midpoint y: 1 - 2*((minY+maxY)/2) simplifies to 1 - (minY+maxY).
		centerLat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - (minY + maxY)))));
		// The scale at which the span fills 80% of the view, which is 2^zoom since worldSize =
		// tile*2^zoom. With width 1000, tile 512 and an x span of 0.001, scale = 800/0.512 =
		// 1562.5, which gives zoom ≈ 10.6. A single point gives a zero span and an infinite scale,
		// which setZoom clamps to 21. Before layout, width() and height() are the screen size.
		double scale = Math.min(width() * 0.8 / ((maxX - minX) * tile()), height() * 0.8 / ((maxY - minY) * tile()));
		// The log of the scale to base 2 gives the zoom.
		setZoom((float) (Math.log(scale) / Math.log(2)));
	}

	// ---------------------------------------------------------------- geometry

	/** The distance in metres on the earth's surface. */
	public double getDistance(YWLatLng from, YWLatLng to) {
		float[] results = new float[1];
		// distanceBetween writes the distance in metres into results[0].
		Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
		return results[0];
	}

	/** Whether the point is on the map inside the area that the view covers on screen. */
	public boolean isPointInView(double lat, double lng, View area) {
		// Before layout there is no on-screen area, so no point counts as in view.
		if (mapView == null || mapView.getWidth() == 0) {
			return false;
		}
		int[] origin = new int[2];
		mapView.getLocationOnScreen(origin);
		Rect visible = new Rect(origin[0], origin[1], origin[0] + mapView.getWidth(), origin[1] + mapView.getHeight());
		int[] areaOrigin = new int[2];
		area.getLocationOnScreen(areaOrigin);
		// intersect shrinks visible to its overlap with the area, or returns false when they don't
		// overlap. The projected point is then tested against that overlap in screen coordinates.
		return visible.intersect(areaOrigin[0], areaOrigin[1], areaOrigin[0] + area.getWidth(), areaOrigin[1] + area.getHeight())
				&& visible.contains(origin[0] + (int) screenX(lng), origin[1] + (int) screenY(lat));
	}

	/** Looks up the address of a point on a worker thread; the listener gets "" when none is found. */
	public void getAddress(final double lat, final double lng, final String locale, final OnAddressResolvedListener listener) {
		// A new thread per call. The listener is also called on that thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A locale such as "en_US" is split into language and country; with no "_", the
				// country is "".
				String[] parts = locale.split("_");
				String address = "";
				try {
					List<Address> found = new Geocoder(App.getInstance(), new Locale(parts[0], parts.length > 1 ? parts[1] : ""))
							.getFromLocation(lat, lng, 1);
					if (found != null && !found.isEmpty()) {
						// Formats the same way as the search results.
						address = MapSearchService.addressText(found.get(0));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				listener.onAddressResolved(address);
			}
		}).start();
	}

	// ---------------------------------------------------------------- toggles

	/** The map's extra layer: here the tile grid. */
	public void setTrafficEnabled(boolean enabled) {
		// Only draws the grid in onDraw; no traffic data is involved.
		trafficEnabled = enabled;
		refresh();
	}

	public void setSatelliteMode(boolean enabled) {
		satelliteMode = enabled;
		refresh();
	}

	/** Shows or hides the track's dots (the map_dot markers). */
	public void setDotsVisible(boolean visible) {
		dotsVisible = visible;
		refresh();
	}

	/** Panning and zooming by touch. */
	public void setGesturesEnabled(boolean enabled) {
		// Applies to scrolling and pinching only; taps and long presses are unaffected.
		gesturesEnabled = enabled;
	}

	/** The map's own zoom buttons. */
	public void setUiControlsEnabled(boolean enabled) {
		// Stored for views created later, and applied at once to a view that already exists.
		uiControlsEnabled = enabled;
		if (zoomControls != null) {
			zoomControls.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	/** The map's own dot at the phone's position; the position still reaches OnCameraMoveListener. */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		refresh();
	}

	public void setLongClickEnabled(boolean enabled) {
		longClickEnabled = enabled;
	}

	/** Redraws the phone's position. */
	public void refreshLocation() {
		refresh();
	}

	// ---------------------------------------------------------------- projection and view

	private void refresh() {
		// placeInfoWindow runs even without a view; it returns early itself when there is no
		// frame.
		if (mapView != null) {
			mapView.invalidate();
		}
		placeInfoWindow();
	}

	private static float tile() {
		// One 256 dp tile in pixels, using the system display density.
		return 256 * Resources.getSystem().getDisplayMetrics().density;
	}

	private double worldSize() {
		// The width of the whole world in pixels at the current zoom.
		return tile() * Math.pow(2, zoom);
	}

	private int width() {
		// Falls back to the screen size before layout, so projections and fitBounds still work
		// before the view is measured.
		return mapView != null && mapView.getWidth() > 0 ? mapView.getWidth() : Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	private int height() {
		return mapView != null && mapView.getHeight() > 0 ? mapView.getHeight() : Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	/** Web Mercator, the world as the unit square. */
	private static double x(double lng) {
		// -180 maps to 0, 0 to 0.5 and 180 to 1.
		return (lng + 180) / 360;
	}

	private static double y(double lat) {
		// Latitude is clamped to ±85 so that tan and 1/cos stay finite. y is 0 at the north edge
		// and 1 at the south edge, matching screen y, which grows downward; latitude 0 gives 0.5.
		double phi = Math.toRadians(Math.max(-85, Math.min(85, lat)));
		return (1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2;
	}

	private float screenX(double lng) {
		// Offset from the centre in the unit square, times the world size, plus half the view
		// width; the camera centre itself lands at width()/2.
		return (float) ((x(lng) - x(centerLng)) * worldSize() + width() / 2.0);
	}

	private float screenY(double lat) {
		return (float) ((y(lat) - y(centerLat)) * worldSize() + height() / 2.0);
	}

	private double longitudeAt(float sx) {
		// Inverse of screenX.
		return (x(centerLng) + (sx - width() / 2.0) / worldSize()) * 360 - 180;
	}

	private double latitudeAt(float sy) {
		double unitY = y(centerLat) + (sy - height() / 2.0) / worldSize();
		// Inverse of y: atan(sinh(pi*(1-2y))), where y = 0.5 gives latitude 0.
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * unitY))));
	}

	private class MapView extends View {
		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private GestureDetector gestures;
		private ScaleGestureDetector scaling;

		MapView(Context context) {
			super(context);
			gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					// Claiming the down event lets the view receive the rest of the gesture.
					return true;
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
					if (gesturesEnabled) {
						// dx and dy are the distance scrolled since the last event, so the new
						// centre is the point at the old centre plus that offset, and the map
						// follows the finger.
						centerLat = latitudeAt(height() / 2f + dy);
						centerLng = longitudeAt(width() / 2f + dx);
						refresh();
					}
					return true;
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					tap(e.getX(), e.getY());
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					if (longClickEnabled && mapLongClickListener != null) {
						mapLongClickListener.onMapLongClick(latitudeAt(e.getY()), longitudeAt(e.getX()));
					}
				}
			});
			// every tap is a tap: no double taps
			gestures.setOnDoubleTapListener(null);
			scaling = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					if (gesturesEnabled) {
						// The pinch factor becomes zoom levels: doubling the pinch adds one level,
						// and halving it removes one.
						setZoom(zoom + (float) (Math.log(detector.getScaleFactor()) / Math.log(2)));
					}
					return true;
				}
			});
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Both detectors see every event; the scale detector is fed first.
			scaling.onTouchEvent(event);
			return gestures.onTouchEvent(event);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// The projection centre depends on the view size, so the window is moved again.
			placeInfoWindow();
		}

		/** The marker's place on screen: icons stand on their point, labels hang below it. */
		Rect bounds(Marker marker) {
			// Icons sit with their bottom centre on the point, and views with their top centre on
			// it. A 40x60 icon at screen (100, 200) gives Rect(80, 140, 120, 200).
			int w, h;
			if (marker.view != null) {
				w = marker.view.getMeasuredWidth();
				h = marker.view.getMeasuredHeight();
			} else {
				if (marker.icon == null) {
					// Loaded on first use and cached in the marker for later draws and taps.
					marker.icon = getResources().getDrawable(marker.iconRes);
				}
				w = marker.icon.getIntrinsicWidth();
				h = marker.icon.getIntrinsicHeight();
			}
			int left = (int) screenX(marker.lng) - w / 2;
			int top = (int) screenY(marker.lat) - (marker.view != null ? 0 : h);
			return new Rect(left, top, left + w, top + h);
		}

		private boolean hidden(Marker marker) {
			// Only map_dot icons are hidden, and only while the dots are switched off.
			return !dotsVisible && marker.iconRes == R.drawable.map_dot;
		}

		private void drawPoints(Canvas canvas, List<YWLatLng> points) {
			// Joins consecutive points, so fewer than two points draw nothing.
			for (int i = 1; i < points.size(); i++) {
				YWLatLng a = points.get(i - 1), b = points.get(i);
				canvas.drawLine(screenX(a.longitude), screenY(a.latitude), screenX(b.longitude), screenY(b.latitude), paint);
			}
		}

		/** A tap on the topmost marker under it (not the location marker) or on the map. */
		private void tap(float sx, float sy) {
			// Searches from the end of the list, which is the topmost marker.
			for (int i = markers.size() - 1; i >= 0; i--) {
				Marker marker = markers.get(i);
				if (marker.kind != LOCATION && !hidden(marker) && bounds(marker).contains((int) sx, (int) sy)) {
					// shown is true only when this marker's tag is the open window's tag.
					boolean shown = marker.tag != null && marker.tag.equals(infoTag);
					if (markerClickListener == null || markerClickListener.onMarkerClick(marker.tag, shown)) {
						openInfoWindow(marker.tag, marker.lat, marker.lng);
					} else {
						closeInfoWindow();
					}
					return;
				}
			}
			// Reached only when no marker was hit.
			if (mapClickListener != null) {
				mapClickListener.onMapClick(latitudeAt(sy), longitudeAt(sx));
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Draw order: background, grid, segments, trail, route, own dot, and markers last so
			// they lie on top.
			canvas.drawColor(getResources().getColor(satelliteMode ? R.color.map_satellite : R.color.map_background));
			// The stroke style is restored here each frame, because the own-position dot switches
			// the paint to fill.
			paint.setStyle(Paint.Style.STROKE);
			if (trafficEnabled) {
				paint.setStrokeWidth(1);
				paint.setColor(getResources().getColor(R.color.map_grid));
				float step = tile();
				// screenX(centerLng) is always width()/2, so the vertical lines pass through the
				// view centre, one tile apart, starting left of the edge.
				for (float gx = screenX(centerLng) % step - step; gx < getWidth(); gx += step) {
					canvas.drawLine(gx, 0, gx, getHeight(), paint);
				}
				for (float gy = getHeight() / 2f % step - step; gy < getHeight(); gy += step) {
					canvas.drawLine(0, gy, getWidth(), gy, paint);
				}
			}
			paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
			paint.setColor(getResources().getColor(R.color.map_track));
			for (double[] s : segments) {
				// Each segment array holds latitude before longitude, so indexes 1 and 3 give x.
				canvas.drawLine(screenX(s[1]), screenY(s[0]), screenX(s[3]), screenY(s[2]), paint);
			}
			if (polyline != null) {
				paint.setColor(polylineColor != null ? polylineColor : getResources().getColor(R.color.map_track));
				drawPoints(canvas, polyline);
			}
			if (route != null && trackVisible) {
				paint.setColor(routeColor != null ? routeColor : getResources().getColor(R.color.map_route));
				drawPoints(canvas, route);
			}
			if (myLocationEnabled && hasFix) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(getResources().getColor(R.color.map_location));
				// The dot has an 8 dp radius.
				canvas.drawCircle(screenX(myLng), screenY(myLat), 8 * getResources().getDisplayMetrics().density, paint);
			}
			for (Marker marker : markers) {
				if (hidden(marker)) {
					continue;
				}
				Rect bounds = bounds(marker);
				if (marker.view != null) {
					canvas.save();
					canvas.translate(bounds.left, bounds.top);
					marker.view.draw(canvas);
					canvas.restore();
				} else {
					// icon is non-null here, because bounds has just loaded it.
					marker.icon.setBounds(bounds);
					marker.icon.draw(canvas);
				}
			}
		}
	}
}
