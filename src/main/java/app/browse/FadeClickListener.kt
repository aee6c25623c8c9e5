/*
 * Handles a tap on a list row by fading the row's flush view out and, once the fade ends, handing
 * a row-specific action to ViewFadeRunnable. The type value decides how holder, fragment and item
 * are read. DEFAULT_MODE treats them as score board types and builds a SaveRankingAction; every
 * other value treats them as profile types and builds a ProfileActionCallback. The casts require
 * type to agree with what was passed, otherwise onClick throws ClassCastException.
 */
package app.browse

import android.view.View
import androidx.core.view.ViewPropertyAnimatorCompat
import androidx.recyclerview.widget.RecyclerView
import app.anim.ViewAnimations
import app.base.BaseFragment
import app.cache.ViewFadeRunnable
import app.profile.ProfileActionCallback
import app.profile.ProfileFragment
import net.oblelix.api.model.game.ScoreRanking

class FadeClickListener(
    private val holder: RecyclerView.ViewHolder,
    private val fragment: BaseFragment,
    private val item: Any?,
    private val type: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (type) {
            ScoreBoardFragment.DEFAULT_MODE -> {
                val rankingHolder: ScoreBoardFragment.RankingViewHolder =
                    holder as ScoreBoardFragment.RankingViewHolder
                val board: ScoreBoardFragment = fragment as ScoreBoardFragment
                val ranking: ScoreRanking? = item as ScoreRanking?
                val saveAction: SaveRankingAction = SaveRankingAction(
                    board,
                    ranking
                )
                val flush: View? = rankingHolder.flush
                // With no flush view the tap does nothing: neither the fade nor the action runs.
                flush?.let {
                    val animator: ViewPropertyAnimatorCompat = ViewAnimations.animate(it, View.VISIBLE, 0.7f, it, 200L)
                    animator.alpha(0.0f)
                    // The action is not run here; it is passed on and only starts when the alpha
                    // animation ends.
                    animator.withEndAction(ViewFadeRunnable(it, saveAction, 3))
                }
            }
            else -> {
                val itemHolder: ProfileFragment.ItemViewHolder =
                    holder as ProfileFragment.ItemViewHolder
                val profile: ProfileFragment = fragment as ProfileFragment
                // Unlike the ranking branch, a null item here throws at the !! before any
                // animation starts.
                val item: ProfileFragment.ProfileItem? =
                    item as ProfileFragment.ProfileItem?
                val profileCallback: ProfileActionCallback = ProfileActionCallback(
                    profile,
                    item!!
                )
                val flush: View? = itemHolder.flush
                flush?.let {
                    val animator: ViewPropertyAnimatorCompat = ViewAnimations.animate(it, View.VISIBLE, 0.7f, it, 200L)
                    animator.alpha(0.0f)
                    animator.withEndAction(ViewFadeRunnable(it, profileCallback, 3))
                }
            }
        }
    }
}
