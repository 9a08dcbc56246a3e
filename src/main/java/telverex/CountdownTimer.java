package telverex;

import android.os.Handler;
import android.os.Looper;

import com.brivaza.bfsdk.adapters.BFLog;

/**
 * Repeating main-thread timer that starts as soon as it is built.
 */
public class CountdownTimer {

    private final long interval;
    final Runnable tickTask;
    private boolean running = false;
    final Handler handler;
    long elapsedTime;

    /**
     * Creates a new CountDownTimer that will fire every millis
     * milliseconds until stopTime millis have passed.
     *
     * @param millis the interval in millis at which the timer should fire
     * @param stopTime the time at which the timer should stop
     * @param listener callback for when the timer fires at each millis
     */

    public CountdownTimer(long millis, long stopTime, TimerListener listener) {
        // Ticks run on the main thread whatever thread builds the timer.
        handler = new Handler(Looper.getMainLooper(), new NoOpHandlerCallback(this));
        interval = millis;
        tickTask = new TimerTask(this, millis, listener, stopTime);
        this.start();
    }

    /**
     * Creates a new CountDownTimer that will fire every millis
     * milliseconds until stopTime millis have passed.
     *
     * @param millis the interval in millis at which the timer should fire
     * @param stopTime the time at which the timer should stop
     * @param listener callback for when the timer fires at each millis
     * @param onStartTick immediately trigger a callback when starting the timer?
     */

    public CountdownTimer(long millis, long stopTime, TimerListener listener, boolean onStartTick) {
        this(millis, stopTime, listener);
        if (onStartTick) {
            // The start tick runs after scheduling, so it precedes the first delayed tick.
            listener.onTick();
        }
    }

    /**
     * Creates a new CountDownTimer that will fire every millis
     * milliseconds until stopTime intervals have passed.
     *
     * @param millis the interval in millis at which the timer should fire
     * @param stopTime the number of intervals after which the timer should stop
     * @param listener callback for when the timer fires at each millis
     */

    public CountdownTimer(long millis, int stopTime, TimerListener listener) {
        // Turns an interval count into millis: 500 and 4 give 2000. The product is a long, so no
        // int overflow.
        this(millis, millis * stopTime, listener);
    }

    public CountdownTimer(long millis, int stopTime, TimerListener listener, boolean onStartTick) {
        this(millis, millis * stopTime, listener, onStartTick);
    }

    /** start the timer
     * 
     */

    public boolean start()
    {
        // Guards against double scheduling, which would make ticks fire twice as often.
        if (running) {
            BFLog.INSTANCE.debug("Timer", "==== COULD NOT START TIMER. ALREADY RUNNING! ====");
            return false;
        } else {
            BFLog.INSTANCE.debug("Timer", "==== STARTING TIMER ====");
            running = true;
            // The first tick comes one interval after start, not immediately.
            handler.postDelayed(tickTask, this.interval);
        }

        return running;
    }

    /** Cancel the countdown.
     *
     */

    public void stop() {
        // removeCallbacks drops only a pending tick; elapsedTime is not reset on restart.
        if (running) {
            BFLog.INSTANCE.debug("Timer", "==== STOPPING TIMER ====");
            handler.removeCallbacks(tickTask);
            running = false;
        } else {
            BFLog.INSTANCE.debug("Timer", "==== TIMER ALREADY STOPPED ====");
        }
    }
}
