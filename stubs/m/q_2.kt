// Stand-in for appcompat's MenuItemWrapperICS: a framework MenuItem over a SupportMenuItem.
package m

import android.content.Context
import android.view.MenuItem

class q_2(context: Context, item: K.a_2) : MenuItem by item
