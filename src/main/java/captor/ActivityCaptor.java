/*
 * A single capture hook whose untyped result the caller must cast.
 */
package captor;

import android.app.Activity;

/**
 * Captures the given activity; the capture lambdas return its result.
 */
public interface ActivityCaptor {
    Object capture(Activity activity);
}
