// Stand-in for appcompat's SupportActionModeWrapper: a framework ActionMode over an appcompat one (field b).
package l

import android.content.Context
import android.view.ActionMode
import android.view.Menu
import android.view.MenuInflater
import android.view.View

class g_2(@JvmField val a: Context, @JvmField val b: b_2) : ActionMode() {
    /**
     * Every call is dropped or gives null, whereas appcompat's forwards it to the wrapped mode.
     */
    override fun setTitle(title: CharSequence?) {}
    override fun setTitle(resId: Int) {}
    override fun setSubtitle(subtitle: CharSequence?) {}
    override fun setSubtitle(resId: Int) {}
    override fun setCustomView(view: View?) {}
    override fun invalidate() {}
    override fun finish() {}
    override fun getMenu(): Menu? = null
    override fun getTitle(): CharSequence? = null
    override fun getSubtitle(): CharSequence? = null
    override fun getCustomView(): View? = null
    override fun getMenuInflater(): MenuInflater = MenuInflater(a)
}
