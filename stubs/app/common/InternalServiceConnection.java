// Stands in for Play services' internal (obfuscated) supervisor connection, which ConnectionTracker binds directly.
package app.common;

import android.content.ServiceConnection;

public interface InternalServiceConnection extends ServiceConnection {
}
