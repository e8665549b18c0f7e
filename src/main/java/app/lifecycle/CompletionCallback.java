/*
 * No-argument, no-result callback invoked through onDone.
 */
package app.lifecycle;

public interface CompletionCallback {
    void onDone();
}
