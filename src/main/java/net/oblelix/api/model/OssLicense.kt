/*
 * Holds one open-source license entry read by Gson; the JSON key "license" fills the property
 * named type.
 */
package net.oblelix.api.model

import com.google.gson.annotations.SerializedName

data class OssLicense(
    @SerializedName("name") val name: String,
    @SerializedName("site") val site: String,
    @SerializedName("copyright") val copyright: String,
    @SerializedName("license") val type: String,
    @SerializedName("dependencies") val dependencies: List<String>,
    @SerializedName("txt") val txt: String
)
