/*
 * Acts as the splash screen: if an auto-login is stored, it replays the saved credentials against
 * the server and opens the matching home screen, otherwise it opens LoginMode after 1.5 seconds.
 * onCreate picks request 1 (device info) or request 2 (user info) by the stored LoginMode, and
 * always sends request 4 (device setting formats). All answers arrive in onResponse, which
 * branches on the request number; a successful request 2 chains into request 3 (device list). A
 * 5-second countdown reports a timeout or a missing network, and onNetworkChanged repeats the
 * requests when connectivity returns. State is shared through PreferenceStore keys such as
 * LoginName, LoginPwd, LoginMode, SelectUserID, SelectDeviceID and SelectDevices.
 */
package com.yw.lkgps2;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import app.database.DeviceDao;
import app.database.UserDao;

import com.yw.lkgps2.broadcastreceiver.NetBroadcastReceiver;
import com.yw.lkgps2.service.MService;
import com.yw.model.DeviceInfo;
import com.yw.model.UserInfo;
import com.app.utils.App;
import com.app.utils.FinishCountDownTimer;
import com.app.utils.NetworkUtils;
import com.app.utils.PreferenceStore;
import com.app.utils.FileCleaner;
import com.app.utils.HttpRequest;
import com.yw.views.MessageToast;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WelComeWindow
 */
public class Loading extends BaseActivity implements HttpRequest.ResponseListener, NetBroadcastReceiver.NetworkChangeListener
{
	/**
	 * Set to this in onCreate after the version check and used as the context for requests,
	 * intents and the timer callback.
	 */
	private Loading activity;
	/**
	 * Both stores are created in onCreate and written only from onResponse.
	 */
	private UserDao userStore;
	private DeviceDao deviceStore;
	/**
	 * Built by startCountDown only on the auto-login path of onCreate, so it stays null when the
	 * delayed LoginMode task is used instead.
	 */
	private FinishCountDownTimer countDownTimer;

	/**
	 * Any message, whatever its what value, finishes this screen and opens LoginMode; only
	 * toLoginTask sends one.
	 */
	public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            intent.setClass(activity, LoginMode.class);
            finish();
            startActivity(intent);
            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        }
    };

    /**
     * Posted with a 1500 ms delay when auto-login is off, so the splash stays visible before
     * LoginMode opens.
     */
    Runnable toLoginTask = new Runnable() {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    };
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.loading);
        App.getInstance().addActivity(this);
        // The first-startup flag becomes true only after a successful auto-login (see onResponse),
        // so a false flag means no completed login yet.
        boolean bIsFirstStartup = PreferenceStore.getInstance().isFirstStartup();
		int oldversioncode = PreferenceStore.getInstance().getOldInstallCode();
        try {
        	int versionCode = this.getPackageManager().getPackageInfo("com.yw.lkgps2", 0).versionCode;
        	// Files and the user cache are cleared when the flag is false, when no install code is
        	// stored, or when the app was upgraded; e.g. stored 5 and installed 6 clears and
        	// stores 6, while stored 6, installed 6 and flag true keeps everything.
        	if (!bIsFirstStartup || oldversioncode==0 || versionCode>oldversioncode){
        		FileCleaner.clearAll(this, new String[0]);
        		App.clearUserCache();
        		PreferenceStore.getInstance().setOldInstallCode(versionCode);
        	}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("msg",e.getMessage());
		}
        
        activity = this;
        userStore = new UserDao();
        deviceStore = new DeviceDao();
       
        // LoginMode 2 starts from user info; every other mode starts from device info.
        if (PreferenceStore.getInstance().getBoolean("LoginAuto")) //找到自动登陆 
        {
        	if (PreferenceStore.getInstance().getInt("LoginMode")!=2)
        		requestDeviceInfo();
        	else
        		requestUserInfo();
        		
        	// Sent alongside the login request; its answer is handled on its own and does not
        	// affect navigation.
        	requestDeviceSetFormat();
        	// startCountDown only builds the timer, so it must run before start() is called.
        	startCountDown();
        	countDownTimer.start();
        }
        else
        	handler.postDelayed(toLoginTask, 1500);
        
        applyTheme();
        
        // Registration in the shared static list is undone in onDestroy, so a destroyed screen
        // gets no further network callbacks.
        NetBroadcastReceiver.listeners.add(Loading.this);
	}
	
	@Override
    protected void onDestroy()
	{
        super.onDestroy();
        NetBroadcastReceiver.listeners.remove(Loading.this);
	}
	
	/**
	 * Request code 1 routes the answer to the request==1 branch of onResponse.
	 */
	private void requestDeviceInfo()
	{
		HttpRequest client = new HttpRequest(activity, 1, 
				false, "GetDeviceInfo");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
    	params.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
    	if (PreferenceStore.getInstance().getInt("LoginMode")==2)
    		params.put("deviceId", 1);
    	else
    		params.put("deviceId", "0");
    	params.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
		client.addListener(activity);
		client.executeAsync(params);
	}
	
	/**
	 * Sends request 3, then fixes SelectDeviceID locally from the comma-separated SelectDevices
	 * entry of the selected user; the fix-up changes only SelectDeviceID, not the parameters
	 * already sent.
	 */
	private void requestDeviceList()
	{
		HttpRequest client = new HttpRequest(activity, 3, 
				false, "GetDeviceList");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
    	params.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
    	params.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
    	params.put("userId", PreferenceStore.getInstance().getInt("SelectUserID"));//所选择的user id
    	//获取当前所选用户下的device
		params.put("devices", PreferenceStore.getInstance().getIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID")));
		client.addListener(activity);
		client.executeAsync(params);
				
		//如果有SelectDevices
		String devicestring = PreferenceStore.getInstance().getIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID"));
		if (TextUtils.isEmpty(devicestring)==false)
		{
			if (devicestring.contains(","))
			{
				//如果有逗号，解析devices字符串   并且查看当前SelectDeviceID 是否存在与该字符串里，如果存在就不用赋值了。如果没有就取最后一个devices
				if (!(","+devicestring+",").contains(","+PreferenceStore.getInstance().getInt("SelectDeviceID")+","))
				{
					String[] devices = devicestring.split(",");
					PreferenceStore.getInstance().putInt("SelectDeviceID", Integer.valueOf(devices[devices.length-1])); //取最后一个	
				} 
			} else {
				// A single entry without a comma, e.g. "12", becomes the selected device directly.
				PreferenceStore.getInstance().putInt("SelectDeviceID", Integer.valueOf(devicestring));
			}
		}
		else 
			PreferenceStore.getInstance().putInt("SelectDeviceID", 0);	 //用户下无设备时，将deviceID赋值为0	
		
	}
	
	/**
	 * Request code 4; the default locale string sent here is the same one used in the storage key
	 * built in onResponse, so stored formats match the language requested.
	 */
	private void requestDeviceSetFormat()
	{
		HttpRequest client = new HttpRequest(activity, 4, 
				false, "GetDeviceSetFormat");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
		params.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		params.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
		params.put("language", Locale.getDefault().toString());
		client.addListener(this);
		client.executeAsync(params);
	}
	
	/**
	 * Request code 2; its success handler chains into requestDeviceList.
	 */
	private void requestUserInfo()
	{
		HttpRequest client = new HttpRequest(activity, 2, 
				false, "GetUserInfo");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
    	params.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
    	params.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
		client.addListener(activity);
		client.executeAsync(params);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returns true without adding any items.
		return true;
	}
	
	/**
	 * Branches on the request code given when each HttpRequest was built; a malformed body or a
	 * missing required key throws JSONException, which aborts the rest of that branch, including
	 * its timer cancel and navigation.
	 */
	@Override
	public void onResponse(String url, int request, String strRet) 
	{
		try
		{
			JSONObject json = new JSONObject(strRet);
		    if (request==1)
		    {
		    	if (json.getInt("Code")==1)
	        	{
		    		// The server-chosen device becomes the selected one before the full record is
		    		// parsed.
		    		PreferenceStore.getInstance().putInt("SelectDeviceID", json.getInt("DeviceId"));
		    		DeviceInfo device = new DeviceInfo();

		    		device.setDeviceID(json.getInt("DeviceId"));
		    		device.setCellPhone(json.getString("CellPhone"));
		    		device.setDeviceName(json.getString("DeviceName"));
		    		device.setSerialNumber(json.getString("SerialNumber"));
		    		device.setCarNum(json.getString("CarNum"));
		    		device.setHireExpireDate(json.getString("HireExpireDate"));
		    		device.setModelName(json.getString("ModelName"));
		    		device.setModel(json.getInt("Model"));
		    		if (json.has("ShowDW"))
		    			device.setShowDW(json.getInt("ShowDW"));
		    		device.setPhoneNum(json.getString("PhoneNum"));

		    		device.setCarUserName(json.getString("CarUserName"));
		    		device.setIsSOS(json.getString("IsSOS"));
		    		device.setIsVibrate(json.getString("IsVibrate"));
		    		device.setIsOffLine(json.getString("IsOffLine"));
		    		device.setIsLowbat(json.getString("IsLowbat"));
		    		device.setIsPowerOff(json.getString("IsPowerOff"));
		    		device.setIsEnter(json.getString("IsEnter"));
		    		device.setIsExit(json.getString("IsExit"));
		    		device.setIsExpired(json.getString("IsExpired"));
		    		device.setIsOpen(json.getString("IsOpen"));
		    		device.setIsSound(json.getString("IsSound"));
		    		device.setIsShake(json.getString("IsShake"));
		    		
		    		// Notification settings are stored as booleans, true only when the server
		    		// string is exactly "1".
		    		PreferenceStore.getInstance().putBoolean("IsNoti", device.getIsOpen().equals("1")?true:false);
		    		PreferenceStore.getInstance().putBoolean("IsNotiSound", device.getIsSound().equals("1")?true:false);
		    		PreferenceStore.getInstance().putBoolean("IsNotiVibrate", device.getIsShake().equals("1")?true:false);
		    		
		    		if (json.has("icon"))
		    			device.setIcon(json.getInt("icon"));
		    		
					deviceStore.saveDevice(device);
					// Closes every activity registered with App, this one included, before the
					// status screen is started.
					App.getInstance().finishAllActivities();
					PreferenceStore.getInstance().setFirstStartup(true);

					// Models 77 and 76 open dedicated status screens that receive the device id as
					// an extra; every other model opens MainDevice without one.
					if (device.getModel()==77)//二轮摩托车
					{
						Intent intent=new Intent(activity, MotorcycleStatus.class);
						intent.putExtra("DeviceID",device.getDeviceID());
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
					else if (device.getModel()==76)//汽车
					{
						Intent intent=new Intent(activity, CarStatus.class);
						intent.putExtra("DeviceID",device.getDeviceID());
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
					else
					{				
						Intent intent=new Intent(activity, MainDevice.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}					
					overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	        	}
	        	else
	        	{
	        		// A rejected login turns auto-login off so the next launch shows LoginMode,
	        		// and MService is stopped before leaving.
	        		MessageToast.makeText(R.string.err_invalid_pwd).show();
	    			PreferenceStore.getInstance().putBoolean("LoginAuto", false);
	    			
	    			Intent intent1 = new Intent(activity, MService.class);
					stopService(intent1);
	    			
	    			Intent intent = new Intent(activity, LoginMode.class);
	    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        		startActivity(intent);
	        		finish();
	        	}
		    	// Cancelled on both success and failure so the timeout toast does not appear after
		    	// an answer has arrived.
		    	countDownTimer.cancel();
		    }
		    else if(request==2)
			{
		    	if (json.getInt("Code")==1)
	        	{
		    		// SelectUserID must be stored before requestDeviceList runs, because that
		    		// request and its fix-up read it.
		    		PreferenceStore.getInstance().putInt("SelectUserID", json.getInt("UserID"));
		    		UserInfo user = new UserInfo();
		    		
		    		user.setUserID(json.getInt("UserID"));
		    		user.setUserName(json.getString("UserName"));
		    		user.setLoginName(json.getString("LoginName"));
		    		user.setHeadImg(json.getString("HeadImg"));
		    		user.setFirstName(json.getString("FirstName"));
		    		user.setCellPhone(json.getString("CellPhone"));
		    		user.setPrimaryEmail(json.getString("PrimaryEmail"));
		    		user.setAddress(json.getString("Address1"));

		    		user.setIsSOS(json.getString("IsSOS"));
		    		user.setIsVibrate(json.getString("IsVibrate"));
		    		user.setIsOffLine(json.getString("IsOffLine"));
		    		user.setIsLowbat(json.getString("IsLowbat"));
		    		user.setIsPowerOff(json.getString("IsPowerOff"));
		    		user.setIsEnter(json.getString("IsEnter"));
		    		user.setIsExit(json.getString("IsExit"));
		    		user.setIsExpired(json.getString("IsExpired"));
		    		user.setIsOpen(json.getString("IsOpen"));
		    		user.setIsSound(json.getString("IsSound"));
		    		user.setIsShake(json.getString("IsShake"));
		    		
		    		PreferenceStore.getInstance().putBoolean("IsNoti", user.getIsOpen().equals("1")?true:false);
		    		PreferenceStore.getInstance().putBoolean("IsNotiSound", user.getIsSound().equals("1")?true:false);
		    		PreferenceStore.getInstance().putBoolean("IsNotiVibrate", user.getIsShake().equals("1")?true:false);
		    		
		    		// The user table is emptied so this user is the only row before the device
		    		// list adds the others.
		    		userStore.deleteAllUsers();
					userStore.saveUser(user);
					
					requestDeviceList();
	        	}
	        	else
	        	{
	        		MessageToast.makeText(R.string.err_login).show();
	    			PreferenceStore.getInstance().putBoolean("LoginAuto", false);
	    			
	    			Intent intent1 = new Intent(activity, MService.class);
					stopService(intent1);
	    			
	    			Intent intent = new Intent(activity, LoginMode.class);
	    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        		startActivity(intent);
	        		finish();
	        	}	

			}
		    else if(request==3)
			{		
		    	//先判断请求返回状态是否为1
		    	// 请求参数: loginName,password, loginType, userId, devices
		    	if (json.getInt("Code")==1) 
	        	{
		    		// DeviceCode 1 carries a device list and 2 means no devices; both count as a
		    		// reason to open MainUser below.
		    		int deviceCode=json.getInt("DeviceCode");
		    		if(deviceCode==1)
		    		{
		    			JSONArray jArr = json.getJSONArray("DeviceList");
			    		
			    		try
			    		{
			    			// The first list is stored as is; later lists are appended to the
			    			// stored array and passed through PreferenceStore.mergeDevices. The
			    			// inner catch keeps a failure here from stopping the device table
			    			// rebuild.
			    			String devices = PreferenceStore.getInstance().getDeviceArr();
							if (TextUtils.isEmpty(devices))
							{
								PreferenceStore.getInstance().setDeviceArr(jArr.toString());
							}
							else
							{
								JSONArray oldArr = new JSONArray(devices);
								for (int i = 0; i < jArr.length(); i++)
									oldArr.put(jArr.get(i));
								
								oldArr = PreferenceStore.mergeDevices(oldArr);
								PreferenceStore.getInstance().setDeviceArr(oldArr.toString());
							}
			    		} catch (Exception e) {e.printStackTrace();}
						
						// The device table is rebuilt only from this response, with every device
						// at level 1.
						deviceStore.deleteAllDevices();
						for (int i=0;i<jArr.length();i++)
			    		{
							JSONObject jsonDevice = jArr.getJSONObject(i);
							DeviceInfo device = new DeviceInfo();
							
							device.setDeviceID(jsonDevice.getInt("DeviceId"));
							device.setCellPhone(jsonDevice.getString("CellPhone"));
							device.setDeviceName(jsonDevice.getString("DeviceName"));
							device.setSerialNumber(jsonDevice.getString("SerialNumber"));
							device.setCarNowStatus(jsonDevice.getString("CarNowStatus"));
							if (jsonDevice.has("ShowDW"))
								device.setShowDW(jsonDevice.getInt("ShowDW"));
							if (jsonDevice.has("Model"))
								device.setModel(jsonDevice.getInt("Model"));
							if(jsonDevice.has("ModelName"))
								device.setModelName(jsonDevice.getString("ModelName"));
							if (jsonDevice.has("icon"))
								device.setIcon(jsonDevice.getInt("icon"));
							device.setParentId(jsonDevice.getString("ParentId"));
							device.setIsSelected(jsonDevice.getString("IsSelected"));
							device.setLevel(1);
							
							deviceStore.saveDevice(device);							
			    		}
		    		}
		    		else if (deviceCode==2)
		    		{
		    			MessageToast.makeText(R.string.err_nodataorusers).show();
		    		}
		    		
		    		int userCode = json.getInt("UserCode");
		    		if (userCode==1)
		    		{
		    			JSONArray uArr = json.getJSONArray("UserList");
			    		for (int i=0;i < uArr.length();i++)
			    		{
			    			JSONObject jsonUser = uArr.getJSONObject(i);
							UserInfo user = new UserInfo();
							
							user.setUserID(jsonUser.getInt("UserID"));
							user.setUserName(jsonUser.getString("UserName"));
							user.setHeadImg(jsonUser.getString("HeadImg"));
							user.setParentID(jsonUser.getString("ParentID"));
							user.setIsSelected(jsonUser.getString("IsSelected"));
							// Other users are added at level 1; the selected user's existing row
							// from request 2 is updated instead of being saved twice.
							if (user.getUserID() != PreferenceStore.getInstance().getInt("SelectUserID"))
							{
								user.setLevel(1);
								userStore.saveUser(user);
							}
							else 
								userStore.updateUser(PreferenceStore.getInstance().getInt("SelectUserID"), user);
			    		}
		    		}
		    		else if (userCode==2)
		    		{
		    			MessageToast.makeText(R.string.err_nodataorusers).show();
		    		}
		    		
		    		// A missing RemoveDevices key throws and skips navigation; an empty value
		    		// leaves SelectDevices untouched.
		    		String strRemoveDevices = json.getString("RemoveDevices");
					if (TextUtils.isEmpty(strRemoveDevices)==false)
					{
						String devicestring = PreferenceStore.getInstance().getIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID"));
						// an id is removed as a whole entry, not where it is part of a longer id
						String m = ","+devicestring+",";
						// E.g. list "5,15,25" with removal "5": ",5,15,25," becomes ",15,25," and
						// then "15,25"; "15" is not touched because only ",5," is matched.
						for (String s : strRemoveDevices.split(","))
							m = m.replace(","+s+",", ",");
						// Math.max keeps the end index at 1 or more; removing every id leaves ",",
						// and substring(1, 1) then stores an empty string.
						devicestring = m.substring(1, Math.max(1, m.length()-1));
						PreferenceStore.getInstance().putIndexedString("SelectDevices", PreferenceStore.getInstance().getInt("SelectUserID"), devicestring);
					}
		    		
		    		//获取到用户设备信息之后直接进入   
		    		if (deviceCode==1||deviceCode==2||userCode==1||userCode==2)
		    		{
		    			App.getInstance().finishAllActivities();
						PreferenceStore.getInstance().setFirstStartup(true);
						//进入MainUser
						
						Intent intent=new Intent(activity, MainUser.class);
						startActivity(intent);
						overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		    		}
					else //如果用户设备都没有
					{
						MessageToast.makeText(R.string.err_login_expired).show();
					}

	        	}
	        	else
	        	{
	        		MessageToast.makeText(R.string.err_login_expired).show();
	    			PreferenceStore.getInstance().putBoolean("LoginAuto", false);
	    			
	    			Intent intent1 = new Intent(activity, MService.class);
					stopService(intent1);
	    			
	    			Intent intent = new Intent(activity, LoginMode.class);
	    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        		startActivity(intent);
	        		finish();
	        	}
		    	
		    	countDownTimer.cancel();
			}
		    else if (request==4)
			{
		    	//先判断请求返回状态是否为1
		    	if (json.getInt("Code")==1) 
	        	{
		    		// Each entry is stored under a key made of its model and the locale, e.g.
		    		// model "3" with locale en_US gives "Model3Languageen_US". Walking from the
		    		// end means that when two entries share a model, the earlier one is written
		    		// last and kept.
		    		JSONArray jArr = json.getJSONArray("list");
		    		int count = jArr.length();
		    		for (int i=count-1;i>=0;i--)
		    		{
		    			JSONObject jobj = jArr.getJSONObject(i);
		    			PreferenceStore.getInstance().putSuffixedString("DeviceSet", "Model"+jobj.getString("model")+"Language"+Locale.getDefault().toString(), jobj.toString());
		    		}
	        	}
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置启动界面
	 */
	private void applyTheme() {
		// The splash background comes from the app's style configuration rather than the layout.
		int layoutId = R.id.loading_layout;
		int bgResId = App.getInstance().getStyleConfig().getLoadingBackgroundRes();
		findViewById(layoutId).setBackgroundResource(bgResId);
	}
	
	private void startCountDown()
	{
		// 5000 ms total with 1000 ms ticks; only a finish listener is set, so a single toast
		// appears after about five seconds unless a response cancels the timer.
		countDownTimer = new FinishCountDownTimer(5000, 1000);
		countDownTimer.setOnFinishListener(new FinishCountDownTimer.FinishListener(){

			@Override
			public void onCountdownFinished() 
			{
				int networType = NetworkUtils.getNetworkType(activity);
				// 3: no network connection
				if (networType!=3)
				{
					// With a network present the silence is reported as a timeout, shown with the
					// long duration.
					Toast toast = MessageToast.makeText(R.string.err_command_timeout);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.show();
				}
				else
				{
					MessageToast.makeText(R.string.err_nonetwork).show();
				}				
			}
		});
	}

	@Override
	public void onNetworkChanged() 
	{
		// Called through NetBroadcastReceiver's listener list while this screen is registered.
		int networType = NetworkUtils.getNetworkType(this);
		
		// 3: no network connection
		if (networType!=3)
        {
        	// Repeats onCreate's auto-login requests when connectivity returns and restarts the
        	// countdown for them.
        	if (PreferenceStore.getInstance().getBoolean("LoginAuto")) //找到自动登陆 
	        {
	        	if (PreferenceStore.getInstance().getInt("LoginMode")!=2)
	        		requestDeviceInfo();
	        	else
	        		requestUserInfo();
	        		
	        	requestDeviceSetFormat();
	        	countDownTimer.start();
	        }
        }
        else
        {
        	// Without a network the countdown is cancelled so the timeout message does not follow
        	// this one; the null check covers the path where onCreate never built the timer.
        	MessageToast.makeText(R.string.err_nonetwork).show();
        	if (countDownTimer != null)
        		countDownTimer.cancel();
        }
	}	
}
