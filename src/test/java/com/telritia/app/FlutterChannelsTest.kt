package com.telritia.app

import android.location.Location
import android.view.KeyEvent
import android.view.PointerIcon
import android.view.ViewGroup
import app.geolocation.GeolocatorPlugin
import app.pinput.DeviceEnvironment
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStates
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FlutterChannelsTest {
    private val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun secureStorageWritesReadsAndDeletes() {
        val channel = "plugins.it_nomads.com/flutter_secure_storage"
        fun call(method: String, key: String? = null, value: String? = null) =
            activity.callChannel(channel, method, mapOf("key" to key, "value" to value, "options" to emptyMap<String, String>()))
        assertEquals(listOf(null), call("write", "token", "abc"))
        assertEquals(listOf("null", null, null), call("write", "empty"))
        call("write", "user", "ann")
        assertEquals(listOf("abc"), call("read", "token"))
        assertEquals(listOf(mapOf("token" to "abc", "user" to "ann")), call("readAll"))
        assertEquals(listOf(true), call("containsKey", "token"))
        call("delete", "token")
        assertEquals(listOf(null), call("read", "token"))
        call("deleteAll")
        assertEquals(listOf(false), call("containsKey", "user"))
    }

    @Test
    fun keyboardStateAnswersThePressedKeys() {
        assertEquals(listOf(emptyMap<Long, Long>()), activity.callChannel("flutter/keyboard", "getKeyboardState"))
        activity.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, 0, 0, 30))
        assertEquals(listOf(mapOf(30L to KeyEvent.KEYCODE_A.toLong())), activity.callChannel("flutter/keyboard", "getKeyboardState"))
        activity.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 0, 0, 0, 30))
        assertEquals(listOf(emptyMap<Long, Long>()), activity.callChannel("flutter/keyboard", "getKeyboardState"))
    }

    @Test
    fun systemChannelsAnswerTheirMethods() {
        assertEquals(listOf("error", "Trying to create a platform view of unregistered type: webview", null),
            activity.callChannel("flutter/platform_views", "create", mapOf("id" to 1, "viewType" to "webview")))
        assertEquals(listOf(emptyList<Any>()), activity.callChannel("flutter/spellcheck", "SpellCheck.initiateSpellCheck", listOf("en", "helo")))
        assertEquals(listOf(true), activity.callChannel("flutter/mousecursor", "activateSystemCursor", mapOf("kind" to "click")))
        val view = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        assertEquals(PointerIcon.getSystemIcon(activity, PointerIcon.TYPE_HAND), view.pointerIcon)
        assertEquals(listOf("unknown"), activity.callChannel("flutter/deferredcomponent", "getDeferredComponentInstallState",
            mapOf("loadingUnitId" to 2, "componentName" to "extra")))
    }

    private fun answering(task: Task<*>) {
        GeolocatorPlugin.tasks = { _, _ -> task }
        DeviceEnvironment.credentials = { _, _, _ -> task }
    }

    @Test
    fun smartAuthAndGeolocatorAnswerWithTheTaskOutcome() {
        val geolocator = "flutter.baseflow.com/geolocator_android"
        answering(Tasks.forResult(Location("gps").apply { latitude = 52.5; longitude = 13.4 }))
        val position = (activity.callChannel(geolocator, "getLastKnownPosition") as List<*>)[0] as Map<*, *>
        assertEquals(listOf(52.5, 13.4), listOf(position["latitude"], position["longitude"]))
        assertEquals(listOf(true), activity.callChannel("fman.smart_auth", "saveCredential", mapOf("id" to "ann", "password" to "pw")))
        answering(Tasks.forResult(LocationSettingsResponse(LocationSettingsResult(Status.RESULT_SUCCESS,
            LocationSettingsStates(false, true, false, true, true, false)))))
        assertEquals(listOf(true), activity.callChannel(geolocator, "isLocationServiceEnabled"))

        answering(Tasks.forException<Any>(IllegalStateException("no fix")))
        assertEquals(listOf("ERROR_WHILE_ACQUIRING_POSITION", "error while acquiring position", null),
            activity.callChannel(geolocator, "getLastKnownPosition"))
        assertEquals(listOf("LOCATION_SERVICES_DISABLED", "location services disabled", null),
            activity.callChannel(geolocator, "isLocationServiceEnabled"))
        assertEquals(listOf(false), activity.callChannel("fman.smart_auth", "saveCredential", mapOf("id" to "ann", "password" to "pw")))
    }
}
