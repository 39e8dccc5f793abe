package com.valrebex.suji

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.valrebex.suji.testing.TestBackend
import com.valrebex.suji.testing.idle
import com.valrebex.suji.testing.latestDialog
import com.valrebex.suji.testing.texts
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as a phone would (README: "Run the app"): the Application, then the launcher activity that the
 * manifest names, through the privacy consent to Home, with the backend stand-in on this machine. Each screen it
 * passes is written as a PNG under app/target/screens/ and its texts are printed. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartAppRun {
    private var shot = 0

    @Test
    fun run() {
        println("backend stand-in: ${TestBackend.server.baseUrl()}")
        val app = RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        println("launcher: ${launch.component!!.className}")
        var activity: Activity = Robolectric.buildActivity(Class.forName(launch.component!!.className).asSubclass(Activity::class.java), launch).setup().get()
        idle()
        show(activity.javaClass.simpleName, activity.window.decorView)
        latestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            show("${activity.javaClass.simpleName}-dialog", dialog.window!!.decorView)
            dialog.findViewById<View>(R.id.tvConfirm).performClick()
            idle()
        }
        var next: Intent? = shadowOf(activity).nextStartedActivity
        while (next != null) {
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
            idle()
            show(activity.javaClass.simpleName, activity.window.decorView)
            next = shadowOf(activity).nextStartedActivity
        }
    }

    private fun show(name: String, view: View) {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/%02d-%s.png".format(++shot, name))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screen $name (${file.path})")
        view.texts().forEach { println("   $it") }
    }
}
