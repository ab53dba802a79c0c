/*
 * Shows one device notification on a map. The notification arrives as a serialized "MsgModel"
 * extra and a YWMap fragment is added. When the map reports ready, a marker is placed at the
 * notification's coordinates and its info window is opened. The window text is built by
 * refreshInfo from the notification's name, type and time. The address line comes from an
 * asynchronous GetAddress request, and onResponse handles its reply by rebuilding the text and
 * reopening the window. The autoFollow flag is shared by the marker-click, map-click and response
 * callbacks, and it decides whether the window reopens once the address arrives.
 */
package com.yw.lkgps2;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.yw.maputils.YWMap;
import com.yw.model.DeviceNotification;
import com.app.utils.App;
import com.app.utils.PreferenceStore;
import com.app.utils.DateUtils;
import com.app.utils.HttpRequest;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgCenterMap extends BaseFragmentActivity implements View.OnClickListener, HttpRequest.ResponseListener {

	private View infoView;
	private TextView infoText;
	private CheckBox checkBox;
	/**
	 * Tracks whether the info window should stay open. A marker click sets it to the opposite of
	 * the window's prior visibility, a map click clears it, and onResponse reopens the window only
	 * while it is set.
	 */
	private boolean autoFollow = true;
	/**
	 * Dereferenced by the map-ready, map-click and refresh code, so the activity depends on the
	 * "MsgModel" extra being present.
	 */
	private DeviceNotification msgModel;
	/**
	 * deviceInfo holds the name, state and time lines built by the previous refreshInfo call.
	 * addressText stays null until a GetAddress reply or a failed lookup fills it.
	 */
	String deviceInfo, addressText;
	YWMap map;
	private Activity activity;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.cbox_map:
			// The traffic layer follows the checkbox state that the click has just toggled.
			map.setTrafficEnabled(checkBox.isChecked());
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_center_map);
		App.getInstance().addActivity(this);
		activity = this;
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.tv_title).setOnClickListener(this);
		checkBox = (CheckBox) findViewById(R.id.cbox_map);
		checkBox.setOnClickListener(this);
		// The map object must exist before the listeners below are attached to it.
		initMap();
		msgModel = (DeviceNotification) getIntent().getSerializableExtra("MsgModel");

		map.setOnCameraMoveListener(new YWMap.OnCameraMoveListener() {

			// Each camera move removes the previous centre pin and drops a new one at the camera's
			// current centre.
			@Override
			public void onCameraMove(double lat, double lng) {
				map.clearCurrentMarker();
				map.addLocationMarker(lat, lng, R.drawable.icon_pin, getResources().getString(R.string.str_middle_pin), false);
			}

		});

		map.setOnMarkerClickListener(new YWMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(String markerId, boolean infoShown) {
				if (Integer.valueOf(markerId) == null) {
					return infoShown;
				}
				refreshInfo();
				// A click on a shown window stops following and reports false. A click on a hidden
				// window resumes following and reports true.
				autoFollow = !infoShown;
				return !infoShown;
			}

		});

		map.setYWMapOnClickListener(new YWMap.OnMapClickListener() {

			@Override
			public void onMapClick(double lat, double lng) {
				// A map tap hides the open window and stops following. Later taps do nothing until
				// a marker click turns following back on.
				if (autoFollow) {
					map.hideInfoWindow(msgModel.getDeviceID());
					autoFollow = !autoFollow;
				}
			}

		});

		map.setInfoWindowAdapter(new YWMap.OnInfoWindowAdapter() {

			// Each window request goes through refreshInfo, so the returned infoView is a freshly
			// inflated view holding the latest text.
			@Override
			public View getInfoWindow(String markerId, double lat, double lng) {
				if (Integer.valueOf(markerId) == null) {
					return null;
				}
				refreshInfo();
				return infoView;
			}

		});

		map.setOnMapReadyListener(new YWMap.OnMapReadyListener() {

			@Override
			public void onCreate() {
				// The marker id is the device id as a string. The marker-click and info-window
				// callbacks receive it as markerId, and showInfoWindow uses the same id.
				map.addMarker(msgModel.getLat(), msgModel.getLng(), R.drawable.apla,
						String.valueOf(msgModel.getDeviceID()), false);
				map.moveTo(msgModel.getLat(), msgModel.getLng(), true);
				map.showInfoWindow(msgModel.getDeviceID());
			}
		});


		applyThemeBackground();
	}

	@Override
	protected void onDestroy() {	
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the key-down half of a Back press finishes the activity. Other actions fall
			// through to the default handling.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void applyThemeBackground() {
		findViewById(R.id.main_root).setBackgroundResource(App.getInstance().getStyleConfig().getBackgroundRes());
		findViewById(R.id.title_layout).setBackgroundResource(App.getInstance().getStyleConfig().getBarBackgroundRes());

	}

	/**
	 * Inflates a new info view and fills it with the text from the previous call, then recomputes
	 * deviceInfo. It then either requests the address or writes the full text. On the first call
	 * deviceInfo is still null, so that first view gets its text only when onResponse writes it.
	 */
	private void refreshInfo() {
		createInfoView();
		if (!TextUtils.isEmpty(deviceInfo)) {
			if (!TextUtils.isEmpty(addressText)) {
				infoText.setText(deviceInfo + addressText);
			} else {
				infoText.setText(deviceInfo + getResources().getString(R.string.str_address) + getResources().getString(R.string.str_colon) + getResources().getString(R.string.str_address_not_found));
			}
		}

		String stateString = "";
		// Known notification types pick a localized label. Any other type, for example 8, falls
		// back to the notification's own message text.
		switch (msgModel.getNotificationType()) {
		case 1:
			stateString = getResources().getString(R.string.str_notice_type_alarm);
			break;
		case 2:
			stateString = getResources().getString(R.string.str_notice_type_sos);
			break;
		case 3:
			stateString = getResources().getString(R.string.str_notice_type_engine_on);
			break;
		case 4:
			stateString = getResources().getString(R.string.str_notice_type_engine_off);
			break;
		case 5:
			stateString = getResources().getString(R.string.str_notice_type_fence_in);
			break;
		case 6:
			stateString = getResources().getString(R.string.str_notice_type_online);
			break;
		case 7:
			stateString = getResources().getString(R.string.str_notice_type_fence_out);
			break;
		case 9:
			stateString = getResources().getString(R.string.str_notice_type_location);
			break;
		case 29:
			stateString = getResources().getString(R.string.str_alarm_type_drag);
			break;
		default:
			stateString = msgModel.getMessage();
			break;
		}

		// For a device named Car1 this gives "Car1\n", then the state line, then the device's UTC
		// time converted to local time, each ending in a newline. The appended address therefore
		// sits on a fourth line.
		deviceInfo = msgModel.getDeviceName() + "\n" + getResources().getString(R.string.str_state) + getResources().getString(R.string.str_colon) + stateString + "\n" + getResources().getString(R.string.str_time)
				+ getResources().getString(R.string.str_colon) + DateUtils.formatTime(DateUtils.toLocalTime(msgModel.getDeviceUTCTime()), "") + "\n";

		// Asked once: a reply sets addressText, to the address or to the not-found text.
		if (TextUtils.isEmpty(addressText)) {
			requestAddress(msgModel);
		} else {
			infoText.setText(deviceInfo + addressText);
		}
	}

	private void initMap() {
		map = new YWMap();
		// The map fragment is added to the map_content container with a "key" argument.
		Bundle args = new Bundle();
		args.putString("key", "");
		map.setArguments(args);
		getSupportFragmentManager().beginTransaction().add(R.id.map_content, map).commit();
	}

	private void createInfoView() {
		// The view is inflated without a parent. Both fields are replaced on every call, so
		// infoText always points into the newest view.
		infoView = activity.getLayoutInflater().inflate(R.layout.map_info_view, null);
		infoText = (TextView) infoView.findViewById(R.id.text);
		infoView.findViewById(R.id.select).setVisibility(View.GONE);
		infoView.findViewById(R.id.info_button).setVisibility(View.GONE);
	}

	/**
	 * Sends the stored login name, password and mode, the device id, the coordinates as strings,
	 * the stored map type and the default locale. Request code 0 is the code onResponse checks
	 * for.
	 */
	private void requestAddress(DeviceNotification devModel) {
		HttpRequest client = new HttpRequest(activity, 0, false, "GetAddress");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
		params.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		params.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
		params.put("deviceId", devModel.getDeviceID());
		params.put("lat", String.valueOf(devModel.getLat()));
		params.put("lng", String.valueOf(devModel.getLng()));
		params.put("mapType", PreferenceStore.getInstance().getString("MapType"));
		params.put("language", Locale.getDefault().toString());

		client.addListener(this);
		client.executeAsync(params);
	}

	@Override
	public void onResponse(String webServiceName, int requestCode, String result) {
		try {
			JSONObject jsonResponse = new JSONObject(result);
			// Both branches leave addressText non-empty, so later refreshInfo calls reuse it
			// instead of asking again.
			if (requestCode == 0) {
				if (jsonResponse.getInt("Code") == 1) {
					addressText = getResources().getString(R.string.str_address) + getResources().getString(R.string.str_colon) + jsonResponse.getString("Address");
					infoText.setText(deviceInfo + addressText);
				} else {
					addressText = getResources().getString(R.string.str_address) + getResources().getString(R.string.str_colon) + getResources().getString(R.string.str_address_not_found);
					infoText.setText(deviceInfo + addressText);
				}
				// Rebuilds the info view with the address included. The window is reopened only
				// while autoFollow is set, so a window the user closed stays closed.
				refreshInfo();
				if (autoFollow) {
					map.showInfoWindow(msgModel.getDeviceID());
				}
			}
		} catch (JSONException e) {
			// An unparsable reply leaves addressText unset, so the next refreshInfo requests the
			// address again.
			e.printStackTrace();
		}
	}
}
