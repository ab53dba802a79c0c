/*
 * Tapping a row also starts a 500 ms timer task that flips that row's avatar through three playing
 * frames while the shared player runs, and back to an idle image once it stops, with the image
 * changes carried by AnimHandler. Tapping the clip that is already playing stops it instead. A
 * long press opens a confirm dialog that asks the server to delete the clip and, on success, drops
 * it from the list. Timer, handler, dialog and playing path are single fields, so only one clip
 * animates and only one dialog is open at a time.
 */
package com.app.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yw.audio.AudioDownloader;
import com.yw.lkgps2.R;
import com.yw.model.ContentEntry;
import com.yw.views.ConfirmDialog2;
import com.yw.views.MessageToast;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lists voice clips with one of two row layouts, picked by isMine(). A row click downloads the
 * clip on a worker thread and hands the result to playHandler, which plays it through the one
 * shared MediaPlayer.
 */
public class VoiceRecordAdapter extends BaseAdapter {

	ConfirmDialog2 dialog;
	/**
	 * Tags the delete request; replies carrying another request code are ignored.
	 */
	int requestCode = 1;
	Timer timer = null;
	TimerTask timerTask = null;
	/**
	 * Last frame index sent while playing; it advances through 2, 0, 1 and so on from its start
	 * value of 1.
	 */
	int frame = 1;
	AnimHandler animHandler = null;//用于在播放时做动画的handler
	/**
	 * Path of the clip the player was last started on, or empty when none; playRecord compares
	 * against it to toggle playback.
	 */
	String playingPath = "";

	private List<ContentEntry> voices;
	private LayoutInflater inflater;
	private Activity activity;

	/**
	 * One player for the whole adapter, so starting a clip stops any other.
	 */
	private MediaPlayer player = new MediaPlayer();

	public VoiceRecordAdapter(Activity activity, List<ContentEntry> voices) {
		this.activity = activity;
		this.voices = voices;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return voices.size();
	}

	@Override
	public Object getItem(int position) {
		return voices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (voices.get(position).isMine()) {
			return 0;
		}
		return 1;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ContentEntry voice = voices.get(position);
		boolean mine = voice.isMine();

		// A new row view is inflated on every call from the layout matching the entry's view type;
		// convertView is not reused.
		if (mine) {
			view = inflater.inflate(R.layout.item_voice_mine, null);
		} else {
			view = inflater.inflate(R.layout.item_voice_other, null);
		}

		final ViewHolder holder = new ViewHolder();
		holder.title = (TextView) view.findViewById(R.id.tv_time);
		holder.avatar = (ImageView) view.findViewById(R.id.iv_avatar);
		ImageView voiceIcon = (ImageView) view.findViewById(R.id.img_icon);
		TextView durationView = (TextView) view.findViewById(R.id.tv_duration);
		holder.duration = (TextView) view.findViewById(R.id.tv_label);
		holder.container = (RelativeLayout) view.findViewById(R.id.rl_bubble);
		ImageView voiceImageView = (ImageView) view.findViewById(R.id.iv_voice);

		holder.mine = mine;

		// 显示时间
		holder.duration.setText(EllipsisHelper.ellipsize(4, ""));
		holder.title.setText(voice.getCreateTime());
		holder.avatar.setImageBitmap(null);

		if (holder.mine) {
			holder.avatar.setImageResource(R.drawable.voice_avatar);
		} else {
			holder.avatar.setImageResource(R.drawable.voice_avatar);
		}

		// getLength() carries the clip length in seconds as text; a non-numeric value throws
		// NumberFormatException here.
		int duration = Integer.valueOf(voice.getLength());//语音秒数
		holder.container.setTag(voice.getPath());
		if (holder.container != null) {
			if (holder.container.getTag().equals(voice.getPath())) {
				ViewGroup.LayoutParams layoutParams = holder.container.getLayoutParams();
				// Bubble width is 50 px per second, clamped to 200..450: 3 s gives 200, 6 s gives
				// 300, 12 s gives 450.
				if (duration * 50 > 450) {
					layoutParams.width = 450;
				} else if (duration * 50 < 200) {
					layoutParams.width = 200;
				} else {
					layoutParams.width = 50 * duration;
				}
				holder.container.setLayoutParams(layoutParams);
			}
		}
		holder.avatar.setTag(voice.getPath());
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The animation is attached to this row's avatar view and starts before the
				// download finishes.
				startAnimation(holder.avatar, holder.mine);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// A download result of -1 is passed on as what = -1, which playHandler
						// ignores; otherwise what carries the entry's numeric voiceId, and the data
						// the local file name that playHandler plays.
						Message message = new Message();
						String url = voices.get(position).getPath();
						String[] names = url.split("/");
						// The last segment of the path is the local file name, e.g.
						// "x/y/12.amr" gives "12.amr".
						String name = names[names.length - 1];
						int result = AudioDownloader.download(voices.get(position).getPath(), "TestRecord/", name);
						if (result == -1) {
							message.what = result;
						} else {
							message.what = Integer.valueOf(voices.get(position).getVoiceId());
							Bundle data = new Bundle();
							data.putString("name", name);
							message.setData(data);
						}
						playHandler.sendMessage(message);
					}
				}).start();
			}
		});
		holder.container.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showDeleteDialog(position);
				// Returning false reports the long press as not consumed.
				return false;
			}
		});
		return view;
	}

	/**
	 * Per-row view references, built anew for each getView call and captured by that row's click
	 * listener.
	 */
	public class ViewHolder {
		public TextView title;
		public TextView duration;
		public RelativeLayout container;
		public ImageView avatar;
		public boolean mine;
	}

	/**
	 * Bound to the looper of the thread that constructs it, it swaps one view's image: what 0 to 2
	 * show the playing frames, and 3 or any other value shows the idle image, each from the mine
	 * or other drawable set.
	 */
	class AnimHandler extends Handler {
		ImageView voiceImg;
		boolean other;

		public AnimHandler(ImageView voiceImg, boolean mine) {
			super();
			this.voiceImg = voiceImg;
			this.other = !mine;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what)
			{
				case 0:
					voiceImg.setImageResource(other ? R.drawable.voice_other_play1 : R.drawable.voice_mine_play1);
					break;
				case 1:
					voiceImg.setImageResource(other ? R.drawable.voice_other_play2 : R.drawable.voice_mine_play2);
					break;
				case 2:
					voiceImg.setImageResource(other ? R.drawable.voice_other_play3 : R.drawable.voice_mine_play3);
					break;
				case 3:
					voiceImg.setImageResource(other ? R.drawable.voice_other_idle : R.drawable.voice_mine_idle);
					break;
				default:
					voiceImg.setImageResource(other ? R.drawable.voice_other_idle : R.drawable.voice_mine_idle);
					break;
			}
		}

	}
	
	/**
	 * Cancels and clears both timer and task; calling it with nothing running does nothing.
	 */
	private void stopTimer(){
		if (timer != null){
			timer.cancel();
			timer = null;
		}
		if (timerTask != null){
			timerTask.cancel();
			timerTask = null;
		}
	}

	//显示删除录音
	private void showDeleteDialog(final int position) {
		// Only one delete dialog is open at a time; an earlier one is cancelled first. On confirm,
		// DelDeviceVoice is sent with the entry's voiceId as VoiceID, and only the reply "1" removes
		// the entry at position and refreshes the list.
		if (dialog != null) {
			dialog.cancel();
		}
		dialog = new ConfirmDialog2(activity, R.string.sure_del);
		dialog.show();
		// 确定
		dialog.confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击删除
                HttpRequest request = new HttpRequest(activity, requestCode, true, "DelDeviceVoice");
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("VoiceID", Integer.valueOf(voices.get(position).getVoiceId()));
                request.addListener(new HttpRequest.ResponseListener() {

                    @Override
                    public void onResponse(String url, int requestCode, String response) {
                        if (requestCode == VoiceRecordAdapter.this.requestCode) {
                            if (response.equals("1")) {
                            	MessageToast.makeText(R.string.delete_success).show();
                            	voices.remove(position);
                            	notifyDataSetChanged();
                            } else {
                            	MessageToast.makeText(R.string.del_fail).show();
                            }
                        }
                    }
                });
                request.executeAsync(params);
                dialog.dismiss();
			}
		});
	}
	
	private void startAnimation(final ImageView avatar, boolean mine){
		// Stopping the old timer and sending idle to the old handler leaves the previously tapped
		// row at rest before this row starts animating.
		stopTimer();
		timer = new Timer();
		if (animHandler != null) {
			Message msg = new Message();
			msg.what = 3;
			animHandler.sendMessage(msg);
		}
		animHandler = new AnimHandler(avatar, mine);
		timerTask = new TimerTask() {
			// Per-task flag: the task stops itself only after it has seen playback, so while the
			// download is still running it keeps sending idle frames instead of ending at once.
			boolean wasPlaying = false;

			@Override
			public void run() {
				if (player.isPlaying()) {
					wasPlaying = true;
					// With frame starting at 1, successive ticks send 2, 0, 1, 2 and so on.
					frame = (frame+1) % 3;
					Message msg = new Message();
					msg.what = frame;
					animHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 3;
					animHandler.sendMessage(msg);
					if (wasPlaying) {
						stopTimer();
					}
				}
			}
		};
		timer.schedule(timerTask, 0, 500);
	}
	
	/**
	 * Created with the adapter, so it handles messages on the looper of the thread that builds the
	 * adapter.
	 */
	private Handler playHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what != -1) {
				// The folder here matches the TestRecord/ folder name passed to the download call,
				// joined under the app files directory.
				VoiceRecordAdapter.this.playRecord(App.getInstance().getContext().getFilesDir().getAbsolutePath() + "/TestRecord/" + msg.getData().getString("name"));
			}
		}
	};
	
	private void playRecord(String path){
		try {
			// A tap on the clip already playing stops it and clears playingPath; the same path
			// when not playing returns without restarting.
			if (playingPath.equals(path)) {
				if (player.isPlaying()) {
					player.stop();
					playingPath = "";
				}
				return ;
			}
			if (player.isPlaying()) {
				player.stop();
			}
			player.reset();
			player.setDataSource(path);
			player.prepare();
			player.start();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Clearing on completion lets the same clip be played again by a later tap.
					playingPath = "";
				}
			});
			playingPath = path;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stopPlayback(){
		if (player.isPlaying()) {
			player.stop();
		}
	}

}
