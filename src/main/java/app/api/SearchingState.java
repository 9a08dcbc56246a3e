/*
 * Singleton ApiEndpoint subclass, built once with a null superclass argument.
 */
package app.api;

public final class SearchingState extends ApiEndpoint {

    public static final SearchingState INSTANCE = new SearchingState();

    private SearchingState() {
        super(null);
    }

}
