/*
 * Shows left and right pressure and temperature readings for one device, fetched from the server
 * and re-fetched every five seconds while the screen is in the foreground. onCreate resolves the
 * device id, wires the views and sends a first request. The countdown timer sends another request
 * each time it finishes and then restarts itself, and onPause and onResume cancel and start it.
 * Each reply reaches onResponse, which splits the status string on '#' into carStatusFields and
 * passes it to updateStatusViews for text, icons and warning colours.
 */
package com.yw.lkgps2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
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

public class MotorcycleStatus extends BaseActivity implements View.OnClickListener, HttpRequest.ResponseListener {
    /**
     * Set to this in onCreate and used as the context for intents and HTTP requests.
     */
    private Activity activity;
    /**
     * Device whose status is shown; it is sent with every request and forwarded when switching to
     * MainDevice.
     */
    private int deviceId;
    CountDownTimer refreshTimer;
    /**
     * Fields of the last successful status string, split on '#'. Null until the first good reply,
     * and only indices 1, 2, 11 and 12 are read.
     */
    String[] carStatusFields;
    ImageView leftStatusIcon, rightStatusIcon;
    LinearLayout leftPanel, rightPanel;
    TextView leftPressureText, leftTempText, rightPressureText, rightTempText;
    View leftDivider, rightDivider;

    @Override
    public void onClick(View v) {
        Intent it;
        // Back only closes this screen. Menu opens MainDevice for the same device and then
        // finishes this one.
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.btn_menu:
                it = new Intent(activity, MainDevice.class);
                it.putExtra("DeviceID", deviceId);
                startActivity(it);
                overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motor_cycle_status);
        App.getInstance().addActivity(this);
        this.activity = this;

        // -1 means the extra was not supplied, so the stored selected device is used instead.
        deviceId = getIntent().getIntExtra("DeviceID", -1);
        if (deviceId == -1) {
            deviceId = PreferenceStore.getInstance().getInt("SelectDeviceID");
        }

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_menu).setOnClickListener(this);
        // Only one header button stays visible: login mode 2 keeps back and hides menu, and any
        // other mode keeps menu and hides back.
        if (PreferenceStore.getInstance().getInt("LoginMode") != 2) {
            findViewById(R.id.btn_back).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_menu).setVisibility(View.GONE);
        }

        leftStatusIcon = (ImageView) findViewById(R.id.image_status_left);
        rightStatusIcon = (ImageView) findViewById(R.id.image_status_right);
        leftPanel = (LinearLayout) findViewById(R.id.panel_left);
        rightPanel = (LinearLayout) findViewById(R.id.panel_right);

        TextView textViewCarPlate = (TextView) findViewById(R.id.text_car_plate);

        leftPressureText = (TextView) findViewById(R.id.text_press_left);
        leftTempText = (TextView) findViewById(R.id.text_temp1);
        rightPressureText = (TextView) findViewById(R.id.text_press_right);
        rightTempText = (TextView) findViewById(R.id.text_temp2);

        leftDivider = findViewById(R.id.left_divider);
        rightDivider = findViewById(R.id.right_divider);

        // The plate comes from the local DeviceDao record, and getDevice's result is used
        // directly.
        textViewCarPlate.setText(new DeviceDao().getDevice(deviceId).getCarNum());

        // Sends the first request now so values appear without waiting for the timer, which first
        // fires five seconds after onResume starts it.
        requestCarStatus();

        // Polls the car status every 5 seconds while the activity is resumed
        refreshTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Requesting and then calling start again makes a repeating five-second cycle, and
                // the one-second ticks do nothing.
                requestCarStatus();
                refreshTimer.start();
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (refreshTimer != null) {
            // Stops the cycle so no requests are sent while paused, and the start in onResume
            // begins a full five-second countdown again.
            refreshTimer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (refreshTimer != null) {
            refreshTimer.start();
        }
    }

    private void requestCarStatus() {
        // Request id 0 is the only id onResponse acts on.
        HttpRequest req = new HttpRequest(activity, 0, false, "GetDevicesCarStatus");
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The stored login credentials and login mode go with every poll.
        params.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
        params.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
        params.put("deviceId", deviceId);
        params.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));

        req.addListener(this);
        req.executeAsync(params);
    }

    @Override
    public void onResponse(String reqName, int requestId, String response) {
        try {
            // The body is parsed before requestId is checked, so a non-JSON body is only logged. A
            // non-zero requestId is otherwise ignored without a message.
            JSONObject rsp = new JSONObject(response);
            if (requestId == 0) {
                // Code 1 means success. Any other code shows a toast, and the values already on
                // screen stay as they were.
                if (rsp.getInt("Code") == 1) {
                    carStatusFields = rsp.getString("CarStatus").split("#");
                    updateStatusViews();
                } else {
                    MessageToast.makeText(R.string.obtain_failed).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateStatusViews() {
        // Fewer than 16 fields leaves every view unchanged.
        if (carStatusFields != null && carStatusFields.length >= 16) {
            // Pressure arrives in hundredths. For example, "250" becomes 2.50, shows as "2.5Bar"
            // and is not high because 2.5 is not above 2.5, while "159" becomes 1.59 and counts as
            // low.
            float left_pressure = Float.valueOf(carStatusFields[1]) / 100f;
            boolean leftPressureHigh = false, leftPressureLow = false, leftTempOutOfRange = false;
            if (left_pressure < 1.6)
                leftPressureLow = true;
            if (left_pressure > 2.5)
                leftPressureHigh = true;

            float right_pressure = Float.valueOf(carStatusFields[2]) / 100f;
            boolean rightPressureHigh = false, rightPressureLow = false, rightTempOutOfRange = false;
            if (right_pressure < 1.6)
                rightPressureLow = true;
            if (right_pressure > 2.5)
                rightPressureHigh = true;

            // Temperatures are used without scaling, and anything below -40 or above 80 is
            // flagged. The text shows the raw field, not the parsed float.
            float left_temp = Float.valueOf(carStatusFields[11]);
            if (left_temp < -40 || left_temp > 80)
                leftTempOutOfRange = true;

            float right_temp = Float.valueOf(carStatusFields[12]);
            if (right_temp < -40 || right_temp > 80)
                rightTempOutOfRange = true;

            // Gives one decimal place, so 2.46 is shown as "2.5".
            DecimalFormat df = new DecimalFormat("0.0");
            leftPressureText.setText(df.format(left_pressure) + "Bar");
            rightPressureText.setText(df.format(right_pressure) + "Bar");
            leftTempText.setText(carStatusFields[11] + "℃");
            rightTempText.setText(carStatusFields[12] + "℃");
            // The panel background and icon depend only on pressure, so a temperature out of range
            // alone leaves the checkmark shown.
            if (leftPressureLow || leftPressureHigh) {
                leftStatusIcon.setImageResource(R.drawable.ic_menu_warning_180);
                leftPanel.setBackgroundResource(R.drawable.panel_bg_warning);
            } else {
                leftStatusIcon.setImageResource(R.drawable.ic_menu_checkmark);
                leftPanel.setBackgroundResource(R.drawable.panel_bg);
            }

            // The divider turns the warning colour only when pressure and temperature are both out
            // of range on that side. For example, pressure 1.5 with temperature 25 gives a warning
            // panel but a normal divider.
            if ((leftPressureHigh || leftPressureLow)
                    && leftTempOutOfRange) {
                leftDivider.setBackgroundColor(getResources().getColor(R.color.text_warning));
            } else {
                leftDivider.setBackgroundColor(getResources().getColor(R.color.divider_color));
            }

            // The right side repeats the left-side rules with its own mirrored drawables.
            if (rightPressureHigh || rightPressureLow) {
                rightStatusIcon.setImageResource(R.drawable.ic_menu_warning_180_right);
                rightPanel.setBackgroundResource(R.drawable.panel_bg_warning_right);
            } else {
                rightStatusIcon.setImageResource(R.drawable.ic_menu_checkmark_right);
                rightPanel.setBackgroundResource(R.drawable.panel_bg_right);
            }
            if ((rightPressureHigh || rightPressureLow)
                    && rightTempOutOfRange) {
                rightDivider.setBackgroundColor(getResources().getColor(R.color.text_warning));
            } else {
                rightDivider.setBackgroundColor(getResources().getColor(R.color.divider_color));
            }

            // Pressure text falls back to bd_fontcolor, while temperature text uses divider_color
            // as its normal colour.
            leftPressureText.setTextColor(leftPressureHigh || leftPressureLow ? getResources().getColor(R.color.text_warning) : getResources().getColor(R.color.bd_fontcolor));
            rightPressureText.setTextColor(rightPressureHigh || rightPressureLow ? getResources().getColor(R.color.text_warning) : getResources().getColor(R.color.bd_fontcolor));
            leftTempText.setTextColor(leftTempOutOfRange ? getResources().getColor(R.color.text_warning) : getResources().getColor(R.color.divider_color));
            rightTempText.setTextColor(rightTempOutOfRange ? getResources().getColor(R.color.text_warning) : getResources().getColor(R.color.divider_color));
        }
    }

} // end class
