package app.session

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import app.backend.BackendStandIn
import com.telritia.app.MainActivity
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/** What the session tests start from: a new SDK component, MainActivity set up, and the backend stand-in the SDK uses. */
internal abstract class SessionTestBase {
    protected lateinit var server: BackendStandIn
    protected lateinit var activity: MainActivity
    protected lateinit var component: AppComponent

    @Before
    fun startApp() {
        AppComponent.instance = null
        // as in a new process, the process-wide session cache holds no session of an earlier test
        CacheManager.getInstance().cache.sessions.clear()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppContextHolder.setAppContext(activity.application)
        server = BackendStandIn.start().also { it.useForSdk() }
        component = AppComponent.getInstance()
    }

    @After
    fun closeServer() = server.close()

    /** The active network is a connected one of [type] (a `ConnectivityManager.TYPE_*`). */
    protected fun network(type: Int) {
        val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(manager).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED),
        )
    }
}
