/*
 * Applies a finished ranking request to the score board fragment. A code other than HTTP 200 only
 * reports an API error and leaves the fragment untouched. On 200 it stores the rankings and the
 * user's own entry on the fragment, fills the score and position headers, and notifies the list
 * adapter. It then fades out the loading cover. Each header turns accent-coloured when it shows a
 * real value and muted when it shows a placeholder.
 */
package app.browse

import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import app.cache.ViewFadeRunnable
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.game.ScoreRanking
import java.net.HttpURLConnection

internal class RankingUpdateLambda(
        private val code: Int,
        private val activity: HomeActivity,
        private val fragment: ScoreBoardFragment,
        private val rankings: List<ScoreRanking>?,
        private val myRanking: ScoreRanking?
) : () -> Unit {

    override fun invoke() {
        if (HttpURLConnection.HTTP_OK != code) {
            activity.showApiError(code)
        } else {
            fragment.rankings = rankings
            fragment.selectedRanking = myRanking

            val colorMuted = ResourcesCompat.getColor(fragment.resources, R.color.text2, null)
            val colorAccent = ResourcesCompat.getColor(fragment.resources, R.color.accent, null)

            /**
             * My score header text
             */
            val myScore = fragment.myScore!!
            val scoreLabel: String
            if (myRanking == null) {
                myScore.setTextColor(colorMuted)
                scoreLabel = "n/a"
            } else {
                myScore.setTextColor(colorAccent)
                scoreLabel = "" + myRanking.score
            }
            myScore.text = scoreLabel

            /**
             * My pos header text
             */
            val myPos = fragment.myRank!!
            val myPosLabel: String
            if (myRanking == null) {
                myPosLabel = "n/a"
                myPos.setTextColor(colorMuted)
            } else {
                val userRank = rankings?.firstOrNull { it.userId == myRanking.userId }
                // The position is the index of the first entry with the user's id. No match gives
                // -1 and the out-of-100 label; otherwise the rank is index + 1, so index 0 shows
                // rank 1.
                val pos = userRank?.let { rankings?.indexOf(it) } ?: -1

                if (-1 == pos) {
                    myPos.setTextColor(colorMuted)
                    myPosLabel = fragment.getString(R.string.out_of_100)
                } else {
                    myPos.setTextColor(colorAccent)
                    myPosLabel = fragment.getString(R.string.rank_in, (pos + 1))
                }
            }
            myPos.text = myPosLabel

            /**
             * update List
             */
            val rankingList = fragment.list
            rankingList.adapter?.notifyDataSetChanged()

            /**
             * Hide cover
             */
            val cover = fragment.cover
            // An already hidden cover is left alone. Otherwise it fades to 0 over 300 ms, and
            // ViewFadeRunnable then runs CoverHideLambda to set it to GONE.
            if (cover.visibility != View.GONE) {
                val hideCover = CoverHideLambda(
                        fragment
                )
                val animator = ViewCompat.animate(cover)
                animator.setDuration(300L)
                animator.alpha(0f)
                animator.withEndAction(ViewFadeRunnable(cover, hideCover, 1))
            }
        }
    }
}
