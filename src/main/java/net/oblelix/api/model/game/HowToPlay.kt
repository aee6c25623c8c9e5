/*
 * Gson maps one scene string to its ordered list of help records.
 */
package net.oblelix.api.model.game

import com.google.gson.annotations.SerializedName

data class HowToPlay(
    @SerializedName("scene") val scene: String,
    @SerializedName("help") val help: List<HowToPlayRecord>,
)
