/*
 * Boots the app the way a user would, from the manifest's launcher activity instead of a named
 * class, and lets the main looper settle. It then draws the window's decor view into an ARGB
 * bitmap and saves it as a PNG.
 */
package com.belranix.vyrtrack

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import backend.Backend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start, not a test: the host's part under Robolectric. Starts the backend stand-in,
 * launches the launcher activity of the manifest, runs the main looper and writes
 * target/screen.png. Run with `mvn test -Dtest=Start`; the test command leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    @Test
    fun start() {
        Backend.start()
        // The !! fails here if the manifest declares no launcher activity.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, intent).setup().get()
        // Idling lets queued work run first, such as replies delivered to the main looper.
        shadowOf(Looper.getMainLooper()).idle()

        val view = activity.window.decorView
        // Sized from the laid-out decor view; NATIVE graphics mode makes draw produce real pixels.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The quality value 100 is ignored for PNG, which is lossless.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen of ${launcher.simpleName} written to target/screen.png")
    }
}
