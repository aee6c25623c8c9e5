/*
 * Carries one of two UI jobs for RankingFragment, chosen by which constructor built it. The
 * selection job applies the bar's layout and the pager page. The data job checks the response
 * status, slices the rankings into five page lists and stores them in
 * RankingFragment.rankingLists. Only after that does it attach the pager adapter and page-change
 * callback and fade out the cover. RankingFragment posts both jobs to the UI thread.
 */
package ranking

import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.ViewCompat
import app.cache.ViewFadeRunnable
import net.oblelix.PicoPico
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.game.Ranking
import java.net.HttpURLConnection

class RankingUpdate : Runnable {

    override fun run() {
        // kind is fixed by the constructor: 0 from the layout-params one and 1 from the
        // status-and-list one.
        when (kind) {
            0 -> {
                val params = data as LinearLayoutCompat.LayoutParams
                owner.headerSelectionBar.layoutParams = params
                owner.pager.setCurrentItem(position)

                // The first selection, made during setup, is silent, and every later one plays
                // sound effect 9.
                if (owner.firstSelection)
                    owner.firstSelection = false
                else
                    PicoPico.playSoundEffect(9)
            }
            else -> {
                // data is typed Any?, so it is cast back to the list type the data constructor
                // stored.
                val nullableRankingList = data as List<Ranking>?

                (owner.activity as? HomeActivity)?.runDelayedUi {
                    val fragment = owner
                    // For this kind, position holds the HTTP status, not a page.
                    val status = position
                    val rankingList = nullableRankingList

                    // A 200 status with a null body still takes the error branch, which passes 200
                    // to showApiError.
                    if (HttpURLConnection.HTTP_OK == status && rankingList != null) {
                        // Each page keeps at most the first 10 rankings of its ordering
                        val splitted = ArrayList<List<Ranking>>(RankingFragment.PAGE_COUNT).apply {
                            for (i in 0 until RankingFragment.PAGE_COUNT) {
                                val subList = ArrayList<Ranking>(0)
                                when (i) {
                                    // Page 0 keeps the response order.
                                    0 -> {
                                        with(rankingList.iterator()) {
                                            while (hasNext() && subList.size < 10)
                                                subList.add(next())
                                        }
                                    }
                                    1 -> {
                                        // Pages 1, 2 and 4 each sort a new copy with their own
                                        // comparator, so the response list itself keeps its order
                                        // for the other pages.
                                        with(rankingList.sortedWith(SecondPageComparator()).iterator()) {
                                            while (hasNext() && subList.size < 10)
                                                subList.add(next())
                                        }
                                    }
                                    2 -> {
                                        with(rankingList.sortedWith(ThirdPageComparator()).iterator()) {
                                            while (hasNext() && subList.size < 10)
                                                subList.add(next())
                                        }
                                    }
                                    3 -> {
                                        // The fourth comparator needs the largest uu. With an
                                        // empty response, maxOfOrNull yields null and this page
                                        // stays empty like the others, so 0 rankings give five
                                        // empty lists.
                                        rankingList.maxOfOrNull { ranking -> ranking.uu }?.let { maxUu ->
                                            with(rankingList.sortedWith(FourthPageComparator(maxUu)).iterator()) {
                                                while (hasNext() && subList.size < 10)
                                                    subList.add(next())
                                            }
                                        }
                                    }
                                    4 -> {
                                        with(rankingList.sortedWith(FifthPageComparator()).iterator()) {
                                            while (hasNext() && subList.size < 10)
                                                subList.add(next())
                                        }
                                    }
                                }
                                // Slices are added in index order, so slice i serves pager page i.
                                add(subList)
                            }
                        }

                        // Stored before the adapter is set, so the pages it creates find their
                        // data when they bind.
                        RankingFragment.rankingLists = splitted
                        fragment.pager.adapter = RankingPagerAdapter(fragment)
                        // Registered once for each successful response.
                        fragment.pager.registerOnPageChangeCallback(RankingPageChangeCallback(fragment))
                        // The cover fades to transparent over 300 ms. Its end action is built with
                        // a lambda that sets the cover to GONE.
                        fragment.cover.apply {
                            ViewCompat.animate(this)
                                .setDuration(300)
                                .alpha(0f)
                                .withEndAction(ViewFadeRunnable(this, { fragment.cover.visibility = View.GONE }, 1))
                        }
                    } else {
                        (fragment.activity as HomeActivity?)?.showApiError(status)
                    }
                }
            }
        }
    }

    /**
     * Data constructor: the status goes into position, and the list, which may be null, goes into
     * data.
     */
    constructor(position: Int, data: List<Ranking>?, owner: RankingFragment) {
        kind = 1
        this.owner = owner
        this.position = position
        this.data = data
    }

    /**
     * Selection constructor: the same fields, but data holds the bar's layout params and position
     * holds the page.
     */
    constructor(owner: RankingFragment, data: LinearLayoutCompat.LayoutParams, position: Int) {
        kind = 0
        this.owner = owner
        this.data = data
        this.position = position
    }

    private val kind: Int
    private val owner: RankingFragment
    private val data: Any?
    private val position: Int
}
