// Stand-in for the Mapbox Maps SDK's map (no registry here serves it, and a map renderer is not
// rebuilt here): MapView is a plain View that fills its place and draws no tiles; its MapboxMap
// keeps the camera and the style that was loaded last.
package com.mapbox.maps

import android.content.Context
import android.graphics.Color
import android.view.View
import com.mapbox.geojson.Point
import com.mapbox.maps.plugin.OrnamentSettings
import com.mapbox.maps.plugin.locationcomponent.LocationComponentPlugin

class CameraOptions private constructor(val center: Point?, val zoom: Double?) {
    class Builder {
        private var center: Point? = null
        private var zoom: Double? = null

        fun center(center: Point?) = apply { this.center = center }

        fun zoom(zoom: Double?) = apply { this.zoom = zoom }

        fun build() = CameraOptions(center, zoom)
    }
}

data class CameraState(val center: Point, val zoom: Double)

data class MapInitOptions(
    val context: Context,
    val cameraOptions: CameraOptions? = null,
    val textureView: Boolean = false,
    val styleUri: String? = null,
)

class MapboxMap internal constructor(camera: CameraOptions?) {
    var cameraState = CameraState(camera?.center ?: Point.fromLngLat(0.0, 0.0), camera?.zoom ?: 0.0)
        private set

    /** The style JSON or URI that loadStyle was given last. */
    var style: String? = null
        private set

    fun setCamera(options: CameraOptions) {
        cameraState = CameraState(options.center ?: cameraState.center, options.zoom ?: cameraState.zoom)
    }

    /**
     * Only the string is recorded; no style is fetched or parsed, unlike the SDK.
     */
    fun loadStyle(style: String) {
        this.style = style
    }
}

class MapView(context: Context, mapInitOptions: MapInitOptions) : View(context) {
    val mapboxMap = MapboxMap(mapInitOptions.cameraOptions).also { map ->
        mapInitOptions.styleUri?.let(map::loadStyle)
    }
    internal val logoSettings = OrnamentSettings()
    internal val attributionSettings = OrnamentSettings()
    internal val compassSettings = OrnamentSettings()
    internal val scalebarSettings = OrnamentSettings()
    internal val locationPlugin = LocationComponentPlugin(context)

    init {
        // A plain ground, so that the map's place shows on screen.
        setBackgroundColor(Color.rgb(0xD8, 0xE4, 0xD0))
    }

    /**
     * Only location updates stop here; the SDK's onDestroy also releases the renderer and the map.
     */
    fun onDestroy() {
        locationPlugin.enabled = false
    }
}
