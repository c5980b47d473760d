// Stand-in for the parts of com.mapbox.common that AndroidMap calls (no registry here serves the
// Mapbox SDK): the access token and a settings store kept in memory.
package com.mapbox.common

import com.mapbox.bindgen.Value

object MapboxOptions {
    var accessToken: String? = null
}

enum class SettingsServiceStorageType { NON_PERSISTENT, PERSISTENT }

class SettingsService internal constructor() {
    /**
     * Both storage types are only held in memory here, while the SDK's PERSISTENT store outlives
     * the process.
     */
    private val values = mutableMapOf<String, Value>()

    fun set(key: String, value: Value) {
        values[key] = value
    }
}

object SettingsServiceFactory {
    private val services = mutableMapOf<SettingsServiceStorageType, SettingsService>()

    fun getInstance(storageType: SettingsServiceStorageType): SettingsService =
        services.getOrPut(storageType) { SettingsService() }
}
