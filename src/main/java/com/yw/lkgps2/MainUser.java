/*
 * Shows the signed-in user's selected tracking devices as markers on a YWMap fragment, with a left
 * drawer that holds a flattened user and device tree kept in App.getUserList(). Selection is kept
 * in PreferenceStore as a comma-separated SelectDevices string per SelectUserID plus a single
 * SelectDeviceID, and is mirrored in the DAOs' IsSelected columns. A RefreshCount timer calls
 * requestLocationList every ten seconds while the screen is resumed. Every HttpRequest reply
 * arrives in onResponse, which fills mapDevices and redraws through refreshAllMarkers. The map's
 * camera-move callback supplies the own position for the distance line and label, and a broadcast
 * receiver keeps the unread-message badge current.
 */
package com.yw.lkgps2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.database.DeviceDao;
import app.database.LocationDao;
import app.database.UserDao;

import com.yw.lkgps2.service.MService;
import com.yw.maputils.YWMap;
import com.yw.model.DeviceDetail;
import com.yw.model.DeviceInfo;
import com.yw.model.TreeNode;
import com.yw.model.YWLatLng;
import com.app.utils.App;
import com.app.utils.DateUtils;
import com.app.utils.EllipsisHelper;
import com.app.utils.PreferenceStore;
import com.app.utils.HttpRequest;
import com.yw.views.ActionSheetDialog;
import com.yw.views.MessageToast;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click, long-click and HTTP response listener for its own views and requests,
 * so onClick, onLongClick and onResponse each dispatch on a view id or a request number.
 */
public class MainUser extends BaseFragmentActivity implements View.OnClickListener, HttpRequest.ResponseListener, View.OnLongClickListener {

	/**
	 * Renders App.getUserList() as the drawer's tree rows; it must be notified after every change
	 * to that shared list.
	 */
	private DeviceListAdapter deviceListAdapter;
	/**
	 * Ten-second countdown that drives location polling. onFinish is also called directly by the
	 * refresh button, the countdown label and onResume to poll at once and start a new cycle.
	 */
	private RefreshCount refreshTime;
	/**
	 * Set in onResume and cleared in onPause and onDestroy. requestLocationList returns early
	 * while it is false, so no polling runs in the background.
	 */
	private boolean isResumed;
	private LinearLayout layout301, layout302;
	/**
	 * Device row for SelectDeviceID, loaded from deviceDao in onCreate and on the deviceStatus
	 * click. Deselecting a tree device reads its model to decide which model panel to hide.
	 */
	private DeviceInfo currDevice;
	/**
	 * Info-window body up to the direction line. updateInfoText rebuilds it for the device it is
	 * given, then appends either the address or the coordinates when it sets infoTextView.
	 */
	String infoText;
	/**
	 * Pin modes set by long-pressing locationMe or locationCar. They keep the camera on the own
	 * position or on the selected device with gestures off, and a short tap on the same button
	 * clears the pin.
	 */
	boolean isLocationCenter, isDeviceLocationCenter;
	ActionSheetDialog actionDialog;
	/**
	 * Rotating index into the split SelectDevices list, advanced by pickNextDevice so that each
	 * locationCar tap moves on to the next selected device.
	 */
	private int splitIndex;
	/**
	 * Map fragment created and attached in initMap; the listeners set in onCreate are registered
	 * on it.
	 */
	YWMap map;
	// 用于完全退出
	private long exitTime;
	/**
	 * Set to this in onCreate and used as the context for intents, inflaters and HTTP clients,
	 * including from the inner listeners.
	 */
	public Activity activity;
	/********************* 侧滑框：Left ************************************/
	private DrawerLayout drawerWrapper;
	/**
	 * rightinfo is the view passed to map.isPointInView when the tree checks whether a selected
	 * device is currently visible.
	 */
	private RelativeLayout leftDrawer, rightinfo;
	/**
	 * Drawer that the back key closes. In the shown code it is only ever assigned leftDrawer.
	 */
	private View openedDrawerContent;
	private TextView userName, infoTextView, countdown, unRead, clearAllNav, distanceText;
	private Button track, status, more;
	private ImageView avatarImage;
	private View pop;
	private ListView deviceTreeListView;
	private CheckBox showTraffic;
	/**
	 * Own position copied from the camera-move callback; it is meaningful only once hasMyLocation
	 * is true.
	 */
	private double myLatitude, myLongitude;
	/**
	 * Latest fix per device id for the devices drawn on the map. GetLocationList replies fill it
	 * for every selected device, and GetLocation replies fill it only for SelectDeviceID.
	 * Deselecting and clear-all remove entries.
	 */
	private Map<Integer, DeviceDetail> mapDevices;

	/*********************** 加载本地SQLite数据库 **************************/
	private DeviceDao deviceDao;
	private UserDao userDao;
	private LocationDao locationDao;

	/**
	 * drawerOpen picks whether the menu button opens or closes the left drawer next.
	 */
	private boolean drawerOpen = false;
	/**
	 * True while no drawer is open. onKeyDown uses it to choose between the double-back exit and
	 * closing the drawer.
	 */
	private boolean idle = true;
	/**
	 * True until the first GetLocationList reply has been drawn. That refresh moves the camera and
	 * passes true as moveTo's third argument. A ChangeID result sets it again.
	 */
	private boolean firstLoc = true;
	/**
	 * Becomes true on the first camera-move callback; the own-location marker, distance line and
	 * fit-all only use the own position after that.
	 */
	private boolean hasMyLocation = false;
	/**
	 * Whether refreshes reopen the selected device's info window. Tapping the selected marker sets
	 * it from which part was hit; selecting or locating another device sets it to true.
	 */
	private boolean followDevice = true;

	/**
	 * Registered in onCreate for the unread-message action and unregistered in onDestroy; each
	 * broadcast recomputes the badge from PreferenceStore.
	 */
	private BroadcastReceiver unReadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateUnreadBadge();
		}
	};

	// Refreshes the info window once a reverse-geocoded address arrives
	private Handler mRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// The message payload is unused. The selected device is read back from mapDevices,
				// and any exception, such as a missing entry reaching updateInfoText, is printed
				// and dropped.
				updateInfoText(mapDevices.get(PreferenceStore.getInstance().getInt("SelectDeviceID")));
				if (followDevice) {
					map.showInfoWindow(PreferenceStore.getInstance().getInt("SelectDeviceID"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Handles the SearchDevice result (request code 0). The tree is reset to the chosen user and
	 * that user's devices are requested; the map is cleared when the user has nothing selected,
	 * and ChangeID 1 starts location polling from scratch.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK) {

			// The tree shrinks to just the selected user's row. The GetDeviceList reply handled
			// under which 1 later replaces or extends that row with its children.
			App.getUserList().clear();
			App.getUserList().add(userDao.loadUserItem(PreferenceStore.getInstance().getInt("SelectUserID")));
			requestDeviceList(PreferenceStore.getInstance().getInt("SelectUserID"), PreferenceStore.getInstance().getIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID")));
			if (TextUtils.isEmpty(PreferenceStore.getInstance().getIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID")))) {
				mapDevices.clear();
				map.clearOverlays();
			}
			// ChangeID 1 resets firstLoc, so the next location reply moves the camera as on first
			// start.
			if (data.getIntExtra("ChangeID", 0) == 1) {

				firstLoc = true;
				requestLocationList();
			}
		}
	}

	/**
	 * Single dispatcher for the buttons wired in onCreate and for the info-window buttons wired in
	 * initPopupView. Most entries open another screen for the current SelectDeviceID.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.healthyBtn:
			case R.id.healthyBtnMoto:

				intent = new Intent(activity, Healthy.class);
				intent.putExtra("DeviceID", PreferenceStore.getInstance().getInt("SelectDeviceID"));
				startActivity(intent);
				break;
			case R.id.deviceCmd:

				intent = new Intent(activity, Instructions.class);
				intent.putExtra("DeviceID", PreferenceStore.getInstance().getInt("SelectDeviceID"));
				startActivity(intent);
				break;
			case R.id.linkVoiceButton:
			case R.id.linkVoiceButtonMoto:

				intent = new Intent(activity, Audio2.class);
				intent.putExtra("DeviceID", PreferenceStore.getInstance().getInt("SelectDeviceID"));
				startActivity(intent);
				break;
			case R.id.deviceStatus:

				// Model 77 opens MotorcycleStatus, 76 opens CarStatus and any other model opens
				// MainDevice. The same split chooses the button label in initPopupView and
				// showDeviceActionDialog.
				currDevice = deviceDao.getDevice(PreferenceStore.getInstance().getInt("SelectDeviceID"));
				if (currDevice.getModel() == 77) {

					intent = new Intent(activity, MotorcycleStatus.class);
					startActivity(intent);
				} else if (currDevice.getModel() == 76) {

					intent = new Intent(activity, CarStatus.class);
					startActivity(intent);
				} else {

					startActivity(new Intent(activity, MainDevice.class));
				}
				break;
			case R.id.historyTrack:

				startActivity(new Intent(activity, HistoryTrack.class));
				break;
			// 打开侧滑框
			case R.id.menuBtn:

				// The drawerOpen flag, not the drawer's own state, decides whether this tap opens
				// or closes. DrawerStateListener keeps the flag in step when the drawer opens or
				// closes by other means.
				if (openedDrawerContent == leftDrawer) {
					if (!drawerOpen) {
						drawerWrapper.openDrawer(leftDrawer);
						drawerOpen = true;
						openedDrawerContent = leftDrawer;
					} else {
						drawerWrapper.closeDrawer(leftDrawer);
						drawerOpen = false;
					}
				}
				break;
			case R.id.locationCar:

				// A tap while pinned on the device releases the pin, turns the three location
				// buttons off and restores gestures. Otherwise, unless pinned on the own position,
				// the tap cycles to the next selected device.
				if (isDeviceLocationCenter) {

					((ImageButton) findViewById(R.id.locationMe)).setImageResource(R.drawable.product_locationcar_me_off);
					((ImageButton) findViewById(R.id.locationCar)).setImageResource(R.drawable.product_locationcar_off);
					((ImageButton) findViewById(R.id.routeCalc)).setImageResource(R.drawable.product_locationmecar_off);
					isDeviceLocationCenter = false;
					map.setGesturesEnabled(true);
					break;
				}
				if (!isLocationCenter) {
					showSelectedDevices();
				}
				break;
			case R.id.routeCalc:

				Iterator<Map.Entry<Integer, DeviceDetail>> iterator;
				// Fit-all does nothing while either pin is on. The span covers every mapped device
				// plus the own position once it is known.
				if (isLocationCenter || isDeviceLocationCenter) {
					return;
				}
				// The points list collects the current fix of every entry in mapDevices; iteration
				// order does not matter for a bounds fit.
				iterator = mapDevices.entrySet().iterator();
				List<YWLatLng> latLngs = new ArrayList<>();
				while (iterator.hasNext()) {
					DeviceDetail detail = iterator.next().getValue();
					YWLatLng latLng = new YWLatLng(detail.getLatitude(), detail.getLongitude());
					latLngs.add(latLng);
				}
				if (hasMyLocation) {
					latLngs.add(new YWLatLng(myLatitude, myLongitude));
				}
				map.fitBounds(latLngs);
				break;
			case R.id.locationMe:
				// Does nothing until an own position is known. A tap while pinned on the own
				// position releases the pin. Otherwise, unless pinned on a device, the camera
				// moves to the own position, with the third argument true only below zoom 12.
				if (hasMyLocation) {
					if (isLocationCenter) {

						((ImageButton) findViewById(R.id.locationMe)).setImageResource(R.drawable.product_locationcar_me_off);
						((ImageButton) findViewById(R.id.locationCar)).setImageResource(R.drawable.product_locationcar_off);
						((ImageButton) findViewById(R.id.routeCalc)).setImageResource(R.drawable.product_locationmecar_off);
						isLocationCenter = false;
						map.setGesturesEnabled(true);
					} else if (!isDeviceLocationCenter) {
						map.moveTo(myLatitude, myLongitude, map.getZoom() < 12.0f);
					}
				}
				break;
			case R.id.deviceMore:

				startActivity(new Intent(activity, More.class));
				break;
			case R.id.locationCarNav:

				// Navigates to the selected device's OLat and OLng. openMapNavigation returns
				// without action when that device has no fix in mapDevices.
				openMapNavigation(mapDevices.get(PreferenceStore.getInstance().getInt("SelectDeviceID")));
				break;
			case R.id.unlockCar:

				// Sends command type CR with an empty parameter to SelectDeviceID. The button is
				// visible only when updateTrackVisibility finds ShowDW 1 for that device.
				sendCommand("CR", "", 0);
				break;
			case R.id.msgCenterButton:
				// The stored unread count for this user is zeroed before the message centre opens,
				// so onResume's badge update hides the badge on return.
				PreferenceStore.getInstance().putLoginModeInt("UnReadMsg", PreferenceStore.getInstance().getInt("SelectUserID"), 0);
				intent = new Intent(activity, MsgCenter.class);
				startActivity(intent);
				overridePendingTransition(2130771990, 2130771991);
				break;
			case R.id.mapZoomIn:

				map.zoomIn();
				break;
			case R.id.mapZoomOut:
				map.zoomOut();
				break;
			case R.id.mapTypes:

				// The checkbox has already toggled when the click arrives, so its current state
				// switches the traffic layer on or off.
				map.setTrafficEnabled(showTraffic.isChecked());
				break;
			case R.id.img_icon:

				intent = new Intent(activity, UserInfo.class);
				startActivity(intent);
				overridePendingTransition(2130771990, 2130771991);
				break;
			case R.id.clear_all:

				// Deselects everything and clears the map, then hides the unlock button outright.
				clearAllSelections();
				updateTrackVisibility(true);
				break;
			case R.id.refreshBtn:

				// Calling onFinish directly polls now and then starts the countdown again from ten
				// seconds.
				refreshTime.onFinish();
				break;
			case R.id.searchDeviceBtn:

				intent = new Intent(activity, SearchDevice.class);
				// Request code 0 is the one onActivityResult handles.
				startActivityForResult(intent, 0);
				break;
			case R.id.loginOut:

				intent = new Intent(activity, Setting.class);
				startActivity(intent);
				overridePendingTransition(2130771992, 2130771993);
				break;
			case R.id.countdown:

				refreshTime.onFinish();
				break;
			default:
				break;
		}
	}

	/**
	 * Wires the views and the map fragment with its callbacks, loads the DAOs and the tree
	 * adapter, then starts polling, the optional notification service, the unread receiver and the
	 * login check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final String selectedDevices;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_user);
		App.getInstance().addActivity(this);
		activity = this;
		findViewById(R.id.menuBtn).setOnClickListener(this);
		findViewById(R.id.msgCenterButton).setOnClickListener(this);
		findViewById(R.id.locationMe).setOnClickListener(this);
		findViewById(R.id.locationCar).setOnClickListener(this);
		findViewById(R.id.routeCalc).setOnClickListener(this);
		findViewById(R.id.loginOut).setOnClickListener(this);
		findViewById(R.id.searchDeviceBtn).setOnClickListener(this);
		findViewById(R.id.mapZoomIn).setOnClickListener(this);
		findViewById(R.id.mapZoomOut).setOnClickListener(this);
		findViewById(R.id.locationCarNav).setOnClickListener(this);
		findViewById(R.id.refreshBtn).setOnClickListener(this);
		findViewById(R.id.unlockCar).setOnClickListener(this);
		findViewById(R.id.locationMe).setOnLongClickListener(this);
		findViewById(R.id.locationCar).setOnLongClickListener(this);
		layout301 = (LinearLayout) findViewById(R.id.car_model);
		layout302 = (LinearLayout) findViewById(R.id.moto_model);
		findViewById(R.id.deviceCmd).setOnClickListener(this);
		findViewById(R.id.linkVoiceButton).setOnClickListener(this);
		findViewById(R.id.linkVoiceButtonMoto).setOnClickListener(this);
		findViewById(R.id.healthyBtn).setOnClickListener(this);
		findViewById(R.id.healthyBtnMoto).setOnClickListener(this);
		avatarImage = (ImageView) findViewById(R.id.img_icon);
		avatarImage.setOnClickListener(this);
		// A custom avatar is loaded from the stored file when the file exists, with the bundled
		// header image as fallback. When no custom avatar is set, the style's default avatar is
		// used.
		File picFile = new File(PreferenceStore.avatarFilePath);
		if (PreferenceStore.getInstance().isHeadPortraitSet()) {

			if (picFile.exists()) {
				Uri uri = Uri.fromFile(picFile);
				avatarImage.setImageURI(uri);
			} else {
				avatarImage.setImageResource(R.drawable.header);
			}

		} else {
			avatarImage.setImageResource(App.getInstance().getStyleConfig().getDefaultAvatarRes());
		}

		distanceText = (TextView) findViewById(R.id.driving_num);
		userName = (TextView) findViewById(R.id.user_name);
		countdown = (TextView) findViewById(R.id.countdown);
		countdown.setOnClickListener(this);
		unRead = (TextView) findViewById(R.id.unReadMsg);
		clearAllNav = (TextView) findViewById(R.id.clear_all);
		clearAllNav.setOnClickListener(this);
		deviceTreeListView = (ListView) findViewById(R.id.device_tree);
		showTraffic = (CheckBox) findViewById(R.id.mapTypes);
		showTraffic.setOnClickListener(this);
		// 实例化DrawerLayout布局
		drawerWrapper = (DrawerLayout) findViewById(R.id.drawer_layout);
		leftDrawer = (RelativeLayout) findViewById(R.id.left_drawer);
		// The drawer content starts as the left drawer, which both the menu button and the back
		// key act on.
		openedDrawerContent = leftDrawer;
		rightinfo = (RelativeLayout) findViewById(R.id.right_info);
		drawerWrapper.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		// 设置DrawerLayout的监听
		drawerWrapper.setDrawerListener(new DrawerStateListener());
		// 设置手势不可用
		drawerWrapper.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		// The map fragment must exist before the listeners below are attached to it.
		initMap();
		// Each callback is treated as a fresh own position. The location marker is redrawn, a
		// position pin re-centres on it, and the line and distance to the selected device are
		// refreshed when that device has a fix.
		map.setOnCameraMoveListener(new YWMap.OnCameraMoveListener() {

			@Override
			public void onCameraMove(double lat, double lng) {

				myLatitude = lat;
				myLongitude = lng;
				hasMyLocation = true;
				map.addLocationMarker(myLatitude, myLongitude, R.drawable.product_people_location, getResources().getString(R.string.my_location), false);

				if (isLocationCenter) {

					map.moveTo(myLatitude, myLongitude, false);
				}
				if (mapDevices.get(PreferenceStore.getInstance().getInt("SelectDeviceID")) != null) {

					double destLat = mapDevices.get(PreferenceStore.getInstance().getInt("SelectDeviceID")).getLatitude();
					double destLng = mapDevices.get(PreferenceStore.getInstance().getInt("SelectDeviceID")).getLongitude();

					map.drawLine(new YWLatLng(myLatitude, myLongitude), new YWLatLng(destLat, destLng));
					double distance = map.getDistance(new YWLatLng(myLatitude, myLongitude), new YWLatLng(destLat, destLng));
					// Distances above 1000 m are shown in whole kilometres rounded half up: 2499 m
					// gives 2.499, which shows as 2km, and 2500 m shows as 3km. Shorter distances
					// are whole metres truncated, so 812.7 shows as 812m and exactly 1000 shows as
					// 1000m.
					if (distance > 1000) {
						BigDecimal b = new BigDecimal(String.valueOf(distance / 1000));
						String unit = "km";
						String validDistance = b.setScale(0, BigDecimal.ROUND_HALF_UP) + unit;
						distanceText.setText(getResources().getString(R.string.distance) + getResources().getString(R.string.mh) + validDistance);
					} else {

						String unit = "m";
						String validDistance = (int) distance + unit;
						distanceText.setText(getResources().getString(R.string.distance) + getResources().getString(R.string.mh) + validDistance);
					}
				}
			}
		});
		// Marker tags are device ids as text. Tapping the selected device sets followDevice from
		// whether its info part was hit. Tapping another device makes it the selection, redraws
		// its markers, marks it selected on the map, redraws the distance line and consumes the
		// click.
		map.setOnMarkerClickListener(new YWMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(String tag, boolean isInfo) {

				if (Integer.valueOf(tag) == null) {

					return isInfo;
				} else {
					// The boxed Integer is unboxed for the comparison with the int preference, so
					// the ids are compared by value.
					if (Integer.valueOf(tag) == PreferenceStore.getInstance().getInt("SelectDeviceID")) {
						followDevice = !isInfo;
						return !isInfo;
					} else {

						// The tapped device's fix is read from mapDevices, and its model is stored
						// as the select mode that showSelectedDevices reuses for a single
						// selection.
						PreferenceStore.getInstance().putInt("SelectDeviceID", Integer.valueOf(tag));
						PreferenceStore.getInstance().setSelectDeviceMode(mapDevices.get(PreferenceStore.getInstance().getInt("SelectDeviceID")).getModel());
						updateTrackVisibility(false);
						followDevice = true;
						map.addTextMarker(mapDevices.get(PreferenceStore.getInstance().getInt("SelectDeviceID")).getLatitude(),
								mapDevices.get(PreferenceStore.getInstance().getInt("SelectDeviceID")).getLongitude(),
								createMarkerView(mapDevices.get(PreferenceStore.getInstance().getInt("SelectDeviceID"))),
								String.valueOf(PreferenceStore.getInstance().getInt("SelectDeviceID")), false);
						map.addIconMarker(mapDevices.get(PreferenceStore.getInstance().getInt("SelectDeviceID")).getLatitude(),
								mapDevices.get(PreferenceStore.getInstance().getInt("SelectDeviceID")).getLongitude(),
								getDeviceIconRes(mapDevices.get(PreferenceStore.getInstance().getInt("SelectDeviceID")).getCarNowStatus(),
										mapDevices.get(PreferenceStore.getInstance().getInt("SelectDeviceID")).getCourse(),
										mapDevices.get(PreferenceStore.getInstance().getInt("SelectDeviceID")).getIcon()),
								String.valueOf(PreferenceStore.getInstance().getInt("SelectDeviceID")), false);

						map.selectMarker(PreferenceStore.getInstance().getInt("SelectDeviceID"));
						if (hasMyLocation && mapDevices.get(PreferenceStore.getInstance().getInt("SelectDeviceID")) != null) {

							double destLat = mapDevices.get(PreferenceStore.getInstance().getInt("SelectDeviceID")).getLatitude();
							double destLng = mapDevices.get(PreferenceStore.getInstance().getInt("SelectDeviceID")).getLongitude();

							map.drawLine(new YWLatLng(myLatitude, myLongitude), new YWLatLng(destLat, destLng));
							double distance = map.getDistance(new YWLatLng(myLatitude, myLongitude), new YWLatLng(destLat, destLng));
							if (distance > 1000) {
								BigDecimal b = new BigDecimal(String.valueOf(distance / 1000));
								String unit = "km";
								String validDistance = b.setScale(0, BigDecimal.ROUND_HALF_UP) + unit;
								distanceText.setText(getResources().getString(R.string.distance) + getResources().getString(R.string.mh) + validDistance);
							} else {

								String unit = "m";
								String validDistance = (int) distance + unit;
								distanceText.setText(getResources().getString(R.string.distance) + getResources().getString(R.string.mh) + validDistance);
							}
						}
					}
					return true;
				}

			}
		});
		locationDao = new LocationDao();
		mapDevices = new HashMap<Integer, DeviceDetail>();
		// Selection string of the current user. It is final so that the map-ready callback below
		// can test it.
		selectedDevices = PreferenceStore.getInstance().getIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID"));
		if (!TextUtils.isEmpty(selectedDevices)) {

			requestLocationList();
		}

		map.setOnMapReadyListener(new YWMap.OnMapReadyListener() {
			@Override
			public void onCreate() {
				// With nothing selected, the map starts at zoom 3. The left drawer is opened with
				// drawerOpen set, so the next menu tap closes it.
				if (TextUtils.isEmpty(selectedDevices)) {
					map.setZoom(3.0f);
					drawerWrapper.openDrawer(leftDrawer);
					drawerOpen = true;
					idle = true;
					openedDrawerContent = leftDrawer;
				}
				// The map's built-in controls are turned off; this screen supplies its own zoom,
				// location and fit buttons.
				map.setUiControlsEnabled(false);
			}

		});
		// For a device tag, the info window is the pop view that updateInfoText has just rebuilt
		// from that device's mapDevices entry.
		map.setInfoWindowAdapter(new YWMap.OnInfoWindowAdapter() {

			@Override
			public View getInfoWindow(String tag, double lat, double lng) {

				if (Integer.valueOf(tag) == null) {
					return null;
				} else {
					updateInfoText(mapDevices.get(Integer.valueOf(tag)));
					return pop;
				}
			}

		});

		// Only with MapTypeInt 3 is a map-type callback installed, and it opens the action sheet
		// for the device whose tag it reports. initPopupView also checks this value to swap the
		// trip row for the history entry.
		if (PreferenceStore.getInstance().getInt("MapTypeInt") == 3) {
			map.setOnMapTypeChangeListener(new YWMap.OnMapTypeChangeListener() {

				@Override
				public void onMapTypeChanged(int tag) {
					showDeviceActionDialog(tag);
				}
			});
		}

		userDao = new UserDao();
		deviceDao = new DeviceDao();
		// The initial model panel comes from the stored SelectDeviceID's device row.
		currDevice = deviceDao.getDevice(PreferenceStore.getInstance().getInt("SelectDeviceID"));
		updateModelPanel(currDevice.getModel());

		deviceListAdapter = new DeviceListAdapter(this);
		deviceTreeListView.setAdapter(deviceListAdapter);

		// Rows are either user nodes (type 0) or device nodes. A user row collapses when the next
		// row is deeper; otherwise it expands from SQLite if already loaded, or from the server. A
		// device row toggles its selection, then the SelectDevices string, the DAO and the parent
		// ticks are updated.
		deviceTreeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				if (App.getUserList().get(position).type == 0) {

					if (position != App.getUserList().size() - 1) {

						// A following row with a greater Level means this user is expanded, for
						// example a user at Level 0 followed by a device at Level 1.
						if (App.getUserList().get(position).Level < App.getUserList().get(position + 1).Level) {
							removeChildItems(position);

							deviceListAdapter.notifyDataSetChanged();
						} else {
							// An already loaded user expands from the local tables, with child
							// users first and then its devices, inserted right after its row.
							if (App.getUserList().get(position).mUserModel.isIsLoad()) {

								List<TreeNode> list = userDao.loadChildItems(App.getUserList().get(position).mUserModel.getUserID());
								list.addAll(deviceDao.getDevicesByParent(App.getUserList().get(position).mUserModel.getUserID()));
								App.getUserList().addAll(position + 1, list);
								deviceListAdapter.notifyDataSetChanged();
							} else {
								// An unloaded user is fetched from the server, and the which 1
								// branch of onResponse puts the reply into the tree. The selected
								// user id is switched to this user, and the selection string is
								// stored through setSelectDevices.
								requestDeviceList(App.getUserList().get(position).mUserModel.getUserID(),
										PreferenceStore.getInstance().getIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID")));
								PreferenceStore.getInstance().setSelectUserId(App.getUserList().get(position).mUserModel.getUserID());
								PreferenceStore.getInstance().setSelectDevices(PreferenceStore.getInstance().getIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID")));
							}
						}
					} else {
						// The last row has no following row, so it can only expand. Its children
						// are appended at the end of the list.
						if (App.getUserList().get(position).mUserModel.isIsLoad()) {

							List<TreeNode> list = userDao.loadChildItems(App.getUserList().get(position).mUserModel.getUserID());
							list.addAll(deviceDao.getDevicesByParent(App.getUserList().get(position).mUserModel.getUserID()));
							App.getUserList().addAll(list);
							deviceListAdapter.notifyDataSetChanged();
						} else {
							requestDeviceList(App.getUserList().get(position).mUserModel.getUserID(),
									PreferenceStore.getInstance().getIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID")));
						}
					}
				} else {

					// Tapping an already selected device first checks whether it is visible.
					// Off-screen, it is re-centred and made current instead of being deselected.
					if (App.getUserList().get(position).IsSelect) {

						if (mapDevices.get(App.getUserList().get(position).mDeviceModel.getDeviceID()) != null) {

							// An already selected device outside the visible area is centred instead of deselected
							if (!map.isPointInView(mapDevices.get(App.getUserList().get(position).mDeviceModel.getDeviceID()).getLatitude(),
									mapDevices.get(App.getUserList().get(position).mDeviceModel.getDeviceID()).getLongitude(),
									rightinfo)) {
								map.moveTo(mapDevices.get(App.getUserList().get(position).mDeviceModel.getDeviceID()).getLatitude(),
										mapDevices.get(App.getUserList().get(position).mDeviceModel.getDeviceID()).getLongitude(),
										map.getZoom() < 12.0f);
								PreferenceStore.getInstance().putInt("SelectDeviceID", App.getUserList().get(position).mDeviceModel.getDeviceID());
								PreferenceStore.getInstance().setSelectDeviceMode(App.getUserList().get(position).mDeviceModel.getModel());

								// Its markers are removed and redrawn from the cached fix before
								// the info window is opened for it.
								map.removeTextMarker(App.getUserList().get(position).mDeviceModel.getDeviceID());
								map.removeIconMarker(App.getUserList().get(position).mDeviceModel.getDeviceID());
								map.addTextMarker(mapDevices.get(App.getUserList().get(position).mDeviceModel.getDeviceID()).getLatitude(),
										mapDevices.get(App.getUserList().get(position).mDeviceModel.getDeviceID()).getLongitude(),
										createMarkerView(mapDevices.get(App.getUserList().get(position).mDeviceModel.getDeviceID())),
										String.valueOf(App.getUserList().get(position).mDeviceModel.getDeviceID()), false);
								map.addIconMarker(mapDevices.get(App.getUserList().get(position).mDeviceModel.getDeviceID()).getLatitude(), mapDevices.get(App.getUserList().get(position).mDeviceModel.getDeviceID()).getLongitude(),
										getDeviceIconRes(mapDevices.get(App.getUserList().get(position).mDeviceModel.getDeviceID()).getCarNowStatus(),
												mapDevices.get(App.getUserList().get(position).mDeviceModel.getDeviceID()).getCourse(),
												mapDevices.get(App.getUserList().get(position).mDeviceModel.getDeviceID()).getIcon()),
										String.valueOf(App.getUserList().get(position).mDeviceModel.getDeviceID()), false);
								map.showInfoWindow(PreferenceStore.getInstance().getInt("SelectDeviceID"));

								if (hasMyLocation && mapDevices.get(PreferenceStore.getInstance().getInt("SelectDeviceID")) != null) {

									double destLat = mapDevices.get(PreferenceStore.getInstance().getInt("SelectDeviceID")).getLatitude();
									double destLng = mapDevices.get(PreferenceStore.getInstance().getInt("SelectDeviceID")).getLongitude();

									map.drawLine(new YWLatLng(myLatitude, myLongitude), new YWLatLng(destLat, destLng));
									double distance = map.getDistance(new YWLatLng(myLatitude, myLongitude), new YWLatLng(destLat, destLng));
									if (distance > 1000) {
										BigDecimal b = new BigDecimal(String.valueOf(distance / 1000));
										String unit = "km";
										String validDistance = b.setScale(0, BigDecimal.ROUND_HALF_UP) + unit;
										distanceText.setText(getResources().getString(R.string.distance) + getResources().getString(R.string.mh) + validDistance);
									} else {

										String unit = "m";
										String validDistance = (int) distance + unit;
										distanceText.setText(getResources().getString(R.string.distance) + getResources().getString(R.string.mh) + validDistance);
									}
								}

								updateModelPanel(App.getUserList().get(position).mDeviceModel.getModel());
								return;
							}
						}

						// Deselect path: the model panel of the cached currDevice is hidden, the
						// node is unticked, its fix leaves mapDevices, and the map is redrawn,
						// moving the camera only when pinned on a device.
						if (currDevice.getModel() == 301) {
							layout301.setVisibility(View.INVISIBLE);
						}
						if (currDevice.getModel() == 302) {
							layout302.setVisibility(View.INVISIBLE);
						}
						App.getUserList().get(position).mDeviceModel.setIsSelected("0");

						App.getUserList().get(position).IsSelect = false;
						mapDevices.remove(App.getUserList().get(position).mDeviceModel.getDeviceID());
						distanceText.setText(getResources().getString(R.string.distance));
						refreshAllMarkers(isDeviceLocationCenter);

						ContentValues uCond = new ContentValues();
						uCond.put("IsSelected", (App.getUserList().get(position).IsSelect) ? "1" : "0");
						deviceDao.updateDevice(App.getUserList().get(position).mDeviceModel.getDeviceID(), uCond);
					} else {

						// 用户选择的设备不能超过50个
						if (PreferenceStore.getInstance().getIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID")).split(",").length >= 50) {
							// Reached when the stored string holds 50 or more comma-separated
							// entries; an empty string still splits into one element.
							MessageToast.makeText(R.string.select_top).show();
							return;
						}
						// A device whose status is LoggedOff is refused with a toast and stays
						// unselected.
						if (App.getUserList().get(position).mDeviceModel.getCarNowStatus().equals("LoggedOff")) {

							App.getUserList().get(position).mDeviceModel.setIsSelected("0");
							MessageToast.makeText("Logged Off").show();
							return;
						}
						// Select path: the node is ticked, GetLocation is requested for just this
						// device, and it becomes SelectDeviceID. Its markers appear once the which
						// 0 reply arrives.
						App.getUserList().get(position).mDeviceModel.setIsSelected("1");
						App.getUserList().get(position).IsSelect = true;
						requestLocation(App.getUserList().get(position).mDeviceModel.getDeviceID());
						PreferenceStore.getInstance().putInt("SelectDeviceID", App.getUserList().get(position).mDeviceModel.getDeviceID());
						PreferenceStore.getInstance().setSelectDeviceMode(App.getUserList().get(position).mDeviceModel.getModel());

						ContentValues uCond = new ContentValues();
						uCond.put("IsSelected", (App.getUserList().get(position).IsSelect) ? "1" : "0");
						deviceDao.updateDevice(App.getUserList().get(position).mDeviceModel.getDeviceID(), uCond);

						DeviceInfo device = deviceDao.getDevice(PreferenceStore.getInstance().getInt("SelectDeviceID"));
						updateModelPanel(device.getModel());
					}

					// The selection string is rebuilt. Selecting appends ",id", and deselecting
					// drops the exact entry, so "3,30,33" less 3 gives "30,33". Deselecting a lone
					// id leaves newSelectedDevices empty.
					String selectDevices = PreferenceStore.getInstance().getIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID")), newSelectedDevices = "";
					boolean isRemoved = false;
					if (!TextUtils.isEmpty(selectDevices)) {

						if (App.getUserList().get(position).IsSelect) {

							newSelectedDevices = selectDevices + "," + String.valueOf(App.getUserList().get(position).mDeviceModel.getDeviceID());
						} else {

							if (selectDevices.contains(",")) {
								String[] str = selectDevices.split(",");
								for (int i = 0; i < str.length; i++) {
									if (str[i].equals(String.valueOf(App.getUserList().get(position).mDeviceModel.getDeviceID()))) {
										continue;
									}

									if (!TextUtils.isEmpty(newSelectedDevices)) {
										newSelectedDevices += "," + str[i];
									} else {
										newSelectedDevices += str[i];
									}

								}
							}
							isRemoved = true;
						}

					} else {
						// With an empty selection, the first pick is stored alone, with no leading
						// comma.
						newSelectedDevices = String.valueOf(App.getUserList().get(position).mDeviceModel.getDeviceID());
					}
					PreferenceStore.getInstance().putIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID"), newSelectedDevices);

					// On deselect the unlock button is hidden; otherwise its visibility is
					// recomputed for the new SelectDeviceID.
					updateTrackVisibility(isRemoved);
					if (!TextUtils.isEmpty(newSelectedDevices)) {

						// clear_all is drawn active while anything is selected and gray otherwise,
						// as refreshUserPanel also does.
						clearAllNav.setTextColor(getResources().getColor(R.drawable.text_active));
					} else {
						clearAllNav.setTextColor(getResources().getColor(R.color.gray));
					}

					// Parent user ticks are recomputed up the tree before the list redraws.
					updateParentSelection(position);
					deviceListAdapter.notifyDataSetChanged();

				}
			}
		});

		// Long-pressing a device row opens More for that device. User rows still consume the press
		// but do nothing.
		deviceTreeListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				if (App.getUserList().get(position).type != 0) {

					Intent more = new Intent(activity, More.class);
					more.putExtra("DeviceID", App.getUserList().get(position).mDeviceModel.getDeviceID());
					startActivity(more);

				}
				return true;
			}
		});
		// Counts down ten seconds, ticking every second to update the label; RefreshCount restarts
		// itself when it finishes.
		refreshTime = new RefreshCount(10000, 1000);
		refreshTime.start();

		// The IsNoti preference starts MService; API 26 and later need startForegroundService for
		// this.
		if (PreferenceStore.getInstance().getBoolean("IsNoti")) {
			Intent service = new Intent(this, MService.class);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

				startForegroundService(service);
			} else {
				startService(service);
			}
		}

		// The receiver, the pending message-centre jump, the unlock button state and the login
		// check run last, once the views and DAOs they use exist.
		registerReceiver();
		openMsgCenterIfNeeded();
		updateTrackVisibility(false);
		requestValidLogin();
	}

	/**
	 * Marks the screen as not resumed and drops the unread receiver.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isResumed = false;
		// 取消注册的广播
		unRegisterReceiver();
	}

	/**
	 * Back twice within two seconds exits. The first press shows a hint and records the time, and
	 * a second press within 2000 ms finishes and ends the process. For example, presses at t and
	 * t+1500 ms exit, while t+2500 ms only shows the hint again.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (idle) {
				// exitTime starts at 0, so the very first press is always more than 2000 ms after
				// it and shows the hint.
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					MessageToast.makeText(R.string.press_exit).show();
					exitTime = System.currentTimeMillis();
				} else {

					finish();
					overridePendingTransition(2130771997, 2130771996);
					System.exit(0);
					super.onBackPressed();
				}
			} else {
				// While idle is false, back only closes the drawer content and never exits.
				drawerWrapper.closeDrawer(openedDrawerContent);
			}
			return true;// 不再执行后续操作
		} else {

			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Long-presses set the pin modes. locationCar pins on the selected device if it has a fix, and
	 * locationMe pins on the own position if one is known. Both switch the three button icons on,
	 * move the camera and lock gestures.
	 */
	@Override
	public boolean onLongClick(View view) {

		switch (view.getId()) {

			case R.id.locationCar:

				DeviceDetail model = mapDevices.get(PreferenceStore.getInstance().getInt("SelectDeviceID"));
				if (model != null) {
					isDeviceLocationCenter = true;
					((ImageButton) findViewById(R.id.locationMe)).setImageResource(R.drawable.product_locationcar_me_on_gps);
					((ImageButton) findViewById(R.id.locationCar)).setImageResource(R.drawable.product_locationcar_me_on);
					((ImageButton) findViewById(R.id.routeCalc)).setImageResource(R.drawable.product_locationmecar_on);

					map.moveTo(model.getLatitude(), model.getLongitude(), map.getZoom() < 12.0f);
					map.setGesturesEnabled(false);
				}
				break;
			case R.id.locationMe:
				if (hasMyLocation) {
					isLocationCenter = true;
					((ImageButton) findViewById(R.id.locationMe)).setImageResource(R.drawable.product_locationcar_me_on);
					((ImageButton) findViewById(R.id.locationCar)).setImageResource(R.drawable.product_locationcar_on);
					((ImageButton) findViewById(R.id.routeCalc)).setImageResource(R.drawable.product_locationmecar_on);
					map.moveTo(myLatitude, myLongitude, map.getZoom() < 12.0f);
					map.setGesturesEnabled(false);
				}
				break;
		}
		// 最后一定要返回ture 进行拦截效果
		return true;
	}

	/**
	 * Stops the countdown and marks the screen paused, so requestLocationList refuses to poll
	 * until onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isResumed = false;
		refreshTime.cancel();
	}

	/**
	 * Polls at once and restarts the countdown, then refreshes the name, colours, badge and unlock
	 * button.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
		refreshTime.onFinish();
		refreshUserPanel();
		updateUnreadBadge();
		updateTrackVisibility(false);
	}

	/**
	 * Applies the style's bar and background images, colours clear_all by whether anything is
	 * selected, and shows the selected user's name through EllipsisHelper.ellipsize with limit 8.
	 */
	private void refreshUserPanel() {
		findViewById(R.id.top_frame).setBackgroundResource(App.getInstance().getStyleConfig().getBarBackgroundRes());
		findViewById(R.id.bottom_frame).setBackgroundResource(App.getInstance().getStyleConfig().getBackgroundRes());
		if (!TextUtils.isEmpty(PreferenceStore.getInstance().getIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID")))) {
			clearAllNav.setTextColor(getResources().getColor(R.drawable.text_active));
		} else {
			clearAllNav.setTextColor(getResources().getColor(R.color.gray));
		}
		userName.setText(EllipsisHelper.ellipsize(8, userDao.loadUser(PreferenceStore.getInstance().getInt("SelectUserID")).getUserName()));
		// When the root row is the selected user, it takes the shortened name as well and the tree
		// is redrawn.
		for (int i = 0; i < App.getUserList().size(); i++) {
			if (PreferenceStore.getInstance().getInt("SelectUserID") == App.getUserList().get(0).mUserModel.getUserID()) {

				App.getUserList().get(0).mUserModel.setUserName(userName.getText().toString().trim());
				deviceListAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Moves the camera to one selected device. With several selected, each call advances through
	 * pickNextDevice to the next one that has a fix; with one, that id is used. It also sets
	 * SelectDeviceID, the model panel, the unlock button and the distance line.
	 */
	private void showSelectedDevices() {

		String selectedDevices = PreferenceStore.getInstance().getIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID"));
		if (!TextUtils.isEmpty(selectedDevices)) {

			DeviceDetail item;
			if (selectedDevices.contains(",")) {

				String[] devices = selectedDevices.split(",");
				item = pickNextDevice(devices, 0);
				if (item == null) {
					// No selected device has a fix yet, so nothing changes.
					return;
				}
				PreferenceStore.getInstance().putInt("SelectDeviceID", item.getDeviceID());
				// When the fix's model is 0, the model is looked up by DeviceId in the stored
				// device array instead.
				if (item.getModel() != 0) {

					updateModelPanel(item.getModel());
				} else {
					try {
						String result = PreferenceStore.getInstance().getDeviceArr();
						JSONArray array = new JSONArray(result);
						for (int i = 0; i < array.length(); i++) { //遍历JSONArray
							JSONObject deviceState = array.getJSONObject(i);
							String DeviceId = deviceState.getString("DeviceId");

							if (item.getDeviceID() == Integer.parseInt(DeviceId)) {
								updateModelPanel(deviceState.getInt("Model"));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				updateTrackVisibility(false);
				// The chosen device's markers are removed and added again from its fix.
				map.removeTextMarker(item.getDeviceID());
				map.removeIconMarker(item.getDeviceID());
				map.addTextMarker(item.getLatitude(), item.getLongitude(),
						createMarkerView(item),
						String.valueOf(item.getDeviceID()), false);
				map.addIconMarker(item.getLatitude(), item.getLongitude(),
						getDeviceIconRes(item.getCarNowStatus(), item.getCourse(),
								item.getIcon()), String.valueOf(item.getDeviceID()), false);
			} else {

				// With a single id, item is null if no fix has arrived yet. Then only the
				// preference, the panel and the unlock button change, and the camera stays.
				item = mapDevices.get(Integer.valueOf(selectedDevices));
				PreferenceStore.getInstance().putInt("SelectDeviceID", Integer.valueOf(selectedDevices));
				if (PreferenceStore.getInstance().getSelectDeviceMode() != 0) {
					updateModelPanel(PreferenceStore.getInstance().getSelectDeviceMode());
				}
				updateTrackVisibility(false);
			}

			/*** 计算距离 ***/
			if (hasMyLocation && mapDevices.get(PreferenceStore.getInstance().getInt("SelectDeviceID")) != null) {

				double destLat = mapDevices.get(PreferenceStore.getInstance().getInt("SelectDeviceID")).getLatitude();
				double destLng = mapDevices.get(PreferenceStore.getInstance().getInt("SelectDeviceID")).getLongitude();

				map.drawLine(new YWLatLng(myLatitude, myLongitude), new YWLatLng(destLat, destLng));
				double distance = map.getDistance(new YWLatLng(myLatitude, myLongitude), new YWLatLng(destLat, destLng));
				if (distance > 1000) {
					BigDecimal b = new BigDecimal(String.valueOf(distance / 1000));
					String unit = "km";
					String validDistance = b.setScale(0, BigDecimal.ROUND_HALF_UP) + unit;
					distanceText.setText(getResources().getString(R.string.distance) + getResources().getString(R.string.mh) + validDistance);
				} else {

					String unit = "m";
					String validDistance = (int) distance + unit;
					distanceText.setText(getResources().getString(R.string.distance) + getResources().getString(R.string.mh) + validDistance);
				}
			}
			// The camera goes to the chosen fix, with the third argument true only below zoom 12,
			// and the info window opens when following.
			if (item != null) {
				map.moveTo(item.getLatitude(), item.getLongitude(),
						map.getZoom() < 12.0f);
				if (followDevice) {

					map.showInfoWindow(PreferenceStore.getInstance().getInt("SelectDeviceID"));
				}
			}
		}
	}

	/**
	 * Shows the stored unread count for the current user, capped at "99+": 120 shows "99+", 7
	 * shows "7", and 0 or less hides the badge.
	 */
	private void updateUnreadBadge() {

		if (PreferenceStore.getInstance().getLoginModeInt("UnReadMsg", PreferenceStore.getInstance().getInt("SelectUserID")) > 0) {
			if (PreferenceStore.getInstance().getLoginModeInt("UnReadMsg", PreferenceStore.getInstance().getInt("SelectUserID")) > 99) {
				unRead.setText("99+");
			} else {
				unRead.setText(String.valueOf(PreferenceStore.getInstance().getLoginModeInt("UnReadMsg", PreferenceStore.getInstance().getInt("SelectUserID"))));
			}

			unRead.setVisibility(View.VISIBLE);
		} else {
			unRead.setVisibility(View.GONE);
		}
	}

	/**
	 * Creates the YWMap fragment with an arguments bundle and adds it to mapContainer in a
	 * committed transaction.
	 */
	private void initMap() {
		map = new YWMap();
		Bundle bundle = new Bundle();
		bundle.putString("key", "");
		map.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().add(R.id.mapContainer, map).commit();
	}

	private void unRegisterReceiver() {

		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, and that error is swallowed here.
		try {
			this.unregisterReceiver(unReadReceiver);
		} catch (Exception e) {

		}
	}

	// 注册接收消息中心清除消息广播
	private void registerReceiver() {
		// The priority only affects ordering when this action is sent as an ordered broadcast.
		IntentFilter filter = new IntentFilter("LKGPS2.BrodcastForUnreadMsg");
		filter.setPriority(5);
		MainUser.this.registerReceiver(unReadReceiver, filter);
	}

	// Shows the panel that belongs to the given device model
	private void updateModelPanel(int model) {
		// At most one panel is visible: model 301 shows layout301, 302 shows layout302, and any
		// other model hides both.
		if (model == 301) {
			layout301.setVisibility(View.VISIBLE);
			layout302.setVisibility(View.INVISIBLE);
		} else {
			if (model == 302) {
				layout302.setVisibility(View.VISIBLE);
			} else {
				layout302.setVisibility(View.INVISIBLE);
			}
			layout301.setVisibility(View.INVISIBLE);
		}
	}

	private void openMsgCenterIfNeeded() {
		// A launching intent with any "type" extra opens the message centre at once; -1 is the
		// default used when the extra is absent.
		if (getIntent().getIntExtra("type", -1) != -1) {
			startActivity(new Intent(activity, MsgCenter.class));
		}
	}

	// Removes the expanded children of the user node at the given position
	private void removeChildItems(int position) {
		// Children sit directly after the user row. Rows are removed at index size while their
		// ParentID is this user, and nested users first lose their own children by recursion. For
		// [U1, D, U2, D2] with U2 under U1, D goes first, then D2, then U2.
		int size = position + 1;
		while (size < App.getUserList().size()
				&& App.getUserList().get(size).ParentID == App.getUserList().get(position).mUserModel.getUserID()) {
			if (App.getUserList().get(size).type == 0) {
				removeChildItems(size);
			}
			App.getUserList().remove(size);
		}
	}

	/**
	 * 请求验证登录地址的有效性
	 */
	private void requestValidLogin() {

		// Sends request 5 with the stored ServerPath; onResponse logs the user out when the answer
		// is 0.
		HttpRequest client = new HttpRequest(activity, "http://api.tracker.example/AppService.asmx", 5, false, "ValidAppLogin");
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("URL", PreferenceStore.getInstance().getString("ServerPath"));
		client.addListener(this);
		client.executeAsync(args);
	}

	// 若存在父节点&&所有子节点都处于未选中状态，则父节点勾选取消
	private void updateParentSelection(int position) {
		// Parents that are not in the user table are left alone. A parent is ticked when any of
		// its devices or child users in the DAOs is selected, and unticked otherwise.
		if (!userDao.existsUser(App.getUserList().get(position).ParentID)) {
			return;
		}

		List<TreeNode> devices = deviceDao.getDevicesByParent(App.getUserList().get(position).ParentID);
		// str carries the IsSelected value, "1" or "0", in the form the DAO column stores.
		String str = "0";
		for (int i = 0; i < devices.size(); i++) {

			if (devices.get(i).IsSelect) {
				str = "1";
				break;
			}
		}

		if (str.equals("0")) {
			List<TreeNode> users = userDao.loadChildItems(App.getUserList().get(position).ParentID);
			for (int i = 0; i < users.size(); i++) {
				if (users.get(i).IsSelect) {

					str = "1";
					break;
				} else {

					str = "0";
				}
			}
		}

		// A parent row always comes before its children in the flattened list, so only earlier
		// rows are searched. The match is written to the DAO and to the row, and then the same
		// check runs for that row's own parent.
		for (int i = 0; i < position; i++) {

			if (App.getUserList().get(i).type == 0) {
				if (App.getUserList().get(i).mUserModel.getUserID() == App.getUserList().get(position).ParentID) {
					ContentValues cv = new ContentValues();
					cv.put("IsSelected", str);
					userDao.updateUserValues(App.getUserList().get(position).ParentID, cv);
					App.getUserList().get(i).IsSelect = str.equals("1") ? true : false;
					App.getUserList().get(i).mUserModel.setIsSelected(str);
					updateParentSelection(i);
					break;
				}
			}
		}
	}

	/**
	 * isClear hides the unlock button outright. Otherwise the button is shown only when something
	 * is selected and the stored device array has ShowDW 1 for SelectDeviceID. If that id is
	 * missing from the array, the visibility is left as it was.
	 */
	private void updateTrackVisibility(boolean isClear) {

		if (isClear) {
			findViewById(R.id.unlockCar).setVisibility(View.GONE);
			return;
		}
		String selectDevices = PreferenceStore.getInstance().getIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID"));
		if (!TextUtils.isEmpty(selectDevices)) {
			// A parse error in the stored array is printed, and the button keeps its current
			// visibility.
			try {
				String result = PreferenceStore.getInstance().getDeviceArr();
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) { //遍历JSONArray
					JSONObject deviceState = array.getJSONObject(i);
					String DeviceId = deviceState.getString("DeviceId");

					if (PreferenceStore.getInstance().getInt("SelectDeviceID") == Integer.parseInt(DeviceId)) {
						if (deviceState.getInt("ShowDW") == 1) {
							findViewById(R.id.unlockCar).setVisibility(View.VISIBLE);
						} else {

							findViewById(R.id.unlockCar).setVisibility(View.GONE);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			findViewById(R.id.unlockCar).setVisibility(View.GONE);
		}
	}

	/**
	 * 创建Marker窗口
	 */
	private View createMarkerView(DeviceDetail device) {
		// Builds the label marker for a device. The name is drawn with a background and text
		// colour chosen by status Offline, Move or Stop, and any other status keeps the layout's
		// defaults.
		View markerView = activity.getLayoutInflater().inflate(R.layout.marker_label, null);
		TextView markerName = (TextView) markerView.findViewById(R.id.marker_name);
		if (device.getCarNowStatus().equals("Offline")) {
			markerName.setBackgroundResource(R.drawable.marker_label_offline);
			markerName.setTextColor(getResources().getColor(R.color.device_offline));
		} else if (device.getCarNowStatus().equals("Move")) {
			markerName.setBackgroundResource(R.drawable.marker_label_move);
			markerName.setTextColor(getResources().getColor(R.color.device_move));
		} else if (device.getCarNowStatus().equals("Stop")) {
			markerName.setBackgroundResource(R.drawable.marker_label_stop);
			markerName.setTextColor(getResources().getColor(R.color.device_stop));
		}
		markerName.setText(device.getDeviceName());
		return markerView;
	}

	/**
	 * 创建弹出InfoWindowLayout
	 */
	private void initPopupView() {
		// pop is inflated anew on each call, so infoTextView and the buttons belong to the latest
		// view.
		pop = activity.getLayoutInflater().inflate(R.layout.marker_popup_info, null);
		// Every call inflates a new pop, so infoTextView and the buttons always belong to the view
		// that getInfoWindow returns.
		infoTextView = (TextView) pop.findViewById(R.id.textView);
		track = (Button) pop.findViewById(R.id.historyTrack);
		status = (Button) pop.findViewById(R.id.deviceStatus);
		more = (Button) pop.findViewById(R.id.deviceMore);

		track.setOnClickListener(this);
		// The status button label follows the selected device's model: 77 and 76 get the tire
		// pressure text, and others get Tracking. With no device row the layout's own text stays.
		DeviceInfo device = deviceDao.getDevice(PreferenceStore.getInstance().getInt("SelectDeviceID"));
		if (device != null) {

			if (device.getModel() != 77 && device.getModel() != 76) {

				status.setText(R.string.Tracking);
			} else {

				status.setText(R.string.intelligent_tire_pressure);
			}
		}

		status.setOnClickListener(this);
		more.setOnClickListener(this);

		// With map type 3 the popup hides its trip row and shows the history entry.
		if (PreferenceStore.getInstance().getInt("MapTypeInt") == 3) {

			pop.findViewById(R.id.tripLayout).setVisibility(View.INVISIBLE);
			pop.findViewById(R.id.history).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears the map and redraws the own-location marker and every entry of mapDevices.
	 * moveCamera only decides whether the camera moves to the current device, with firstLoc
	 * passed as the third moveTo argument.
	 */
	private void refreshAllMarkers(boolean moveCamera) {

		// Everything is cleared first so that deselected devices vanish. The own-location marker
		// is restored before the devices are drawn.
		map.clearOverlays();
		if (hasMyLocation) {

			map.addLocationMarker(myLatitude, myLongitude, R.drawable.product_people_location, getResources().getString(R.string.my_location), false);
		}
		Iterator<Map.Entry<Integer, DeviceDetail>> iterator = mapDevices.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, DeviceDetail> entry = iterator.next();
			final DeviceDetail device = entry.getValue();

			map.addTextMarker(device.getLatitude(), device.getLongitude(),
					createMarkerView(device),
					String.valueOf(device.getDeviceID()), false);
			map.addIconMarker(device.getLatitude(), device.getLongitude(),
					getDeviceIconRes(device.getCarNowStatus(), device.getCourse(),
							device.getIcon()), String.valueOf(device.getDeviceID()), false);
			// Only the selected device gets its info window, its distance line and the optional
			// camera move.
			if (device.getDeviceID() == PreferenceStore.getInstance().getInt("SelectDeviceID")) {

				if (followDevice) {

					map.showInfoWindow(PreferenceStore.getInstance().getInt("SelectDeviceID"));
				}
				if (hasMyLocation && mapDevices.get(PreferenceStore.getInstance().getInt("SelectDeviceID")) != null) {

					double destLat = device.getLatitude();
					double destLng = device.getLongitude();

					map.drawLine(new YWLatLng(myLatitude, myLongitude), new YWLatLng(destLat, destLng));
					double distance = map.getDistance(new YWLatLng(myLatitude, myLongitude), new YWLatLng(destLat, destLng));
					if (distance > 1000) {
						BigDecimal b = new BigDecimal(String.valueOf(distance / 1000));
						String unit = "km";
						String validDistance = b.setScale(0, BigDecimal.ROUND_HALF_UP) + unit;
						distanceText.setText(getResources().getString(R.string.distance) + getResources().getString(R.string.mh) + validDistance);
					} else {

						String unit = "m";
						String validDistance = (int) distance + unit;
						distanceText.setText(getResources().getString(R.string.distance) + getResources().getString(R.string.mh) + validDistance);
					}
				}
				if (moveCamera) {
					map.moveTo(device.getLatitude(), device.getLongitude(), firstLoc);
				}
			} else {
				map.addTextMarker(device.getLatitude(), device.getLongitude(), createMarkerView(device), String.valueOf(device.getDeviceID()), false);
				map.addIconMarker(device.getLatitude(), device.getLongitude(), getDeviceIconRes(device.getCarNowStatus(), device.getCourse(), device.getIcon()), String.valueOf(device.getDeviceID()), false);
			}
		}
	}

	/**
	 * 清空所有选中项及地图上的设备
	 */
	private void clearAllSelections() {

		// Nothing happens when the selection string is already empty.
		if (TextUtils.isEmpty(PreferenceStore.getInstance().getIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID")))) {
			return;
		}

		// Every tree row is unticked in memory. Only rows whose model holds "1" are written back
		// to their DAO as "0".
		for (int i = 0; i < App.getUserList().size(); i++) {
			App.getUserList().get(i).IsSelect = false;
			ContentValues cv = new ContentValues();
			if (App.getUserList().get(i).type == 0) {
				if (App.getUserList().get(i).mUserModel.getIsSelected().equals("1")) {
					App.getUserList().get(i).mUserModel.setIsSelected("0");
					cv.put("IsSelected", App.getUserList().get(i).mUserModel.getIsSelected());
					userDao.updateUserValues(App.getUserList().get(i).mUserModel.getUserID(), cv);
				}
			} else {
				if (App.getUserList().get(i).mDeviceModel.getIsSelected().equals("1")) {
					App.getUserList().get(i).mDeviceModel.setIsSelected("0");
					cv.put("IsSelected", App.getUserList().get(i).mDeviceModel.getIsSelected());
					deviceDao.updateDevice(App.getUserList().get(i).mDeviceModel.getDeviceID(), cv);
					updateModelPanel(deviceDao.getDevice(PreferenceStore.getInstance().getInt("SelectDeviceID")).getModel());
				}
			}
		}
		layout301.setVisibility(View.INVISIBLE);
		layout302.setVisibility(View.INVISIBLE);
		clearAllNav.setTextColor(getResources().getColor(R.color.gray));
		deviceListAdapter.notifyDataSetChanged();
		// The stored selection is emptied before the map is cleared, so later polls return early
		// from requestLocationList until something is selected again.
		PreferenceStore.getInstance().putIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID"), "");

		// Clear Map
		mapDevices.clear();
		map.clearOverlays();
		distanceText.setText(getResources().getString(R.string.distance));
		if (hasMyLocation) {
			map.addLocationMarker(myLatitude, myLongitude, R.drawable.product_people_location, getResources().getString(R.string.my_location), false);
		}
	}

	// Cycles through the selected devices, skipping those without a known location; null when
	// none of them has one
	private DeviceDetail pickNextDevice(String[] devices, int tried) {

		// splitIndex advances by one and wraps to 0 after the last entry, and tried ends the
		// recursion after a full cycle. With ids "5,9,12", splitIndex 2 and only 9 mapped, a call
		// tries index 0 (5, no fix), then index 1 (9), and leaves splitIndex at 1.
		DeviceDetail dInfo = null;
		if (splitIndex < devices.length - 1) {

			splitIndex++;
			dInfo = mapDevices.get(Integer.valueOf(devices[splitIndex]));
		} else {

			splitIndex = 0;
			dInfo = mapDevices.get(Integer.valueOf(devices[splitIndex]));
		}
		return (dInfo == null && tried < devices.length ? pickNextDevice(devices, tried + 1) : dInfo);
	}

	/**
	 * Rebuilds pop and fills its text for one device. The text holds the name, the status with
	 * stop duration, any status text, the local time, the speed while moving and the direction,
	 * then the address or, without one, latitude and longitude.
	 */
	private void updateInfoText(DeviceDetail mapDevice) {

		// initPopupView runs first so that infoTextView points at the fresh pop handed to the map.
		initPopupView();

		if (!TextUtils.isEmpty(infoText)) {

			if (!TextUtils.isEmpty(mapDevice.getAddress())) {
				infoTextView.setText(infoText + getResources().getString(R.string.address) + getResources().getString(R.string.mh) + mapDevice.getAddress());
			} else {
				infoTextView.setText(infoText + getResources().getString(R.string.address) + getResources().getString(R.string.mh) + getResources().getString(R.string.no_data));
			}

		}
		// direction maps the eight course strings to localised text; any other course leaves it
		// empty.
		String direction = "", state = "";

		if (mapDevice.getCourse().equals("due north")) {
			direction = getResources().getText(R.string.due_north).toString();
		} else if (mapDevice.getCourse().equals("northeast")) {
			direction = getResources().getText(R.string.northeast).toString();
		} else if (mapDevice.getCourse().equals("due east")) {
			direction = getResources().getText(R.string.due_east).toString();
		} else if (mapDevice.getCourse().equals("southeast")) {
			direction = getResources().getText(R.string.southeast).toString();
		} else if (mapDevice.getCourse().equals("due south")) {
			direction = getResources().getText(R.string.due_south).toString();
		} else if (mapDevice.getCourse().equals("southwest")) {
			direction = getResources().getText(R.string.southwest).toString();
		} else if (mapDevice.getCourse().equals("due west")) {
			direction = getResources().getText(R.string.due_west).toString();
		} else if (mapDevice.getCourse().equals("northwest")) {
			direction = getResources().getText(R.string.northwest).toString();
		}
		// Offline and Stop append the formatted CarStopTime in brackets when it is non-zero.
		// CarStopTime must parse as a double for this check.
		if (mapDevice.getCarNowStatus().equals("Offline")) {
			state = getResources().getText(R.string.Offline).toString();
			if (Double.valueOf(mapDevice.getCarStopTime()) != 0) {
				state += "(" + DateUtils.formatDuration(Double.valueOf(mapDevice.getCarStopTime())) + ")";
			}
		} else if (mapDevice.getCarNowStatus().equals("Move")) {
			state = getResources().getText(R.string.Move).toString();
		} else if (mapDevice.getCarNowStatus().equals("Stop")) {
			state = getResources().getText(R.string.Stop).toString();
			if (Double.valueOf(mapDevice.getCarStopTime()) != 0) {
				state += "(" + DateUtils.formatDuration(Double.valueOf(mapDevice.getCarStopTime())) + ")";
			}
		} else if (mapDevice.getCarNowStatus().equals("LoggedOff")) {
			state = getResources().getText(R.string.LoggedOff).toString();
		} else if (mapDevice.getCarNowStatus().equals("Arrears")) {
			state = getResources().getText(R.string.Arrears).toString();
		}
		infoText = mapDevice.getDeviceName() + "\n" + getResources().getString(R.string.status) + getResources().getString(R.string.mh) + state + "\n";
		if (!TextUtils.isEmpty(mapDevice.getStatus())) {

			infoText += mapDevice.getStatus() + "\n";
		}
		infoText += getResources().getString(R.string.time) + getResources().getString(R.string.mh) + DateUtils.toLocalTime(mapDevice.getDeviceUtcDate()) + "\n";
		// Speed is listed only while moving and non-zero, and Speed must parse as a float for this
		// check.
		if (mapDevice.getCarNowStatus().equals("Move") && Float.valueOf(mapDevice.getSpeed()) != 0) {
			infoText += getResources().getString(R.string.speed) + getResources().getString(R.string.mh) + mapDevice.getSpeed() + "km/h" + "\n";
		}

		infoText += getResources().getString(R.string.direction) + getResources().getString(R.string.mh) + direction + "\n";
		if (TextUtils.isEmpty(mapDevice.getAddress())) {
			// Coordinates are shown to four decimals with DecimalFormat's default half-even
			// rounding, so 22.54321 shows as 22.5432.
			DecimalFormat df = new DecimalFormat("0.0000");
			infoTextView.setText(infoText + getResources().getString(R.string.latitude) + getResources().getString(R.string.mh) + df.format(mapDevice.getLatitude()) + "  " + getResources().getString(R.string.longitude) + getResources().getString(R.string.mh) + df.format(mapDevice.getLongitude()));
		} else {
			infoTextView.setText(infoText + getResources().getString(R.string.address) + getResources().getString(R.string.mh) + mapDevice.getAddress());
		}
	}

	/**
	 * Fetches one device's latest fix as request 0, sending the login, map type and locale. The
	 * reply draws it and, only for SelectDeviceID, stores it in mapDevices.
	 */
	private void requestLocation(int deviceId) {

		HttpRequest client = new HttpRequest(activity, 0, true, "GetLocation");
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
		args.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		args.put("deviceId", deviceId);
		args.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
		args.put("mapType", PreferenceStore.getInstance().getString("MapType"));
		args.put("language", Locale.getDefault().toString());
		client.addListener(this);
		client.executeAsync(args);
	}

	/************ 获取列表设备位置信息 *********************/
	private void requestLocationList() {

		// Polls every selected device in one request 2 by sending the whole comma-separated
		// SelectDevices string. It is skipped while paused or when nothing is selected.
		if (!isResumed) {
			return;
		}

		if (TextUtils.isEmpty(PreferenceStore.getInstance().getIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID")))) {
			return;
		}

		HttpRequest client = new HttpRequest(activity, 2, false, "GetLocationList");
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
		args.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		args.put("deviceIds", PreferenceStore.getInstance().getIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID")));
		args.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
		args.put("mapType", PreferenceStore.getInstance().getString("MapType"));
		args.put("language", Locale.getDefault().toString());
		client.addListener(this);
		client.executeAsync(args);
	}

	/**
	 * Requests the children of UserID as request 1, together with the current selection string.
	 * onResponse merges the returned users and devices into the tree and the DAOs.
	 */
	private void requestDeviceList(final int UserID, final String devicesID) {

		HttpRequest client = new HttpRequest(activity, 1, true, "GetDeviceList");
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
		args.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		args.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
		args.put("userId", UserID);
		args.put("devices", devicesID);
		client.addListener(this);
		client.executeAsync(args);
	}

	/**
	 * Hands a geo: URI to whichever app handles ACTION_VIEW. When no app handles it,
	 * ActivityNotFoundException leads to a toast asking to install navigation.
	 */
	private void openMapNavigation(DeviceDetail mDevice) {

		if (mDevice == null) {
			return;
		}
		try {

			// Navigation uses OLat and OLng, not the marker position,
			// for example "geo:22.5,114.1".
			Uri gmmIntentUri = Uri.parse("geo:" + mDevice.getOLat() + "," + mDevice.getOLng());
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
			startActivity(mapIntent);
		} catch (ActivityNotFoundException e) {
			MessageToast.makeText(R.string.install_navi_first).show();
		}
	}

	/**
	 * Replaces any open action sheet with a new one titled with the tagged device's name. It
	 * offers history, status and more, and each item cancels the sheet before starting its screen.
	 * The status choice uses SelectDeviceID's model split, not the tagged device's.
	 */
	private void showDeviceActionDialog(int tag) {
		if (actionDialog != null) {
			actionDialog.cancel();
		}
		final DeviceInfo currDevice = deviceDao.getDevice(PreferenceStore.getInstance().getInt("SelectDeviceID"));
		actionDialog = new ActionSheetDialog(this.activity, mapDevices.get(Integer.valueOf(tag)).getDeviceName());
		actionDialog.show();
		actionDialog.firstItem.setText(R.string.History);
		if (currDevice.getModel() != 77 && currDevice.getModel() != 76) {
			actionDialog.secondItem.setText(R.string.Tracking);
		} else {
			actionDialog.secondItem.setText(R.string.intelligent_tire_pressure);
		}
		actionDialog.thirdItem.setText(R.string.moreThan);
		actionDialog.firstItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actionDialog.cancel();
				startActivity(new Intent(activity, HistoryTrack.class));
			}
		});
		actionDialog.secondItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actionDialog.cancel();
				if (currDevice.getModel() == 77) {

					startActivity(new Intent(activity, MotorcycleStatus.class));
				} else if (currDevice.getModel() == 76) {

					startActivity(new Intent(activity, CarStatus.class));
				} else {

					startActivity(new Intent(activity, MainDevice.class));
				}

			}
		});
		actionDialog.thirdItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actionDialog.cancel();
				startActivity(new Intent(activity, More.class));
			}
		});
	}

	// Chinese locales ask the server for the address, others geocode on the map
	private void requestAddress(final DeviceDetail device) {
		// The check matches any default locale string containing "zh".
		if (Locale.getDefault().toString().contains("zh")) {
			// Server lookup as request 3. The reply sets the address on the mapDevices entry for
			// its DeviceID and refreshes the info window when that device is selected.
			HttpRequest client = new HttpRequest(this.activity, 3, false, "GetAddress");
			HashMap<String, Object> args = new HashMap<String, Object>();
			args.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
			args.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
			args.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
			args.put("deviceId", device.getDeviceID());
			args.put("lat", String.valueOf(device.getLatitude()));
			args.put("lng", String.valueOf(device.getLongitude()));
			args.put("mapType", PreferenceStore.getInstance().getString("MapType"));
			args.put("language", Locale.getDefault().toString());
			client.addListener(this);
			client.executeAsync(args);
		} else {
			// The address is stored on the fix that asked for it, which is the mapDevices entry
			// while the device stays ticked.
			map.getAddress(device.getLatitude(), device.getLongitude(), Locale.getDefault().toString(), new YWMap.OnAddressResolvedListener() {
				@Override
				public void onAddressResolved(String address) {
					device.setAddress(address.trim());
					// Only the selected device triggers a redraw, posted through mRefreshHandler,
					// whose handleMessage rebuilds and reopens the info window.
					if (device.getDeviceID() == PreferenceStore.getInstance().getInt("SelectDeviceID")) {
						Message message = new Message();
						message.obj = address;
						mRefreshHandler.sendMessage(message);
					}
				}
			});
		}
	}

	/*************************** 发送指令 ************************************/
	private void sendCommand(final String commandType, final String commandParam, final int commandFlag) {
		// Sends a command to SelectDeviceID as request 4. Reply code 1 shows the success toast, 13
		// the commandsend_save toast, and any other code the error toast.
		HttpRequest client = new HttpRequest(activity, 4, true, "SendCommand");
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
		args.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		args.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
		args.put("deviceId", PreferenceStore.getInstance().getInt("SelectDeviceID"));
		args.put("commandType", commandType);
		args.put("commandParam", commandParam);
		client.addListener(this);
		client.executeAsync(args);
	}

	/**
	 * This one callback serves every HttpRequest request in this class, and the int given to
	 * each client comes back as which. 0 is GetLocation, 1 GetDeviceList, 2 GetLocationList, 3
	 * GetAddress, 4 SendCommand and 5 ValidAppLogin. Only which 5 is read as a bare integer. The
	 * rest are parsed as JSON, and a JSONException drops the remainder of that response.
	 */
	@Override
	public void onResponse(String tag, int which, String result) {

		// Any reply other than a parsable 0 leaves the session alone. A 0 wipes the remembered
		// credentials and server, and in login mode 2 also the selection. It then closes all
		// screens, clears the user cache, stops MService and opens Loading in a new task.
		if (which == 5) {
			int isValidate;
			try {
				isValidate = Integer.parseInt(result);
				if (isValidate == 0) {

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

					if (PreferenceStore.getInstance().getInt("LoginMode") == 2) {

						PreferenceStore.getInstance().putIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID"), "");
					}

					App.getInstance().finishAllActivities();
					App.clearUserCache();
					stopService(new Intent(activity, MService.class));
					Intent intent = new Intent(activity, Loading.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			} catch (Exception e1) {

			}
		} else {

			try {
				JSONObject json = new JSONObject(result);
				// Code 1 carries one fix. It is saved and its markers are drawn; only the selected
				// device is centred, stored in mapDevices and opened. The distance line and the
				// address lookup follow. Other codes show the server's Message unless
				// getExperience() is true.
				if (which == 0) {
					if (json.getInt("Code") == 1) {

						DeviceDetail temp = new DeviceDetail();
						temp.setDeviceID(json.getInt("DeviceID"));
						temp.setDeviceName(json.getString("DeviceName"));
						temp.setDeviceUtcDate(json.getString("DeviceUtcDate"));
						temp.setLatitude(json.getDouble("Latitude"));
						temp.setLongitude(json.getDouble("Longitude"));
						temp.setOLat(json.getDouble("OLat"));
						temp.setOLng(json.getDouble("OLng"));
						temp.setCourse(json.getString("Course"));
						temp.setSpeed(json.getString("Speed"));
						temp.setCarNowStatus(json.getString("CarNowStatus"));
						temp.setStatus(json.getString("Status"));
						temp.setCarStopTime(json.getString("CarStopTime"));
						temp.setIsGPS(json.getInt("isGPS"));
						if (json.has("icon")) {
							temp.setIcon(json.getString("icon"));
						}
						locationDao.saveLocation(temp);
						map.addTextMarker(temp.getLatitude(), temp.getLongitude(), createMarkerView(temp),
								String.valueOf(temp.getDeviceID()), false);
						map.addIconMarker(temp.getLatitude(), temp.getLongitude(),
								getDeviceIconRes(temp.getCarNowStatus(), temp.getCourse(),
										temp.getIcon()), String.valueOf(temp.getDeviceID()), false);

						if (json.getInt("DeviceID") == PreferenceStore.getInstance().getInt("SelectDeviceID")) {
							map.moveTo(temp.getLatitude(), temp.getLongitude(), map.getZoom() < 12.0f);
							mapDevices.put(json.getInt("DeviceID"), temp);
							map.showInfoWindow(PreferenceStore.getInstance().getInt("SelectDeviceID"));
							followDevice = true;
						}

						if (hasMyLocation && mapDevices.get(PreferenceStore.getInstance().getInt("SelectDeviceID")) != null) {

							double destLat = mapDevices.get(PreferenceStore.getInstance().getInt("SelectDeviceID")).getLatitude();
							double destLng = mapDevices.get(PreferenceStore.getInstance().getInt("SelectDeviceID")).getLongitude();

							map.drawLine(new YWLatLng(myLatitude, myLongitude), new YWLatLng(destLat, destLng));
							double distance = map.getDistance(new YWLatLng(myLatitude, myLongitude), new YWLatLng(destLat, destLng));
							if (distance > 1000) {
								BigDecimal b = new BigDecimal(String.valueOf(distance / 1000));
								String unit = "km";
								String validDistance = b.setScale(0, BigDecimal.ROUND_HALF_UP) + unit;
								distanceText.setText(getResources().getString(R.string.distance) + getResources().getString(R.string.mh) + validDistance);
							} else {

								String unit = "m";
								String validDistance = (int) distance + unit;
								distanceText.setText(getResources().getString(R.string.distance) + getResources().getString(R.string.mh) + validDistance);
							}
						}

						requestAddress(temp);

					} else {

						if (!PreferenceStore.getInstance().getExperience()) {

							String failMes = json.getString("Message");
							MessageToast.makeText(failMes).show();
						}
					}
				} else if (which == 1) {

					// UserCode 1 brings users and DeviceCode 1 brings devices. Both become
					// TreeNodes in collection and are saved to the DAOs with a Level one deeper
					// than their parent's, except that the selected user keeps its parent's Level.
					int code = json.getInt("Code");
					if (code == 1) {

						int userCode = json.getInt("UserCode");
						List<TreeNode> collection = new ArrayList<TreeNode>();
						if (userCode == 1) {

							JSONArray userList = json.getJSONArray("UserList");
							for (int i = 0; i < userList.length(); i++) {

								JSONObject jsonUser = userList.getJSONObject(i);
								com.yw.model.UserInfo user = new com.yw.model.UserInfo();
								user.setUserID(jsonUser.getInt("UserID"));
								user.setUserName(jsonUser.getString("UserName"));
								user.setHeadImg(jsonUser.getString("HeadImg"));
								user.setParentID(jsonUser.getString("ParentID"));
								user.setIsSelected(jsonUser.getString("IsSelected"));
								// The parent's stored Level places the child, so a parent at Level
								// 1 gives a child Level 2 and an indent of 100 pixels in the
								// adapter.
								com.yw.model.UserInfo info = userDao.loadUser(Integer.valueOf(jsonUser.getString("ParentID")));
								int ParentUserDefaultLevel = info.getLevel();
								if (jsonUser.getInt("UserID") == PreferenceStore.getInstance().getInt("SelectUserID")) {
									user.setLevel(ParentUserDefaultLevel);
									userDao.updateUser(PreferenceStore.getInstance().getInt("SelectUserID"), user);
								} else {
									user.setLevel(ParentUserDefaultLevel + 1);
									userDao.saveUser(user);
								}

								TreeNode node = new TreeNode();
								node.type = 0;
								node.mUserModel = user;
								node.Level = user.getLevel();
								node.ParentID = Integer.valueOf(user.getParentID());
								node.IsSelect = user.getIsSelected().equals("1") ? true : false;
								collection.add(node);
							}
						}

						if (json.getInt("DeviceCode") == 1) {

							JSONArray DeviceList = json.getJSONArray("DeviceList");
							// 将设备状态保存在首选项
							try {
								// The stored device array gains the new entries and is passed
								// through mergeDevices. updateTrackVisibility, showSelectedDevices
								// and getDeviceIconRes all read this array.
								String oldDevice = PreferenceStore.getInstance().getDeviceArr();

								if (TextUtils.isEmpty(oldDevice)) {

									PreferenceStore.getInstance().setDeviceArr(DeviceList.toString());
								} else {

									JSONArray base = new JSONArray(oldDevice);
									for (int i = 0; i < DeviceList.length(); i++) {
										base.put(DeviceList.get(i));
									}
									base = PreferenceStore.mergeDevices(base);
									PreferenceStore.getInstance().setDeviceArr(base.toString());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							for (int i = 0; i < DeviceList.length(); i++) {

								JSONObject json_device = DeviceList.getJSONObject(i);
								DeviceInfo device = new DeviceInfo();

								device.setDeviceID(json_device.getInt("DeviceId"));
								device.setCellPhone(json_device.getString("CellPhone"));
								device.setDeviceName(json_device.getString("DeviceName"));
								device.setSerialNumber(json_device.getString("SerialNumber"));
								device.setCarNowStatus(json_device.getString("CarNowStatus"));
								if (json_device.has("ShowDW")) {
									device.setShowDW(json_device.getInt("ShowDW"));
								}
								if (json_device.has("Model")) {
									device.setModel(json_device.getInt("Model"));
								}
								if (json_device.has("ModelName")) {
									device.setModelName(json_device.getString("ModelName"));
								}

								device.setParentId(json_device.getString("ParentId"));
								device.setIsSelected(json_device.getString("IsSelected"));
								com.yw.model.UserInfo info = userDao.loadUser(Integer.valueOf(json_device.getString("ParentId")));
								int ParentUserDefaultLevel = info.getLevel();
								device.setLevel(ParentUserDefaultLevel + 1);
								TreeNode node = new TreeNode();
								node.type = 1;
								node.mDeviceModel = device;
								node.Level = device.getLevel();
								node.ParentID = Integer.valueOf(device.getParentId());
								node.IsSelect = device.getIsSelected().equals("1") ? true : false;
								collection.add(node);

								deviceDao.saveDevice(device);
								if (PreferenceStore.getInstance().getInt("SelectDeviceID") == json_device.getInt("DeviceId")) {
									// optInt gives 0 when Model is absent, which updateModelPanel
									// treats like any other model and hides both panels.
									updateModelPanel(json_device.optInt("Model"));
								}
							}
						}

						// 删除设备
						String removeString = json.getString("RemoveDevices");
						if (!TextUtils.isEmpty(removeString)) {

							// Each removed id leaves the selection as a whole entry: "5,12,7" less
							// 12 leaves "5,7". A lone stored id is cleared and deleted only when it
							// equals removeString exactly.
							String selectedDevicesID = PreferenceStore.getInstance().getIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID"));
							if (selectedDevicesID.contains(",")) {

								if (removeString.contains(",")) {

									String[] removeDevices = removeString.split(",");
									for (int i = 0; i < removeDevices.length; i++) {

										// Wrapping in commas makes the replace match whole ids
										// only, so removing 2 from ",2,12," gives ",12," and the
										// regex trims it to "12", leaving 12 untouched.
										selectedDevicesID = ("," + selectedDevicesID + ",").replace("," + removeDevices[i] + ",", ",").replaceAll("^,|,$", "");
										deviceDao.deleteDevice(Integer.valueOf(removeDevices[i]));
									}
								} else {

									selectedDevicesID = ("," + selectedDevicesID + ",").replace("," + removeString + ",", ",").replaceAll("^,|,$", "");
									deviceDao.deleteDevice(Integer.valueOf(removeString));
								}
							} else {

								if (selectedDevicesID.equals(removeString)) {

									selectedDevicesID = "";
									deviceDao.deleteDevice(Integer.valueOf(removeString));
								}
							}
							PreferenceStore.getInstance().putIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID"), selectedDevicesID);
						}

						// With a userCode other than 2, the first node is taken as the refreshed
						// user itself: it is marked loaded and its row is replaced by the whole
						// collection. With userCode 2, the collection is inserted after the row of
						// the first node's parent, and that row is marked loaded.
						if (collection.size() > 0) {

							if (userCode != 2) {

								for (int j = 0; j < App.getUserList().size(); j++) {

									if (App.getUserList().get(j).type == 0) {

										if (App.getUserList().get(j).mUserModel.getUserID() == collection.get(0).mUserModel.getUserID()) {

											collection.get(0).mUserModel.setIsLoad(true);
											App.getUserList().remove(j);
											App.getUserList().addAll(j, collection);
											break;
										}
									}
								}
							} else {

								for (int j = 0; j < App.getUserList().size(); j++) {

									if (App.getUserList().get(j).type == 0) {

										if (App.getUserList().get(j).mUserModel.getUserID() == collection.get(0).ParentID) {

											App.getUserList().get(j).mUserModel.setIsLoad(true);

											if (j != App.getUserList().size() - 1) {
												App.getUserList().addAll(j + 1, collection);
											} else {
												App.getUserList().addAll(collection);
											}
											break;
										}
									}
								}
							}
						}

						deviceListAdapter.notifyDataSetChanged();
					} else if (code == 2) {

						MessageToast.makeText(R.string.no_data).show();
					} else {

						MessageToast.makeText(R.string.get_data_fail).show();
					}
				} else if (which == 2) {

					// The reply is dropped if the selection was emptied meanwhile. Each fix is
					// saved and updates the model panel when it is the selected device. An exactly
					// unchanged position reuses the previous address, any other case requests one,
					// and then the mapDevices entry is replaced.
					if (json.getInt("Code") == 1) {

						if (TextUtils.isEmpty(PreferenceStore.getInstance().getIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID")))) {
							return;
						}
						JSONArray LocationList = json.getJSONArray("LocationList");
						for (int i = 0; i < LocationList.length(); i++) {

							JSONObject locationJSON = LocationList.getJSONObject(i);
							final DeviceDetail temp = new DeviceDetail();
							temp.setDeviceID(locationJSON.getInt("DeviceID"));
							temp.setDeviceName(locationJSON.getString("DeviceName"));
							temp.setDeviceUtcDate(locationJSON.getString("DeviceUtcDate"));
							temp.setLatitude(locationJSON.getDouble("Latitude"));
							temp.setLongitude(locationJSON.getDouble("Longitude"));
							temp.setOLat(locationJSON.getDouble("OLat"));
							temp.setOLng(locationJSON.getDouble("OLng"));
							temp.setCourse(locationJSON.getString("Course"));
							temp.setSpeed(locationJSON.getString("Speed"));
							temp.setCarNowStatus(locationJSON.getString("CarNowStatus"));
							temp.setStatus(locationJSON.getString("Status"));
							temp.setCarStopTime(locationJSON.getString("CarStopTime"));
							temp.setIsGPS(locationJSON.getInt("isGPS"));

							if (locationJSON.has("icon")) {
								temp.setIcon(locationJSON.getString("icon"));
							}
							if (locationJSON.has("Model")) {
								temp.setModel(locationJSON.getInt("Model"));
								if (PreferenceStore.getInstance().getInt("SelectDeviceID") == locationJSON.getInt("DeviceID")) {
									updateModelPanel(locationJSON.getInt("Model"));
								}
							}
							locationDao.saveLocation(temp);
							if (mapDevices.get(locationJSON.getInt("DeviceID")) != null) {

								// Reuse the known address while the position is unchanged
								if ((mapDevices.get(locationJSON.getInt("DeviceID")).getLatitude() == locationJSON.getDouble("Latitude")) && (mapDevices.get(locationJSON.getInt("DeviceID")).getLongitude() == locationJSON.getDouble("Longitude"))) {

									if (!TextUtils.isEmpty(mapDevices.get(locationJSON.getInt("DeviceID")).getAddress())) {

										temp.setAddress(mapDevices.get(locationJSON.getInt("DeviceID")).getAddress());
									} else {

										requestAddress(temp);
									}
								} else {

									requestAddress(temp);
								}
							} else {

								requestAddress(temp);
							}
							mapDevices.put(locationJSON.getInt("DeviceID"), temp);
						}
						// The camera moves on the first refresh after startup or an account change
						// and whenever pinned on a device. firstLoc is cleared afterwards, so
						// later polls leave the camera alone unless it is pinned.
						refreshAllMarkers(firstLoc || isDeviceLocationCenter);
						if (firstLoc) {
							firstLoc = false;
						}
					}
				} else if (which == 3) {

					if (json.getInt("Code") == 1) {

						// The address is stored on the current fix for that device. For the
						// selected device, the info window is rebuilt and reopened when following.
						mapDevices.get(json.getInt("DeviceID")).setAddress(json.getString("Address"));

						if (json.getInt("DeviceID") == PreferenceStore.getInstance().getInt("SelectDeviceID")) {
							updateInfoText(mapDevices.get(json.getInt("DeviceID")));
							if (followDevice) {

								map.showInfoWindow(PreferenceStore.getInstance().getInt("SelectDeviceID"));
							}
						}
					}

				} else if (which == 4) {

					int code = json.getInt("Code");
					if (code == 1) {

						MessageToast.makeText(R.string.commandsendsuccess).show();
					} else if (code == 13) {

						MessageToast.makeText(R.string.commandsend_save).show();
					} else {

						MessageToast.makeText(R.string.commandSendError).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Picks the marker icon. Icon types 31 and 30 use fixed car images, one for Move or Stop and
	 * one for other states. Any other type picks an image by status (Move, Stop, else offline) and
	 * one of the eight course strings, with the plain offline image for an unknown course.
	 */
	private int getDeviceIconRes(String status, String degree, String iconValue) {

		int iconType = -1;

		// Without an icon value, the type is looked up in the stored device array under
		// SelectDeviceID's entry. If no entry matches, it stays -1 and the status and course
		// images are used.
		if (!TextUtils.isEmpty(iconValue)) {

			iconType = Integer.parseInt(iconValue);
		} else {

			try {
				String result = PreferenceStore.getInstance().getDeviceArr();
				JSONArray base = new JSONArray(result);
				int id = PreferenceStore.getInstance().getInt("SelectDeviceID");
				for (int i = 0; i < base.length(); i++) {
					JSONObject json = base.getJSONObject(i);
					if (id == Integer.parseInt(json.getString("DeviceId"))) {
						iconType = json.getInt("icon");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (iconType == 31) {
			if (status.equals("Move") || status.equals("Stop")) {
				return R.drawable.map_car_1;
			} else {
				return R.drawable.map_car_2;
			}

		} else if (iconType == 30) {
			if (status.equals("Move") || status.equals("Stop")) {
				return R.drawable.map_car_3;

			} else {
				return R.drawable.map_car_1_2;
			}

		} else {

			if (status.equals("Move")) {
				if (degree.equals("due north")) {
					return R.drawable.product_location_car_move_2;
				} else if (degree.equals("northeast")) {
					return R.drawable.product_location_car_move_3;
				} else if (degree.equals("due east")) {
					return R.drawable.product_location_car_move_1;
				} else if (degree.equals("southeast")) {
					return R.drawable.product_location_car_move_6;
				} else if (degree.equals("due south")) {
					return R.drawable.product_location_car_move_5;
				} else if (degree.equals("southwest")) {
					return R.drawable.product_location_car_move_7;
				} else if (degree.equals("due west")) {
					return R.drawable.product_location_car_move_8;
				} else if (degree.equals("northwest")) {
					return R.drawable.product_location_car_move_4;
				} else {
					return R.drawable.product_location_car_offline;
				}

			} else if (status.equals("Stop")) {
				if (degree.equals("due north")) {
					return R.drawable.product_location_car_stop_2;
				} else if (degree.equals("northeast")) {
					return R.drawable.product_location_car_stop_3;
				} else if (degree.equals("due east")) {
					return R.drawable.product_location_car_stop_1;
				} else if (degree.equals("southeast")) {
					return R.drawable.product_location_car_stop_6;
				} else if (degree.equals("due south")) {
					return R.drawable.product_location_car_stop_5;
				} else if (degree.equals("southwest")) {
					return R.drawable.product_location_car_stop_7;
				} else if (degree.equals("due west")) {
					return R.drawable.product_location_car_stop_8;
				} else if (degree.equals("northwest")) {
					return R.drawable.product_location_car_stop_4;
				} else {
					return R.drawable.product_location_car_offline;
				}

			} else {
				if (degree.equals("due north")) {
					return R.drawable.product_location_car_offline_2;
				} else if (degree.equals("northeast")) {
					return R.drawable.product_location_car_offline_3;
				} else if (degree.equals("due east")) {
					return R.drawable.product_location_car_offline_1;
				} else if (degree.equals("southeast")) {
					return R.drawable.product_location_car_offline_6;
				} else if (degree.equals("due south")) {
					return R.drawable.product_location_car_offline_5;
				} else if (degree.equals("southwest")) {
					return R.drawable.product_location_car_offline_7;
				} else if (degree.equals("due west")) {
					return R.drawable.product_location_car_offline_8;
				} else if (degree.equals("northwest")) {
					return R.drawable.product_location_car_offline_4;
				} else {
					return R.drawable.product_location_car_offline;
				}
			}

		}
	}

	/**
	 * Cached child views of one tree_item row, kept in the row's tag so that recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {

		ImageView treeIcon;
		ImageView selectIcon;
		ImageView statusIcon;
		TextView nameView;
		ImageButton actionButton;
	}

	/********************* 设备树Adapter ****************************/
	private class DeviceListAdapter extends BaseAdapter {
		/**
		 * Context used only to inflate tree_item rows.
		 */
		private Context context;

		public DeviceListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {

			// Rows are App.getUserList() in order, so positions index that shared list directly.
			return App.getUserList().size();
		}

		@Override
		public Object getItem(int position) {

			// Returns the position itself rather than the node; callers read App.getUserList()
			// instead.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.tree_item, parent, false);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_label);
				holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);
				holder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_status);
				holder.treeIcon = (ImageView) convertView.findViewById(R.id.iv_tree);
				holder.actionButton = (ImageButton) convertView.findViewById(R.id.btn_action);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The action image is reset first because a recycled row may last have shown a device
			// node.
			holder.actionButton.setImageResource(R.drawable.tree_user_action);
			if (App.getUserList().get(position).type == 0) {
				holder.nameView.setText(EllipsisHelper.ellipsize(10, App.getUserList().get(position).mUserModel.getUserName()));
				holder.nameView.setTextColor(getResources().getColor(R.color.white));
				holder.statusIcon.setImageResource(R.drawable.tree_user);
				// Indentation is Level times 50 pixels of left padding, so Level 2 gives 100.
				holder.treeIcon.setPadding(App.getUserList().get(position).Level * 50, holder.treeIcon.getPaddingTop(), holder.treeIcon.getPaddingRight(), holder.treeIcon.getPaddingBottom());
				if (position != App.getUserList().size() - 1) {
					if (App.getUserList().get(position).Level < App.getUserList().get(position + 1).Level) {
						holder.treeIcon.setImageResource(R.drawable.tree_expanded);
					} else {
						holder.treeIcon.setImageResource(R.drawable.tree_collapsed);
					}
				} else {
					holder.treeIcon.setImageResource(R.drawable.tree_collapsed);
				}
				if (!App.getUserList().get(position).IsSelect) {
					holder.selectIcon.setImageResource(R.drawable.tree_user_unchecked);
				} else {
					holder.selectIcon.setImageResource(R.drawable.tree_user_checked);
				}

				// The user action button requests that user's children from the server again,
				// collapsing the row first when it is expanded.
				holder.actionButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (App.getUserList().get(position).type == 0) {
							if (position != App.getUserList().size() - 1) {
								if (App.getUserList().get(position).Level < App.getUserList().get(position + 1).Level) {
									removeChildItems(position);
									MainUser.this.requestDeviceList(App.getUserList().get(position).mUserModel.getUserID(), PreferenceStore.getInstance().getIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID")));
								} else {
									MainUser.this.requestDeviceList(App.getUserList().get(position).mUserModel.getUserID(), PreferenceStore.getInstance().getIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID")));
								}
							} else {

								MainUser.this.requestDeviceList(App.getUserList().get(position).mUserModel.getUserID(), PreferenceStore.getInstance().getIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID")));
							}
						}
					}
				});
			} else {
				holder.nameView.setText(EllipsisHelper.ellipsize(12, App.getUserList().get(position).mDeviceModel.getDeviceName()));

				//状态只显示三种状态：静止，行驶，离线
				if (App.getUserList().get(position).mDeviceModel.getCarNowStatus().equals("Move")) {
					holder.statusIcon.setImageResource(R.drawable.tree_device_move);
					holder.nameView.setTextColor(getResources().getColor(R.color.device_move));

				} else if (App.getUserList().get(position).mDeviceModel.getCarNowStatus().equals("Stop")) {

					holder.statusIcon.setImageResource(R.drawable.tree_device_stop);
					holder.nameView.setTextColor(getResources().getColor(R.color.device_stop));

				} else {
					holder.statusIcon.setImageResource(R.drawable.tree_device_offline);

					holder.nameView.setTextColor(getResources().getColor(R.color.device_offline));

				}
				holder.treeIcon.setImageResource(R.drawable.tree_device);
				holder.treeIcon.setPadding(App.getUserList().get(position).Level * 50, holder.treeIcon.getPaddingTop(), holder.treeIcon.getPaddingRight(), holder.treeIcon.getPaddingBottom());
				if (App.getUserList().get(position).IsSelect) {
					holder.selectIcon.setImageResource(R.drawable.tree_device_checked);
				} else {
					holder.selectIcon.setImageResource(R.drawable.tree_device_unchecked);
				}
				holder.actionButton.setImageResource(R.drawable.tree_device_action);
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}
	}

	/********************* 侧滑框状态 ************************************/
	private class DrawerStateListener extends DrawerLayout.SimpleDrawerListener {
		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
		}

		/**
		 * idle becomes true again, and for the left drawer drawerOpen goes false, so the menu button
		 * opens the drawer next.
		 */
		@Override
		public void onDrawerClosed(View drawerView) {
			idle = true;
			if (drawerView == leftDrawer) {
				drawerOpen = false;
			}
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			// Opening makes the back key close the drawer instead of exiting. For the left drawer
			// it also sets drawerOpen and redraws the tree list.
			idle = false;
			if (drawerView == leftDrawer) {
				drawerOpen = true;
				deviceListAdapter.notifyDataSetChanged();
			}
		}
	}

	/********************** 倒计时刷新数据 ======================================*/
	class RefreshCount extends CountDownTimer {

		/**
		 * Both arguments are in milliseconds; onCreate uses a 10000 ms span with 1000 ms ticks.
		 */
		public RefreshCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			// Polls, then starts a new cycle, so the timer repeats until onPause cancels it.
			requestLocationList();
			refreshTime.start();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows the whole seconds left with two digits, so 9400 ms gives "09".
			DecimalFormat df = new DecimalFormat("00");
			countdown.setText(df.format(millisUntilFinished / 1000));
		}
	}
}
