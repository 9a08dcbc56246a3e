/*
 * Singleton ApiEndpoint subclass, built once with a null superclass argument.
 */
package app.api;

public final class PausedState extends ApiEndpoint {

    public static final PausedState INSTANCE = new PausedState();

    private PausedState() {
        super(null);
    }

}
