/*
 * Singleton ApiEndpoint subclass, built once with a null superclass argument.
 */
package app.api;

public final class ReadyState extends ApiEndpoint {

    public static final ReadyState INSTANCE = new ReadyState();

    private ReadyState() {
        super(null);
    }

}
