/*
 * Runs a small tabbed app: one composable owns all of its state and hands plain values and
 * callbacks to stateless screens. TogetherApp keeps the selected tab, the appearance, the user
 * name, the chat messages and the task list. It builds a Palette from the appearance and provides
 * it through LocalPalette, so every other composable here reads colours from that local. The
 * caller's map is drawn under the animated tab content and the tab bar. Inside TogetherTabBar, the
 * pointer handler and the indicator share one nullable drag value, and the indicator either
 * follows the pointer or springs back to the selected tab.
 */
package together

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import kotlin.math.abs
import kotlin.math.roundToInt

import org.jetbrains.compose.resources.painterResource

import together.ui.SquircleShape
import together.ui.accentIconTint
import together.ui.togetherTypography

/**
 * The default is used only when the local is read outside a provider, because TogetherApp always
 * provides a palette before any screen reads it.
 */
private val LocalPalette = staticCompositionLocalOf { Palette(Appearance.BlueLight) }

private val CheckboxShape = SquircleShape(6.dp)
private val ControlShape = SquircleShape(18.dp)
private val CardShape = SquircleShape(24.dp)
/**
 * A damping ratio of 1 gives a critically damped spring with no overshoot. The visibility
 * threshold is in tab-index units, so the motion stops once it is within 0.005 of a tab slot. The
 * indicator position and the icon emphasis both use this spring.
 */
private val TabMotion = spring<Float>(dampingRatio = 1f, stiffness = 1_500f, visibilityThreshold = 0.005f)

/**
 * mapContent receives a modifier that fills the root box, the dark flag, whether the map tab is
 * active, and a hex string chosen by whether the appearance key starts with "pink".
 * onAppearanceChanged fires only when the user picks an appearance that differs from the current
 * one.
 */
@Composable
fun TogetherApp(
    mapContent: @Composable (Modifier, Boolean, Boolean, String) -> Unit,
    initialAppearance: String = "blue-light",
    onAppearanceChanged: (String) -> Unit = {},
    profileExtras: @Composable () -> Unit = {},
    overlay: @Composable () -> Unit = {},
) {
    var tab by remember { mutableStateOf(Tab.Map) }
    // An initialAppearance that matches no Appearance key falls back to BlueLight. The remember
    // has no key, so later changes to initialAppearance are ignored.
    var appearance by remember {
        mutableStateOf(Appearance.entries.firstOrNull { it.key == initialAppearance } ?: Appearance.BlueLight)
    }
    // Keyed on appearance, so a new Palette is built only when the appearance changes.
    val palette = remember(appearance) { Palette(appearance) }
    var name by remember { mutableStateOf("анна") }
    // Each entry is an author paired with a message body. Being a snapshot list, appending to it
    // recomposes Chat.
    val messages = remember { mutableStateListOf("маша" to "встречаемся в саду у реки в 12:00?") }
    // Each entry is a task title paired with its done flag. Pairs are immutable, so the toggle
    // below replaces the whole element, and that replacement is what the state list observes.
    val tasks = remember {
        mutableStateListOf(
            "подтвердить место встречи" to true,
            "взять материалы" to false,
            "написать команде" to false,
        )
    }
    // Read here because the transitionSpec lambda below is not composable and cannot read a
    // CompositionLocal itself.
    val layoutDirection = LocalLayoutDirection.current

    CompositionLocalProvider(LocalPalette provides palette) {
        MaterialTheme(
            colorScheme = palette.colors(),
            typography = togetherTypography()
        ) {
            Surface(color = palette.background, contentColor = palette.ink) {
                Box(Modifier.fillMaxSize()) {
                    // Emitted first in the Box, so the map sits behind the scrim, the tab content
                    // and the tab bar.
                    mapContent(
                        Modifier.matchParentSize(),
                        appearance.dark,
                        tab == Tab.Map,
                        if (appearance.key.startsWith("pink")) "E52352" else "2352E5",
                    )
                    // On the map tab, a top scrim fades from 0.8 alpha to fully transparent. The
                    // background is applied before statusBarsPadding, so the gradient covers the
                    // status bar area plus the 96dp below it.
                    if (tab == Tab.Map) {
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .background(Brush.verticalGradient(
                                    0.00f to palette.background.copy(alpha = 0.8f),
                                    0.55f to palette.background.copy(alpha = 0.62f),
                                    1.00f to palette.background.copy(alpha = 0f),
                                ))
                                .statusBarsPadding()
                                .height(96.dp)
                        )
                    }
                    // Only this column is inset from the system bars; the map and the scrim still
                    // extend underneath them.
                    Column(Modifier.fillMaxSize().safeDrawingPadding()) {
                        AnimatedContent(
                            targetState = tab,
                            modifier = Modifier.weight(1f).fillMaxWidth(),
                            transitionSpec = {
                                val direction = if ((targetState.ordinal > initialState.ordinal) != (layoutDirection == LayoutDirection.Ltr)) -1 else 1
                                (fadeIn(tween(220)) + slideInHorizontally(tween(220)) { direction * it / 14 }) togetherWith
                                    (fadeOut(tween(160)) + slideOutHorizontally(tween(160)) { -direction * it / 14 })
                            },
                            label = "Tab transition",
                        ) { targetTab ->
                            Column(Modifier.fillMaxSize()) {
                                // The title lives inside the animated content, so it slides and
                                // fades together with the tab body.
                                Text(
                                    targetTab.title,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = 16.dp),
                                    color = palette.ink,
                                    style = MaterialTheme.typography.displaySmall,
                                    fontWeight = FontWeight.Bold,
                                    textAlign = TextAlign.Center,
                                )
                                Box(Modifier.weight(1f).fillMaxWidth().padding(horizontal = 24.dp)) {
                                    when (targetTab) {
                                        // New messages always carry the current name as their
                                        // author.
                                        Tab.Chat -> Chat(messages, name) { messages += name to it }
                                        Tab.Tasks -> Tasks(tasks) { index ->
                                            val task = tasks[index]
                                            tasks[index] = task.first to !task.second
                                        }
                                        Tab.Ideas -> Text("пока нет идей", color = palette.label)
                                        // Saving a name changes the author of future messages. It
                                        // also changes which existing messages Chat draws as the
                                        // user's own, because Chat compares each author with the
                                        // current name.
                                        Tab.Profile -> Profile(
                                            name = name,
                                            save = { name = it },
                                            extras = {
                                                AppearanceMenu(appearance) { selected ->
                                                    if (selected != appearance) {
                                                        appearance = selected
                                                        onAppearanceChanged(selected.key)
                                                    }
                                                }
                                                profileExtras()
                                            }
                                        )
                                        // The map tab adds no body, so the map shows through, with
                                        // only the title drawn over it.
                                        Tab.Map -> Unit
                                    }
                                }
                            }
                        }
                        TogetherTabBar(
                            selectedTab = tab,
                            onSelect = { tab = it }
                        )
                    }
                }
            }
            // Emitted after the Surface, still inside the theme and the palette provider, so the
            // overlay gets the same colours and typography.
            overlay()
        }
    }
}

/**
 * Two independent chip rows, one for hue and one for lightness, whose choices combine into one of
 * four Appearance values.
 */
@Composable
private fun AppearanceMenu(current: Appearance, onSelect: (Appearance) -> Unit) {
    val palette = LocalPalette.current
    // Maps the hue and lightness flags to an appearance; for example, pink = true and dark = false
    // gives PinkLight.
    fun select(dark: Boolean, pink: Boolean) = onSelect(
        when {
            pink && dark -> Appearance.PinkDark
            pink -> Appearance.PinkLight
            dark -> Appearance.BlueDark
            else -> Appearance.BlueLight
        }
    )
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("оформление", style = MaterialTheme.typography.titleMedium)
        Row(Modifier, Arrangement.spacedBy(8.dp), Alignment.Top) {
            // Hue chips are matched on the key prefix. Clicking one keeps the current lightness.
            listOf(false to "синий", true to "розовый").forEach { (pink, label) ->
                FilterChip(
                    selected = current.key.startsWith(if (pink) "pink" else "blue"),
                    onClick = { select(current.dark, pink) },
                    label = { Text(label) },
                    leadingIcon = {
                        Box(
                            Modifier
                                .size(12.dp)
                                .background((if (pink) Appearance.PinkLight else Appearance.BlueLight).accent, SquircleShape(5.dp))
                        )
                    },
                    colors = FilterChipDefaults.filterChipColors(selectedContainerColor = palette.accentSurface, selectedLabelColor = palette.ink),
                )
            }
        }
        Row(Modifier, Arrangement.spacedBy(8.dp), Alignment.Top) {
            // Lightness chips keep the current hue, read from the key prefix.
            listOf(false to "светлая", true to "тёмная").forEach { (dark, label) ->
                FilterChip(
                    selected = current.dark == dark,
                    onClick = { select(dark, current.key.startsWith("pink")) },
                    label = { Text(label) },
                    colors = FilterChipDefaults.filterChipColors(selectedContainerColor = palette.accentSurface, selectedLabelColor = palette.ink),
                )
            }
        }
    }
}

/**
 * The indicator position is a float in tab-index units. With no drag, it springs toward the
 * selected tab's ordinal. During a drag, it jumps to the quantised pointer position.
 */
@Composable
private fun TogetherTabBar(selectedTab: Tab, onSelect: (Tab) -> Unit) {
    val tabs = Tab.entries
    val shape = SquircleShape(20.dp)
    val gap = 4.dp
    val height = 52.dp
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val palette = LocalPalette.current
    val activeSurface = palette.accentSurface
    // Null when no gesture is running; otherwise it holds a fractional tab index.
    val dragging = remember { mutableStateOf<Float?>(null) }
    // The pointerInput coroutine restarts only when its keys change, not when onSelect does, so it
    // calls through this updated state to reach the latest callback.
    val currentOnSelect by rememberUpdatedState(onSelect)
    // Snap while dragging keeps the indicator under the finger. On release, dragging becomes null,
    // the spec returns to the spring, and the target returns to the selected ordinal.
    val position by animateFloatAsState(
        targetValue = dragging.value ?: selectedTab.ordinal.toFloat(),
        animationSpec = if (dragging.value == null) TabMotion else snap(),
        label = "Active tab indicator",
    )
    Surface(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        shape = SquircleShape(32.dp),
        color = palette.panel,
        border = BorderStroke(1.dp, palette.border),
    ) {
        BoxWithConstraints(
            Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 5.dp),
        ) {
            // Each tab gets an equal share of the width after the gaps. With five tabs and a
            // maxWidth of 316dp, that is (316 − 16) / 5 = 60dp, so step is 64dp. The coercion
            // keeps a very narrow bar from giving a negative width.
            val tabWidth = ((maxWidth - gap * (tabs.size - 1)) / tabs.size).coerceAtLeast(0.dp)
            val step = tabWidth + gap
            Box(
                Modifier
                    .align(Alignment.CenterStart)
                    .size(width = tabWidth, height = height)
                    .graphicsLayer {
                        // The clamp keeps the indicator inside the first to last slots. It is
                        // aligned to the start edge, which is the right side in RTL, so higher
                        // indexes there move it by a negative translation.
                        val visual = position.coerceIn(0f, tabs.lastIndex.toFloat())
                        translationX = step.toPx() * if (isRtl) -visual else visual
                        // The indicator stretches slightly while it is between its resting positions.
                        val target = dragging.value ?: selectedTab.ordinal.toFloat()
                        // distribution is 1 exactly on the target and falls to 0 once the
                        // indicator is 0.25 or more tabs away. bulge = 4d(1 − d) peaks at d = 0.5.
                        // For example, position 0.875 with target 1 gives d = 0.5, bulge = 1, and
                        // scaleY = 1.022. Farther away the scale is 1, so the stretch appears only
                        // near arrival.
                        val distribution = (1f - abs(position - target) / 0.25f).coerceIn(0f, 1f)
                        val bulge = 4f * distribution * (1f - distribution)
                        scaleY = 1f + 0.022f * bulge * bulge
                    }
                    .background(activeSurface, shape)
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .selectableGroup()
                    .pointerInput(tabWidth, step, isRtl) {
                        // Dragging across the bar moves the indicator and selects the tab under the pointer.
                        fun update(x: Float) {
                            // In RTL, the distance is measured from the right edge of the Row, so
                            // index 0 stays at the start side.
                            val target = if (isRtl) size.width - x else x
                            // The indicator value is clamped, then rounded to quarter steps: 1.37
                            // × 4 = 5.48, which rounds to 5, giving 1.25.
                            dragging.value = (target / step.toPx())
                                .coerceIn(0f, tabs.lastIndex.toFloat())
                                .let { (it * 4f).roundToInt() / 4f }
                            // The selection uses the truncated, unclamped index, so 1.37 selects
                            // tab 1. A pointer past the last slot, or more than one step before
                            // the start, gives an index that getOrNull rejects, and the selection
                            // is left unchanged.
                            tabs.getOrNull((target / step.toPx()).toInt())?.let(currentOnSelect)
                        }

                        // Each gesture loops until no pointer is pressed, and the first pressed
                        // pointer drives update. Clearing dragging afterwards hands the indicator
                        // back to the spring.
                        awaitEachGesture {
                            while (true) {
                                val event = awaitPointerEvent()
                                if (!event.changes.any { it.pressed }) break
                                event.changes.firstOrNull { it.pressed }?.let {
                                    update(it.position.x)
                                    it.consume()
                                }
                            }
                            dragging.value = null
                        }
                    },
                horizontalArrangement = Arrangement.spacedBy(gap),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                tabs.forEach { item ->
                    val selected = item == selectedTab
                    val dark = palette.appearance.dark
                    // A fixed inactive colour, one value for dark appearances and one for light.
                    val inactive = if (dark) Color(0xFFA8A8A8) else Color(0xFF707070)
                    // Keyed on the colour itself, so the tint filter is rebuilt only when that
                    // colour changes.
                    val tint = remember(if (selected) palette.appearance.accent else inactive) {
                        accentIconTint(if (selected) palette.appearance.accent else inactive)
                    }
                    // Goes from 0 to 1 as this tab becomes selected, and drives the icon's scale
                    // and lift below.
                    val iconEmphasis by animateFloatAsState(
                        targetValue = if (selected) 1f else 0f,
                        animationSpec = TabMotion,
                        label = "Tab icon emphasis",
                    )
                    // Tapping also selects through this modifier, with no ripple. The Box carries
                    // the tab title as its description for accessibility.
                    Box(
                        Modifier
                            .weight(1f)
                            .heightIn(min = height)
                            .clip(shape)
                            .selectable(
                                selected = selected,
                                interactionSource = null,
                                indication = null,
                                role = Role.Tab,
                                onClick = { onSelect(item) },
                            )
                            .semantics { contentDescription = item.title },
                    ) {
                        // At emphasis 0 the icon is scaled to 1.18 and sits centred. At emphasis 1
                        // it is at normal size and raised 6dp, which leaves room for the label
                        // underneath.
                        Image(
                            painter = painterResource(item.icon),
                            contentDescription = null,
                            modifier = Modifier
                                .align(Alignment.Center)
                                .size(26.dp)
                                .graphicsLayer {
                                    val emphasis = iconEmphasis.coerceIn(0f, 1f)
                                    val scale = 1f + (1f - emphasis) * 0.18f
                                    scaleX = scale
                                    scaleY = scale
                                    translationY = -6.dp.toPx() * emphasis
                                },
                            colorFilter = tint,
                        )
                        Text(
                            item.title,
                            modifier = Modifier
                                .align(Alignment.BottomCenter)
                                .padding(bottom = 5.dp)
                                .graphicsLayer {
                                    // Only the selected tab's label can show. Its alpha follows
                                    // the indicator's distance from this tab: 0.5 tabs away gives
                                    // 0.5, so the label fades in as the indicator arrives. The
                                    // label's semantics are cleared because the Box already
                                    // announces the title.
                                    alpha = if (selected) (1f - abs(position - item.ordinal)).coerceIn(0f, 1f) else 0f
                                }
                                .clearAndSetSemantics {},
                            color = palette.tone,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows messages in a lazy list, tells the user's own messages apart by comparing each author with
 * me, and sends the trimmed input.
 */
@Composable
private fun Chat(messages: List<Pair<String, String>>, me: String, send: (String) -> Unit) {
    val palette = LocalPalette.current
    // The input is local to this composable, so unsent text is lost when the tab switches away and
    // Chat leaves composition.
    var text by remember { mutableStateOf("") }
    Column(
        Modifier.fillMaxSize().imePadding(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(messages) { (author, body) ->
                val mine = author == me
                // Own messages get a tinted accent at 16% alpha and rounder corners (18dp rather
                // than 6dp).
                Surface(
                    color = if (mine) palette.appearance.accent.copy(alpha = 0.16f) else palette.panel,
                    shape = SquircleShape(if (mine) 18.dp else 6.dp),
                ) {
                    Column(Modifier.padding(horizontal = 14.dp, vertical = 10.dp)) {
                        Text(
                            author,
                            color = palette.tone,
                            style = MaterialTheme.typography.labelMedium,
                            fontWeight = FontWeight.Bold,
                        )
                        Text(body)
                    }
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                modifier = Modifier.weight(1f),
                label = { Text("сообщение") },
                shape = ControlShape,
                singleLine = true,
            )
            // Enabled only for non-blank text, so the trimmed string passed to send is never
            // empty. The field is cleared after sending.
            Button(
                onClick = {
                    send(text.trim())
                    text = ""
                },
                enabled = text.isNotBlank(),
                shape = ControlShape,
            ) { Text("отправить") }
        }
    }
}

/**
 * Shows a progress count and one toggleable row per task. Each row reports its index back to the
 * owner of the list instead of changing the list itself.
 */
@Composable
private fun Tasks(tasks: List<Pair<String, Boolean>>, toggle: (Int) -> Unit) {
    val palette = LocalPalette.current
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Counts the pairs whose flag is true; the initial list reads 1 of 3.
        Text("выполнено ${tasks.count { it.second }} из ${tasks.size}", color = palette.label)
        tasks.forEachIndexed { index, (title, checked) ->
            Surface(
                color = palette.accentSurface,
                shape = ControlShape,
            ) {
                // The whole row is the accessible checkbox, with its checked state. The drawn box
                // below is purely visual.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .toggleable(
                            value = checked,
                            role = Role.Checkbox,
                            onValueChange = { toggle(index) },
                        )
                        .padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A 48dp slot around the 20dp mark keeps the rows aligned, whether or not the
                    // mark is filled.
                    Box(
                        Modifier.size(48.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Surface(
                            Modifier.size(20.dp),
                            shape = CheckboxShape,
                            color = if (checked) palette.appearance.accent else Color.Transparent,
                            border = if (checked) null else BorderStroke(2.dp, palette.muted),
                        ) {
                            if (checked) {
                                Box(contentAlignment = Alignment.Center) {
                                    // The glyph is hidden from accessibility because the
                                    // toggleable row already reports the state. FontFamily.Default
                                    // draws it with the default font rather than the theme's font.
                                    Text(
                                        "✓",
                                        modifier = Modifier.clearAndSetSemantics {},
                                        color = Color.White,
                                        style = MaterialTheme.typography.labelMedium,
                                        fontFamily = FontFamily.Default,
                                    )
                                }
                            }
                        }
                    }
                    Spacer(Modifier.width(10.dp))
                    Text(title)
                }
            }
        }
    }
}

/**
 * The draft starts from name only once, because the remember has no key. The Save button is
 * enabled only when the trimmed draft is non-blank and differs from the saved name. For example,
 * saving " bob " stores "bob", and the button then stays disabled because the trimmed draft equals
 * the name.
 */
@Composable
private fun Profile(name: String, save: (String) -> Unit, extras: @Composable () -> Unit) {
    val palette = LocalPalette.current
    var draft by remember { mutableStateOf(name) }
    Column(
        Modifier
            .fillMaxSize()
            .imePadding()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Box(
            Modifier.size(76.dp).background(palette.accentSurface, CardShape),
            contentAlignment = Alignment.Center,
        ) {
            // Shows the first character of the name in lower case as an avatar letter.
            Text(name.take(1).lowercase(), color = palette.tone, style = MaterialTheme.typography.headlineLarge)
        }
        Text(name, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        OutlinedTextField(
            value = draft,
            onValueChange = { draft = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("имя") },
            shape = ControlShape,
            singleLine = true,
        )
        Button(
            onClick = { save(draft.trim()) },
            enabled = draft.isNotBlank() && draft.trim() != name,
            shape = ControlShape,
        ) { Text("сохранить") }
        // Host-provided extras, which include the appearance menu, sit below the save button
        // inside the same scrolling column.
        extras()
        Spacer(Modifier.height(8.dp))
    }
}
