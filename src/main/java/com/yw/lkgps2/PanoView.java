/*
 * Shows a street-level panorama beside a small map and keeps both following one device. onCreate
 * picks the device id, opens the panorama at the "lat"/"lng" extras and adds the map fragment.
 * onResume then fires the refresh timer at once: its onFinish requests the location and starts a
 * new 15 s countdown, and onPause cancels it. Each GetLocation reply reaches onResponse, which
 * redraws the marker, recenters the map, and moves and turns the panorama only when position,
 * course or status changed. Panorama load errors go through the handler, which reveals the error
 * text.
 */
package com.yw.lkgps2;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.database.DeviceDao;
import app.database.LocationDao;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.yw.maputils.YWMap;
import com.yw.model.DeviceDetail;
import com.app.utils.App;
import com.app.utils.PreferenceStore;
import com.app.utils.HttpRequest;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PanoView extends BaseFragmentActivity implements View.OnClickListener, HttpRequest.ResponseListener {

	private Activity activity;
	//全景图的view
	private PanoramaView panoramaView;
	//全景图加载失败时显示的提示
	private TextView errorText;
	//刷新定时器
	private RefreshTimer refreshTimer;
	/**
	 * Latest fix parsed from the server, rebuilt on every successful reply with Code 1.
	 */
	private DeviceDetail deviceInfo;
	/**
	 * Last fix that was drawn. It is null until the first successful reply, so that reply is
	 * always drawn. Later replies are compared with it to skip redrawing an unchanged device.
	 */
	private DeviceDetail lastDeviceInfo;
	private int deviceId;
	/**
	 * Map fragment created in initMap; onResponse clears and redraws its overlays on every change.
	 */
	YWMap map;
	
	/**
	 * The panorama listener posts here, so showing errorText happens in handleMessage rather than
	 * in the listener callback. Any message, whatever its content, just makes the error text
	 * visible.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				errorText.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_header_left) {
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pano_view);
		//将当前activity添加到App类中统一管理
		App.getInstance().addActivity(this);
		activity = this;
		//通过intent获取deviceID
		deviceId = getIntent().getIntExtra("DeviceID", -1);
		//未传入deviceID时使用当前选中的设备
		if (deviceId == -1) {
			deviceId = PreferenceStore.getInstance().getInt("SelectDeviceID");
		}
		findViewById(R.id.button_header_left).setOnClickListener(this);
		// initMap must run before the ready listener is set at the end of onCreate, because it is
		// what creates the map field.
		initMap();
		setThemeBackground();
		//全景图加载失败提示
		errorText = (TextView) findViewById(R.id.text_pano_view_reLoadPanoView);
		//全景图view
		panoramaView = (PanoramaView) findViewById(R.id.panoView_panoView_A);
		//显示拓扑地址
		panoramaView.setShowTopoLink(true);
		// Both default to 0.0 when the caller passes no coordinates; setPanorama below takes
		// longitude first.
		double latitude = getIntent().getDoubleExtra("lat", 0.0);
		double longitude = getIntent().getDoubleExtra("lng", 0.0);
		//设置全景图加载详细
		panoramaView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionMiddle);
		//显示全景图
		panoramaView.setPanorama(longitude, latitude);
		//全景图view的监听事件
		panoramaView.setPanoramaViewListener(new PanoramaViewListener() {
			//加载全景图时，抛出错误
			@Override
			public void onLoadPanoramaError(String error) {
				// An empty message is enough, since the handler ignores its content and only shows
				// the error text.
				Message message = new Message();
				handler.sendMessage(message);
			}
			
			@Override
			public void onCustomMarkerClick(String arg0) {
				
			}
			
			@Override
			public void onDescriptionLoadEnd(String arg0) {
				
			}
			
			@Override
			public void onLoadPanoramaBegin() {
				
			}
			//加载全景图完毕
			@Override
			public void onLoadPanoramaEnd(String arg0) {
				
			}
			
			@Override
			public void onMessage(String arg0, int arg1) {
				
			}
			
			@Override
			public void onMoveEnd() {
				
			}
			
			@Override
			public void onMoveStart() {
				
			}
		});
		//每15s刷新一次
		refreshTimer = new RefreshTimer(15000, 1000);
		//YWMap接口监听
		map.setOnMapReadyListener(new YWMap.OnMapReadyListener() {
			// Once the map fragment reports it is ready, its built-in UI controls are switched
			// off.
			@Override
			public void onCreate() {
				map.setUiControlsEnabled(false);
			}
		});
	}
	
	//销毁
	@Override
	protected void onDestroy() {
		//销毁全景图view
		panoramaView.destroy();
		super.onDestroy();
	}

	//退出监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen on the press and the event
		// is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//暂停
	@Override
	protected void onPause() {
		super.onPause();
		panoramaView.onPause();
		if (refreshTimer != null) {
			// Cancelling stops the countdown, so no location requests are sent while the screen is
			// paused; onResume restarts the cycle.
			refreshTimer.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		panoramaView.onResume();
		if (refreshTimer != null) {
			// Calling onFinish directly sends a location request immediately and then starts the
			// 15 s countdown, instead of waiting a full period after the screen returns.
			refreshTimer.onFinish();
		}
	}

	//CountDownTimer定时器
	class RefreshTimer extends CountDownTimer {

		/**
		 * @param millisInFuture   倒计时总时间
		 * @param countDownInterval 回调接口时间间隔
		 */
		public RefreshTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		//定时器结束时
		@Override
		public void onFinish() {
			//请求设备位置
			requestLocation();
			//刷新定时器
			refreshTimer.start();
		}
		
		/**
		 * The 1000 ms ticks do nothing; only the end of each 15 s countdown triggers work.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
		}
		
	}
	
	//请求设备位置
	private void requestLocation() {
		// Request id 0 is the value onResponse matches before handling the reply.
		HttpRequest client = new HttpRequest(activity,
				0, false, "GetLocation");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
		map.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		map.put("deviceId", deviceId);
		map.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
		map.put("mapType", PreferenceStore.getInstance().getString("MapType"));
		map.put("language", Locale.getDefault().toString());
		// Registers this activity so the server reply comes back through onResponse.
		client.addListener(this);
		client.executeAsync(map);
	}
	
	//请求的响应
	@Override
	public void onResponse(String type, int requestId, String result) {
		try {
			// The result is parsed before requestId is checked, so a non-JSON result ends in the
			// JSONException catch below.
			JSONObject object = new JSONObject(result);
			if (requestId == 0) {
				//Code为1时，正常
				if (object.getInt("Code") == 1) {
					//封装DeviceDetail数据
					deviceInfo = new DeviceDetail();
					deviceInfo.setDeviceID(object.getInt("DeviceID"));
					deviceInfo.setDeviceName(object.getString("DeviceName"));
					deviceInfo.setDeviceUtcDate(object.getString("DeviceUtcDate"));
					deviceInfo.setLatitude(object.getDouble("Latitude"));
					deviceInfo.setLongitude(object.getDouble("Longitude"));
					deviceInfo.setOLat(object.getDouble("OLat"));
					deviceInfo.setOLng(object.getDouble("OLng"));
					deviceInfo.setCourse(object.getString("Course"));
					deviceInfo.setSpeed(object.getString("Speed"));
					deviceInfo.setCarNowStatus(object.getString("CarNowStatus"));
					deviceInfo.setStatus(object.getString("Status"));
					deviceInfo.setCarStopTime(object.getString("CarStopTime"));
					// Redraws only when latitude, longitude, course text or car status differs
					// from the last drawn fix; coordinates are compared exactly. For example, same
					// coordinates and course but status changing from Move to Stop still redraws,
					// so the icon changes.
					if (lastDeviceInfo == null || deviceInfo.getLatitude() != lastDeviceInfo.getLatitude() ||
							deviceInfo.getLongitude() != lastDeviceInfo.getLongitude() || 
							!deviceInfo.getCourse().equals(lastDeviceInfo.getCourse()) ||
							!deviceInfo.getCarNowStatus().equals(lastDeviceInfo.getCarNowStatus())) {
						//将deviceinfo保存数据库中
						new LocationDao().saveLocation(deviceInfo);
						// Recorded before drawing, so the next reply is compared with this fix.
						lastDeviceInfo = deviceInfo;
						//清除地图绘制的东西
						map.clearOverlays();
						//绘制车辆
						map.addIconMarker(deviceInfo.getLatitude(), deviceInfo.getLongitude(), 
								getCarIconRes(deviceInfo.getCarNowStatus(), deviceInfo.getCourse()), 
								String.valueOf(object.getInt("DeviceID")), false);
						//中心居中
						map.moveTo(deviceInfo.getLatitude(), deviceInfo.getLongitude(), true);
						//改变全景图为当前车辆所在的位置
						panoramaView.setPanorama(deviceInfo.getLongitude(), deviceInfo.getLatitude());
						// Course text maps to a heading in 45 degree steps clockwise from north,
						// e.g. "southeast" gives 135. Any other course text leaves 0, so the
						// panorama faces north.
						float direction = 0;
						if (deviceInfo.getCourse().equals("due north")){
							direction = 0;
						}else if(deviceInfo.getCourse().equals("northeast")) {
							direction  = 45;
						}else if(deviceInfo.getCourse().equals("due east")) {
							direction  = 90;
						}else if(deviceInfo.getCourse().equals("southeast")) {
							direction  = 135;
						}else if(deviceInfo.getCourse().equals("due south")) {
							direction  = 180;
						}else if(deviceInfo.getCourse().equals("southwest")) {
							direction  = 225;
						}else if(deviceInfo.getCourse().equals("due west")) {
							direction  = 270;
						}else if(deviceInfo.getCourse().equals("northwest")) {
							direction  = 315;
						}
						//方位角
						panoramaView.setPanoramaHeading(direction);
						panoramaView.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//获取当前方向车辆的图标
	private int getCarIconRes(String status, String direction) {
		//设备型号为301时
		if (new DeviceDao().getDevice(deviceId).getModel() == 301) {
			// Model 301 icons ignore direction. The "31" icon preference picks between the two
			// sets, and Move or Stop share one icon. The model is read for the device shown.
			if ("31".equals(PreferenceStore.getInstance().getIcon())) {
				if (status.equals("Move") || status.equals("Stop")) {
					return R.drawable.map_car_1;
				} else {
					return R.drawable.map_car_2;
				}
			} else {
				if (status.equals("Move") || status.equals("Stop")) {
					return R.drawable.map_car_3;
				} else {
					return R.drawable.map_car_1_2;
				}
			}
		} else {
			// For other models the icon depends on status and one of eight course words. Move,
			// Stop and every other status each have their own set of eight; e.g. Move with "due
			// east" gives desc_95_23.
			if (status.equals("Move")) {
				if (direction.equals("due north")) {
					return R.drawable.desc_95_24;
				} else if (direction.equals("northeast")) {
					return R.drawable.desc_95_25;
				} else if (direction.equals("due east")) {
					return R.drawable.desc_95_23;
				} else if (direction.equals("southeast")) {
					return R.drawable.desc_95_28;
				} else if (direction.equals("due south")) {
					return R.drawable.desc_95_27;
				} else if (direction.equals("southwest")) {
					return R.drawable.desc_95_29;
				} else if (direction.equals("due west")) {
					return R.drawable.desc_95_30;
				} else if (direction.equals("northwest")) {
					return R.drawable.desc_95_26;
				}
			} else if (status.equals("Stop")) {
				if (direction.equals("due north")) {
					return R.drawable.desc_95_32;
				} else if (direction.equals("northeast")) {
					return R.drawable.desc_95_33;
				} else if (direction.equals("due east")) {
					return R.drawable.desc_95_31;
				} else if (direction.equals("southeast")) {
					return R.drawable.desc_95_36;
				} else if (direction.equals("due south")) {
					return R.drawable.desc_95_35;
				} else if (direction.equals("southwest")) {
					return R.drawable.desc_95_37;
				} else if (direction.equals("due west")) {
					return R.drawable.desc_95_38;
				} else if (direction.equals("northwest")) {
					return R.drawable.desc_95_34;
				}
			} else {
				if (direction.equals("due north")) {
					return R.drawable.desc_95_16;
				} else if (direction.equals("northeast")) {
					return R.drawable.desc_95_17;
				} else if (direction.equals("due east")) {
					return R.drawable.desc_95_15;
				} else if (direction.equals("southeast")) {
					return R.drawable.desc_95_20;
				} else if (direction.equals("due south")) {
					return R.drawable.desc_95_19;
				} else if (direction.equals("southwest")) {
					return R.drawable.desc_95_21;
				} else if (direction.equals("due west")) {
					return R.drawable.desc_95_22;
				} else if (direction.equals("northwest")) {
					return R.drawable.desc_95_18;
				}
			}
			// Reached when the course is none of the eight words; e.g. status Stop with an
			// unrecognized course gives map_position.
			return R.drawable.map_position;
		}
	}
	
	//应用主题样式
	private void setThemeBackground() {
		// Header and footer bars both take the bar background from the app's current style config.
		this.findViewById(R.id.relativeLayout_header).setBackgroundResource(
				App.getInstance().getStyleConfig().getBarBackgroundRes());
		this.findViewById(R.id.relativeLayout_footer).setBackgroundResource(
				App.getInstance().getStyleConfig().getBarBackgroundRes());
	}
	
	private void initMap(){
		// The map is added as a fragment into map_mainlayout_mapview. Fragment commits run later
		// rather than at once, so its UI setup waits for the ready callback registered in
		// onCreate.
		map = new YWMap();
		Bundle data = new Bundle();
		data.putString("key", "");
		map.setArguments(data);
		getSupportFragmentManager().beginTransaction().add(R.id.map_mainlayout_mapview, map).commit();
	}
}
