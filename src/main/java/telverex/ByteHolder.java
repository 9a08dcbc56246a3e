package telverex;

/**
 * Package-private constructors, for Crypto; the String form uses the platform default charset.
 */
public class ByteHolder {
   ByteHolder(String x) {
      this.bytes = x.getBytes();
   }

   final byte[] getBytes() {
      return bytes;
   }

   private final byte[] bytes;

   ByteHolder(byte[] bytes) {
      this.bytes = bytes;
   }
}
