/*
 * Keeps SessionRecorder.verifyBackendSession's state between suspensions: the recorder, an owning
 * session and the resume value.
 */
package app.session;

import app.recording.SessionRecorder;

public final class BackendVerifyContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public RecordingSession owner;
    public final SessionRecorder target;
    public Object result;
    public int resultFlags;
    public BackendVerifyContinuation(SessionRecorder recorder, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.target = recorder;
    }
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resultFlags |= Integer.MIN_VALUE;
        // Re-enters verifyBackendSession with null arguments after setting resultFlags' sign bit,
        // so resumed state has to come from this object.
        return SessionRecorder.verifyBackendSession(this.target, null, null, this);
    }
}
