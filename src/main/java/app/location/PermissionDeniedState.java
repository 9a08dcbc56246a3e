/*
 * Singleton LocationError subclass, created once through its private constructor and shared by all
 * users.
 */
package app.location;

public final class PermissionDeniedState extends LocationError {

    public static final PermissionDeniedState INSTANCE = new PermissionDeniedState();

    private PermissionDeniedState() {
        super();
    }

}
