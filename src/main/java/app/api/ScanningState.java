/*
 * Singleton ApiEndpoint subclass, built once with a null superclass argument.
 */
package app.api;

public final class ScanningState extends ApiEndpoint {

    public static final ScanningState INSTANCE = new ScanningState();

    private ScanningState() {
        super(null);
    }

}
