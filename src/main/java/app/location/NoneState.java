/*
 * Singleton LocationError subclass, created once through its private constructor.
 */
package app.location;

public final class NoneState extends LocationError {

    public static final NoneState INSTANCE = new NoneState();

    private NoneState() {
        super();
    }

}
