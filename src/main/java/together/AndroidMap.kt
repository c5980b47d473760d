/*
 * Shows a Mapbox map in Compose with a single "my location" button that asks for location
 * permission, waits for a position fix and moves the camera to it. The composable keeps
 * permission, foreground, pending-locate, notice and last-position state; a lifecycle observer and
 * the map's indicator listener write it, and the AndroidView update block brings the view's
 * visibility, style and location component in line with it. A pending locate is abandoned with a
 * notice after 12 seconds. With a blank token only an empty placeholder surface is shown.
 */
package together

import android.Manifest
import android.animation.ValueAnimator
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.view.Gravity
import android.view.View
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.mapbox.bindgen.Value
import com.mapbox.common.MapboxOptions
import com.mapbox.common.SettingsServiceFactory
import com.mapbox.common.SettingsServiceStorageType
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapInitOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.flyTo
import com.mapbox.maps.plugin.attribution.attribution
import com.mapbox.maps.plugin.compass.compass
import com.mapbox.maps.plugin.locationcomponent.createDefault2DPuck
import com.mapbox.maps.plugin.locationcomponent.location
import com.mapbox.maps.plugin.logo.logo
import com.mapbox.maps.plugin.scalebar.scalebar
import kotlinx.coroutines.delay
import together.ui.SquircleShape

/**
 * Either grant is enough: coarse or fine location both count as permission here.
 */
private fun hasLocationPermission(context: Context): Boolean =
    context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
        context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

/**
 * Keeps the current zoom if it is already 15 or closer, otherwise zooms in to 15; for example zoom
 * 12 becomes 15 while zoom 17 stays 17, so a closer view the user chose is not undone.
 */
private fun centerOnLocation(mapView: MapView, point: Point) {
    val zoom = maxOf(mapView.mapboxMap.cameraState.zoom, 15.0)
    val options = CameraOptions.Builder()
        .center(point)
        .zoom(zoom)
        .build()
    // ValueAnimator.areAnimatorsEnabled exists only from API 26, so older devices always animate;
    // when system animations are off the camera jumps instead of taking the 950 ms flight.
    val animationsAreDisabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
        !ValueAnimator.areAnimatorsEnabled()
    if (animationsAreDisabled) {
        mapView.mapboxMap.setCamera(options)
    } else {
        mapView.mapboxMap.flyTo(
            cameraOptions = options,
            animationOptions = MapAnimationOptions.Builder()
                .duration(950L)
                .build(),
        )
    }
}

@Composable
fun AndroidMap(modifier: Modifier, dark: Boolean, active: Boolean) {
    val context = LocalContext.current
    val token = context.getString(R.string.mapbox_public_token)
    // Without a token the map cannot load; show only a placeholder surface.
    if (token.isBlank()) {
        // Nothing is drawn while inactive; the return skips all state, effects and the map below.
        if (active) {
            Box(
                modifier = modifier
                    .windowInsetsPadding(WindowInsets.safeDrawing),
                contentAlignment = Alignment.Center,
            ) { Surface { } }
        }
        return
    }
    val owner = LocalLifecycleOwner.current
    // Long-lived callbacks (the permission result and the indicator listener registered once in
    // the factory) read this holder so they see the latest active value, not the one captured when
    // they were created.
    val currentVisible = rememberUpdatedState(active)
    // Records which dark flag the loaded style was built for, so update reloads the style only
    // when dark actually changes.
    var applied by remember { mutableStateOf(dark) }
    // The MapView made by the factory, kept so the button can reach it; onRelease clears it only
    // if it is still the same instance.
    var view by remember { mutableStateOf<MapView?>(null) }
    var hasPermission by remember {
        mutableStateOf(hasLocationPermission(context))
    }
    // Starts from the current lifecycle state so a map composed while already resumed does not
    // wait for the next ON_RESUME.
    var foreground by remember {
        mutableStateOf(owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
    }
    // True while a locate request waits for its first indicator position; it disables the button,
    // shows the spinner and drives the timeout.
    var locating by remember { mutableStateOf(false) }
    var locateNotice by remember { mutableStateOf<String?>(null) }
    // Last puck position, stored only while visible, in the foreground and permitted; lets the
    // button center at once without waiting.
    var livePoint by remember { mutableStateOf<Point?>(null) }
    val locationShape = RoundedCornerShape(18.dp)
    val density = LocalDensity.current
    val safeBottomPx = WindowInsets.safeDrawing.getBottom(density)
    val buttonClearancePx = with(density) { 90.dp.roundToPx() }
    // Lifts logo and attribution above the bottom inset plus 90dp of button space; e.g. a 48 px
    // inset with 90dp at density 2 (180 px) gives 228f.
    val legalMarginBottom = (safeBottomPx + buttonClearancePx).toFloat()

    // Keyed on owner and context so the observer is re-registered if either changes, and removed
    // on dispose.
    DisposableEffect(owner, context) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    // Permission is re-read on resume because the user may have changed it in
                    // system settings while away.
                    hasPermission = hasLocationPermission(context)
                    foreground = true
                }
                Lifecycle.Event.ON_PAUSE -> {
                    foreground = false
                    // Tracking is switched off on the view directly and the stored position
                    // dropped, so a stale point is not used for centering after returning.
                    view?.location?.enabled = false
                    livePoint = null
                }
                else -> Unit
            }
        }
        owner.lifecycle.addObserver(observer)
        onDispose { owner.lifecycle.removeObserver(observer) }
    }

    val locationPermissions = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { results ->
        hasPermission = hasLocationPermission(context)
        // Permission is re-read from the system rather than from results; if the map became
        // inactive meanwhile, no locate starts and no notice is shown.
        if (!currentVisible.value) return@rememberLauncherForActivityResult
        if (hasPermission) {
            locating = true
        } else {
            locateNotice = "разреши доступ к геопозиции в настройках телефона"
        }
    }

    LaunchedEffect(active) {
        // Hiding the map drops any pending locate, notice and stored position; becoming active
        // changes nothing.
        if (!active) {
            locating = false
            locateNotice = null
            livePoint = null
        }
    }

    // Give up waiting for a location fix after a timeout.
    LaunchedEffect(locating, foreground, active) {
        // Any key change cancels and restarts this effect, so the 12 s counts from the moment all
        // three last became true; if the listener clears locating first, the restarted effect does
        // nothing and no notice appears.
        if (locating && foreground && active) {
            delay(12_000)
            locating = false
            locateNotice =
                "не удалось определить местоположение. проверь, включена ли геолокация, " +
                    "и попробуй ещё раз."
        }
    }

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // The factory runs once per view: it sets the global token and a persistent language
        // setting before the MapView is built, starts at the default camera, and passes a null
        // style so the style is loaded explicitly below.
        AndroidView(
            factory = { ctx ->
                MapboxOptions.accessToken = token
                SettingsServiceFactory.getInstance(SettingsServiceStorageType.PERSISTENT)
                    .set("com.mapbox.common.i18n.language", Value("ru"))
                val options = CameraOptions.Builder()
                    .center(Point.fromLngLat(MapDefaults.longitude, MapDefaults.latitude))
                    .zoom(MapDefaults.zoom)
                    .build()
                MapView(
                    ctx,
                    MapInitOptions(ctx, cameraOptions = options, textureView = true, styleUri = null),
                ).also { map ->
                    view = map
                    // Logo goes bottom-left and attribution bottom-right; their bottom margins are
                    // set on every update pass.
                    map.logo.position = Gravity.START or Gravity.BOTTOM
                    map.attribution.position = Gravity.END or Gravity.BOTTOM
                    map.compass.enabled = false
                    map.scalebar.enabled = false
                    map.location.apply {
                        locationPuck = createDefault2DPuck(withBearing = false)
                        // Registered once, so it reads Compose state and currentVisible for
                        // current values; if a locate is pending, the first accepted position
                        // centers the camera, ends the locate and clears the notice.
                        addOnIndicatorPositionChangedListener { point ->
                            if (currentVisible.value && foreground && hasPermission) {
                                livePoint = point
                                if (locating) {
                                    centerOnLocation(map, point)
                                    locating = false
                                    locateNotice = null
                                }
                            }
                        }
                    }
                    // The first style uses dark as it was at creation, which matches applied's
                    // initial value.
                    map.mapboxMap.loadStyle(MapDefaults.standardStyleJson(dark))
                }
            },
            modifier = Modifier.matchParentSize(),
            update = { map ->
                map.logo.marginBottom = legalMarginBottom
                map.attribution.marginBottom = legalMarginBottom
                map.visibility = if (active) View.VISIBLE else View.INVISIBLE
                map.importantForAccessibility = if (active) {
                    // The inactive map stays alive but INVISIBLE, and below its whole subtree is
                    // hidden from accessibility services as well.
                    View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
                } else {
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                }
                if (applied != dark) {
                    // Update runs on every recomposition that touches these values; without this
                    // comparison the style would reload each time.
                    applied = dark
                    map.mapboxMap.loadStyle(MapDefaults.standardStyleJson(dark))
                }
                val wantsLocation = active && foreground && hasPermission
                if (map.location.enabled != wantsLocation) {
                    // The location component is wanted only when active, foregrounded and
                    // permitted; comparing first avoids re-setting it on every pass.
                    map.location.enabled = wantsLocation
                }
            },
            onRelease = { map ->
                map.location.enabled = false
                map.onDestroy()
                if (view === map) view = null
            },
        )
        // The overlay with notice and button exists only while active.
        if (active) {
        Column(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .windowInsetsPadding(WindowInsets.safeDrawing)
                .padding(start = 16.dp, end = 16.dp, bottom = 132.dp)
                .widthIn(max = 280.dp),
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // A polite live region makes screen readers announce the notice when it appears.
            locateNotice?.let { msg ->
                Surface(
                    modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
                    shape = locationShape,
                    color = MaterialTheme.colorScheme.surface,
                ) {
                    Text(msg, modifier = Modifier.padding(12.dp))
                }
            }
            // Clears any notice and re-reads permission; without it, both fine and coarse are
            // requested and the launcher callback continues; with it, a known position is centered
            // at once, otherwise a locate starts and waits for the listener or the timeout.
            Surface(
                onClick = {
                    locateNotice = null
                    hasPermission = hasLocationPermission(context)
                    if (!hasPermission) {
                        locationPermissions.launch(
                            arrayOf(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                            ),
                        )
                    } else {
                        // Copied to a local so the null check holds for the delegated state value.
                        val currentPoint = livePoint
                        if (currentPoint != null) {
                            view?.let { mapView -> centerOnLocation(mapView, currentPoint) }
                        } else {
                            locating = true
                        }
                    }
                },
                modifier = Modifier
                    .size(48.dp)
                    .semantics {
                        contentDescription = "моё местоположение"
                        role = Role.Button
                        // The extra state text is given only while a locate is pending, matching
                        // the spinner and the disabled button.
                        if (locating) stateDescription = "ищу местоположение"
                    },
                enabled = !locating,
                shape = SquircleShape(18.dp),
                color = MaterialTheme.colorScheme.surface,
                shadowElevation = 2.dp,
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = .32f)),
            ) {
                Box(contentAlignment = Alignment.Center) {
                    if (locating) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(22.dp),
                            strokeWidth = 2.dp,
                        )
                    } else {
                        LocateGlyph(MaterialTheme.colorScheme.primary, dark)
                    }
                }
            }
        }
        }
    }
}

/**
 * Draws a navigation arrow pointing up and right, filled with a diagonal gradient built from the
 * given color.
 */
@Composable
private fun LocateGlyph(cursor: Color, dark: Boolean) {
    Canvas(Modifier.size(26.dp)) {
        // Map coordinates on a 24-unit grid to the canvas size; on a 26dp canvas x(12f) is half
        // the width.
        fun x(v: Float) = size.width * v / 24f
        fun y(v: Float) = size.height * v / 24f
        val arrow = Path().apply {
            // The path starts near the rounded top-right tip, runs down to a rounded bottom point,
            // cuts in to the notch at (9.8, 14.2), out to the rounded left corner, and closes back
            // at the tip.
            moveTo(x(19.1f), y(3.1f))
            cubicTo(x(20.3f), y(2.6f), x(21.4f), y(3.7f), x(20.9f), y(4.9f))
            lineTo(x(14.5f), y(20.1f))
            cubicTo(x(14.0f), y(21.3f), x(12.3f), y(21.2f), x(11.9f), y(20.0f))
            lineTo(x(9.8f), y(14.2f))
            lineTo(x(4.0f), y(12.1f))
            cubicTo(x(2.8f), y(11.7f), x(2.7f), y(10.0f), x(3.9f), y(9.5f))
            close()
        }
        // The gradient runs from top-left (3, 4) to bottom-right (19, 23): it starts 67% toward
        // white, its middle is lightened 30% in dark and 10% in light, and its end darkened 4% in
        // dark and 25% in light.
        drawPath(
            path = arrow,
            brush = Brush.linearGradient(
                0f to lerp(cursor, Color.White, .67f),
                .5f to lerp(cursor, Color.White, if (dark) .30f else .10f),
                1f to lerp(cursor, Color.Black, if (dark) .04f else .25f),
                start = Offset(x(3f), y(4f)),
                end = Offset(x(19f), y(23f)),
            ),
        )
    }
}
