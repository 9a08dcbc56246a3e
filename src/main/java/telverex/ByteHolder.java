package telverex;

/**
 * Both constructors are private; the String form uses the platform default charset.
 */
public class ByteHolder {
   private ByteHolder(String x) {
      this.bytes = x.getBytes();
   }

   final byte[] getBytes() {
      return bytes;
   }

   private final byte[] bytes;

   private ByteHolder(byte[] bytes) {
      this.bytes = bytes;
   }
}
