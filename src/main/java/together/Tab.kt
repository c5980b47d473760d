/*
 * Defines the app's tabs, each with a lowercase Russian title and an icon from the generated
 * drawables.
 */
package together

import org.jetbrains.compose.resources.DrawableResource
import together.resources.Res
import together.resources.tab_chat
import together.resources.tab_ideas
import together.resources.tab_map
import together.resources.tab_profile
import together.resources.tab_tasks

/**
 * Declaration order fixes each tab's ordinal and its place in entries.
 */
enum class Tab(val title: String, val icon: DrawableResource) {
    Chat("чат", Res.drawable.tab_chat),
    Tasks("задачи", Res.drawable.tab_tasks),
    Map("карта", Res.drawable.tab_map),
    Ideas("идеи", Res.drawable.tab_ideas),
    Profile("профиль", Res.drawable.tab_profile),
}
