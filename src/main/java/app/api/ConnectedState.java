/*
 * Singleton ApiEndpoint subclass, built once with a null superclass argument.
 */
package app.api;

public final class ConnectedState extends ApiEndpoint {

    public static final ConnectedState INSTANCE = new ConnectedState();

    private ConnectedState() {
        super(null);
    }

}
