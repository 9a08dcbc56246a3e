package dravero;

/**
 * Stateless singleton error; the parent receives a null argument.
 */
public final class FirstSingletonState extends DraveRoError {
   public final static FirstSingletonState INSTANCE
      = new FirstSingletonState();

   private FirstSingletonState() {
      super(null);
   }
}
