/*
 * Answers connectivity questions from the ConnectivityManager's active network, and returns false
 * whenever the context or the manager is missing.
 */
package app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** Connectivity checks on the active network. */
object NetworkUtils {

    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        // Uses the deprecated NetworkInfo, so connected means connected on whatever transport is
        // active.
        @Suppress("DEPRECATION")
        return manager.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun isConnected(context: Context?): Boolean = isNetworkAvailable(context)

    @JvmStatic
    fun isMetered(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        // When the active network has no capabilities, the manager's own metered answer is used.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return manager.isActiveNetworkMetered
        // The network counts as metered unless it declares NOT_METERED.
        return !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
    }

    /** True when the active network is a connected mobile network. */
    @JvmStatic
    fun isMobileDataConnected(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        @Suppress("DEPRECATION")
        val info = manager.activeNetworkInfo ?: return false
        @Suppress("DEPRECATION")
        return info.isConnected && info.type == ConnectivityManager.TYPE_MOBILE
    }
}
