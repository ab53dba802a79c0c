/*
 * Shows the signed-in user's profile, lets each text field be edited through a dialog, and
 * replaces the avatar through a camera or album pick followed by a system crop. onCreate fills
 * user from UserDao and starts a GetUserInfo request whose reply, in onResponse, refreshes user,
 * preferences and the database. Edits go through updateUserField, which posts the whole record and
 * applies only the changed field once the server accepts it. The avatar path runs onClick,
 * onActivityResult (request 0 or 1), startCrop (request 2), handleCropResult, then uploadPhoto,
 * with photoName and encodedPhoto carrying state between those steps.
 */
package com.yw.lkgps2;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.database.UserDao;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.app.utils.App;
import com.app.utils.BitmapUtils;
import com.app.utils.PreferenceStore;
import com.app.utils.HttpRequest;
import com.yw.views.ActionSheetDialog;
import com.yw.views.CircularImageView;
import com.yw.views.EditDialog;
import com.yw.views.MessageToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the response listener for loadUserInfo and uploadPhoto.
 */
public class UserInfo extends BaseActivity implements View.OnClickListener,HttpRequest.ResponseListener{

	private CircularImageView avatarView;
	private TextView nameView;
	private TextView loginNameView;
	/*联系人*/
	private TextView contactView;
	private TextView cellPhoneView;
	private TextView emailView;
	private TextView addressView;
	/**
	 * Hex text of the cropped avatar as PNG; set by handleCropResult just before uploadPhoto sends
	 * it, and emptied after the server accepts the photo.
	 */
	private String    encodedPhoto;
	
	private   Activity      activity;
	/**
	 * Profile model shared by the views, the edit dialogs and both response handlers; first filled
	 * by refreshViews(true) in onCreate.
	 */
	private   com.yw.model.UserInfo       user;
	private   UserDao       userDao;
	/**
	 * File name of the camera shot under external storage; kept in the saved state so
	 * onActivityResult can still find the file if the activity is recreated while the camera runs.
	 */
	private String photoName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		if(savedInstanceState!=null){
			photoName=savedInstanceState.getString("photoName");
		}
		App.getInstance().addActivity(this);
		activity       =this;
		
		userDao=new UserDao();
		findViewById(R.id.iv_header_back).setOnClickListener(this);
		findViewById(R.id.iv_header_setting).setOnClickListener(this);
		findViewById(R.id.userinfo_contact).setOnClickListener(this);
		findViewById(R.id.userinfo_phone).setOnClickListener(this);
		findViewById(R.id.userinfo_email).setOnClickListener(this);
		findViewById(R.id.userinfo_address).setOnClickListener(this);
		
		avatarView=(CircularImageView) findViewById(R.id.iv_userinfo_avater);
		avatarView.setOnClickListener(this);
		/*====头像设置部分===*/
		File file=new File(PreferenceStore.avatarFilePath);
		// A set avatar flag shows the stored file, falling back to the headimg drawable when the
		// file is gone; without the flag the style's default avatar is used.
		if(PreferenceStore.getInstance().isHeadPortraitSet()){
			if(file.exists()){
				avatarView.setImageURI(Uri.fromFile(file));
			}else{
				avatarView.setImageResource(R.drawable.headimg);
			}
		}else{
			avatarView.setImageResource(App.getInstance().getStyleConfig().getDefaultAvatarRes());
		}
		nameView=(TextView) findViewById(R.id.userinfo_name_view);
		nameView.setOnClickListener(this);
		loginNameView=(TextView) findViewById(R.id.userinfo_login_name_view);
		contactView=(TextView) findViewById(R.id.userinfo_contact_view);
		cellPhoneView=(TextView) findViewById(R.id.userinfo_phone_view);
		emailView=(TextView) findViewById(R.id.userinfo_email_view);
		addressView=(TextView) findViewById(R.id.userinfo_address_view);
		
		// The GetUserInfo request is started first; refreshViews(true) then loads user from the
		// database and fills the views, and the server reply later updates them again through
		// onResponse.
		loadUserInfo();
		refreshViews(true);
		applyBackgrounds();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key uses the same slide-out animation as the header back button, and returning
		// true keeps the default handling from also finishing the activity.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
        	finishWithAnimation(R.anim.slide_right_in, R.anim.slide_right_out);
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		// Text rows open an EditDialog prefilled with the current user value; the avatar opens a
		// camera or album choice.
		switch(v.getId()){
		case R.id.iv_header_back:
			finishWithAnimation(R.anim.slide_right_in, R.anim.slide_right_out);
			break;
		case R.id.userinfo_name_view:
			EditDialog nameDialog=new EditDialog(activity, R.string.user_nick, InputType.TYPE_CLASS_TEXT);
			nameDialog.setText(user.getUserName());
			nameDialog.setOnETClickListener(new EditDialog.OnEditConfirmListener() {
				@Override
				public void onConfirm(String text) {
					// Empty input is dropped, so no field can be cleared from this screen; the old
					// value is passed so updateUserField can skip unchanged text.
					if(!TextUtils.isEmpty(text)){
						updateUserField(R.string.user_nick,text,user.getUserName());
					}
				}
			});
			nameDialog.show();
			// The 20-character limit is set on the dialog's input after show(), and only the
			// nickname dialog gets one.
			nameDialog.input.setFilters(new InputFilter[]{
				new	InputFilter.LengthFilter(20)
			});
			break;
		case R.id.userinfo_contact:
			EditDialog contactDialog=new EditDialog(activity, R.string.contact_person, InputType.TYPE_CLASS_TEXT);
			contactDialog.setText(user.getFirstName());
			contactDialog.setOnETClickListener(new EditDialog.OnEditConfirmListener() {
				@Override
				public void onConfirm(String text) {
					if(!TextUtils.isEmpty(text)){
						updateUserField(R.string.contact_person,text,user.getFirstName());
					}
				}
			});
			contactDialog.show();
			break;
		case R.id.userinfo_phone:
			EditDialog phoneDialog=new EditDialog(activity, R.string.user_cellphone, InputType.TYPE_CLASS_PHONE);
			phoneDialog.setText(user.getCellPhone());
			phoneDialog.setOnETClickListener(new EditDialog.OnEditConfirmListener() {
				@Override
				public void onConfirm(String text) {
					if(!TextUtils.isEmpty(text)){
						updateUserField(R.string.user_cellphone, text, user.getCellPhone());
					}
				}
			});
			phoneDialog.show();
			break;
		case R.id.userinfo_address:
			EditDialog    addressDialog=new EditDialog(activity, R.string.address1, InputType.TYPE_CLASS_TEXT);
			addressDialog.setText(user.getAddress());
			addressDialog.setOnETClickListener(new EditDialog.OnEditConfirmListener() {
				@Override
				public void onConfirm(String text) {
					if(!TextUtils.isEmpty(text)){
						updateUserField(R.string.address1, text, user.getAddress());
					}
				}
			});
			addressDialog.show();
			break;
		case R.id.userinfo_email:
			EditDialog emailDialog=new EditDialog(activity, R.string.user_email, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			emailDialog.setText(user.getPrimaryEmail());
			emailDialog.setOnETClickListener(new EditDialog.OnEditConfirmListener() {
				@Override
				public void onConfirm(String text) {
					if(!TextUtils.isEmpty(text)){
						updateUserField(R.string.user_email, text, user.getPrimaryEmail());
					}
				}
			});
			emailDialog.show();
			break;
		case R.id.iv_userinfo_avater:
			// A photo from the camera returns under request 0 and one from the album under 1.
			final ActionSheetDialog chooseDialog=new ActionSheetDialog(activity, R.string.select_photo);
			chooseDialog.show();
			chooseDialog.firstItem.setText(R.string.camera);
			chooseDialog.secondItem.setText(R.string.photo_album);
			chooseDialog.firstItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chooseDialog.cancel();
					// Names the shot by the current millisecond time plus .jpg; onActivityResult
					// rebuilds the same path from this field, so both must use
					// getExternalStorageDirectory.
					photoName=System.currentTimeMillis()+".jpg";
					Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// FileProvider needs a provider declared with the authority package name plus
					// .fileprovider, or getUriForFile throws.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, getPackageName()+".fileprovider", new File(Environment.getExternalStorageDirectory(), photoName)));
					startActivityForResult(intent, 0);
				}
			});
			chooseDialog.secondItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chooseDialog.cancel();
					Intent intent=new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, 1);
				}
			});
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("photoName", photoName);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handled before the null check because a camera started with EXTRA_OUTPUT may return no
		// Intent; the image is read from the file instead, and cropping starts only when the file
		// exists.
		if (requestCode == 0) {
			// 压缩保存的照片，然后调用系统的裁剪程序
			BitmapUtils.compressAndSave(photoName);
			File f=new File(Environment.getExternalStorageDirectory() + "/"+photoName);
			if (f.exists()) {
				Uri uri = FileProvider.getUriForFile(this, getPackageName()+".fileprovider", f);
				startCrop(uri);
			}
		}
		// Album picks and crop results both carry their payload in data, so without it nothing
		// more can be done.
		if (data == null) {
			return;
		} else {
			if (requestCode == 1) { // 裁剪返回的图片
				Uri uri = data.getData();
				startCrop(uri);
			} else if (requestCode == 2) { // 裁剪结果
				handleCropResult(data);
			}
		}
	} 
	/**
	 * Asks the system crop activity for a square crop and, through return-data, for the bitmap in
	 * the result extras under data, which handleCropResult reads after request code 2 returns.
	 */
	public void startCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// The read grant lets the crop app open the FileProvider URI built for camera shots.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 128);// 输出图片大小
		intent.putExtra("outputY", 128);
		intent.putExtra("return-data", true);
		
		startActivityForResult(intent, 2);
	}
	private void handleCropResult(Intent data) {
		// Missing extras mean no bitmap came back, so nothing is uploaded.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap bmp = (Bitmap) extras.getParcelable("data");
			// The bitmap becomes PNG bytes and then lowercase hex text, which uploadPhoto sends as
			// the photo field.
			byte[] bitmapBytes=compressBitmap(bmp);
			encodedPhoto=toHexString(bitmapBytes);
			uploadPhoto();
		}
	}
	public  byte[] compressBitmap(Bitmap bm){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 50 does not change the output.
		bm.compress(Bitmap.CompressFormat.PNG, 50, baos);
		return baos.toByteArray();
	}
	/**
	 * Writes two lowercase hex digits per byte; null or empty input gives null rather than an
	 * empty string. For bytes {10, -1}: 10 gives a, padded to 0a, and -1 masked with 0xFF is 255,
	 * giving ff, so the result is 0aff.
	 */
	public static String toHexString(byte[]bytearray) {
		StringBuilder sb=new StringBuilder("");
		if(bytearray == null || bytearray.length <= 0)  
			return null;  
		for(int i =0;i<bytearray.length;i++){
			String value=Integer.toHexString(bytearray[i]&0xFF);
			// Values below 16 give one digit and need a leading zero to keep two characters per
			// byte.
			if(value.length()<2){
				sb.append(0);
			}
			sb.append(value);
		}
		return sb.toString();
	}
    /**
     * With obtainUser true, reloads user from UserDao by the SelectUserID preference before
     * filling the views; false just redraws the current object, as after the GetUserInfo reply.
     * The login name comes from preferences, not from user.
     */
    private void refreshViews(boolean obtainUser){
    	if(obtainUser){
    		user=userDao.loadUser(PreferenceStore.getInstance().getInt("SelectUserID"));
    	}
    	nameView.setText(user.getUserName());
    	loginNameView.setText(PreferenceStore.getInstance().getString("LoginName"));
    	contactView.setText(user.getFirstName());
    	cellPhoneView.setText(user.getCellPhone());
    	emailView.setText(user.getPrimaryEmail());
    	addressView.setText(user.getAddress());
	}
    private void loadUserInfo(){
    	// Flag 0 selects the profile branch in onResponse; the stored login name, password and
    	// login mode identify the account.
    	HttpRequest client=new HttpRequest(activity, 0, false, "GetUserInfo");
		HashMap<String, Object> props=new HashMap<String, Object>();
		props.put("loginName",PreferenceStore.getInstance().getString("LoginName"));
		props.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		props.put("loginType",PreferenceStore.getInstance().getInt("LoginMode"));
		client.addListener(this);
		client.executeAsync(props);
	}
    private void uploadPhoto(){
    	// Sends encodedPhoto under flag 1, whose reply onResponse uses to swap the avatar URL.
    	HttpRequest client=new HttpRequest(activity, 1, true, "UpdateUserHeadPhoto");
		HashMap<String, Object> props=new HashMap<String, Object>();
		props.put("loginName",PreferenceStore.getInstance().getString("LoginName"));
		props.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		props.put("photo", encodedPhoto);
		client.addListener(this);
		client.executeAsync(props);
	}
    private void applyBackgrounds(){
		findViewById(R.id.rl_userinfo_panel_top).setBackgroundResource(App.getInstance().getStyleConfig().getLoginBackgroundRes());
		findViewById(R.id.ll_userinfo_panel_bottom).setBackgroundResource(App.getInstance().getStyleConfig().getBarBackgroundRes());
	}
    /**
     * Posts the full editable record, taking value for fieldId and the current user values for the
     * other four, so the server always receives all five. Example: editing the phone to 555 sends
     * cellPhone 555 with userName, contact, primaryEmail and address1 unchanged. Equal text
     * returns early without a request; fieldId is the dialog's title string resource.
     */
    private void updateUserField(final int fieldId,final String value,final String oldValue){
		if(value.equals(oldValue)){
			return;
		}
		HttpRequest client=new HttpRequest(activity, 2, true, "UpdateUserInfo");
		HashMap<String, Object> props=new HashMap<String, Object>();
		props.put("loginName",PreferenceStore.getInstance().getString("LoginName"));
		props.put("password", PreferenceStore.getInstance().getString("LoginPwd"));
		props.put("loginType",PreferenceStore.getInstance().getInt("LoginMode"));
		if (R.string.user_nick==fieldId) {
			props.put("userName", value);
		}else{
			props.put("userName", user.getUserName());
		}
		if (R.string.contact_person==fieldId) {
			props.put("contact", value);
		}else{
			props.put("contact", user.getFirstName());
		}
		if (R.string.user_cellphone==fieldId) {
			props.put("cellPhone", value);
		}else{
			props.put("cellPhone", user.getCellPhone());
		}
		if (R.string.user_email==fieldId) {
			props.put("primaryEmail", value);
		}else{
			props.put("primaryEmail", user.getPrimaryEmail());
		}
		if (R.string.address1==fieldId) {
			props.put("address1", value);
		}else{
			props.put("address1", user.getAddress());
		}
		// This request uses its own listener rather than the activity, whose onResponse has no
		// flag 2 branch.
		client.addListener(new HttpRequest.ResponseListener() {
			@Override
			public void onResponse(String url, int flag, String responseBody) {
				JSONObject jsonResult;  
				try {
					 jsonResult=new JSONObject(responseBody);
					 if(flag==2){
						 // Only a Code of 1 changes anything: the matching user setter, view and
						 // database column are updated together; any other code shows the failure
						 // toast.
						 if(jsonResult.getInt("Code")==1){
							 //update the View
							 ContentValues values=new ContentValues();
							 if (R.string.user_nick==fieldId) {
								values.put("UserName", value);
								user.setUserName(value);
								nameView.setText(user.getUserName());
							}
							if (R.string.contact_person==fieldId) {
								values.put("FirstName", value);
								user.setFirstName(value);
								contactView.setText(user.getFirstName());
							}
							if (R.string.user_cellphone==fieldId) {
								values.put("CellPhone", value);
								user.setCellPhone(value);
								cellPhoneView.setText(user.getCellPhone());
							}
							if (R.string.user_email==fieldId) {
								values.put("PrimaryEmail", value);
								user.setPrimaryEmail(value);
								emailView.setText(user.getPrimaryEmail());
							}
							if (R.string.address1==fieldId) {
								values.put("Address", value);
								user.setAddress(value);
								addressView.setText(user.getAddress());
							}
							UserDao dao=new UserDao();
							dao.updateUserValues(user.getUserID(), values);
						 }else{
							 MessageToast.makeText(R.string.update_userinfo_failed).show();
						 }
					 }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		client.executeAsync(props);
	}
	@Override
	public void onResponse(String url, int flag, String responseBody) {
		JSONObject jsonResult;
		try {
			//将返回的结果 response转化为JSON Object
			 jsonResult=new JSONObject(responseBody);
			 if(flag==0){
				//returns  UserInfo Objects
				 if(jsonResult.getInt("Code")==1){
					 // Copies the profile fields from the reply into user; the server key Address1
					 // maps to setAddress.
					 user.setUserID(jsonResult.getInt("UserID"));
					 user.setUserName(jsonResult.getString("UserName"));
					 user.setLoginName(jsonResult.getString("LoginName"));
					 user.setHeadImg(jsonResult.getString("HeadImg"));
					 user.setFirstName(jsonResult.getString("FirstName"));
					 user.setCellPhone(jsonResult.getString("CellPhone"));
					 user.setPrimaryEmail(jsonResult.getString("PrimaryEmail"));
					 user.setAddress(jsonResult.getString("Address1"));
					 user.setIsSOS(jsonResult.getString("IsSOS"));
					 user.setIsVibrate(jsonResult.getString("IsVibrate"));
					 user.setIsOffLine(jsonResult.getString("IsOffLine"));
					 user.setIsLowbat(jsonResult.getString("IsLowbat"));
					 user.setIsPowerOff(jsonResult.getString("IsPowerOff"));
					 user.setIsEnter(jsonResult.getString("IsEnter"));
					 user.setIsExit(jsonResult.getString("IsExit"));
					 user.setIsExpired(jsonResult.getString("IsExpired"));
					 user.setIsOpen(jsonResult.getString("IsOpen"));
					 user.setIsSound(jsonResult.getString("IsSound"));
					 user.setIsShake(jsonResult.getString("IsShake"));	
					 
					 // The notification switches become true only when IsOpen, IsSound or IsShake
					 // is exactly 1.
					 PreferenceStore.getInstance().putBoolean("IsNoti", user.getIsOpen().equals("1"));
					 PreferenceStore.getInstance().putBoolean("IsNotiSound", user.getIsSound().equals("1"));
					 PreferenceStore.getInstance().putBoolean("IsNotiVibrate", user.getIsShake().equals("1"));
					 // The refreshed record is saved under SelectUserID, then refreshViews(false)
					 // redraws from memory instead of rereading the database.
					 userDao.updateUser(PreferenceStore.getInstance().getInt("SelectUserID"),user);
					 refreshViews(false);
				 }else{
					 MessageToast.makeText(R.string.get_userinfo_failed).show();
				 }
			 }else if(flag==1){
				 if(jsonResult.getInt("Code")==1){
					 // Drops the old avatar URL from the image loader's memory and disc caches
					 // before replacing it with PhotoUrl, so that URL's old image is no longer
					 // served from cache.
					 MemoryCacheUtil.removeFromCache(user.getHeadImg(), ImageLoader.getInstance().getMemoryCache());
					 DiscCacheUtil.removeFromCache(user.getHeadImg(), ImageLoader.getInstance().getDiscCache());
					 user.setHeadImg(jsonResult.getString("PhotoUrl"));
					 encodedPhoto="";//clear the data
				 }else{
					 MessageToast.makeText(R.string.update_userinfo_failed).show();
				 }
			 }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
