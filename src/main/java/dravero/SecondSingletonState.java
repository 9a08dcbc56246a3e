package dravero;

/**
 * Stateless singleton error; the parent receives a null argument.
 */
public final class SecondSingletonState extends DraveRoError {
   public final static SecondSingletonState INSTANCE
      = new SecondSingletonState();

   private SecondSingletonState() {
      super(null);
   }
}
