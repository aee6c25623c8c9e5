/*
 * Carries the Android OS and app version values from JSON as unparsed text.
 */
package net.oblelix.api.model.app

import com.google.gson.annotations.SerializedName

data class Versions(
    @SerializedName("os_android") val requireOsVersion: String,
    @SerializedName("app_android") val requireAppVersion: String
)
