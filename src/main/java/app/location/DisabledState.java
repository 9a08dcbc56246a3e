/*
 * Singleton LocationError subclass, created once through its private constructor.
 */
package app.location;

public final class DisabledState extends LocationError {

    public static final DisabledState INSTANCE = new DisabledState();

    private DisabledState() {
        super();
    }

}
