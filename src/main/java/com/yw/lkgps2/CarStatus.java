/*
 * Shows live tyre pressure and temperature for one device's four wheels and refreshes them every
 * few seconds. doRefresh posts a "GetDevicesCarStatus" request with the stored login details and
 * device id, and registers this activity as its listener. onResponse splits the reply's
 * '#'-separated "CarStatus" string into statusValue, then paintStatus redraws the four wheel
 * panels from it. A CountDownTimer calls doRefresh each time it finishes and then restarts itself.
 * onResume starts that timer and onPause cancels it, so polling runs only while the screen is in
 * the foreground.
 */
package com.yw.lkgps2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.database.DeviceDao;

import com.app.utils.App;
import com.app.utils.PreferenceStore;
import com.app.utils.HttpRequest;
import com.yw.views.MessageToast;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CarStatus extends BaseActivity implements OnClickListener,     HttpRequest.ResponseListener 
{
	private int deviceId;
	private Activity activity;
	/**
	 * Fields of the last '#'-separated status reply; it stays null until the first successful
	 * response, and paintStatus reads indexes 1-4 and 11-14 from it.
	 */
	String[] statusValue;	
	/**
	 * Created in onCreate but first started in onResume; onFinish restarts it, which makes it
	 * repeat.
	 */
	CountDownTimer timer;
	ImageView imageTopLeft;
	ImageView imageTopRight;
	ImageView imageBottomLeft;
	ImageView imageBottomRight;

	TextView textTopLeftPostion;
	TextView textTopRightPostion;
	TextView textBottomLeftPostion;
	TextView textBottomRightPostion;

	TextView textTopLeftTemperature;
	TextView textTopRightTemperature;
	TextView textBottomLeftTemperature;
	TextView textBottomRightTemperature;

	View viewBackTopLeft;
	View viewBackTopRight;
	View viewBackBottomLeft;
	View viewBackBottomRight;
	private void doRefresh() {
		// Request id 0 is the only id onResponse acts on; credentials and login type are re-read
		// from preferences on every poll.
		HttpRequest request = new HttpRequest(activity, 0, false, "GetDevicesCarStatus");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
		params.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		params.put("deviceId", deviceId);
		params.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
		request.addListener(this);
		request.executeAsync(params);
	}

	// values 1-4: tyre pressure in 1/100 bar, normal 2.0-3.1; values 11-14: temperature, normal -40..80
	private void paintStatus() {
		// A missing or short reply leaves the previous readings on screen; at least 16 fields are
		// required even though index 14 is the highest one read.
		if (statusValue==null) return;
		if (statusValue.length<16) return;
		// For example a raw value of "250" becomes 2.5, inside 2..3.1, so b1 is false and the
		// wheel shows green; "180" gives 1.8 and flags it.
		double t1 = Float.valueOf(statusValue[1])/100;
		boolean b1 = ((t1<2)||(t1>3.1))?true:false;
		double t2 = Float.valueOf(statusValue[2])/100;
		boolean b2 = ((t2<2)||(t2>3.1))?true:false;
		double t3 = Float.valueOf(statusValue[3])/100;
		boolean b3 = ((t3<2)||(t3>3.1))?true:false;
		double t4 = Float.valueOf(statusValue[4])/100;
		boolean b4 = ((t4<2)||(t4>3.1))?true:false;

		// Temperatures are compared as given, with no scaling, and each bf flag is true when the
		// value lies outside -40..80.
		float f1 = Float.valueOf(statusValue[11]);
		boolean bf1 = ((f1<-40)||(f1>80))?true:false;
		float f2 = Float.valueOf(statusValue[12]);
		boolean bf2 = ((f2<-40)||(f2>80))?true:false;
		float f3 = Float.valueOf(statusValue[13]);
		boolean bf3 = ((f3<-40)||(f3>80))?true:false;
		float f4 = Float.valueOf(statusValue[14]);
		boolean bf4 = ((f4<-40)||(f4>80))?true:false;


		DecimalFormat decimalFormat = new DecimalFormat("0.0");
		// Field order is not the panel order: field 1 goes to top-left, 2 to bottom-left, 3 to
		// top-right and 4 to bottom-right, and fields 11-14 follow the same mapping.
		textTopLeftPostion.setText(decimalFormat.format(t1)+"Bar");
		textTopRightPostion.setText(decimalFormat.format(t3)+"Bar");
		textBottomLeftPostion.setText(decimalFormat.format(t2)+"Bar");
		textBottomRightPostion.setText(decimalFormat.format(t4)+"Bar");

		// Temperatures are shown as the raw reply text, not reformatted.
		textTopLeftTemperature.setText(statusValue[11]+"℃");
		textTopRightTemperature.setText(statusValue[13]+"℃");
		textBottomLeftTemperature.setText(statusValue[12]+"℃");
		textBottomRightTemperature.setText(statusValue[14]+"℃");


		// The tyre icon colour depends on pressure alone; each corner has its own numbered green
		// and red drawable.
		if (!b1) imageTopLeft.setImageResource(R.drawable.tyre_icon_green_1);
		else imageTopLeft.setImageResource(R.drawable.tyre_icon_red_1);
		if (!b3) imageTopRight.setImageResource(R.drawable.tyre_icon_green_2);
		else imageTopRight.setImageResource(R.drawable.tyre_icon_red_2);
		if (!b2) imageBottomLeft.setImageResource(R.drawable.tyre_icon_green_3);
		else imageBottomLeft.setImageResource(R.drawable.tyre_icon_red_3);
		if (!b4) imageBottomRight.setImageResource(R.drawable.tyre_icon_green_4);
		else imageBottomRight.setImageResource(R.drawable.tyre_icon_red_4);

		// A panel background turns yellow only when both pressure and temperature of that wheel
		// are out of range; one bad reading alone keeps it green.
		if ((b1)&&(bf1)) viewBackTopLeft.setBackgroundColor(getResources().getColor(R.color.config_panel_yellow_background));
		else viewBackTopLeft.setBackgroundColor(getResources().getColor(R.color.config_panel_green_background));
		if ((b3)&&(bf3)) viewBackTopRight.setBackgroundColor(getResources().getColor(R.color.config_panel_yellow_background));
		else viewBackTopRight.setBackgroundColor(getResources().getColor(R.color.config_panel_green_background));
		if ((b2)&&(bf2)) viewBackBottomLeft.setBackgroundColor(getResources().getColor(R.color.config_panel_yellow_background));
		else viewBackBottomLeft.setBackgroundColor(getResources().getColor(R.color.config_panel_green_background));
		if ((b4)&&(bf4)) viewBackBottomRight.setBackgroundColor(getResources().getColor(R.color.config_panel_yellow_background));
		else viewBackBottomRight.setBackgroundColor(getResources().getColor(R.color.config_panel_green_background));


		// Pressure text is black when normal and yellow when flagged, while temperature text below
		// is green when normal and yellow when flagged.
		textTopLeftPostion.setTextColor(getResources().getColor(b1==false?R.color.config_panel_black:R.color.config_panel_yellow_background));
		textTopRightPostion.setTextColor(getResources().getColor(b3==false?R.color.config_panel_black:R.color.config_panel_yellow_background));
		textBottomLeftPostion.setTextColor(getResources().getColor(b2==false?R.color.config_panel_black:R.color.config_panel_yellow_background));
		textBottomRightPostion.setTextColor(getResources().getColor(b4==false?R.color.config_panel_black:R.color.config_panel_yellow_background));


		textTopLeftTemperature.setTextColor(getResources().getColor(bf1==false?R.color.config_panel_green_background:R.color.config_panel_yellow_background));
		textTopRightTemperature.setTextColor(getResources().getColor(bf3==false?R.color.config_panel_green_background:R.color.config_panel_yellow_background));
		textBottomLeftTemperature.setTextColor(getResources().getColor(bf2==false?R.color.config_panel_green_background:R.color.config_panel_yellow_background));
		textBottomRightTemperature.setTextColor(getResources().getColor(bf4==false?R.color.config_panel_green_background:R.color.config_panel_yellow_background));



	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.main_devices_back_btn:
			finish();
			break;
		// The confirm button opens the main device screen for this same device id and closes this
		// one.
		case R.id.topbar_yes_btn:
			Intent intent = new Intent(activity,MainDevice.class);
			intent.putExtra("DeviceID",deviceId);
			startActivity(intent);
			overridePendingTransition(R.anim.push_top_in, R.anim.push_bottom_out);
			finish();

			break;
		}

	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
		setContentView(R.layout.car_status);
		App.getInstance().addActivity(this);

		
		activity = this;
		// A missing "DeviceID" extra gives -1, which falls back to the device stored as
		// "SelectDeviceID".
		deviceId = getIntent().getIntExtra("DeviceID", -1);
		if (deviceId==-1) deviceId=PreferenceStore.getInstance().getInt("SelectDeviceID");

		findViewById(R.id.main_devices_back_btn).setOnClickListener(this);
		findViewById(R.id.topbar_yes_btn).setOnClickListener(this);

		
		// Only one of the two top-bar buttons is shown: login mode 2 keeps the back button, and
		// any other mode keeps the confirm button.
		if (PreferenceStore.getInstance().getInt("LoginMode")!=2){
			findViewById(R.id.main_devices_back_btn).setVisibility(View.GONE);
		}else {
			findViewById(R.id.topbar_yes_btn).setVisibility(View.GONE);
		}
		imageTopLeft = (ImageView)findViewById(R.id.imageTopLeft);
		imageTopRight = (ImageView)findViewById(R.id.imageTopRight);
		imageBottomLeft = (ImageView)findViewById(R.id.imageBottomLeft);
		imageBottomRight = (ImageView)findViewById(R.id.imageBottomRight);

		LinearLayout layoutTopLeft = (LinearLayout)findViewById(R.id.layoutTopLeft);
		LinearLayout layoutTopRight = (LinearLayout)findViewById(R.id.layoutTopRight);
		LinearLayout layoutBottomLeft = (LinearLayout)findViewById(R.id.layoutBottomLeft);
		LinearLayout layoutBottomRight = (LinearLayout)findViewById(R.id.layoutBottomRight);

		TextView textViewName = (TextView)findViewById(R.id.textViewName);
		textTopLeftPostion = (TextView)findViewById(R.id.textTopLeftPostion);
		textTopRightPostion = (TextView)findViewById(R.id.textTopRightPostion);
		textBottomLeftPostion = (TextView)findViewById(R.id.textBottomLeftPostion);
		textBottomRightPostion = (TextView)findViewById(R.id.textBottomRightPostion);

		textTopLeftTemperature = (TextView)findViewById(R.id.textTopLeftTemperature);
		textTopRightTemperature = (TextView)findViewById(R.id.textTopRightTemperature);
		textBottomLeftTemperature = (TextView)findViewById(R.id.textBottomLeftTemperature);
		textBottomRightTemperature = (TextView)findViewById(R.id.textBottomRightTemperature);

		viewBackTopLeft = findViewById(R.id.viewBackTopLeft);
		viewBackTopRight = findViewById(R.id.viewBackTopRight);
		viewBackBottomLeft = findViewById(R.id.viewBackBottomLeft);
		viewBackBottomRight = findViewById(R.id.viewBackBottomRight);

		textViewName.setText(new DeviceDao().getDevice(deviceId).getDeviceName());

		// One request is sent right away so values appear without waiting the first five seconds
		// of the timer.
		doRefresh();

		// refresh the status every 5 seconds
		timer = new CountDownTimer(5000,1000) {
			@Override
			public void onTick(long l) {

			}

			@Override
			public void onFinish() {
				doRefresh();
				timer.start();
			}
		};


	}
	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling here stops polling while the screen is hidden, and onResume restarts a full
		// five-second countdown.
		if (timer!=null) {
			timer.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (timer!=null) {
			timer.start();
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK  && event.getAction() == KeyEvent.ACTION_DOWN) {
       	    finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

	@Override
	public void onResponse(String serviceName, int requestId, String content) {
		try {
			JSONObject json = new JSONObject(content);

			// A reply to a request id other than 0 is dropped without any message.
			if (requestId == 0) {
				int result = json.getInt("Code");
				if (result == 1) {
					// The raw string is split on '#' and kept in statusValue before painting, so a
					// short or empty split leaves the screen unchanged.
					statusValue = json.getString("CarStatus").split("#");
					paintStatus();
				} else {
					// Any code other than 1 shows a generic failure message instead of the
					// server's own text.
					MessageToast.makeText(R.string.connecting_fail_later).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
