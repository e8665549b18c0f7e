/*
 * Continuation for the owner's ackServiceStarted. Resuming stores the result, sets the top bit of
 * label, and calls ackServiceStarted again with this continuation. The selector, flow and owner
 * fields are not touched here.
 */
package app.session;

import kotlinx.coroutines.sync.Mutex;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StateMachineContinuation2 extends ContinuationImpl {
   public Object result;
   public int label;
   public StartLease selector;
   public Mutex flow;
   public SessionLifecycle owner;
   public final SessionLifecycle owner2;

   public StateMachineContinuation2(SessionLifecycle owner2, ContinuationImpl completion) {
      super(completion);
      this.owner2 = owner2;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.owner2.ackServiceStarted(null, this);
   }
}
