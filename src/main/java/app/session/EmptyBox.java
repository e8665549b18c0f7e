/*
 * Box base built without a header, passing null upward.
 */
package app.session;

public abstract class EmptyBox extends Box {
   protected EmptyBox() {
      super(null);
   }
}
