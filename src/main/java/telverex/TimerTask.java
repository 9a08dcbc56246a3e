/*
 * Runs one timer tick: it adds the period to the timer's elapsed time, notifies the listener, then
 * stops the timer or posts itself again one period later.
 */
package telverex;

class TimerTask implements Runnable {
    final CountdownTimer timer;
    final long period;
    final TimerListener listener;
    final long stopTime;

    TimerTask(CountdownTimer timer, long period, TimerListener listener, long time) {
        this.timer = timer;
        this.period = period;
        this.listener = listener;
        this.stopTime = time;
    }

    @Override
    public void run() {
        this.timer.elapsedTime += this.period;
        this.listener.onTick();
        // -2 stops after the first tick, -1 never stops
        if (this.stopTime == -2) {
            this.timer.stop();
        } else if (this.timer.elapsedTime > this.stopTime && this.stopTime != -1) {
            this.timer.stop();
        } else {
            this.timer.handler.postDelayed(this.timer.tickTask, this.period);
        }

    }

}
