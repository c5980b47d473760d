package together

object MapDefaults {
    /**
     * Starting camera position in decimal degrees; zoom is fractional, so 12.5 sits halfway
     * between levels 12 and 13.
     */
    const val latitude = 45.03547
    const val longitude = 38.975313
    const val zoom = 12.5

    /** Стиль на основе Mapbox Standard без подписей, иконок и 3D-объектов;
     *  пресет освещения day/night выбирается по теме. */
    fun standardStyleJson(dark: Boolean): String = """{
        "version":8,"sources":{},"layers":[],
        "imports":[{"id":"basemap","url":"mapbox://styles/mapbox/standard","config":{
            "lightPreset":"${if (dark) "night" else "day"}","showPointOfInterestLabels":false,"showTransitLabels":false,"showLandmarkIcons":false,
            "show3dBuildings":false,"show3dTrees":false,"show3dLandmarks":false
        }}]
    }"""
}
