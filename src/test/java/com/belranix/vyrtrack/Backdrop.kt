/*
 * Shared test helpers. login starts the backend and writes the three credentials synchronously.
 * awaitMain drives the main looper until a condition holds. Outcome records a service result or
 * status, so outcome can wait for a service call and return it as a value.
 */
package com.belranix.vyrtrack

import android.content.Context
import android.os.Looper
import backend.Backend
import com.android.volley.NetworkDispatcher
import com.belranix.vyrtrack.model.callback.ICallback
import com.belranix.vyrtrack.util.Config
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

val context: Context get() = RuntimeEnvironment.getApplication()

/** Starts the backend stand-in and stores a login in LOGIN_DATA as LoginActivity does. */
fun login(account: String, user: String = "admin", password: String = "1234") {
    Backend.start()
    context.getSharedPreferences(Config.SP_LOGIN_DATA, Context.MODE_PRIVATE).edit()
        .putString("account", account).putString("user", user).putString("password", password).commit()
}

/** Runs the main looper, where Volley delivers, until done() holds or 20 s have passed. */
fun awaitMain(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20000
    while (!done() && System.currentTimeMillis() < end) {
        // idle runs the tasks queued on the main looper, where the callbacks arrive, because the
        // test thread does not run it by itself.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    // done() is checked once more, so a condition that became true on the last pass still passes.
    assertTrue("timed out", done())
}

/** The one outcome of a service call. */
class Outcome<T> : ICallback<T> {
    var result: T? = null
    var status: String? = null
    override fun onSuccess(result: T) { this.result = result }
    override fun onFailed(status: String) { this.status = status }
}

/**
 * call must hand the given callback to a service; the wait ends on either outcome, so the caller
 * then reads result or status.
 */
fun <T> outcome(call: (ICallback<T>) -> Unit): Outcome<T> {
    val outcome = Outcome<T>()
    call(outcome)
    awaitMain { outcome.result != null || outcome.status != null }
    // Volley gives one queue four network dispatchers, however many calls it has taken
    assertTrue(Thread.getAllStackTraces().keys.count { it is NetworkDispatcher } <= 4)
    return outcome
}
