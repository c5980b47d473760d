// Stand-in for the Mapbox SDK's com.mapbox.bindgen.Value, which no registry here serves: it holds
// one setting value.
package com.mapbox.bindgen

class Value(val contents: Any)
