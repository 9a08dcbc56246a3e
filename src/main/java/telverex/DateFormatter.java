package telverex;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses dates with a pattern in UTC (so a time of day parses to its duration), and formats them
 * in the device's time zone.
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    /**
     * Null when the text is null or does not match the pattern.
     */
    public static Date parse(String text, String pattern) {
        if (text == null) return null;
        try {
            // New on each call because SimpleDateFormat is not thread-safe; Locale.US fixes names
            // and digits.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(text);
        } catch (ParseException e) {
            // Null when the start of the text does not fit; extra text after a match is ignored.
            return null;
        }
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
