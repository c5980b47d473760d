// Stand-in for the Mapbox Maps SDK's logo plugin: the settings that MapView keeps for it.
package com.mapbox.maps.plugin.logo

import com.mapbox.maps.MapView

val MapView.logo get() = logoSettings
