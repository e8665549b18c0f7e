/*
 * Reads an optional override for the verify URL template, taking the system property first and the
 * environment variable second.
 */
package telemetry

/**
 * Reads the local verify setting: the system property or environment variable
 * [PROPERTY] / [ENV_VARIABLE] gives a URL template (with `{subDomain}` and `{region}`) that
 * replaces the environment templates on this machine, e.g. for a local stand-in server.
 */
class ManifestVerificationEnvironmentReader {

    /**
     * If the property is set, even to a blank value, it is non-null, so the variable is never
     * consulted. For example, property "" with the variable set gives null, not the variable.
     */
    fun overrideTemplate(): String? =
        (System.getProperty(PROPERTY) ?: System.getenv(ENV_VARIABLE))?.takeIf { it.isNotBlank() }

    /**
     * These are the names under which the override is looked up.
     */
    companion object {
        const val PROPERTY = "sdk.verify.url"
        const val ENV_VARIABLE = "SDK_VERIFY_URL"
    }
}
