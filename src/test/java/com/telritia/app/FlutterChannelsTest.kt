/*
 * Exercises the Flutter plugins the activity registers by sending method calls on their channels
 * the way Dart would: secure storage, keyboard state, mouse cursor, geolocation and smart auth.
 * Location and credential work goes through task factories held in shared mutable fields of
 * GeolocatorPlugin and DeviceEnvironment. Tests replace those fields with fakes that answer a
 * fixed task, and the originals, saved when the class is built, are put back after each test.
 * Calls that are answered only after an activity result go through send, which returns a reader
 * that idles the main looper before each read.
 */
package com.telritia.app

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Looper
import android.view.KeyEvent
import android.view.PointerIcon
import android.view.ViewGroup
import app.geolocation.GeolocatorPlugin
import app.pinput.DeviceEnvironment
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialRequestResponse
import com.google.android.gms.auth.api.credentials.CredentialRequestResult
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStates
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import io.flutter.plugin.common.MethodCall
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FlutterChannelsTest {
    /**
     * Set up on construction, so every test gets a fresh resumed activity and engine.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity: MainActivity = controller.get()
    /**
     * Saved before any test swaps the factories, so end can restore them; otherwise a fake would
     * leak into later tests.
     */
    private val locationTasks = GeolocatorPlugin.tasks
    private val credentialTasks = DeviceEnvironment.credentials

    @After
    fun end() {
        GeolocatorPlugin.tasks = locationTasks
        DeviceEnvironment.credentials = credentialTasks
        controller.close()
    }

    @Test
    fun secureStorageWritesReadsAndDeletes() {
        val channel = "plugins.it_nomads.com/flutter_secure_storage"
        // A null key or value is sent as an explicit null in the argument map, and options default
        // to empty.
        fun call(method: String, key: String? = null, value: String? = null, options: Map<String, String> = emptyMap()) =
            activity.callChannel(channel, method, mapOf("key" to key, "value" to value, "options" to options))
        val plain = mapOf("encryptedSharedPreferences" to "true")
        assertEquals(listOf(null), call("write", "token", "abc"))
        // Writing with no value answers an error reply whose code is the text null, with neither
        // message nor details.
        assertEquals(listOf("null", null, null), call("write", "empty"))
        call("write", "user", "ann")
        assertEquals(listOf("abc"), call("read", "token"))
        assertEquals(listOf(mapOf("token" to "abc", "user" to "ann")), call("readAll"))
        assertEquals(listOf(true), call("containsKey", "token"))
        call("delete", "token")
        assertEquals(listOf(null), call("read", "token"))
        call("deleteAll")
        assertEquals(listOf(false), call("containsKey", "user"))
        // The storage's own preferences file, read directly to check the algorithm name it
        // recorded.
        val preferences = activity.getSharedPreferences("FlutterSecureStorage", Context.MODE_PRIVATE)
        assertEquals("AES_CBC_PKCS7Padding", preferences.getString("FlutterSecureSAlgorithmStorage", null))

        // A value that does not decrypt is an error, or with resetOnError wipes the storage.
        call("write", "token", "abc", plain)
        // The first element of an error reply is its code.
        assertEquals("Exception encountered", (call("read", "token") as List<*>)[0])
        assertEquals(listOf("Data has been reset"), call("read", "token", options = mapOf("resetOnError" to "true")))
        assertEquals(listOf(false), call("containsKey", "token"))
    }

    @Test
    fun keyboardStateAnswersThePressedKeys() {
        assertEquals(listOf(emptyMap<Long, Long>()), activity.callChannel("flutter/keyboard", "getKeyboardState"))
        // KeyEvent's last argument is the scan code, 30, so the state maps that physical key to
        // the logical KEYCODE_A, both as longs; the up event removes it again.
        activity.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, 0, 0, 30))
        assertEquals(listOf(mapOf(30L to KeyEvent.KEYCODE_A.toLong())), activity.callChannel("flutter/keyboard", "getKeyboardState"))
        activity.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 0, 0, 0, 30))
        assertEquals(listOf(emptyMap<Long, Long>()), activity.callChannel("flutter/keyboard", "getKeyboardState"))
    }

    @Test
    fun mouseCursorSetsThePointerIcon() {
        assertEquals(listOf(true), activity.callChannel("flutter/mousecursor", "activateSystemCursor", mapOf("kind" to "click")))
        // The first child of the content view is the activity's Flutter view, whose pointer icon
        // the click kind sets to the hand icon.
        val view = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        assertEquals(PointerIcon.getSystemIcon(activity, PointerIcon.TYPE_HAND), view.pointerIcon)
    }

    /**
     * Both factories ignore their arguments and hand back the same task, so every location or
     * credential request ends as that task does.
     */
    private fun answering(task: Task<*>) {
        GeolocatorPlugin.tasks = { _, _, _ -> task }
        DeviceEnvironment.credentials = { _, _, _ -> task }
    }

    private val settingsResponse = LocationSettingsResponse(LocationSettingsResult(Status.RESULT_SUCCESS,
        LocationSettingsStates(false, true, false, true, true, false)))

    @Test
    fun smartAuthAndGeolocatorAnswerWithTheTaskOutcome() {
        val geolocator = "flutter.baseflow.com/geolocator_android"
        // A succeeding location task is answered as a position map; the same kind of succeeding
        // task makes saveCredential answer true.
        answering(Tasks.forResult(Location("gps").apply { latitude = 52.5; longitude = 13.4 }))
        val position = (activity.callChannel(geolocator, "getLastKnownPosition") as List<*>)[0] as Map<*, *>
        assertEquals(listOf(52.5, 13.4), listOf(position["latitude"], position["longitude"]))
        assertEquals(listOf(true), activity.callChannel("fman.smart_auth", "saveCredential", mapOf("id" to "ann", "password" to "pw")))
        answering(Tasks.forResult(settingsResponse))
        assertEquals(listOf(true), activity.callChannel(geolocator, "isLocationServiceEnabled"))

        // A failing task turns into each geolocator method's own error code and message, while
        // smart auth answers false instead of an error.
        answering(Tasks.forException<Any>(IllegalStateException("no fix")))
        assertEquals(listOf("ERROR_WHILE_ACQUIRING_POSITION", "error while acquiring position", null),
            activity.callChannel(geolocator, "getLastKnownPosition"))
        assertEquals(listOf("LOCATION_SERVICES_DISABLED", "location services disabled", null),
            activity.callChannel(geolocator, "isLocationServiceEnabled"))
        assertEquals(listOf(false), activity.callChannel("fman.smart_auth", "saveCredential", mapOf("id" to "ann", "password" to "pw")))
    }

    @Test
    fun currentPositionComesAfterTheSettingsCheck() {
        val requests = ArrayList<String>()
        // Records the name of each request so that the order, settings check and then current
        // location, can be asserted.
        GeolocatorPlugin.tasks = { _, name, _ ->
            requests.add(name)
            if (name == "checkLocationSettings") Tasks.forResult(settingsResponse)
            else Tasks.forResult(Location("fused").apply { latitude = 48.1; longitude = 11.6 })
        }
        val position = (activity.callChannel("flutter.baseflow.com/geolocator_android", "getCurrentPosition") as List<*>)[0] as Map<*, *>
        assertEquals(listOf(48.1, 11.6), listOf(position["latitude"], position["longitude"]))
        assertEquals(listOf("checkLocationSettings", "getCurrentLocation"), requests)
    }

    /** Plays the Dart side for a call answered later: sends it and gives a reader of its reply. */
    private fun send(channel: String, method: String, arguments: Any?): () -> Any? {
        // The sentinel tells an unanswered call apart from a null reply.
        var reply: Any? = "no reply"
        activity.flutterEngine!!.dartExecutor.send(channel, MethodCall(method, arguments)) { reply = it }
        // Idling runs the dispatch of the call and anything it posts to the main thread right
        // away.
        shadowOf(Looper.getMainLooper()).idle()
        // Idles again on each read so that a reply posted after an activity result is delivered
        // first.
        return { shadowOf(Looper.getMainLooper()).idle(); reply }
    }

    @Test
    fun smartAuthAnswersAfterTheResolution() {
        val credential = Credential.Builder("ann").setPassword("pw").build()
        val map = mapOf("accountType" to null, "familyName" to null, "givenName" to null, "id" to "ann", "name" to null,
            "password" to "pw", "profilePictureUri" to null)
        // The failing task carries a resolution with this pending intent, which makes the
        // exception resolvable and makes the plugin start an intent sender for it.
        val resolution = PendingIntent.getActivity(activity, 0, Intent(), PendingIntent.FLAG_IMMUTABLE)
        answering(Tasks.forException<Any>(ResolvableApiException(Status(6, "resolve", resolution))))

        val saved = send("fman.smart_auth", "saveCredential", mapOf("id" to "ann", "password" to "pw"))
        // No reply yet: the call waits for the resolution's activity result.
        assertEquals("no reply", saved())
        // Answers the intent sender request the plugin started, with its own request code; the
        // activity forwards the result to the attached plugins.
        shadowOf(activity).callOnActivityResult(shadowOf(activity).lastIntentSenderRequest.requestCode, Activity.RESULT_OK, null)
        assertEquals(listOf(true), saved())

        val got = send("fman.smart_auth", "getCredential", mapOf("showResolveDialog" to true))
        // The credential in the result's extra is answered as a map, with null for every field
        // that was not set.
        shadowOf(activity).callOnActivityResult(shadowOf(activity).lastIntentSenderRequest.requestCode, Activity.RESULT_OK,
            Intent().putExtra(Credential.EXTRA_KEY, credential))
        assertEquals(listOf(map), got())

        // Without resolution the task's own credential is answered.
        answering(Tasks.forResult(CredentialRequestResponse().apply {
            setResult(object : CredentialRequestResult {
                override fun getCredential() = credential
                override fun getStatus() = Status.RESULT_SUCCESS
            })
        }))
        assertEquals(listOf(map), activity.callChannel("fman.smart_auth", "getCredential"))
    }
}
