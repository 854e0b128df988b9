package com.weldeLio.itsStudyTime;

import android.os.CountDownTimer;
import android.os.SystemClock;

/**
 * A countdown on the main looper that can be paused: start() starts it, or resumes it with the
 * time that was left at pause(). onTick and onFinish are called as by android.os.CountDownTimer.
 */
public abstract class CountDownTimerPausable {

    private final long countDownInterval;
    private long millisLeft;
    private long stopTime;
    private CountDownTimer countDownTimer;
    private boolean paused;

    public CountDownTimerPausable(long millisInFuture, long countDownInterval) {
        this.millisLeft = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /**
     * Starts the countdown, or resumes it after pause(). A running countdown goes on unchanged.
     */
    public CountDownTimerPausable start() {
        if (countDownTimer == null || paused) {
            paused = false;
            stopTime = SystemClock.elapsedRealtime() + millisLeft;
            countDownTimer = new CountDownTimer(millisLeft, countDownInterval) {
                @Override
                public void onTick(long millisUntilFinished) {
                    CountDownTimerPausable.this.onTick(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    CountDownTimerPausable.this.onFinish();
                }
            }.start();
        }
        return this;
    }

    /**
     * Stops the ticks and keeps the time left for the next start().
     */
    public void pause() {
        if (countDownTimer != null && !paused) {
            countDownTimer.cancel();
            millisLeft = Math.max(0, stopTime - SystemClock.elapsedRealtime());
            paused = true;
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void cancel() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        paused = false;
    }
}
