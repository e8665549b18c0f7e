// Stands in for the Facebook SDK's instrument feature callbacks (kind 24 crash report, 25 error report, 26 ANR report: each enables its handler once the feature is on) and, as kind 0, Firebase Messaging's continuation that answers 403 (fallen back to binding) after a bind.
package com.google.firebase.messaging

import com.facebook.internal.FeatureManager
import com.facebook.internal.instrument.anrreport.ANRHandler
import com.facebook.internal.instrument.crashreport.CrashHandler
import com.facebook.internal.instrument.errorreport.ErrorReportHandler
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task

class i_2(@JvmField val kind: Int) : FeatureManager.Callback, Continuation<Any?, Any?> {
    override fun onCompleted(enabled: Boolean) {
        if (!enabled) return
        when (kind) {
            24 -> CrashHandler.enable()
            25 -> ErrorReportHandler.enable()
            26 -> ANRHandler.enable()
        }
    }

    override fun then(task: Task<Any?>): Any? = 403
}
