package com.ixrevan.sns

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Runs the paused main looper until [condition] holds, since a coroutine that resumes on
 * Dispatchers.Main from another thread runs only when the looper is idled.
 */
internal fun idleMainUntil(condition: () -> Boolean) {
    // After five seconds, check throws IllegalStateException.
    val deadline = System.currentTimeMillis() + 5_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "Timed out waiting on the main looper" }
        // The pause lets work on other threads, such as IO fetches, post to the looper before the
        // next idle.
        Thread.sleep(5)
    }
}
