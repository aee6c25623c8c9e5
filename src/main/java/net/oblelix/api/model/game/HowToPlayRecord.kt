/*
 * Gson maps one help entry: a list of key strings and one text string.
 */
package net.oblelix.api.model.game

import com.google.gson.annotations.SerializedName

data class HowToPlayRecord(
    @SerializedName("keys") val keys: List<String>,
    @SerializedName("text") val text: String,
)
