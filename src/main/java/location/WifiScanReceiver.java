/*
 * Broadcast receiver for Wi-Fi scan completion. It unregisters itself, stops the owner's timeout
 * timer, and, if the coroutine is still active, resumes it with the owner's mapped scan results.
 */
package location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.JobKt;

import telverex.CountdownTimer;

public final class WifiScanReceiver extends BroadcastReceiver {

    final Continuation continuation;
    final WifiScanner owner;

    WifiScanReceiver(WifiScanner owner, Continuation continuation) {
        this.owner = owner;
        this.continuation = continuation;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null context, or a null application context, the receiver stays registered.
        if (context != null) {
            Context applicationContext = context.getApplicationContext();
            if (applicationContext != null) {
                applicationContext.unregisterReceiver(this);
            }
        }
        // The timeout is stopped so it does not fire after results have arrived.
        CountdownTimer timer = WifiScanner.getTimeout(owner);
        if (timer != null) {
            timer.stop();
        }
        if (!JobKt.isActive(continuation.getContext()))
            return;

        WifiManager manager = WifiScanner.getWifiManager(owner);
        // A missing WifiManager or null results yield an empty list rather than failing.
        List<ScanResult> results = manager == null ? null : manager.getScanResults();
        List signals = results == null ? CollectionsKt.emptyList() : owner.mapSignals(results);
        continuation.resumeWith(signals);
    }

}
