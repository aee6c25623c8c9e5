/*
 * Runs the app's launcher activity under Robolectric with native graphics and writes its window to
 * a PNG file. It is a JUnit test so that main can run it through JUnitCore. The output path,
 * screen qualifiers and run time come from system properties, which main sets from its arguments.
 * The test prepares the app with AndroidStart, finds the launcher activity through the package
 * manager, lets the main looper run and draws the decor view into a bitmap.
 */
package net.oblelix

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess

/**
 * The start command: starts the stand-in server, launches the manifest's launcher activity
 * (TitleActivity, with PicoPico as the application) under Robolectric, lets it run for
 * screenshot.millis and writes its window as a PNG (see README.md). Not a test: Surefire's
 * patterns leave it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Screenshot {
    @Test
    fun launcherActivityToPng() {
        val out = System.getProperty("screenshot.out", "target/screenshot.png")
        // Set before the activity is built so its layout uses this screen. The default
        // w411dp-h891dp at xhdpi (2x) gives a window of about 822 by 1782 pixels.
        RuntimeEnvironment.setQualifiers(System.getProperty("screenshot.qualifiers", "w411dp-h891dp-xhdpi"))

        val app = RuntimeEnvironment.getApplication()
        AndroidStart.prepare(app)
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(launch, 0).firstOrNull()
            ?: error("no launcher activity in the manifest")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(info.activityInfo.name) as Class<out Activity>
        val activity = Robolectric.buildActivity(cls, launch.setClassName(app, info.activityInfo.name)).setup().get()
        // Moves the looper clock forward by screenshot.millis (default 1000) so timed work runs;
        // the idle that follows runs anything due at that time.
        ShadowLooper.idleMainLooper(System.getProperty("screenshot.millis", "1000").toLong(), TimeUnit.MILLISECONDS)
        shadowOf(Looper.getMainLooper()).idle()

        val root = activity.window.decorView
        // The bitmap takes the decor view's laid-out size, which follows from the qualifiers.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(out).absoluteFile.also { it.parentFile?.mkdirs() }.outputStream().use {
            // compress returns false when encoding fails, and check turns that into a test
            // failure.
            check(bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)) { "PNG encoding failed" }
        }
        println("screenshot: ${info.activityInfo.name} ${bitmap.width}x${bitmap.height} -> $out")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // The first argument is the output path and the optional second is the run time in
            // milliseconds.
            System.setProperty("screenshot.out", args.getOrElse(0) { "target/screenshot.png" })
            if (args.size > 1) System.setProperty("screenshot.millis", args[1])
            val result = JUnitCore.runClasses(Screenshot::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            // Exits with 1 on any failure or ignored test, so a calling script can tell that the
            // PNG was not written.
            exitProcess(if (result.wasSuccessful() && result.ignoreCount == 0) 0 else 1)
        }
    }
}
