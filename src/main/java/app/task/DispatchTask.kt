/*
 * Fetches score rankings for an event's board. It casts its four untyped slots to a HomeActivity,
 * a Game, an Event and a ScoreBoardFragment, then shows progress. It then enqueues the rankings
 * request. The response passes through ApiCallback and ScoreRankingsCallback to a
 * RankingSelectionCallback that holds the activity and fragment.
 */
package app.task

import app.browse.RankingSelectionCallback
import app.browse.ScoreBoardFragment
import net.oblelix.PicoPico
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.game.Event
import net.oblelix.api.model.game.Game
import app.api.ApiCallback
import app.api.ScoreRankingsCallback

class DispatchTask(first: Any?, second: Any?, third: Any?, fourth: Any?, type: Int) : Runnable {
    val first: Any? = first
    val second: Any? = second
    val third: Any? = third
    val fourth: Any? = fourth
    val type: Int = type

    override fun run() {
        // The only branch is else, so every type value runs this same fetch; wrong slot types
        // throw ClassCastException here.
        when (type) {
            else -> {
                val activity = first as HomeActivity
                val game = second as Game
                val event = third as Event
                val fragment = fourth as ScoreBoardFragment
                activity.showProgress()

                val api = PicoPico.api
                val board = event.board
                val rankingCallback = RankingSelectionCallback(activity, fragment)
                // The request is keyed by the game's id and the event's board.
                val call = api.service.getScoreRankings(game.id, board)
                val callback = ScoreRankingsCallback(rankingCallback)
                call.enqueue(ApiCallback(callback))
            }
        }
    }
}
