/*
 * Declares the three Golos Text weights as lazily created FontResources and registers them by name
 * for the font lookup map.
 */
package together.resources

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

private const val MD = "composeResources/together.resources/"

/**
 * Like the drawables, a single unqualified TTF item read whole, so every configuration gets the
 * same font.
 */
val Res.font.golos_text_bold: FontResource by lazy {
      FontResource(
    id = "font:golos_text_bold",
    items = setOf(
      ResourceItem(setOf(), "${MD}font/golos_text_bold.ttf", -1, -1),
    )
  )
}

val Res.font.golos_text_medium: FontResource by lazy {
      FontResource(
    id = "font:golos_text_medium",
    items = setOf(
      ResourceItem(setOf(), "${MD}font/golos_text_medium.ttf", -1, -1),
    )
  )
}

val Res.font.golos_text_regular: FontResource by lazy {
      FontResource(
    id = "font:golos_text_regular",
    items = setOf(
      ResourceItem(setOf(), "${MD}font/golos_text_regular.ttf", -1, -1),
    )
  )
}

/**
 * Keys are file names without the "font:" id prefix; called once from the lazy font map.
 */
@InternalResourceApi
internal fun _collectCommonMainFont0Resources(map: MutableMap<String, FontResource>) {
  map.put("golos_text_bold", Res.font.golos_text_bold)
  map.put("golos_text_medium", Res.font.golos_text_medium)
  map.put("golos_text_regular", Res.font.golos_text_regular)
}
