/*
 * Singleton ApiEndpoint subclass, built once with a null superclass argument.
 */
package app.api;

public final class LockedState extends ApiEndpoint {

    public static final LockedState INSTANCE = new LockedState();

    private LockedState() {
        super(null);
    }

}
