// Stand-in for the Mapbox Maps SDK's location component: while enabled it takes fixes from
// Android's LocationManager and hands each one to the indicator listeners; it draws no puck.
package com.mapbox.maps.plugin.locationcomponent

import android.content.Context
import android.location.Criteria
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView

class LocationPuck2D internal constructor(val withBearing: Boolean)

fun createDefault2DPuck(withBearing: Boolean = false) = LocationPuck2D(withBearing)

val MapView.location get() = locationPlugin

class LocationComponentPlugin internal constructor(context: Context) {
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = mutableListOf<(Point) -> Unit>()
    /**
     * Each fix goes to the listeners at once, without the eased steps the SDK's puck animation
     * reports.
     */
    private val updates = LocationListener { fix ->
        val point = Point.fromLngLat(fix.longitude, fix.latitude)
        listeners.toList().forEach { it(point) }
    }

    var locationPuck: LocationPuck2D? = null

    var enabled = false
        set(value) {
            if (value == field) return
            field = value
            if (value) {
                // The best provider that is on and that the app may use.
                manager.getBestProvider(Criteria(), true)?.let {
                    manager.requestLocationUpdates(it, 1_000L, 0f, updates, Looper.getMainLooper())
                }
            } else {
                manager.removeUpdates(updates)
            }
        }

    fun addOnIndicatorPositionChangedListener(listener: (Point) -> Unit) {
        listeners += listener
    }
}
