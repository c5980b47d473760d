package together

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ViewGroup
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontListFontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.core.view.WindowCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Jobs 1-7, through MainActivity as a user drives it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class AppTest {
    @get:Rule(order = 0)
    val resourcesContext = resourcesContext()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private fun tab(title: String) = rule.onNodeWithContentDescription(title).performClick()

    private fun SemanticsNodeInteraction.layout(): TextLayoutResult {
        val results = mutableListOf<TextLayoutResult>()
        fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(results)
        return results.single()
    }

    @Test
    fun opensOnTheMapWithFiveTabsInGolosText() {
        rule.onNodeWithText("карта").assertExists()
        rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).assertCountEquals(5)
        Tab.entries.forEach { rule.onNodeWithContentDescription(it.title).assertExists() }
        rule.onNodeWithContentDescription("карта").assertIsSelected()
        val family = rule.onNodeWithText("карта").layout().layoutInput.style.fontFamily as FontListFontFamily
        assertEquals(listOf(FontWeight.Normal, FontWeight.Medium, FontWeight.Bold), family.fonts.map { it.weight })
    }

    @Test
    fun tapOrDragAlongTheBarSwitchesTabs() {
        tab("задачи")
        rule.onNodeWithText("задачи").assertExists()
        rule.onNodeWithContentDescription("задачи").assertIsSelected()
        // A drag from the first tab to the fourth ends on "идеи".
        rule.onNodeWithContentDescription("чат").onParent().performTouchInput {
            down(centerLeft + Offset(20f, 0f))
            moveTo(Offset(width * 0.62f, centerY))
            up()
        }
        rule.onNodeWithText("пока нет идей").assertExists()
        rule.onNodeWithContentDescription("идеи").assertIsSelected()
        // A press held in the right half of the first tab selects that tab, not the next.
        rule.onNodeWithContentDescription("чат").onParent().performTouchInput { down(Offset(width * 0.15f, centerY)) }
        rule.onNodeWithContentDescription("чат").assertIsSelected()
        rule.onNodeWithContentDescription("чат").onParent().performTouchInput { up() }
    }

    @Test
    @Config(qualifiers = "ar-w360dp-h760dp-xhdpi")
    fun rightToLeftDragFollowsTheMirroredBar() {
        // The first tab is at the right edge; a drag from there to the left ends on "идеи".
        rule.onNodeWithContentDescription("чат").onParent().performTouchInput {
            down(centerRight - Offset(20f, 0f))
            moveTo(Offset(width * 0.38f, centerY))
            up()
        }
        rule.onNodeWithContentDescription("идеи").assertIsSelected()
    }

    @Test
    fun chatSendsUnderTheProfileNameAndNeverBlank() {
        tab("чат")
        rule.onNodeWithText("встречаемся в саду у реки в 12:00?").assertExists()
        rule.onNodeWithText("отправить").assertIsNotEnabled()
        rule.onNode(hasSetTextAction()).performTextInput("   ")
        rule.onNodeWithText("отправить").assertIsNotEnabled()
        rule.onNode(hasSetTextAction()).performTextReplacement("  беру пледы ")
        rule.onNodeWithText("отправить").assertIsEnabled().performClick()
        rule.onNodeWithText("беру пледы").assertExists()
        rule.onNodeWithText("анна").assertExists()
        rule.onNodeWithText("отправить").assertIsNotEnabled()
    }

    @Test
    fun tappingATaskTogglesItAndTheCount() {
        tab("задачи")
        rule.onNodeWithText("выполнено 1 из 3").assertExists()
        rule.onNodeWithText("взять материалы").performClick()
        rule.onNodeWithText("выполнено 2 из 3").assertExists()
        rule.onNodeWithText("подтвердить место встречи").performClick()
        rule.onNodeWithText("выполнено 1 из 3").assertExists()
    }

    @Test
    fun ideasShowNoIdeasYet() {
        tab("идеи")
        rule.onNodeWithText("пока нет идей").assertExists()
    }

    /** The colour of a chat bubble, just inside its left edge, beside the message text. */
    private fun bubble(text: String): Int {
        val view = rule.activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val bounds = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot
        return bitmap.getPixel(bounds.left.toInt() - 8, bounds.center.y.toInt())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun profileSavesTheTrimmedNameForHeadingAvatarAndChat() {
        tab("профиль")
        rule.onNodeWithText("сохранить").assertIsNotEnabled()
        rule.onNode(hasSetTextAction()).performTextReplacement("   ")
        rule.onNodeWithText("сохранить").assertIsNotEnabled()
        rule.onNode(hasSetTextAction()).performTextReplacement(" анна ")
        rule.onNodeWithText("сохранить").assertIsNotEnabled()
        rule.onNode(hasSetTextAction()).performTextReplacement("  Оля ")
        rule.onNodeWithText("сохранить").assertIsEnabled().performClick()
        rule.onNodeWithText("Оля").assertExists()
        rule.onNodeWithText("о").assertExists()
        rule.onNodeWithText("сохранить").assertIsNotEnabled()
        tab("чат")
        rule.onNode(hasSetTextAction()).performTextInput("иду")
        rule.onNodeWithText("отправить").performClick()
        rule.onNodeWithText("Оля").assertExists()
        // Sent under the new name, the message is still shown as the user's own.
        assertNotEquals(bubble("встречаемся в саду у реки в 12:00?"), bubble("иду"))
    }

    @Test
    fun appearanceChangesAtOnceAndIsKeptForTheNextStart() {
        val bars = {
            rule.waitForIdle()
            WindowCompat.getInsetsController(rule.activity.window, rule.activity.window.decorView)
        }
        assertTrue(bars().isAppearanceLightStatusBars)
        tab("профиль")
        rule.onNodeWithText("тёмная").performClick()
        rule.onNodeWithText("розовый").performClick()
        assertEquals(Color.White, rule.onNodeWithText("профиль").layout().layoutInput.style.color)
        assertFalse(bars().isAppearanceLightStatusBars)
        val saved = rule.activity.getSharedPreferences("appearance", Context.MODE_PRIVATE)
        assertEquals("pink-dark", saved.getString("style", null))

        rule.activityRule.scenario.recreate()
        tab("профиль")
        rule.onNodeWithText("розовый").assertIsSelected()
        rule.onNodeWithText("тёмная").assertIsSelected()
        assertFalse(bars().isAppearanceLightStatusBars)
        rule.onNodeWithText("светлая").performClick()
        assertEquals("pink-light", saved.getString("style", null))
        assertTrue(bars().isAppearanceLightStatusBars)
    }
}
