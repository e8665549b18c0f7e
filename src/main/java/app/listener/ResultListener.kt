package app.listener

import io.flutter.plugin.common.MethodChannel

/** A caller waiting on a session start: it is told success(true) once verified, success(false) on failure. */
class ResultListener(@JvmField val result: MethodChannel.Result)
