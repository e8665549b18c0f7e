// Stand-in for the Flutter host activity (the embedding's FlutterActivity): it creates the engine,
// registers the app's plugins through the generated registrant, as Flutter does by reflection, and
// destroys the engine with the activity. Nothing is rendered.
package C9

import android.app.Activity
import android.os.Bundle
import android.util.Log
import io.flutter.embedding.engine.FlutterEngine

open class f_2 : Activity() {
    var flutterEngine: FlutterEngine? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val engine = FlutterEngine(this)
        flutterEngine = engine
        configureFlutterEngine(engine)
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                .getDeclaredMethod("registerWith", FlutterEngine::class.java)
                .invoke(null, flutterEngine)
        } catch (e: Exception) {
            Log.w("FlutterActivity", "Tried to automatically register plugins but could not find and invoke the GeneratedPluginRegistrant.", e)
        }
    }

    override fun onDestroy() {
        flutterEngine?.destroy()
        super.onDestroy()
    }
}
