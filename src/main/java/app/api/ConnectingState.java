/*
 * Singleton ApiEndpoint subclass, built once with a null superclass argument.
 */
package app.api;

public final class ConnectingState extends ApiEndpoint {

    public static final ConnectingState INSTANCE = new ConnectingState();

    private ConnectingState() {
        super(null);
    }

}
