/*
 * Splits a score ranking response into the status code, the total ranking list and the caller's
 * own entry. Each is null when its part is missing.
 */
package app.api

import net.oblelix.api.model.game.GetScoreRankingsResponse
import net.oblelix.api.model.game.ScoreRanking

class ScoreRankingsCallback(val callback: (Int, List<ScoreRanking>?, ScoreRanking?) -> Unit) : Function2<Any?, Any?, Unit> {
    override fun invoke(status: Any?, body: Any?) {
        val response = body as GetScoreRankingsResponse?
        val code = (status as Number).toInt()
        val rankings: List<ScoreRanking>? = response?.rankings?.total
        val myRanking: ScoreRanking? = response?.rankings?.my

        callback.invoke(code, rankings, myRanking)
    }
}
