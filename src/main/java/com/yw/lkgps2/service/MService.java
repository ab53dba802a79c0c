/*
 * A foreground service that polls the server for new alarm messages and shows them as
 * notifications. A worker thread created in onCreate and started in onStartCommand sends an empty
 * message to the Handler every 10 seconds once App reports ready, and every 45 seconds before
 * that. The Handler sends a GetNewWarn request built from the stored login and the last message ID
 * for the selected user or device. onResponse turns each returned warning into a notification,
 * stores the first entry's ExceptionID as the next MaxMsgID, and broadcasts an unread-message
 * action. Code 4 logs the user out and restarts at Loading.
 */
package com.yw.lkgps2.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import app.database.DeviceDao;

import com.yw.lkgps2.Loading;
import com.yw.lkgps2.MainDevice;
import com.yw.lkgps2.MainUser;
import com.yw.lkgps2.R;
import com.app.utils.App;
import com.app.utils.HttpRequest;
import com.app.utils.NotificationHelper;
import com.app.utils.PreferenceStore;
import com.yw.views.MessageToast;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MService extends Service implements HttpRequest.ResponseListener {
    /**
     * Created in onCreate, started in onStartCommand and interrupted in onDestroy.
     */
    private Thread worker = null;
    /**
     * Set to this in onCreate and used as the Context for intents, requests and notifications.
     */
    private MService service;
    private Handler handler;

    public MService() {
        super();
        new DeviceDao();
        // Created in the constructor, so it is bound to the looper of the thread that builds the
        // service; each message triggers one poll. The stored MaxMsgID is scoped by SelectUserID
        // in login mode 2 and by SelectDeviceID otherwise.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                try {
                    super.handleMessage(msg);
                    if (PreferenceStore.getInstance().getInt("LoginMode") == 2) {
                        requestNewWarnings(PreferenceStore.getInstance().getLoginModeInt("MaxMsgID", PreferenceStore.getInstance().getInt("SelectUserID")));
                    } else {
                        requestNewWarnings(PreferenceStore.getInstance().getLoginModeInt("MaxMsgID", PreferenceStore.getInstance().getInt("SelectDeviceID")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Becomes true after the first notification of a batch, so only that one may vibrate or sound;
     * a successful response resets it.
     */
    private boolean notificationShown = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        service = this;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The message is sent before sleeping, so the first poll happens as soon as
                    // the thread starts.
                    while (true) {
                        // 通知Handler查询新报警
                        handler.sendEmptyMessage(0);
                        if (!App.getInstance().isReady()) {
                            Thread.sleep(45000);
                        } else {
                            Thread.sleep(10000);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (worker != null) {
            worker.interrupt();
        }
    }

    /**
     * Runs on every start request: the notification is rebuilt and startForeground is called each
     * time, but the thread can be started only once.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent intent_notification = new Intent();
        Notification noti = null;
        if (PreferenceStore.getInstance().getInt("LoginMode") == 2) {
            intent_notification.setClass(service, MainUser.class);
        } else {
            intent_notification.setClass(service, MainDevice.class);
        }
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent_notification, 0);

        // 适配8.0前台通知
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // 创建通知通道
            NotificationChannel channel = new NotificationChannel(getString(R.string.channel_id), getString(R.string.channel_id),
                    NotificationManager.IMPORTANCE_MAX);

            // 通道灯光
            channel.enableLights(false);
            // 桌面小红点
            channel.setShowBadge(false);
            channel.enableVibration(false);
            channel.setSound(null, null);

            manager.createNotificationChannel(channel);

            // 创建通知
            Notification.Builder builder = new Notification.Builder(this)
                    .setChannelId(getString(R.string.channel_id))
                    .setAutoCancel(true)
                    .setContentIntent(pi)
                    .setWhen(System.currentTimeMillis());
            noti = builder.build();
        } else { // 8.0以下
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setAutoCancel(true)
                    .setContentIntent(pi)
                    .setWhen(System.currentTimeMillis());
            noti = builder.build();
        }

        // Set after build, so it applies to the notification from either branch.
        noti.defaults = Notification.DEFAULT_VIBRATE;   // 默认震动
        // 显示通知
        startForeground(1, noti);

        // A second start request makes Thread.start throw IllegalThreadStateException. The
        // exception is caught, and the poller that is already running carries on.
        try { // 启动工作线程
            worker.start();
        } catch (IllegalThreadStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * A tap opens MainUser or MainDevice depending on login mode, with the alarm type as an extra;
     * CLEAR_TOP brings an existing instance forward.
     */
    private void showNotification(int deviceId, String deviceName, int type, String text) {
        Intent intent = new Intent();
        if (PreferenceStore.getInstance().getInt("LoginMode") == 2) {
            intent.setClass(service, MainUser.class);
        } else {
            intent.setClass(service, MainDevice.class);
        }
        intent.putExtra("type", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Only the first notification after a reset uses the user's vibrate and sound settings;
        // later ones in the same batch are silent.
        if (!notificationShown) {
            NotificationHelper.showNotification(service, deviceName, text, intent, deviceId,
                    PreferenceStore.getInstance().getBoolean("IsNotiVibrate"), PreferenceStore.getInstance().getBoolean("IsNotiSound"));
            notificationShown = true;
        } else {
            NotificationHelper.showNotification(service, deviceName, text, intent, deviceId,
                    false, false);
        }
    }

    /**
     * Sends the stored login name, password and login mode with maxMessageId and a page size of 1.
     * The reply reaches onResponse with request id 1.
     */
    private void requestNewWarnings(int maxMessageId) {
        // 请求参数
        HttpRequest httpRequest = new HttpRequest(service, 1, true, "GetNewWarn");
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
        paramsMap.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
        paramsMap.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
        paramsMap.put("maxMessageId", maxMessageId);
        paramsMap.put("pageSize", 1);
        httpRequest.addListener(this);
        httpRequest.executeAsync(paramsMap);
    }

    @Override
    public void onResponse(String serviceName, int requestId, String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            switch (requestId) {
                case 1:
                    int code = jsonObject.getInt("Code");
                    switch (code) {
                        case 1:// 成功
                            JSONArray jsonArray = jsonObject.getJSONArray("MessageList");
                            // Cleared at the start of each successful batch so that its first
                            // notification may vibrate or sound.
                            notificationShown = false; // 复位通知标志
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject warning = jsonArray.getJSONObject(i);
                                int type = warning.getInt("NotificationType");
                                // Types without a case keep empty text but still produce a
                                // notification.
                                String text = "";
                                switch (type) {
                                    case 1: // 通断电报警
                                        text = getResources().getString(R.string.note_turn_off);
                                        break;
                                    case 2: // 震动报警
                                        text = getResources().getString(R.string.note_shake);
                                        break;
                                    case 3: // 欠压报警
                                        text = getResources().getString(R.string.note_under);
                                        break;
                                    case 4: // 围栏报警
                                        text = getResources().getString(R.string.note_fence);
                                        break;
                                    case 5: // 主电源切断报警
                                        text = getResources().getString(R.string.note_disconnect);
                                        break;
                                    case 6: // 超速报警
                                        text = getResources().getString(R.string.note_speed_beyond);
                                        break;
                                    case 7: // 锁车成功
                                        text = getResources().getString(R.string.note_lock);
                                        break;
                                    case 9: // 开机成功
                                        text = getResources().getString(R.string.power_on);
                                        break;
                                    case 28: // SOS
                                        text = getResources().getString(R.string.sos);
                                        break;
                                    case 29: // 劫警
                                        text = getResources().getString(R.string.note_jing);
                                        break;
                                    case 35: // 空闲报警
                                        text = getResources().getString(R.string.note_idle);
                                        break;
                                    case 37: // 长时间开车报警
                                        text = getResources().getString(R.string.note_long_time_dirve);
                                        break;
                                    case 38: // 疲劳驾驶报警
                                        text = getResources().getString(R.string.note_fatigue);
                                        break;
                                    case 39: // 剧烈变速报警
                                        text = getResources().getString(R.string.note_drastic_accelerate);
                                        break;
                                    case 40: // 文本报警
                                        text = getResources().getString(R.string.text_alarm);
                                        break;
                                    default:
                                        break;
                                }
                                showNotification(jsonArray.getJSONObject(jsonArray.length()-1).getInt("DeviceID"), warning.getString("DeviceName"), type, text);
                            }

                            // With an empty MessageList, getJSONObject(0) throws, so MaxMsgID is
                            // not updated and no broadcast is sent.
                            if (PreferenceStore.getInstance().getInt("LoginMode") == 2) {
                                PreferenceStore.getInstance().putLoginModeInt("MaxMsgID", PreferenceStore.getInstance().getInt("SelectUserID"), jsonArray.getJSONObject(0).getInt("ExceptionID"));
                            } else {
                                PreferenceStore.getInstance().putLoginModeInt("MaxMsgID", PreferenceStore.getInstance().getInt("SelectDeviceID"), jsonArray.getJSONObject(0).getInt("ExceptionID"));
                            }
                            Intent intent = new Intent("LKGPS2.BrodcastForUnreadMsg");
                            sendBroadcast(intent);
                            break;
                        // Clears auto-login and the user cache, closes every activity, stops this
                        // service, and opens Loading. FLAG_ACTIVITY_NEW_TASK is needed because a
                        // service context starts the activity.
                        case 4: // 已经在另一设备中登录
                            MessageToast.makeText(R.string.logined_on_another_device).show();
                            PreferenceStore.getInstance().putBoolean("LoginAuto", false);
                            App.getInstance().finishAllActivities();
                            App.clearUserCache();
                            stopService(new Intent(service, MService.class));

                            Intent i = new Intent(service, Loading.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
