package app.api

import net.oblelix.PicoPico
import net.oblelix.api.model.game.GetRankingsResponse
import net.oblelix.api.model.game.Ranking

/**
 * Unpacks the code and response, then delivers them through DelayedRankingCallback on the global
 * task queue.
 */
class RankingsCallback(val callback: (Int, List<Ranking>?) -> Unit) : Function2<Any?, Any?, Unit>  {

    override fun invoke(status: Any?, body: Any?) {
        val code = (status as Number).toInt()
        val response = body as GetRankingsResponse?

        // 結果は少し遅らせてバックグラウンドで渡す
        PicoPico.submitTask(DelayedRankingCallback(callback, code, response))
    }
}
