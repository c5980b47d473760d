/*
 * Declares one lazily created DrawableResource per tab icon PNG and a collector that registers
 * them by name. Each has a single item with no qualifiers, so one file serves every locale, theme
 * and density.
 */
package together.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * Path prefix shared by all items; with "drawable/tab_chat.png" it forms the full path.
 */
private const val MD = "composeResources/together.resources/"

/**
 * An offset and size of -1 mark the item as a whole standalone file, not a slice of a packed one.
 */
val Res.drawable.tab_chat: DrawableResource by lazy {
      DrawableResource(
    id = "drawable:tab_chat",
    items = setOf(
      ResourceItem(setOf(), "${MD}drawable/tab_chat.png", -1, -1),
    )
  )
}

val Res.drawable.tab_ideas: DrawableResource by lazy {
      DrawableResource(
    id = "drawable:tab_ideas",
    items = setOf(
      ResourceItem(setOf(), "${MD}drawable/tab_ideas.png", -1, -1),
    )
  )
}

val Res.drawable.tab_map: DrawableResource by lazy {
      DrawableResource(
    id = "drawable:tab_map",
    items = setOf(
      ResourceItem(setOf(), "${MD}drawable/tab_map.png", -1, -1),
    )
  )
}

val Res.drawable.tab_profile: DrawableResource by lazy {
      DrawableResource(
    id = "drawable:tab_profile",
    items = setOf(
      ResourceItem(setOf(), "${MD}drawable/tab_profile.png", -1, -1),
    )
  )
}

val Res.drawable.tab_tasks: DrawableResource by lazy {
      DrawableResource(
    id = "drawable:tab_tasks",
    items = setOf(
      ResourceItem(setOf(), "${MD}drawable/tab_tasks.png", -1, -1),
    )
  )
}

/**
 * Keys drop the "drawable:" prefix of the ids; put overwrites, so a repeated name would keep the
 * last resource.
 */
@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  map.put("tab_chat", Res.drawable.tab_chat)
  map.put("tab_ideas", Res.drawable.tab_ideas)
  map.put("tab_map", Res.drawable.tab_map)
  map.put("tab_profile", Res.drawable.tab_profile)
  map.put("tab_tasks", Res.drawable.tab_tasks)
}
