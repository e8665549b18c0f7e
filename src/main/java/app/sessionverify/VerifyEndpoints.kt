/*
 * Builds the session verification URL. It reads a server-region key from the app's manifest
 * metadata and picks the matching VerifyEnvironment, or production if none matches. It uses that
 * environment's template unless the environment reader gives an override, then fills in region and
 * subdomain.
 */
package app.sessionverify

import android.content.pm.PackageManager
import app.session.AppContextHolder
import app.builders.ConfigBuilder
import app.player.PlaybackRequest
import app.serialization.SerialHelper
import telemetry.ManifestVerificationEnvironmentReader
import telemetry.VerifyEnvironment

class VerifyEndpoints(
    private val manifestVerificationEnvironmentReader: ManifestVerificationEnvironmentReader = ManifestVerificationEnvironmentReader()
) {

    private val defaultUrls = mapOf(
        "production" to "https://{subDomain}.{region}.verifysession.uxcam.com/v4/verify",
        "staging" to "https://{subDomain}.{region}.uxcamsession.com/v4/verify"
    )

    fun resolveUrl(region: String, subDomain: String): String {
        var serverRegion = ""
        try {
            // With no context, no metadata or no such key, serverRegion keeps its initial value,
            // and the environment lookup decides the result.
            val ai = AppContextHolder.context?.packageManager
                ?.getApplicationInfo(
                    AppContextHolder.context!!.packageName,
                    PackageManager.GET_META_DATA
                )
            serverRegion = ai?.metaData?.getString("UXCamServerRegion") ?: ""
        } catch (_: PackageManager.NameNotFoundException) { }

        // A key that matches no environment falls back to PRODUCTION.
        val env = VerifyEnvironment.values().firstOrNull { it.key == serverRegion }
            ?: VerifyEnvironment.PRODUCTION

        // An environment without its own template uses the production template; the local
        // setting of the environment reader, when present, replaces both.
        val urlTemplate = manifestVerificationEnvironmentReader.overrideTemplate()
            ?: defaultUrls[env.key] ?: defaultUrls["production"]!!

        // A blank region becomes us; subDomain is put in as given, even when blank. Example:
        // region "  " and subDomain "abc" fill {region} with us and {subDomain} with abc.
        return urlTemplate
            .replace("{region}", region.ifBlank { "us" })
            .replace("{subDomain}", subDomain)
    }

    fun resolveDefault(request: PlaybackRequest): ResolveResult {
        request.payload!!
        request.payload!!
        return ResolveResult.DEFAULT
    }

    companion object {
        @JvmStatic
        fun fromConfig(config: SerialHelper): ConfigBundle {
            ConfigBuilder()
            HashMap<Any, Any>()
            throw NullPointerException()
        }
    }
}
