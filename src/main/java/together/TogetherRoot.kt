package together

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The map content that MainActivity hands to TogetherApp: this platform's map. AndroidMap takes
 * no accent, so the fourth argument is not passed on.
 */
val TogetherRoot: @Composable (Modifier, Boolean, Boolean, String) -> Unit =
    { modifier, dark, active, _ -> AndroidMap(modifier, dark, active) }
