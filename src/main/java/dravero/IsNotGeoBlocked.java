package dravero;

/**
 * Stateless singleton outcome; the parent receives a null argument.
 */
public final class IsNotGeoBlocked extends DraveRoOutcome {
   public final static IsNotGeoBlocked INSTANCE
      = new IsNotGeoBlocked();

   private IsNotGeoBlocked() {
      super(null);
   }
}
