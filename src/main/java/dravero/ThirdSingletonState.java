package dravero;

/**
 * Stateless singleton error; the parent receives a null argument.
 */
public final class ThirdSingletonState extends DraveRoError {
   public final static ThirdSingletonState INSTANCE
      = new ThirdSingletonState();

   private ThirdSingletonState() {
      super(null);
   }
}
