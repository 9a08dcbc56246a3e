package dravero;

/**
 * Stateless singleton error; the parent receives a null argument.
 */
public final class NoVmapIP extends DraveRoError {
   public final static NoVmapIP INSTANCE
      = new NoVmapIP();

   private NoVmapIP() {
      super(null);
   }
}
