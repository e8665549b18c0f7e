/*
 * A Runnable whose kind picks one upload maintenance job for a CacheManager. Kind 0 processes and
 * deletes every stored session except the current one. Kind 1 runs crash recovery. Kind 2 resets
 * sessions stuck at version 4 or 5, and upload summaries marked SCHEDULED or IN_PROGRESS, to
 * status 3, then runs crash recovery. Kind 3 triggers a flush, and any other kind runs crash
 * recovery and then a flush.
 */
package app.session;

import app.core.ComponentHolder;

import com.uxcam.screenaction.log.Verbose;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final CacheManager owner;

    public DispatchTask(CacheManager owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                androidx.appcompat.widget.z1_2 result = this.owner.reporter;
                // Throws NullPointerException before the try when reporter is null, so that
                // failure is not caught below.
                result.getClass();
                try {
                    ArrayList arrayList = ((CrashRecoveryManager) result.e).loadSessions();
                    String currentId = HashUtils.currentSessionId();
                    int n = arrayList.size();
                    for (int v = 0; v < n; v++) {
                        RecordingSession session = (RecordingSession) arrayList.get(v);
                        // Skips the session whose id matches the current one, so the live session
                        // is neither processed nor deleted.
                        if (!HashUtils.areEqual(session.id, currentId)) {
                            java.util.Objects.requireNonNull(session);
                            ((SessionUploadHandler) result.v).processSession(session);
                            ((ComponentHolder) result.d).deleteSession(session.id);
                        }
                    }
                } catch (Exception e) {
                    Verbose.debugE(new ErrorLogMessage(5, e), Verbose.LogTag.SESSION_UPLOAD);
                }
                return;
            }
            case 1:
                this.owner.dispatcher.recoverCrashedSessions();
                return;
            case 2: {
                CacheManager manager = this.owner;
                ComponentHolder cacheComps = manager.cache;
                ConcurrentHashMap cachedCaches = (ConcurrentHashMap) cacheComps.first;
                EntryPersister m = (EntryPersister) cacheComps.second;

                for (RecordingSession session : (Collection<RecordingSession>) cachedCaches.values()) {
                    if (session == null) {
                        continue;
                    }
                    // Example: a session at version 5 is set to 3, its status is updated to 3 and
                    // its manifest is saved; versions other than 4 and 5 are left alone.
                    int state = session.version;
                    if (state == 4 || state == 5) {
                        session.version = 3;
                        m.getClass();
                        UploadManifestStore.updateStatus(3, session.id);
                        UploadManifestStore.saveSessionManifest(session);
                    }
                }

                for (SessionSummary summary : (List<SessionSummary>) cacheComps.listUploadSessions()) {
                    if (summary == null) {
                        continue;
                    }
                    String s = summary.status;
                    // Comparing from the literal handles a null status, which is skipped like any
                    // other status.
                    if (!"SCHEDULED".equals(s) && !"IN_PROGRESS".equals(s)) {
                        continue;
                    }
                    m.getClass();
                    UploadManifestStore.updateStatus(3, summary.localSessionId);
                }

                // Kind 2 therefore ends the same way that kind 1 does.
                manager.dispatcher.recoverCrashedSessions();
                return;
            }
            case 3:
                this.owner.triggerFlush();
                return;
            default: {
                CacheManager manager = this.owner;
                manager.dispatcher.recoverCrashedSessions();
                manager.triggerFlush();
                return;
            }
        }
    }
}
