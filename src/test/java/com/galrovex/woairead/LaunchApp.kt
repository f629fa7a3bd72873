/*
 * Renders the app as it stands after launch and saves it as an image. start() launches, lets about
 * 1.5 s of wall time pass, and prints the visible texts. It then ends every view's animation and
 * paints each window known to WindowManagerGlobal onto one display-sized bitmap, lowest window
 * type first, dimming below any window that asks for it. The bitmap is written as a PNG.
 */
package com.galrovex.woairead

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The host's part of starting the app (README, "Start the app"): the server replacement on 127.0.0.1 with the API
 * setting pointed at it, the launcher's intent to WelcomeActivity, then what the screen holds: its visible texts
 * printed and a PNG of every window in target/launch.png. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchApp {
    @Test
    fun start() {
        val activity = launch().get()
        val settled = System.currentTimeMillis() + 1500
        waitUntil { System.currentTimeMillis() > settled } // lets its first requests answer
        println("---- ${activity.javaClass.simpleName}: visible texts ----")
        visibleTexts().forEach { println(it) }
        val dm = activity.resources.displayMetrics
        // The qualifiers give 360×640 dp at xhdpi, where one dp is two pixels, so the bitmap is
        // 720×1280 pixels.
        val bmp = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        val display = Rect(0, 0, dm.widthPixels, dm.heightPixels)
        val at = Rect()
        fun drawWindows() {
            // the activity's window below its popups and dialogs, as the window manager stacks them
            for (root in WindowManagerGlobal.getInstance().windowViews.sortedBy { (it.layoutParams as? WindowManager.LayoutParams)?.type ?: 0 }) {
                val lp = root.layoutParams as? WindowManager.LayoutParams ?: continue
                if (root.visibility != View.VISIBLE || root.width == 0) continue
                // The dim covers everything drawn so far, which is the windows beneath this one. A
                // dimAmount of 0.5 gives alpha (0.5×255).toInt() = 127.
                if (lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) canvas.drawColor(Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
                // Gravity.apply places the window inside the display rect and writes the result
                // into at. For example, a CENTER window of 600×400 on 720×1280 lands at left 60
                // and top 440, and x and y then shift that.
                Gravity.apply(lp.gravity, root.width, root.height, display, lp.x, lp.y, at, root.layoutDirection)
                canvas.save()
                canvas.translate(at.left.toFloat(), at.top.toFloat())
                root.draw(canvas)
                canvas.restore()
            }
        }
        fun endAnimations(v: View) {
            v.clearAnimation() // the shown state, as it stands once the show animations have run
            if (v is ViewGroup) for (i in 0 until v.childCount) endAnimations(v.getChildAt(i))
        }
        // This must run before drawWindows, or views caught mid-animation would be painted in a
        // transitional state.
        WindowManagerGlobal.getInstance().windowViews.forEach { endAnimations(it) }
        drawWindows()
        val png = File("target/launch.png")
        // File.outputStream does not create folders, so target must already exist under the
        // working directory. PNG is lossless, so the quality of 100 has no effect.
        png.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("---- screen: ${png.absolutePath} ----")
    }
}
