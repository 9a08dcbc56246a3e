package telverex;

import java.util.List;

/** A collection of static utility methods to manipulate strings. */
public abstract class StringUtils {

  /** Joins the elements of the provided list into a single string,
   * with the original order preserved and the separator between elements.
   * Null elements contribute no text.
  */
   public static String join(List strings, String separator) {

      // An empty list gives an empty string; a null list throws.
      if (strings.size() == 0) {
         return "";
      }

      StringBuilder buffer = new StringBuilder();

      // Prime with the first string
      Object element = strings.get(0);
      if (element != null) {
         buffer.append(element.toString());
      }

      // The separator goes before each later element, so nulls still leave separators: [a, null,
      // b] with "," gives "a,,b".
      for (int i = 1; i < strings.size(); i++) {
         buffer.append(separator);
         element = strings.get(i);
         if (element != null) {
            buffer.append(element.toString());
         }
      }
      return buffer.toString();
   }

  /** Returns {@code true} if the provided string is either null or empty. */
  public static boolean isNullOrEmpty(String string) {
    return string == null || string.length() == 0;
  }
}
