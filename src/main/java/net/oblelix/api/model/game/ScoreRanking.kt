/*
 * One saved score entry for a user, board and game, with registerDate kept as a raw Long.
 */
package net.oblelix.api.model.game

import com.google.gson.annotations.SerializedName

data class ScoreRanking(
    @SerializedName("gameId") val gameId: Long,
    @SerializedName("userId") val userId: Long,
    @SerializedName("board") val board: Int,
    @SerializedName("saveId") val saveId: Long,
    @SerializedName("score") val score: Long,
    @SerializedName("registerDate") val registerDate: Long,
)
