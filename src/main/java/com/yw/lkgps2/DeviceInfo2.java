/*
 * Shows one tracking device's details and lets the user edit them, sending each change to a
 * server. On creation it finds the device id, reads the local device record to choose labels by
 * model, then requests the full record with the call tagged type 0. The reply fills the shared
 * deviceData object and then the views. Each edit opens a dialog or date picker, and its confirmed
 * value goes to updateDeviceInfo. That method resends the whole record as a type 1 call, and only
 * after the server accepts it does it change deviceData, the views and the stored device array.
 */
package com.yw.lkgps2;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.database.DeviceDao;
import app.model.LabelText;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.yw.model.DeviceInfo;
import com.app.utils.App;
import com.app.utils.EllipsisHelper;
import com.app.utils.HttpRequest;
import com.app.utils.PreferenceStore;
import com.yw.views.EditDialog;
import com.yw.views.MessageToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo2 extends BaseActivity implements View.OnClickListener,
		HttpRequest.ResponseListener {
	/**
	 * deviceData holds the record returned by the server and is what views and edit requests read.
	 * deviceModel is the local database row, used only to pick labels and dialog titles by model
	 * number.
	 */
	private DeviceInfo deviceData, deviceModel;
	private Activity activity;
	private TextView deviceNameView, serialNumberView, hireExpireDateView,
			carNumView, modelNameView, phoneNumView, carUserNameView,
			cellPhoneView, petTypeView, petGenderView, petWeightView,
			petAgeView, petBirthdayView, firstLabelView, secondLabelView;
	/**
	 * Rebuilt with two fixed labels each time refreshViews runs.
	 */
	private ArrayList<LabelText> spinnerItems = new ArrayList<LabelText>();
	/**
	 * Two exclusive boxes for the icon codes 31 and 30; code keeps exactly one checked.
	 */
	private CheckBox iconCheckBox31, iconCheckBox30;
	/**
	 * Device whose record is shown and edited; taken from the intent, or from the saved selection
	 * when the extra is absent.
	 */
	private int deviceId;
	/**
	 * Rebuilt on every birthday tap, so only the latest picker is held.
	 */
	private TimePickerView timePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deviceinfo);
		App.getInstance().addActivity(this);
		activity = this;
		// -1 is the marker for "no id passed", checked below.
		deviceId = getIntent().getIntExtra("DeviceID", -1);
		deviceData = new DeviceInfo();
		findViewById(R.id.deviceinfo_back_btn).setOnClickListener(this);
		findViewById(R.id.deviceinfo_bind_name).setOnClickListener(this);
		findViewById(R.id.deviceinfo_deviceName).setOnClickListener(this);
		findViewById(R.id.deviceinfo_bind_serno).setOnClickListener(this);
		findViewById(R.id.deviceinfo_carInfo).setOnClickListener(this);
		findViewById(R.id.deviceinfo_carNum).setOnClickListener(this);
		findViewById(R.id.deviceinfo_paddle).setOnClickListener(this);
		findViewById(R.id.deviceinfo_phoneNum).setOnClickListener(this);
		findViewById(R.id.deviceinfo_carUserName).setOnClickListener(this);
		findViewById(R.id.deviceinfo_carUserPhoneNum).setOnClickListener(this);
		findViewById(R.id.deviceinfo_petType).setOnClickListener(this);
		findViewById(R.id.deviceinfo_petGender).setOnClickListener(this);
		findViewById(R.id.deviceinfo_petWeight).setOnClickListener(this);
		findViewById(R.id.deviceinfo_petAge).setOnClickListener(this);
		findViewById(R.id.deviceinfo_petBirthday).setOnClickListener(this);
		deviceNameView = (TextView) findViewById(R.id.deviceName);
		serialNumberView = (TextView) findViewById(R.id.serialNumber);
		hireExpireDateView = (TextView) findViewById(R.id.hireExpireDate);
		carNumView = (TextView) findViewById(R.id.carNum);
		modelNameView = (TextView) findViewById(R.id.modelName);
		phoneNumView = (TextView) findViewById(R.id.phoneNum);
		carUserNameView = (TextView) findViewById(R.id.carUserName);
		cellPhoneView = (TextView) findViewById(R.id.cellPhone);
		petTypeView = (TextView) findViewById(R.id.petType);
		petGenderView = (TextView) findViewById(R.id.petGender);
		petWeightView = (TextView) findViewById(R.id.petWeight);
		petAgeView = (TextView) findViewById(R.id.petAge);
		petBirthdayView = (TextView) findViewById(R.id.petBirthday);
		firstLabelView = (TextView) findViewById(R.id.deviceinfo_firstLabel);
		secondLabelView = (TextView) findViewById(R.id.deviceinfo_secondLabel);
		iconCheckBox31 = (CheckBox) findViewById(R.id.deviceinfo_checkbox31);
		iconCheckBox30 = (CheckBox) findViewById(R.id.deviceinfo_checkbox30);
		iconCheckBox31.setOnClickListener(this);
		iconCheckBox30.setOnClickListener(this);
		if (deviceId == -1)
			deviceId = PreferenceStore.getInstance().getInt("SelectDeviceID");

		// The local record must be read before the labels are set, since models 301 and 302 get
		// their own label pair. Any other model keeps the layout's default labels.
		deviceModel = new DeviceDao().getDevice(deviceId);
		if (deviceModel.getModel() == 301) {
			firstLabelView.setText(getResources().getString(
					R.string.txt_main_name));
			secondLabelView.setText(getResources().getString(
					R.string.txt_ser_name));

		} else if (deviceModel.getModel() == 302) {
			firstLabelView.setText(getResources().getString(
					R.string.txt_device_util_name));
			secondLabelView.setText(getResources().getString(
					R.string.txt_device_serpeo_name));
			// Model 302 hides the pet-type row, so that field can't be edited for it.
			findViewById(R.id.deviceinfo_petType).setVisibility(View.GONE);
		}

		// The views stay empty until the type 0 reply reaches onResponse and calls refreshViews.
		requestDeviceInfo();

		applyThemeBackgrounds();
	}

	/**
	 * Back on key-down closes with the same slide animation as the title bar's back button; other
	 * keys keep default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finishWithAnimation(R.anim.slide_left_in,
					R.anim.slide_right_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Copies every displayed field from deviceData into its view; the device name is cut to 12
	 * characters by EllipsisHelper. The needUpdate flag is not read here.
	 */
	private void refreshViews(boolean needUpdate) {
		deviceNameView.setText(EllipsisHelper.ellipsize(12,
				deviceData.getDeviceName()));
		serialNumberView.setText(deviceData.getSerialNumber());
		hireExpireDateView.setText(deviceData.getHireExpireDate());
		carNumView.setText(deviceData.getCarNum());
		modelNameView.setText(deviceData.getModelName());
		cellPhoneView.setText(deviceData.getCellPhone());
		carUserNameView.setText(deviceData.getCarUserName());
		phoneNumView.setText(deviceData.getPhoneNum());
		petTypeView.setText(deviceData.getType());
		petGenderView.setText(deviceData.getGender());
		petWeightView.setText(deviceData.getWeight());
		petAgeView.setText(deviceData.getAge());
		petBirthdayView.setText(deviceData.getBirthday());

		// The icon is compared as text, so 31 checks the first box and any other value, including
		// 30, checks the second.
		if ("31".equals(String.valueOf(deviceData.getIcon()))) {
			iconCheckBox31.setChecked(true);
			iconCheckBox30.setChecked(false);
		} else {
			iconCheckBox31.setChecked(false);
			iconCheckBox30.setChecked(true);
		}

		spinnerItems.clear();
		spinnerItems.add(new LabelText(getResources().getString(
				R.string.tip_spinner_one)));
		spinnerItems.add(new LabelText(getResources().getString(
				R.string.tip_spinner_two)));
	}

	/**
	 * 请求设备信息
	 */
	private void requestDeviceInfo() {
		// Type 0 marks this call so onResponse can tell it apart from edit calls, which use type
		// 1.
		HttpRequest request = new HttpRequest(activity, 0, false,
				"GetDeviceInfo");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
		map.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		// Only in login mode 2 is the real device id sent; other modes send "0".
		if (PreferenceStore.getInstance().getInt("LoginMode") == 2)
			map.put("deviceId", deviceId);
		else
			map.put("deviceId", "0");
		map.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
		request.addListener(this);
		request.executeAsync(map);
	}

	/**
	 * Title bar and body take their backgrounds from the app-wide style config.
	 */
	private void applyThemeBackgrounds() {
		findViewById(R.id.dev_info_titlebg).setBackgroundResource(
				App.getInstance().getStyleConfig().getBarBackgroundRes());
		findViewById(R.id.deviceinfo_body).setBackgroundResource(
				App.getInstance().getStyleConfig().getBackgroundRes());
	}

	/**
	 * Sends one edited field together with the current values of all other fields, because the
	 * request always carries the full record. fieldId is a string resource id that decides which
	 * key gets newValue. Local state changes only in the response, so a rejected edit leaves views
	 * and deviceData as they were.
	 */
	private void updateDeviceInfo(final int fieldId, final String newValue,
			String oldValue) {
		// An unchanged value sends nothing. Ticking the box that already matches the icon gives
		// "31" against "31" and returns here.
		if (newValue.equals(oldValue))
			return;
		HttpRequest request = new HttpRequest(activity, 1, true,
				"UpdateDeviveInfoByPet");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
		map.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		map.put("deviceId", deviceId);
		map.put("loginType",
				PreferenceStore.getInstance().getInt("LoginMode"));
		// For each key, the new value is used only when fieldId names that key; every other key is
		// refilled from deviceData. Example: fieldId txt_contact_phone puts the typed text under
		// cellPhone and copies deviceName, carNum and the rest from deviceData.
		if (fieldId == R.string.txt_paddle_name)
			map.put("deviceName", newValue);
		else
			map.put("deviceName", deviceData.getDeviceName());
		if (fieldId == R.string.txt_main_station_sim)
			map.put("carNum", newValue);
		else
			map.put("carNum", deviceData.getCarNum());
		// Several title resources map to cellPhone, so a caller may pass any of them.
		if (fieldId == R.string.txt_main_phone
				|| fieldId == R.string.txt_ser_name
				|| fieldId == R.string.txt_device_serpeo_name
				|| fieldId == R.string.txt_contact_phone)
			map.put("cellPhone", newValue);
		else
			map.put("cellPhone", deviceData.getCellPhone());
		// Same for carUserName: any of these four resource ids routes the text to that key.
		if (fieldId == R.string.txt_device_serper_correl
				|| fieldId == R.string.txt_main_name
				|| fieldId == R.string.txt_device_util_name
				|| fieldId == R.string.txt_user_name)
			map.put("carUserName", newValue);
		else
			map.put("carUserName", deviceData.getCarUserName());
		if (fieldId == R.string.txt_device_phone_num)
			map.put("phoneNum", newValue);
		else
			map.put("phoneNum", deviceData.getPhoneNum());
		// An icon edit must be numeric text, since it goes through Integer.parseInt.
		if (fieldId == R.string.txt_station_icon)
			map.put("icon", Integer.parseInt(newValue));
		else {
			// For other edits the icon is read from the locally stored device array, by matching
			// its DeviceId to this device. If the array can't be parsed or has no match, the
			// exception is printed and the request goes out with no icon key.
			try {
				String deviceArr = PreferenceStore.getInstance().getDeviceArr();
				JSONArray jsonArray = new JSONArray(deviceArr);
				for (int i = 0; i < jsonArray.length(); i++) {
					String tmpDeviceId = jsonArray.getJSONObject(i).getString("DeviceId");
					if (deviceId == Integer.parseInt(tmpDeviceId)) {
						map.put("icon", Integer.parseInt(jsonArray.getJSONObject(i).getString("icon")));
						PreferenceStore.getInstance().setDeviceArr(jsonArray.toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (fieldId == R.string.txt_paddelpet_name_chart)
			map.put("petType", newValue);
		else
			map.put("petType", deviceData.getType());
		if (fieldId == R.string.txt_paddelpet_name_weight)
			map.put("petWeight", newValue);
		else
			map.put("petWeight", deviceData.getWeight());
		if (fieldId == R.string.txt_paddelpet_name_sex)
			map.put("petSex", newValue);
		else
			map.put("petSex", deviceData.getGender());
		if (fieldId == R.string.txt_paddelpet_name_birthday)
			map.put("petBirthday", newValue);
		else
			map.put("petBirthday", deviceData.getBirthday());
		// Integer.parseInt means an age edit must be digits; other fields are sent as text.
		if (fieldId == R.string.txt_paddelpet_name_age)
			map.put("petAge", Integer.parseInt(newValue));
		else
			map.put("petAge", deviceData.getAge());
		// This listener handles only this call's reply, not the activity's onResponse.
		request.addListener(new HttpRequest.ResponseListener() {

			@Override
			public void onResponse(String tag, int type, String result) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					// The JSON is parsed before the type check, so a non-JSON reply reaches the
					// JSONException handler and shows the error toast.
					if (type != 1)
						return;
					int code = jsonObj.getInt("Code");
					// Code 1 is success. Only then is the edited field written into deviceData and
					// its view, so later edits send the confirmed value.
					if (code == 1) {
						// Filled for the base fields but not passed anywhere in this method.
						ContentValues values = new ContentValues();
						if (fieldId == R.string.txt_paddle_name) {
							values.put("DeviceName", newValue);
							deviceData.setDeviceName(newValue);
							deviceNameView.setText(EllipsisHelper.ellipsize(12,
									deviceData.getDeviceName()));
						}
						if (fieldId == R.string.txt_main_station_sim) {
							values.put("CarNum", newValue);
							deviceData.setCarNum(newValue);
							carNumView.setText(deviceData.getCarNum());
						}
						if (fieldId == R.string.txt_device_phone_num) {
							values.put("PhoneNum", newValue);
							deviceData.setPhoneNum(newValue);
							phoneNumView.setText(deviceData.getPhoneNum());
						}

						if (fieldId == R.string.txt_user_name) {
							values.put("CarUserName", newValue);
							deviceData.setCarUserName(newValue);
							carUserNameView.setText(deviceData
									.getCarUserName());
						}
						if (fieldId == R.string.txt_contact_phone) {
							values.put("CellPhone", newValue);
							deviceData.setCellPhone(newValue);
							cellPhoneView.setText(deviceData.getCellPhone());
						}
						if (fieldId == R.string.txt_paddelpet_name_chart) {
							petTypeView.setText(newValue);
							deviceData.setType(newValue);
						}

						if (fieldId == R.string.txt_paddelpet_name_sex) {
							petGenderView.setText(newValue);
							deviceData.setGender(newValue);
						}

						if (fieldId == R.string.txt_paddelpet_name_weight) {
							petWeightView.setText(newValue);
							deviceData.setWeight(newValue);
						}
						if (fieldId == R.string.txt_paddelpet_name_age) {
							petAgeView.setText(newValue);
							deviceData.setAge(newValue);
						}
						if (fieldId == R.string.txt_paddelpet_name_birthday) {
							petBirthdayView.setText(newValue);
							deviceData.setBirthday(newValue);
						}

						// Example: ticking box 30 while the icon is 31 sends icon 30; on success
						// deviceData holds 30, box 30 stays checked, and the matching stored array
						// entry gets icon "30".
						if (fieldId == R.string.txt_station_icon) {
							deviceData.setIcon(Integer.parseInt(newValue));
							if ("31".equals(newValue)) {
								iconCheckBox31.setChecked(true);
								iconCheckBox30.setChecked(false);
							} else {
								iconCheckBox31.setChecked(false);
								iconCheckBox30.setChecked(true);
							}

							// The stored device array is updated too, so other requests that read
							// the icon from it get the new value.
							try {
								String deviceArr = PreferenceStore.getInstance()
										.getDeviceArr();
								JSONArray jsonArray = new JSONArray(deviceArr);
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject tmpJson = jsonArray
											.getJSONObject(i);
									String tmpDeviceId = tmpJson
											.getString("DeviceId");
									if (deviceId == Integer.parseInt(tmpDeviceId)) {
										tmpJson.put("icon", newValue);
										PreferenceStore.getInstance().setDeviceArr(
												jsonArray.toString());
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						MessageToast.makeText(R.string.txt_edit_success).show();
					} else if (code == 12) {
						MessageToast.makeText(R.string.txt_update_denied).show();
					} else {
						MessageToast.makeText(R.string.txt_error).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					MessageToast.makeText(R.string.txt_error).show();
				}
			}
		});
		request.executeAsync(map);
	}

	/**
	 * Each editable row opens a dialog preset with the current value. Empty confirmed text is
	 * dropped, so a field can't be cleared from here. The third EditDialog argument differs by
	 * field (1, 2 or 3).
	 */
	@Override
	public void onClick(View v) {
		EditDialog dialog;
		switch (v.getId()) {
		case R.id.deviceinfo_back_btn:
			finishWithAnimation(R.anim.slide_left_in,
					R.anim.slide_right_out);
			break;
		case R.id.deviceinfo_deviceName:
			dialog = new EditDialog(activity, R.string.txt_paddle_name, 1);
			dialog.setText(deviceData.getDeviceName());
			dialog.setOnETClickListener(new EditDialog.OnEditConfirmListener() {
				@Override
				public void onConfirm(String text) {
					if (!TextUtils.isEmpty(text))
						updateDeviceInfo(R.string.txt_paddle_name, text,
								deviceData.getDeviceName());
				}
			});
			dialog.show();
			break;

		case R.id.deviceinfo_carNum:
			dialog = new EditDialog(activity,
					R.string.txt_main_station_sim, 1);
			dialog.setText(deviceData.getCarNum());
			dialog.setOnETClickListener(new EditDialog.OnEditConfirmListener() {
				@Override
				public void onConfirm(String text) {
					if (!TextUtils.isEmpty(text))
						updateDeviceInfo(R.string.txt_main_station_sim, text,
								deviceData.getCarNum());
				}
			});
			dialog.show();
			break;
		// These two rows have listeners but do nothing when tapped.
		case R.id.deviceinfo_bind_name:
		case R.id.deviceinfo_carInfo:
			break;

		// The title varies by model, but the update always uses txt_user_name, so the value always
		// goes under carUserName and updates the carUserName view.
		case R.id.deviceinfo_carUserName:
			// The dialog title follows the same model split as the labels in onCreate.
			int resId = R.string.txt_user_name;
			if (deviceModel.getModel() == 301)
				resId = R.string.txt_main_name;
			else if (deviceModel.getModel() == 302)
				resId = R.string.txt_device_util_name;
			dialog = new EditDialog(activity, resId, 1);
			dialog.setText(deviceData.getCarUserName());
			dialog.setOnETClickListener(new EditDialog.OnEditConfirmListener() {
				@Override
				public void onConfirm(String text) {
					if (!TextUtils.isEmpty(text))
						updateDeviceInfo(R.string.txt_user_name, text,
								deviceData.getCarUserName());
				}
			});
			dialog.show();
			break;
		case R.id.deviceinfo_carUserPhoneNum:
			// Same split for the contact phone: the title varies, but txt_contact_phone is always
			// passed, so the value goes under cellPhone.
			int resId1 = R.string.txt_contact_phone;
			if (deviceModel.getModel() == 301)
				resId1 = R.string.txt_ser_name;
			else if (deviceModel.getModel() == 302)
				resId1 = R.string.txt_device_serpeo_name;

			dialog = new EditDialog(activity, resId1, 3);
			dialog.setText(deviceData.getCellPhone());
			dialog.setOnETClickListener(new EditDialog.OnEditConfirmListener() {
				@Override
				public void onConfirm(String text) {
					if (!TextUtils.isEmpty(text))
						updateDeviceInfo(R.string.txt_contact_phone, text,
								deviceData.getCellPhone());
				}
			});
			dialog.show();
			break;
		case R.id.deviceinfo_phoneNum:
			dialog = new EditDialog(activity, R.string.txt_device_phone_num, 3);
			dialog.setText(deviceData.getPhoneNum());
			dialog.setOnETClickListener(new EditDialog.OnEditConfirmListener() {
				@Override
				public void onConfirm(String text) {
					if (!TextUtils.isEmpty(text))
						updateDeviceInfo(R.string.txt_device_phone_num, text,
								deviceData.getPhoneNum());
				}
			});
			dialog.show();
			break;

		// The boxes flip at once, before the server replies. If the update fails they stay flipped
		// until the next refreshViews, while deviceData keeps the old icon.
		case R.id.deviceinfo_checkbox31:
			iconCheckBox31.setChecked(true);
			iconCheckBox30.setChecked(false);
			updateDeviceInfo(R.string.txt_station_icon, "31",
					deviceData.getIcon() + "");
			break;
		case R.id.deviceinfo_checkbox30:
			iconCheckBox31.setChecked(false);
			iconCheckBox30.setChecked(true);
			updateDeviceInfo(R.string.txt_station_icon, "30",
					deviceData.getIcon() + "");
			break;
		// Here the update call is wrapped in a try, so an exception it throws is printed instead
		// of escaping the click handler.
		case R.id.deviceinfo_petType:
			EditDialog petTypeDialog = new EditDialog(activity,
					R.string.txt_paddelpet_name_chart, 1);
			petTypeDialog.setText(deviceData.getType());
			petTypeDialog.setOnETClickListener(new EditDialog.OnEditConfirmListener() {
				@Override
				public void onConfirm(String text) {
					try {
						if (!TextUtils.isEmpty(text)) {
							updateDeviceInfo(
									R.string.txt_paddelpet_name_chart, text,
									deviceData.getType());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			petTypeDialog.show();
			break;
		case R.id.deviceinfo_petGender:
			EditDialog petGenderDialog = new EditDialog(activity,
					R.string.txt_paddelpet_name_sex, 1);
			petGenderDialog.setText(deviceData.getGender());
			petGenderDialog.setOnETClickListener(new EditDialog.OnEditConfirmListener() {
				@Override
				public void onConfirm(String text) {
					try {
						if (!TextUtils.isEmpty(text)) {
							updateDeviceInfo(R.string.txt_paddelpet_name_sex,
									text, deviceData.getGender());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			petGenderDialog.show();
			break;
		case R.id.deviceinfo_petWeight:
			EditDialog petWeightDialog = new EditDialog(activity,
					R.string.txt_paddelpet_name_weight, 1);
			petWeightDialog.setText(deviceData.getWeight());
			petWeightDialog.setOnETClickListener(new EditDialog.OnEditConfirmListener() {
				@Override
				public void onConfirm(String text) {
					if (!TextUtils.isEmpty(text))
						updateDeviceInfo(R.string.txt_paddelpet_name_weight,
								text, deviceData.getWeight());
				}
			});
			petWeightDialog.show();

			break;
		case R.id.deviceinfo_petAge:
			EditDialog petAgeDialog = new EditDialog(activity,
					R.string.txt_paddelpet_name_age, 2);
			petAgeDialog.setText(deviceData.getAge());
			petAgeDialog.setOnETClickListener(new EditDialog.OnEditConfirmListener() {
				@Override
				public void onConfirm(String text) {
					if (!TextUtils.isEmpty(text))
						updateDeviceInfo(R.string.txt_paddelpet_name_age,
								text, deviceData.getAge());
				}
			});
			petAgeDialog.show();
			break;
		// The picked date is turned into yyyy-MM-dd text, a four-digit year with two-digit month
		// and day, and compared with the stored birthday as plain strings.
		case R.id.deviceinfo_petBirthday:
			TimePickerBuilder timePickerBuilder = new TimePickerBuilder(this,
					new OnTimeSelectListener() {
						@Override
						public void onTimeSelect(Date date, View v) {
							String dateStr = new SimpleDateFormat("yyyy-MM-dd")
									.format(date);
							updateDeviceInfo(R.string.txt_paddelpet_name_birthday, dateStr, deviceData.getBirthday());
						}
					});

			timePickerBuilder.setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
				@Override
				public void onTimeSelectChanged(Date date) {
					Log.i("pvTime", "onTimeSelectChanged");
				}
			});

			// 只显示年月日
			timePickerBuilder.setType(new boolean[] { true, true, true, false,
					false, false });
			timePickerBuilder.isDialog(true);
			timePickerBuilder.addOnCancelClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("pvTime", "onCancelClickListener");
				}
			});
			timePickerBuilder.setItemVisibleCount(5);
			timePickerBuilder.setLineSpacingMultiplier(3.0F);
			timePickerBuilder.isAlphaGradient(true);
			timePicker = timePickerBuilder.build();

			// When the picker is shown as a dialog, its container is stretched full width and
			// pinned to the bottom, with a slide animation and a light dim behind it.
			Dialog mDialog = timePicker.getDialog();
			if (mDialog != null) {

				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
						Gravity.BOTTOM);

				params.leftMargin = 0;
				params.rightMargin = 0;
				timePicker.getDialogContainerLayout().setLayoutParams(params);

				Window dialogWindow = mDialog.getWindow();
				if (dialogWindow != null) {
					dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);// 修改动画样式
					dialogWindow.setGravity(Gravity.BOTTOM);// 改成Bottom,底部显示
					dialogWindow.setDimAmount(0.3f);
				}
			}
			timePicker.show();
			break;

		default:
			break;
		}
	}

	/**
	 * Handles the type 0 reply from requestDeviceInfo; any other type returns after parsing. Keys
	 * read with getString or getInt are required, so if one is missing a JSONException is thrown,
	 * which is only printed, and the views keep their earlier values.
	 */
	@Override
	public void onResponse(String tag, int type, String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (type != 0)
				return;
			if (jsonObj.getInt("Code") == 1) {
				deviceData.setDeviceID(jsonObj.getInt("DeviceId"));
				deviceData.setCellPhone(jsonObj.getString("CellPhone"));
				deviceData.setDeviceName(jsonObj.getString("DeviceName"));
				deviceData.setSerialNumber(jsonObj.getString("SerialNumber"));
				deviceData.setCarNum(jsonObj.getString("CarNum"));
				deviceData.setHireExpireDate(jsonObj
						.getString("HireExpireDate"));
				deviceData.setModelName(jsonObj.getString("ModelName"));
				deviceData.setModel(jsonObj.getInt("Model"));
				// ShowDW, the pet keys and icon are optional; when absent, deviceData keeps its
				// previous value for them.
				if (jsonObj.has("ShowDW")) {
					deviceData.setShowDW(jsonObj.getInt("ShowDW"));
				}
				deviceData.setPhoneNum(jsonObj.getString("PhoneNum"));
				deviceData.setCarUserName(jsonObj.getString("CarUserName"));
				deviceData.setIsSOS(jsonObj.getString("IsSOS"));
				deviceData.setIsVibrate(jsonObj.getString("IsVibrate"));
				deviceData.setIsOffLine(jsonObj.getString("IsOffLine"));
				deviceData.setIsLowbat(jsonObj.getString("IsLowbat"));
				deviceData.setIsPowerOff(jsonObj.getString("IsPowerOff"));
				deviceData.setIsEnter(jsonObj.getString("IsEnter"));
				deviceData.setIsExit(jsonObj.getString("IsExit"));
				deviceData.setIsExpired(jsonObj.getString("IsExpired"));

				deviceData.setIsOpen(jsonObj.getString("IsOpen"));
				deviceData.setIsSound(jsonObj.getString("IsSound"));
				deviceData.setIsShake(jsonObj.getString("IsShake"));
				// Outside login mode 2, the server's IsOpen, IsSound and IsShake flags ("1" means
				// on) are copied into the notification preferences.
				if (PreferenceStore.getInstance()
						.getInt("LoginMode") != 2) {
					PreferenceStore.getInstance().putBoolean(
							"IsNoti",
							deviceData.getIsOpen().equals("1"));
					PreferenceStore.getInstance().putBoolean(
							"IsNotiSound",
							deviceData.getIsSound().equals("1"));
					PreferenceStore.getInstance().putBoolean(
							"IsNotiVibrate",
							deviceData.getIsShake().equals("1"));
				}

				if (jsonObj.has("PetType"))
					deviceData.setType(jsonObj.getString("PetType"));
				if (jsonObj.has("PetSex"))
					deviceData.setGender(jsonObj.getString("PetSex"));
				if (jsonObj.has("PetWeight"))
					deviceData.setWeight(jsonObj.getString("PetWeight"));
				if (jsonObj.has("PetAge"))
					deviceData.setAge(jsonObj.getString("PetAge"));
				if (jsonObj.has("PetBirthday"))
					deviceData.setBirthday(jsonObj.getString("PetBirthday"));

				// The icon is saved both as a preference string and as an int in deviceData, which
				// refreshViews uses to pick the checkbox.
				if (jsonObj.has("icon")) {
					PreferenceStore.getInstance().setIcon(jsonObj.getString("icon"));
					deviceData.setIcon(jsonObj.getInt("icon"));
				}

				// Views are filled only after every field is set, so the screen never shows a
				// half-filled record.
				refreshViews(false);
			} else {
				// A non-1 code shows the load error toast and leaves the views as they were.
				MessageToast.makeText(R.string.txt_get_error).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
