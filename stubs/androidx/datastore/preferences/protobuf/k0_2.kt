// Stand-in for an obfuscated library helper that receives a processed frame bitmap and its tag.
package androidx.datastore.preferences.protobuf

import android.graphics.Bitmap

object k0_2 {
    @JvmStatic
    fun s(bitmap: Bitmap, tag: String?) {
    }
}
