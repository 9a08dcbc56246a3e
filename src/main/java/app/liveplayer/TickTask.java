/*
 * On each timer tick, logs a debug marker under the state machine's tag and then asks that state
 * machine to update its state file.
 */
package app.liveplayer;

import com.brivaza.bfsdk.adapters.BFLog;

import telverex.TimerListener;

public final class TickTask extends TimerListener {
    final LivePlayerStateMachine stateMachine;

    TickTask(LivePlayerStateMachine stateMachine) {
        super();
        this.stateMachine = stateMachine;
    }

    @Override
    public void onTick() {
        BFLog.INSTANCE.debug(LivePlayerStateMachine.getTag(this.stateMachine), "==== TICK ====");
        // Each tick polls the state file.
        this.stateMachine.attemptToUpdateStateFile();
    }
}
