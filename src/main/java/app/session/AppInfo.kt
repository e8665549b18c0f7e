/*
 * Describes the host app. hashCode and toString are overridden so they also cover the fixed
 * sdkVersion and the constant 636, which the generated versions skip because those are not
 * constructor properties.
 */
package app.session

data class AppInfo(
    val packageName: String,
    val appVersion: String,
    val buildIdentifier: String?,
    val frameworkType: String
) {
    val sdkVersion: String = "3.10.2"

    /**
     * equals is still the generated one over the four constructor properties. sdkVersion and 636
     * are the same in every instance, so equal objects still get equal hashes.
     */
    override fun hashCode(): Int {
        var result = packageName.hashCode()
        result = 31 * result + appVersion.hashCode()
        result = 31 * result + (buildIdentifier?.hashCode() ?: 0)
        result = 31 * result + sdkVersion.hashCode()
        result = 31 * result + 636
        result = 31 * result + frameworkType.hashCode()
        return result
    }

    override fun toString(): String =
        "AppInfo(packageName=$packageName, appVersion=$appVersion, buildIdentifier=$buildIdentifier, " +
            "sdkVersion=$sdkVersion, sdkVersionNumber=636, frameworkType=$frameworkType)"
}
