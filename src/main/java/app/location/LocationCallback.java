package app.location;

import com.brivaza.bfsdk.location.abstract_.Locator;

/** Receives either a resolved location or a location error. */
public abstract class LocationCallback {

    /**
     * Exactly one of the two callbacks is expected for each request.
     */
    public LocationCallback() {
    }

    public abstract void onLocation(Locator.Info info);

    public abstract void onError(LocationError error);

}
