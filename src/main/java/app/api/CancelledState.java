/*
 * Singleton ApiEndpoint subclass, built once with a null superclass argument.
 */
package app.api;

public final class CancelledState extends ApiEndpoint {

    public static final CancelledState INSTANCE = new CancelledState();

    private CancelledState() {
        super(null);
    }

}
