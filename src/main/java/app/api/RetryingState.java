/*
 * Singleton ApiEndpoint subclass, built once with a null superclass argument.
 */
package app.api;

public final class RetryingState extends ApiEndpoint {

    public static final RetryingState INSTANCE = new RetryingState();

    private RetryingState() {
        super(null);
    }

}
