// Stand-in for the Flutter engine's JNI bridge (its log call, R8-named a).
package io.flutter.embedding.engine

class FlutterJNI {
    companion object {
        @JvmStatic
        fun a(message: String) {
            android.util.Log.i("flutter", message)
        }
    }
}
