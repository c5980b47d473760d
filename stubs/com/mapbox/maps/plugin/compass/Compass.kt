// Stand-in for the Mapbox Maps SDK's compass plugin: the settings that MapView keeps for it.
package com.mapbox.maps.plugin.compass

import com.mapbox.maps.MapView

val MapView.compass get() = compassSettings
