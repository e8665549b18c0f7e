/*
 * A plain holder: the three nullable fields start null, and the lateinit scope throws if it is
 * read before it is assigned.
 */
package app.core

import app.runtime.ContextInitializer
import app.state.InstanceManagerHolder
import com.google.android.material.datepicker.c_2
import kotlinx.coroutines.CoroutineScope

/** Binds the capture orchestrator, the screenshot state and the occlusion observer to one coroutine scope. */
class OcclusionSession {
    @JvmField
    var orchestrator: c_2? = null

    @JvmField
    var screenshotState: InstanceManagerHolder? = null

    @JvmField
    var observer: ContextInitializer? = null

    lateinit var scope: CoroutineScope
}
