/*
 * Shows a device's usage-instructions web page. onCreate resolves the device ID, reads that device
 * from the local DeviceDao, configures the WebView and sends an asynchronous "GetInstructionsUrl"
 * request. onResponse receives the reply under request id 1 and loads the returned base URL, with
 * the device's model name and the UI language added as query parameters. If the server code is not
 * 1, or no local device record was found, the error text is shown and the progress indicator
 * hidden instead. The Back key steps through the WebView's page history before it closes the
 * activity.
 */
package com.yw.lkgps2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.database.DeviceDao;

import com.yw.model.DeviceInfo;
import com.app.utils.App;
import com.app.utils.HttpRequest;
import com.app.utils.PreferenceStore;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInstructions extends BaseActivity implements View.OnClickListener, HttpRequest.ResponseListener {
    private DeviceInstructions activity;
    private String instructionsUrl;
    private DeviceDao deviceDao = new DeviceDao();
    private int deviceId;
    private WebView webView;
    private TextView errorView;
    private DeviceInfo device;

    private void requestInstructionsUrl() {
        // Request id 1 is the value onResponse matches on. The reply arrives later through the
        // listener registered below, using the stored login name, password and login mode.
        HttpRequest request = new HttpRequest(activity, 1, false, "GetInstructionsUrl");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
        params.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
        params.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
        params.put("phoneType", 1);
        request.addListener(this);
        request.executeAsync(params);
    }

    private void applyTheme() {

        findViewById(R.id.container_topbar).setBackgroundResource(App.getInstance().getStyleConfig().getBarBackgroundRes());
        findViewById(R.id.rl_bottombar).setBackgroundResource(App.getInstance().getStyleConfig().getBarBackgroundRes());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                overridePendingTransition(R.anim.good_entry_1, R.anim.good_exit_1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_instructions);

        activity = this;
        // -1 means the caller passed no "DeviceID" extra. In that case the device selected
        // elsewhere and saved in preferences is used.
        deviceId = getIntent().getIntExtra("DeviceID", -1);
        if (deviceId == -1)
            deviceId = PreferenceStore.getInstance().getInt("SelectDeviceID");
        findViewById(R.id.bt_back).setOnClickListener(this);
        // device is checked for null in onResponse; when it is null the error view is shown
        // instead of loading the page.
        device = deviceDao.getDevice(deviceId);

        webView = (WebView) findViewById(R.id.wv_content);
        errorView = (TextView) findViewById(R.id.tv_error);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The app-private "database" directory is used as the WebView's geolocation database path.
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(dir);

        webView.requestFocus();

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progress bar is hidden only here or in the error branches of onResponse.
                findViewById(R.id.pb).setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigated link loads inside this same WebView and true is returned, so
                // pages stay in its history for the Back key handling.
                view.loadUrl(url);
                return true;
            }
        });

        applyTheme();

        requestInstructionsUrl();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps back through pages visited in the WebView and finishes the activity
        // only when there is no history. Returning true consumes the key, so the default handling
        // does not also finish the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
                overridePendingTransition(R.anim.good_entry, R.anim.good_exit);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResponse(String url, int id, String response) {
        try {
            JSONObject obj = new JSONObject(response);
            if (id == 1) {// 获取使用说明
                if (obj.getInt("Code") == 1) {
                    instructionsUrl = obj.getString("InstructionsUrl");
                    // For example, base URL u, model name M and an English locale give
                    // u?modelType=M&language=en.
                    if (device != null)
                        webView.loadUrl(instructionsUrl + "?modelType=" + device.getModelName() + "&language="
                                + getResources().getConfiguration().locale.getLanguage());
                    else {
                        errorView.setVisibility(View.VISIBLE);
                        findViewById(R.id.pb).setVisibility(View.GONE);
                    }
                } else {
                    errorView.setVisibility(View.VISIBLE);
                    findViewById(R.id.pb).setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            // A malformed reply is only logged; the progress bar stays visible and no error text
            // is shown.
            e.printStackTrace();
        }
    }
}
