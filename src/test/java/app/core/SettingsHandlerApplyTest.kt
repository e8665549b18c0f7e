/*
 * Feeds a full settings response through SettingsHandler.applySettings and checks that each part
 * lands where AppComponent and the RuleRegistry expose it. That covers ids and URLs, ANR and event
 * limits, upload and video settings, filters, recording limits and occlusion rules.
 */
package app.core

import org.robolectric.RuntimeEnvironment
import app.session.AppComponent
import app.session.AppContextHolder
import app.rules.RuleRegistry
import app.rules.ScreenName
import app.screenrecord.ScreenRecordingHelper
import com.uxcam.screenshot.model.UXCamOverlay
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A settings response applied by SettingsHandler lands in the app component and the occlusion rules. */
@RunWith(RobolectricTestRunner::class)
class SettingsHandlerApplyTest {
    @Test
    fun applySettingsStoresTheResponseWhereTheSdkReadsIt() {
        val context = RuntimeEnvironment.getApplication()
        // The app context is set before AppComponent.getInstance, whose component the handler
        // fills and the asserts read.
        AppContextHolder.setAppContext(context)
        val response = JSONObject(
            """{"appId":"app-1","data":{"deviceUrl":"http://127.0.0.1/device","sessionUrl":"http://127.0.0.1/session",
               "s3":{"url":"http://127.0.0.1/s3"},
               "settings":{"encrypt":false,"videoQuality":5,"anr":[250,4000],"eventLimit":[50,10,512],
                 "uploadNetwork":2,"mobileDataLimit":30,"filters":[{"attribute":"duration","operator":"gt","value":[20]}],
                 "videoPrivacy":[{"screens":["Login"]}],"recordGestureForOccludedScreen":true,
                 "textFieldPrivacy":[{"rule":"occludeTextFields","screens":["Pay"]}]}}}"""
        )
        val rules = RuleRegistry()
        val component = AppComponent.getInstance()

        SettingsHandler(response, context, ScreenRecordingHelper(26, rules), app.lifecycle.ServiceHandler(Any(), Any(), Any(), Any(), Any()), "s-1").applySettings()

        assertEquals("app-1", component.appId)
        assertEquals("http://127.0.0.1/session", component.sUrl)
        // anr [250, 4000] gives the interval from its first element; eventLimit [50, 10, 512]
        // gives maxLength from its third.
        assertEquals(250, component.sessionConfig.anrIntervalMs)
        assertEquals(512, component.sessionConfig.maxLength)
        assertFalse(component.uploadConfig.encrypt)
        // quality 5's preset on this phone-sized 320 px display: 0.75 of its width at 15 fps
        assertEquals(5, component.uploadConfig.videoQuality)
        assertEquals(240, component.uploadConfig.screenVideoWidth)
        // The frame time is 1000 ms divided by 15 fps, 66.7, cut to 66; the width is 320 × 0.75 =
        // 240.
        assertEquals(66, component.uploadConfig.screenVideoFrameTime)
        // The filters array is kept as one JSON rule.
        assertEquals(1, component.filterConfig.videoFilterRules!!.length())
        assertEquals(30, component.recordingConfig.mobileDataLimitMb)
        assertEquals("http://127.0.0.1/s3", component.recordingConfig.s3.optString("url"))
        // the dashboard's rules: Login overlaid with its gestures kept, text fields occluded on Pay only
        assertFalse((rules.occlusionFor("Login") as UXCamOverlay).isWithoutGesture)
        assertEquals(null, rules.occlusionFor("Home"))
        // matches holds for Login, which is named in videoPrivacy, and not for Pay, which is named
        // only in the text-field rule.
        assertFalse(rules.matches(ScreenName("Pay")))
        assertTrue(rules.matches(ScreenName("Login")))
    }
}
