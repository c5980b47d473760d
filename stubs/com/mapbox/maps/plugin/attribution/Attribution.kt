// Stand-in for the Mapbox Maps SDK's attribution plugin: the settings that MapView keeps for it.
package com.mapbox.maps.plugin.attribution

import com.mapbox.maps.MapView

val MapView.attribution get() = attributionSettings
