/*
 * Robolectric tests for the ranking tab of HomeActivity, built on HomeActivityTest's helpers for
 * opening home, tapping tabs and letting the looper settle. openRankings() waits until the
 * fragment's cover is gone, and rows() finds the list fragment whose ranking_index argument
 * matches a page and returns its RecyclerView. One test checks the five pages, the headers and
 * selection bar, and where a tapped row leads; the other feeds RankingUpdate answers directly and
 * checks the order of each page and what empty and failed answers leave.
 */
package ranking

import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import app.browse.GamePortalFragment
import app.dialog.CmPlayDialog
import app.home.callbacks.FooterPage
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity
import net.oblelix.activity.home.HomeActivityTest.Companion.allFragments
import net.oblelix.activity.home.HomeActivityTest.Companion.dialogText
import net.oblelix.activity.home.HomeActivityTest.Companion.openHome
import net.oblelix.activity.home.HomeActivityTest.Companion.pages
import net.oblelix.activity.home.HomeActivityTest.Companion.settle
import net.oblelix.activity.home.HomeActivityTest.Companion.tapOutside
import net.oblelix.activity.home.HomeActivityTest.Companion.tapTab
import net.oblelix.activity.home.HomeActivityTest.Companion.until
import net.oblelix.api.model.game.Ranking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RankingFragmentTest {
    private fun openRankings(): Pair<HomeActivity, RankingFragment> {
        val home = openHome()
        home.tapTab(FooterPage.Ranking)
        val ranking = home.pages().single() as RankingFragment
        // Waiting for GONE lets the first answer be applied before the lists are read.
        until { ranking.cover.visibility == View.GONE }
        return home to ranking
    }

    private fun HomeActivity.rows(page: Int): RecyclerView = allFragments()
        .first { it is RankingFragment.RankingListFragment && it.requireArguments().getInt("ranking_index") == page }
        .requireView().findViewById(R.id.recycler_view)

    @Test
    fun rankingsTabShowsFivePagesAndATapOpensThePortalTheCmOrTheError() {
        val (home, ranking) = openRankings()
        val games = PicoPico.postLoginResponse!!.games
        // rankingLists is read through RankingFragment itself, not the instance, and holds what
        // the last update applied.
        val lists = RankingFragment.rankingLists!!
        assertEquals(5, ranking.pager.adapter!!.itemCount)
        // Page 0 lists the login's games in their own order.
        assertEquals(games.map { it.id }, lists[0].map { it.gameId })
        val rows = home.rows(0)
        assertEquals(games.size, rows.adapter!!.itemCount)
        val row = rows.findViewHolderForAdapterPosition(1) as RankingFragment.RankingListFragment.RankingViewHolder
        // Position 1 is the second row, shown with the ordinal "2nd".
        assertEquals("2nd" to games[1].name, row.rank.text.toString() to row.title.text.toString())

        ranking.headers[3].performClick()
        settle()
        assertEquals(3, ranking.pager.currentItem)
        ranking.pager.currentItem = 1
        settle()
        // Page 1 of 5, so the bar's left margin is one fifth of the cached width, for example 216
        // for a width of 1080.
        val width = home.cachedWidth / 5
        assertEquals(width, (ranking.headerSelectionBar.layoutParams as LinearLayoutCompat.LayoutParams).leftMargin)

        fun tap(code: String) {
            ranking.pager.currentItem = 0
            settle()
            // Finds the page-0 row whose game has the given code, matching each ranking's game id
            // back to the login's games, and taps its root view.
            home.rows(0).findViewHolderForAdapterPosition(lists[0].indexOfFirst { r -> games.first { it.id == r.gameId }.code == code })!!
                .itemView.findViewById<View>(R.id.root).performClick()
            settle()
        }
        tap("spelunker")
        assertEquals("spelunker", (home.pages().last() as GamePortalFragment).game.code)
        tap("msx_finalzone")
        assertTrue(home.dialog is CmPlayDialog)
        // Closes the CM dialog before the next tap.
        home.tapOutside()
        tap("jajamaru")
        assertEquals(home.getString(R.string.need_premium_error), home.dialogText())
    }

    @Test
    fun pagesKeepTenGamesInTheirOwnOrderAndAnEmptyOrFailedAnswerShowsNone() {
        val (home, ranking) = openRankings()
        // game id, players, plays, play time: 12 games, so each page drops two
        val answer = listOf(
            Ranking(1, 10, 30, 0, 500, 0, 0), Ranking(2, 40, 80, 0, 100, 0, 0), Ranking(3, 2, 90, 0, 900, 0, 0),
            Ranking(4, 20, 100, 0, 300, 0, 0), Ranking(5, 30, 30, 0, 800, 0, 0), Ranking(6, 5, 5, 0, 50, 0, 0),
            Ranking(7, 8, 64, 0, 700, 0, 0), Ranking(8, 12, 12, 0, 600, 0, 0), Ranking(9, 15, 60, 0, 400, 0, 0),
            Ranking(10, 1, 1, 0, 10, 0, 0), Ranking(11, 3, 6, 0, 20, 0, 0), Ranking(12, 25, 50, 0, 200, 0, 0))
        // Applies this answer directly, with status 200.
        RankingUpdate(200, answer, ranking).run()
        settle()
        // Page 1 ranks by the second value, highest first: 2 (40), 5 (30), 12 (25) down to 11 (3),
        // dropping 3 and 10; page 2 ranks by the third and keeps answer order on ties, so 1 and 5
        // (30 each) stay 1 then 5; page 4 ranks by the fifth, 3 (900) first, with 11 (20) and 10
        // (10) dropped.
        assertEquals(listOf(
            (1L..10L).toList(),
            listOf(2L, 5, 12, 4, 9, 8, 1, 7, 6, 11),
            listOf(4L, 3, 2, 7, 9, 12, 1, 5, 8, 11),
            listOf(7L, 4, 9, 1, 2, 12, 5, 6, 8, 3),
            listOf(3L, 5, 7, 8, 1, 9, 4, 12, 2, 6)), RankingFragment.rankingLists!!.map { page -> page.map { it.gameId } })

        RankingUpdate(200, listOf(), ranking).run()
        settle()
        // An empty answer leaves five empty pages, not a null list.
        assertEquals(List(5) { listOf<Ranking>() }, RankingFragment.rankingLists)
        assertEquals(0, home.rows(0).adapter!!.itemCount)

        // A 503 with no body shows the same maintenance message the title uses.
        RankingUpdate(503, null, ranking).run()
        settle()
        assertEquals(home.getString(R.string.maintenance_error), home.dialogText())
    }
}
