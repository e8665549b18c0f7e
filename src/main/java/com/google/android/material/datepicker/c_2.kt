package com.google.android.material.datepicker

import screenshot.CaptureRequest

/** The screenshot capturer, under the name SettingsHandler calls it by. */
interface c_2 {
    fun c(request: CaptureRequest): Result<Any?>
}
