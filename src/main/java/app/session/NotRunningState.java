/*
 * Stateless singleton state; use INSTANCE, which prints as NotRunning.
 */
package app.session;

public final class NotRunningState extends SessionEvent {
   public static final NotRunningState INSTANCE = new NotRunningState();

   public NotRunningState() {
      super();
   }

   @Override
   public final String toString() {
      return "NotRunning";
   }
}
