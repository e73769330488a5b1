package com.dalviNix.app.launcher

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.dalviNix.app.activities.SplashActivity
import com.facebook.soloader.SoLoader
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration
import java.util.logging.Level
import java.util.logging.Logger

/**
 * The start command's host program: runs the app in Robolectric from its launcher activity,
 * follows the activities it starts, and for each screen prints the visible texts and writes a
 * screenshot to target/screens/. With -Demail and -Dpassword it logs in through the Login screen;
 * -Dsteps lists what to do on the main screen, comma separated: drawer (open the drawer),
 * row:N (tap sidebar row N), click:ID (tap the view with that id), tap:TEXT (tap the first shown
 * view whose text starts with TEXT, e.g. a calendar day or a zip code's city), touch:XxY (touch
 * the screen at pixel X, Y of its screenshot, e.g. a map marker), text:ID=VALUE (type into it),
 * back, wait:MS, dialog (show the newest dialog), grant (the user allows the permissions the app
 * last asked for).
 * External storage is mounted, as on a device.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class AppLauncher {

    private val screens = File("target/screens").apply { mkdirs() }
    private var shot = 0
    private lateinit var current: Activity
    /** The last started intent no activity here handles (a viewer, a chooser, a permission request). */
    private var startedIntent: Intent? = null

    @Test
    fun start() {
        SoLoader.setInTestMode()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // The app logs whole HTTP bodies; the screens' texts are what this run prints.
        Logger.getLogger("okhttp3.OkHttpClient").level = Level.WARNING
        current = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        follow()
        val email = System.getProperty("email")
        val password = System.getProperty("password")
        if (email != null && password != null && current.javaClass.simpleName == "LoginActivity") {
            current.findViewById<EditText>(id("loginScr_email")).setText(email)
            current.findViewById<EditText>(id("loginScr_password")).setText(password)
            show("login-filled")
            current.findViewById<View>(id("loginScr_auth")).performClick()
            waitFor(15_000) { shadowOf(current).peekNextStartedActivity() != null || errorShown() }
            follow()
        }
        System.getProperty("steps", "").split(',').filter { it.isNotBlank() }.forEach { step(it.trim()) }
    }

    private fun step(step: String) {
        val name = step.substringBefore(':')
        val arg = step.substringAfter(':', "")
        when (name) {
            "drawer" -> current.findViewById<DrawerLayout>(id("drawer_layout")).openDrawer(Gravity.START)
            "row" -> current.findViewById<RecyclerView>(id("recycler_view"))
                .findViewHolderForAdapterPosition(arg.toInt())!!.itemView.performClick()
            "click" -> (dialogView()?.findViewById(id(arg)) ?: current.findViewById<View>(id(arg))).performClick()
            "tap" -> shownWithText(dialogView() ?: current.window.decorView, arg)!!.performClick()
            "text" -> (dialogView()?.findViewById(id(arg.substringBefore('=')))
                ?: current.findViewById<EditText>(id(arg.substringBefore('=')))).setText(arg.substringAfter('='))
            "back" -> current.onBackPressed()
            "wait" -> waitFor(arg.toLong()) { false }
            "dialog" -> {}
            "grant" -> {
                val ask = startedIntent!!
                val names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
                shadowOf(current.application).grantPermissions(*names)
                shadowOf(current).receiveResult(ask, Activity.RESULT_OK, Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size)))
            }
            "touch" -> arg.split('x').map { it.toFloat() }.let { (x, y) -> touch(x, y) }
            else -> throw IllegalArgumentException("Unknown step $step")
        }
        waitFor(if (name == "wait") 0 else 3_000) { false }
        if (shadowOf(current).peekNextStartedActivity() != null) follow() else show(step.replace(Regex("[^A-Za-z0-9]+"), "-"))
    }

    /** Opens each activity the current one started, as the system would, and shows it. */
    private fun follow() {
        show(current.javaClass.simpleName)
        while (true) {
            waitFor(3_000) { shadowOf(current).peekNextStartedActivity() != null }
            val next: Intent = shadowOf(current).nextStartedActivity ?: return
            val className = next.component?.className ?: run {
                startedIntent = next
                println("== started intent $next" + (next.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.let { " for $it" } ?: ""))
                // What a viewer would read through the content URI it was handed.
                next.data?.takeIf { it.scheme == "content" }?.let { uri ->
                    // (not closed: closing a ParcelFileDescriptor stream fails on this JVM's module rules)
                    val bytes = current.contentResolver.openInputStream(uri)!!.readBytes()
                    println("   $uri: ${bytes.size} bytes, ${String(bytes, 0, 8, Charsets.ISO_8859_1)}")
                }
                return
            }
            @Suppress("UNCHECKED_CAST")
            val activityClass = Class.forName(className) as Class<Activity>
            current = Robolectric.buildActivity(activityClass, next).setup().get()
            waitFor(3_000) { false }
            show(activityClass.simpleName)
        }
    }

    private fun touch(x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
            MotionEvent.obtain(time, time, action, x, y, 0).let { current.window.decorView.dispatchTouchEvent(it); it.recycle() }
        }
    }

    private fun errorShown(): Boolean =
        current.findViewById<TextView>(id("error_textField"))?.let { it.visibility == View.VISIBLE } ?: false

    private fun id(name: String): Int = current.resources.getIdentifier(name, "id", current.packageName)

    private fun dialogView(): View? = (ShadowDialog.getLatestDialog() as Dialog?)?.takeIf { it.isShowing }?.window?.decorView

    /** Runs the main looper and lets background work go on until the condition holds or time is up. */
    private fun waitFor(millis: Long, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(50)
        } while (System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    private fun show(name: String) {
        val root = dialogView() ?: current.window.decorView
        shot++
        println("== screen $shot: ${current.javaClass.simpleName} ($name)")
        // Drawing first also runs pending view animations (a drawer slides in while it is drawn) and asks
        // for what views load as they are drawn (map tiles, images); the second drawing shows what came.
        val bitmap = if (root.width > 0 && root.height > 0) Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888) else null
        bitmap?.let { shotBitmap ->
            root.draw(Canvas(shotBitmap))
            waitFor(1_000) { false }
            root.draw(Canvas(shotBitmap))
        }
        texts(root).forEach { println("   $it") }
        bitmap?.let { shotBitmap ->
            val file = File(screens, "%02d-%s.png".format(shot, name))
            file.outputStream().use { shotBitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   screenshot: ${file.path}")
        }
    }

    private fun shownWithText(view: View, text: String): View? = when {
        !view.isShown -> null
        view is TextView && view.text.toString().startsWith(text) -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { shownWithText(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() }?.replace('\n', ' '))
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
