/*
 * Singleton ApiEndpoint subclass, built once with a null superclass argument.
 */
package app.api;

public final class FailedState extends ApiEndpoint {

    public static final FailedState INSTANCE = new FailedState();

    private FailedState() {
        super(null);
    }

}
