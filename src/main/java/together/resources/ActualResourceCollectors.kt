/*
 * Builds name-to-resource lookup maps for each resource kind, filled lazily on first access. Only
 * drawables and fonts have collector functions, so the string, string-array and plural maps stay
 * empty.
 */
package together.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

@InternalResourceApi
internal val Res.allDrawableResources: Map<String, DrawableResource> by lazy {
    mutableMapOf<String, DrawableResource>().apply {
        // The collector writes every drawable into this map under its bare name before lazy hands
        // it out as a read-only Map.
        _collectCommonMainDrawable0Resources(this)
    }
}

@InternalResourceApi
internal val Res.allStringResources: Map<String, StringResource> by lazy {
    mutableMapOf<String, StringResource>().apply {
    }
}

@InternalResourceApi
internal val Res.allStringArrayResources: Map<String, StringArrayResource> by lazy {
    mutableMapOf<String, StringArrayResource>().apply {
    }
}

@InternalResourceApi
internal val Res.allPluralStringResources: Map<String, PluralStringResource> by lazy {
    mutableMapOf<String, PluralStringResource>().apply {
    }
}

@InternalResourceApi
internal val Res.allFontResources: Map<String, FontResource> by lazy {
    mutableMapOf<String, FontResource>().apply {
        // Font lookup works the same way, filled once by the font collector.
        _collectCommonMainFont0Resources(this)
    }
}
