package together.ui

import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import org.jetbrains.compose.resources.Font
import together.resources.Res
import together.resources.golos_text_bold
import together.resources.golos_text_medium
import together.resources.golos_text_regular

/**
 * Material's default type scale, every style set in Golos Text; each style's weight picks the
 * matching font file.
 */
@Composable
fun togetherTypography(): Typography {
    val golos = FontFamily(
        Font(Res.font.golos_text_regular, FontWeight.Normal),
        Font(Res.font.golos_text_medium, FontWeight.Medium),
        Font(Res.font.golos_text_bold, FontWeight.Bold),
    )
    return with(Typography()) {
        Typography(
            displayLarge = displayLarge.copy(fontFamily = golos),
            displayMedium = displayMedium.copy(fontFamily = golos),
            displaySmall = displaySmall.copy(fontFamily = golos),
            headlineLarge = headlineLarge.copy(fontFamily = golos),
            headlineMedium = headlineMedium.copy(fontFamily = golos),
            headlineSmall = headlineSmall.copy(fontFamily = golos),
            titleLarge = titleLarge.copy(fontFamily = golos),
            titleMedium = titleMedium.copy(fontFamily = golos),
            titleSmall = titleSmall.copy(fontFamily = golos),
            bodyLarge = bodyLarge.copy(fontFamily = golos),
            bodyMedium = bodyMedium.copy(fontFamily = golos),
            bodySmall = bodySmall.copy(fontFamily = golos),
            labelLarge = labelLarge.copy(fontFamily = golos),
            labelMedium = labelMedium.copy(fontFamily = golos),
            labelSmall = labelSmall.copy(fontFamily = golos),
        )
    }
}
