/*
 * Turns a JSON location response into a Locator.Info and resumes the waiting continuation with it,
 * or with null.
 */
package location;

import com.brivaza.bfsdk.location.abstract_.LocationMethod;
import com.brivaza.bfsdk.location.abstract_.Locator;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.JobKt;

import org.json.JSONObject;

final class LocationResultRunnable implements Runnable {

    final boolean considerIp;
    final String payload;
    final Continuation continuation;

    LocationResultRunnable(Continuation continuation, String payload, boolean considerIp) {
        this.continuation = continuation;
        this.payload = payload;
        this.considerIp = considerIp;
    }

    @Override
    public final void run() {
        try {
            // If the coroutine is no longer active, the payload is not parsed and nothing is
            // resumed.
            if (!JobKt.isActive(continuation.getContext()))
                return;

            // A missing "location", "lat", "lng" or "accuracy" key, or malformed JSON, throws into
            // the catch below, which resumes with null.
            JSONObject data = new JSONObject(payload);

            JSONObject json = data.getJSONObject("location");

            LocationMethod method;
            // Only requests that consider IP and whose accuracy exceeds the IP threshold are tagged IP;
            // every other fix counts as triangulation.
            if (considerIp) {
                if (data.getDouble("accuracy") > GeoLocationLookup.Companion.getIpAccuracyThreshold()) {
                    method = LocationMethod.IP;
                } else {
                    method = LocationMethod.Triangulation;
                }
            } else {
                method = LocationMethod.Triangulation;
            }

            // An IP fix is never rejected by the accuracy cap below. For example, with considerIp
            // false, accuracy 500 and a cap of 100, the result is null.
            Locator.Info info = new Locator.Info.Builder()
                .latitude(json.getDouble("lat"))
                .longitude(json.getDouble("lng"))
                .method(method)
                .build();

            // A triangulated fix that is too inaccurate yields no location
            if (method == LocationMethod.Triangulation && data.getDouble("accuracy") > GeoLocationLookup.Companion.getMaxTriangulationAccuracy()) {
                continuation.resumeWith(null);
            } else {
                continuation.resumeWith(info);
            }
        } catch (Exception e) {
            // A parse failure resumes with null, the same as a rejected fix, so callers cannot
            // tell the two apart.
            if (!JobKt.isActive(continuation.getContext()))
                return;
            continuation.resumeWith(null);
        }
    }

}
