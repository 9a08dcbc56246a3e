package dravero;

/**
 * Stateless singleton outcome.
 */
public final class IsNotGeoBlocked extends DraveRoOutcome {
   public final static IsNotGeoBlocked INSTANCE
      = new IsNotGeoBlocked();

   /**
    * Private, so INSTANCE is the only instance; identity comparison suffices.
    */
   private IsNotGeoBlocked() {
      super();
   }
}
