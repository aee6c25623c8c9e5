/*
 * Supplies the ranking pages to the pager: one RankingListFragment per header, each told its index
 * through arguments and given a listener that decides what tapping a game does.
 */
package ranking

import android.os.Bundle
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.browse.GamePortalFragment
import net.oblelix.PicoPico
import net.oblelix.activity.home.HomeActivity
import ranking.RankingFragment.RankingListFragment.OnGameClickListener

class RankingPagerAdapter(
    val fragment: RankingFragment
) : FragmentStateAdapter(fragment) {

    /**
     * position becomes the page's index into RankingFragment.rankingLists.
     */
    override fun createFragment(position: Int) = RankingFragment.RankingListFragment().apply {
        arguments = Bundle().apply {
            putInt(RankingFragment.RankingListFragment.Companion.KEY_RANKING_INDEX, position)
        }

        listener = OnGameClickListener { game ->
            (fragment.activity as? HomeActivity)?.run {
                // A paid game tapped while no purchase is in progress calls showCm if it supports
                // it, and showApiError(402) otherwise. A free game, or any game while a purchase
                // is in progress, opens a GamePortalFragment keyed by the game code.
                if (!PicoPico.purchaseInProgress && !game.isFree)
                    if (game.isSupportCm)
                        showCm(game)
                    else
                        showApiError(402)
                else
                    pushPage(GamePortalFragment().apply {
                        arguments = Bundle().apply {
                            putString("game_code", game.code)
                        }
                    })
            }
        }
    }

    /**
     * The count follows headers, so this adapter must be built after onCreateView has filled them.
     */
    override fun getItemCount() = fragment.headers.size
}
