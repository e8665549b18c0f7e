// Stand-in for the Flutter host activity (the embedding's FlutterActivity): it creates the engine,
// registers the app's plugins through the generated registrant, as Flutter does by reflection, and
// destroys the engine with the activity. Its FlutterView (nothing is rendered) attaches the keyboard
// manager and the mouse cursor plugin to the engine's channels, and the key events the activity
// dispatches reach the keyboard manager. Activity results go to the plugins attached to the activity.
package C9

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import app.delegate.DelegatingHandler
import common.Extras
import io.flutter.embedding.engine.FlutterEngine
import keyboard.KeyEventResponder
import keyboard.KeyboardStateTracker

open class f_2 : Activity() {
    var flutterEngine: FlutterEngine? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val engine = FlutterEngine(this)
        flutterEngine = engine
        // This view is a plain frame layout that renders nothing, unlike Flutter's FlutterView,
        // which draws the Dart UI through a render surface.
        val view = x_2(this)
        setContentView(view)
        engine.keyboardChannel.target = keyboardManager
        engine.mouseCursorChannel.target = DelegatingHandler(q2.e_2().also { it.e = view })
        configureFlutterEngine(engine)
        engine.plugins.attachToActivity(this)
    }

    /** Flutter's KeyboardManager with its embedder responder. */
    private val keyboardManager = Extras(arrayOf<KeyEventResponder>(KeyboardStateTracker()))

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        ((keyboardManager.items as Array<*>)[0] as KeyboardStateTracker).handleEvent(event)
        return super.dispatchKeyEvent(event)
    }

    /** As Flutter's activity does, the result goes to the plugins attached to the activity. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        flutterEngine?.plugins?.onActivityResult(requestCode, resultCode, data)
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
