/*
 * Stateless singleton state; use INSTANCE, which prints as None.
 */
package app.session;

public final class NoneState extends VideoCrashRecovery {
   public static final NoneState INSTANCE = new NoneState();

   public NoneState() {
      super();
   }

   @Override
   public final String toString() {
      return "None";
   }
}
