// Stands in for flutter_secure_storage's RSACipher18Implementation (the older RSA key cipher).
package legacy

import android.content.Context
import app.core.SdkEventLogger

class LegacyKeyStore(context: Context) : SdkEventLogger(context)
