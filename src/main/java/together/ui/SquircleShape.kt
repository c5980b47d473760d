/*
 * Defines a shape whose corners follow the superellipse x⁴ + y⁴ = 1, drawn as straight segments
 * through one precomputed quarter curve that is scaled by the clamped radius and placed clockwise
 * from the top edge.
 */
package together.ui

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Squircle - super ellipse shape.
 *
 * @property cornerRadius Corner roundness.
 */
data class SquircleShape(
    val cornerRadius: Dp,
) : Shape {
    init {
        require(cornerRadius.value.isFinite() && cornerRadius.value >= 0f) {
            "Corner radius must be finite and non-negative."
        }
    }

    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density,
    ): Outline {
        val width = size.width
        val height = size.height
        // Clamped to half the shorter side so opposite corners never overlap; a 100×40 px box with
        // a 30 px radius gets 20.
        val radius = with(density) { cornerRadius.toPx() }.coerceAtMost(size.minDimension / 2f)

        // A zero radius yields a plain rectangle rather than a path of coincident points.
        if (radius == 0f) {
            return Outline.Rectangle(Rect(0f, 0f, width, height))
        }

        return Outline.Generic(Path().apply {
            moveTo(radius, 0f)
            lineTo(width - radius, 0f)
            quarterCurve.forEach { (x, y) -> lineTo(width - radius + radius * x, radius - radius * y) }
            lineTo(width, height - radius)
            // Each corner reuses the same points, swapping and negating x and y to rotate the
            // curve about that corner's center.
            quarterCurve.forEach { (x, y) -> lineTo(width - radius + radius * y, height - radius + radius * x) }
            lineTo(radius, height)
            quarterCurve.forEach { (x, y) -> lineTo(radius - radius * x, height - radius + radius * y) }
            lineTo(0f, radius)
            quarterCurve.forEach { (x, y) -> lineTo(radius - radius * y, radius - radius * x) }
            close()
        })
    }

    private companion object {
        const val CORNER_SEGMENTS = 32

        val quarterCurve = List(CORNER_SEGMENTS) { index ->
            if (index == CORNER_SEGMENTS - 1) 1f to 0f else {
                val theta = PI * (index + 1) / (2 * CORNER_SEGMENTS)
                sqrt(sin(theta)).toFloat() to sqrt(cos(theta)).toFloat()
            }
        }
    }
}
