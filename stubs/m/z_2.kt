// Stand-in for appcompat's MenuWrapperICS: a framework Menu over a SupportMenu.
package m

import android.content.Context
import android.view.Menu

class z_2(context: Context, menu: j) : Menu by menu
