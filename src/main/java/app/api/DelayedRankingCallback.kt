/*
 * Delivers a ranking result after a fixed 1.5 second pause and blocks whichever thread runs it.
 * RankingsCallback queues it through PicoPico.submitTask.
 */
package app.api

import net.oblelix.api.model.game.GetRankingsResponse
import net.oblelix.api.model.game.Ranking

class DelayedRankingCallback(
    val callback: (Int, List<Ranking>?) -> Unit,
    val code: Int,
    val response: GetRankingsResponse?
) : Function0<Unit> {

    override fun invoke() {
        Thread.sleep(1500)
        val rankings = response?.ranking

        callback.invoke(code, rankings)
    }
}
