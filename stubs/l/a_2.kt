// Stand-in for appcompat's ActionMode.Callback (R8 member names), as SettingsHandler implements it.
package l

import android.view.Menu
import android.view.MenuItem

interface a_2 {
    fun c(mode: b_2, menu: Menu): Boolean
    fun h(mode: b_2, menu: Menu): Boolean
    fun n(mode: b_2)
    fun q(mode: b_2, item: MenuItem): Boolean
}
