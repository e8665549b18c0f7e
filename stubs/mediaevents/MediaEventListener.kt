// Stand-in for media3's MediaSourceEventListener (one media-load event callback).
package mediaevents

import mediaload.LoadData

interface MediaEventListener {
    fun onEvent(windowIndex: Int, mediaPeriodId: Any?, loadData: LoadData)
}
