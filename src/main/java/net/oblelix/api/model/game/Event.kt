/*
 * Describes one game event from JSON, hiding its raw strings behind getters that work out name,
 * type and end condition on each access.
 */
package net.oblelix.api.model.game

import com.google.gson.annotations.SerializedName

import java.util.Locale

data class Event(
    @SerializedName("gameId") val gameId: Long,
    @SerializedName("type") private val typeString: String,
    @SerializedName("board") val board: Int,
    @SerializedName("nameJ") private val nameJ: String,
    @SerializedName("nameE") private val nameE: String,
    @SerializedName("endCondition") private val endConditionString: String,
    @SerializedName("limitFrames") val limitFrames: Int,
    @SerializedName("afterFrames") val afterFrames: Int,
    @SerializedName("snapshotUrl") val snapshotUrl: String,
    @SerializedName("keyMask") val keyMask: Int
) {
    /**
     * Uses nameJ only when the default locale's language is "ja", else nameE.
     */
    val name: String
        get() = when (Locale.getDefault().language) {
            "ja" -> nameJ
            else -> nameE
        }

    /**
     * Exact "ranking" maps to ScoreAttack; any other text, in any case, is Unsupported.
     */
    val type: EventType
        get() = when (typeString) {
            "ranking" -> EventType.ScoreAttack
            else -> EventType.Unsupported
        }

    /**
     * Only the exact string "GameOver" is recognised.
     */
    val endCondition: EventEndCondition
        get() = when (endConditionString) {
            "GameOver" -> EventEndCondition.GameOver
            else -> EventEndCondition.Unsupported
        }
}
