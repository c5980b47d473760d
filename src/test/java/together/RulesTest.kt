package together

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorMatrixColorFilter
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import together.ui.SquircleShape
import together.ui.accentIconTint

/** The shape and tint rules that the tab bar, chips and dialogs rest on. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RulesTest {
    private fun outline(radius: Dp) =
        SquircleShape(radius).createOutline(Size(100f, 40f), LayoutDirection.Ltr, Density(1f))

    @Test
    fun squircleRejectsBadRadiiCapsAtHalfTheShorterSideAndIsARectangleAtZero() {
        listOf(-1.dp, Dp.Infinity, Dp.Unspecified).forEach { radius ->
            assertThrows(IllegalArgumentException::class.java) { SquircleShape(radius) }
        }
        // Uncapped, a 100 radius would draw its corners far outside the 40 high shape.
        assertEquals(Rect(0f, 0f, 100f, 40f), (outline(100.dp) as Outline.Generic).path.getBounds())
        assertEquals(Outline.Rectangle(Rect(0f, 0f, 100f, 40f)), outline(0.dp))
    }

    @Test
    fun iconTintMapsBlackToTheShadowAndWhiteToTheHighlight() {
        val accent = Color(0xFF2352E5)
        val matrix = (accentIconTint(accent) as ColorMatrixColorFilter).copyColorMatrix()
        fun tinted(grey: Float) = List(4) { row ->
            (matrix[row, 0] + matrix[row, 1] + matrix[row, 2]) * grey + matrix[row, 3] * 255f + matrix[row, 4]
        }
        val shadow = lerp(accent, Color.Black, .48f)
        val highlight = lerp(accent, Color.White, .67f)
        listOf(0f to shadow, 255f to highlight).forEach { (grey, expected) ->
            val (r, g, b, a) = tinted(grey)
            listOf(r to expected.red, g to expected.green, b to expected.blue).forEach { (got, want) ->
                assertEquals(want * 255f, got, 0.5f)
            }
            assertEquals(255f, a, 0f)
        }
    }
}
