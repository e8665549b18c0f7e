package app.session

import android.content.Context
import com.uxcam.datamodel.UXConfig

class ConfigHolder() : ConfigProvider {
    private var cached: UXConfig? = null

    /** DependencyFactory builds the repository from a context; the config itself is kept in memory. */
    constructor(context: Context) : this()

    /**
     * Builds a default config with an empty key on first use and caches it for later calls.
     */
    fun getConfig(): UXConfig = cached ?: UXConfig.Builder("").build().also { cached = it }

    fun setConfig(config: UXConfig) {
        cached = config
    }

    // Other names the callers read the same config under.
    @get:JvmName("config")
    val config: UXConfig get() = getConfig()
    val currentConfig: UXConfig get() = getConfig()
    fun requireConfig(): UXConfig = getConfig()
    fun load(): UXConfig = getConfig()

}
