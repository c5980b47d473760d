// Stand-in for the Mapbox Maps SDK's scalebar plugin: the settings that MapView keeps for it.
package com.mapbox.maps.plugin.scalebar

import com.mapbox.maps.MapView

val MapView.scalebar get() = scalebarSettings
