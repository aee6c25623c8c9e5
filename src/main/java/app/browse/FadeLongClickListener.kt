/*
 * Handles a long press on a score ranking row. For rows that do not belong to the logged-in user,
 * it fades the row's flush view and then passes a UserRankingAction to ViewFadeRunnable.
 */
package app.browse

import android.view.View
import androidx.core.view.ViewPropertyAnimatorCompat
import app.anim.ViewAnimations
import app.cache.ViewFadeRunnable
import net.oblelix.PicoPico
import net.oblelix.api.model.game.ScoreRanking

class FadeLongClickListener(
    private val ranking: ScoreRanking?,
    private val holder: ScoreBoardFragment.RankingViewHolder,
    private val fragment: ScoreBoardFragment
) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        val rankingId: Long? = this.ranking?.userId
        // Both ids may be null; a ranking without a user id and no logged-in user compare equal,
        // so the press is declined.
        val myId = PicoPico.postLoginResponse?.my?.id

        // long press only acts on other users' rows
        if (rankingId != myId) {
            val action: UserRankingAction =
                UserRankingAction(fragment, ranking)
            val flush: View? = holder.flush
            flush?.let {
                val animator: ViewPropertyAnimatorCompat = ViewAnimations.animate(it, View.VISIBLE, 0.7f, it, 200L)
                animator.alpha(0.0f)
                animator.withEndAction(ViewFadeRunnable(it, action, 3))
            }
            // True consumes the press even when flush is null; the false below leaves it
            // unhandled.
            return true
        }
        return false
    }
}
