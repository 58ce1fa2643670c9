package com.lorvatro.eatraf

import android.app.Activity
import android.content.Intent
import android.os.Looper
import backend.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The backend replacement (stubs/backend), started once on a free loopback port; the app's base-URL setting points at it. */
object TestBackend {
    val server: BackendServer by lazy {
        BackendServer(0).start().also { System.setProperty("eatraf.base_url", it.baseUrl()) }
    }
}

/** Runs the main looper (Rx delivers there) until [done] holds, while the app's requests go to the backend on other threads. */
fun waitUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) fail("condition not met in $timeoutMs ms")
        Thread.sleep(20)
    }
}

/** Lets the main looper's clock run on, e.g. past the splash screen's delay. */
fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Starts the activity the manifest names as MAIN/LAUNCHER, as Android would. */
fun launchApp(): Activity {
    val app = RuntimeEnvironment.getApplication()
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val cls = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
    return Robolectric.buildActivity(cls, launch).setup().get()
}

/** Starts the activity that [from] asked for, as Android would. */
fun <T : Activity> follow(from: Activity, expected: Class<T>): T {
    val next: Intent? = shadowOf(from).nextStartedActivity
    assertEquals(expected.name, next?.component?.className)
    return Robolectric.buildActivity(expected, next).setup().get()
}
