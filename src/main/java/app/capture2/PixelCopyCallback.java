/*
 * Bridges PixelCopy's finished callback into a waiting coroutine by resuming the given
 * continuation with true when the copy succeeded and false otherwise.
 */
package app.capture2;

import android.view.PixelCopy;

import kotlinx.coroutines.CancellableContinuation;
import kotlin.Result;

public final class PixelCopyCallback implements PixelCopy.OnPixelCopyFinishedListener {
    public final CancellableContinuation continuation;

    public PixelCopyCallback(CancellableContinuation continuation) {
        this.continuation = continuation;
    }

    @Override // android.view.PixelCopy.OnPixelCopyFinishedListener
    public final void onPixelCopyFinished(int i) {
        Result.Companion resultCompanion = Result.Companion;
        // PixelCopy.SUCCESS is 0, so every error code, such as a timeout or a bad source, resumes
        // with false.
        Boolean bool = i == 0;
        CancellableContinuation continuation = this.continuation;
        continuation.resumeWith(bool);
    }
}
