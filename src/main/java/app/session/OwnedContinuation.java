package app.session;

import app.coroutines.ContinuationCallback;

/**
 * Suspension state for the owner's uploadSession; resuming stores the result and calls back into
 * it.
 */
public final class OwnedContinuation extends ContinuationCallback {
   public String key;
   public Object result;
   public int label;
   public final UploadManager owner;

   public OwnedContinuation(UploadManager owner, ContinuationCallback completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the sign bit marks this call as a resumption rather than a fresh call.
      this.label |= Integer.MIN_VALUE;
      return this.owner.uploadSession(null, this);
   }
}
