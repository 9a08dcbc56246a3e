/*
 * ApiEndpoint subclass holding one immutable long, set at construction and returned by getMillis.
 */
package app.api;

public final class DelayState extends ApiEndpoint {

    private final long millis;

    public DelayState(long millis) {
        super(null);
        this.millis = millis;
    }

    public final long getMillis() {
        return millis;
    }

}
