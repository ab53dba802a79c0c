/*
 * Runs a chat screen between the user and one device, whose id arrives as the DeviceID extra:
 * voice clips, cropped photos and text go out, and the message history comes back into a list.
 * Each server call is an HttpRequest tagged with a small number, and onResponse branches on it: 0
 * loads a history page, 1, 3 and 4 add the item just sent, 2 appends newer messages, and 5 and 6
 * carry a record command and its result polling. While the screen is resumed, a background thread
 * triggers a request about every 5 s for messages newer than lastVoiceId, which the first history
 * reply sets. Photos go from camera or gallery to a crop step and then to a hex upload, with
 * photoName naming the file that links those activity results.
 */
package com.yw.lkgps2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.yw.audio.MListView;
import com.yw.model.ContentEntry;
import com.app.utils.App;
import com.app.utils.BitmapUtils;
import com.app.utils.HttpRequest;
import com.app.utils.PreferenceStore;
import com.app.utils.RecordButton;
import com.app.utils.VoiceRecordAdapter;
import com.app.utils.VoiceRecorder;
import com.yw.views.ActionSheetDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request registers this activity as its listener, so all replies come back through
 * onResponse, where the number given to the HttpRequest constructor picks the branch.
 */
public class VoiceComm extends Activity implements HttpRequest.ResponseListener {
    private VoiceRecordAdapter adapter;
    private EditText inputEdit;
    /**
     * Backs the adapter in display order: history pages are inserted at the front, while polled
     * and just-sent items are appended at the end, after which the list is scrolled to its last
     * row.
     */
    private List<ContentEntry> messages = new ArrayList<ContentEntry>();
    private Button sendButton;
    private MListView listView;
    private int deviceId;
    /**
     * Holds -1 until a history reply sets it. loadNewVoice does nothing while it is -1, so polling
     * waits for that reply. A 2002 history reply with nothing loaded sets it to 0.
     */
    private int lastVoiceId = -1;
    private Thread pollThread = null;
    /**
     * Page index for GetVoiceList. It starts at 1 and is raised by one on each pull-to-refresh
     * before that request goes out.
     */
    private int pageNo = 1;
    /**
     * Set when a pull-to-refresh starts, so the next history reply ends the refresh animation
     * instead of jumping to the bottom.
     */
    private boolean refreshing = false;
    RecordButton recordButton;
    /**
     * Whole-second length comes from this value in every send-reply branch, not only the voice
     * one.
     */
    private float recordLength;
    /**
     * Tells the mode icon which layout to switch to next: true means the text controls are
     * showing.
     */
    private boolean inputMode = false;
    private ImageView modeIcon;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    private Dialog loadingDialog;
    /**
     * Command id parsed from the SendCommand reply and sent back in each GetResponse poll.
     */
    private int commandId;
    /**
     * Number of GetResponse polls made for the current command; reset to 1 when a command is
     * accepted.
     */
    private int retryCount;
    /**
     * Fires the 50 s timeout for a pending command. It is canceled when a result arrives, and the
     * task sets it to null when it runs.
     */
    Timer timer;
    ActionSheetDialog chooseDialog;
    /**
     * File name under AIBEILE_ImagePath that the current capture or crop writes to. It is saved
     * with the instance state because the activity can be recreated while the camera or crop app
     * is in front.
     */
    String photoName;
    /**
     * Hex text of the last prepared image, read by sendImage.
     */
    private String imgHex;

    /**
     * These handlers are built while the activity is constructed, so their messages run on that
     * thread's looper; the poll thread and the timer reach the UI only through them.
     */
    private Handler voiceRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Exceptions are caught so one failing tick does not end polling; the next tick
            // arrives about 5 s later.
            try {
                loadNewVoice();
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    private Handler showLoadingHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // The dialog is kept in loadingDialog; the timeout task checks that field to learn
                // whether a result has already closed it.
                loadingDialog = createLoadingDialog(VoiceComm.this, getResources().getString(R.string.commanding));
                loadingDialog.show();
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    private Handler dismissLoadingHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // The null check lets the result, timeout and error paths each send a dismiss;
                // only the first one closes the dialog.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    private Handler pollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Asks whether the device has answered command commandId; the reply is handled
                // under id 6.
                HttpRequest request = new HttpRequest(VoiceComm.this, 6, false, "GetResponse");
                HashMap<String, Object> params = new HashMap<>();
                params.put("CommandID", commandId);
                params.put("TimeZones", "");
                request.addListener(VoiceComm.this);
                request.executeAsync(params);
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Both outcomes close the dialog and cancel the timer, so the 50 s timeout cannot
                // show a second failure toast later. A what of 1 means success, any other value
                // failure.
                dismissLoadingHandler.sendEmptyMessage(0);
                if(msg.what == 1) {
                    Toast.makeText(VoiceComm.this, R.string.command_sent, Toast.LENGTH_LONG).show();
                    if(timer != null) {
                        timer.cancel();
                        timer.purge();
                    }
                }
                else {
                    Toast.makeText(VoiceComm.this, R.string.command_sent_failed, Toast.LENGTH_LONG).show();
                    if(timer != null) {
                        timer.cancel();
                        timer.purge();
                    }
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera writes its picture to the EXTRA_OUTPUT file instead of returning it, so this
        // check runs before the null-data return. The file goes to the crop step only if the
        // camera really saved it.
        if (requestCode == 0) {
            File temp = new File(Environment.getExternalStorageDirectory() + "/AIBEILE_ImagePath", photoName);
            if (temp.exists()) {
                cropImage(fileToUri(temp));
            }
        }
        // A gallery or crop result without data ends here.
        if (data == null) {
            return;
        }
        // Code 1 is a gallery pick, whose content Uri is cropped next; code 2 is a finished crop,
        // whose output file is read and uploaded.
        switch (requestCode) {
            case 1:
                cropImage(data.getData());
                break;
            case 2:
                loadPickedImage(data);
                break;
        }
    }

    private void showChooseDialog() {
        // Cancels any earlier sheet so only one stays open.
        if (chooseDialog != null)
            chooseDialog.cancel();
        chooseDialog = new ActionSheetDialog(this, R.string.select_photo);
        chooseDialog.show();
        chooseDialog.firstItem.setText(R.string.camera);
        chooseDialog.secondItem.setText(R.string.photo_album);
        chooseDialog.cancelButton.setText(R.string.cancel);

        chooseDialog.firstItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseDialog.cancel();
                // A fresh name per capture, "image" plus 14 time digits plus ".png". The folder is
                // created first because the camera app writes straight into it.
                photoName = "image" + timestamp() + ".png";
                Intent intent1 = new Intent("android.media.action.IMAGE_CAPTURE");
                File imgpath = new File(Environment.getExternalStorageDirectory() + "/AIBEILE_ImagePath");
                if (!imgpath.exists()) {
                    imgpath.mkdirs();
                }
                intent1.putExtra(MediaStore.EXTRA_OUTPUT,
                        fileToUri(new File(Environment.getExternalStorageDirectory() + "/AIBEILE_ImagePath", photoName)));
                // Request code 0 is the camera branch in onActivityResult.
                startActivityForResult(intent1, 0);
            }
        });

        chooseDialog.secondItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseDialog.cancel();
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // Request code 1 is the gallery branch in onActivityResult.
                startActivityForResult(intent, 1);
            }
        });
    }

    private void sendImage() {
        // Reply id 3 adds the sent image to the list, using the imgID and Path the server returns.
        HttpRequest request = new HttpRequest(this, 3, false, "SendImg");
        HashMap<String, Object> params = new HashMap<>();
        params.put("DeviceID", deviceId);
        params.put("ImgHex", imgHex);
        Log.e("print","---sendImage---"+ params);
        request.addListener(this);
        request.executeAsync(params);
    }

    private String currentTime()
    {
        // Gives just-sent items a local time, since the send replies carry no creation time.
        return dateFormat.format(new Date());
    }

    private String timestamp() {
        // Has 14 digits with one-second precision, so two calls within the same second return the
        // same text.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
        Date date=new Date();
        return sdf.format(date);
    }

    /**
     * Returns a modal dialog with an animated image and the given message; the caller must show it
     * and later dismiss it.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context,
                R.anim.loading_anim);
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        tipTextView.setText(msg);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        // Not cancelable, so the back key cannot close it; here only dismissLoadingHandler removes
        // it.
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        return loadingDialog;
    }

    private void loadNewVoice() {
        // Otherwise asks for messages after lastVoiceId. Reply id 2 appends them and moves
        // lastVoiceId forward, so each poll asks only for newer ones.
        if(lastVoiceId == -1) return;
        HttpRequest request = new HttpRequest(this, 2, false, "GetVoiceNew");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("DeviceID", deviceId);
        params.put("VoiceId", lastVoiceId);
        request.addListener(this);
        request.executeAsync(params);
    }

    private Uri fileToUri(File file) {
        if (file == null)
            throw new NullPointerException();
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        }
        else {
            return Uri.fromFile(file);
        }
    }

    private void sendVoice(float length) {
        // Stored so the id 1 reply can label the new entry with its length.
        recordLength = length;
        String voice = "";
        try {
            // Reads the fixed recording file SendVoice.amr in the app files folder, not the path
            // given to onFinish.
            File file = new File(App.getInstance().getContext().getFilesDir().getAbsolutePath() +"/TestRecord/SendVoice.amr");
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int len = 0;
            // Each chunk adds two hex characters per byte read, so a full 1024-byte chunk adds
            // 2048 and the text ends up twice the file size.
            while ((len = in.read(buffer)) > 0) {
                voice += bytesToHexLength(buffer, len);
            }
            in.close();
        }
        catch(IOException ioe) {
            ioe.printStackTrace();
        }
        HttpRequest request = new HttpRequest(this, 1, null, "SendVoice");
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("DeviceID", deviceId);
        data.put("Voice", voice);
        // Sent as whole seconds, so 4.9f becomes 4.
        data.put("Length", (int)length);
        request.addListener(this);
        request.executeAsync(data);
    }

    public static String bytesToHexLength(byte[] src, int length) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Returns null instead of an empty string for a null or empty array, or a length outside 1
        // to src.length.
        if (src == null || src.length <= 0 || length > src.length
                || length <= 0) {
            return null;
        }
        for (int i = 0; i < length; i++) {
            // The mask maps a signed byte to 0 to 255: -1 becomes 255 and gives "ff", while 10
            // gives "a", padded to "0a". So every byte yields exactly two lowercase digits.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    private void loadVoiceList() {
        // Reply id 0. Each page holds up to 30 entries.
        HttpRequest request = new HttpRequest(this, 0, null, "GetVoiceList", true);
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("DeviceID", deviceId);
        data.put("PageNo", pageNo);
        data.put("PageCount", 30);
        request.addListener(this);
        request.executeAsync(data);
    }

    /**
     * Compared against fixed values in onCreate to choose which controls the screen offers and
     * what the picture button does.
     */
    private int mode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  //隐藏标题栏
        setContentView(R.layout.voice_comm);
        // -1 when the extra is missing.
        deviceId = getIntent().getIntExtra("DeviceID", -1);
        View bg1 = findViewById(R.id.titleBar);
        bg1.setBackgroundResource(App.getInstance().getStyleConfig().getBarBackgroundRes());
        View bg2 = findViewById(R.id.bottomBar);
        bg2.setBackgroundResource(App.getInstance().getStyleConfig().getBarBackgroundRes());

        // 167 swaps the record button for a label that asks the device to record. 168 keeps the
        // record button and turns the picture button into that same request.
        if(mode == 167) {
            findViewById(R.id.recordButton).setVisibility(View.GONE);
            findViewById(R.id.tvRecord).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.recordButton).setVisibility(View.VISIBLE);
            findViewById(R.id.tvRecord).setVisibility(View.GONE);
            if (mode == 168) {
                ImageButton imgBtn = findViewById(R.id.picButton);
                imgBtn.setVisibility(View.VISIBLE);
                imgBtn.setImageResource(R.drawable.ico_info);
            }
        }
        // Restores photoName so a camera result delivered to a recreated activity still finds its
        // file.
        if(savedInstanceState != null) {
            photoName = savedInstanceState.getString("photoName");
        }
        modeIcon = findViewById(R.id.modeIcon);
        inputEdit = findViewById(R.id.inputEdit);
        sendButton = findViewById(R.id.sendButton);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before closing, if it is active.
                if(imm != null && imm.isActive()) {
                    if(inputEdit != null) {
                        imm.hideSoftInputFromWindow(inputEdit.getWindowToken(),0);
                    }
                }
                finish();
            }
        });
        findViewById(R.id.picButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In mode 168 a tap asks the device to record after confirmation; otherwise it
                // opens the camera or gallery chooser.
                if(mode == 168) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(VoiceComm.this, AlertDialog.THEME_HOLO_LIGHT);
                    dialog.setMessage(R.string.start_voice_send_confirm);
                    dialog.setTitle(R.string.talk);
                    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends REC with an empty parameter; the reply is handled under id 5.
                            sendCommand("REC", "");
                        }
                    });
                    dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.create().show();
                }
                else {
                    showChooseDialog();
                }
            }
        });
        if(mode == 163) {
            findViewById(R.id.picButton).setVisibility(View.VISIBLE);
        }
        recordButton = findViewById(R.id.recordButton);
        // The finish callback gives the clip length in seconds; the file path it passes is not
        // used here.
        recordButton.setAudioRecord(new VoiceRecorder());
        recordButton.setOnFinish(new RecordButton.OnFinishListener() {
            @Override
            public void onFinish(String filePath, float time) {
                sendVoice(time);
            }
        });
        loadVoiceList();
        listView = (MListView) findViewById(R.id.messagesList);
        adapter = new VoiceRecordAdapter(this, messages);
        listView.setAdapter(adapter);
        listView.setSelection(listView.getCount() - 1);
        listView.setOnRefreshListener(new MListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // pageNo is raised before the request, so the next page is fetched; the refresh
                // flag is then set for the reply.
                pageNo++;
                loadVoiceList();
                refreshing = true;
            }
        });
        // Modes 165, 166 and 169 open in the text layout, with the mode icon to switch to
        // recording.
        if(mode == 165 ||
            mode == 166 ||
            mode == 169
        ) {
            modeIcon.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.GONE);
            inputEdit.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
            modeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap switches layout based on inputMode; going back to recording also
                    // hides the keyboard.
                    if(inputMode) {
                        modeIcon.setImageResource(R.drawable.ico_info);
                        inputEdit.setVisibility(View.GONE);
                        recordButton.setVisibility(View.VISIBLE);
                        sendButton.setVisibility(View.GONE);
                        inputMode = false;
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        if(imm != null && imm.isActive()) {
                            if(inputEdit != null) {
                                imm.hideSoftInputFromWindow(inputEdit.getWindowToken(),0);
                            }
                        }
                    }
                    else {
                        modeIcon.setImageResource(R.drawable.ico_key);
                        inputEdit.setVisibility(View.VISIBLE);
                        recordButton.setVisibility(View.GONE);
                        sendButton.setVisibility(View.VISIBLE);
                        inputMode = true;
                    }
                }
            });

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Text is trimmed, so input of spaces alone is refused with a toast. The field
                    // is cleared before sending, and reply id 4 adds the entry.
                    String text = inputEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(text)) {
                        Toast.makeText(VoiceComm.this, R.string.input_empty, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    inputEdit.setText("");
                    HttpRequest request = new HttpRequest(VoiceComm.this, 4, null, "SendTxt");
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("DeviceID", deviceId);
                    params.put("Msg", text);
                    request.addListener(VoiceComm.this);
                    request.executeAsync(params);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // HIDE_NOT_ALWAYS closes the keyboard when it was not opened explicitly.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
        }

        // Asks for confirmation and then sends REC, as the picture button does in mode 168.
        findViewById(R.id.tvRecord).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(VoiceComm.this, AlertDialog.THEME_HOLO_LIGHT);
                dialog.setMessage(R.string.start_voice_send_confirm);
                dialog.setTitle(R.string.record);
                dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendCommand("REC", "");
                    }
                });
                dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.create().show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Stops any clip the adapter is still playing.
            adapter.stopPlayback();
        }
    }

    @Override
    protected void onPause() {
        // The stored device id is 0 while this screen is not in front, and onResume sets it back
        // to deviceId.
        PreferenceStore.getInstance().setVoiceShowDevice(0);
        // Interrupting ends the loop through sleep's InterruptedException. An interrupt that lands
        // during sendEmptyMessage stays flagged, so the next sleep throws at once.
        if(pollThread != null)
            pollThread.interrupt();

        super.onPause();
    }

    @Override
    protected void onResume() {
        PreferenceStore.getInstance().setVoiceShowDevice(deviceId);

        // A new thread starts on each resume. The first tick fires at once, then one fires after
        // each 5 s sleep. The thread only posts messages; the request is built on the handler's
        // thread.
        pollThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while(true) {
                        voiceRefreshHandler.sendEmptyMessage(0);
                        Thread.sleep(5000);
                    }
                }
                catch(InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        });
        pollThread.start();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Kept so the camera and crop round trips survive recreation of the activity.
        savedInstanceState.putString("photoName", photoName);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResponse(String request, int id, String response) {
        try {
            if (id == 0) {
                // get the list of message contents
                JSONObject packet = new JSONObject(response);
                int status = packet.getInt("state");
                if (status == 0) {
                    JSONArray arr = packet.getJSONArray("arr");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject item = arr.getJSONObject(i);
                        ContentEntry entry = new ContentEntry();
                        entry.setVoiceId(item.getString("VoiceId"));
                        // Taken only while the list is still empty, that is from the first item of
                        // the first reply that brings data; later pages leave it as it is.
                        if(messages.size() == 0) {
                            lastVoiceId = Integer.parseInt(entry.getVoiceId());
                        }
                        entry.setPath(item.getString("Path"));
                        entry.setCreateTime(item.getString("CreateTime"));
                        entry.setLength(item.getString("Length"));
                        // A Source of "1" marks a message from the other side; any other value
                        // marks it as the user's own.
                        if(item.getString("Source").equals("1")) {
                            entry.setMine(false);
                        }
                        else {
                            entry.setMine(true);
                        }
                        if(messages.size() == 0) {
                            lastVoiceId = Integer.parseInt(entry.getVoiceId());
                        }
                        // Inserting each item at index 0 reverses the array: [a, b, c] shows as c,
                        // b, a above the rows already there.
                        messages.add(0, entry);
                    }
                    adapter.notifyDataSetChanged();
                    // After a refresh the list stays where it is; on other loads it jumps to the
                    // newest row.
                    if(refreshing) {
                        //与下拉刷新相结合
                        listView.onRefreshComplete();
                        refreshing = false;
                    }
                    else {
                        listView.setSelection(listView.getCount() - 1);
                    }
                }
                else if(status == 2002) {   // 约定应答取不到内容，是否有新内容
                    // On 2002 the refresh ends, and a lastVoiceId still at -1 becomes 0, so
                    // polling starts even when there is no history.
                    Toast.makeText(this, R.string.no_content, Toast.LENGTH_LONG).show();
                    if(refreshing) {
                        //与下拉刷新相结合
                        listView.onRefreshComplete();
                        refreshing = false;
                    }
                    if(lastVoiceId == -1) lastVoiceId = 0;
                }
            }
            else if (id == 2) {
                JSONObject packet = new JSONObject(response);
                int status = packet.getInt("state");
                if (status == 0) {
                    JSONArray arr = packet.getJSONArray("arr");
                    // An empty array leaves the list and lastVoiceId unchanged.
                    if (arr.length() == 0) return;
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject item = arr.getJSONObject(i);
                        ContentEntry entry = new ContentEntry();
                        entry.setVoiceId(item.getString("VoiceId"));
                        entry.setPath(item.getString("Path"));
                        entry.setCreateTime(item.getString("CreateTime"));
                        if(item.getString("Source").equals("1")) {
                            entry.setMine(false);
                        }
                        else {
                            entry.setMine(true);
                        }
                        // A missing Length is shown as "6"; the history branch requires the field
                        // instead.
                        entry.setLength(item.optString("Length", "6"));
                        // Updated for each item, so after the loop it holds the last appended id,
                        // and the next poll starts after it.
                        lastVoiceId = Integer.parseInt(entry.getVoiceId());
                        messages.add(entry);
                    }
                    adapter.notifyDataSetChanged();
                    listView.setSelection(listView.getCount() - 1);
                }

            }
            else if (id == 1) {
                JSONObject packet = new JSONObject(response);
                int status = packet.getInt("state");
                if (status == 0) {
                    ContentEntry entry = new ContentEntry();
                    // VoiceId and Path come from the server; the time is local.
                    entry.setVoiceId(packet.getString("VoiceId"));
                    entry.setCreateTime(currentTime());
                    entry.setPath(packet.getString("Path"));
                    // IsRead is optional and is stored as the hint only when present.
                    if (packet.has("IsRead")) {
                        entry.setHint(packet.getString("IsRead"));
                    }
                    entry.setMine(true);
                    // The length is kept as whole seconds, for example 3.7f becomes 3. The note
                    // values are 1 for voice, 2 for image and 3 for text. The image and text
                    // branches reuse recordLength from the last voice sent.
                    entry.setLength(String.valueOf((int) recordLength));
                    entry.setNote("1");
                    messages.add(entry);
                    adapter.notifyDataSetChanged();
                    listView.setSelection(listView.getCount() - 1);
                }
            }
            else if (id == 3) {
                JSONObject packet = new JSONObject(response);
                int status = packet.getInt("state");
                if (status == 0) {
                    ContentEntry entry = new ContentEntry();
                    // The image reply names its id imgID.
                    entry.setVoiceId(packet.getString("imgID"));
                    entry.setCreateTime(currentTime());
                    entry.setPath(packet.getString("Path"));
                    if (packet.has("IsRead")) {
                        entry.setHint(packet.getString("IsRead"));
                    }
                    entry.setMine(true);
                    entry.setLength(String.valueOf((int) recordLength));
                    entry.setNote("2");
                    messages.add(entry);
                    adapter.notifyDataSetChanged();
                    listView.setSelection(listView.getCount() - 1);
                    Integer.parseInt(entry.getVoiceId());

                }
            }
            else if (id == 4) {
                Log.d("print","=====talk==="+response);
                JSONObject packet = new JSONObject(response);
                int status = packet.getInt("state");
                if (status == 0) {
                    String path = packet.getString("Path");
                    ContentEntry entry = new ContentEntry();
                    // The text reply names its id "id"; its Path is stored as well.
                    entry.setVoiceId(packet.getString("id"));
                    entry.setCreateTime(currentTime());
                    entry.setMine(true);
                    if (packet.has("IsRead")) {
                        entry.setHint(packet.getString("IsRead"));
                    }
                    entry.setLength(String.valueOf((int) recordLength));
                    entry.setNote("3");
                    entry.setPath(path);
                    messages.add(entry);
                    adapter.notifyDataSetChanged();
                    listView.setSelection(listView.getCount() - 1);
                }
            }
            else if(id == 5) {
                // This reply is plain text, not JSON. The values -1 to -5 are error codes shown as
                // toasts; any other value is the new command's id.
                if(response.equals("-1")) {
                    Toast.makeText(this, R.string.no_permission, Toast.LENGTH_LONG).show();
                }
                else if(response.equals("-2")) {
                    Toast.makeText(this, R.string.has_sent_one, Toast.LENGTH_LONG).show();
                }
                else if(response.equals("-3")) {
                    Toast.makeText(this, R.string.server_error, Toast.LENGTH_LONG).show();
                }
                else if(response.equals("-4")) {
                    Toast.makeText(this, R.string.device_offline, Toast.LENGTH_LONG).show();
                }
                else if(response.equals("-5")) {
                    Toast.makeText(this, R.string.device_not_online, Toast.LENGTH_LONG).show();
                }
                else {
                    // Shows the loading dialog and replaces any earlier timeout with a fresh 50 s
                    // one.
                    showLoadingHandler.sendEmptyMessage(0);
                    if(timer != null) {
                        timer.cancel();
                        timer.purge();
                    }
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the Timer's own thread, so Looper.prepare is
                            // needed before a Toast can be made there. The failure toast shows
                            // only if the dialog is still open, which means no result came in.
                            Looper.prepare();
                            if(loadingDialog != null) {
                                Toast.makeText(VoiceComm.this, R.string.command_sent_failed, Toast.LENGTH_LONG).show();
                                dismissLoadingHandler.sendEmptyMessage(0);
                            }
                            timer = null;
                            Looper.loop();
                        }
                    }, 50000);
                    // Resets the poll count, keeps the id for GetResponse and makes the first poll
                    // right away.
                    retryCount = 1;
                    commandId = Integer.parseInt(response);
                    pollHandler.sendEmptyMessage(0);
                }
            }
            else if(id == 6) {
                JSONObject packet = new JSONObject(response);
                int status = packet.getInt("state");
                if(status == 0) {
                    // Any nonzero isResponse means the device answered, which is reported as
                    // success.
                    int isResponse = packet.getInt("isResponse");
                    if(isResponse == 0) {
                        // retryCount starts at 1 when the command is accepted, so at most three
                        // GetResponse polls are made, each spaced 5 s apart. After the third poll
                        // still reports isResponse 0, the command is reported as failed. That is
                        // about 10 s of waiting, well inside the 50 s timeout. The next poll is
                        // posted for later, so the screen is not held while waiting.
                        if(retryCount < 3) {
                            retryCount++;
                            pollHandler.sendEmptyMessageDelayed(0, 5000);
                        }
                        else {
                            resultHandler.sendEmptyMessage(0);
                        }
                    }
                    else {
                        resultHandler.sendEmptyMessage(1);
                    }
                }
                else if(status == 2002) {
                    if(timer != null) {
                        timer.cancel();
                        timer.purge();
                    }
                    dismissLoadingHandler.sendEmptyMessage(0);
                    Toast.makeText(VoiceComm.this, R.string.no_content, Toast.LENGTH_LONG).show();
                }
                else {
                    if(timer != null) {
                        timer.cancel();
                        timer.purge();
                    }
                    dismissLoadingHandler.sendEmptyMessage(0);
                    Toast.makeText(VoiceComm.this, R.string.operation_failed, Toast.LENGTH_LONG).show();
                }
            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public void cropImage(Uri uri) {
        // On Android N and later, the read flag lets the crop app open a content Uri from
        // FileProvider or the gallery.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // The 19:32 ratio matches the 380 by 640 output, since 380 is 19 times 20 and 640 is 32
        // times 20.
        intent.putExtra("aspectX", 19);
        intent.putExtra("aspectY", 32);
        intent.putExtra("outputX", 380);
        intent.putExtra("outputY", 640);
        // With return-data false, the crop is written to the EXTRA_OUTPUT file instead of coming
        // back as a bitmap in the intent.
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        // A new name replaces the capture's, so the crop writes a separate file and
        // loadPickedImage reads the crop result, not the original photo.
        photoName = "image" + timestamp() + ".png";
        VoiceComm.ensureDirectory(Environment
                .getExternalStorageDirectory() + "/AIBEILE_ImagePath");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                Environment.getExternalStorageDirectory()
                        + "/AIBEILE_ImagePath", photoName)));
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.PNG.toString());
        // Request code 2 leads to loadPickedImage.
        startActivityForResult(intent, 2);
    }

    public static void ensureDirectory(String upath) {
        File file;
        try {
            file = new File(upath);
            if (!file.exists()) {
                // mkdir creates only the last folder level, so the parent must already exist. Any
                // exception here is ignored.
                file.mkdir();
                System.out.println("no exists");
            } else {
                System.out.println("exists");
            }
        } catch (Exception e) {
        }
    }

    private void loadPickedImage(final Intent data) {
        try {
            Bitmap bm = null;
            // Reads the crop output named by photoName; the intent argument is not used. A missing
            // file throws FileNotFoundException, which is logged, and nothing is sent.
            bm = BitmapFactory.decodeStream(new FileInputStream(Environment
                    .getExternalStorageDirectory()
                    + "/AIBEILE_ImagePath/" + photoName));
            // Shrunk by compressToLimit, then encoded as PNG and turned to hex before sendImage
            // reads imgHex.
            bm = BitmapUtils.compressToLimit(bm);
            byte[] bytes = bitmapToPng(bm);
            this.imgHex = bytesToHex(bytes);
            sendImage();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    public byte[] bitmapToPng(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value of 50.
        bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
        return baos.toByteArray();
    }

    public static String bytesToHex(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Works like bytesToHexLength over the whole array, returning null for null or empty
        // input.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    private void sendCommand(String command, String param) {
        // Reply id 5. The stored login name, password and login mode are sent with the device id,
        // the command and its parameter.
        HttpRequest request = new HttpRequest(this, 5, true, "SendCommand");
        HashMap<String, Object> params = new HashMap<>();
        params.put("loginName", PreferenceStore.getInstance().getString("LoginName"));
        params.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
        params.put("loginType", PreferenceStore.getInstance().getInt("LoginMode"));
        params.put("deviceId", deviceId);
        params.put("commandType", command);
        params.put("commandParam", param);
        request.addListener(this);
        request.executeAsync(params);
    }
}
