// Stand-in for Play services GoogleApiClient connection callbacks (obfuscated names: p connected, l suspended, r failed).
package V3

import android.os.Bundle
import com.google.android.gms.common.ConnectionResult

interface H_2 {
    fun p(bundle: Bundle?)
    fun l(cause: Int)
    fun r(result: ConnectionResult)
}
