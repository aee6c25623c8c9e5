package app.api

import net.oblelix.api.model.game.GetScoreRankingsResponse
import net.oblelix.api.model.game.ScoreRanking

class ScoreRankingsCallback(val callback: (Int, List<ScoreRanking>?, ScoreRanking?) -> Unit) : Function2<Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?) {
        val response = p2 as GetScoreRankingsResponse?
        val code = (p1 as Number).toInt()
        // Each value is null if the response or its rankings are missing.
        val rankings: List<ScoreRanking>? = response?.rankings?.total
        val myRanking: ScoreRanking? = response?.rankings?.my

        // The code is passed on unchanged, even when the response is null.
        callback.invoke(code, rankings, myRanking)
    }
}
