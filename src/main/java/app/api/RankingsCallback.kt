package app.api

import net.oblelix.PicoPico
import net.oblelix.api.model.game.GetRankingsResponse
import net.oblelix.api.model.game.Ranking

/**
 * Unpacks the page and response, then delivers them through DelayedRankingCallback on the global
 * task queue.
 */
class RankingsCallback(val callback: (Int, List<Ranking>?) -> Unit) : Function2<Any?, Any?, Unit>  {

    override fun invoke(p1: Any?, p2: Any?) {
        val page = (p1 as Number).toInt()
        val response = p2 as GetRankingsResponse?

        // 結果は少し遅らせてバックグラウンドで渡す
        PicoPico.submitTask(DelayedRankingCallback(callback, page, response))
    }
}
