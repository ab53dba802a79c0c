/*
 * Records microphone audio as AMR narrow-band into one fixed file, SendVoice.amr, in a TestRecord
 * folder under app files. Calls go setUpRecorder, then startRecording, then stopRecording.
 * setUpRecorder deletes the previous recording and builds a new MediaRecorder each time.
 */
package com.app.utils;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 录音工具类
 */
public class VoiceRecorder implements Callback {

	private String filePath;
	private boolean recording;
	private String fileName;
	private MediaRecorder recorder;

	public VoiceRecorder() {
		filePath = App.getInstance().getContext().getFilesDir().getAbsolutePath() + "/" + "TestRecord";
		recording = false;
	}

	public void deleteRecordFile() {
		File file = new File(filePath + "/" + fileName + ".amr");
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Returns 0 when not recording or when the read throws. Otherwise it returns the recorder's
	 * peak amplitude since the previous read.
	 */
	public double getAmplitude() {
		if (!recording) {
			return 0;
		}
		int amplitude = 0;
		try {
			amplitude = recorder.getMaxAmplitude();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return amplitude;
	}

	public String getFullName() {
		return fileName + ".amr";
	}

	public void setUpRecorder() {
		File f = new File(filePath);
		if (!f.exists()) {
			f.mkdir();
		}
		fileName = "SendVoice";
		deleteRecordFile();
		recorder = new MediaRecorder();
		recorder.setOutputFile(filePath + "/" + fileName + ".amr");
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	}

	public void startRecording() {
		if (recording) {
			return;
		}
		// If prepare or start fails, the recorder is released and recording stays false.
		try {
			recorder.prepare();
			recorder.start();
			recording = true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			recorder.release();
		} catch (IOException e) {
			e.printStackTrace();
			recorder.release();
		}
	}

	public void stopRecording() {
		if (recording) {
			try {
				recorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Release runs even when stop throws, and the flag is cleared so a new setUpRecorder
			// and start can follow.
			recorder.release();
			recording = false;
		}
	}

}
