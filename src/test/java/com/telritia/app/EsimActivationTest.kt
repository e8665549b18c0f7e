/*
 * Drives the activateEsim method of the activity's eSIM channel under Robolectric. One test
 * registers two https-handling activities of one package and expects the eUICC one to be launched
 * with the activation code as its carddata query parameter. The others expect a false answer and
 * no started activity when nothing can open the link or the code is blank.
 */
package com.telritia.app

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EsimActivationTest {
    /**
     * The backslashes keep each dollar sign literal rather than opening a Kotlin string template.
     */
    private val code = mapOf("activationCode" to "LPA:1\$smdp.example\$CODE")

    /**
     * Built per test instance, since JUnit makes a new instance for each test; start runs the
     * activity through to resume and end closes it.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java)

    private fun start(): MainActivity = controller.setup().get()

    @After
    fun end() = controller.close()

    @Test
    fun launchesTheEuiccActivityOfTheCandidatePackageThatOpensTheLink() {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        for (component in listOf(
            ComponentName("com.google.android.gms", "com.google.android.gms.ui.LinkHandlerActivity"),
            ComponentName("com.google.android.gms", "com.google.android.gms.euicc.ui.EuiccProvisioningActivity"),
        )) {
            pm.addActivityIfNotPresent(component)
            pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("https")
            })
        }
        val activity = start()
        assertEquals(listOf(true), activity.callChannel(MainActivity.ESIM_CHANNEL, "activateEsim", code))
        val launched = shadowOf(activity).nextStartedActivity
        assertEquals("com.google.android.gms.euicc.ui.EuiccProvisioningActivity", launched.component!!.className)
        assertEquals("LPA:1\$smdp.example\$CODE", launched.data!!.getQueryParameter("carddata"))
    }

    @Test
    fun answersFalseWhenNoActivityCanOpenTheLink() {
        // With activity checking on and no matching activity registered, Robolectric throws on an
        // unresolved start, so nothing can open the link.
        shadowOf(RuntimeEnvironment.getApplication() as Application).checkActivities(true)
        val activity = start()
        assertEquals(listOf(false), activity.callChannel(MainActivity.ESIM_CHANNEL, "activateEsim", code))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aBlankCodeAnswersFalseWithNoIntent() {
        val activity = start()
        // A single space counts as blank here.
        assertEquals(listOf(false), activity.callChannel(MainActivity.ESIM_CHANNEL, "activateEsim", mapOf("activationCode" to " ")))
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
