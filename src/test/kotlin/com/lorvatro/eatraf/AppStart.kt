package com.lorvatro.eatraf

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start: Robolectric plays Android's part (it creates MyApplication from the manifest), the launcher
 * activity starts, runs past its delay, and the screen it reaches is printed. Not part of the test suite (no "Test" in its name).
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        println("backend: " + TestBackend.server.baseUrl())
        val launcher = launchApp()
        println("started: " + launcher.javaClass.simpleName)
        idleFor(3000)
        val next = shadowOf(launcher).nextStartedActivity
        println("reached: " + (next?.component?.className ?: launcher.javaClass.name))
    }
}
