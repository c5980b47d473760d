/*
 * Lists the colour themes, each pairing a settings key with an accent colour and a light or dark
 * flag.
 */
package together

import androidx.compose.ui.graphics.Color

enum class Appearance(val key: String, val accent: Color, val dark: Boolean) {
    BlueLight("blue-light", Color(0xFF2352E5), false),
    BlueDark("blue-dark", Color(0xFF2352E5), true),
    PinkLight("pink-light", Color(0xFFE52352), false),
    PinkDark("pink-dark", Color(0xFFE52352), true);
}
