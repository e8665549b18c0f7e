/*
 * Continuation for SessionVerifier.uploadFile: on resume it stores the result, flags label, and
 * re-enters uploadFile with itself as last argument.
 */
package app.session;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.io.File;

public final class FileStepContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public SessionVerifier verifier;
    public Object savedFirst;
    public Object savedSecond;
    public File file;
    public UploadEntry entry;
    public final SessionVerifier owner;

    public FileStepContinuation(final SessionVerifier owner, final ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // flag the state machine as resumed
        this.label |= Integer.MIN_VALUE;
        // Passes null for all four ordinary parameters and this object as the fifth, returning
        // uploadFile's result directly.
        return this.owner.uploadFile(null, null, null, null, this);
    }
}
