/*
 * Fills the form from the passed Geofence, or sets defaults and takes the device's last stored
 * position for a new one. It then adds a YWMap fragment that shows the centre as the device icon
 * and moves the centre on each map tap. The radius is the seek bar's progress plus 100 metres.
 * Saving checks the name and sends SaveGeoFence with the login, the fence fields and the map type.
 * A Code of 1 closes the screen with RESULT_OK; any other code toasts a failure and keeps the
 * form.
 */
package com.yw.lkgps2;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import app.database.LocationDao;

import com.app.utils.App;
import com.app.utils.HttpRequest;
import com.app.utils.PreferenceStore;
import com.yw.maputils.YWMap;
import com.yw.model.DeviceDetail;
import com.yw.model.Geofence;
import com.yw.views.MessageToast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a circular geofence to a device, or edits the one passed as "FenceModel": its name, its
 * centre (a tap on the map), its radius and its entry and exit alarms. Saving sends SaveGeoFence
 * and returns RESULT_OK to Fence, which reloads its list.
 */
public class FenceEdit extends BaseFragmentActivity implements View.OnClickListener, HttpRequest.ResponseListener {
	private YWMap map;
	private EditText nameText;
	private TextView radiusText;
	private SeekBar radiusBar;
	private CheckBox entryBox;
	private CheckBox exitBox;
	private int deviceId;
	/** Null when a new fence is added. */
	private Geofence fence;
	private double latitude;
	private double longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fence_edit);
		App.getInstance().addActivity(this);
		// -1 when the extra is missing.
		deviceId = getIntent().getIntExtra("DeviceID", -1);
		fence = (Geofence) getIntent().getSerializableExtra("FenceModel");
		findViewById(R.id.bt_back).setOnClickListener(this);
		findViewById(R.id.bt_save).setOnClickListener(this);
		findViewById(R.id.container_topbar).setBackgroundResource(App.getInstance().getStyleConfig().getBarBackgroundRes());
		nameText = (EditText) findViewById(R.id.et_name);
		radiusText = (TextView) findViewById(R.id.tv_radius);
		radiusBar = (SeekBar) findViewById(R.id.sb_radius);
		entryBox = (CheckBox) findViewById(R.id.cb_entry);
		exitBox = (CheckBox) findViewById(R.id.cb_exit);
		// The listener is installed before the progress is set, so setting the progress updates
		// the radius label whenever the value changes.
		radiusBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				showRadius();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		if (fence != null) {
			((TextView) findViewById(R.id.tv_title)).setText(R.string.changeElectronFence);
			nameText.setText(fence.getFenceName());
			// Inverse of getRadius: a stored radius of 300 gives progress 200.
			radiusBar.setProgress(fence.getRadius() - 100);
			entryBox.setChecked("1".equals(fence.getEntry()));
			exitBox.setChecked("1".equals(fence.getExit()));
			latitude = fence.getLatitude();
			longitude = fence.getLongitude();
		} else {
			((TextView) findViewById(R.id.tv_title)).setText(R.string.AddElectronFence);
			// Progress 400 gives a default radius of 500 m.
			radiusBar.setProgress(400);
			// A new fence starts at the device's last known position.
			DeviceDetail location = new LocationDao().getLocation(deviceId);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		}
		// Needed when setProgress did not change the value, as with an edited 100 m fence at
		// progress 0, because then the listener does not fire.
		showRadius();

		map = new YWMap();
		// commit() is asynchronous, so the map is normally not ready yet. YWMap fires a ready
		// listener set later, either at once or once its view exists.
		getSupportFragmentManager().beginTransaction().add(R.id.fl_map, map).commit();
		map.setOnMapReadyListener(new YWMap.OnMapReadyListener() {
			@Override
			public void onCreate() {
				// The map's view may be new, so the centre marker is drawn again here. Without a
				// stored location, the centre stays at 0, 0.
				showCentre();
				map.moveTo(latitude, longitude, true);
			}
		});
		map.setYWMapOnClickListener(new YWMap.OnMapClickListener() {
			@Override
			public void onMapClick(double lat, double lng) {
				// A tap moves the centre only; the radius is shown as text and not drawn on the
				// map.
				latitude = lat;
				longitude = lng;
				showCentre();
			}
		});
	}

	private int getRadius() {
		// The bar's progress 0 is 100 m, so no fence can be smaller.
		return radiusBar.getProgress() + 100;
	}

	private void showRadius() {
		radiusText.setText(getString(R.string.radius) + ": " + getRadius() + "m");
	}

	private void showCentre() {
		map.clearOverlays();
		// clearOverlays first, so only one centre marker is ever on the map; it is tagged with the
		// device id.
		map.addIconMarker(latitude, longitude, R.drawable.i_circle, String.valueOf(deviceId), false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_back:
				finish();
				break;
			case R.id.bt_save:
				save();
				break;
		}
	}

	private void save() {
		String name = nameText.getText().toString().trim();
		// Only the name is validated; the centre may still be 0, 0.
		if (name.length() == 0) {
			MessageToast.makeText(R.string.fence_name_nil).show();
			return;
		}
		HttpRequest request = new HttpRequest(this, 0, true, "SaveGeoFence");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
		params.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		params.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
		// As GetGeofenceList: only login mode 2 names the device, a device login sends "0".
		if (PreferenceStore.getInstance().getInt("LoginMode") == 2)
			params.put("deviceId", deviceId);
		else
			params.put("deviceId", "0");
		// 0 adds a fence.
		params.put("geoFenceId", fence == null ? 0 : fence.getGeofenceID());
		params.put("fenceName", name);
		params.put("lat", latitude);
		params.put("lng", longitude);
		params.put("radius", getRadius());
		// The alarms travel as the strings "1" and "0", matching how the edited fence's values are
		// read back.
		params.put("entry", entryBox.isChecked() ? "1" : "0");
		params.put("exit", exitBox.isChecked() ? "1" : "0");
		params.put("mapType", PreferenceStore.getInstance().getString("MapType"));
		request.addListener(this);
		request.executeAsync(params);
	}

	@Override
	public void onResponse(String url, int id, String response) {
		try {
			if (new JSONObject(response).getInt("Code") == 1) {
				// RESULT_OK tells the caller to reload; a failed save returns nothing.
				setResult(RESULT_OK);
				finish();
			} else {
				// The failure message depends on whether a fence was being added or changed.
				MessageToast.makeText(fence == null ? R.string.add_fail : R.string.alter_fail).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
