package dravero;

/**
 * Stateless singleton error.
 */
public final class NoVmapIP extends DraveRoError {
   public final static NoVmapIP INSTANCE
      = new NoVmapIP();

   /**
    * Private, so INSTANCE is the only instance; identity comparison suffices.
    */
   private NoVmapIP() {
      super();
   }
}
