/*
 * Drives a VoiceRecorder from touch. A press sets up and starts the recorder and notes the time; a
 * release or cancel stops it, then either deletes the clip or reports it. setAudioRecord must be
 * called before the first touch, and setOnFinish before any press that lasts a second or more.
 */
package com.app.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.yw.lkgps2.R;
import com.yw.views.MessageToast;

/**
 * Press and hold to record a voice clip through a VoiceRecorder; release ends it and hands the
 * file and its length in seconds to the listener. A press shorter than a second is dropped.
 */
public class RecordButton extends Button {

	private VoiceRecorder recorder;
	private OnFinishListener listener;
	private long startTime;

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText(R.string.hold_and_spreak);
	}

	public void setAudioRecord(VoiceRecorder recorder) {
		this.recorder = recorder;
	}

	public void setOnFinish(OnFinishListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setText(R.string.release_comletion);
			recorder.setUpRecorder();
			recorder.startRecording();
			startTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setText(R.string.hold_and_spreak);
			recorder.stopRecording();
			// Elapsed wall time in seconds. For example, 1450 ms gives 1.45, which is kept, while
			// 900 ms gives 0.9, which is deleted.
			float seconds = (System.currentTimeMillis() - startTime) / 1000f;
			if (seconds < 1) {
				recorder.deleteRecordFile();
				MessageToast.makeText(R.string.record_too_short).show();
			} else {
				// The reported path is getFilesDir()/TestRecord/ followed by the recorder's file
				// name.
				listener.onFinish(getContext().getFilesDir().getAbsolutePath() + "/TestRecord/" + recorder.getFullName(), seconds);
			}
			break;
		}
		return true;
	}

	public interface OnFinishListener {
		void onFinish(String path, float seconds);
	}
}
