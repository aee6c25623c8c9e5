/*
 * Wraps the reported value, ranking list and selected ranking into a RankingUpdateLambda and
 * schedules it with activity.runDelayedUi instead of running it directly.
 */
package app.browse

import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.game.ScoreRanking

class RankingSelectionCallback(
    private val activity: HomeActivity,
    private val fragment: ScoreBoardFragment
) : (Int, List<ScoreRanking>?, ScoreRanking?) -> Unit {
    override fun invoke(value: Int, rankings: List<ScoreRanking>?, ranking: ScoreRanking?) {
        val updateLambda = RankingUpdateLambda(value, activity, fragment, rankings, ranking)
        activity.runDelayedUi(updateLambda)
    }
}
