/*
 * Ranking-entry callback: plays sound effect 4 and launches the entry's save id through
 * HomeActivity.launchGame; null ranking does nothing.
 */
package app.browse

import net.oblelix.PicoPico
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.game.ScoreRanking

class SaveRankingAction(private val fragment: ScoreBoardFragment, private val ranking: ScoreRanking?): ()->Unit {
    override fun invoke() {
        val r = ranking ?: return
        val id = r.saveId
        PicoPico.Globals.playSoundEffect(4)
        val activity = fragment.activity
        if(activity is HomeActivity) {
            activity.launchGame(id, MovieEndListener())
        }
    }
}
