/*
 * Wraps the ranking list read from the JSON key "ranking".
 */
package net.oblelix.api.model.game

import com.google.gson.annotations.SerializedName

data class GetRankingsResponse(
    @SerializedName("ranking") val ranking: List<Ranking>
)
