/*
 * Runs a one-shot timeout on a background thread. start() launches a new thread that waits
 * mWaitTime milliseconds on this object's monitor and then calls the listener's wakeUp(). stop()
 * interrupts that thread, so a pending wait ends without the callback. start() stops any earlier
 * timer first, so calling it again restarts the countdown.
 */
package common.android.lib.util;

/**
 * 超时机制
 * 
 */
public class WaitTimeNoticeThread implements Runnable {
    private String TAG = getClass().getSimpleName();
    private Thread mThread;
    /**
     * Defaults to 20 000 ms. run() reads it only when the wait begins, so set it before start().
     */
    private long mWaitTime = 20 * 1000;
    private WakeUpNotifyListener mListener;

    public void setListener(WakeUpNotifyListener l) {
        mListener = l;
    }

    public void setWaitTime(long time) {
        mWaitTime = time;
    }

    public boolean isRuning() {
        // After stop() the field is null, so this reports false even while the interrupted thread
        // is still finishing.
        return (mThread == null) ? false : mThread.isAlive();
    }

    public void start() {
        if (mThread != null) {
            // Cancels the old countdown so that only the new one can fire.
            stop();
        }
        mThread = new Thread(this);
        mThread.start();
    }

    public void stop() {
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }

    @Override
    public void run() {
        Thread thisThread = Thread.currentThread();

        if (!thisThread.isInterrupted()) {
            synchronized (this) {
                try {
                    Print.d(TAG, "run waittime = " + mWaitTime);
                    // wait() requires the monitor held above. An interrupt during it throws, which
                    // skips wakeUp().
                    wait(mWaitTime);
                    if (mListener != null) {
                        mListener.wakeUp();
                    }
                } catch (InterruptedException iex) {
                    // Interrupted by stop(): the timer was cancelled.
                    Print.w(TAG, "The timer was cancel, ignore");
                }
            }
        }
    }

    public interface WakeUpNotifyListener {
        public void wakeUp();
    }
}
