/*
 * Settings screen that opens the account, alarm, password, theme and instructions screens, handles
 * logout, and checks for a newer app version. onCreate sends CheckVersion with request id 0. That
 * response only shows or hides the msgIcon badge and caches latestVersionCode and
 * latestVersionName. The update button either uses that cache or sends the same request with id 1,
 * whose response also opens the update or up-to-date dialog. Each dialog field is cancelled before
 * a new one is created, so at most one of each kind is open.
 */
package com.yw.lkgps2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.yw.lkgps2.service.MService;
import com.app.utils.App;
import com.app.utils.PreferenceStore;
import com.app.utils.HttpRequest;
import com.yw.views.ConfirmDialog;
import com.yw.views.ConfirmDialog2;
import com.yw.views.DeviceDetailDialog;
import com.yw.views.MessageToast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting extends BaseActivity implements View.OnClickListener,HttpRequest.ResponseListener{

	private Activity activity;
	/**
	 * Both fields come from the same "AppVersion" value: the int form is used for comparison and
	 * the raw string is opened by the update dialog. They stay at 0 and null until a response with
	 * a non-empty value arrives.
	 */
	private String latestVersionName;
	private int latestVersionCode;
	ConfirmDialog2 logoutDialog;
	ConfirmDialog updateDialog;
	DeviceDetailDialog noticeDialog;

	private void showNoticeDialog(){
		if(noticeDialog != null){
			noticeDialog.cancel();
		}
		noticeDialog = new DeviceDetailDialog(activity,R.string.is_new_version);
		noticeDialog.show();
		noticeDialog.contentText.setGravity(Gravity.CENTER);
	}

	private void showUpdateDialog(){
		if(updateDialog != null){
			updateDialog.cancel();
		}
		String msgText = getResources().getString(R.string.PS_new_version);
		updateDialog = new ConfirmDialog(activity, msgText);
		updateDialog.setOnOKClickListener(new ConfirmDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				// latestVersionName holds the raw "AppVersion" string from the server, and that
				// string is parsed as the URI to view. With no app to open it, a toast is shown.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(latestVersionName));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					MessageToast.makeText(R.string.update_open_failed).show();
				}
			}
		});
		updateDialog.show();
		updateDialog.confirmButton.setText(R.string.upgrade_now);
		updateDialog.cancelButton.setText(R.string.later);
	}

	private void applyTheme(){
		findViewById(R.id.titleBar).setBackgroundResource(App.getInstance().getStyleConfig().getBarBackgroundRes());
		findViewById(R.id.searchBar).setBackgroundResource(App.getInstance().getStyleConfig().getBarBackgroundRes());
	}
	
	private void showLogoutDialog(){
		if(logoutDialog != null){
			logoutDialog.cancel();
		}
		// Confirming closes the dialog, turns off auto-login, finishes every activity registered
		// with App, clears the user cache, stops MService and then opens Loading.
		logoutDialog = new ConfirmDialog2(activity, R.string.message_confirm_logout);
		logoutDialog.show();		
		logoutDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logoutDialog.cancel();
				PreferenceStore.getInstance().putBoolean("LoginAuto", false);
				// Only LoginMode 2 clears the current user's "SelectDevices"; other modes keep
				// their selection.
				if(PreferenceStore.getInstance().getInt("LoginMode")==2){
					PreferenceStore.getInstance().putIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID"), "");
				}
				App.getInstance().finishAllActivities();
				App.clearUserCache();
				Intent intent = new Intent(activity, MService.class);
				stopService(intent);
				Intent intent2 = new Intent(activity,Loading.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent2);
			}
		});
	}

	/**
	 * Any failure reading the package info returns 0, which is below any positive server version,
	 * so the update path is taken.
	 */
	public int getVersionCode() {
		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finishWithAnimation(R.anim.aty_alpha_in, R.anim.aty_alpha_holding);
			break;
		case R.id.alarmSetBtn:
			startActivity(new Intent(activity, AlarmSetting.class));
			overridePendingTransition(R.anim.aty_alpha_in, R.anim.aty_alpha_holding);
			break;
		case R.id.logoutBtn:
			showLogoutDialog();
			break;
		case R.id.changePwdBtn://修改密码
			startActivity(new Intent(activity, ChangePwd.class));
			overridePendingTransition(R.anim.aty_alpha_in, R.anim.aty_alpha_holding);
			break;
		case R.id.updateBtn:
			// latestVersionCode is 0 until the startup check succeeds, so early taps fall through
			// to a fresh check with id 1, as do taps when the app is up to date. For example,
			// installed 5 against a cached 7 opens the dialog at once, with no request.
			if(getVersionCode() < latestVersionCode){
				showUpdateDialog();
			}
			else{
				checkVersion(1);
			}
			break;
		case R.id.instructionBtn:
			startActivity(new Intent(activity,AppInstructions.class));
			overridePendingTransition(R.anim.aty_alpha_in, R.anim.aty_alpha_holding);
			break;
		case R.id.userInfoBtn://用户信息
			startActivity(new Intent(activity,UserInfo.class));
			overridePendingTransition(R.anim.aty_alpha_in, R.anim.aty_alpha_holding);
			break;
		case R.id.changeStyleBtn://更换主题
			startActivity(new Intent(activity,StyleSwitch.class));
			overridePendingTransition(R.anim.aty_alpha_in, R.anim.aty_alpha_holding);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		App.getInstance().addActivity(this);
		activity = this;
	
		findViewById(R.id.backBtn).setOnClickListener(this);//返回
		findViewById(R.id.refreshBtn).setOnClickListener(this);
		findViewById(R.id.userInfoBtn).setOnClickListener(this);//账户设置
		findViewById(R.id.aboutBtn).setOnClickListener(this);
		findViewById(R.id.alarmSetBtn).setOnClickListener(this);
		findViewById(R.id.changePwdBtn).setOnClickListener(this);
		findViewById(R.id.changeStyleBtn).setOnClickListener(this);
		findViewById(R.id.updateBtn).setOnClickListener(this);
		findViewById(R.id.instructionBtn).setOnClickListener(this);
		findViewById(R.id.logoutBtn).setOnClickListener(this);	
		// The user info entry is shown only in LoginMode 2.
		if(PreferenceStore.getInstance().getInt("LoginMode")!=2){
			findViewById(R.id.userInfoBtn).setVisibility(View.GONE);
		}

		// Check on open with request id 0.
		checkVersion(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finishWithAnimation(R.anim.aty_alpha_in, R.anim.aty_alpha_holding);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// The theme is reapplied on every resume, so a style chosen in StyleSwitch shows when the
		// user returns here.
		super.onResume();
		applyTheme();
	}

	private void checkVersion(int requestId){
		// The request id picks the response branch: 0 only updates the badge and cache, while 1
		// also shows a dialog.
		HttpRequest client = new HttpRequest(activity, requestId, false, "CheckVersion");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("loginName",PreferenceStore.getInstance().getString("LoginName"));
		map.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		map.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
		map.put("phoneType", 1);
		client.addListener(this);
		client.executeAsync(map);
	}

	@Override
	public void onResponse(String tag, int requestId, String content) {
		try {
			JSONObject json = new JSONObject(content);
			switch(requestId){
				case 0:					
					int code =json.getInt("Code");
					// A Code other than 1 leaves the badge and the cached version untouched.
					if(code==1){
						// An empty AppVersion hides the badge but keeps any version cached
						// earlier.
						if(TextUtils.isEmpty(json.getString("AppVersion"))){
							findViewById(R.id.msgIcon).setVisibility(View.GONE);
						}
						else{
							// getInt runs before the name is stored, so a non-numeric value
							// throws, is caught below, and leaves both cached fields as they were.
							// With installed 5, a server value "7" shows the badge and "5" hides
							// it.
							latestVersionCode = json.getInt("AppVersion");
							latestVersionName = json.getString("AppVersion");
							if(getVersionCode() < latestVersionCode){
								findViewById(R.id.msgIcon).setVisibility(View.VISIBLE);
							}
							else{
								findViewById(R.id.msgIcon).setVisibility(View.GONE);
							}
						}
					}
					break;
				case 1:
					int code2 =json.getInt("Code");
					if(code2==1){
						// Handled like id 0, with a dialog added: the update offer when the server
						// version is newer, otherwise the up-to-date notice. An empty AppVersion
						// or a Code other than 1 shows no dialog.
						if(TextUtils.isEmpty(json.getString("AppVersion"))){
							findViewById(R.id.msgIcon).setVisibility(View.GONE);
						}
						else{
							latestVersionCode = json.getInt("AppVersion");
							latestVersionName = json.getString("AppVersion");
							if(getVersionCode() < latestVersionCode){
								findViewById(R.id.msgIcon).setVisibility(View.VISIBLE);
								showUpdateDialog();
							}
							else{
								findViewById(R.id.msgIcon).setVisibility(View.GONE);
								showNoticeDialog();
							}
						}
					}
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
