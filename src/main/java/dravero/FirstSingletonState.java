/*
 * Exposes one shared INSTANCE, and its private constructor keeps any other instance from being
 * created.
 */
package dravero;

/**
 * Stateless singleton error.
 */
public final class FirstSingletonState extends DraveRoError {
   public final static FirstSingletonState INSTANCE
      = new FirstSingletonState();

   private FirstSingletonState() {
      super();
   }
}
