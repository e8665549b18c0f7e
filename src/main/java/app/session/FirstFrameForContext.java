/*
 * Immutable event that records a capture time in milliseconds and a monotonic timestamp in
 * nanoseconds for one context id. equals compares all three fields, and hashCode mixes the same
 * three, so equal events hash alike. toString prints the fields in constructor order.
 */
package app.session;

import app.recording.StringFormatter;

public final class FirstFrameForContext extends SessionEvent2 {
   public final long contextId;
   public final long captureTimeMs;
   public final long monotonicNs;


   public FirstFrameForContext(long contextId, long captureTimeMs, long monotonicNs) {
      super();
      this.contextId = contextId;
      this.captureTimeMs = captureTimeMs;
      this.monotonicNs = monotonicNs;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("FirstFrameForContext(contextId=");
      builder.append(this.contextId);
      builder.append(", captureTimeMs=");
      builder.append(this.captureTimeMs);
      builder.append(", monotonicNs=");
      return StringFormatter.appendAndClose(builder, this.monotonicNs, ')');
   }

   @Override
   public final int hashCode() {
      // The hash starts from contextId's hash times 31, folds in captureTimeMs through
      // SessionEvent2.combineLong, then adds monotonicNs's hash.
      return Long.hashCode(this.monotonicNs) + SessionEvent2.combineLong(this.captureTimeMs, Long.hashCode(this.contextId) * 31);
   }

   @Override
   public final boolean equals(Object other) {
      if(this == other) {
         return true;
      } else if(!(other instanceof FirstFrameForContext)) {
         return false;
      } else {
         FirstFrameForContext frame = (FirstFrameForContext)other;
         // Returns false at the first differing field, checking contextId, then captureTimeMs,
         // then monotonicNs.
         if(this.contextId != frame.contextId) {
            return false;
         } else if(this.captureTimeMs != frame.captureTimeMs) {
            return false;
         } else {
            return this.monotonicNs == frame.monotonicNs;
         }
      }
   }
}
