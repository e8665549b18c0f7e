/*
 * Callback with one method for a Success and one for a Failure4.
 */
package app.session;

public interface Listener {
   void onSuccess(Success result);

   void onFailure(Failure4 failure);
}
