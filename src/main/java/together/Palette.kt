/*
 * Derives every app colour from one Appearance: each getter recomputes a fixed light or dark
 * value, or the accent, on every read, and colors() feeds them into a Material 3 scheme.
 */
package together

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp

internal data class Palette(val appearance: Appearance) {
    val background get() = Color(if (appearance.dark) 0xFF111219 else 0xFFF6F4ED)
    val panel get() = Color(if (appearance.dark) 0xFF1E212B else 0xFFFFFEF9)
    val border get() = Color(if (appearance.dark) 0xFF363946 else 0xFFE5E3D8)
    val ink get() = if (appearance.dark) Color.White else Color(0xFF20232D)
    val muted get() = if (appearance.dark) Color(0xFFAEB4C6) else Color(0xFF596071)
    /**
     * In light mode labels reuse the muted grey, and only dark mode makes them full white.
     */
    val label get() = if (appearance.dark) Color.White else muted
    val tone get() = if (appearance.dark) Color.White else appearance.accent
    /**
     * Blends the accent into the panel colour: 25% accent in dark mode and 10% in light, keeping
     * the tint faint on the pale panel.
     */
    val accentSurface get() = lerp(panel, appearance.accent, if (appearance.dark) 0.25f else 0.1f)

    /**
     * Both branches map identical roles; only the base scheme differs, and unlisted roles keep
     * that scheme's defaults.
     */
    fun colors(): ColorScheme = if (appearance.dark) darkColorScheme(
        primary = appearance.accent, onPrimary = Color.White,
        secondaryContainer = accentSurface, onSecondaryContainer = ink,
        background = background, onBackground = ink,
        surface = panel, onSurface = ink,
        onSurfaceVariant = label,
        outline = muted,
    ) else lightColorScheme(
        primary = appearance.accent, onPrimary = Color.White,
        secondaryContainer = accentSurface, onSecondaryContainer = ink,
        background = background, onBackground = ink,
        surface = panel, onSurface = ink,
        onSurfaceVariant = label,
        outline = muted,
    )
}
