// Stands in for flutter_secure_storage's StorageCipher18Implementation (the older storage cipher over a key cipher).
package legacy

import android.content.Context
import app.core.SdkEventLogger
import app.recording.SessionRecorder

class LegacyClient(context: Context, keyCipher: SdkEventLogger) : SessionRecorder(context, keyCipher)
