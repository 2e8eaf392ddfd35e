/*
 * Wraps an Android CountDownTimer to show a mm:ss countdown in a TextView and to notify a listener
 * at zero. pause cancels the running timer but keeps remainTime. resume starts a new
 * CountDownTimer from that remainder, so used time adds up across pauses.
 */
package com.edu.eduguidequalification.conmmon;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 考试倒计时：在TextView中显示 mm:ss，可暂停、继续，时间到时回调
 */
public class CountryTestTimer {
	private TextView tvTimer;
	private long interval;
	private long totalTime;
	/**
	 * 剩余毫秒数
	 */
	private long remainTime;
	private boolean running;
	private CountDownTimer countDownTimer;
	private OnTimeOutListener listener;

	public CountryTestTimer(TextView textView, long interval, long totalTime,
			Context context) {
		this.tvTimer = textView;
		this.interval = interval;
		this.totalTime = totalTime;
		this.remainTime = totalTime;
	}

	public void setOnTimeOutListener(OnTimeOutListener listener) {
		this.listener = listener;
	}

	public void start() {
		remainTime = totalTime;
		begin();
	}

	public void pause() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		running = false;
	}

	public void resume() {
		// The running check stops a second timer from starting while one is ticking. After a
		// time-out remainTime is 0, so resume does nothing.
		if (!running && remainTime > 0) {
			begin();
		}
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * 已用时间（秒）
	 */
	public int getUsedTime() {
		// For example, a 2,700,000 ms test with 600,500 ms left gives 2,099,500 / 1000 = 2099
		// seconds.
		return (int) ((totalTime - remainTime) / 1000);
	}

	private void begin() {
		showTime(remainTime);
		running = true;
		countDownTimer = new CountDownTimer(remainTime, interval) {
			@Override
			public void onTick(long millisUntilFinished) {
				remainTime = millisUntilFinished;
				showTime(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				remainTime = 0;
				running = false;
				showTime(0);
				if (listener != null) {
					listener.onTimeOut();
				}
			}
		};
		countDownTimer.start();
	}

	private void showTime(long millis) {
		// Rounds up so the display reaches 00:00 only at zero: 59,000 ms shows 00:59 and 1 ms
		// shows 00:01.
		long seconds = (millis + 999) / 1000;
		tvTimer.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
	}

	public interface OnTimeOutListener {
		void onTimeOut();
	}
}
