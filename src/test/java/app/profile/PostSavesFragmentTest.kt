/*
 * Checks that the posted saves and movies of one game appear in separate tabs, reached first from
 * the game's portal and then from the user's own profile. The test posts one save and two movies,
 * one of them for game id 2. It then checks that each tab holds only game 1 entries of one
 * SaveType, checks the row texts, and checks that the duration view shows only on movie rows.
 */
package app.profile

import android.view.View
import app.browse.SaveDialogCallbackTest.Companion.portal
import app.browse.SaveDialogCallbackTest.Companion.postMovie
import app.browse.SaveDialogCallbackTest.Companion.postSlot
import app.browse.SaveDialogCallbackTest.Companion.postedSaves
import app.browse.SaveDialogCallbackTest.Companion.row
import app.browse.SaveDialogCallbackTest.Companion.shownList
import app.browse.SaveDialogCallbackTest.Companion.tap
import app.home.callbacks.FooterPage
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivityTest.Companion.openHome
import net.oblelix.activity.home.HomeActivityTest.Companion.pages
import net.oblelix.activity.home.HomeActivityTest.Companion.tapTab
import net.oblelix.activity.home.HomeActivityTest.Companion.until
import net.oblelix.api.model.save.SaveType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PostSavesFragmentTest {
    @Test
    fun portalAndOwnProfileListThePostedSavesAndMoviesOfTheGameInTwoTabs() {
        val home = openHome()
        val portal = home.portal("spelunker", byteArrayOf(7))
        val save = home.postSlot(portal, "Cave save")
        home.tap(R.id.negative)
        val movieId = home.postMovie(portal.game.id, byteArrayOf(1, 2))
        // This movie is for game 2, so it must stay out of game 1's lists.
        home.postMovie(2, byteArrayOf(3))

        val saves = home.postedSaves(portal, false)
        // The save tab holds only Normal saves of game 1, the portal's game here.
        assertTrue(saves.saves!!.all { it.gameId == 1L && it.type == SaveType.Normal })
        val row = saves.row(save.saveId)
        assertEquals(listOf(portal.game.name, "Cave save"), listOf(row.gameTitle.text, row.saveTitle.text).map { it.toString() })
        // Plain saves hide the duration that movie rows show.
        assertEquals(View.GONE, row.duration.visibility)
        val movies = home.shownList(true)
        assertTrue(movies.saves!!.all { it.gameId == 1L && it.type == SaveType.Movie })
        assertEquals("Cave run", movies.row(movieId).saveTitle.text.toString())
        assertEquals(View.VISIBLE, movies.row(movieId).duration.visibility)

        home.tapTab(FooterPage.MyPage)
        val profile = home.pages().single() as ProfileFragment
        (profile.list.findViewHolderForAdapterPosition(profile.items!!.size - 1) as ProfileFragment.ItemViewHolder).container.performClick()
        until { home.pages().last() is PostSavesFragment }
        // The non-movie tab of the profile's list holds just the one save posted above.
        assertEquals(listOf(save.saveId), home.shownList(false).saves!!.map { it.saveId })
    }
}
