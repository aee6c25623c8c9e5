/*
 * Wraps score rankings: the full list under "total" and the caller's own entry under "myRank",
 * which may be null.
 */
package net.oblelix.api.model.game

import com.google.gson.annotations.SerializedName

data class GetScoreRankingsResponse(
    @SerializedName("rankings") val rankings: Data
) {
    data class Data(
        @SerializedName("total") val total: List<ScoreRanking>,
        @SerializedName("myRank") val my: ScoreRanking?
    )
}
