package telverex;

/**
 * Package-private constructors, for Crypto; the String form uses the platform default charset.
 */
public class ByteHolder {
   ByteHolder(String text) {
      this.bytes = text.getBytes();
   }

   final byte[] getBytes() {
      return bytes;
   }

   private final byte[] bytes;

   ByteHolder(byte[] bytes) {
      this.bytes = bytes;
   }
}
