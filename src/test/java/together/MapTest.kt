package together

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.mapbox.maps.MapView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Jobs 8 and 9: the map behind the tabs and "моё местоположение". */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class MapTest {
    @get:Rule(order = 0)
    val resourcesContext = resourcesContext()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private fun map(): MapView {
        rule.waitForIdle()
        fun find(view: View): MapView? = view as? MapView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        return find(rule.activity.window.decorView)!!
    }

    private val locate get() = rule.onNodeWithContentDescription("моё местоположение")

    private fun grantLocation() {
        shadowOf(ApplicationProvider.getApplicationContext<Application>())
            .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    @Test
    fun mapShowsOnTheMapTabAndFollowsDarkness() {
        val map = map()
        assertEquals(View.VISIBLE, map.visibility)
        assertEquals(rule.activity.window.decorView.width, map.width)
        assertEquals(MapDefaults.standardStyleJson(false), map.mapboxMap.style)
        assertEquals(12.5, map.mapboxMap.cameraState.zoom, 0.0)
        assertEquals(MapDefaults.latitude, map.mapboxMap.cameraState.center.latitude(), 1e-9)
        assertEquals(MapDefaults.longitude, map.mapboxMap.cameraState.center.longitude(), 1e-9)
        rule.onNodeWithContentDescription("профиль").performClick()
        rule.onNodeWithText("тёмная").performClick()
        assertEquals(View.INVISIBLE, map().visibility)
        assertEquals(MapDefaults.standardStyleJson(true), map.mapboxMap.style)
        rule.onNodeWithContentDescription("карта").performClick()
        assertEquals(View.VISIBLE, map().visibility)
    }

    @Test
    fun locateAsksForPermissionAndTellsWhenDenied() {
        locate.performClick()
        val request = shadowOf(rule.activity).lastRequestedPermission
        assertArrayEquals(
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            request.requestedPermissions,
        )
        rule.runOnUiThread {
            rule.activity.onRequestPermissionsResult(
                request.requestCode, request.requestedPermissions,
                intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED),
            )
        }
        rule.onNodeWithText("разреши доступ к геопозиции в настройках телефона").assertExists()
    }

    @Test
    fun locateCentresOnTheFixAtZoom15() {
        grantLocation()
        locate.performClick()
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 45.05
            longitude = 39.0
            time = System.currentTimeMillis()
        }
        val locations = rule.activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locations).simulateLocation(fix)
        rule.waitForIdle()
        val camera = map().mapboxMap.cameraState
        assertEquals(15.0, camera.zoom, 0.0)
        assertEquals(45.05, camera.center.latitude(), 1e-9)
        assertEquals(39.0, camera.center.longitude(), 1e-9)
    }

    @Test
    fun locateWithoutAFixGivesUpAfter12Seconds() {
        grantLocation()
        rule.mainClock.autoAdvance = false
        locate.performClick()
        rule.mainClock.advanceTimeBy(11_000)
        rule.onNodeWithText("не удалось определить", substring = true).assertDoesNotExist()
        rule.mainClock.advanceTimeBy(1_500)
        rule.onNodeWithText("не удалось определить местоположение", substring = true).assertExists()
    }
}
