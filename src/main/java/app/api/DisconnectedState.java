/*
 * Singleton ApiEndpoint subclass, built once with a null superclass argument.
 */
package app.api;

public final class DisconnectedState extends ApiEndpoint {

    public static final DisconnectedState INSTANCE = new DisconnectedState();

    private DisconnectedState() {
        super(null);
    }

}
