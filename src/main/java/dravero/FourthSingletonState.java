package dravero;

/**
 * Stateless singleton outcome; the parent receives a null argument.
 */
public final class FourthSingletonState extends DraveRoOutcome {
   public final static FourthSingletonState INSTANCE
      = new FourthSingletonState();

   private FourthSingletonState() {
      super(null);
   }
}
