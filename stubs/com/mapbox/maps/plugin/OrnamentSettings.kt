// Stand-in for the Mapbox Maps SDK's ornament plugins (logo, attribution, compass, scale bar): it
// keeps their settings; nothing is drawn.
package com.mapbox.maps.plugin

class OrnamentSettings {
    var enabled = true
    var position = 0
    var marginBottom = 0f
}
