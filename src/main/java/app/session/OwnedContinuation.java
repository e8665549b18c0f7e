/*
 * Continuation for the owner's uploadSession. Resuming stores the result, sets the top bit of
 * label, and calls uploadSession again with this continuation.
 */
package app.session;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class OwnedContinuation extends ContinuationImpl {
   public String key;
   public Object result;
   public int label;
   public final UploadManager owner;

   public OwnedContinuation(UploadManager owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.owner.uploadSession(null, this);
   }
}
