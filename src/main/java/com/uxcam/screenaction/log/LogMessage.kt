package com.uxcam.screenaction.log

/** A log text, built only when the message is written. */
fun interface LogMessage {
    fun build(): String
}
