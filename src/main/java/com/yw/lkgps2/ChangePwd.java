/*
 * Checks the three fields in order and toasts the first problem. It then sends UpdatePassword,
 * signed with the stored login name and mode and the old password as typed. A Code of 1 in the
 * response stores the new password as the login password, and also as the remembered password of
 * the current mode's account when that account is the one logged in. It then closes the screen.
 */
package com.yw.lkgps2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.app.utils.App;
import com.app.utils.HttpRequest;
import com.app.utils.PreferenceStore;
import com.yw.views.MessageToast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the login's password: the old one signs the UpdatePassword call, and on success the new
 * one replaces the stored login password, so later calls still sign in.
 */
public class ChangePwd extends BaseActivity implements View.OnClickListener,
		HttpRequest.ResponseListener {
	private EditText oldPwdText, newPwdText, againPwdText;
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_pwd);
		App.getInstance().addActivity(this);
		activity = this;
		findViewById(R.id.global_back).setOnClickListener(this);
		findViewById(R.id.update).setOnClickListener(this);
		oldPwdText = (EditText) findViewById(R.id.etOldPwd);
		newPwdText = (EditText) findViewById(R.id.etNewPwd);
		againPwdText = (EditText) findViewById(R.id.etAgainPwd);
		findViewById(R.id.tlTitle).setBackgroundResource(
				App.getInstance().getStyleConfig().getBarBackgroundRes());
		findViewById(R.id.tl_bg).setBackgroundResource(
				App.getInstance().getStyleConfig().getBackgroundRes());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.global_back:
			finishWithAnimation(R.anim.activity_close_in, R.anim.activity_close_out);
			break;
		case R.id.update:
			changePassword();
			break;
		}
	}

	private void changePassword() {
		// Every field is trimmed, so spaces around a password are neither checked nor sent.
		String oldPwd = oldPwdText.getText().toString().trim();
		String newPwd = newPwdText.getText().toString().trim();
		String againPwd = againPwdText.getText().toString().trim();
		// Blank checks come before the match check, so two empty new-password fields report a
		// missing password, not a mismatch.
		if (oldPwd.length() == 0) {
			MessageToast.makeText(R.string.oldPassword_Null).show();
		} else if (newPwd.length() == 0) {
			MessageToast.makeText(R.string.pleas_input_newPassword).show();
		} else if (againPwd.length() == 0) {
			MessageToast.makeText(R.string.pleas_again_Password).show();
		} else if (!newPwd.equals(againPwd)) {
			MessageToast.makeText(R.string.pwd_different).show();
		} else {
			HttpRequest request = new HttpRequest(activity, 0, true, "UpdatePassword");
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
			// The old password typed here, not the stored one, signs the request.
			params.put("password", oldPwd);
			params.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
			params.put("newPassword", newPwd);
			request.addListener(this);
			request.executeAsync(params);
		}
	}

	@Override
	public void onResponse(String url, int requestId, String response) {
		try {
			// Any Code other than 1 counts as failure. Malformed JSON is only logged, and the
			// screen stays open with no message.
			if (new JSONObject(response).getInt("Code") == 1) {
				// The new password is read again from the field rather than kept from the request.
				String newPwd = newPwdText.getText().toString().trim();
				PreferenceStore store = PreferenceStore.getInstance();
				store.putString("LoginPwd", newPwd);
				// The password that Login remembers for this mode, when it remembers this account
				String[] accounts = {"LoginIMEI", "LoginUser", "LoginCarPlate"};
				int mode = store.getInt("LoginMode");
				// LoginMode 1 to 3 picks the key. For example, mode 2 checks "LoginUser" and, when
				// it equals LoginName, writes "LoginUserPwd".
				if (store.getString(accounts[mode - 1]).equals(store.getString("LoginName"))) {
					store.putString(accounts[mode - 1] + "Pwd", newPwd);
				}
				MessageToast.makeText(R.string.password_change_success).show();
				finishWithAnimation(R.anim.activity_close_in, R.anim.activity_close_out);
			} else {
				MessageToast.makeText(R.string.alter_fail).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
