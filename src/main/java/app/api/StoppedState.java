/*
 * Singleton ApiEndpoint subclass, built once with a null superclass argument.
 */
package app.api;

public final class StoppedState extends ApiEndpoint {

    public static final StoppedState INSTANCE = new StoppedState();

    private StoppedState() {
        super(null);
    }

}
