/*
 * Countdown that ignores ticks and, on finishing, calls the listener given to setOnFinishListener.
 */
package com.app.utils;

import android.os.CountDownTimer;

public class FinishCountDownTimer extends CountDownTimer {
	FinishListener finishListener;

	public FinishCountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	public interface FinishListener {
		void onCountdownFinished();
	}

	@Override
	public void onFinish() {
		// A listener must be set before the countdown ends, or this call throws.
		finishListener.onCountdownFinished();
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}

	public void setOnFinishListener(FinishListener listener) {
		this.finishListener = listener;
	}
}
