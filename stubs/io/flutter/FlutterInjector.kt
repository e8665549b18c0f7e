// Stand-in for Flutter's FlutterInjector (the embedding's shared singleton).
package io.flutter

class FlutterInjector private constructor() {
    companion object {
        private val INSTANCE = FlutterInjector()

        @JvmStatic
        fun instance(): FlutterInjector = INSTANCE
    }
}
