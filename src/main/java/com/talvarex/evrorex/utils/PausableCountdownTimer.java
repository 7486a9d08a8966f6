/*
 * Counts down on a Handler, calling onTick about once per interval and onFinish when time runs
 * out, with pause and resume. The timer is paused exactly when pausedRemaining is above zero.
 * start stores the duration there, so the timer stays paused until resume, which start calls
 * itself when autoStart is set. resume turns the remaining time into an elapsedRealtime target and
 * posts the first tick, each tick schedules the next, and pause saves what is left and removes the
 * pending message.
 */
package com.talvarex.evrorex.utils;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class PausableCountdownTimer {

    public abstract void onTick(long paramLong);
    public abstract void onFinish();

    private long targetTime;
    private long pausedRemaining;
    private final long initialDuration;
    private long duration;
    private final long interval;
    private boolean autoStart;

    public PausableCountdownTimer(long duration, long interval, boolean autoStart) {
        this.duration = duration;
        this.initialDuration = duration;
        this.interval = interval;
        this.autoStart = autoStart;
    }

    public final void cancelTicks() {
        handler.removeMessages(1);
    }

    /**
     * A non-positive duration finishes at once. pausedRemaining then stays 0, so the resume below
     * does nothing.
     */
    public final synchronized PausableCountdownTimer start() {
        if (duration <= 0) {
            onFinish();
        } else {
            pausedRemaining = duration;
        }

        if (autoStart) {
            resume();
        }

        return this;
    }

    public boolean isPaused()
    {
        return (pausedRemaining > 0);
    }

    public boolean isStopped()
    {
        return !isPaused();
    }


    /**
     * Acts only while the timer is not paused. After finishing, the saved remaining time is 0, so
     * the timer stays stopped.
     */
    public void pause() {
        if (isStopped()) {
            pausedRemaining = getMillisRemaining();
            cancelTicks();
        }
    }

    public void resume() {
        if (isPaused()) {
            duration = pausedRemaining;
            targetTime = (SystemClock.elapsedRealtime() + duration);
            handler.sendMessage(handler.obtainMessage(1));
            pausedRemaining = 0;
        }
    }

    public long getMillisRemaining() {
        if (isPaused()) return this.pausedRemaining;
        final long millisLeft = targetTime - SystemClock.elapsedRealtime();
        if (millisLeft < 0) return 0;
        else return millisLeft;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the timer, so that
     * thread must have one. Ticks run on it, and the lock on the timer keeps them from
     * interleaving with start.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            synchronized (PausableCountdownTimer.this) {
                final long millisLeft = getMillisRemaining();

                // Time up cancels ticks and finishes. With less than one interval left, one silent
                // wake-up is scheduled at the end time. Otherwise a tick runs and the next one is
                // scheduled.
                if (millisLeft <= 0) {
                    cancelTicks();
                    onFinish();
                }
                else if (millisLeft < interval) {
                    ((PausableCountdownTimer.this).handler).sendMessageDelayed((PausableCountdownTimer.this).handler.obtainMessage(1), millisLeft);
                }
                else {
                    // With an interval of 1000 ms and an onTick that takes 2300 ms, delay starts
                    // at -1300. The loop raises it to 700, so the next tick lands back on the
                    // interval grid.
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + interval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += interval;


                    ((PausableCountdownTimer.this).handler).sendMessageDelayed((PausableCountdownTimer.this).handler.obtainMessage(1), delay);
                }
            }
        }
    };

}
