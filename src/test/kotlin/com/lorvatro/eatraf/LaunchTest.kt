package com.lorvatro.eatraf

import com.lorvatro.eatraf.ui.activities.SplashActivity
import com.lorvatro.eatraf.ui.activities.Splash2Activity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun launcherWithNoStoredUserGoesOnToSplash2AfterItsDelay() {
        TestBackend.server
        assertTrue(RuntimeEnvironment.getApplication() is MyApplication)
        val splash = launchApp()
        assertTrue(splash is SplashActivity)
        idleFor(3000)
        follow(splash, Splash2Activity::class.java)
    }
}
