/*
 * Shows one tracked device on a map screen and keeps it current by polling the server every ten
 * seconds. onCreate wires the buttons, adds the YWMap fragment, loads the stored DeviceInfo and
 * starts RefreshCountdown. Each countdown finish calls requestLocation, and its reply reaches
 * onResponse as task 0, which builds a new `device`, redraws the markers and the route line, and
 * asks requestAddress for address text. That text comes back either as task 1 or through
 * addressHandler. The callbacks share `device`, the phone coordinates from the camera listener,
 * the follow and route flags, autoCenter, infoText and address. requestLocation does nothing until
 * onResume sets `resumed`.
 */
package com.yw.lkgps2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.database.DeviceDao;
import app.database.LocationDao;

import com.yw.lkgps2.service.MService;
import com.yw.maputils.YWMap;
import com.yw.model.DeviceDetail;
import com.yw.model.DeviceInfo;
import com.yw.model.YWLatLng;
import com.app.utils.App;
import com.app.utils.DateUtils;
import com.app.utils.PreferenceStore;
import com.app.utils.HttpRequest;
import com.yw.views.ActionSheetDialog;
import com.yw.views.MessageToast;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the click, long-click and HTTP-reply listener. Every HttpRequest it
 * creates registers `this`, and onResponse tells the replies apart by their task id.
 */
public class MainDevice extends BaseFragmentActivity implements
		View.OnClickListener, HttpRequest.ResponseListener, View.OnLongClickListener {

	/**
	 * Map fragment created in initMap. It must exist before onCreate attaches its listeners.
	 */
	YWMap mapView;
	/**
	 * Stays null until the first location reply with Code 1, and each later reply replaces it with
	 * a new object. Several tap handlers return early while it is null.
	 */
	private DeviceDetail device;
	private LinearLayout carPanel, motoPanel;
	private TextView infoTextView, titleText, distanceText;
	private Button historyButton;
	/**
	 * Gates requestLocation. It is true only between onResume and the next onPause or onDestroy.
	 */
	private boolean resumed;
	/**
	 * Ten-second countdown whose onFinish fetches the location and restarts it, so it repeats
	 * until onPause cancels it.
	 */
	private RefreshCountdown refreshTimer;
	private TextView countdownText, unreadBadge;
	private Activity activity;
	private View popupView;
	private CheckBox trafficCheckBox;
	private ImageButton settingButton;
	/**
	 * Set by a long press on locationMe or locationCar and cleared by a tap on the same button.
	 * While either is set, map gestures are off and routeCalc taps are ignored.
	 */
	boolean followPhone, followDevice;
	/**
	 * True only until the first fix has moved the camera. It is passed as the third moveTo
	 * argument, so only that first move gets true.
	 */
	private boolean firstLocate = true;
	/**
	 * Decides whether location and address replies reopen the device's info window.
	 */
	private boolean autoCenter = true;
	/**
	 * Becomes true on the first camera-move callback. Until then, the phone-related buttons ignore
	 * taps and no phone marker is drawn.
	 */
	private boolean phoneLocated = false;
	private boolean routeShown = false;
	/**
	 * Coordinates stored from the camera-move callback and used as the phone's position.
	 */
	private double phoneLat, phoneLng;
	/**
	 * Time of the last back press that showed the exit hint. A second press within 2000 ms closes
	 * the app.
	 */
	private long lastBackPressTime;

	@Override
	public void onClick(View v) {

		// Handles the map controls wired in onCreate and the popup buttons wired in
		// inflateInfoView (historyTrack, deviceStatus, deviceMore).
		switch (v.getId()) {
		case R.id.countdown:// 倒计时点击
		case R.id.refreshBtn:
			// Calling onFinish directly fetches the location now and starts the ten-second
			// countdown again.
			refreshTimer.onFinish();
			break;

		case R.id.loginOut:
			// In login mode 2 this top button closes the screen instead of opening Setting. This
			// matches the back-arrow icon set in onCreate for that mode.
			if (PreferenceStore.getInstance().getInt("LoginMode") == 2) {
				finish();
			} else {
				Intent intent = new Intent(activity, Setting.class);
				startActivity(intent);
				overridePendingTransition(R.anim.go_out, R.anim.get_in);
			}
			break;
		case R.id.mapZoomIn:
			mapView.zoomIn();
			break;
		case R.id.mapZoomOut:
			mapView.zoomOut();
			break;
		case R.id.locationMe:
			// Taps are ignored until a camera-move callback has supplied a phone position.
			if (!phoneLocated)
				return;
			// A tap while following the phone leaves follow mode, resets all three locate icons to
			// their off images and gives gestures back to the user.
			if (followPhone) {
				((ImageButton) findViewById(R.id.locationMe))
						.setImageResource(R.drawable.product_locationcar_me_off);
				((ImageButton) findViewById(R.id.locationCar))
						.setImageResource(R.drawable.product_locationcar_off);
				((ImageButton) findViewById(R.id.routeCalc))
						.setImageResource(R.drawable.product_locationmecar_off);
				followPhone = false;
				mapView.setGesturesEnabled(true);
				return;
			}
			// Recentres only when neither follow mode is on. The third argument is true when zoom
			// is below 12, e.g. zoom 10 gives true and zoom 15 gives false.
			if (!followDevice) {
				mapView.moveTo(phoneLat, phoneLng, mapView.getZoom() < 12);
			}
			break;
		case R.id.locationCar:
			if (device == null)
				return;
			// A tap while following the device leaves follow mode, restores the off icons and
			// re-enables gestures.
			if (followDevice) {
				((ImageButton) findViewById(R.id.locationMe))
						.setImageResource(R.drawable.product_locationcar_me_off);
				((ImageButton) findViewById(R.id.locationCar))
						.setImageResource(R.drawable.product_locationcar_off);
				((ImageButton) findViewById(R.id.routeCalc))
						.setImageResource(R.drawable.product_locationmecar_off);
				followDevice = false;
				mapView.setGesturesEnabled(true);
				return;
			}
			// A tap here while the phone is being followed does nothing, because the camera is
			// held on the phone.
			if (!followPhone) {
				mapView.moveTo(device.getLatitude(), device.getLongitude(),
						mapView.getZoom() < 12);
			}
			break;
		case R.id.routeCalc:
			// Route toggling is ignored while either follow mode is on, and until the phone's
			// position is known.
			if (followPhone || followDevice || !phoneLocated)
				return;
			// Toggles the phone-to-device line. Turning it off clears the line and hides the
			// distance label.
			if (routeShown) {
				routeShown = false;
				mapView.clearRoute();
				distanceText.setVisibility(View.INVISIBLE);
			} else {
				// With no device yet, the flag stays off and nothing is drawn, but the camera
				// still fits the phone position below.
				if (device != null) {
					routeShown = true;
					double lat = device.getLatitude();
					double lon = device.getLongitude();
					mapView.drawLine(new YWLatLng(phoneLat, phoneLng), new YWLatLng(
							lat, lon));
					double distance = mapView.getDistance(new YWLatLng(phoneLat, phoneLng),
							new YWLatLng(lat, lon));
					distanceText.setVisibility(View.VISIBLE);
					// Distances over 1000 m are shown in whole kilometres rounded half-up, e.g.
					// 1500 m gives "2km" and 1499 m gives "1km". Distances up to 1000 m are shown
					// as truncated metres, e.g. 999.7 gives "999m".
					if (distance > 1000) {
						String kmUnit = new BigDecimal(String
								.valueOf(distance / 1000)).setScale(0,
								BigDecimal.ROUND_HALF_UP)
								+ "km";
						distanceText.setText(getResources().getString(
								R.string.driving_num)
								+ getResources().getString(
										R.string.driving_distance)
								+ kmUnit);
					} else {
						String mUnit = String.valueOf((int) distance) + "m";
						distanceText.setText(getResources().getString(
								R.string.driving_num)
								+ getResources().getString(
										R.string.driving_distance)
								+ mUnit);
					}
				}
			}
			// After either toggle, the camera is fitted to the device and phone positions, or to
			// the phone alone when `device` is null. This local list is separate from the
			// routePoints field.
			List<YWLatLng> routePoints = new ArrayList<>();
			if (device != null)
				routePoints.add(new YWLatLng(device.getLatitude(), device
						.getLongitude()));
			routePoints.add(new YWLatLng(phoneLat, phoneLng));
			mapView.fitBounds(routePoints);
			break;
		case R.id.locationCarNav:
			openNavigation();
			break;
		case R.id.unlockCar:
			// Sends command type "CR" with an empty parameter as task 2. onResponse shows the
			// outcome as a toast.
			sendCommand("CR", "", 0);
			break;
		case R.id.linkVoiceButton:
		case R.id.linkVoiceButtonMoto:
			// Models 301 and 302 open Audio2 and every other model opens Audio. Both receive the
			// selected device id, and currentDevice must already be loaded from onCreate.
			if (currentDevice.getModel() == 301
					|| currentDevice.getModel() == 302) {
				Intent intent = new Intent(activity, Audio2.class);
				intent.putExtra("DeviceID", PreferenceStore.getInstance().getInt(
						"SelectDeviceID"));
				startActivity(intent);
			} else {
				Intent intent = new Intent(activity, Audio.class);
				intent.putExtra("DeviceID", PreferenceStore.getInstance().getInt(
						"SelectDeviceID"));
				startActivity(intent);
			}
			break;
		case R.id.historyTrack:
			Intent histIntent = new Intent(activity, HistoryTrack.class);
			startActivity(histIntent);
			break;
		case R.id.deviceStatus:
			// Models 77 and 76 open their own status screens and finish this activity. Any other
			// model opens Fence and keeps this screen on the back stack.
			if (currentDevice.getModel() == 77) {
				Intent statusIntent = new Intent(activity,
						MotorcycleStatus.class);
				startActivity(statusIntent);
				finish();
			} else if (currentDevice.getModel() == 76) {
				Intent statusIntent = new Intent(activity, CarStatus.class);
				startActivity(statusIntent);
				finish();
			} else {
				Intent statusIntent = new Intent(activity, Fence.class);
				startActivity(statusIntent);
			}

			break;
		case R.id.deviceMore:
			Intent moreIntent = new Intent(activity, More.class);
			startActivity(moreIntent);
			break;
		case R.id.healthyBtn:
		case R.id.healthyBtnMoto:
			Intent healthyIntent = new Intent(activity, Healthy.class);
			healthyIntent.putExtra("DeviceID", PreferenceStore.getInstance().getInt(
					"SelectDeviceID"));
			startActivity(healthyIntent);
			break;
		case R.id.deviceCmd:
			Intent cmdIntent = new Intent(activity, Instructions.class);
			cmdIntent.putExtra("DeviceID", PreferenceStore.getInstance().getInt(
					"SelectDeviceID"));
			startActivity(cmdIntent);
			break;
		case R.id.msgCenterButton:
			// The stored unread count for the selected device is zeroed before MsgCenter opens, so
			// refreshUnreadBadge hides the badge when onResume runs on return.
			PreferenceStore.getInstance().putLoginModeInt("UnReadMsg",
					PreferenceStore.getInstance().getInt("SelectDeviceID"), 0);
			Intent msgIntent = new Intent(activity, MsgCenter.class);
			startActivity(msgIntent);
			overridePendingTransition(R.anim.right_enter, R.anim.right_out);
			break;
		case R.id.mapTypes:
			// A CheckBox toggles before its click listener runs, so isChecked already holds the
			// new state here.
			mapView.setTrafficEnabled(trafficCheckBox.isChecked());
			break;
		case R.id.carPano:
			// Street panorama needs a known device position. The button itself is shown only for
			// map type 2, as set in onCreate.
			if (this.device != null) {
				Intent panoIntent = new Intent(activity, PanoView.class);
				panoIntent.putExtra("lat", this.device.getLatitude());
				panoIntent.putExtra("lng", this.device.getLongitude());
				startActivity(panoIntent);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 首页
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// Registering with App lets finishAllActivities, called on a failed login check, close
		// this screen too.
		App.getInstance().addActivity(this);
		activity = this;
		findViewById(R.id.loginOut).setOnClickListener(this);
		findViewById(R.id.msgCenterButton).setOnClickListener(this);
		findViewById(R.id.locationMe).setOnClickListener(this);
		findViewById(R.id.locationCar).setOnClickListener(this);
		findViewById(R.id.routeCalc).setOnClickListener(this);
		findViewById(R.id.mapZoomIn).setOnClickListener(this);
		findViewById(R.id.mapZoomOut).setOnClickListener(this);
		findViewById(R.id.locationCarNav).setOnClickListener(this);
		findViewById(R.id.carPano).setOnClickListener(this);
		findViewById(R.id.unlockCar).setOnClickListener(this);
		// Only these two buttons take long presses, which turn on the follow modes in onLongClick.
		findViewById(R.id.locationMe).setOnLongClickListener(this);
		findViewById(R.id.locationCar).setOnLongClickListener(this);
		findViewById(R.id.refreshBtn).setOnClickListener(this);
		settingButton = (ImageButton) this.findViewById(R.id.loginOut);
		titleText = (TextView) findViewById(R.id.txttitle);
		distanceText = (TextView) findViewById(R.id.driving_num);

		countdownText = (TextView) findViewById(R.id.countdown);
		countdownText.setOnClickListener(this);
		unreadBadge = (TextView) findViewById(R.id.unReadMsg);

		trafficCheckBox = (CheckBox) findViewById(R.id.mapTypes);
		trafficCheckBox.setOnClickListener(this);

		carPanel = (LinearLayout) findViewById(R.id.car_model);
		motoPanel = (LinearLayout) findViewById(R.id.moto_model);

		findViewById(R.id.deviceCmd).setOnClickListener(this);
		findViewById(R.id.linkVoiceButton).setOnClickListener(this);
		findViewById(R.id.linkVoiceButtonMoto).setOnClickListener(this);
		findViewById(R.id.healthyBtn).setOnClickListener(this);
		findViewById(R.id.healthyBtnMoto).setOnClickListener(this);

		// The panorama button stays visible only when MapTypeInt is 2.
		if (PreferenceStore.getInstance().getInt("MapTypeInt") != 2)
			findViewById(R.id.carPano).setVisibility(View.GONE);
		// initMap must come first because every listener below is attached to mapView. On a fresh
		// start requestLocation returns at once, since `resumed` is still false.
		initMap();
		requestLocation();
		mapView.setOnCameraMoveListener(new YWMap.OnCameraMoveListener() {

			@Override
			public void onCameraMove(double lat, double lng) {
				// Whatever coordinates this callback receives are stored as the phone position,
				// and phoneLocated is set.
				phoneLat = lat;
				phoneLng = lng;
				phoneLocated = true;
				// In phone-follow mode, the camera is pinned to each new position, without the
				// animate flag.
				if (followPhone)
					mapView.moveTo(phoneLat, phoneLng, false);
				if (device != null) {
					double lat1 = device.getLatitude();
					double lon1 = device.getLongitude();
					double distance = mapView.getDistance(new YWLatLng(
							phoneLat, phoneLng), new YWLatLng(lat1,
							lon1));

					// For these models, a device fix near the phone is moved onto the phone
					// position and the label shows not_support_near. For example, isGPS 2 at 150 m
					// is moved, isGPS 0 at 450 m is moved, and isGPS 1 at 50 m is drawn normally.
					// The moved coordinates stay in `device` until the next reply.
					if (currentDevice.getModel() == 102 || currentDevice.getModel() == 103
							|| currentDevice.getModel() == 112 || currentDevice.getModel() == 113
							|| currentDevice.getModel() == 110 || currentDevice.getModel() == 111
							|| currentDevice.getModel() == 104 || currentDevice.getModel() == 170) {
						if (device.getIsGPS() == 2 && distance <= 200) {

							device.setLatitude(phoneLat);
							device.setLongitude(phoneLng);
							distanceText.setText(R.string.not_support_near);
						} else if (device.getIsGPS() == 0
								&& distance <= 500) {
							device.setLatitude(phoneLat);
							device.setLongitude(phoneLng);
							distanceText.setText(R.string.not_support_near);
						} else {
							// Outside the near-phone cases, the phone marker is redrawn, and the
							// line plus distance label are updated only while routeShown.
							mapView.addLocationMarker(phoneLat, phoneLng,
									R.drawable.product_people_location,
									getResources().getString(
											R.string.locationme), false);
							if (routeShown) {
								mapView.drawLine(
										new YWLatLng(phoneLat, phoneLng),
										new YWLatLng(lat1, lon1));
								distanceText.setVisibility(View.VISIBLE);
								if (distance > 1000) {
									String kmUnit = new BigDecimal(String
											.valueOf(distance / 1000)).setScale(
											0, BigDecimal.ROUND_HALF_UP)
											+ "km";
									distanceText.setText(getResources()
											.getString(R.string.driving_num)
											+ getResources()
													.getString(
															R.string.driving_distance)
											+ kmUnit);
								} else {
									String mUnit = String.valueOf((int) distance)
											+ "m";
									distanceText.setText(getResources()
											.getString(R.string.driving_num)
											+ getResources()
													.getString(
															R.string.driving_distance)
											+ mUnit);
								}

							} else
								distanceText.setVisibility(View.INVISIBLE);
						}

					} else {
						// Other models always get the phone marker, with the same route and label
						// handling as above.
						mapView.addLocationMarker(phoneLat, phoneLng,
								R.drawable.product_people_location,
								getResources().getString(R.string.locationme),
								false);

						if (routeShown) {
							mapView.drawLine(new YWLatLng(phoneLat, phoneLng),
									new YWLatLng(lat1, lon1));
							distanceText.setVisibility(View.VISIBLE);
							if (distance > 1000) {
								String kmUnit = new BigDecimal(String
										.valueOf(distance / 1000)).setScale(0,
										BigDecimal.ROUND_HALF_UP)
										+ "km";
								distanceText.setText(getResources().getString(
										R.string.driving_num)
										+ getResources().getString(
												R.string.driving_distance)
										+ kmUnit);
							} else {
								String mUnit = String.valueOf((int) distance)
										+ "m";
								distanceText.setText(getResources().getString(
										R.string.driving_num)
										+ getResources().getString(
												R.string.driving_distance)
										+ mUnit);
							}
						} else
							distanceText.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		mapView.setOnMapReadyListener(new YWMap.OnMapReadyListener() {

			@Override
			public void onCreate() {
				// Turns off the map's built-in my-location layer once the map is ready.
				mapView.setMyLocationEnabled(false);
			}
		});
		mapView.setOnMarkerClickListener(new YWMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(String markerId, boolean infoShown) {
				if (Integer.valueOf(markerId) == null)
					return infoShown;
				// Rebuilds the popup from the current `device` before the map decides whether to
				// show it.
				updateInfoText();
				// autoCenter follows the click: a click on a marker whose info window is open turns it
				// off, any other click turns it on.
				autoCenter = !infoShown;
				return !infoShown;
			}
		});
		mapView.setInfoWindowAdapter(new YWMap.OnInfoWindowAdapter() {

			@Override
			public View getInfoWindow(String markerId, double lat, double lng) {
				// Returns the freshly built popupView. updateInfoText inflates a new view on each
				// request, so the window reflects the latest data.
				if (Integer.valueOf(markerId) == null)
					return null;
				updateInfoText();
				return popupView;
			}
		});
		if(PreferenceStore.getInstance().getInt("MapTypeInt") == 3){
			// Only for map type 3, a map-type change opens the device action sheet instead.
			mapView.setOnMapTypeChangeListener(new YWMap.OnMapTypeChangeListener() {

				@Override
				public void onMapTypeChanged(int mapType) {
					showDeviceDialog();
				}
			});
		}
		// Counts ten seconds in one-second ticks. It is started here and restarted by every
		// onFinish.
		refreshTimer = new RefreshCountdown(10000, 1000);
		refreshTimer.start();
		// The unread-message receiver stays registered until onDestroy.
		registerUnreadReceiver();
		checkMessageIntent();
		applyTheme();
		// Loaded from the local database by SelectDeviceID. Its model number drives the layout,
		// the click targets, the marker icons and the near-phone rule, so it must be set before
		// any reply or tap uses it.
		currentDevice = new DeviceDao().getDevice(PreferenceStore.getInstance().getInt("SelectDeviceID"));
		updateLayoutForModel(currentDevice.getModel());

		// The unlock button is shown only when ShowDW is 1.
		if (currentDevice.getShowDW()==1) {
			findViewById(R.id.unlockCar).setVisibility(View.VISIBLE);
		} else
			findViewById(R.id.unlockCar).setVisibility(View.GONE);
		
		// In login mode 2 the screen gets the shared-device title and back icon and hides messages
		// and navigation. It also skips login validation and the notification service.
		if (PreferenceStore.getInstance().getInt("LoginMode") == 2) {
			titleText.setText(R.string.safeplan_share_device_manager_title);
			settingButton
					.setImageResource(R.drawable.product_firm_sharkdevice_back);
			findViewById(R.id.msgCenterButton).setVisibility(View.GONE);
			findViewById(R.id.locationCarNav).setVisibility(View.GONE);
		} else {
			validateLogin();
			if (PreferenceStore.getInstance().getBoolean("IsNoti")) {// 通知栏显示
				Intent notifyIntent = new Intent(this,
						MService.class);
				// From Android O on, a service started from the background must use
				// startForegroundService.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					startForegroundService(notifyIntent);
				} else {
					startService(notifyIntent);
				}
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing `resumed` stops any late requestLocation call from sending.
		resumed = false;
		unregisterUnreadReceiver();
	}

	/**
	 * 重写back返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key. In login mode 2 it closes the screen. Otherwise two presses
		// within 2000 ms are needed, e.g. presses at 0 ms and 1500 ms exit, while presses at 0 ms
		// and 2500 ms only show the hint again.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			if (PreferenceStore.getInstance().getInt("LoginMode") == 2) {
				finish();
			} else {
				if (System.currentTimeMillis() - lastBackPressTime > 2000) {
					MessageToast.makeText(R.string.exit_msgtip).show();
					lastBackPressTime = System.currentTimeMillis();
				} else {
					finish();
					overridePendingTransition(R.anim.s_come_in,
							R.anim.s_go_out);
					// Ends the whole process, not just this activity.
					System.exit(0);
					super.onBackPressed();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onLongClick(View view) {
		switch (view.getId()) {
		case R.id.locationMe:
			// Following the phone needs a known phone position. The camera is moved once, then
			// gestures are disabled so the pin set in the camera listener is not fought by the
			// user.
			if (!phoneLocated)
				return true;
			followPhone = true;
			((ImageButton) findViewById(R.id.locationMe))
					.setImageResource(R.drawable.product_locationcar_me_on);
			((ImageButton) findViewById(R.id.locationCar))
					.setImageResource(R.drawable.product_locationcar_on);
			((ImageButton) findViewById(R.id.routeCalc))
					.setImageResource(R.drawable.product_locationmecar_on);
			mapView.moveTo(phoneLat, phoneLng, mapView.getZoom() < 12);
			mapView.setGesturesEnabled(false);
			break;
		case R.id.locationCar:
			if (device == null)
				return true;
			// Device-follow mode needs a device fix. While it is set, each location reply moves
			// the camera to the new fix in onResponse.
			followDevice = true;
			((ImageButton) findViewById(R.id.locationMe))
					.setImageResource(R.drawable.product_locationcar_me_on_gps);
			((ImageButton) findViewById(R.id.locationCar))
					.setImageResource(R.drawable.product_locationcar_me_on);
			((ImageButton) findViewById(R.id.routeCalc))
					.setImageResource(R.drawable.product_locationmecar_on);
			mapView.moveTo(device.getLatitude(), device.getLongitude(),
					mapView.getZoom() < 12);
			mapView.setGesturesEnabled(false);
			break;
		default:
			break;
		}
		// Returning true consumes the long press, so no ordinary click is delivered after it.
		return true;
	}

	/**
	 * 页面暂停
	 */
	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		// Cancelling the countdown stops polling while the screen is not visible.
		refreshTimer.cancel();
	}

	/**
	 * 页面恢复
	 */
	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// With `resumed` now true, calling onFinish performs the first real fetch after creation
		// and restarts the countdown.
		refreshTimer.onFinish();
		applyTheme();
		// The unread count may have changed while another screen was on top.
		refreshUnreadBadge();
	}

	private void openNavigation() {
		if (device == null)
			return;
		Uri mUri;
		try {
			// The geo URI uses the OLat/OLng values from the reply rather than the map
			// coordinates. If no app handles the intent, a toast is shown instead.
			mUri = Uri.parse("geo:" + device.getOLat() + ","
					+ device.getOLng());
			Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
			startActivity(mIntent);
		} catch (ActivityNotFoundException ae) {
			MessageToast.makeText(R.string.txt_navi_error).show();
		}
	}

	private void validateLogin() {
		// Task id 5. It sends the stored ServerPath, and onResponse treats a reply of 0 as an
		// invalid session.
		HttpRequest task = new HttpRequest(activity,
				"http://api2.tracker.example/AppService.asmx", 5, false,
				"ValidAppLogin");
		HashMap<String, Object> properties = new HashMap<String, Object>();
		properties.put("URL", PreferenceStore.getInstance().getString("ServerPath"));
		task.addListener(this);
		task.executeAsync(properties);
	}
	/**
	 * Device positions collected across location replies for drawRoute. It is distinct from the
	 * local list of the same name in onClick.
	 */
	private List<YWLatLng> routePoints = new ArrayList<YWLatLng>();
	
	private void drawRoute() {
		// A polyline needs at least two points.
		if (routePoints == null || routePoints.size() <= 1)
			return;
		mapView.drawPolyline(routePoints, null);
	}

	private void checkMessageIntent() {
		// A launch carrying any "type" extra other than -1 opens MsgCenter straight away.
		int messageType = getIntent().getIntExtra("type", -1);
		if (messageType != -1) {
			startActivity(new Intent(activity, MsgCenter.class));
		}
	}

	ActionSheetDialog popupDialog;

	private void showDeviceDialog() {
		// Any earlier sheet is cancelled first, so taps do not stack several sheets.
		if (popupDialog != null) {
			popupDialog.cancel();
		}
		// Titled with the device name, so `device` must already be set.
		popupDialog = new ActionSheetDialog(activity, device.getDeviceName());
		popupDialog.show();
		popupDialog.firstItem.setText(R.string.InfoSetHistory);
		// The second item follows the same model rule as the deviceStatus button: 77 and 76 get a
		// status label, others the service label.
		if (currentDevice.getModel() == 77 || currentDevice.getModel() == 76) {
			popupDialog.secondItem.setText(R.string.more_status);
		} else
			popupDialog.secondItem.setText(R.string.InfoSetServe);
		popupDialog.thirdItem.setText(R.string.InfoSetMore);
		popupDialog.firstItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupDialog.cancel();
				Intent intent = new Intent(activity, HistoryTrack.class);
				startActivity(intent);
			}
		});

		// Opens the same screens as the deviceStatus button, but without finishing this activity.
		popupDialog.secondItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupDialog.cancel();
				if (currentDevice.getModel() == 77) {
					Intent statusIntent = new Intent(activity,
							MotorcycleStatus.class);
					startActivity(statusIntent);
				} else if (currentDevice.getModel() == 76) {
					Intent statusIntent = new Intent(activity, CarStatus.class);
					startActivity(statusIntent);
				} else {
					Intent statusIntent = new Intent(activity, Fence.class);
					startActivity(statusIntent);
				}

			}
		});

		popupDialog.thirdItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupDialog.cancel();
				Intent moreIntent = new Intent(activity, More.class);
				startActivity(moreIntent);
			}
		});
	}

	private Button statusBtn, moreBtn;

	private void inflateInfoView() {
		LayoutInflater inflater = activity.getLayoutInflater();
		// A new popup view is inflated on every call, so the view references below are replaced
		// each time.
		popupView = inflater.inflate(R.layout.marker_popup_info, null);

		infoTextView = (TextView) popupView.findViewById(R.id.textView);
		historyButton = (Button) popupView.findViewById(R.id.historyTrack);
		statusBtn = (Button) popupView.findViewById(R.id.deviceStatus);
		moreBtn = (Button) popupView.findViewById(R.id.deviceMore);

		// Models 77 and 76 relabel the status button. Its tap is still handled by the deviceStatus
		// case in onClick.
		if (currentDevice.getModel() == 77 || currentDevice.getModel() == 76) {
			statusBtn.setText(R.string.more_status);
		}

		historyButton.setOnClickListener(this);
		statusBtn.setOnClickListener(this);
		moreBtn.setOnClickListener(this);
		// Login mode 2 hides the trip and device-link rows. Otherwise map type 3 hides the trip
		// row and shows the history row.
		if (PreferenceStore.getInstance().getInt("LoginMode") == 2) {
			popupView.findViewById(R.id.tripLayout).setVisibility(View.GONE);
			popupView.findViewById(R.id.device_link).setVisibility(View.GONE);
		} else {
			if (PreferenceStore.getInstance().getInt("MapTypeInt") == 3) {
				popupView.findViewById(R.id.tripLayout)
						.setVisibility(View.INVISIBLE);
				popupView.findViewById(R.id.history).setVisibility(View.VISIBLE);
			}
		}

	}

	private void registerUnreadReceiver() {
		// Any broadcast with this action refreshes the badge. The priority only orders ordered
		// broadcasts.
		IntentFilter unreadFilter = new IntentFilter(
				"LKGPS2.BrodcastForUnreadMsg");
		unreadFilter.setPriority(5);
		registerReceiver(unreadReceiver, unreadFilter);
	}

	/**
	 * Also called from onResume, so a style change made on another screen applies on return.
	 */
	private void applyTheme() {
		findViewById(R.id.top_frame).setBackgroundResource(
				App.getInstance().getStyleConfig().getBarBackgroundRes());
		findViewById(R.id.bottom_frame).setBackgroundResource(
				App.getInstance().getStyleConfig().getBarBackgroundRes());
	}

	/**
	 * Popup text without its final location line. The address replies append either an address or
	 * coordinates to it.
	 */
	String infoText;

	private void updateInfoText() {
		// Starts from a new popup, then translates the course and status strings from the reply
		// into localized text. A course not listed leaves the direction empty.
		inflateInfoView();
		String deviceDirection = "";
		String deviceStatus = "";
		if (device.getCourse().equals("due north"))
			deviceDirection = getResources().getText(R.string.dirNorth)
					.toString();
		else if (device.getCourse().equals("northeast"))
			deviceDirection = getResources().getText(R.string.dirNortheast)
					.toString();
		else if (device.getCourse().equals("due east"))
			deviceDirection = getResources().getText(R.string.dirEast)
					.toString();
		else if (device.getCourse().equals("southeast"))
			deviceDirection = getResources().getText(R.string.dirSoutheast)
					.toString();
		else if (device.getCourse().equals("due south"))
			deviceDirection = getResources().getText(R.string.dirSouth)
					.toString();
		else if (device.getCourse().equals("southwest"))
			deviceDirection = getResources().getText(R.string.dirSouthwest)
					.toString();
		else if (device.getCourse().equals("due west"))
			deviceDirection = getResources().getText(R.string.dirWest)
					.toString();
		else if (device.getCourse().equals("northwest"))
			deviceDirection = getResources().getText(R.string.dirNorthwest)
					.toString();

		// Statuses not listed here leave the status text empty.
		if (device.getCarNowStatus().equals("Offline")) {
			deviceStatus = getResources().getText(R.string.deviceMsgUnknow)
					.toString();

			// getCarStopTime must parse as a number. A non-zero value is appended as a formatted
			// duration in brackets after the status.
			if (Double.valueOf(device.getCarStopTime()) != 0) {
				deviceStatus += "(" + DateUtils.formatDuration(Double.valueOf(device
						.getCarStopTime())) + ")";
			}
		} else if (device.getCarNowStatus().equals("Move")) {
			deviceStatus = getResources().getText(R.string.deviceMsgMove)
					.toString();
		} else if (device.getCarNowStatus().equals("Stop")) {
			deviceStatus = getResources().getText(R.string.gps_stop).toString();

			if (Double.valueOf(device.getCarStopTime()) != 0) {
				deviceStatus += "(" + DateUtils.formatDuration(Double.valueOf(device
						.getCarStopTime())) + ")";
			}
		} else if (device.getCarNowStatus().equals("LoggedOff")) {
			deviceStatus = getResources().getText(R.string.deviceMsgLogoff)
					.toString();
		} else if (device.getCarNowStatus().equals("Arrears"))
			deviceStatus = getResources().getText(R.string.deviceMsgArrears)
					.toString();
		// Each line is a label string, a separator string (driving_distance) and a value.
		infoText = device.getDeviceName() + "\n"
				+ getResources().getString(R.string.devicesMsgState)
				+ getResources().getString(R.string.driving_distance)
				+ deviceStatus + "\n";

		if (!TextUtils.isEmpty(device.getStatus())) {
			infoText += device.getStatus() + "\n";
		}

		// The fix time is converted to local time by DateUtils.
		infoText += getResources().getString(R.string.devicesMsgSpanTime)
				+ getResources().getString(R.string.driving_distance)
				+ DateUtils.toLocalTime(device.getDeviceUtcDate())
				+ "\n";

		// Speed is shown only while moving and when getSpeed parses to a non-zero float.
		if (device.getCarNowStatus().equals("Move")
				&& Float.valueOf(device.getSpeed()) != 0) {
			infoText += getResources().getString(R.string.deviceMsgGPSSpeed)
					+ getResources().getString(R.string.driving_distance)
					+ device.getSpeed() + "km/h\n";
		}
		infoText += getResources().getString(R.string.directionTxt)
				+ getResources().getString(R.string.driving_distance)
				+ deviceDirection + "\n";

		// The location line is shown but not kept in infoText, which the address callbacks reuse
		if (TextUtils.isEmpty(device.getAddress())) {
			// Coordinates are shown with four decimals, e.g. 22.54321 becomes 22.5432.
			DecimalFormat deviceLocation = new DecimalFormat("0.0000");
			infoTextView.setText(infoText
					+ getResources().getString(R.string.devicesLat)
					+ getResources().getString(R.string.driving_distance)
					+ deviceLocation.format(device.getLatitude()) + "  "
					+ getResources().getString(R.string.devicesLng)
					+ getResources().getString(R.string.driving_distance)
					+ deviceLocation.format(device.getLongitude()));
		} else {
			// When the device has an address, the cached `address` field is the text shown.
			infoTextView.setText(infoText
					+ getResources().getString(R.string.infoaddress)
					+ getResources().getString(R.string.driving_distance)
					+ address);
		}
	}

	private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on every matching broadcast.
			refreshUnreadBadge();
		}
	};

	private void refreshUnreadBadge() {
		// The count is read per selected device. Over 99 shows "99+" (e.g. 150), 1 to 99 shows the
		// number, and 0 or less hides the badge.
		if (PreferenceStore.getInstance().getLoginModeInt("UnReadMsg", PreferenceStore.getInstance().getInt("SelectDeviceID")) > 0) {
			if (PreferenceStore.getInstance().getLoginModeInt("UnReadMsg", PreferenceStore.getInstance().getInt("SelectDeviceID")) > 99) {
				unreadBadge.setText("99+");
			} else {
				unreadBadge.setText(String
						.valueOf(PreferenceStore.getInstance().getLoginModeInt("UnReadMsg",
								PreferenceStore.getInstance().getInt("SelectDeviceID"))));
			}
			unreadBadge.setVisibility(View.VISIBLE);
		} else
			unreadBadge.setVisibility(View.GONE);
	}

	private void initMap() {
		// The map is a fragment added into mapContainer, with its arguments set before the
		// transaction.
		mapView = new YWMap();
		Bundle args = new Bundle();
		args.putString("key", "");
		mapView.setArguments(args);

		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.mapContainer,
						mapView)
				.commit();
	}

	private void unregisterUnreadReceiver() {
		try {
			// unregisterReceiver throws if the receiver is not registered, and that exception is
			// ignored here.
			unregisterReceiver(unreadReceiver);
		} catch (Exception e) {
		}
	}

	private void updateLayoutForModel(int deviceModel) {
		// Model 301 shows the car panel, 302 shows the motorcycle panel, and any other model hides
		// both.
		if (deviceModel == 301) {
			carPanel.setVisibility(View.VISIBLE);
			motoPanel.setVisibility(View.INVISIBLE);
			return;
		}
		if (deviceModel == 302) {
			motoPanel.setVisibility(View.VISIBLE);
		} else
			motoPanel.setVisibility(View.INVISIBLE);
		carPanel.setVisibility(View.INVISIBLE);
	}

	private void requestLocation() {
		// Skipped while paused, which is how the countdown stays harmless after onPause.
		if (!resumed)
			return;
		// Task id 0. The reply is handled in onResponse with the stored credentials, device id,
		// login mode, map type and locale.
		HttpRequest task = new HttpRequest(activity, 0, false,
				"GetLocation");
		HashMap<String, Object> properties = new HashMap<String, Object>();
		properties.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
		properties.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		properties.put("deviceId", PreferenceStore.getInstance().getInt("SelectDeviceID"));
		properties.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
		properties.put("mapType", PreferenceStore.getInstance().getString("MapType"));
		properties.put("language", Locale.getDefault().toString());
		task.addListener(this);
		task.executeAsync(properties);
	}

	/**
	 * Inner class so that onFinish can restart the outer refreshTimer. This chain is what makes
	 * the poll repeat.
	 */
	class RefreshCountdown extends CountDownTimer {

		public RefreshCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() { // 计时完毕时触发
			// 进入到这里代表定时器已倒计时结束
			requestLocation();
			refreshTimer.start();
		}

		@Override
		public void onTick(long millisUntilFinished) { // 计时过程显示
			// 将剩余毫秒数转换成 00 这样的秒数格式
			DecimalFormat df = new DecimalFormat("00");
			// 单位换算
			StringBuilder text = new StringBuilder();
			// Remaining time in whole seconds, as two digits, e.g. 9400 ms gives "09".
			String second = df.format(millisUntilFinished / 1000);
			text.append(second);
			countdownText.setText(String.valueOf(text));
		}
	}

	private void addRoutePoint(DeviceDetail device) {
		if (routePoints != null && routePoints.size() > 0) {
			// Skips a fix identical to the last stored point, using exact double equality, so a
			// parked device adds one point rather than many.
			if (device.getLatitude() == routePoints
					.get(routePoints.size() - 1).latitude
					&& device.getLongitude() == routePoints
							.get(routePoints.size() - 1).longitude)
				return;
			routePoints.add(new YWLatLng(device.getLatitude(), device
					.getLongitude()));
		} else {
			routePoints.add(new YWLatLng(device.getLatitude(), device
					.getLongitude()));
		}
	}

	/**
	 * Stored device record from DeviceDao, set in onCreate.
	 */
	private DeviceInfo currentDevice;

	/**
	 * Last address text received. It is reused while the device has not moved.
	 */
	String address;

	@Override
	public void onResponse(String url, int taskId, String result) {

		// Task ids match those given to HttpRequest in this class: 5 validates the login, 0
		// fetches the location, 1 fetches the address and 2 sends a command.
		if (taskId == 5) {
			// The result must be an integer string. Zero clears every stored login field, closes
			// all activities, stops MService and restarts at Loading in a new task.
			if (Integer.parseInt(result) == 0) {
				PreferenceStore.getInstance().putBoolean("LoginAuto", false);
				PreferenceStore.getInstance().putBoolean("IMEIRemPwd", false);
				PreferenceStore.getInstance().putBoolean("CarPlateRemPwd", false);
				PreferenceStore.getInstance().putBoolean("UserRemPwd", false);
				PreferenceStore.getInstance().putString("LoginUser", "");
				PreferenceStore.getInstance().putString("LoginUserPwd", "");
				PreferenceStore.getInstance().putString("LoginIMEI", "");
				PreferenceStore.getInstance().putString("LoginIMEIPwd", "");
				PreferenceStore.getInstance().putString("LoginCarPlate", "");
				PreferenceStore.getInstance().putString("LoginCarPlatePwd", "");
				PreferenceStore.getInstance().putString("Server", "");
				PreferenceStore.getInstance().putString("ServerPath", "");
				// Login mode 2 also clears the saved device selection for the current user id.
				if (PreferenceStore.getInstance().getInt("LoginMode") == 2)
					PreferenceStore.getInstance()
							.putIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID"), "");
				App.getInstance().finishAllActivities();
				App.clearUserCache();
				this.stopService(new Intent(activity, MService.class));
				Intent intent = new Intent(activity, Loading.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		} else {
			try {
				JSONObject json = new JSONObject(result);
				if (taskId == 0) {
					if (json.getInt("Code") == 1) {
						// Every key below must be present: a missing key throws JSONException, and
						// the rest of the response is dropped at the catch below.
						device = new DeviceDetail();
						device.setDeviceID(json.getInt("DeviceID"));
						device.setDeviceName(json.getString("DeviceName"));
						device.setDeviceUtcDate(json.getString("DeviceUtcDate"));
						device.setLatitude(json.getDouble("Latitude"));
						device.setLongitude(json.getDouble("Longitude"));
						device.setOLat(json.getDouble("OLat"));
						device.setOLng(json.getDouble("OLng"));
						device.setCourse(json.getString("Course"));
						device.setSpeed(json.getString("Speed"));
						device.setCarNowStatus(json.getString("CarNowStatus"));
						device.setStatus(json.getString("Status"));
						device.setCarStopTime(json.getString("CarStopTime"));
						device.setIsGPS(json.getInt("isGPS"));//定位类型
						LocationDao locationDao = new LocationDao();
						// Every successful fix is also written to the local location store.
						locationDao.saveLocation(device);
						// Same position as the last reply: reuse the cached address, or request
						// one if none is cached yet. New position: remember it and request an
						// address. For example, two replies at the same point make one address
						// request.
						if (lastLatLng.latitude == device
								.getLatitude()
								&& lastLatLng.longitude == device
										.getLongitude()) {
							if (TextUtils.isEmpty(address)) {
								requestAddress();
								lastLatLng.latitude = device.getLatitude();
								lastLatLng.longitude = device.getLongitude();
							} else {
								device.setAddress(address);
							}
						} else {
							lastLatLng.latitude = device.getLatitude();
							lastLatLng.longitude = device.getLongitude();
							requestAddress();
						}
						// All overlays are cleared, then the phone marker, route and device marker
						// are redrawn from scratch for this reply.
						mapView.clearOverlays();
						// Phone-relative drawing waits for the first camera-move callback.
						if (phoneLocated && device != null) {
							double lat = device.getLatitude();
							double lon = device.getLongitude();
							double distance = mapView.getDistance(new YWLatLng(
									phoneLat, phoneLng), new YWLatLng(lat,
									lon));
							// For these model numbers a fix close to the phone is redrawn at the
							// phone's position. This happens when isGPS is
							// 2 within 200 m, or 0 within 500 m. Any other case draws the phone
							// marker and the route as for other models.
							if (currentDevice.getModel() == 102 || currentDevice.getModel() == 103
									|| currentDevice.getModel() == 112 || currentDevice.getModel() == 113
									|| currentDevice.getModel() == 110 || currentDevice.getModel() == 111
									|| currentDevice.getModel() == 104 || currentDevice.getModel() == 170) {
								if (device.getIsGPS() == 2 && distance <= 200) {
									device.setLatitude(phoneLat);
									device.setLongitude(phoneLng);
								} else if (device.getIsGPS() == 0
										&& distance <= 500) {
									device.setLatitude(phoneLat);
									device.setLongitude(phoneLng);
									distanceText.setText(R.string.not_support_near);
								} else {
									mapView.addLocationMarker(phoneLat,
											phoneLng,
											R.drawable.product_people_location,
											getResources().getString(
													R.string.locationme), false);

									if (routeShown) {
										mapView.drawLine(
												new YWLatLng(phoneLat,
														phoneLng),
												new YWLatLng(lat, lon));
										distanceText.setVisibility(View.VISIBLE);
										if (distance > 1000) {
											String kmUnit = new BigDecimal(
													String.valueOf(distance / 1000))
													.setScale(
															0,
															BigDecimal.ROUND_HALF_UP)
													+ "km";
											distanceText
													.setText(getResources()
															.getString(
																	R.string.driving_num)
															+ getResources()
																	.getString(
																			R.string.driving_distance)
															+ kmUnit);
										} else {
											String mUnit = String
													.valueOf((int) distance)
													+ "m";
											distanceText
													.setText(getResources()
															.getString(
																	R.string.driving_num)
															+ getResources()
																	.getString(
																			R.string.driving_distance)
															+ mUnit);
										}
									} else
										distanceText
												.setVisibility(View.INVISIBLE);
								}

							} else {

								// Only in this branch does each fix extend the routePoints
								// polyline.
								addRoutePoint(device);
								drawRoute();

								mapView.addLocationMarker(phoneLat, phoneLng,
										R.drawable.product_people_location,
										getResources().getString(
												R.string.locationme), false);

								if (routeShown) {
									mapView.drawLine(
											new YWLatLng(phoneLat, phoneLng),
											new YWLatLng(lat, lon));
									if (distance > 1000) {
										String kmUnit = new BigDecimal(
												String.valueOf(distance / 1000))
												.setScale(0,
														BigDecimal.ROUND_HALF_UP)
												+ "km";
										distanceText
												.setText(getResources()
														.getString(
																R.string.driving_num)
														+ getResources()
																.getString(
																		R.string.driving_distance)
														+ kmUnit);
									} else {
										String mUnit = String
												.valueOf((int) distance) + "m";
										distanceText
												.setText(getResources()
														.getString(
																R.string.driving_num)
														+ getResources()
																.getString(
																		R.string.driving_distance)
														+ mUnit);
									}
								} else
									distanceText.setVisibility(View.INVISIBLE);
							}
						}
						// The camera follows the fix on the first reply and while device-follow
						// mode is on.
						if (firstLocate || followDevice) {
							mapView.moveTo(device.getLatitude(), device
									.getLongitude(), firstLocate);
							firstLocate = false;
						}
						// The marker id is the DeviceID as text, which the marker-click and
						// info-window callbacks read back. The icon comes from markerIconFor.
						mapView.addIconMarker(device.getLatitude(),
								device.getLongitude(),
								markerIconFor(device.getCarNowStatus(),
										device.getCourse()),
								String.valueOf(json.getInt("DeviceID")), false);
						// Reopens the device's window unless the user closed it through a marker
						// click.
						if (autoCenter)
							mapView.showInfoWindow(PreferenceStore.getInstance().getInt(
									"SelectDeviceID"));
					}
				} else if (taskId == 1) {
					// Task 1. A non-empty address is cached and stored on the device. An empty
					// address or a Code other than 1 falls back to coordinates.
					if (json.getInt("Code") == 1) {
						if (!TextUtils.isEmpty(json.getString("Address"))) {
							address = json.getString("Address");
							device.setAddress(address);
							infoTextView.setText(infoText
									+ getResources().getString(
											R.string.infoaddress)
									+ getResources().getString(
											R.string.driving_distance)
									+ device.getAddress());
						} else {
							DecimalFormat deviceLocation = new DecimalFormat(
									"0.0000");
							infoTextView.setText(infoText
									+ getResources().getString(
											R.string.devicesLat)
									+ getResources().getString(
											R.string.driving_distance)
									+ deviceLocation.format(device.getLatitude())
									+ "  "
									+ getResources().getString(
											R.string.devicesLng)
									+ getResources().getString(
											R.string.driving_distance)
									+ deviceLocation
											.format(device.getLongitude()));
						}
					} else {
						DecimalFormat deviceLocation = new DecimalFormat(
								"0.0000");
						infoTextView.setText(infoText
								+ getResources().getString(R.string.devicesLat)
								+ getResources().getString(
										R.string.driving_distance)
								+ deviceLocation.format(device.getLatitude())
								+ "  "
								+ getResources().getString(R.string.devicesLng)
								+ getResources().getString(
										R.string.driving_distance)
								+ deviceLocation.format(device.getLongitude()));
					}
					// updateInfoText then builds a new popup from `device`, which now carries the
					// address when one arrived, so the reopened window shows the same data.
					updateInfoText();
					if (autoCenter)
						mapView.showInfoWindow(PreferenceStore.getInstance().getInt("SelectDeviceID"));
				} else if (taskId == 2) {
					// Task 2. Code 1 means sent, 13 means an invalid command, and any other code
					// is reported as a failure.
					if (json.getInt("Code") == 1)
						MessageToast.makeText(R.string.sendcmdsucess)
								.show();
					else if (json.getInt("Code") == 13)
						MessageToast.makeText(R.string.invalidcmd)
								.show();
					else
						MessageToast.makeText(R.string.sendcmdfailed)
								.show();
				}
			} catch (JSONException e) {
				// A malformed reply is only logged, and nothing is redrawn for it.
				e.printStackTrace();
			}
		}

	}

	/**
	 * Position of the previous fix, used to decide whether a new address lookup is needed.
	 */
	YWLatLng lastLatLng = new YWLatLng();

	/**
	 * Carries the map geocoder's result to this handler's thread before the popup text is changed.
	 */
	private Handler addressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);

				// A non-empty address is cached and shown. Otherwise the txtNull text stands in
				// for it.
				if (!TextUtils.isEmpty(String.valueOf(msg.obj))) {
					address = String.valueOf(msg.obj);
					device.setAddress(address);
					infoTextView.setText(infoText
							+ getResources().getString(R.string.infoaddress)
							+ getResources().getString(R.string.driving_distance)
							+ address);
				} else {
					infoTextView.setText(infoText
							+ getResources().getString(R.string.infoaddress)
							+ getResources().getString(R.string.driving_distance)
							+ getResources().getString(R.string.txtNull));
				}
				if (autoCenter) {
					mapView.showInfoWindow(PreferenceStore.getInstance().getInt(
							"SelectDeviceID"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void requestAddress() {
		// Locales containing "zh", e.g. "zh_CN", ask the server as task 1. Others, e.g. "en_US",
		// use the map's own address lookup.
		if (Locale.getDefault().toString().contains("zh")) {
			HttpRequest task = new HttpRequest(activity, 1, false,
					"GetAddress");
			HashMap<String, Object> properties = new HashMap<String, Object>();
			properties.put("loginName",
					PreferenceStore.getInstance().getString("LoginName"));
			properties.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
			properties.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
			properties.put("deviceId", device.getDeviceID());
			properties.put("lat", String.valueOf(device.getLatitude()));
			properties.put("lng", String.valueOf(device.getLongitude()));
			properties.put("mapType", PreferenceStore.getInstance().getString("MapType"));
			properties.put("language", Locale.getDefault().toString());
			task.addListener(this);
			task.executeAsync(properties);
		} else {
			mapView.getAddress(device.getLatitude(), device.getLongitude(),
					Locale.getDefault().toString(),
					new YWMap.OnAddressResolvedListener() {

						@Override
						public void onAddressResolved(String address) {
							// The trimmed address is stored on `device`. The popup is updated only
							// if this device is still the selected one.
							device.setAddress(address.trim());
							if (device.getDeviceID() == PreferenceStore
									.getInstance().getInt("SelectDeviceID")) {
								Message msg = new Message();
								msg.obj = address;
								addressHandler.sendMessage(msg);
							}
						}
					});
		}
	}

	private void sendCommand(String type, String param, int commandFlag) {
		// Task id 2. Its reply is reported by the task-2 branch of onResponse.
		HttpRequest task = new HttpRequest(activity, 2, true,
				"SendCommand");
		HashMap<String, Object> properties = new HashMap<String, Object>();
		properties.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
		properties.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		properties.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
		properties.put("deviceId", PreferenceStore.getInstance().getInt("SelectDeviceID"));
		properties.put("commandType", type);
		properties.put("commandParam", param);
		task.addListener(this);
		task.executeAsync(properties);
	}

	// Picks the marker icon from the device model, status and heading
	private int markerIconFor(String status, String course) {
		DeviceDao deviceDao = new DeviceDao();
		DeviceInfo device = deviceDao.getDevice(PreferenceStore.getInstance().getInt("SelectDeviceID"));
		if (device.getModel() == 301) {
			if (status.equals("Move")
					|| status.equals("Stop"))
				return R.drawable.product_car2_location;
			return R.drawable.product_car2_offline;
		}
		if (device.getModel() == 302) {
			if (status.equals("Move")
					|| status.equals("Stop"))
				return R.drawable.product_motorcycle_location;
			return R.drawable.product_motorcycle_offline;
		}
		if (status.equals("Move")) {
			if (course.equals("due north"))
				return R.drawable.product_location_car_move_2;
			else if (course.equals("northeast"))
				return R.drawable.product_location_car_move_3;
			else if (course.equals("due east"))
				return R.drawable.product_location_car_move_1;
			else if (course.equals("southeast"))
				return R.drawable.product_location_car_move_6;
			else if (course.equals("due south"))
				return R.drawable.product_location_car_move_5;
			else if (course.equals("southwest"))
				return R.drawable.product_location_car_move_7;
			else if (course.equals("due west"))
				return R.drawable.product_location_car_move_8;
			else if (course.equals("northwest"))
				return R.drawable.product_location_car_move_4;
		} else if (status.equals("Stop")) {
			if (course.equals("due north"))
				return R.drawable.product_location_car_stop_2;
			else if (course.equals("northeast"))
				return R.drawable.product_location_car_stop_3;
			else if (course.equals("due east"))
				return R.drawable.product_location_car_stop_1;
			else if (course.equals("southeast"))
				return R.drawable.product_location_car_stop_6;
			else if (course.equals("due south"))
				return R.drawable.product_location_car_stop_5;
			else if (course.equals("southwest"))
				return R.drawable.product_location_car_stop_7;
			else if (course.equals("due west"))
				return R.drawable.product_location_car_stop_8;
			else if (course.equals("northwest"))
				return R.drawable.product_location_car_stop_4;
		} else {
			if (course.equals("due north"))
				return R.drawable.product_location_car_offline_2;
			else if (course.equals("northeast"))
				return R.drawable.product_location_car_offline_3;
			else if (course.equals("due east"))
				return R.drawable.product_location_car_offline_1;
			else if (course.equals("southeast"))
				return R.drawable.product_location_car_offline_6;
			else if (course.equals("due south"))
				return R.drawable.product_location_car_offline_5;
			else if (course.equals("southwest"))
				return R.drawable.product_location_car_offline_7;
			else if (course.equals("due west"))
				return R.drawable.product_location_car_offline_8;
			else if (course.equals("northwest"))
				return R.drawable.product_location_car_offline_4;
		}
		return R.drawable.product_location_car_offline;
	}

}
