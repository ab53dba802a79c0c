/*
 * Shows the login-mode chooser screen. Its themed buttons either open the login screen in one of
 * three modes, open a Bluetooth screen, or run a demo-account login. The demo path stores fixed
 * credentials, fetches a server path over HTTP once on a background thread, then fires user-info
 * and device-format requests from the UI thread. Every HTTP result returns to onResponse, keyed by
 * request ID: 2 saves the user and chains 3, which stores devices and sub-users, prunes the saved
 * selection and opens the main screen, while 4 stores per-model setting formats. The steps share
 * state only through the PreferenceStore singleton, mainly SelectUserID, SelectDevices and
 * SelectDeviceID.
 */
package com.yw.lkgps2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.database.DeviceDao;
import app.database.UserDao;

import com.yw.lkgps2.ble.BluetoothControl;
import com.yw.lkgps2.service.MService;
import com.yw.model.DeviceInfo;
import com.yw.model.UserInfo;
import com.app.utils.App;
import com.app.utils.HttpRequest;
import com.app.utils.PreferenceStore;
import com.yw.views.MessageToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its five buttons and as the response listener for its own HTTP
 * requests, so all request results come back to onResponse here.
 */
public class LoginMode extends BaseActivity implements HttpRequest.ResponseListener, View.OnClickListener {
    /**
     * Set to this in onCreate and used as the context for intents and requests, so it is null
     * until onCreate has run.
     */
    private LoginMode activity;
    /**
     * Created in onCreate; a successful request 2 empties the user table down to one user, and
     * request 3 adds or updates sub-users.
     */
    private UserDao userManager;
    /**
     * Created in onCreate; a successful request 3 replaces all rows with the received device list.
     */
    private DeviceDao deviceManager;

    /**
     * Sends request 3 for the user in SelectUserID along with that user's stored selection, then
     * at once reconciles SelectDeviceID with that selection without waiting for the reply.
     * Example: selection "12,34,56" with SelectDeviceID 78 gives 56; selection "12" gives 12; an
     * empty selection gives 0.
     */
    private void fetchDeviceList() {
        HttpRequest httpRequest = new HttpRequest(this.activity, 3, false, "GetDeviceList");
        HashMap<String, Object> params = new HashMap<>();
        params.put("loginName", "demo_user");
        params.put("password", "PASSWORD_PLACEHOLDER");
        params.put("loginType", 2);
        params.put("userId", PreferenceStore.getInstance().getInt("SelectUserID"));
        // The selection string is stored per user, indexed by SelectUserID, which the request 2
        // handler writes just before this method is called.
        params.put("devices", PreferenceStore.getInstance().getIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID")));
        httpRequest.addListener(this.activity);
        httpRequest.executeAsync(params);
        // This runs right after executeAsync returns, so it reads the selection as stored before
        // the reply to request 3 can change it.
        String selectDevices = PreferenceStore.getInstance().getIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID"));
        if (!TextUtils.isEmpty(selectDevices)) {
            // Wrapping both the list and the id in commas makes only whole entries match, so id 3
            // is not found inside "13,34".
            if (selectDevices.contains(",")) {
                // Fall back to the last listed device if the selected one is no longer in the list
                if (!("," + selectDevices + ",").contains("," + PreferenceStore.getInstance().getInt("SelectDeviceID") + ",")) {
                    String[] devices = selectDevices.split(",");
                    PreferenceStore.getInstance().putInt("SelectDeviceID", Integer.valueOf(devices[devices.length - 1]));
                }
            } else {
                // A single entry with no comma becomes the selected device, whatever
                // SelectDeviceID held before.
                PreferenceStore.getInstance().putInt("SelectDeviceID", Integer.valueOf(selectDevices));
            }
        } else {
            // With no stored selection, SelectDeviceID is reset to 0.
            PreferenceStore.getInstance().putInt("SelectDeviceID", 0);
        }
    }

    /**
     * Sends request 4 with the current locale string, such as "en_US". The response handler stores
     * each format under a key that contains the same string, so formats for different languages
     * are kept apart.
     */
    private void fetchDeviceSetFormat() {
        HttpRequest httpRequest = new HttpRequest(this.activity, 4, false, "GetDeviceSetFormat");
        HashMap<String, Object> params = new HashMap<>();
        params.put("loginName", "demo_user");
        params.put("password", "PASSWORD_PLACEHOLDER");
        params.put("loginType", 2);
        params.put("language", Locale.getDefault().toString());
        httpRequest.addListener(this);
        httpRequest.executeAsync(params);
    }

    /**
     * Sends request 2, the first step of the demo login chain; its handler stores SelectUserID and
     * then calls fetchDeviceList.
     */
    private void fetchUserInfo() {
        HttpRequest httpRequest = new HttpRequest(this.activity, 2, false, "GetUserInfo");
        HashMap<String, Object> params = new HashMap<>();
        params.put("loginName", "demo_user");
        params.put("password", "PASSWORD_PLACEHOLDER");
        params.put("loginType", 2);
        httpRequest.addListener(this.activity);
        httpRequest.executeAsync(params);
    }

    /**
     * Applies the style config held by App to the bar, logo and the buttons' backgrounds and text
     * colors, so it must run after setContentView.
     */
    private void applyTheme() {
        findViewById(R.id.top_layout).setBackgroundResource(App.getInstance().getStyleConfig().getBarBackgroundRes());
        // When isNoHaveLog is true, the logo becomes the background of nologo_layout and the head
        // image falls back to the header drawable. Otherwise nologo_layout is hidden and the logo
        // is shown in the head image.
        if (PreferenceStore.getInstance().isNoHaveLog()) {
            findViewById(R.id.nologo_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.nologo_layout).setBackgroundResource(App.getInstance().getStyleConfig().getLogoRes());
            ((ImageView) findViewById(R.id.imgHead)).setImageResource(R.drawable.header);
        } else {
            findViewById(R.id.nologo_layout).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.imgHead)).setImageResource(App.getInstance().getStyleConfig().getLogoRes());
        }
        findViewById(R.id.sign_user).setBackgroundResource(App.getInstance().getStyleConfig().getBackgroundRes());
        findViewById(R.id.sign).setBackgroundResource(App.getInstance().getStyleConfig().getButtonBackgroundRes());
        ((Button) findViewById(R.id.sign)).setTextColor(getResources().getColor(App.getInstance().getStyleConfig().getButtonTextColorRes()));
        findViewById(R.id.register).setBackgroundResource(App.getInstance().getStyleConfig().getButtonBackgroundRes());
        ((Button) findViewById(R.id.register)).setTextColor(getResources().getColor(App.getInstance().getStyleConfig().getButtonTextColorRes()));
        findViewById(R.id.sign_visitor).setBackgroundResource(App.getInstance().getStyleConfig().getButtonBackgroundRes());
        ((Button) findViewById(R.id.sign_visitor)).setTextColor(getResources().getColor(App.getInstance().getStyleConfig().getButtonTextColorRes()));
        findViewById(R.id.visitor).setBackgroundResource(App.getInstance().getStyleConfig().getButtonBackgroundRes());
        ((Button) findViewById(R.id.visitor)).setTextColor(getResources().getColor(App.getInstance().getStyleConfig().getButtonTextColorRes()));
    }

    /**
     * Returns true only if the package manager finds the maps package; getApplicationInfo throws
     * NameNotFoundException when the package is absent, which this method turns into false.
     */
    private boolean isGoogleMapsInstalled() {
        try {
            getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register:
                startActivity(new Intent(this.activity, Login.class).putExtra("loginMode", 3));
                return;
            case R.id.sign:
                startActivity(new Intent(this.activity, Login.class).putExtra("loginMode", 2));
                return;
            case R.id.sign_user:
                startActivity(new Intent(this.activity, Login.class).putExtra("loginMode", 1));
                return;
            case R.id.sign_visitor:
                // The Bluetooth path needs the maps app; without it the screen stays open and
                // shows a toast instead.
                if (!isGoogleMapsInstalled()) {
                    MessageToast.makeText(R.string.notify30).show();
                    return;
                } else {
                    // Marks the next screen as a first startup before opening the Bluetooth
                    // screen.
                    PreferenceStore.getInstance().setFirstStartup(true);
                    startActivity(new Intent(this.activity, BluetoothControl.class));
                    return;
                }
            case R.id.visitor:
                // Runs on a new thread because Android forbids network I/O on the main thread and
                // would throw NetworkOnMainThreadException.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The demo credentials, login mode 2 and map type are stored before any
                        // request, since the requests below are built after this point.
                        PreferenceStore.getInstance().putString("LoginName", "demo_user");
                        PreferenceStore.getInstance().putString("LoginPwd", "PASSWORD_PLACEHOLDER");
                        PreferenceStore.getInstance().putInt("LoginMode", 2);
                        PreferenceStore.getInstance().putString("MapType", "Baidu");
                        PreferenceStore.getInstance().putInt("MapTypeInt", 2);
                        // The server path is fetched only while none is stored, so after a
                        // successful fetch, later demo clicks skip the network call.
                        if (TextUtils.isEmpty(PreferenceStore.getInstance().getString("ServerPath"))) {
                            HttpURLConnection httpURLConnection = null;
                            URL url = null;
                            String serverPath = "";
                            try {
                                url = new URL("http://www.tracker-server.example/getapp2.aspx");
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                            try {
                                httpURLConnection = (HttpURLConnection) url.openConnection();
                                // Only a read timeout of 10000 ms is set on this connection.
                                httpURLConnection.setReadTimeout(10000);
                                httpURLConnection.connect();
                                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                                // Only the first line of the response body is kept as the server
                                // path.
                                serverPath = bufferedReader.readLine();
                                Log.i("ServerPath", String.valueOf(serverPath));
                                bufferedReader.close();
                                httpURLConnection.disconnect();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            // On an IOException serverPath is still "" when stored, so the
                            // emptiness check above sees it again and the fetch is retried on the
                            // next click.
                            PreferenceStore.getInstance().putString("ServerPath", serverPath);
                            PreferenceStore.getInstance().setExperience(true);
                        }
                        // The requests are posted back to the UI thread; the two are sent
                        // independently, and nothing here orders their responses.
                        LoginMode.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoginMode.this.fetchUserInfo();
                                LoginMode.this.fetchDeviceSetFormat();
                            }
                        });
                    }
                }).start();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The order matters: the layout first, then the listeners and theme that look up its
        // views, then permissions and the privacy prompt.
        super.onCreate(bundle);
        setContentView(R.layout.activity_user_mode);
        App.getInstance().addActivity(this);
        // Must be set before any button can be clicked, because the handlers build intents and
        // requests from it.
        this.activity = this;
        this.userManager = new UserDao();
        this.deviceManager = new DeviceDao();
        findViewById(R.id.sign_user).setOnClickListener(this);
        findViewById(R.id.sign).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.sign_visitor).setOnClickListener(this);
        findViewById(R.id.visitor).setOnClickListener(this);
        // Turns on debug mode in the QR code library for the whole process.
        cn.bingoogolapple.qrcode.core.BGAQRCodeUtil.setDebug(true);
        applyTheme();
        PermissionHelper.requestPermissions(this);
        Button privacyPolicyButton = (Button) findViewById(R.id.tvPrivPolicy);
        // The privacy link is shown only when the locale string contains "zh", such as "zh_CN";
        // for other locales the button is hidden.
        if (Locale.getDefault().toString().toLowerCase().contains("zh")) {
            privacyPolicyButton.setMovementMethod(LinkMovementMethod.getInstance());
            privacyPolicyButton.setText(Html.fromHtml(getResources().getString(R.string.privacy_policy)));
        } else {
            privacyPolicyButton.setVisibility(View.GONE);
        }
        // The dialog reappears on each creation until the user agrees, which sets the persisted
        // privacy flag. Disagreeing closes this screen.
        if (Locale.getDefault().toString().toLowerCase().contains("zh") && !PreferenceStore.getInstance().isPrivacy()) {
            TextView privacyMessageView = new TextView(this);
            privacyMessageView.setPadding(20, 20, 20, 20);
            String simpleText = getResources().getString(R.string.privacy_policy_message);
            privacyMessageView.setMovementMethod(LinkMovementMethod.getInstance());
            privacyMessageView.setText(Html.fromHtml(simpleText));
            AlertDialog.Builder privacyPolicyDialog = new AlertDialog.Builder(this);
            privacyPolicyDialog.setTitle(R.string.privacy);
            privacyPolicyDialog.setView(privacyMessageView);
            privacyPolicyDialog.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PreferenceStore.getInstance().setPrivacy(true);
                }
            });
            privacyPolicyDialog.setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LoginMode.this.finish();
                }
            });
            AlertDialog dialog = privacyPolicyDialog.create();
            // Not cancelable, so back or an outside tap cannot dismiss it without a choice.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the result to PermissionHelper after the base class has handled it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onResponse(String serviceCode, int requestID, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (requestID == 2) {
                // Code 1 means success. The flag fields arrive as strings, and only the value "1"
                // turns on the matching notification preference below.
                if (jsonObject.getInt("Code") == 1) {
                    PreferenceStore.getInstance().putInt("SelectUserID", jsonObject.getInt("UserID"));
                    UserInfo userInfo = new UserInfo();
                    userInfo.setUserID(jsonObject.getInt("UserID"));
                    userInfo.setUserName(jsonObject.getString("UserName"));
                    userInfo.setLoginName(jsonObject.getString("LoginName"));
                    userInfo.setHeadImg(jsonObject.getString("HeadImg"));
                    userInfo.setFirstName(jsonObject.getString("FirstName"));
                    userInfo.setCellPhone(jsonObject.getString("CellPhone"));
                    userInfo.setPrimaryEmail(jsonObject.getString("PrimaryEmail"));
                    userInfo.setAddress(jsonObject.getString("Address1"));
                    userInfo.setIsSOS(jsonObject.getString("IsSOS"));
                    userInfo.setIsVibrate(jsonObject.getString("IsVibrate"));
                    userInfo.setIsOffLine(jsonObject.getString("IsOffLine"));
                    userInfo.setIsLowbat(jsonObject.getString("IsLowbat"));
                    userInfo.setIsPowerOff(jsonObject.getString("IsPowerOff"));
                    userInfo.setIsEnter(jsonObject.getString("IsEnter"));
                    userInfo.setIsExit(jsonObject.getString("IsExit"));
                    userInfo.setIsExpired(jsonObject.getString("IsExpired"));
                    userInfo.setIsOpen(jsonObject.getString("IsOpen"));
                    userInfo.setIsSound(jsonObject.getString("IsSound"));
                    userInfo.setIsShake(jsonObject.getString("IsShake"));
                    PreferenceStore.getInstance().putBoolean("IsNoti", userInfo.getIsOpen().equals("1"));
                    PreferenceStore.getInstance().putBoolean("IsNotiSound", userInfo.getIsSound().equals("1"));
                    PreferenceStore.getInstance().putBoolean("IsNotiVibrate", userInfo.getIsShake().equals("1"));
                    // Clears the table first so that only the logged-in user remains before
                    // request 3 adds its sub-users.
                    this.userManager.deleteAllUsers();
                    this.userManager.saveUser(userInfo);
                    // Chained only after SelectUserID is stored, because fetchDeviceList reads it
                    // for both the request and the selection check.
                    fetchDeviceList();
                } else {
                    // On failure: show a toast, turn off auto login, stop the service and restart
                    // this screen in a new task, closing the current one.
                    MessageToast.makeText(R.string.notify8).show();
                    PreferenceStore.getInstance().putBoolean("LoginAuto", false);
                    stopService(new Intent(this.activity, MService.class));
                    Intent intent = new Intent(this.activity, LoginMode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            } else if (requestID == 3) {
                if (jsonObject.getInt("Code") == 1) {
                    // DeviceCode 1 carries a device list and 2 shows a toast; any other value does
                    // nothing here. The value is checked again below to choose whether to
                    // navigate.
                    int deviceCode = jsonObject.getInt("DeviceCode");
                    if (deviceCode != 1) {
                        if (deviceCode == 2) {
                            MessageToast.makeText(R.string.notify39).show();
                        }
                    } else {
                        JSONArray deviceList = jsonObject.getJSONArray("DeviceList");
                        try {
                            // Merge the received devices into the stored device array
                            String temp = PreferenceStore.getInstance().getDeviceArr();
                            // With nothing stored yet the list is saved as is; otherwise the new
                            // entries are appended and the combined array is passed through
                            // mergeDevices before saving.
                            if (TextUtils.isEmpty(temp)) {
                                PreferenceStore.getInstance().setDeviceArr(deviceList.toString());
                            } else {
                                JSONArray deviceArray = new JSONArray(temp);
                                for (int i = 0; i < deviceList.length(); i++) {
                                    deviceArray.put(deviceList.get(i));
                                }
                                temp = PreferenceStore.mergeDevices(deviceArray).toString();
                                PreferenceStore.getInstance().setDeviceArr(temp);
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        // The table is rebuilt from this reply alone. ShowDW, Model, ModelName and
                        // icon are read only when present, and every other key is required.
                        this.deviceManager.deleteAllDevices();
                        for (int j = 0; j < deviceList.length(); j++) {
                            JSONObject device = deviceList.getJSONObject(j);
                            DeviceInfo info = new DeviceInfo();
                            info.setDeviceID(device.getInt("DeviceId"));
                            info.setCellPhone(device.getString("CellPhone"));
                            info.setDeviceName(device.getString("DeviceName"));
                            info.setSerialNumber(device.getString("SerialNumber"));
                            info.setCarNowStatus(device.getString("CarNowStatus"));
                            if (device.has("ShowDW")) {
                                info.setShowDW(device.getInt("ShowDW"));
                            }
                            if (device.has("Model")) {
                                info.setModel(device.getInt("Model"));
                            }
                            if (device.has("ModelName")) {
                                info.setModelName(device.getString("ModelName"));
                            }
                            if (device.has("icon")) {
                                info.setIcon(device.getInt("icon"));
                            }
                            info.setParentId(device.getString("ParentId"));
                            info.setIsSelected(device.getString("IsSelected"));
                            // Every device from this list is saved at level 1.
                            info.setLevel(1);
                            this.deviceManager.saveDevice(info);
                        }
                    }
                    // A missing UserCode or RemoveDevices key ends this inner block, so the screen
                    // change at the end does not happen.
                    try {
                        int userCode = jsonObject.getInt("UserCode");
                        if (userCode == 1) {
                            JSONArray userList = jsonObject.getJSONArray("UserList");
                            for (int i2 = 0; i2 < userList.length(); i2++) {
                                JSONObject user = userList.getJSONObject(i2);
                                UserInfo userinfo = new UserInfo();
                                userinfo.setUserID(user.getInt("UserID"));
                                userinfo.setUserName(user.getString("UserName"));
                                userinfo.setHeadImg(user.getString("HeadImg"));
                                userinfo.setParentID(user.getString("ParentID"));
                                userinfo.setIsSelected(user.getString("IsSelected"));
                                // The logged-in user's row is updated in place, and every other
                                // listed user is added at level 1.
                                if (userinfo.getUserID() != PreferenceStore.getInstance().getInt("SelectUserID")) {
                                    userinfo.setLevel(1);
                                    this.userManager.saveUser(userinfo);
                                } else {
                                    this.userManager.updateUser(PreferenceStore.getInstance().getInt("SelectUserID"), userinfo);
                                }
                            }
                        } else if (userCode == 2) {
                            MessageToast.makeText(R.string.notify39).show();
                        }
                        // Drop removed devices from the stored selection of the current user
                        String removeDevices = jsonObject.getString("RemoveDevices");
                        if (!TextUtils.isEmpty(removeDevices)) {
                            String indexedString = PreferenceStore.getInstance().getIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID"));
                            // an id is removed as a whole entry, not where it is part of a longer id
                            String entries = "," + indexedString + ",";
                            for (String removeDevice : removeDevices.split(",")) {
                                entries = entries.replace("," + removeDevice + ",", ",");
                            }
                            // Strips the wrapping commas again. Example: selection "5,12,7" with
                            // "12" removed gives ",5,12,7," then ",5,7," then "5,7". If every id
                            // is removed, "," remains, and Math.max keeps substring(1, 1) valid,
                            // giving "".
                            indexedString = entries.substring(1, Math.max(1, entries.length() - 1));
                            PreferenceStore.getInstance().putIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID"), indexedString);
                        }
                        // The main screen opens only if either code was 1 or 2; otherwise a toast
                        // is shown and this screen stays. All open activities are finished before
                        // MainUser starts.
                        if (deviceCode != 1 && deviceCode != 2 && userCode != 1 && userCode != 2) {
                            MessageToast.makeText(R.string.notify5).show();
                        } else {
                            App.getInstance().finishAllActivities();
                            PreferenceStore.getInstance().setFirstStartup(true);
                            startActivity(new Intent(this.activity, MainUser.class));
                            overridePendingTransition(R.anim.slide_up_in, R.anim.slide_up_out);
                        }
                    } catch (JSONException e3) {
                        e3.printStackTrace();
                    }
                } else {
                    // Same failure handling as request 2, but with a different message.
                    MessageToast.makeText(R.string.notify5).show();
                    PreferenceStore.getInstance().putBoolean("LoginAuto", false);
                    stopService(new Intent(this.activity, MService.class));
                    Intent intent2 = new Intent(this.activity, LoginMode.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent2);
                    finish();
                }
            } else if (requestID == 4 && jsonObject.getInt("Code") == 1) {
                JSONArray deviceSets = jsonObject.getJSONArray("list");
                // Walks the list from last to first. If two entries share a model, the one nearer
                // the front is written last and is the one kept. The key looks like
                // "Model7Languageen_US" under "DeviceSet".
                for (int j2 = deviceSets.length() - 1; j2 >= 0; j2--) {
                    JSONObject deviceSet = deviceSets.getJSONObject(j2);
                    PreferenceStore.getInstance().putSuffixedString("DeviceSet", "Model" + deviceSet.getString("model") + "Language" + Locale.getDefault().toString(), deviceSet.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void noOp() {}
}
