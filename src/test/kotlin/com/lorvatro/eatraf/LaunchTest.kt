/*
 * Robolectric test of a cold start: with no user stored, the launch screen must be a
 * SplashActivity and, once its delay has run, must hand over to Splash2Activity in the saved
 * language.
 */
package com.lorvatro.eatraf

import com.lorvatro.eatraf.ui.activities.SplashActivity
import com.lorvatro.eatraf.ui.activities.Splash2Activity
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun launcherWithNoStoredUserGoesOnToSplash2AfterItsDelay() {
        // The property is read only for its side effect, so whatever its initialisation does
        // happens before the app launches.
        TestBackend.server
        assertTrue(RuntimeEnvironment.getApplication() is MyApplication)
        val splash = launchApp()
        assertTrue(splash is SplashActivity)
        idleFor(3000)
        val first = follow(splash, Splash2Activity::class.java)
        // the launcher saved "ar" as the language; Util.changeLang makes the next screen's strings follow it
        assertEquals("\u062a\u0633\u062c\u064a\u0644 \u0627\u0644\u062f\u062e\u0648\u0644",
            first.findViewById<Button>(R.id.signInBtn).text.toString())
    }
}
