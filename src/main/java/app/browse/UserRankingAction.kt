/*
 * Ranking-entry callback that pushes a ProfileFragment carrying the entry's userId as user_id; a
 * null ranking or a non-HomeActivity host does nothing.
 */
package app.browse

import android.os.Bundle
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.game.ScoreRanking
import app.profile.ProfileFragment

class UserRankingAction(private val fragment: ScoreBoardFragment, private val ranking: ScoreRanking?): ()->Unit {
    override fun invoke() {
        val r = ranking ?: return
        val id = r.userId
        val activity = fragment.activity
        if(activity is HomeActivity) {
            ProfileFragment().apply {
                arguments = Bundle().apply { putLong("user_id", id) }
            }.let(activity::pushPage)
        }
    }
}
