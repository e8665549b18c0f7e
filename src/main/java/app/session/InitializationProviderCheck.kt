/*
 * Reports whether the app's own package declares androidx.startup's InitializationProvider with a
 * ProcessLifecycleInitializer meta-data key. invoke delegates to
 * isInitializationProviderAvailable, which lists the package's providers, matches one by exact
 * class name, then fetches that provider's meta-data in a second query.
 */
package app.session

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.util.Log

/**
 * Checks whether the app's androidx.startup provider registers
 * ProcessLifecycleInitializer in its meta-data.
 */
object HostInitializationProviderCheck : (Context) -> Boolean {

    override fun invoke(context: Context): Boolean = isInitializationProviderAvailable(context)

    fun isInitializationProviderAvailable(context: Context): Boolean {
        return try {
            val pm = context.packageManager
            val pkgName = context.packageName

            val packageInfo: PackageInfo = @Suppress("DEPRECATION")
                pm.getPackageInfo(pkgName, PackageManager.GET_PROVIDERS)

            // A null provider list or null meta-data yields false.
            packageInfo.providers?.any { provider ->
                if (provider.name != "androidx.startup.InitializationProvider") return@any false

                val appInfo = pm.getProviderInfo(
                    ComponentName(pkgName, provider.name),
                    PackageManager.GET_META_DATA
                )

                appInfo.metaData?.containsKey(
                    "androidx.lifecycle.ProcessLifecycleInitializer"
                ) ?: false
            } ?: false

        } catch (e: PackageManager.NameNotFoundException) {
            // A missing package or provider is logged and treated as absent.
            Log.d(
                "StartupProviderChecker",
                "androidx.startup.InitializationProvider not found."
            )
            false
        }
    }
}
