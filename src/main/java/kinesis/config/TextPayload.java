package kinesis.config;

/**
 * Keeps one text value, such as a preview set's URL.
 */
public final class TextPayload {

    public final String text;

    public TextPayload(String text) {
        this.text = text;
    }

}
