/*
 * Declares a class whose only constructor takes a DefaultConstructorMarker.
 */
package timeunits

import kotlin.jvm.internal.DefaultConstructorMarker

class SyntheticCtorMarker(marker: DefaultConstructorMarker)
