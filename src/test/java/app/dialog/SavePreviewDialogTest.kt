/*
 * Exercises the preview dialog that a long press on a row of a posted-saves list opens, against
 * the server reached through PicoPico.api. Each test posts a save with the SaveDialogCallbackTest
 * helpers, opens the list, and checks which of five buttons the preview shows before it drives
 * edit, remove, share, report or profile. Results are checked on the list rows, on the server and
 * in PicoPico.postLoginResponse. The tests also swap that login response to act as another user or
 * as an expired session, and restore it where a later step needs the first user again.
 */
package app.dialog

import android.content.Intent
import android.view.View
import app.browse.SaveDialogCallbackTest.Companion.enter
import app.browse.SaveDialogCallbackTest.Companion.portal
import app.browse.SaveDialogCallbackTest.Companion.postSlot
import app.browse.SaveDialogCallbackTest.Companion.postedSaves
import app.browse.SaveDialogCallbackTest.Companion.postMovie
import app.browse.SaveDialogCallbackTest.Companion.row
import app.browse.SaveDialogCallbackTest.Companion.shownList
import app.browse.SaveDialogCallbackTest.Companion.shows
import app.browse.SaveDialogCallbackTest.Companion.tap
import app.profile.ProfileFragment
import app.profile.SaveListFragment
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity
import net.oblelix.activity.home.HomeActivityTest.Companion.dialogText
import net.oblelix.activity.home.HomeActivityTest.Companion.openHome
import net.oblelix.activity.home.HomeActivityTest.Companion.pages
import net.oblelix.activity.home.HomeActivityTest.Companion.settle
import net.oblelix.activity.home.HomeActivityTest.Companion.tapOutside
import net.oblelix.activity.home.HomeActivityTest.Companion.until
import net.oblelix.api.model.user.UserValidationData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SavePreviewDialogTest {
    /** Long-presses the row of [saveId]; the preview's buttons shown, by id. */
    private fun HomeActivity.preview(list: SaveListFragment, saveId: Long): List<Int> {
        list.row(saveId).container.performLongClick()
        settle()
        // Buttons are checked in this fixed order and only the VISIBLE ones are kept, so a test
        // can compare against a short list such as edit, remove, share. The `dialog!!` relies on
        // the long press having opened a dialog.
        return listOf(R.id.edit, R.id.remove, R.id.profile, R.id.report, R.id.share)
            .filter { dialog!!.requireView().findViewById<View>(it).visibility == View.VISIBLE }
    }

    /**
     * The title is read back from the server. It is null when the body or its save is absent, and
     * the removal check below relies on that.
     */
    private fun serverTitle(saveId: Long) = PicoPico.api.service.getSave(saveId).execute().body()?.save?.title

    @Test
    fun ownSaveIsRenamedSharedAndRemoved() {
        val home = openHome()
        val portal = home.portal("spelunker", byteArrayOf(4))
        val save = home.postSlot(portal, "Cave save")
        home.tap(R.id.negative)
        val list = home.postedSaves(portal, false)

        // The owner gets edit, remove and share, with profile and report hidden.
        assertEquals(listOf(R.id.edit, R.id.remove, R.id.share), home.preview(list, save.saveId))
        home.tap(R.id.edit)
        home.enter("Renamed save")
        // The server's title is awaited first, and only then are the visible row and the cached
        // login compared.
        until { serverTitle(save.saveId) == "Renamed save" }
        settle()
        assertEquals("Renamed save", list.row(save.saveId).saveTitle.text.toString())
        assertEquals("Renamed save", PicoPico.postLoginResponse!!.postedSaves.single().title)
        // a rename the server refuses (the session has expired) keeps the title
        val login = PicoPico.postLoginResponse!!
        // Only the copy carries the bad session, so `login` still holds the saves list whose title
        // must not change.
        PicoPico.postLoginResponse = login.copy(session = "expired")
        home.preview(list, save.saveId)
        home.tap(R.id.edit)
        home.enter("Refused title")
        until { home.shows(home.getString(R.string.invalid_session_error)) }
        // This is checked on the original login object, whose single posted save must keep the
        // earlier title.
        assertEquals("Renamed save", login.postedSaves.single().title)
        PicoPico.postLoginResponse = login
        home.tapOutside()

        home.preview(list, save.saveId)
        home.tap(R.id.share)
        val share = shadowOf(home).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text is the save's title, a space, then the save page address ending in its
        // id.
        assertEquals("Renamed save https://www.arcade-host.example/saves/data.php?id=${save.saveId}", share.getStringExtra(Intent.EXTRA_TEXT))
        home.tapOutside()

        home.preview(list, save.saveId)
        home.tap(R.id.remove)
        // The confirmation names the save as "sv" followed by its id, for example sv42 when saveId
        // is 42.
        assertEquals(home.getString(R.string.remove_confirm, "sv${save.saveId}"), home.dialogText())
        home.tap(R.id.positive)
        until { list.saves!!.none { it.saveId == save.saveId } }
        assertNull(serverTitle(save.saveId))
        // Removal also empties the posted saves cached in the login response.
        assertEquals(0, PicoPico.postLoginResponse!!.postedSaves.size)
    }

    @Test
    fun othersSaveIsReportedAndOpensItsOwnersProfile() {
        val home = openHome()
        val portal = home.portal("spelunker", byteArrayOf(4))
        val save = home.postSlot(portal, "Cave save")
        home.tap(R.id.negative)
        val service = PicoPico.api.service
        val other = service.postRegister().execute().body()!!.created
        // A second account is registered and logged in, so the save posted above now belongs to
        // someone else.
        PicoPico.postLoginResponse = service.postLogin(UserValidationData(other.id, other.secret)).execute().body()
        val list = home.postedSaves(portal, false)

        // A non-owner gets profile, report and share in place of edit and remove.
        assertEquals(listOf(R.id.profile, R.id.report, R.id.share), home.preview(list, save.saveId))
        home.tap(R.id.report)
        home.enter("Broken save data")
        until { home.shows(home.getString(R.string.report_succeed)) }
        home.tapOutside()

        home.preview(list, save.saveId)
        home.tap(R.id.profile)
        until { home.pages().last() is ProfileFragment }
        // The pushed profile page is keyed by the save owner's id under "user_id".
        assertEquals(save.userId, home.pages().last().requireArguments().getLong("user_id"))
    }

    @Test
    fun anEventSaveIsNotRenamedAndWarnsOnRemovalAndASavePostedElsewhereIsNotRenamed() {
        val home = openHome()
        val portal = home.portal("spelunker", byteArrayOf(4))
        val save = home.postSlot(portal, "Cave save")
        home.tap(R.id.negative)
        // as the login lists a save entered in a ranking; the movie is not in this login's posted saves
        PicoPico.postLoginResponse!!.eventSaves.add(save)
        // The movie is posted to the portal's game.
        val movieId = home.postMovie(portal.game.id, byteArrayOf(2))
        val list = home.postedSaves(portal, false)

        home.preview(list, save.saveId)
        // Edit stays in the dialog but is disabled for a save listed in eventSaves.
        assertFalse(home.dialog!!.requireView().findViewById<View>(R.id.edit).isEnabled)
        home.tap(R.id.remove)
        // An event save gets its own confirmation text, still naming the save as "sv" plus its id.
        assertEquals(home.getString(R.string.remove_confirm_event, "sv${save.saveId}"), home.dialogText())
        home.tap(R.id.positive)
        until { list.saves!!.none { it.saveId == save.saveId } }
        // Removing it also drops it from the cached event saves.
        assertEquals(0, PicoPico.postLoginResponse!!.eventSaves.size)

        // shownList(true) selects the movie list.
        home.preview(home.shownList(true), movieId)
        home.tap(R.id.edit)
        home.enter("New title")
        until { home.shows(home.getString(R.string.communication_error)) }
        // "Cave run" is the title the server holds for a movie from postMovie, so an unchanged
        // value shows that no rename happened.
        assertEquals("Cave run", serverTitle(movieId))
    }
}
