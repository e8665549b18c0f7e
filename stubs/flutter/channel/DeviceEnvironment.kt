// Stand-in for flutter_secure_storage's plugin and its FlutterSecureStorage: each call on the plugin's channel
// runs as the plugin's method runner (BackgroundTaskRunnable kind 0). Values are AES-encrypted in SharedPreferences,
// or kept as given with the encryptedSharedPreferences option (whose encrypting preferences need the AndroidKeyStore).
package flutter.channel

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.google.firebase.messaging.p_2
import crypto.KeyAlgorithm
import crypto.StorageAlgorithm
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import plugins.EnginePlugin
import plugins.PluginBinding
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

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
                // The names the next start reads: the plugin's default key and storage ciphers (AES/CBC/PKCS5 is PKCS7 here).
                algorithms = p_2(KeyAlgorithm.RSA_ECB_PKCS1Padding, StorageAlgorithm.AES_CBC_PKCS7Padding)
            }
        }

        /** The encryptedSharedPreferences option: the preferences encrypt, so values are stored as given. */
        fun isPlainStorage(): Boolean = options?.get("encryptedSharedPreferences") == "true"

        /**
         * The storage cipher's AES key. The plugin keeps it wrapped by an RSA key of the AndroidKeyStore, which
         * Robolectric lacks: here it is kept unwrapped.
         */
        private val key by lazy {
            val keys = context.getSharedPreferences("FlutterSecureKeyStorage", Context.MODE_PRIVATE)
            val saved = keys.getString("aesKey", null)?.let { Base64.decode(it, Base64.DEFAULT) }
            SecretKeySpec(saved ?: ByteArray(16).also {
                SecureRandom().nextBytes(it)
                keys.edit().putString("aesKey", Base64.encodeToString(it, Base64.DEFAULT)).apply()
            }, "AES")
        }

        /** AES/CBC with the random IV before the encrypted bytes, in Base64. */
        private fun encrypt(value: String): String {
            val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv)) }
            return Base64.encodeToString(iv + cipher.doFinal(value.toByteArray()), Base64.DEFAULT)
        }

        fun decrypt(value: String?): String? {
            val bytes = Base64.decode(value ?: return null, Base64.DEFAULT)
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(Cipher.DECRYPT_MODE, key, IvParameterSpec(bytes, 0, 16)) }
            return String(cipher.doFinal(bytes, 16, bytes.size - 16))
        }

        // With encryptedSharedPreferences this stub still opens plain SharedPreferences, so the
        // value is written there as given, while the plugin writes it through
        // EncryptedSharedPreferences.
        fun write(key: String, value: String) {
            ensureInitialized()
            (preferences as SharedPreferences).edit().putString(key, if (isPlainStorage()) value else encrypt(value)).apply()
        }

        fun readAll(): Map<String, String> {
            ensureInitialized()
            val all = HashMap<String, String>()
            for ((key, value) in (preferences as SharedPreferences).all) {
                if (key.startsWith(KEY_PREFIX) && value is String) all[key.removePrefix(KEY_PREFIX + "_")] = if (isPlainStorage()) value else decrypt(value)!!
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
