/*
 * Singleton ApiEndpoint subclass, built once with a null superclass argument.
 */
package app.api;

public final class IdleWaitState extends ApiEndpoint {

    public static final IdleWaitState INSTANCE = new IdleWaitState();

    private IdleWaitState() {
        super(null);
    }

}
