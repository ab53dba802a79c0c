/*
 * Shows a health summary screen for one device, with six tappable rows whose texts come from a
 * GetPetStatus request. onCreate binds the views and hides rows according to the device model. It
 * then resets the per-row validity flags and sends the request with the stored login credentials.
 * onResponse fills each row's text and a matching string field, and marks a row valid only if its
 * timestamp falls on the current local day; rows that are not valid are blanked. Tapping a row
 * opens a detail activity that gets the stored strings as extras, so those strings stay null until
 * a successful response arrives.
 */
package com.yw.lkgps2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.database.DeviceDao;

import com.yw.model.DeviceInfo;
import com.app.utils.App;
import com.app.utils.PreferenceStore;
import com.app.utils.HttpRequest;
import com.yw.views.CircularImageView;
import com.yw.views.MessageToast;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Healthy extends BaseActivity implements View.OnClickListener,
		HttpRequest.ResponseListener {

	/**
	 * Row containers: each forwards taps to onClick, and applyModelVisibility hides some of them
	 * according to the device model.
	 */
	private RelativeLayout heartRateLayout;
	private RelativeLayout bloodPressureLayout;
	private RelativeLayout paceTakingLayout;
	private RelativeLayout sleepLayout;
	private RelativeLayout temperatureLayout;
	private RelativeLayout moodLayout;
	private CircularImageView headImage;
	private int deviceId;
	private Activity activity;

	/**
	 * Value texts written by onResponse and blanked by clearUnsetTexts when the row's flag is
	 * false.
	 */
	private TextView heartRateText;
	private TextView bloodPressureText;
	private TextView stepsText;
	private TextView sleepText;
	private TextView temperatureText;
	private TextView moodText;

	/**
	 * These are null until applyModelVisibility sets them to false. clearUnsetTexts unboxes them,
	 * so it must not run before that call.
	 */
	private Boolean heartRateValid;
	private Boolean bloodPressureValid;
	private Boolean stepsValid;
	private Boolean sleepValid;
	private Boolean temperatureValid;
	private Boolean moodValid;

	/**
	 * ThreadLocal gives each thread its own formatter, since a SimpleDateFormat holds mutable
	 * state while parsing and formatting.
	 */
	private static final ThreadLocal<SimpleDateFormat> FORMAT = new ThreadLocal<SimpleDateFormat>() {
	@Override
	protected SimpleDateFormat initialValue() {
	return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	}
	};

	/**
	 * Uses the default zone, so isToday compares calendar days in local time.
	 */
	private static final ThreadLocal<SimpleDateFormat> DAY_FORMAT = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy/MM/dd");
		}
	};

	// Parses a UTC time string and returns it converted to the local time zone.
	public static Date parseDate(String dateString) {
		// A fresh formatter is built on each call because its zone is changed midway; the shared
		// ThreadLocal formatters keep the default zone.
		SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date gpsUTCDate = null;
		try {
			gpsUTCDate = utcFormat.parse(dateString);
		} catch (ParseException e) {
			// A malformed string is logged and gives null, which isToday treats as not today.
			e.printStackTrace();
		}
		if (gpsUTCDate == null) {
			return null;
		}
		// Switching to the device zone before formatting makes the text show local wall-clock
		// time, and that text is then parsed with the same zone.
		utcFormat.setTimeZone(TimeZone.getDefault());
		String format = utcFormat.format(gpsUTCDate.getTime());
		Date localDate = null;
		try {
			localDate = utcFormat.parse(format);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return localDate;
	}

	/**
	 * Compares only the yyyy/MM/dd text of the parsed time and of the current time, both in the
	 * default zone. With the device at UTC+2, a timestamp of 23:30:00 UTC on the previous UTC day
	 * reads as 01:30 local, so it counts as today when the local current day is that next day.
	 */
	public static boolean isToday(String str_date) {
		Date date = parseDate(str_date);
		Date curr = new Date();
		return (date != null && DAY_FORMAT.get().format(curr)
				.equals(DAY_FORMAT.get().format(date)));
	}

	private void requestStatus() {
		HttpRequest request = new HttpRequest(activity,
				0, true, "GetPetStatus");
		HashMap<String, Object> parames = new HashMap<String, Object>();
		parames.put("loginName",
				PreferenceStore.getInstance().getString("LoginName"));
		parames.put("password",
				PreferenceStore.getInstance().getString("LoginPwd"));
		parames.put("loginType",
				PreferenceStore.getInstance().getInt("LoginMode"));
		// deviceId comes from the launching intent and is -1 when no extra was passed.
		parames.put("deviceID", deviceId);
		// The reply arrives in onResponse, which acts only when requestId is 0, the same value
		// given to the constructor above.
		request.addListener(this);
		request.executeAsync(parames);
	}

	/**
	 * Must run after bindViews, since it uses the layouts, and before any response arrives, since
	 * it sets the flags that clearUnsetTexts unboxes.
	 */
	private void applyModelVisibility() {
		// Reset to false so that a row counts as valid only if the next response carries a
		// current-day timestamp for it.
		heartRateValid = false;
		bloodPressureValid = false;
		stepsValid = false;
		sleepValid = false;
		temperatureValid = false;
		moodValid = false;
		DeviceDao deviceDao = new DeviceDao();
		// The stored device is looked up by the SelectDeviceID preference, while the fallback
		// below matches entries against the intent's deviceId.
		DeviceInfo deviceInfo = deviceDao.getDevice(PreferenceStore.getInstance().getInt(
				"SelectDeviceID"));
		// A nonzero model decides directly: 301 hides four rows and leaves steps and sleep, 302
		// hides temperature and mood, and other models hide nothing. Rows are only ever set to
		// GONE, never shown again.
		if (deviceInfo.getModel() != 0) {
			if (deviceInfo.getModel() == 301) {
				heartRateLayout.setVisibility(View.GONE);
				bloodPressureLayout.setVisibility(View.GONE);
				temperatureLayout.setVisibility(View.GONE);
				moodLayout.setVisibility(View.GONE);
			}
			if (deviceInfo.getModel() == 302) {
				temperatureLayout.setVisibility(View.GONE);
				moodLayout.setVisibility(View.GONE);
			}
		} else {
			// Model 0 falls back to the cached device array JSON and applies the same rules to
			// each entry whose DeviceId string parses to deviceId. Bad JSON or a non-numeric id is
			// caught and logged, which stops the loop and leaves rows hidden so far as they are.
			try {
				String str = PreferenceStore.getInstance().getDeviceArr();
				JSONArray jsonArray = new JSONArray(str);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String deviceID = jsonObject.getString("DeviceId");
					if (deviceId == Integer.parseInt(deviceID)) {
						if (jsonObject.getInt("Model") == 301) {
							heartRateLayout.setVisibility(View.GONE);
							bloodPressureLayout.setVisibility(View.GONE);
							temperatureLayout.setVisibility(View.GONE);
							moodLayout.setVisibility(View.GONE);
						}
						if (jsonObject.getInt("Model") == 302) {
							temperatureLayout.setVisibility(View.GONE);
							moodLayout.setVisibility(View.GONE);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks up the six rows and their texts and registers this activity as their click listener.
	 * It also applies the style's header backgrounds and picks the avatar image.
	 */
	private void bindViews() {
		findViewById(R.id.rl_healthy_head)
				.setBackgroundResource(App.getInstance().getStyleConfig().getBarBackgroundRes());
		findViewById(R.id.ll_healthy_head)
				.setBackgroundResource(App.getInstance().getStyleConfig().getBackgroundRes());
		heartRateLayout = (RelativeLayout) findViewById(R.id.rl_healthy_heart_rate);
		heartRateLayout.setOnClickListener(this);
		bloodPressureLayout = (RelativeLayout) findViewById(R.id.rl_healthy_blood_pressure);
		bloodPressureLayout.setOnClickListener(this);
		paceTakingLayout = (RelativeLayout) findViewById(R.id.rl_healthy_pace_taking);
		paceTakingLayout.setOnClickListener(this);
		sleepLayout = (RelativeLayout) findViewById(R.id.rl_healthy_sleep);
		sleepLayout.setOnClickListener(this);
		temperatureLayout = (RelativeLayout) findViewById(R.id.rl_healthy_temperature);
		temperatureLayout.setOnClickListener(this);
		moodLayout = (RelativeLayout) findViewById(R.id.rl_healthy_mood);
		moodLayout.setOnClickListener(this);

		heartRateText = (TextView) findViewById(R.id.heart_rate_text);
		bloodPressureText = (TextView) findViewById(R.id.blood_pressure_text);
		stepsText = (TextView) findViewById(R.id.steps_text);
		sleepText = (TextView) findViewById(R.id.sleep_text);
		temperatureText = (TextView) findViewById(R.id.temperature_text);
		moodText = (TextView) findViewById(R.id.mood_text);

		headImage = (CircularImageView) findViewById(R.id.civ_healthy_head);
		headImage.setOnClickListener(this);
		File headFile = new File(PreferenceStore.avatarFilePath);
		// A portrait that is marked as set but whose file is gone falls back to no_person_photo.
		// An unset portrait uses the style's default avatar instead.
		if (PreferenceStore.getInstance().isHeadPortraitSet()) {
			if (headFile.exists()) {
				headImage.setImageURI(Uri.fromFile(headFile));
			} else {
				headImage.setImageResource(R.drawable.no_person_photo);
			}
		} else {
			headImage.setImageResource(App.getInstance().getStyleConfig().getDefaultAvatarRes());
		}
	}

	/**
	 * Blanks each row whose flag is false. For example, if XinlvTime falls on the previous local
	 * day, heartRateValid becomes false and the Xinlv text just shown is replaced with an empty
	 * string.
	 */
	private void clearUnsetTexts() {
		if (!heartRateValid) {
			heartRateText.setText("");
		}
		if (!bloodPressureValid) {
			bloodPressureText.setText("");
		}
		if (!stepsValid) {
			stepsText.setText("");
		}
		if (!sleepValid) {
			sleepText.setText("");
		}
		if (!temperatureValid) {
			temperatureText.setText("");
		}
		if (!moodValid) {
			moodText.setText("");
		}
	}

	@Override
	public void onResponse(String tag, int requestId, String msg) {
		try {
			// The message is parsed before requestId is checked, so invalid JSON is only logged. A
			// nonzero requestId is otherwise ignored silently.
			JSONObject jsonObject = new JSONObject(msg);
			// Code 1 means success, 13 shows pet_not_bind, and any other code shows the generic
			// failure toast.
			if (requestId == 0) {
				int code = jsonObject.getInt("Code");
				if (code == 1) {
					// Each value key sets the row text and a field for onClick, and its time key
					// sets the row flag. An absent key leaves that text, field and flag as they
					// were.
					if (jsonObject.has("Xinlv")) {
						heartRateText.setText(jsonObject.getString("Xinlv"));
						heartRateValue = jsonObject.getString("Xinlv");
					}
					if (jsonObject.has("XinlvTime")) {
						heartRateValid = isToday(jsonObject.getString("XinlvTime"));
						heartRateTime = jsonObject.getString("XinlvTime");
					}
					String high = "";
					if (jsonObject.has("Gaoya")) {
						high = jsonObject.getString("Gaoya");
						blood_pressure_high = jsonObject.getString("Gaoya");
					}
					String low = "";
					if (jsonObject.has("Diya")) {
						low = jsonObject.getString("Diya");
						blood_pressure_low = jsonObject.getString("Diya");
					}
					// Written even when keys are missing, so a response with only Gaoya of 120
					// gives "120/", and one with neither gives "/".
					bloodPressureText.setText(high + "/" + low);
					if (jsonObject.has("XueyaTime")) {
						bloodPressureValid = isToday(jsonObject
								.getString("XueyaTime"));
						bloodPressureTime = jsonObject.getString("XueyaTime");
					}
					if (jsonObject.has("Bushu")) {
						stepsText.setText(jsonObject.getString("Bushu"));
						pace_taking = jsonObject.getString("Bushu");
					}
					// The same Zlsc value goes into two fields, which onClick sends to PaceTaking
					// under two different extra keys.
					if (jsonObject.has("Zlsc")) {
						paceTakingDuration = jsonObject.getString("Zlsc");
						zlsc = jsonObject.getString("Zlsc");
					}
					if (jsonObject.has("BushuTime")) {
						stepsValid = isToday(jsonObject.getString("BushuTime"));
						jsonObject.getString("BushuTime");
					}
					if (jsonObject.has("Smsj")) {
						sleepText.setText(jsonObject.getString("Smsj"));
						sleep = jsonObject.getString("Smsj");
					}
					if (jsonObject.has("SmsjTime")) {
						sleepValid = isToday(jsonObject.getString("SmsjTime"));
						sleepTime = jsonObject.getString("SmsjTime");
					}
					if (jsonObject.has("Wendu")) {
						temperatureText.setText(jsonObject.getString("Wendu"));
						temperature = jsonObject.getString("Wendu");
					}
					if (jsonObject.has("WenduTime")) {
						temperatureValid = isToday(jsonObject
								.getString("WenduTime"));
						temperatureTime = jsonObject.getString("WenduTime");
					}
					if (jsonObject.has("Xinqing")) {
						moodText.setText(jsonObject.getString("Xinqing"));
						mood = jsonObject.getString("Xinqing");
					}
					if (jsonObject.has("XingingTime")) {
						moodValid = isToday(jsonObject
								.getString("XingingTime"));
						moodTime = jsonObject.getString("XingingTime");
					}
					// Runs last so that each row lacking a current-day time is blanked, whatever
					// text was set above.
					clearUnsetTexts();
				} else if (code == 13) {
					MessageToast.makeText(R.string.pet_not_bind).show();
				} else {
					MessageToast.makeText(R.string.get_tracker_status_fail).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Raw strings copied from successful responses. They are null until a response contains their
	 * key, and onClick passes them on as extras.
	 */
	private String heartRateValue;
	private String heartRateTime;
	private String blood_pressure_high;
	private String blood_pressure_low;
	private String bloodPressureTime;
	private String pace_taking;
	private String zlsc;
	private String paceTakingDuration;
	private String sleep;
	private String sleepTime;
	private String temperature;
	private String temperatureTime;
	private String mood;
	private String moodTime;


    @Override
    public void onClick(View view) {
        // Each row passes the SelectDeviceID preference as DeviceID, not the intent's deviceId,
        // along with the strings from the last response. The title view is registered too, but its
        // clicks reach default and do nothing.
        Intent intent = null;
        switch (view.getId()) {
			case R.id.btn_basic_head_return:
				finish();
				break;

				case R.id.rl_healthy_heart_rate:
					intent = new Intent(activity, HeartRate.class);
					intent.putExtra("DeviceID", PreferenceStore.getInstance().getInt("SelectDeviceID"));
					intent.putExtra("heart_rate", heartRateValue);
					intent.putExtra("tv_heart_rate_time", heartRateTime);
					startActivity(intent);
					break;
				case R.id.rl_healthy_blood_pressure:
					intent = new Intent(activity, BloodPrressure.class);
					intent.putExtra("DeviceID", PreferenceStore.getInstance().getInt("SelectDeviceID"));
					intent.putExtra("blood_pressure_high", blood_pressure_high);
					intent.putExtra("blood_pressure_low", blood_pressure_low);
					intent.putExtra("tv_blood_pressure_time", bloodPressureTime);
					startActivity(intent);
					break;
				case R.id.rl_healthy_pace_taking:
					intent = new Intent(activity, PaceTaking.class);
					intent.putExtra("DeviceID", PreferenceStore.getInstance().getInt("SelectDeviceID"));
					intent.putExtra("pace_taking", pace_taking);
					intent.putExtra("zlsc", zlsc);
					intent.putExtra("tv_pace_taking_zlsc", paceTakingDuration);
					startActivity(intent);
					break;
				case R.id.rl_healthy_sleep:
					intent = new Intent(activity, Sleep.class);
					intent.putExtra("DeviceID", PreferenceStore.getInstance().getInt("SelectDeviceID"));
					intent.putExtra("sleep", sleep);
					intent.putExtra("tv_sleep_time", sleepTime);
					startActivity(intent);
					break;
				case R.id.rl_healthy_temperature:
					intent = new Intent(activity, Temperature.class);
					intent.putExtra("DeviceID", PreferenceStore.getInstance().getInt("SelectDeviceID"));
					intent.putExtra("temperature", temperature);
					intent.putExtra("tv_temperature_time", temperatureTime);
					startActivity(intent);
					break;
				case R.id.rl_healthy_mood:
					intent = new Intent(activity, Moad.class);
					intent.putExtra("DeviceID", PreferenceStore.getInstance().getInt("SelectDeviceID"));
					intent.putExtra("mood", mood);
					intent.putExtra("tv_mood_time", moodTime);
					startActivity(intent);
					break;
				default:
             break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: views are bound before applyModelVisibility hides rows and
        // resets the flags, and the request is sent last so that onResponse finds both views and
        // flags ready.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.healthy);
		App.getInstance().addActivity(this);
		activity = Healthy.this;
		deviceId = getIntent().getIntExtra("DeviceID", -1);
       findViewById(R.id.btn_basic_head_return).setOnClickListener(this);
		findViewById(R.id.tv_basic_head_title).setOnClickListener(this);

		bindViews();
		applyModelVisibility();
		requestStatus();
    }
}
