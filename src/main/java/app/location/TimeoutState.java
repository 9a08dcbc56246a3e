package app.location;

/** Failure reported when a location request times out. */
public final class TimeoutState extends LocationError {

    /**
     * Shared singleton, also passed to the timeout listeners as the failure.
     */
    public static final TimeoutState INSTANCE = new TimeoutState();

    private TimeoutState() {
        super();
    }

}
