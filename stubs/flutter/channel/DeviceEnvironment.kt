// Stand-in for flutter_secure_storage's plugin and its FlutterSecureStorage (kept in plain SharedPreferences here):
// each call on the plugin's channel runs as the plugin's method runner (BackgroundTaskRunnable kind 0).
package flutter.channel

import android.content.Context
import android.content.SharedPreferences
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import plugins.EnginePlugin
import plugins.PluginBinding

open class DeviceEnvironment : EnginePlugin, MethodChannel.MethodCallHandler {
    lateinit var storage: Storage
    private var channel: MethodChannel? = null

    override fun onAttachedToEngine(binding: PluginBinding) {
        storage = Storage(binding.applicationContext)
        channel = MethodChannel(binding.messenger, "plugins.it_nomads.com/flutter_secure_storage").also { it.setMethodCallHandler(this) }
    }

    override fun onDetachedFromEngine(binding: PluginBinding) {
        channel?.setMethodCallHandler(null)
    }

    /** The plugin runs the call on its worker thread; here it runs at once, answering on the main thread. */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) =
        BackgroundTaskRunnable(this, call, ChannelResult(result), 0).run()

    open class Storage(private val context: Context) {
        @JvmField var options: Map<String?, String?>? = null
        @JvmField var preferences: Any? = null
        @JvmField var algorithms: Any? = null

        fun applyOptions() {
            preferences = null
        }

        fun ensureInitialized() {
            if (preferences == null) {
                val name = options?.get("sharedPreferencesName")?.takeIf { it.isNotEmpty() } ?: SHARED_PREFERENCES_NAME
                preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
            }
        }

        fun isPlainStorage(): Boolean = true

        fun decrypt(value: String?): String? = value

        fun write(key: String, value: String) {
            ensureInitialized()
            (preferences as SharedPreferences).edit().putString(key, value).apply()
        }

        fun readAll(): Map<String, String> {
            ensureInitialized()
            val all = HashMap<String, String>()
            for ((key, value) in (preferences as SharedPreferences).all) {
                if (key.startsWith(KEY_PREFIX) && value is String) all[key.removePrefix(KEY_PREFIX + "_")] = value
            }
            return all
        }
    }

    companion object {
        const val SHARED_PREFERENCES_NAME = "FlutterSecureStorage"
        const val KEY_PREFIX = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIHNlY3VyZSBzdG9yYWdlCg"

        @JvmStatic
        fun getKey(plugin: DeviceEnvironment, call: MethodCall): String =
            KEY_PREFIX + "_" + ((call.arguments as Map<*, *>)["key"] as String)
    }
}
