package carsharing.anytime

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Starts the program as a device would, under Robolectric: the application class the manifest
 * names (as TestApp, which first starts the backend stand-in on a loopback port and points the
 * app's base URLs at it through anytime.api.url), then the manifest's launcher activity. It runs
 * until nothing more happens and prints each screen the app opens (activity or dialog, with its
 * view tree), writing a PNG of each to target/screens. Run with `mvn -q test -Dtest=StartApp`; its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    private val screens = File("target/screens").apply { deleteRecursively(); mkdirs() }
    private var shown = 0

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}")
        var next: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var lastDialog: Dialog? = null
        val activities = mutableListOf<Activity>()
        while (next != null) {
            val name = next.component?.className ?: break
            val type = try {
                Class.forName(name).asSubclass(Activity::class.java)
            } catch (e: ClassNotFoundException) {
                println("$name: not in the build")
                break
            }
            val activity = Robolectric.buildActivity(type, next).setup().get()
            activities += activity
            next = null
            // Runs the main thread and waits for background work until no new screen appears.
            var quiet = 0
            while (quiet < 30 && next == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(50)
                val dialog = ShadowDialog.getLatestDialog()
                if (dialog != null && dialog !== lastDialog && dialog.isShowing) {
                    lastDialog = dialog
                    show("dialog on ${activity.javaClass.simpleName}", dialog.window!!.decorView)
                    quiet = 0
                }
                next = shadowOf(app).nextStartedActivity
                quiet++
            }
            show(activity.javaClass.name, activity.window.decorView)
        }
        activities.forEach { if (!it.isFinishing) it.finish() }
    }

    private fun show(title: String, root: View) {
        shown++
        println("=== screen $shown: $title")
        dump(root, "")
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File(screens, "%02d-%s.png".format(shown, title.substringAfterLast('.').replace(' ', '_')))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: ${file.path}")
        }
    }

    private fun dump(view: View, indent: String) {
        if (view.visibility == View.GONE) return
        val id = if (view.id != View.NO_ID) runCatching { " #" + view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        val hidden = if (view.visibility == View.INVISIBLE) " (invisible)" else ""
        println("$indent${view.javaClass.simpleName}$id$text$hidden")
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), "$indent  ")
    }
}
