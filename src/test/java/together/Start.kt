package together

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.WindowManager
import android.view.WindowManagerGlobal
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start: MainActivity launched by Robolectric through the project's manifest and
 * resources. It taps the texts given in -Dtaps (comma-separated) in turn, waits a second, then
 * writes what the screen shows to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class Start {
    @get:Rule(order = 0)
    val resourcesContext = resourcesContext()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        System.getProperty("taps").orEmpty().split(',').filter { it.isNotBlank() }.forEach {
            rule.onAllNodes(hasText(it) or hasContentDescription(it)).onFirst().performClick()
            rule.waitForIdle()
        }
        // A second of real time, for work off the main thread (the update check) to land.
        repeat(20) {
            Thread.sleep(50)
            rule.waitForIdle()
        }
        val out = File("target/screenshot.png")
        out.outputStream().use { screenshot().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${out.absolutePath}")
    }

    /**
     * Draws every window, bottom to top, into one bitmap: dialogs centred, dimmed behind as the
     * window manager would (captureToImage times out under Robolectric).
     */
    private fun screenshot(): Bitmap {
        rule.waitForIdle()
        val views = WindowManagerGlobal.getInstance().windowViews.filter { it.isShown && it.width > 0 }
        val main = views.first()
        val bitmap = Bitmap.createBitmap(main.width, main.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        views.forEachIndexed { i, view ->
            val params = view.layoutParams as? WindowManager.LayoutParams
            if (i > 0 && params != null && params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            }
            canvas.save()
            if (i > 0) canvas.translate((main.width - view.width) / 2f, (main.height - view.height) / 2f)
            view.draw(canvas)
            canvas.restore()
        }
        return bitmap
    }
}
