/*
 * A Handler callback that ignores the timer it is given and always returns false, so messages go
 * on to normal Handler dispatch.
 */
package telverex;

import android.os.Handler;
import android.os.Message;

class NoOpHandlerCallback implements Handler.Callback {
    NoOpHandlerCallback(CountdownTimer timer) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

}
