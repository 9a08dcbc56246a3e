/*
 * Singleton LocationError subclass, created once through its private constructor.
 */
package app.location;

public final class UnavailableState extends LocationError {

    public static final UnavailableState INSTANCE = new UnavailableState();

    private UnavailableState() {
        super();
    }

}
