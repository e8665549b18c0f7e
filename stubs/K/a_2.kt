// Stand-in for androidx.core's SupportMenuItem.
package K

import android.view.MenuItem

interface a_2 : MenuItem
