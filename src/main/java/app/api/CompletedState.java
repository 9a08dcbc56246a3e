/*
 * Singleton ApiEndpoint subclass, built once with a null superclass argument.
 */
package app.api;

public final class CompletedState extends ApiEndpoint {

    public static final CompletedState INSTANCE = new CompletedState();

    private CompletedState() {
        super(null);
    }

}
