/*
 * Per-game counts and times keyed by gameId, each property bound to the JSON key of the same name.
 */
package net.oblelix.api.model.game

import com.google.gson.annotations.SerializedName

data class Ranking(
    @SerializedName("gameId") val gameId: Long,
    @SerializedName("uu") val uu: Long,
    @SerializedName("countA") val countA: Long,
    @SerializedName("countS") val countS: Long,
    @SerializedName("timeA") val timeA: Long,
    @SerializedName("timeS") val timeS: Long,
    @SerializedName("score") var score: Long,
)
