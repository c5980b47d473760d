/*
 * Recolors each pixel by brightness along a ramp from a darkened to a lightened accent, leaving
 * alpha unchanged.
 */
package together.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.lerp

fun accentIconTint(accent: Color): ColorFilter {
    val shadow = lerp(accent, Color.Black, .48f)
    val highlight = lerp(accent, Color.White, .67f)
    // Each row outputs dark*255 plus the span times Rec. 709 luminance; the weights sum to 1, so
    // black maps to shadow and white to highlight.
    fun channel(dark: Float, light: Float) = floatArrayOf((light - dark) * .2126f, (light - dark) * .7152f, (light - dark) * .0722f, 0f, dark * 255f)
    return ColorFilter.colorMatrix(
        ColorMatrix(
            channel(shadow.red, highlight.red) +
                channel(shadow.green, highlight.green) +
                channel(shadow.blue, highlight.blue) +
                floatArrayOf(0f, 0f, 0f, 1f, 0f)
        )
    )
}
