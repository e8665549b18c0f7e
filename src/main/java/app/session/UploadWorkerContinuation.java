/*
 * Continuation that keeps a session id and an uploader across suspensions of
 * SessionUploadWorker.doWork.
 */
package app.session;

import com.uxcam.upload.worker.SessionUploadWorker;

public final class UploadWorkerContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public String sessionId;
    public final SessionUploadWorker worker;
    public Object result;
    public int label;
    public SessionUploadWorker uploader;

    public UploadWorkerContinuation(SessionUploadWorker sessionUploadWorker, kotlin.coroutines.Continuation completion) {
        super(completion);
        this.worker = sessionUploadWorker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the top bit marks a resumption. doWork is re-entered with this object, and
        // whatever it returns, including a suspension marker, is passed straight back.
        this.label |= Integer.MIN_VALUE;
        return this.worker.doWork(this);
    }
}
