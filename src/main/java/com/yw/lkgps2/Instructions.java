/*
 * Shows one device's shortcut commands, loaded from a server, and lets the user run, fill in or
 * rename each one. onCreate reads the device id from the intent, wires row clicks and long clicks,
 * registers the unread-count receiver and calls loadCommands. Each HTTP request passes this
 * activity as its listener with a flag, and onResponse branches on it: 0 is a send, 1 the list
 * load and 2 a rename. A successful send or rename reloads the list, which refills the shared
 * commands list that CommandAdapter draws. Form values are joined with "|" and kept per command in
 * formCache, so a reopened form comes back prefilled.
 */
package com.yw.lkgps2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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
import com.yw.model.DeviceInfo;
import com.yw.model.ShortcutItem;
import com.app.utils.App;
import com.app.utils.PreferenceStore;
import com.app.utils.DisplayedImageListener;
import com.app.utils.HttpRequest;
import com.app.utils.IconResolver;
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

// 指令模块
public class Instructions extends BaseActivity implements View.OnClickListener,
		HttpRequest.ResponseListener {
	/**
	 * Set to this in onCreate and used as the Context for dialogs, intents, requests and the
	 * adapter.
	 */
	private Activity activity;
	private ListView listView;
	/**
	 * Holds -1 when the intent has no "DeviceID" extra; it is sent as it stands in send and rename
	 * requests.
	 */
	private int deviceId;
	/**
	 * At most one form dialog is live: showFormDialog cancels the old one before building another,
	 * and submitForm closes it once a send starts.
	 */
	Dialog formDialog;// 表单对象
	private DeviceDao deviceStore = new DeviceDao();// 设备存储
	private CommandAdapter adapter;
	/**
	 * Read once in onCreate; its model is copied into every item built from a list response.
	 */
	private DeviceInfo device;// 设备

	/**
	 * Row positions in the list view are indexes into this list. Each list response clears and
	 * refills it, and click handlers read it by position when the event fires.
	 */
	private List<ShortcutItem> commands = new ArrayList<ShortcutItem>();// 快捷指令集
	/**
	 * Keyed by command string. The value is the pipe-joined string last submitted for that
	 * command, and it lasts only as long as this activity.
	 */
	private Map<String, String> formCache = new HashMap<String, String>();// 表单缓存

	private ConfirmDialog commandDialog;
	private android.app.AlertDialog renameDialog;// 重命名dialog
	private TextView unreadBadge;
	/**
	 * Registered in onCreate and unregistered in onDestroy. Each matching broadcast redraws the
	 * badge from the stored count.
	 */
	private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshUnreadBadge();
		}
	};

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Rows whose pic URL is empty or fails to load fall back to the ic_instructions drawable.
	 * Images are cached in memory and on disc.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_instructions)
			.showImageOnFail(R.drawable.ic_instructions).cacheInMemory(true)
			.cacheOnDisc(true).build();
	private IconResolver iconResolver = new IconResolver();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// Sets the selected user's stored unread count to 0 before opening the record screen, so
		// the badge is hidden when onResume runs on return.
		case R.id.realtime_fun_btn_change_command_record:
			PreferenceStore.getInstance().putLoginModeInt(
					"UnReadMsg",
					PreferenceStore.getInstance().getInt("SelectUserID"), 0);
			startActivity(new Intent(activity, CommandRecord.class));
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main);
		App.getInstance().addActivity(this);
		activity = this;
		deviceId = getIntent().getIntExtra("DeviceID", -1);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.realtime_fun_btn_change_command_record)
				.setOnClickListener(this);
		unreadBadge = (TextView) findViewById(R.id.tv_unread_count);

		listView = (ListView) findViewById(R.id.lv);

		// Also called in onResume, so a style changed on another screen is applied when the user
		// comes back.
		applyTheme();

		device = deviceStore.getDevice(deviceId);

		adapter = new CommandAdapter(activity);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
					long arg3) {
				// Type 0 opens a screen: audio, the SMS activation dialog, or a web page whose URL
				// is the command string. Type 1 asks for confirmation and sends with no
				// parameters. Type 2 opens the parameter form. Any other type does nothing.
				switch (commands.get(position).getType()) {
				case 0:
					if (commands.get(position).getCommand()
							.equals("long_audio")) {
						Intent intent = new Intent(activity, Audio.class);
						intent.putExtra("DeviceID", deviceId);
						startActivity(intent);
					} else if (commands.get(position).getCommand()
							.equals("offline_activation")) {
						// The number is stored under a key made from the device id, so the next
						// time this dialog opens for the same device it is prefilled. Empty input
						// only shows a toast; nothing is stored or sent.
						final EditDialog editDialog = new EditDialog(activity,
								R.string.phone_num);
						editDialog
								.setOnETClickListener(new EditDialog.OnEditConfirmListener() {

									@Override
									public void onConfirm(String phone) {
										if (TextUtils.isEmpty(phone)) {
											MessageToast.makeText(
													R.string.cannot_be_empty)
													.show();
											return;
										}
										PreferenceStore.getInstance().putString(
												"ALAPhone DeviceID"
														+ String.valueOf(deviceId),
												phone);
										// The fixed text goes straight out by SMS to the entered
										// number; no server request is made.
										SmsManager.getDefault().sendTextMessage(
												phone, null, "LMT,0#", null,
												null);
									}
								});
						editDialog.show();
						editDialog.input
								.setInputType(EditorInfo.TYPE_CLASS_PHONE);
						editDialog.input.setHint(R.string.input_phone_num);
						editDialog.input.setText(PreferenceStore.getInstance()
								.getString(
										"ALAPhone DeviceID"
												+ String.valueOf(deviceId)));
					} else {
						Intent intent = new Intent(activity, CommandWeb.class);
						intent.putExtra("url", commands.get(position)
								.getCommand());
						startActivity(intent);
					}
					break;
				case 1:
					// The item's config text is shown as the dialog message. Confirming sends the
					// command with an empty parameter string.
					commandDialog = new ConfirmDialog(activity, commands.get(
							position).getName());
					commandDialog
							.setOnOKClickListener(new ConfirmDialog.ConfirmListener() {
								@Override
								public void onConfirm() {
									sendCommand(commands.get(position)
											.getCommand(), "", commands.get(
											position).getRequest());
								}
							});
					commandDialog.show();
					commandDialog.message.setText(commands.get(position)
							.getConfig());
					commandDialog.message.setVisibility(View.VISIBLE);
					break;
				case 2:
					showFormDialog(commands.get(position));
					break;
				default:
					break;
				}
			}
		});
		// Each long press builds a new rename dialog for that row and shows it. Returning true
		// consumes the event, so the row's click handler does not also run.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				showRenameDialog(position);
				renameDialog.show();
				return true;
			}
		});
		registerUnreadReceiver();
		loadCommands();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception from unregistering is caught and ignored.
		unregisterUnreadReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		applyTheme();
		// Redrawn here because the count can change while this screen is hidden, for example when
		// the record screen resets it to 0.
		refreshUnreadBadge();
	}

	// 提交表单
	private void submitForm(CommandParamView paramView) {
		// Builds one field per input, in order, and joins the fields with "|". For example, a text
		// field "10", a spinner at position 1 over "a,b" and a number "5" give "10|b|5". The first
		// field that fails its check shows a toast and returns, leaving the dialog open and
		// nothing cached or sent.
		String formString = "";// 表单数据
		for (int i = 0; i < paramView.inputTypes.size(); i++) {
			switch (paramView.inputTypes.get(i)) {
			case 0:
				EditText et = (EditText) paramView.inputViews.get(i);
				if (!paramView.checkText(paramView.formats[i], et.getText()
						.toString())) {
					MessageToast.makeText(R.string.data_error).show();
					return;
				}
				formString += et.getText().toString();
				break;

			case 1:
				Spinner spinner = (Spinner) paramView.inputViews.get(i);
				// The options are the sixth "-"-separated part of the format, split on commas and
				// indexed by the selected position. For example, "x-x-x-x-x-on,off" with position
				// 1 gives "off".
				String tmpval = paramView.formats[i].split("-")[5]
						.split(",")[spinner.getSelectedItemPosition()];

				formString += tmpval;
				break;

			case 2:
				EditText et1 = (EditText) paramView.inputViews.get(i);
				if (!paramView.checkNumber(paramView.formats[i], et1.getText()
						.toString())) {
					MessageToast.makeText(R.string.data_error).show();
					return;
				}

				formString += et1.getText().toString();
				break;
			default:
				break;
			}

			// The separator goes only between fields, so n inputs give n-1 pipes. An unknown input
			// type adds no value but still gets its separator, which keeps positions lined up.
			if (i < paramView.inputTypes.size() - 1) {
				formString += "|";
			}
		}
		// Cached before sending, so reopening the form restores these values even if the send
		// fails.
		formCache.put(paramView.item.getCommand(), formString);
		sendCommand(paramView.item.getCommand(), formString,
				paramView.item.getRequest());
		// Closed as soon as the async request starts; the result arrives later as a toast in
		// onResponse.
		formDialog.cancel();

	}

	// 加载指令
	private void loadCommands() {
		// Flag 1 sends the response to the list branch of onResponse.
		HttpRequest httpRequest = new HttpRequest(activity, 1, false,
				"GetDeviceSetFormatByPet");
		HashMap<String, Object> params = new HashMap<String, Object>();// 放入参数
		params.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
		params.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		params.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
		params.put("language", Locale.getDefault().toString());

		// Only login mode 2 sends the real device id; any other mode sends the string "0".
		if (PreferenceStore.getInstance().getInt("LoginMode") == 2) {
			params.put("deviceId", deviceId);
		} else {
			params.put("deviceId", "0");
		}

		httpRequest.addListener(this);
		httpRequest.executeAsync(params);
	}

	private void registerUnreadReceiver() {
		IntentFilter intentFilter = new IntentFilter(
				"LKGPS2.BrodcastForUnreadMsg");
		// Registers with priority 5 for the unread-message broadcast.
		intentFilter.setPriority(5);
		registerReceiver(unreadReceiver, intentFilter);
	}

	private void applyTheme() {
		findViewById(R.id.ll_head).setBackgroundResource(
				App.getInstance().getStyleConfig().getBarBackgroundRes());
		findViewById(R.id.layout_bg).setBackgroundResource(
				App.getInstance().getStyleConfig().getBackgroundRes());
	}

	private void refreshUnreadBadge() {
		// The count is read for the currently selected user. Zero or less hides the badge, above
		// 99 shows "99+" (150 gives "99+"), and anything else shows the number (7 gives "7").
		if (PreferenceStore.getInstance().getLoginModeInt("UnReadMsg",
				PreferenceStore.getInstance().getInt("SelectUserID")) <= 0) {
			unreadBadge.setVisibility(View.GONE);
			return;
		}
		if (PreferenceStore.getInstance().getLoginModeInt("UnReadMsg",
				PreferenceStore.getInstance().getInt("SelectUserID")) > 99) {
			unreadBadge.setText("99+");
		} else {
			unreadBadge.setText(String.valueOf(PreferenceStore.getInstance()
					.getLoginModeInt(
							"UnReadMsg",
							PreferenceStore.getInstance().getInt("SelectUserID"))));
		}
		unreadBadge.setVisibility(View.VISIBLE);
	}

	private void unregisterUnreadReceiver() {
		try {
			unregisterReceiver(unreadReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the dialog but does not show it; the long-click handler calls show right after. The
	 * entered name is trimmed before it is sent.
	 */
	private void showRenameDialog(final int position) {
		View layout = LayoutInflater
				.from(getApplicationContext())
				.inflate(R.layout.activity_rename_dialog, null);
		layout.setBackgroundColor(Color.WHITE);
		final EditText nameEdit = (EditText) layout.findViewById(R.id.et_name);
		nameEdit.setText(commands.get(position).getName());
		((Button) layout.findViewById(R.id.dialog_confirm_btn))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						updateCommandName(
								commands.get(position).getCommand(), nameEdit
								.getText().toString().trim());
						// Dismissed once the request is started; success or failure is reported
						// later as a toast.
						renameDialog.dismiss();
					}
				});
		renameDialog = new android.app.AlertDialog.Builder(this).setView(layout)
				.create();
	}

	// 指令改名
	private void updateCommandName(String command, String commandName) {
		// Flag 2 sends the response to the rename branch of onResponse.
		final HttpRequest httpRequest = new HttpRequest(activity, 2, true,
				"UpdateCommandNameByPet");

		HashMap<String, Object> params = new HashMap<String, Object>();// 放入参数
		params.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
		params.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		params.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
		params.put("deviceId", deviceId);
		params.put("command", command);
		params.put("commandName", commandName);
		httpRequest.addListener(this);
		httpRequest.executeAsync(params);
	}

	// 指令服务发送指令
	private void sendCommand(String commandType, String commandParam,
			int request) {
		// Flag 0 sends the response to the send branch, which reloads the list on success.
		final HttpRequest httpRequest = new HttpRequest(activity, 0, true,
				"SendCommand");
		HashMap<String, Object> params = new HashMap<String, Object>();// 放入参数
		params.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
		params.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		params.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
		params.put("deviceId", deviceId);
		params.put("commandType", commandType);
		params.put("commandParam", commandParam);
		httpRequest.addListener(this);
		httpRequest.executeAsync(params);
	}

	private void showFormDialog(final ShortcutItem item) {
		if (formDialog != null) {
			formDialog.cancel();
		}
		View layout = getLayoutInflater().inflate(
				R.layout.setting_form_dialog, null);
		formDialog = new Dialog(this, R.style.MyDialog);
		formDialog.setContentView(layout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Width and height are set on the window attributes and applied through
		// onWindowAttributesChanged before show, so the dialog spans the screen width.
		WindowManager.LayoutParams params = formDialog.getWindow()
				.getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		LinearLayout formLayout = (LinearLayout) layout
				.findViewById(R.id.form_layout);
		final CommandParamView paramView = new CommandParamView(activity, item);
		// Cached values are written into the inputs before the view is added to the dialog.
		restoreFormValues(paramView);
		formLayout.addView(paramView.getView());
		TextView tvTitle = (TextView) layout.findViewById(R.id.tv_title);
		tvTitle.setText(item.getName());
		Button cancel = (Button) layout.findViewById(R.id.cancel_btn);
		Button ok = (Button) layout.findViewById(R.id.ok_btn);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				formDialog.cancel();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitForm(paramView);
			}
		});
		formDialog.onWindowAttributesChanged(params);
		formDialog.setCanceledOnTouchOutside(true);
		formDialog.show();
	}

	/*
	 * 恢复填过的内容
	 */
	private void restoreFormValues(CommandParamView paramView) {
		// With nothing cached for this command, the inputs keep the defaults set by
		// CommandParamView.
		if (!formCache.containsKey(paramView.item.getCommand()))
			return;

		// The pipe is escaped because String.split takes a regex, and a bare "|" would match the
		// empty string. The -1 keeps an empty last field.
		String[] values = formCache.get(paramView.item.getCommand()).split(
				"\\|", -1);

		// Cached values match inputs by index, because submitForm writes exactly one field per
		// input of the same item.
		for (int i = 0; i < paramView.inputTypes.size(); i++) {
			switch (paramView.inputTypes.get(i)) {
			case 0:
				EditText et = (EditText) paramView.inputViews.get(i);
				et.setText(values[i]);
				break;
			case 1:
				Spinner spinner = (Spinner) paramView.inputViews.get(i);
				String[] tmpvals = paramView.formats[i].split("-")[5]
						.split(",");
				for (int j = 0; j < tmpvals.length; j++) {
					// The cached value is matched against the option list. If nothing matches, the
					// spinner keeps its default selection.
					if (tmpvals[j].equals(values[i])) {
						spinner.setSelection(j);
						break;
					}
				}
				break;
			case 2:
				EditText et1 = (EditText) paramView.inputViews.get(i);
				et1.setText(values[i]);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onResponse(String text, int flag, String json) {
		try {
			JSONObject jo = new JSONObject(json);
			switch (flag) {
			case 0:
				// Code 1 means success and reloads the list, 13 means requests are too frequent,
				// and any other code counts as a failure.
				int code = jo.getInt("Code");
				switch (code) {
				case 1:
					loadCommands();
					MessageToast.makeText(R.string.send_successed).show();
					break;
				case 13:
					MessageToast.makeText(R.string.request_too_freq).show();
					break;
				default:
					MessageToast.makeText(R.string.send_failed).show();
					break;
				}
				break;
			case 1:
				// Cleared and redrawn before parsing, so a non-success code leaves an empty list
				// on screen.
				commands.clear();
				adapter.notifyDataSetChanged();
				code = jo.getInt("Code");
				if (code == 1) {
					JSONArray joArray = jo.getJSONArray("list");
					// Only the first entry of "list" is read, and its "set" array supplies the
					// rows.
					JSONArray ja = joArray.getJSONObject(0).getJSONArray("set");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject joItem = ja.getJSONObject(i);
						ShortcutItem item = new ShortcutItem();
						item.setModel(device.getModel());
						item.setName(joItem.getString("name"));
						item.setPic(joItem.getString("pic"));
						item.setType(joItem.getInt("type"));
						item.setCommand(joItem.getString("command"));
						item.setRequest(joItem.getInt("request"));
						item.setConfig(joItem.getString("config"));
						commands.add(item);
					}
					adapter.notifyDataSetChanged();
				} else {
					MessageToast.makeText(R.string.load_failed).show();
				}
				break;
			case 2:
				code = jo.getInt("Code");
				switch (code) {
				case 1:
					loadCommands();
					MessageToast.makeText(R.string.rename_successed).show();
					break;
				case 13:
					MessageToast.makeText(R.string.request_too_freq).show();
					break;
				default:
					MessageToast.makeText(R.string.send_failed).show();
					break;
				}
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			// For flags 0 and 2, a parse error only prints the stack trace and shows no message.
			e.printStackTrace();
			// A command list that breaks off shows the commands read before the break.
			if (flag == 1) {
				adapter.notifyDataSetChanged();
				MessageToast.makeText(R.string.load_failed).show();
			}
		}

	}

	/**
	 * Filled in for each row in getView and not attached to the row view.
	 */
	class ViewHolder {
		ImageView icon;
		TextView title;
	}

	private class CommandAdapter extends BaseAdapter {
		private Context context;

		public CommandAdapter(Context context) {
			this.context = context;
			// Initializes the shared ImageLoader with its default configuration when the adapter
			// is built.
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}

		@Override
		public int getCount() {

			return commands.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns the position itself, not the ShortcutItem.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every row is inflated fresh; convertView is never reused.
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.instruction_item, parent, false);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.instruction_item_icon);
			holder.title = (TextView) convertView
					.findViewById(R.id.instruction_item_title);

			// A pic containing "http" is loaded through the image loader. Anything else is mapped
			// to a bundled drawable by iconResolver.
			if (commands.get(position).getPic().contains("http")) {
				imageLoader.displayImage(commands.get(position).getPic(),
						holder.icon, displayOptions,
						new DisplayedImageListener());
			} else {
				holder.icon.setImageResource(iconResolver
						.getIconRes(commands.get(position).getPic()));
			}

			holder.title.setText(commands.get(position).getName());

			return convertView;
		}
	}
}
