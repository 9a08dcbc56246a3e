/*
 * ApiEndpoint subclass holding one immutable long, set per instance and returned by getMillis.
 */
package app.api;

public final class TimeoutDelayState extends ApiEndpoint {

    private final long millis;

    public TimeoutDelayState(long millis) {
        super(null);
        this.millis = millis;
    }

    public final long getMillis() {
        return millis;
    }

}
