/*
 * Edits one text field of either the selected device or the selected user, then sends the whole
 * record to the server. The caller chooses the record with the "Type" extra (1 for device,
 * otherwise user), the field with the "Title" extra (a string resource id that is also the screen
 * heading) and the keyboard with "Input_Type". onCreate loads the record from its DAO, and
 * loadCurrentValue fills the input and remembers its trimmed text. On submit, every field of the
 * record is sent with only the edited one replaced. On server code 1, onResponse writes just that
 * column locally and closes the screen.
 */
package com.yw.lkgps2;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.database.DeviceDao;
import app.database.UserDao;

import com.yw.model.DeviceInfo;
import com.yw.model.UserInfo;
import com.app.utils.App;
import com.app.utils.HttpRequest;
import com.app.utils.PreferenceStore;
import com.yw.views.MessageToast;
import com.yw.views.ConfirmDialog2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EditInfo extends BaseActivity implements View.OnClickListener, HttpRequest.ResponseListener {
    private Activity activity;
    TextView titleView;
    private EditText inputField;
    private ImageView clearButton;
    private String originalText;
    /**
     * Defaults to 1 when the "Type" extra is absent; any other value selects user editing.
     */
    private int type;// 1表示修改设备信息
    private DeviceInfo device;
    private UserInfo user;

    /**
     * At most one confirmation dialog is live; showConfirmDialog cancels an earlier one before
     * creating a new one.
     */
    ConfirmDialog2 dialog;

    private void showConfirmDialog() {
        if (dialog != null)
            dialog.cancel();
        dialog = new ConfirmDialog2(activity, R.string.exit_edit_confirm);
        dialog.show();
        // Only the confirm button gets a handler here. It closes the dialog and finishes without
        // submitting, so the typed text is discarded.
        dialog.confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.cancel();
                finishWithAnimation(R.anim.good_entry_1, R.anim.good_exit_1);
            }

        });
    }

    private void submitDeviceInfo() {
        String info = inputField.getText().toString().trim();
        // Blank or whitespace-only input does nothing: the screen neither submits nor closes.
        if (TextUtils.isEmpty(info))
            return;
        // If the text is unchanged, the screen closes without a network request. The comparison is
        // against the trimmed value captured in loadCurrentValue.
        if (info.equals(originalText)) {
            finishWithAnimation(R.anim.good_entry_1, R.anim.good_exit_1);// 无修改
            return;
        }

        // Request id 0 routes the reply to the device branch of onResponse.
        HttpRequest request = new HttpRequest(activity, 0, true, "UpdateDeviveInfo");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
        params.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
        // Only login mode 2 sends the selected device ID; every other mode sends the string "0".
        if (PreferenceStore.getInstance().getInt("LoginMode") == 2)
            params.put("deviceId", PreferenceStore.getInstance().getInt("SelectDeviceID"));
        else
            params.put("deviceId", "0");
        params.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
        // All five device fields are always sent. Each comes from the stored device except the one
        // matching the Title extra, which takes the new text. For example, with Title device_num
        // and input "AB123", carNum is "AB123" and the other four keep their stored values.
        if (getIntent().getIntExtra("Title", 0) == R.string.device_name)
            params.put("deviceName", info);
        else
            params.put("deviceName", device.getDeviceName());
        if (getIntent().getIntExtra("Title", 0) == R.string.device_num)
            params.put("carNum", info);
        else
            params.put("carNum", device.getCarNum());
        if (getIntent().getIntExtra("Title", 0) == R.string.device_phone_num)
            params.put("cellPhone", info);
        else
            params.put("cellPhone", device.getCellPhone());
        if (getIntent().getIntExtra("Title", 0) == R.string.linkman)
            params.put("carUserName", info);
        else
            params.put("carUserName", device.getCarUserName());
        if (getIntent().getIntExtra("Title", 0) == R.string.device_linkman_phone)
            params.put("phoneNum", info);
        else
            params.put("phoneNum", device.getPhoneNum());

        request.addListener(this);
        request.executeAsync(params);
    }

    private void submitUserInfo() {
        String info = inputField.getText().toString().trim();
        if (TextUtils.isEmpty(info))
            return;
        if (info.equals(originalText)) {
            finishWithAnimation(R.anim.good_entry_1, R.anim.good_exit_1);// 无修改
            return;
        }

        // Request id 1 routes the reply to the user branch of onResponse.
        HttpRequest request = new HttpRequest(activity, 1, true, "UpdateUserInfo");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
        params.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
        params.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
        // This follows the device path's pattern: five user fields are sent, and only the one
        // named by the Title extra is replaced. The linkman title maps to the contact parameter,
        // which is otherwise filled from the user's first name.
        if (getIntent().getIntExtra("Title", 0) == R.string.my_name)
            params.put("userName", info);
        else
            params.put("userName", user.getUserName());
        if (getIntent().getIntExtra("Title", 0) == R.string.linkman)
            params.put("contact", info);
        else
            params.put("contact", user.getFirstName());
        if (getIntent().getIntExtra("Title", 0) == R.string.cellphone)
            params.put("cellPhone", info);
        else
            params.put("cellPhone", user.getCellPhone());
        if (getIntent().getIntExtra("Title", 0) == R.string.email)
            params.put("primaryEmail", info);
        else
            params.put("primaryEmail", user.getPrimaryEmail());
        if (getIntent().getIntExtra("Title", 0) == R.string.address)
            params.put("address1", info);
        else
            params.put("address1", user.getAddress());

        request.addListener(this);
        request.executeAsync(params);
    }

    /**
     * The getter is chosen by the same Title-to-field mapping used by the two submit methods and
     * by onResponse. Those places must be kept in step when a field is added.
     */
    private void loadCurrentValue() {
        if (type == 1) {
            if (getIntent().getIntExtra("Title", 0) == R.string.device_name)
                inputField.setText(device.getDeviceName());
            else if (getIntent().getIntExtra("Title", 0) == R.string.device_num)
                inputField.setText(device.getCarNum());
            else if (getIntent().getIntExtra("Title", 0) == R.string.device_phone_num)
                inputField.setText(device.getCellPhone());
            else if (getIntent().getIntExtra("Title", 0) == R.string.linkman)
                inputField.setText(device.getCarUserName());
            else if (getIntent().getIntExtra("Title", 0) == R.string.device_linkman_phone)
                inputField.setText(device.getPhoneNum());
        } else {
            if (getIntent().getIntExtra("Title", 0) == R.string.my_name)
                inputField.setText(user.getUserName());
            else if (getIntent().getIntExtra("Title", 0) == R.string.linkman)
                inputField.setText(user.getFirstName());
            else if (getIntent().getIntExtra("Title", 0) == R.string.cellphone)
                inputField.setText(user.getCellPhone());
            else if (getIntent().getIntExtra("Title", 0) == R.string.email)
                inputField.setText(user.getPrimaryEmail());
            else if (getIntent().getIntExtra("Title", 0) == R.string.address)
                inputField.setText(user.getAddress());
        }
        // The value is stored trimmed, so surrounding whitespace does not count as a change. For
        // example, original "Car 1" and input " Car 1 " both trim to "Car 1", so the screen just
        // closes.
        originalText = inputField.getText().toString().trim();
    }

    private void applyTheme() {

        findViewById(R.id.container_topbar).setBackgroundResource(App.getInstance().getStyleConfig().getBarBackgroundRes());
        findViewById(R.id.rl_bottombar).setBackgroundResource(App.getInstance().getStyleConfig().getBarBackgroundRes());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                showConfirmDialog();
                break;
            case R.id.bt_submit:
                if (type == 1)
                    submitDeviceInfo();
                else
                    submitUserInfo();
                break;
            case R.id.iv_input_clear:
                // Clearing fires the text watcher, which hides the clear icon once the field is
                // empty.
                inputField.getText().clear();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        App.getInstance().addActivity(this);
        activity = this;
        // This must be read before the DAO lookup, because it decides whether a device or a user
        // record is loaded.
        type = getIntent().getIntExtra("Type", 1);
        if (type == 1) {
            DeviceDao deviceDao = new DeviceDao();
            device = deviceDao.getDevice(PreferenceStore.getInstance().getInt("SelectDeviceID"));
        } else {
            UserDao userDao = new UserDao();
            user = userDao.loadUser(PreferenceStore.getInstance().getInt("SelectUserID"));
        }
        findViewById(R.id.bt_back).setOnClickListener(this);
        findViewById(R.id.bt_submit).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        // The Title extra is used directly as a string resource id, both for the heading and as
        // the key that decides which field is edited.
        titleView.setText(getIntent().getIntExtra("Title", 0));
        inputField = (EditText) findViewById(R.id.et_input);
        clearButton = (ImageView) findViewById(R.id.iv_input_clear);
        clearButton.setOnClickListener(this);
        // A missing "Input_Type" extra gives 0.
        inputField.setInputType(getIntent().getIntExtra("Input_Type", 0));
        inputField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change shows the clear icon, and afterTextChanged hides it again when the
                // trimmed text is empty. The icon therefore stays visible only while there is
                // non-blank text.
                clearButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(inputField.getText().toString().trim()))
                    clearButton.setVisibility(View.INVISIBLE);
            }
        });

        // This runs after the watcher is attached, so filling the field also sets the clear icon's
        // visibility for the loaded value.
        loadCurrentValue();

        applyTheme();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

            // Hardware Back behaves like the on-screen back button and always asks for
            // confirmation, even when nothing was changed.
            showConfirmDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResponse(String url, int id, String response) {
        try {
            JSONObject obj = new JSONObject(response);

            if (id == 0) {// 更新设备信息
                if (obj.getInt("Code") == 1) {
                    // The text is read again from the input and trimmed as it was when sent. Only
                    // the column for the edited field goes into the ContentValues.
                    String info = inputField.getText().toString().trim();
                    ContentValues cv = new ContentValues();
                    if (getIntent().getIntExtra("Title", 0) == R.string.device_name)
                        cv.put("DeviceName", info);
                    if (getIntent().getIntExtra("Title", 0) == R.string.device_num)
                        cv.put("CarNum", info);
                    if (getIntent().getIntExtra("Title", 0) == R.string.device_phone_num)
                        cv.put("CellPhone", info);
                    if (getIntent().getIntExtra("Title", 0) == R.string.linkman)
                        cv.put("CarUserName", info);
                    if (getIntent().getIntExtra("Title", 0) == R.string.device_linkman_phone)
                        cv.put("PhoneNum", info);

                    DeviceDao deviceDao = new DeviceDao();
                    // The local record is updated only after the server returns code 1. Otherwise
                    // a toast is shown and the screen stays open so the user can retry.
                    deviceDao.updateDevice(device.getDeviceID(), cv);
                    finishWithAnimation(R.anim.good_entry_1, R.anim.good_exit_1);
                } else
                    MessageToast.makeText(R.string.state_3).show();
            } else if (id == 1) {// 更新用户信息
                if (obj.getInt("Code") == 1) {
                    String info = inputField.getText().toString().trim();
                    ContentValues cv = new ContentValues();
                    if (getIntent().getIntExtra("Title", 0) == R.string.my_name)
                        cv.put("UserName", info);
                    if (getIntent().getIntExtra("Title", 0) == R.string.linkman)
                        cv.put("FirstName", info);
                    if (getIntent().getIntExtra("Title", 0) == R.string.cellphone)
                        cv.put("CellPhone", info);
                    if (getIntent().getIntExtra("Title", 0) == R.string.email)
                        cv.put("PrimaryEmail", info);
                    if (getIntent().getIntExtra("Title", 0) == R.string.address)
                        cv.put("Address", info);

                    UserDao userDao = new UserDao();
                    userDao.updateUserValues(user.getUserID(), cv);
                    finishWithAnimation(R.anim.good_entry_1, R.anim.good_exit_1);
                } else
                    MessageToast.makeText(R.string.state_3).show();
            }
        } catch (JSONException e) {
            // A malformed reply is only logged, and the screen stays open.
            e.printStackTrace();
        }
    }
}
