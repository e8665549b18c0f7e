// Stand-in for androidx.constraintlayout's ConstraintAttribute parser.
package constraints

import android.content.Context
import org.xmlpull.v1.XmlPullParser

object CustomAttributes {
    /**
     * Adds nothing to custom here.
     */
    @JvmStatic
    fun parse(context: Context, parser: XmlPullParser, custom: HashMap<String, Any?>) {
    }
}
