/*
 * Process-wide atomic counter for ids, starting at one.
 */
package app.session;

import java.util.concurrent.atomic.AtomicLong;

public abstract class IdGenerator {
   public static final AtomicLong nextId = new AtomicLong(1L);
}
