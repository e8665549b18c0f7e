package app.session

import com.uxcam.datamodel.UXConfig

class ConfigHolder : ConfigProvider {
    private var config: UXConfig? = null

    /**
     * Builds a default config with an empty key on first use and caches it for later calls.
     */
    fun getConfig(): UXConfig = config ?: UXConfig.Builder("").build().also { config = it }

}
