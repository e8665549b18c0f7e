/*
 * Stateless singleton; INSTANCE is the shared instance to use.
 */
package app.session;

public final class DefaultPolicy extends AbstractStateMarker {
   public static final DefaultPolicy INSTANCE = new DefaultPolicy();

   public DefaultPolicy() {
      super();
   }
}
