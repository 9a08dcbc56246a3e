package kinesis.config;

/**
 * The constructor ignores its text, so instances keep no state.
 */
public final class TextPayload {

    public TextPayload(String text) {
    }

}
