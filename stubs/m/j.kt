// Stand-in for androidx.core's SupportMenu.
package m

import android.view.Menu

interface j : Menu
