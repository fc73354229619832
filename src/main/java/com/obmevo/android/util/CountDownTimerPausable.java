package com.obmevo.android.util;

import android.os.CountDownTimer;

/**
 * A countdown that can be paused and resumed: start() runs from the time still remaining, so after
 * pause() it carries on where it stopped. Pausing a timer that never started does nothing.
 */
public abstract class CountDownTimerPausable {

	private long millisRemaining;
	private final long countDownInterval;
	private CountDownTimer timer;
	private boolean running = false;
	private boolean paused = false;

	public CountDownTimerPausable(long millisInFuture, long countDownInterval) {
		this.millisRemaining = millisInFuture;
		this.countDownInterval = countDownInterval;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	public void start() {
		if (running) return;
		running = true;
		paused = false;
		timer = new CountDownTimer(millisRemaining, countDownInterval) {
			@Override
			public void onTick(long millisUntilFinished) {
				millisRemaining = millisUntilFinished;
				CountDownTimerPausable.this.onTick(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				millisRemaining = 0;
				running = false;
				CountDownTimerPausable.this.onFinish();
			}
		}.start();
	}

	public void pause() {
		if (timer == null) return;
		timer.cancel();
		running = false;
		paused = true;
	}

	public void cancel() {
		if (timer != null) timer.cancel();
		running = false;
	}

	public boolean isPaused() {
		return paused;
	}

	public long getMillisRemaining() {
		return millisRemaining;
	}
}
