/*
 * Gson maps the JSON keys id, jp and en one-to-one onto three string properties.
 */
package net.oblelix.api.model.game

import com.google.gson.annotations.SerializedName

data class Holder(
    @SerializedName("id") val id: String,
    @SerializedName("jp") val jp: String,
    @SerializedName("en") val en: String,
)
