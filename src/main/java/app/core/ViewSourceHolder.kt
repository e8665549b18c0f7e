/*
 * Keeps one immutable snapshot of the front screen's names and regions, which is replaced whole
 * rather than edited.
 */
package app.core

import app.regions.SensitiveRegions

/** The screen names and sensitive regions last reported for the screen in front (none until reported). */
class ViewSourceHolder {
    /**
     * Volatile, so a snapshot assigned on one thread is seen by the next reader on any thread.
     */
    @Volatile
    @JvmField
    var current: ViewSource = ViewSource()

    fun currentViewSource(): ViewSource = current

    data class ViewSource(
        val primaryName: String? = null,
        val secondaryName: String? = null,
        val groupName: String? = null,
        val rectGroup: SensitiveRegions? = null,
    )
}
