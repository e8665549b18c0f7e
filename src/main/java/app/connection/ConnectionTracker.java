/*
 * Process-wide tracker for bindService and unbindService calls. bind refuses packages flagged as
 * stopped. It records each ServiceConnection that is not an InternalServiceConnection in a
 * concurrent map before binding, and drops it again if binding fails or throws. unbind uses that
 * map to unbind the stored connection and then forget it. Unbind errors for connections that are
 * not bound are swallowed.
 */
package app.connection;

import com.google.android.gms.common.internal.Preconditions;
import app.common.InternalServiceConnection;
import com.google.android.gms.common.wrappers.Wrappers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public final class ConnectionTracker {
    /**
     * Volatile so a thread that skips the lock still sees a fully built instance.
     */
    public static volatile ConnectionTracker instance;
    public static final Object lock = new Object();
    /**
     * Maps each tracked ServiceConnection to itself; a key present means a bind through this
     * tracker was attempted and has not been undone.
     */
    public final ConcurrentHashMap bindings = new ConcurrentHashMap();

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two racing threads from each creating one.
     */
    public static ConnectionTracker getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ConnectionTracker();
                }
            }
        }
        ConnectionTracker connectionTracker = instance;
        Preconditions.checkNotNull(connectionTracker);
        return connectionTracker;
    }

    /**
     * Returns whether the bind started. A null component skips the stopped-package check. The
     * executor overload of bindService is used only on API 29 and up with a non-null executor,
     * because that overload was added in API 29.
     */
    public final boolean bind(Context context, String str, Intent intent, ServiceConnection serviceConnection, int i, Executor executor) {
        ComponentName component = intent.getComponent();
        boolean z = false;
        if (component != null) {
            String packageName = component.getPackageName();
            "com.google.android.gms".equals(packageName);
            try {
                // 0x200000 is ApplicationInfo.FLAG_STOPPED
                if ((Wrappers.packageManager(context).getApplicationInfo(packageName, 0).flags & 2097152) != 0) {
                    // A stopped package cannot run the service, so the call returns false without
                    // trying to bind or recording the connection.
                    Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
                    return false;
                }
            } catch (PackageManager.NameNotFoundException unused) {
            }
        }
        // InternalServiceConnection instances skip tracking and bind directly.
        if (!(serviceConnection instanceof InternalServiceConnection)) {
            ConcurrentHashMap concurrentHashMap = this.bindings;
            ServiceConnection serviceConnection2 = (ServiceConnection) concurrentHashMap.putIfAbsent(serviceConnection, serviceConnection);
            // A different returned object means an equal but distinct connection was already
            // tracked; that is only logged, and the bind goes ahead.
            if (serviceConnection2 != null && serviceConnection != serviceConnection2) {
                Log.w("ConnectionTracker", String.format("Duplicate binding with the same ServiceConnection: %s, %s, %s.", serviceConnection, str, intent.getAction()));
            }
            if (executor == null) {
                executor = null;
            }
            try {
                if (Build.VERSION.SDK_INT < 29 || executor == null) {
                    z = context.bindService(intent, serviceConnection, i);
                } else {
                    z = context.bindService(intent, i, executor, serviceConnection);
                }
                // A failed bind leaves no entry, so a later unbind falls back to a direct
                // unbindService call.
                if (!z) {
                    concurrentHashMap.remove(serviceConnection, serviceConnection);
                }
                return z;
            } catch (Throwable th) {
                concurrentHashMap.remove(serviceConnection, serviceConnection);
                throw th;
            }
        }
        if (executor == null) {
            executor = null;
        }
        if (Build.VERSION.SDK_INT < 29 || executor == null) {
            return context.bindService(intent, serviceConnection, i);
        }
        return context.bindService(intent, i, executor, serviceConnection);
    }

    /**
     * Tracked connections are unbound using the instance stored at bind time, and the entry is
     * removed in a finally block, even if an exception that is not caught escapes. Untracked and
     * internal connections are unbound directly.
     */
    public final void unbind(Context context, ServiceConnection serviceConnection) {
        if (!(serviceConnection instanceof InternalServiceConnection)) {
            ConcurrentHashMap concurrentHashMap = this.bindings;
            if (concurrentHashMap.containsKey(serviceConnection)) {
                try {
                    ServiceConnection serviceConnection2 = (ServiceConnection) concurrentHashMap.get(serviceConnection);
                    try {
                        context.unbindService(serviceConnection2);
                    } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException unused) {
                    }
                } finally {
                    concurrentHashMap.remove(serviceConnection);
                }
                return;
            }
        }
        try {
            // Unbinding a connection that is not bound throws IllegalArgumentException; that case
            // and the two other listed exceptions are ignored, so a double unbind is harmless.
            context.unbindService(serviceConnection);
        } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException unused2) {
        }
    }
}
