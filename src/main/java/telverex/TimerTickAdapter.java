/*
 * A timer listener that sends a heartbeat through the owner's analytics manager on each tick, and
 * skips the tick when there is none.
 */
package telverex;

import app.messages.KinesisAnalyticsManager;

public final class TimerTickAdapter extends TimerListener {
    final PlayerInstance owner;

    TimerTickAdapter(PlayerInstance owner) {
        this.owner = owner;
    }

    @Override
    public void onTick() {
        KinesisAnalyticsManager analytics = PlayerInstance.getAnalytics(this.owner);
        if (analytics != null)
            analytics.sendHeartBeat();
    }

}
