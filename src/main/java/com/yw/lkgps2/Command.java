/*
 * Shows the command menu for one tracking device, built from a per-model, per-locale JSON command
 * set cached in PreferenceStore, and sends the chosen command to the server. loadCommands fills
 * commandItems from that cache. When the cache yields entries it fetches the device's saved
 * parameter values (request id 1) into params; when it yields none it fetches the format list
 * (request id 2), caches it and reloads once. Tapping a row branches on the item's type: 0 opens
 * another screen or an SMS dialog, 1 asks for confirmation, and 2 opens a parameter form that is
 * prefilled from params and sent as a '|'-joined string. Every server reply comes back through
 * onResponse, keyed by the request id, and an unread-message badge is kept current by a broadcast
 * receiver and on each resume.
 */
package com.yw.lkgps2;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.database.DeviceDao;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.app.utils.App;
import com.app.utils.DisplayedImageListener;
import com.app.utils.HttpRequest;
import com.app.utils.IconResolver;
import com.app.utils.PreferenceStore;
import com.yw.model.DeviceInfo;
import com.yw.model.ShortcutItem;
import com.yw.views.CommandParamView;
import com.yw.views.ConfirmDialog;
import com.yw.views.EditDialog;
import com.yw.views.MessageToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for user to view all available commands to a GPS-tracking device
 * */
public class Command extends BaseActivity implements View.OnClickListener, HttpRequest.ResponseListener
{
	private ListView listView;
	private ConfirmDialog confirmDialog;
    /**
     * Only one parameter dialog is held at a time; showCommandDialog cancels the previous one
     * before building another, and submitParams closes it after sending.
     */
    Dialog commandDialog;

	private TextView unreadBadge;
	
	private int deviceId;
	private DeviceDao deviceDb=new DeviceDao();
    /**
     * Looked up once in onCreate; loadCommands reads its model name and model number, so it has to
     * be set before loadCommands runs.
     */
    private DeviceInfo device;
	/**
	 * Rows of the list in cached-set order, followed by the audio row when added; loadCommands
	 * only appends, and the adapter and click handler index it by list position.
	 */
	private List<ShortcutItem> commandItems=new ArrayList<ShortcutItem>();
    /**
     * Last parameter string per command name, filled from the GetCommandSet reply; restoreParams
     * splits each value on '|' into one entry per input field, matching the joined form that
     * submitParams sends.
     */
    private Map<String, String> params=new HashMap<String, String>();
    
	private CommandAdapter adapter;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Used for icons given as http URLs; an empty or failed URL shows the 'none' drawable, and
	 * loaded images are cached in memory and on disk.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
	    .showImageForEmptyUri(R.drawable.none).showImageOnFail(R.drawable.none)
	    .cacheInMemory(true).cacheOnDisc(true).build();
	/**
	 * Maps a non-URL pic name to a bundled drawable resource id.
	 */
	private IconResolver iconMapper=new IconResolver();
	private Activity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.command);
		App.getInstance().addActivity(this);
		//Retrieve device id
		deviceId=getIntent().getIntExtra("DeviceID", -1);
		// -1 is the default returned when the intent carries no DeviceID extra, in which case the
		// device currently selected in preferences is used.
		if(deviceId == -1) {
			deviceId = PreferenceStore.getInstance().getInt("SelectDeviceID");
		}
		activity = this;
		//Initialize view
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_recent_info).setOnClickListener(this);
		unreadBadge = (TextView) findViewById(R.id.unread_badge);
		listView = (ListView) findViewById(R.id.list_view);
		applyTheme();
		//Initialize list entries
        device=deviceDb.getDevice(deviceId);
		// Has to follow the device lookup, since loadCommands reads the device's model name and
		// number.
		loadCommands(true);
		adapter = new CommandAdapter(activity);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The type comes from the cached JSON: 0 navigates or sends an SMS, 1 sends a
				// parameterless command after confirmation, 2 opens a parameter form; any other
				// value does nothing.
				int type = commandItems.get(position).getType();
				switch (type) {
    				case 0:
    					// 'long_audio' is the command of the audio row that loadCommands adds for
    					// some models; any other type-0 command not matched below is passed to
    					// CommandWeb as a URL.
    					if(commandItems.get(position).getCommand().equals("long_audio")){
    						Intent intent = new Intent(activity, Audio.class);
	    					intent.putExtra("DeviceID", deviceId);
	    					startActivity(intent);
	    				}else if(commandItems.get(position).getCommand().equals("offline_activation")){
	    					EditDialog editDialog = new EditDialog(activity, R.string.text_telephone_number);
                            editDialog.setOnETClickListener(new EditDialog.OnEditConfirmListener() {
                                @Override
                                public void onConfirm(String number) {
                                    if(TextUtils.isEmpty(number)){
                                        MessageToast.makeText(R.string.text_phone_number_cannot_be_empty).show();
                                    }else{
                                        // The number is stored under a key built from the device
                                        // id, so the next time this dialog opens for the same
                                        // device it is prefilled.
                                        PreferenceStore.getInstance().putString("ALAPhone DeviceID"+deviceId, number);
                                        SmsManager sms= SmsManager.getDefault();
                                        // Sends the fixed text LMT,0# by SMS straight to the
                                        // entered number, without going through the server.
                                        sms.sendTextMessage(number, null, "LMT,0#", null, null);
                                    }
                                }
	    					});
	    					editDialog.show();
	    					editDialog.input.setInputType(InputType.TYPE_CLASS_PHONE);
	    					editDialog.input.setHint(R.string.hint_telephone_number);
	    					// Prefills the number saved for this device by an earlier confirm.
	    					editDialog.input.setText(PreferenceStore.getInstance().getString("ALAPhone DeviceID"+deviceId));
	    				}else{
	    					Intent intent = new Intent(activity, CommandWeb.class);
	    					intent.putExtra("url", commandItems.get(position).getCommand());
	    					startActivity(intent);
	    				}
	    				break;
    				case 1:
	    				confirmDialog = new ConfirmDialog(activity, commandItems.get(position).getName());
                        confirmDialog.setOnOKClickListener(new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Type 1 commands carry no parameters, so an empty commandParam is
                                // sent.
                                sendCommand(commandItems.get(position).getCommand(), "", commandItems.get(position).getRequest());
                            }
						});
                        confirmDialog.show();
                        // The item's config text is shown as the dialog message, so the user sees
                        // it before confirming.
                        confirmDialog.message.setText(commandItems.get(position).getConfig());
                        confirmDialog.message.setVisibility(View.VISIBLE);
	    				break;
    				case 2:
                        showCommandDialog(commandItems.get(position));
                        break;
    				default:
    					break;
				}
			}
		});
		// Registered here and unregistered in onDestroy, so the badge can update for as long as
		// the activity exists.
		registerUnreadReceiver();
	}
	
	  @Override
      protected void onDestroy() {
          super.onDestroy();
          // Any exception thrown while unregistering is caught and ignored, so teardown does not
          // fail.
          unregisterUnreadReceiver();
      }
	
	@Override
	public void onClick(View v){
        switch (v.getId()) {
            case R.id.btn_back:
                finishWithAnimation(R.anim.hold, R.anim.top_out);
                break;
            case R.id.btn_recent_info:
                // Opening the record screen resets the stored unread count for the selected user
                // to 0, so the badge is hidden when onResume runs on return.
                PreferenceStore.getInstance().putLoginModeInt("UnReadMsg",
                        PreferenceStore.getInstance().getInt("SelectUserID"), 0);
                startActivity(new Intent(activity, CommandRecord.class).putExtra("DeviceID", deviceId));
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                break;
        }
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key does the same animated finish as the back button and consumes the
        // event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishWithAnimation(R.anim.hold, R.anim.top_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Theme and badge are reapplied on every resume, so changes made on other screens show up
        // here.
        applyTheme();
        updateUnreadBadge();
    }
    
	private void loadCommands(boolean overridable){
        JSONObject jsonObject;
        JSONArray jsonArray;
        ShortcutItem item;
        try {
            // The cache key suffix is 'Model' + model name + 'Language' + locale; for example,
            // model name X with locale en_US gives ModelXLanguageen_US. The id 2 branch of
            // onResponse stores entries under the same pattern, using each entry's model field.
            jsonObject = new JSONObject(PreferenceStore.getInstance().getStringWithSuffix("DeviceSet", "Model"+device.getModelName()+"Language"+ Locale.getDefault().toString()));
            jsonArray=jsonObject.getJSONArray("set");
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject=jsonArray.getJSONObject(i);
                item=new ShortcutItem();
                item.setModel(device.getModel());
                item.setName(jsonObject.getString("name"));
                item.setPic(jsonObject.getString("pic"));
                item.setType(jsonObject.getInt("type"));
                item.setCommand(jsonObject.getString("command"));
                item.setRequest(jsonObject.getInt("request"));
                item.setConfig(jsonObject.getString("config"));
                commandItems.add(item);
            }
            // Models 67, 174 and 102 also get a local audio row that opens the Audio screen
            // instead of sending a server command.
            if (device.getModel() == 67||device.getModel() == 174||device.getModel() == 102) {
                item=new ShortcutItem();
                item.setModel(device.getModel());
                item.setName(getString(R.string.text_audio));
                item.setPic("audio_icon");
                item.setType(0);
                item.setCommand("long_audio");
                item.setRequest(0);
                item.setConfig("");
                commandItems.add(item);
            }
        } catch (JSONException e) {
            // A parse error keeps the items added before it and skips the audio row; the size
            // check below still decides which request goes out.
            e.printStackTrace();
        }
        // overridable is true only from onCreate. The reload after a format download passes false,
        // so if the set is still empty after the download, no further request is made.
        if(commandItems.size()>0){
        	//refresh command set from server
        	requestCommandSet();
        }else{
        	//download command set from server
            if(overridable) requestDeviceSetFormat();
        }
	}
	
	private void requestCommandSet(){
		// Request id 1; its reply fills params with the last values saved per command.
		HttpRequest httpRequest = new HttpRequest(activity, 1, true, "GetCommandSet");
		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpRequest.addListener(this);
		httpMap.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
		httpMap.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		httpMap.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
		httpMap.put("deviceId", deviceId);
		httpRequest.executeAsync(httpMap);
	}
	
	private void requestDeviceSetFormat(){
		// Request id 2 carries no deviceId, only the locale; its reply lists one format entry per
		// model, which onResponse caches before reloading.
		HttpRequest httpRequest = new HttpRequest(activity, 2, true, "GetDeviceSetFormat");
		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpRequest.addListener(this);
		httpMap.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
		httpMap.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		httpMap.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
		httpMap.put("language", Locale.getDefault().toString());
		httpRequest.executeAsync(httpMap);
	}

	//Register a Broadcast for refreshing the unread message number
	private void registerUnreadReceiver(){
		  // The action string has to match the sender's exactly; priority 5 ranks this receiver
		  // among other receivers of an ordered broadcast.
		  IntentFilter intentFilter = new IntentFilter("LKGPS2.BrodcastForUnreadMsg");
		  intentFilter.setPriority(5);
		  registerReceiver(unreadReceiver, intentFilter);
	}
	
	//Unregister the unread message broadcast receiver
	private void unregisterUnreadReceiver(){
		 try{
			 unregisterReceiver(unreadReceiver);
		 }
		 catch (Exception e) {
		}
	}

	private void applyTheme(){
		// Backgrounds come from the app-wide style config and are reapplied on resume.
		findViewById(R.id.head_layout).setBackgroundResource(App.getInstance().getStyleConfig().getBarBackgroundRes());
		findViewById(R.id.body_layout).setBackgroundResource(App.getInstance().getStyleConfig().getBackgroundRes());
	}

	class CommandViewHolder{
        ImageView icon;
        TextView label;
	}
	private class CommandAdapter extends BaseAdapter {

		private Context context;

		public CommandAdapter(Context context){
			this.context=context;
			// Initialises the shared ImageLoader with default settings before any row asks it to
			// display a URL.
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}

		@Override
		public int getCount() {
			return commandItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the ShortcutItem; the click handler reads
			// commandItems directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
		    CommandViewHolder holder = new CommandViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.command_item, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.label = (TextView) convertView.findViewById(R.id.label);
            // A pic containing 'http' is loaded as a remote image; anything else is treated as a
            // name and resolved to a bundled drawable.
            if(commandItems.get(position).getPic().contains("http")){
                imageLoader.displayImage(commandItems.get(position).getPic(), holder.icon, imageOptions, new DisplayedImageListener());
            }else{
                holder.icon.setImageResource(iconMapper.getIconRes(commandItems.get(position).getPic()));
            }
            holder.label.setText(commandItems.get(position).getName());
			return convertView;
		}
	}

    private void updateUnreadBadge(){
        // The unread count is read for the selected user. A count from 1 to 99 is shown as the
        // number, a count above 99 as '99+' (150 shows 99+), and 0 or less hides the badge.
        if(PreferenceStore.getInstance().getLoginModeInt("UnReadMsg", PreferenceStore.getInstance().getInt("SelectUserID"))>0){
            if(PreferenceStore.getInstance().getLoginModeInt("UnReadMsg", PreferenceStore.getInstance().getInt("SelectUserID"))>99){
                unreadBadge.setText("99+");
            }else{
                unreadBadge.setText(String.valueOf(PreferenceStore.getInstance().getLoginModeInt("UnReadMsg", PreferenceStore.getInstance().getInt("SelectUserID"))));
            }
            unreadBadge.setVisibility(View.VISIBLE);
        }else{
            unreadBadge.setVisibility(View.GONE);
        }
    }
	private BroadcastReceiver unreadReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast on the unread action simply rereads the stored count.
			updateUnreadBadge();
		}
	};


    private void showCommandDialog(ShortcutItem item) {
        // A dialog that is still open is cancelled first, so only one parameter form is ever
        // showing.
        if(commandDialog!=null){
            commandDialog.cancel();
        }
        View view = getLayoutInflater().inflate(R.layout.command_dialog, null);
        commandDialog = new Dialog(Command.this, R.style.dialog);
        commandDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        Window win=commandDialog.getWindow();
        // Width is set to fill the screen; the changed attributes are applied through
        // onWindowAttributesChanged before show().
        WindowManager.LayoutParams params = win.getAttributes();
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        LinearLayout panel=(LinearLayout)view.findViewById(R.id.panel);
        // CommandParamView builds one input per parameter; its inputTypes, inputViews and formats
        // are all read with the same index i.
        final CommandParamView paramView=new CommandParamView(activity, item);
        // Prefills the inputs from the values last fetched for this command, before the view is
        // added to the panel.
        restoreParams(paramView);
        panel.addView(paramView.getView());
        TextView titleView=(TextView)view.findViewById(R.id.text_title);
        titleView.setText(item.getName());
        Button button_cancel = (Button) view.findViewById(R.id.btn_cancel);
        Button button_submit = (Button) view.findViewById(R.id.btn_confirm);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commandDialog.cancel();
            }
        });
        button_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitParams(paramView);
            }
        });
        commandDialog.onWindowAttributesChanged(params);
        commandDialog.setCanceledOnTouchOutside(true);
        commandDialog.show();
    }

    private void restoreParams(CommandParamView paramView){
        // When nothing is saved for this command, the inputs keep their defaults.
        if(!params.containsKey(paramView.item.getCommand())){
            return;
        }
        // A limit of -1 keeps trailing empty fields, so 'a||' splits into 'a', '' and '', and
        // every input keeps its own index.
        String[] text=params.get(paramView.item.getCommand()).split("\\|", -1);
        for (int i=0; i<paramView.inputTypes.size(); i++) {
            int type = paramView.inputTypes.get(i);
            // 0 and 2: EditText input, 1: Spinner selection
            switch (type) {
                case 0:
                    EditText editText=(EditText)paramView.inputViews.get(i);
                    editText.setText(text[i]);
                    break;
                case 1:
                    Spinner spinner=(Spinner)paramView.inputViews.get(i);
                    // The sixth '-'-separated part of the format holds the comma-separated
                    // choices. The spinner is moved to the choice equal to the saved text; for
                    // example, choices 'on,off' with saved 'off' select position 1. If nothing
                    // matches, the current selection is left as it is.
                    String[] array=paramView.formats[i].split("-")[5].split(",");
                    for(int pi=0; pi<array.length; pi++){
                        if(array[pi].equals(text[i])){
                            spinner.setSelection(pi);
                            break;
                        }
                    }
                    break;
                case 2:
                    EditText edit=(EditText)paramView.inputViews.get(i);
                    edit.setText(text[i]);
                    break;
                default:
                    break;
            }
        }
    }
    private void submitParams(CommandParamView paramView){
        // This local string shadows the params field; the saved values in the field are not
        // updated here.
        String params="";
        for (int i=0; i<paramView.inputTypes.size(); i++) {
            int type = paramView.inputTypes.get(i);
            switch (type) {
                case 0:
                    EditText editText=(EditText)paramView.inputViews.get(i);
                    // Type 0 fields are checked by checkText against their format and type 2
                    // fields by checkNumber; the first field that fails shows a toast and returns
                    // without sending or closing the dialog.
                    if(paramView.checkText(paramView.formats[i], editText.getText().toString())){
                        params+=editText.getText().toString();
                    }else{
                        MessageToast.makeText(R.string.text_input_rule).show();
                        return;
                    }
                    break;
                case 1:
                    Spinner spinner=(Spinner)paramView.inputViews.get(i);
                    int index=spinner.getSelectedItemPosition();
                    String[] array=paramView.formats[i].split("-")[5].split(",");
                    // Spinner positions follow the order of the choices in the format, so the
                    // selected position picks the value that is sent.
                    params+=array[index];
                    break;
                case 2:
                    EditText edit=(EditText)paramView.inputViews.get(i);
                    if(paramView.checkNumber(paramView.formats[i], edit.getText().toString())){
                        params+=edit.getText().toString();
                    }else{
                        MessageToast.makeText(R.string.text_input_range).show();
                        return;
                    }
                    break;
                default:
                    break;
            }
            // Fields are joined with '|' and no trailing separator; for example, inputs 10, on and
            // 5 give '10|on|5', the form that restoreParams splits.
            if(i<paramView.inputTypes.size()-1){
                params+="|";
            }
        }
        sendCommand(paramView.item.getCommand(), params, paramView.item.getRequest());
        // The dialog closes as soon as the request is started, not when the reply arrives.
        commandDialog.cancel();
    }
    private void sendCommand(String command, String params, int request){
		// Request id 0; onResponse reports the outcome and, on success, refetches params.
		HttpRequest httpRequest = new HttpRequest(activity, 0, true, "SendCommand");
		HashMap<String, Object> httpMap = new HashMap<String, Object>();
		httpRequest.addListener(this);
		httpMap.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
		httpMap.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		httpMap.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
		httpMap.put("deviceId", deviceId);
        httpMap.put("commandType", command);
        httpMap.put("commandParam", params);
		httpRequest.executeAsync(httpMap);
    }

	/**
	 * Dispatches on the id given when each request was built: 0 is the send result, 1 the saved
	 * parameter values, 2 the command formats. A JSON error is only logged.
	 */
	@Override
	public void onResponse(String url, int id, String text) {
        JSONObject json;
        JSONArray array;
        JSONObject item;
		try {
            json = new JSONObject(text);
            if (id == 0) {              //send command
                // Code 1 means success and code 13 is reported as insufficient privilege; any
                // other code counts as a failure.
                if(json.getInt("Code") == 1){
                    MessageToast.makeText(R.string.text_command_add_ok).show();
                    // Refetches the saved values after a successful send, so the next dialog uses
                    // the latest values.
                    requestCommandSet();
                }else if(json.getInt("Code") == 13){
                    MessageToast.makeText(R.string.text_privilege_not_enough).show();
                }else{
                    MessageToast.makeText(R.string.text_command_add_fail).show();
                }
            } else if (id == 1) {       //request command set
                if(json.getInt("Code") == 1){
                    array = json.getJSONArray("List");
                    for (int i=0; i<array.length(); i++) {
                        item = array.getJSONObject(i);
                        // A later entry with the same Command overwrites an earlier one, and
                        // commands missing from the reply keep their old values.
                        params.put(item.getString("Command"), item.getString("Value"));
                    }
                }
			}else if (id == 2) {        //request command set format
                if(json.getInt("Code") == 1){
                    array = json.getJSONArray("list");
                    // Each entry is stored whole under its own model and the current locale.
                    // Because the loop runs from last to first, when two entries share a model the
                    // one earlier in the list is written last and is the one kept.
                    for (int i=array.length()-1; i>=0; i--) {
                        item = array.getJSONObject(i);
                        PreferenceStore.getInstance().putSuffixedString("DeviceSet", 
                                "Model"+item.getString("model")+"Language"+ Locale.getDefault().toString(),
                                item.toString());
                    }
                    // Reloads with overridable false, which appends the new rows to commandItems;
                    // the adapter is then told to redraw.
                    loadCommands(false);
                    adapter.notifyDataSetChanged();
                }
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

}
