/*
 * Runs the sign-in screen for three login modes: device number, user account and car plate. A
 * login tap first resolves the server text, either a fixed alias or a typed host, to a path saved
 * in PreferenceStore, then sends the Login request. Every reply comes back through onResponse,
 * keyed by an action id: 0 for login, 1 for device info, 2 for user info, 3 for the device and
 * user lists, and 4 for the parameter format. Each successful step saves data to preferences and
 * the DAOs, then starts the next request and finally opens a main screen. The same activity also
 * picks and crops an avatar, chooses the map type, and keeps a settings drawer open or closed.
 */
package com.yw.lkgps2;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.database.DeviceDao;
import app.database.UserDao;

import com.yalantis.ucrop.UCrop;
import com.yw.model.DeviceInfo;
import com.yw.model.UserInfo;
import com.app.utils.App;
import com.app.utils.HttpRequest;
import com.app.utils.ImageSaver;
import com.app.utils.PreferenceStore;
import com.yw.views.CircularImageView;
import com.yw.views.LoadingDialog;
import com.yw.views.MessageToast;
import com.yw.views.OptionPicker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面。
 * 可以配置不同的服务器地址，设备号登录、用户登录、车牌登录
 */
public class Login extends BaseActivity implements View.OnClickListener,
        HttpRequest.ResponseListener
{
    /**
     * Points to this activity so that anonymous listeners and HttpRequest can use it as the
     * context and the response listener.
     */
    private Login contextActivity;

    /**
     * The server-settings drawer panel; the drawer listener compares its panels with this one to
     * update drawerOpen.
     */
    private LinearLayout drawerContent;
    /**
     * Image buttons. In mode 1 the account box uses clearAccountButtonAlt as its clear button and
     * the other modes use clearAccountButton; both clear the same field.
     */
    private ImageView logoImage, clearAccountButton, clearPasswordButton, clearAccountButtonAlt;
    private TextView textTitle;
    private TextView textServer;
    /**
     * checkSavePwd decides whether the account and password are written back under mode-specific
     * keys after a successful login, and it also sets LoginAuto.
     */
    private CheckBox checkShowPwd, checkSavePwd;
    private EditText accTxt, pwdTxt;
    private DrawerLayout drawerLayout;
    // 登录模式：1设备号，2用户，3车牌
    private int loginType;
    // 最后打开的侧边栏是否是服务器设置侧边栏
    private boolean drawerOpen = false;
    // 侧边栏是否关闭状态
    private boolean drawerClosed = true;
    // 登录时是否直接登录，不需要重新检测服务
    private boolean directLogin;
    /**
     * Radio group for the map provider; its listener keeps the MapType and MapTypeInt preferences
     * in step with the checked button.
     */
    private RadioGroup mapType;
    private UserDao daoUser;
    private DeviceDao daoDevice;
    /**
     * The panel that the back key and the settings button act on; onCreate sets it to
     * drawerContent and it is never changed afterwards.
     */
    private View currentPanel;
    /**
     * Avatar source picker; position 0 takes a photo, 1 picks from the gallery and 2 only
     * dismisses it.
     */
    private OptionPicker picker;
    private CircularImageView imageHead;
    /**
     * Fixed output file for UCrop inside the cache directory; each crop overwrites it.
     */
    private Uri cropImageUri;
    /**
     * Camera output file on external storage; it is removed after every crop success or error.
     */
    private String photoCachePath;
    /**
     * Receives the cropped avatar from handleCropSuccess; onCreate installs a listener that shows
     * and saves it.
     */
    private PictureSelectListener onPictureSelectedListener;

    /**
     * 图片选择回调接口
     *
     */
    public interface PictureSelectListener {
        /**
         * 当图片选择完成时调用
         *
         * @param uri    图片URI
         * @param bitmap 图片Bitmap对象
         */
        void onPictureSelected(Uri uri, Bitmap bitmap);
    }

    /**
     * Handles results for the camera (100), the gallery (101), UCrop cropping and the barcode
     * scanner (102). If external storage is not mounted, it returns before anything else runs,
     * including the scan result and the call to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(contextActivity, "SD card not available", Toast.LENGTH_SHORT).show();
            return;
        }
        // Makes sure the avatar directory exists before a cropped image is saved into it.
        File f = new File(PreferenceStore.avatarDirectory);
        if (!f.exists()) {
            f.mkdirs();
        }
        // UCrop reports a failed crop through the result code, so this check comes before the
        // RESULT_OK switch.
        if (resultCode == UCrop.RESULT_ERROR) {// 收到裁剪错误结果
            handleCropError(data);
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case UCrop.RESULT_ERROR:// 收到裁剪错误请求
                    handleCropError(data);
                    break;
                case UCrop.REQUEST_CROP:// 收到裁剪请求
                    handleCropSuccess(data);
                    break;
                case 100:// 收到拍摄照片请求
                    // The camera wrote the photo to photoCachePath through EXTRA_OUTPUT, so no
                    // data comes back in the intent and the file itself is cropped.
                    startCrop(Uri.fromFile(new File(photoCachePath)));
                    break;
                case 101:// 收到图片选择请求
                    // A gallery pick returns the chosen image as the intent data URI.
                    startCrop(data.getData());
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

        // The scan result is accepted whatever the result code, as long as data is present; the
        // scanned text replaces the account field.
        if (requestCode == 102 && data != null) {// 收到二维码扫描结果
            String barCode = data.getStringExtra("SCAN_BARCODE");
            accTxt.setText(barCode);
        }
    }

    /**
     * Sends every registered click to one switch by view id; registered views that have no case
     * here, such as the logo image, fall through to default and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_back:// 离开登录界面
                finishWithAnimation(R.anim.ab_fade_in, R.anim.ab_fade_out);
                break;
            // Only validation and sending happen here; the outcome arrives later in onResponse
            // with action id 0.
            case R.id.btn_login:// 点击登录按钮
                attemptLogin();
                break;
            case R.id.btn_lookup_devicecode:// 扫描二维码
                // Request code 102 is matched in onActivityResult to put the scanned barcode into
                // the account field.
                startActivityForResult(new Intent(this, ScanActivity.class), 102);
                break;
            case R.id.btn_empty:// 清除账号
            case R.id.btn_clear_account_alt:
                accTxt.getText().clear();
                break;
            case R.id.btn_clear_password:// 清除密码
                pwdTxt.getText().clear();
                break;
            case R.id.btn_settings:// 打开或关闭服务器配置侧边栏
                // currentPanel is always drawerContent after onCreate, so this button toggles the
                // settings drawer based on drawerOpen.
                if (currentPanel == drawerContent) {
                    if (!drawerOpen) {
                        drawerLayout.openDrawer(drawerContent);
                        drawerOpen = true;
                        currentPanel = drawerContent;
                    } else {
                        drawerLayout.closeDrawer(drawerContent);
                        drawerOpen = false;
                    }
                }
                break;
            // Picking any map option closes the drawer; the choice itself is stored by the
            // RadioGroup listener set in onCreate.
            case R.id.rb_googlemap:// 选择地图后关闭侧边栏
                drawerLayout.closeDrawer(drawerContent);
                drawerOpen = false;
                break;
            case R.id.rb_amap:
                drawerLayout.closeDrawer(drawerContent);
                drawerOpen = false;
                break;
            case R.id.rb_baidumap:
                drawerLayout.closeDrawer(drawerContent);
                drawerOpen = false;
                break;
            // Tapping the server text opens the alias dialog instead of editing the text directly.
            case R.id.txt_server:
                showServerDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Wires the views and restores saved state in this order: login mode, avatar, map type, server
     * text, then the mode-specific account and password. After that it attaches the text watchers
     * and applies the theme.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        App.getInstance().addActivity(this);

        // A missing loginMode extra gives 0, which matches none of the mode branches below, so the
        // title, hint and saved credentials are left unset.
        contextActivity = this;
        // 获取当前登录模式
        loginType = getIntent().getIntExtra("loginMode", 0);

        // 裁剪后头像的保存位置
        cropImageUri = Uri.fromFile(new File(getCacheDir(), "cropImage.jpeg"));
        // Kept on external storage because the camera app writes here through EXTRA_OUTPUT.
        photoCachePath = Environment.getExternalStorageDirectory() + File.separator + "photo.jpeg";

        // 注册登录按钮事件
        findViewById(R.id.btn_login_back).setOnClickListener(this);
        findViewById(R.id.btn_settings).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.rb_amap).setOnClickListener(this);
        findViewById(R.id.rb_baidumap).setOnClickListener(this);
        findViewById(R.id.rb_googlemap).setOnClickListener(this);
        findViewById(R.id.txt_server).setOnClickListener(this);
        // 清除账号密码
        logoImage = (ImageView) findViewById(R.id.img_logo);
        // All three clear buttons send their clicks to onClick; their visibility is driven by the
        // text watchers further down.
        clearAccountButton = (ImageView) findViewById(R.id.btn_empty);
        clearPasswordButton = (ImageView) findViewById(R.id.btn_clear_password);
        clearAccountButtonAlt = (ImageView) findViewById(R.id.btn_clear_account_alt);
        logoImage.setOnClickListener(this);
        clearAccountButton.setOnClickListener(this);
        clearPasswordButton.setOnClickListener(this);
        clearAccountButtonAlt.setOnClickListener(this);
        // 得到二维码按钮
        ImageView imgScanCode = (ImageView) findViewById(R.id.btn_lookup_devicecode);
        // Only device-number login (mode 1) shows the scan button, because the scanned code is
        // used as the account.
        if (loginType == 1) {
            imgScanCode.setVisibility(View.VISIBLE);
            imgScanCode.setOnClickListener(this);
        } else {
            imgScanCode.setVisibility(View.GONE);
        }
        // 获取头像
        imageHead = (CircularImageView) findViewById(R.id.img_user_head);
        // If the avatar flag is set but the file has been deleted, a built-in default is shown; if
        // the flag was never set, the theme's default avatar is used.
        File fHead = new File(PreferenceStore.avatarFilePath);
        if (PreferenceStore.getInstance().isHeadPortraitSet()) {
            if (fHead.exists()) {
                imageHead.setImageURI(Uri.fromFile(fHead));
            } else {
                imageHead.setImageResource(R.drawable.default_user_head);
            }
        } else {
            // 设置头像
            imageHead.setImageResource(App.getInstance().getStyleConfig().getDefaultAvatarRes());
        }

        picker = new OptionPicker(this);
        // Positions follow the picker's option order: 0 camera, 1 gallery, 2 cancel.
        picker.setOnSelectedListener(new OptionPicker.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(View v, int position) {
                switch (position) {
                    case 0:
                        takePhoto();
                        break;

                    case 1:
                        pickImageFromGallery();
                        break;
                    case 2:
                        picker.dismiss();
                        break;
                }
            }
        });
        // 注册更换头像事件
        imageHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAvatarPicker();
            }
        });
        // 数据库实例
        daoUser = new UserDao();
        daoDevice = new DeviceDao();
        // 获取标题栏
        textTitle = (TextView) findViewById(R.id.tv_title);
        // 获取用户名标题
        TextView txtLoginName = (TextView) findViewById(R.id.tv_account);
        // 获取服务器IP
        textServer = (TextView) findViewById(R.id.txt_server);
        // 获取账号输入框
        accTxt = (EditText) findViewById(R.id.edt_account);
        // 获取密码输入框
        pwdTxt = (EditText) findViewById(R.id.edt_password);
        // 获取记住密码选项
        checkSavePwd = (CheckBox) findViewById(R.id.chk_remenber_password);
        // 获取地图选项
        mapType = (RadioGroup) findViewById(R.id.rg_maptype);
        // 监听地图选择事件
        mapType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            // Saves the map choice as a string and as an int (1, 2 or 3); the int is what onCreate
            // reads back on the next start.
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_amap:// 高德
                        mapType.check(R.id.rb_amap);
                        PreferenceStore.getInstance().putString(
                                "MapType", "AMap");
                        PreferenceStore.getInstance().putInt("MapTypeInt",
                                1);
                        break;
                    case R.id.rb_baidumap:// 百度
                        mapType.check(R.id.rb_baidumap);
                        PreferenceStore.getInstance().putString(
                                "MapType", "Baidu");
                        PreferenceStore.getInstance().putInt("MapTypeInt",
                                2);
                        break;
                    case R.id.rb_googlemap:// 谷歌
                        // Option 3 is kept only when the package checked by isGoogleMapsInstalled
                        // is present; otherwise a toast is shown and the group goes back to option
                        // 1 if MapTypeInt is 1, else option 2. For example, with 3 stored and the
                        // package removed, it reverts to option 2 and the preference is rewritten.
                        if (isGoogleMapsInstalled()) {// 判断是否已安装Google地图
                            mapType.check(R.id.rb_googlemap);
                            PreferenceStore.getInstance().putString(
                                    "MapType", "Google");
                            PreferenceStore.getInstance().putInt(
                                    "MapTypeInt", 3);
                        } else {
                            MessageToast.makeText(
                                            R.string.googlemaps_requires_install)
                                    .show();
                            mapType
                                    .check((PreferenceStore.getInstance()
                                            .getInt("MapTypeInt") == 1) ? R.id.rb_amap
                                            : R.id.rb_baidumap);
                        }
                        break;
                }
            }
        });
        // This runs after the listener is attached, so the first check also runs the listener; a
        // stored 3 without the maps package reverts at this point.
        int mapTypeInt = PreferenceStore.getInstance().getInt(
                "MapTypeInt");
        switch (mapTypeInt) {
            case 1:
                mapType.check(R.id.rb_amap);
                break;

            case 2:
                mapType.check(R.id.rb_baidumap);
                break;

            case 3:
                mapType.check(R.id.rb_googlemap);
                break;

            // A missing or unknown MapTypeInt (for example 0 on first run) defaults to option 2,
            // and that choice is saved at once.
            default:
                mapType.check(R.id.rb_baidumap);
                PreferenceStore.getInstance().putString(
                        "MapType", "Baidu");
                PreferenceStore.getInstance().putInt("MapTypeInt", 2);
                break;
        }
        // 获取侧边栏元素
        drawerLayout = (DrawerLayout) findViewById(R.id.ly_login_fragment);
        // The drawer's panel; currentPanel is set to it so that the back key and the settings
        // button have a target.
        drawerContent = (LinearLayout) findViewById(R.id.lay_drawer_login);
        currentPanel = drawerContent;
        // 设置侧边栏阴影
        drawerLayout.setDrawerShadow(R.drawable.ic_drawer,
                GravityCompat.START);

        // 添加侧边栏监听器
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            // Two flags are kept: drawerClosed follows any drawer, while drawerOpen changes only
            // for drawerContent, which is the panel the settings button toggles.
            @Override
            public void onDrawerSlide(View panel, float slideOffset) {// 侧边栏拉开状态改变事件

            }

            @Override
            public void onDrawerClosed(View panel) {// 侧边栏被关闭事件

                drawerClosed = true;
                if (panel == drawerContent) {
                    drawerOpen = false;
                }
            }

            @Override
            public void onDrawerOpened(View panel) {// 侧边栏被打开事件

                drawerClosed = false;
                if (panel == drawerContent) {
                    drawerOpen = true;
                }
            }

            @Override
            public void onDrawerStateChanged(int state) {// 侧边栏状态改变事件

            }
        });
        // 获取最新服务器信息
        textServer
                .setText(PreferenceStore.getInstance().getString("Server"));
        // 获取上次登录帐号
        if (loginType == 1) {
            textTitle.setText(R.string.title_deviceid_login);
            // 获取上次登录密码
            checkSavePwd.setChecked(PreferenceStore.getInstance()
                    .getBooleanOr("IMEIRemPwd", true));
            // 更改账号提示文本
            accTxt.setHint(R.string.hint_devicecode);
            accTxt.setText(PreferenceStore.getInstance().getString(
                    "LoginIMEI"));
            if (checkSavePwd.isChecked()) {
                pwdTxt.setText(PreferenceStore.getInstance().getString(
                        "LoginIMEIPwd"));
            }
        } else if (loginType == 2) {
            textTitle.setText(R.string.title_account_login);
            checkSavePwd.setChecked(PreferenceStore.getInstance()
                    .getBooleanOr("UserRemPwd", true));
            accTxt.setText(PreferenceStore.getInstance().getString(
                    "LoginUser"));
            accTxt.setHint(R.string.hint_account);
            if (checkSavePwd.isChecked()) {
                pwdTxt.setText(PreferenceStore.getInstance().getString(
                        "LoginUserPwd"));
            }
        } else if (loginType == 3) {
            textTitle.setText(R.string.title_car_plate_login);
            checkSavePwd.setChecked(PreferenceStore.getInstance()
                    .getBooleanOr("CarPlateRemPwd", true));
            accTxt.setText(PreferenceStore.getInstance().getString(
                    "LoginCarPlate"));
            accTxt.setHint(R.string.hint_car_plate_license);
            if (checkSavePwd.isChecked()) {
                pwdTxt.setText(PreferenceStore.getInstance().getString(
                        "LoginCarPlatePwd"));
            }
        }

        // 监听账号输入框
        accTxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any edit shows the clear button that belongs to the current mode;
                // afterTextChanged hides it again when the trimmed text is empty.
                if (loginType == 1) {
                    clearAccountButtonAlt.setVisibility(View.VISIBLE);
                } else {
                    clearAccountButton.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {// 账号输入框内容变化事件
                // Trimming means an account of only spaces also hides the clear button.
                String str = accTxt.getText().toString().trim();
                if (TextUtils.isEmpty(str)) {// 如果输入框内容为空，则隐藏清除账号按钮
                    if (loginType == 1) {
                        clearAccountButtonAlt.setVisibility(View.INVISIBLE);
                    } else {
                        clearAccountButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        // 监听密码输入框
        pwdTxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any edit shows the password clear button; afterTextChanged hides it once the
                // trimmed text is empty.
                clearPasswordButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = pwdTxt.getText().toString().trim();
                if (TextUtils.isEmpty(str)) {// 如果输入框内容为空，则隐藏清除密码按钮
                    clearPasswordButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        // 获取密码可见按钮
        checkShowPwd = (CheckBox) findViewById(R.id.chk_password_show);
        // 监听可见按钮点击事件
        checkShowPwd
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Changing the input type can move the cursor, so both branches put the
                        // selection back at the end of the text.
                        if (isChecked) {
                            pwdTxt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            Editable etable = pwdTxt.getText();
                            Selection.setSelection(etable, etable.length());
                        } else {
                            pwdTxt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                                    | InputType.TYPE_CLASS_TEXT);
                            Editable etable = pwdTxt.getText();
                            Selection.setSelection(etable, etable.length());
                        }
                    }
                });
        // 初始化主题
        applyTheme();

        // Shows the cropped bitmap and saves it as HeadPortrait.jpeg; the avatar flag is set only
        // if the save does not throw, so onCreate will not look for a file that was never written.
        setOnPictureSelectedListener(new PictureSelectListener() {
            @Override
            public void onPictureSelected(Uri imageUri ,Bitmap bitmap) {
                imageHead.setImageBitmap(bitmap);
                try {
                    ImageSaver.saveBitmap(bitmap ,PreferenceStore.avatarDirectory ,"HeadPortrait.jpeg");
                    PreferenceStore.getInstance().setHeadPortrait(true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Back closes the open drawer first and leaves the screen only when no drawer is open; in both
     * cases it returns true to consume the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {// 捕获返回键按下事件
            if (drawerClosed) {
                finishWithAnimation(R.anim.ab_fade_in, R.anim.ab_fade_out);
            } else {
                drawerLayout.closeDrawer(currentPanel);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 设置图片选择回调监听器
     *
     * @param listener 监听器实例
     */
    public void setOnPictureSelectedListener(PictureSelectListener listener) {
        // Only one listener is kept; a later call replaces the earlier one.
        this.onPictureSelectedListener = listener;
    }

    /**
     * http请求返回时的工作
     *
     * @param task
     *            异步执行的任务
     * @param actionID
     *            执行的方法
     * @param result
     *            http服务器返回的结果
     */
    @Override
    public void onResponse(String task, int actionID, String result) {
        // Any missing key or wrong type throws JSONException, which is caught at the end. The rest
        // of that response is then skipped, and no later request in the chain is started.
        try {
            JSONObject jsonData = new JSONObject(result);
            // On Code 1, the trimmed credentials and mode are saved first, because every later
            // request reads LoginName, LoginPwd and LoginMode from preferences, not from the
            // fields.
            if (actionID == 0) {// 登录事件
                int code = jsonData.getInt("Code");
                if (code == 1) {// 登录成功
                    PreferenceStore.getInstance().putString("LoginName",
                            accTxt.getText().toString().trim());
                    PreferenceStore.getInstance().putString("LoginPwd",
                            pwdTxt.getText().toString().trim());
                    // 保存登录模式
                    PreferenceStore.getInstance().putInt("LoginMode",
                            loginType);
                    // Modes 1 and 3 go on to device info (action 1) and mode 2 goes on to user
                    // info (action 2). Mode 0 matches no case, but it still reaches LoginAuto and
                    // the format request below.
                    switch (loginType) {
                        case 3:// 车牌登录模式
                            PreferenceStore.getInstance().putBoolean(
                                    "CarPlateRemPwd", checkSavePwd.isChecked());
                            if (checkSavePwd.isChecked()) {// 如果勾选记住密码，则向设备配置文件写入账号密码
                                PreferenceStore.getInstance().putString(
                                        "LoginCarPlate",
                                        accTxt.getText().toString().trim());
                                PreferenceStore.getInstance().putString(
                                        "LoginCarPlatePwd",
                                        pwdTxt.getText().toString().trim());
                            }
                            requestDeviceInfo();
                            break;

                        case 2:// 用户登录模式
                            PreferenceStore.getInstance().putBoolean(
                                    "UserRemPwd", checkSavePwd.isChecked());
                            if (checkSavePwd.isChecked()) {// 如果勾选记住密码，则向设备配置文件写入账号密码
                                PreferenceStore.getInstance().putString(
                                        "LoginUser",
                                        accTxt.getText().toString().trim());
                                PreferenceStore.getInstance().putString(
                                        "LoginUserPwd",
                                        pwdTxt.getText().toString().trim());
                            }
                            requestUserInfo();
                            break;

                        case 1:// 设备号登录模式
                            PreferenceStore.getInstance().putBoolean(
                                    "IMEIRemPwd", checkSavePwd.isChecked());
                            if (checkSavePwd.isChecked()) {// 如果勾选记住密码，则向设备配置文件写入账号密码
                                PreferenceStore.getInstance().putString(
                                        "LoginIMEI",
                                        accTxt.getText().toString().trim());
                                PreferenceStore.getInstance().putString(
                                        "LoginIMEIPwd",
                                        pwdTxt.getText().toString().trim());
                            }
                            requestDeviceInfo();
                            break;
                    }
                    // LoginAuto follows the remember-password box; the format request runs
                    // alongside the mode-specific one and is not chained after it.
                    PreferenceStore.getInstance().putBoolean("LoginAuto",
                            checkSavePwd.isChecked());
                    // 获取监控小车的设备参数配置规则
                    requestDeviceSetFormat();
                } else if (code == 4) {// 账号不存在
                    switch (loginType) {
                        case 3:// 车牌登录模式
                            MessageToast.makeText(
                                            R.string.device_does_not_exist)
                                    .show();
                            break;

                        case 2:// 用户登录模式
                            MessageToast.makeText(
                                            R.string.user_does_not_exist)
                                    .show();
                            break;

                        case 1:// 设备号登录模式
                            MessageToast.makeText(
                                            R.string.deviceId_does_not_exist)
                                    .show();
                            break;
                    }
                } else {// 账号或密码错误
                    MessageToast.makeText(R.string.user_or_password_error)
                            .show();
                }
            } else if (actionID == 1) {// 登录获取设备信息
                int code = jsonData.getInt("Code");
                if (code == 1) {// 获取设备信息成功
                    // SelectDeviceID is saved before the device fields are parsed, so it is stored
                    // even if a later required key is missing.
                    PreferenceStore.getInstance().putInt("SelectDeviceID",
                            jsonData.getInt("DeviceId"));
                    DeviceInfo device = new DeviceInfo();
                    device.setDeviceID(jsonData.getInt("DeviceId"));
                    device.setCellPhone(jsonData.getString("CellPhone"));
                    device.setDeviceName(jsonData.getString("DeviceName"));
                    device.setSerialNumber(jsonData.getString("SerialNumber"));
                    device.setCarNum(jsonData.getString("CarNum"));
                    device.setHireExpireDate(jsonData.getString("HireExpireDate"));
                    device.setModelName(jsonData.getString("ModelName"));
                    device.setModel(jsonData.getInt("Model"));
                    // ShowDW and icon are optional in this reply; every other field is required
                    // and throws if absent.
                    if (jsonData.has("ShowDW")) {
                        device.setShowDW(jsonData.getInt("ShowDW"));
                    }
                    device.setPhoneNum(jsonData.getString("PhoneNum"));
                    device.setCarUserName(jsonData.getString("CarUserName"));
                    device.setIsSOS(jsonData.getString("IsSOS"));
                    device.setIsVibrate(jsonData.getString("IsVibrate"));
                    device.setIsOffLine(jsonData.getString("IsOffLine"));
                    device.setIsLowbat(jsonData.getString("IsLowbat"));
                    device.setIsPowerOff(jsonData.getString("IsPowerOff"));
                    device.setIsEnter(jsonData.getString("IsEnter"));
                    device.setIsExit(jsonData.getString("IsExit"));
                    device.setIsExpired(jsonData.getString("IsExpired"));
                    device.setIsOpen(jsonData.getString("IsOpen"));
                    device.setIsSound(jsonData.getString("IsSound"));
                    device.setIsShake(jsonData.getString("IsShake"));
                    // The notification switches become true only for the exact string "1"; any
                    // other value, including "0" or "true", gives false.
                    PreferenceStore.getInstance().putBoolean("IsNoti",
                            device.getIsOpen().equals("1") ? true : false);
                    PreferenceStore.getInstance().putBoolean("IsNotiSound",
                            device.getIsSound().equals("1") ? true : false);
                    PreferenceStore.getInstance().putBoolean("IsNotiVibrate",
                            device.getIsShake().equals("1") ? true : false);
                    if (jsonData.has("icon")) {
                        device.setIcon(jsonData.getInt("icon"));
                    }
                    daoDevice.saveDevice(device);// 保存设备对象到数据库
                    // Other activities are closed before the next screen starts, and the
                    // first-startup flag is set for that screen.
                    App.getInstance().finishAllActivities();
                    PreferenceStore.getInstance().setFirstStartup(true);
                    // The model number picks the screen: 77 opens MotorcycleStatus and 76 opens
                    // CarStatus, both with the device id; any other model opens MainDevice without
                    // it.
                    if (device.getModel() == 77) {
                        Intent intent = new Intent(contextActivity,
                                MotorcycleStatus.class);
                        intent.putExtra("DeviceID", device.getDeviceID());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else if (device.getModel() == 76) {
                        Intent intent = new Intent(contextActivity,
                                CarStatus.class);
                        intent.putExtra("DeviceID", device.getDeviceID());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(contextActivity,
                                MainDevice.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } else {// 获取设备信息失败
                    MessageToast.makeText(R.string.device_load_failed)
                            .show();
                }
            } else if (actionID == 2) {// 用户登录获取用户详细信息
                int code = jsonData.getInt("Code");
                // UserID is stored as SelectUserID; action 3 later uses it to tell the logged-in
                // user apart from listed users, and requestDeviceList sends it as userId.
                if (code == 1) {
                    PreferenceStore.getInstance().putInt("SelectUserID",
                            jsonData.getInt("UserID"));
                    UserInfo user = new UserInfo();
                    user.setUserID(jsonData.getInt("UserID"));
                    user.setUserName(jsonData.getString("UserName"));
                    user.setLoginName(jsonData.getString("LoginName"));
                    user.setHeadImg(jsonData.getString("HeadImg"));
                    user.setFirstName(jsonData.getString("FirstName"));
                    user.setCellPhone(jsonData.getString("CellPhone"));
                    user.setPrimaryEmail(jsonData.getString("PrimaryEmail"));
                    user.setAddress(jsonData.getString("Address1"));
                    user.setIsSOS(jsonData.getString("IsSOS"));
                    user.setIsVibrate(jsonData.getString("IsVibrate"));
                    user.setIsOffLine(jsonData.getString("IsOffLine"));
                    user.setIsLowbat(jsonData.getString("IsLowbat"));
                    user.setIsPowerOff(jsonData.getString("IsPowerOff"));
                    user.setIsEnter(jsonData.getString("IsEnter"));
                    user.setIsExit(jsonData.getString("IsExit"));
                    user.setIsExpired(jsonData.getString("IsExpired"));
                    user.setIsOpen(jsonData.getString("IsOpen"));
                    user.setIsSound(jsonData.getString("IsSound"));
                    user.setIsShake(jsonData.getString("IsShake"));
                    PreferenceStore.getInstance().putBoolean("IsNoti",
                            user.getIsOpen().equals("1") ? true : false);
                    PreferenceStore.getInstance().putBoolean("IsNotiSound",
                            user.getIsSound().equals("1") ? true : false);
                    PreferenceStore.getInstance().putBoolean("IsNotiVibrate",
                            user.getIsShake().equals("1") ? true : false);
                    // 删除全部用户后保存当前用户
                    daoUser.deleteAllUsers();
                    daoUser.saveUser(user);
                    // The device list request reads SelectUserID, so it must come after that value
                    // is saved above.
                    requestDeviceList();
                } else {
                    MessageToast.makeText(R.string.other_user_load_failed)
                            .show();
                }
            } else if (actionID == 3) {// 登录获取设备和用户列表
                int code = jsonData.getInt("Code");
                if (code == 1) {
                    // DeviceCode 1 means a device list is present. Codes 1 and 2 for devices or
                    // users both count as success for the screen change below, but only 1 writes
                    // any data.
                    int deviceCode = jsonData.getInt("DeviceCode");
                    if (deviceCode == 1) {
                        JSONArray arrDevice = jsonData.getJSONArray("DeviceList");
                        try {
                            // 重新写入设备列表
                            String oriJson = PreferenceStore.getInstance()
                                    .getDeviceArr();
                            // With no stored array the new list is saved as is. Otherwise the new
                            // entries are appended to the old ones and passed to mergeDevices
                            // before saving. Any failure here is caught so that the database
                            // rebuild below still runs.
                            if (TextUtils.isEmpty(oriJson)) {
                                PreferenceStore.getInstance().setDeviceArr(
                                        arrDevice.toString());
                            } else {
                                JSONArray oriArr = new JSONArray(oriJson);
                                for (int i = 0; i < arrDevice.length(); i++) {
                                    oriArr.put(arrDevice.get(i));
                                }
                                JSONArray mergedArr = PreferenceStore.mergeDevices(oriArr);
                                PreferenceStore.getInstance().setDeviceArr(
                                        mergedArr.toString());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // The device table is emptied and refilled from this reply only, so the
                        // table holds just the devices returned this time; every one is saved at
                        // level 1.
                        daoDevice.deleteAllDevices();
                        for (int i = 0; i < arrDevice.length(); i++) {
                            JSONObject jsonDevice = arrDevice.getJSONObject(i);
                            DeviceInfo device = new DeviceInfo();
                            device.setDeviceID(jsonDevice.getInt("DeviceId"));
                            device.setCellPhone(jsonDevice.getString("CellPhone"));
                            device.setDeviceName(jsonDevice.getString("DeviceName"));
                            device.setSerialNumber(jsonDevice.getString("SerialNumber"));
                            device.setCarNowStatus(jsonDevice.getString("CarNowStatus"));
                            if (jsonDevice.has("ShowDW")) {
                                device.setShowDW(jsonDevice.getInt("ShowDW"));
                            }
                            // Model, ModelName, ShowDW and icon are optional per device; DeviceId,
                            // CellPhone, DeviceName, SerialNumber, CarNowStatus, ParentId and
                            // IsSelected are required.
                            if (jsonDevice.has("Model")) {
                                device.setModel(jsonDevice.getInt("Model"));
                            }
                            if (jsonDevice.has("ModelName")) {
                                device.setModelName(jsonDevice.getString("ModelName"));
                            }
                            if (jsonDevice.has("icon")) {
                                device.setIcon(jsonDevice.getInt("icon"));
                            }
                            device.setParentId(jsonDevice.getString("ParentId"));
                            device.setIsSelected(jsonDevice.getString("IsSelected"));
                            device.setLevel(1);
                            daoDevice.saveDevice(device);
                        }
                    }
                    int userCode = jsonData.getInt("UserCode");
                    if (userCode == 1) {// 获取用户成功
                        JSONArray arrUsers = jsonData.getJSONArray("UserList");
                        for (int i = 0; i < arrUsers.length(); i++) {
                            JSONObject jsonUser = arrUsers.getJSONObject(i);
                            UserInfo user = new UserInfo();
                            user.setUserID(jsonUser.getInt("UserID"));
                            user.setUserName(jsonUser.getString("UserName"));
                            user.setHeadImg(jsonUser.getString("HeadImg"));
                            user.setParentID(jsonUser.getString("ParentID"));
                            user.setIsSelected(jsonUser.getString("IsSelected"));
                            // The logged-in user already has a record from action 2, so that user
                            // is updated in place; any other user is added at level 1.
                            if (user.getUserID() != PreferenceStore.getInstance()
                                    .getInt("SelectUserID")) {// 不是当前登录用户则存入数据库
                                user.setLevel(1);
                                daoUser.saveUser(user);
                            } else {// 当前用户即为选择用户，使用最新选择的用户信息更新当前用户信息
                                daoUser.updateUser(PreferenceStore.getInstance()
                                        .getInt("SelectUserID"), user);
                            }
                        }
                    }
                    // RemoveDevices is a required key; an empty value leaves the saved selection
                    // untouched.
                    String removeDevices = jsonData.getString("RemoveDevices");
                    if (!TextUtils.isEmpty(removeDevices)) {
                        String selectDevices = PreferenceStore.getInstance().getIndexedString(
                                "SelectDevices",
                                PreferenceStore.getInstance().getInt("SelectUserID"));
                        // an id is removed as a whole entry, not where it is part of a longer id
                        String entries = "," + selectDevices + ",";
                        for (String s : removeDevices.split(",")) {
                            entries = entries.replace("," + s + ",", ",");
                        }
                        // Math.max keeps the end index at least 1. Removing the only id turns
                        // ",5," into ",", and substring(1, 1) then gives an empty selection and
                        // not an index error.
                        selectDevices = entries.substring(1, Math.max(1, entries.length() - 1));
                        PreferenceStore.getInstance().putIndexedString(
                                "SelectDevices",
                                PreferenceStore.getInstance().getInt("SelectUserID"),
                                selectDevices);
                    }
                    // Both flags are read even when DeviceCode is not 1, because UserCode is
                    // parsed separately; only when neither list reports 1 or 2 does the sync count
                    // as failed.
                    if (deviceCode == 1 || deviceCode == 2 || userCode == 1 || userCode == 2) {
                        // The cached user data is cleared and all other screens are closed before
                        // MainUser starts, so it loads from the rebuilt tables.
                        App.clearUserCache();
                        App.getInstance().finishAllActivities();
                        PreferenceStore.getInstance().setFirstStartup(true);
                        Intent intent = new Intent(contextActivity,
                                MainUser.class);
                        startActivity(intent);
                    } else {
                        MessageToast.makeText(R.string.device_sync_failed).show();
                    }
                } else {
                    MessageToast.makeText(R.string.device_sync_failed).show();
                }
            } else if (actionID == 4) {
                int code = jsonData.getInt("Code");
                if (code == 1) {
                    // Each entry is stored under its model and the current locale. For example,
                    // model "7" with locale en_US gives the suffix "Model7Languageen_US". Because
                    // the loop runs backwards, when a model appears twice the earlier entry is
                    // written last and kept.
                    JSONArray list = jsonData.getJSONArray("list");
                    for (int i = list.length() - 1; i >= 0; i--) {
                        JSONObject jo = list.getJSONObject(i);
                        PreferenceStore.getInstance().putSuffixedString("DeviceSet",
                                "Model" + jo.getString("model") + "Language" + Locale.getDefault().toString(),
                                jo.toString());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 尝试发送登录请求
     */
    private void attemptLogin() {
        String server = textServer.getText().toString().trim();
        // 剔除http前缀
        server = server.replace("http://", "");
        String account = accTxt.getText().toString().trim();
        String password = pwdTxt.getText().toString().trim();
        // All three empty checks show the same message, and nothing is sent when any one of them
        // fails.
        if (TextUtils.isEmpty(server)) {
            MessageToast.makeText(R.string.tip_input_cannot_be_empty).show();
        } else if (TextUtils.isEmpty(account)) {
            MessageToast.makeText(R.string.tip_input_cannot_be_empty).show();
        } else if (TextUtils.isEmpty(password)) {
            MessageToast.makeText(R.string.tip_input_cannot_be_empty).show();
        } else {
            // When the server is unchanged, the login request goes out at once and the check runs
            // in the background with no dialog or error toast; it still refreshes ServerPath. When
            // the server changed, checkServer shows progress and sends the login only after the
            // path resolves.
            if (server.equals(PreferenceStore.getInstance().getString("Server"))) {
                // 服务器地址不变，直接登录
                directLogin = true;
                HttpRequest loginRequest = new HttpRequest(contextActivity, 0,
                        getResources().getString(R.string.data_is_loading),
                        "Login");
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("program", "LKGPS2");
                params.put("loginName", account);
                params.put("password", password);
                // loginType is the int mode (1, 2 or 3); the server's Code reply is read back in
                // onResponse under action id 0.
                params.put("loginType", loginType);
                params.put("phoneType", 1);
                params.put("appId", "");
                params.put("language", "");
                loginRequest.addListener(contextActivity);
                loginRequest.executeAsync(params);
                // 检测服务器配置
                new Thread(serverCheckTask).start();
            } else {
                // 服务器地址已改变，先检测服务器配置
                directLogin = false;
                // The network check must run off the main thread; checkServer posts its UI work
                // back through the handlers and runOnUiThread.
                new Thread(serverCheckTask).start();
            }
        }
    }

    /**
     * The gallery result comes back with request code 101, and its data URI is what gets cropped.
     */
    private void pickImageFromGallery() {
        picker.dismiss();
        Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(pickIntent, 101);
    }

    /**
     * 删除用户图片，自动裁剪后的图不删除
     */
    private void deletePhotoFile() {
        // Only the camera temp file is removed; the crop output in the cache directory stays and
        // is overwritten by the next crop.
        File file = new File(photoCachePath);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * 初始化主题
     */
    private void applyTheme() {
        // Every background, and the login button's text color, comes from the app's current style
        // config, so the screen follows the selected theme.
        findViewById(R.id.lay_login_top).setBackgroundResource(
                App.getInstance().getStyleConfig().getLoginBackgroundRes());
        findViewById(R.id.relativelayout_copyright).setBackgroundResource(
                App.getInstance().getStyleConfig().getBarBackgroundRes());
        findViewById(R.id.login_inputs).setBackgroundResource(
                App.getInstance().getStyleConfig()
                        .getBackgroundRes());
        findViewById(R.id.btn_login).setBackgroundResource(
                App.getInstance().getStyleConfig().getButtonBackgroundRes());
        ((Button) findViewById(R.id.btn_login))
                .setTextColor(getResources().getColor(
                        App.getInstance().getStyleConfig()
                                .getButtonTextColorRes()));
    }

    /**
     * 检测是否安装Google地图
     *
     * @return 是否已经安装
     */
    private boolean isGoogleMapsInstalled() {
        // getApplicationInfo throws NameNotFoundException when the package is absent, and that
        // exception is what yields false.
        try {
            getPackageManager().getApplicationInfo(
                    "com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Holds the open alias dialog so that a second tap cancels it before a new one is built.
     */
    Dialog serverDialog;

    /**
     * Builds a full-width bottom dialog whose two buttons only write an alias into the server
     * field; checkServer turns that alias into a gateway path at login time.
     */
    private void showServerDialog() {
        if (serverDialog != null) {
            serverDialog.cancel();
        }
        View view = getLayoutInflater().inflate(R.layout.dlg_servers, null);
        serverDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        serverDialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dlgWin = serverDialog.getWindow();
        WindowManager.LayoutParams lp = dlgWin.getAttributes();
        // These width and height values take effect only after onWindowAttributesChanged(lp) is
        // called below.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Button mnLkgps = (Button) view.findViewById(R.id.btn_lkgps);
        Button mn666 = (Button) view.findViewById(R.id.btn_666);
        mnLkgps.setText("LKGPS");
        mn666.setText("666");
        mnLkgps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serverDialog.cancel();
                // "LKGPS" is one of the aliases checkServer recognises; the match there is
                // case-sensitive and accepts only "lkgps" or "LKGPS".
                textServer.setText("LKGPS");
            }
        });
        mn666.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serverDialog.cancel();
                textServer.setText("666");
            }
        });
        serverDialog.onWindowAttributesChanged(lp);
        serverDialog.setCanceledOnTouchOutside(true);
        serverDialog.show();
    }

    /**
     * Removes the camera temp file first, then loads the crop output as a bitmap. If loading
     * throws, a null bitmap is still passed to the listener. A toast is shown only when there is
     * no output URI or no listener.
     */
    private void handleCropSuccess(Intent data) {
        deletePhotoFile();// 删除临时文件
        Uri uri = UCrop.getOutput(data);
        if (uri != null && onPictureSelectedListener != null) {
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            onPictureSelectedListener.onPictureSelected(uri, bitmap);
        } else {
            Toast.makeText(this, "无法剪切选择图片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows UCrop's error message when it has one, otherwise a generic message; the temp photo is
     * removed in both cases.
     */
    private void handleCropError(Intent data) {
        deletePhotoFile();// 删除临时文件
        Throwable cropError = UCrop.getError(data);
        if (cropError != null) {
            Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "无法剪切选择图片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Crops to a square no bigger than 150 by 150, saved as JPEG at full quality into
     * cropImageUri; UCrop returns to onActivityResult with REQUEST_CROP.
     */
    public void startCrop(Uri uri) {
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(getResources().getColor(R.color.white));
        options.setStatusBarColor(getResources().getColor(R.color.white));
        options.setHideBottomControls(true);
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(100);

        UCrop uCrop = UCrop.of(uri, cropImageUri);
        uCrop.withAspectRatio(1f, 1f);
        uCrop.withMaxResultSize(150, 150);
        uCrop.withOptions(options);
        uCrop.start(Login.this);
    }

    private void takePhoto() {
        picker.dismiss();
        File f = new File(photoCachePath);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "example.translator", f));
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        }
        startActivityForResult(intent, 100);
    }

    /**
     * Runs checkServer on a worker thread that attemptLogin starts for each login attempt.
     */
    private Runnable serverCheckTask = new Runnable() {
        @Override
        public void run() {
            checkServer();
        }
    };

    /**
     * Maps the server field to a gateway URL, reads one line from it and saves both the server
     * text and that line as Server and ServerPath. Every UI change goes through the main-thread
     * handlers or runOnUiThread because this runs on a worker thread.
     */
    public void checkServer() {
        if (!directLogin) {
            showLoadingHandler.sendEmptyMessage(0);
        }
        try {
            String server = textServer.getText().toString().trim();
            // 去除http前缀
            server = server.replace("http://", "");
            String path = "http://gateway-a.example/getapp2.aspx";
            if (server.equals("18")) {
                path = "http://gateway-b.example/getapp2.aspx";
            } else if (server.equals("666")) {
                path = "http://gateway-c.example/getapp2.aspx";
            } else if (server.equals("lkgps") || server.equals("LKGPS")) {
                path = "http://gateway-a.example/getapp2.aspx";
            } else if (server.equals("888")) {
                path = "http://gateway-d.example/getapp2.aspx";
            } else {
                path = "http://" + server + "/getapp2.aspx";
            }
            URL url = new URL(path);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            // Only a read timeout is set, so a connect that hangs is bounded only by the platform
            // default.
            connection.setReadTimeout(10000);
            connection.connect();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            // Only the first line of the body is kept; an empty body gives null, which
            // String.valueOf turns into readable text for the log.
            String serverPath = reader.readLine();
            Log.i("ServerPath", String.valueOf(serverPath));
            reader.close();
            connection.disconnect();
            // Server is saved only after a successful read, so a failed check leaves the old
            // value; attemptLogin then still sees the server as changed next time.
            PreferenceStore.getInstance().putString("Server", server);
            PreferenceStore.getInstance().putString("ServerPath", serverPath);
            if (!directLogin) {
                dismissHandler.sendEmptyMessage(0);
                // 发送登录请求, built on the main thread so that its replies arrive there
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String account = accTxt.getText().toString().trim();
                        String password = pwdTxt.getText().toString().trim();
                        HttpRequest loginRequest = new HttpRequest(Login.this, 0,
                                getResources().getString(
                                        R.string.data_is_loading), "Login");
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("program", "LKGPS2");
                        params.put("loginName", account);
                        params.put("password", password);
                        params.put("loginType", loginType);
                        params.put("phoneType", 1);
                        params.put("appId", "");
                        params.put("language", "");
                        loginRequest.addListener(Login.this);
                        loginRequest.executeAsync(params);
                    }
                });
            }
        } catch (IOException e) {
            // In direct mode the login was already sent, so a failed background check is not shown
            // to the user.
            if (!directLogin) {
                dismissHandler.sendEmptyMessage(0);
                networkErrorHandler.sendEmptyMessage(0);
            }
            e.printStackTrace();
        }
    }

    /**
     * One loading dialog is shared: showLoading creates it once and dismissLoading clears it so
     * that the next show builds a new one.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * These handlers are created when the activity is built on the main thread, so they run there;
     * this lets checkServer change UI from its worker thread.
     */
    private Handler showLoadingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                showLoading(getResources().getString(
                        R.string.read_server_info));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    private Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                dismissLoading();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    private Handler networkErrorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                MessageToast.makeText(R.string.server_address_error)
                        .show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Sets the picker's title and message texts each time before showing it.
     */
    public void showAvatarPicker() {
        picker.setTexts(getResources().getString(R.string.help), getResources().getString(R.string.help_message));
        picker.show(this);
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * The message is set only when the dialog is first created. BadTokenException, thrown when the
     * activity's window is gone, is ignored so that a late message from the worker thread does not
     * crash the app.
     */
    private void showLoading(String msg) {
        try {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.create(contextActivity);
                loadingDialog.setMessage(msg);
                loadingDialog.setCancelable(false);
            }
            loadingDialog.show();
        } catch (WindowManager.BadTokenException e) {
            // 界面已失效时不显示加载框
        }
    }

    /**
     * 登录成功后获取设备选择列表
     */
    private void requestDeviceList() {
        // Action id 3; it sends the current user's saved selection string, and onResponse later
        // rebuilds the device and user tables from the reply.
        HttpRequest httpDeviceList = new HttpRequest(contextActivity, 3, true,
                "GetDeviceList");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("loginName",
                PreferenceStore.getInstance().getString("LoginName"));
        params.put("password",
                PreferenceStore.getInstance().getString("LoginPwd"));
        params.put("loginType", loginType);
        params.put("userId", PreferenceStore.getInstance()
                .getInt("SelectUserID"));
        params.put(
                "devices",
                PreferenceStore.getInstance().getIndexedString(
                        "SelectDevices",
                        PreferenceStore.getInstance().getInt("SelectUserID")));
        httpDeviceList.addListener(contextActivity);
        httpDeviceList.executeAsync(params);
        // 若当前选中设备不在选择列表中，则改选列表中最后一个设备
        String selectDevices = PreferenceStore.getInstance().getIndexedString("SelectDevices",
                PreferenceStore.getInstance().getInt("SelectUserID"));
        if (!TextUtils.isEmpty(selectDevices)) {
            if (selectDevices.contains(",")) {
                // Example: selection "3,7" with SelectDeviceID 5. ",3,7," does not contain ",5,",
                // so 7, the last id, becomes the selection. With SelectDeviceID 3 it stays 3.
                if (!("," + selectDevices + ",").contains("," + PreferenceStore.getInstance().getInt("SelectDeviceID") + ",")) {
                    String[] stringIds = selectDevices.split(",");
                    String last = stringIds[stringIds.length - 1];
                    PreferenceStore.getInstance().putInt("SelectDeviceID", Integer.valueOf(last));
                }
            } else {
                // A single id with no comma is always selected, whatever was selected before.
                PreferenceStore.getInstance().putInt("SelectDeviceID", Integer.valueOf(selectDevices));
            }
        } else {
            // An empty selection resets SelectDeviceID to 0.
            PreferenceStore.getInstance().putInt("SelectDeviceID", 0);
        }
    }

    /**
     * 登录成功后获取设备参数配置格式
     */
    private void requestDeviceSetFormat() {
        // Action id 4; it sends the saved LoginMode and the default locale string, and that same
        // string becomes part of each stored key in onResponse.
        HttpRequest httpRequest = new HttpRequest(contextActivity, 4, false,
                "GetDeviceSetFormat");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
        params.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
        params.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
        params.put("language", Locale.getDefault().toString());
        httpRequest.addListener(this);
        httpRequest.executeAsync(params);
    }

    /**
     * 获取监控用户最新信息
     */
    private void requestUserInfo() {
        // Action id 2; it reuses the credentials saved by the login reply rather than the current
        // field contents.
        HttpRequest httpUserInfo = new HttpRequest(contextActivity, 2, true,
                "GetUserInfo");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("loginName",
                PreferenceStore.getInstance().getString("LoginName"));
        params.put("password",
                PreferenceStore.getInstance().getString("LoginPwd"));
        params.put("loginType", loginType);
        httpUserInfo.addListener(contextActivity);
        httpUserInfo.executeAsync(params);
    }

    /**
     * 登录获取设备信息
     */
    private void requestDeviceInfo() {
        // Action id 1; mode 2 sends the saved SelectDeviceID, and every other mode sends "0" with
        // the login name as the account.
        HttpRequest httpDeviceInfo = new HttpRequest(contextActivity, 1, true,
                "GetDeviceInfo");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("loginName",
                PreferenceStore.getInstance().getString("LoginName"));
        params.put("password",
                PreferenceStore.getInstance().getString("LoginPwd"));
        if (loginType == 2) {
            params.put("deviceId", PreferenceStore.getInstance()
                    .getInt("SelectDeviceID"));
        } else {
            params.put("deviceId", "0");
        }
        params.put("loginType", loginType);
        httpDeviceInfo.addListener(contextActivity);
        httpDeviceInfo.executeAsync(params);
    }
}
