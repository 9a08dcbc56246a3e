/*
 * Exposes one shared INSTANCE, and its private constructor keeps any other instance from being
 * created.
 */
package dravero;

/**
 * Stateless singleton error.
 */
public final class SecondSingletonState extends DraveRoError {
   public final static SecondSingletonState INSTANCE
      = new SecondSingletonState();

   private SecondSingletonState() {
      super();
   }
}
