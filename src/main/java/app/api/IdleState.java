/*
 * Singleton ApiEndpoint subclass, built once with a null superclass argument.
 */
package app.api;

public final class IdleState extends ApiEndpoint {

    public static final IdleState INSTANCE = new IdleState();

    private IdleState() {
        super(null);
    }

}
