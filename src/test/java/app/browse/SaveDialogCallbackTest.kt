/*
 * Robolectric tests of posting and deleting a save slot from the game portal, with shared helpers
 * in the companion that other tests import. A posted slot gets a marker file reading "POSTED" and
 * the offer to share. Posting it a second time is refused, and the negative answer deletes the
 * slot. A title of fewer than four letters keeps enter disabled, and a post the server refuses
 * leaves no marker, so the slot can be posted again.
 */
package app.browse

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.profile.PostSavesFragment
import app.profile.SaveListFragment
import app.save.SlotStore
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity
import net.oblelix.activity.home.HomeActivityTest.Companion.allFragments
import net.oblelix.activity.home.HomeActivityTest.Companion.dialogText
import net.oblelix.activity.home.HomeActivityTest.Companion.openHome
import net.oblelix.activity.home.HomeActivityTest.Companion.pages
import net.oblelix.activity.home.HomeActivityTest.Companion.settle
import net.oblelix.activity.home.HomeActivityTest.Companion.tapOutside
import net.oblelix.activity.home.HomeActivityTest.Companion.until
import net.oblelix.api.model.save.PostSaveProperty
import net.oblelix.api.model.save.Save
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SaveDialogCallbackTest {
    companion object {
        /** Opens the portal of [code] with [state] saved in slot 1, as the player leaves it. */
        fun HomeActivity.portal(code: String, state: ByteArray): GamePortalFragment {
            val game = PicoPico.postLoginResponse!!.games.first { it.code == code }
            // Slot 1 is written before the page is pushed, so the portal shows it on load as
            // thumbnail 0.
            SlotStore(this, game).writeToSlot(1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), state)
            pushPage(GamePortalFragment.newInstance(game))
            settle()
            return pages().last() as GamePortalFragment
        }

        /** Whether the open dialog shows [text]. */
        fun HomeActivity.shows(text: String) = dialog?.view?.findViewById<TextView>(R.id.message)?.text?.toString() == text

        fun HomeActivity.tap(id: Int) {
            // dialog!! throws when no dialog is open; settle lets the click's work finish.
            dialog!!.requireView().findViewById<View>(id).performClick()
            settle()
        }

        fun HomeActivity.enter(text: String) {
            dialog!!.requireView().findViewById<EditText>(R.id.edit).setText(text)
            tap(R.id.enter)
        }

        /** Posts slot 1 of the portal under [title] through its long-press and answers no to sharing; the posted save. */
        fun HomeActivity.postSlot(portal: GamePortalFragment, title: String): Save {
            // The count before the post lets the assert prove that exactly one save was added.
            val before = PicoPico.postLoginResponse!!.postedSaves.size
            // The long press on thumbnail 0 (slot 1) asks what to do: positive chooses posting and
            // opens the title dialog.
            portal.saveThumbnails[0].performLongClick()
            settle()
            tap(R.id.positive)
            enter(title)
            // The share question only appears after the post is done, so the list can be checked
            // once it shows.
            until { shows(getString(R.string.are_you_share_save)) }
            assertEquals(before + 1, PicoPico.postLoginResponse!!.postedSaves.size)
            return PicoPico.postLoginResponse!!.postedSaves.last()
        }

        /** Posts a movie of [gameId] as the high-score registration does (property file, gzip payload); its id. */
        fun HomeActivity.postMovie(gameId: Long, lpfs: ByteArray): Long {
            // use closes the GZIP stream before toByteArray, so the gzip trailer is in the bytes.
            val gzip = ByteArrayOutputStream().also { GZIPOutputStream(it).use { z -> z.write(lpfs) } }.toByteArray()
            val property = PostSaveProperty.makeFileForMovie(this, gameId, 600, 0, "Cave run")!!.asRequestBody()
            // The result is the saveId from the server's response; !! fails the test when there is
            // no body.
            return PicoPico.api.service.postSave(property, gzip.toRequestBody(), null, byteArrayOf(1).toRequestBody()).execute().body()!!.saveId
        }

        /** The portal's posted-saves button; the list of the tab ([movies] or saves) it opens. */
        internal fun HomeActivity.postedSaves(portal: GamePortalFragment, movies: Boolean): SaveListFragment {
            portal.requireView().findViewById<View>(R.id.button_search_savedata).performClick()
            until { pages().last() is PostSavesFragment }
            return shownList(movies)
        }

        internal fun HomeActivity.shownList(movies: Boolean): SaveListFragment {
            val page = pages().last() as PostSavesFragment
            // Header 1 is the movies tab and header 0 the saves tab.
            page.headers[if (movies) 1 else 0].performClick()
            settle()
            val file = if (movies) page.moviesFile else page.savesFile
            // The list is matched by its json_file argument against the tab's file path; last
            // picks the newest list if older ones remain.
            return allFragments().filterIsInstance<SaveListFragment>().last { it.requireArguments().getString("json_file") == file!!.path }
        }

        internal fun SaveListFragment.row(saveId: Long): SaveListFragment.SaveViewHolder {
            // The row is scrolled into view so that its holder is bound; a saveId that is not in
            // the list gives -1 and the cast fails.
            val at = saves!!.indexOfFirst { it.saveId == saveId }
            list.scrollToPosition(at)
            settle()
            return list.findViewHolderForAdapterPosition(at) as SaveListFragment.SaveViewHolder
        }
    }

    @Test
    fun postsASlotMarksItPostedOffersToShareAndRemovesASlot() {
        val home = openHome()
        val portal = home.portal("spelunker", byteArrayOf(1, 2, 3))
        portal.saveThumbnails[0].performLongClick()
        settle()
        // The slot dialog names slot 1.
        assertEquals(home.getString(R.string.save_slot, 1), home.dialogText())
        home.tap(R.id.positive)
        home.enter("My first save")
        until { home.shows(home.getString(R.string.are_you_share_save)) }
        val save = PicoPico.postLoginResponse!!.postedSaves.single()
        assertEquals("My first save" to portal.game.id, save.title to save.gameId)
        home.tap(R.id.positive)
        // The share goes through a chooser; its EXTRA_INTENT text ends with the posted save's id
        // query.
        val share = shadowOf(home).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("?id=${save.saveId}"))
        // After posting, slot 1's slot file holds "POSTED".
        assertEquals("POSTED", portal.slot.getSlotFile(1).readText())

        portal.saveThumbnails[0].performLongClick()
        settle()
        home.tap(R.id.positive)
        // A second post of the same slot is refused with already_posted.
        assertEquals(home.getString(R.string.already_posted), home.dialogText())
        home.tapOutside()

        portal.saveThumbnails[0].performLongClick()
        settle()
        // The negative answer deletes slot 1: no entry, no file, and a hidden thumbnail.
        home.tap(R.id.negative)
        assertNull(SlotStore(home, portal.game).getSlot(1))
        assertFalse(portal.slot.getSlotFile(1).exists())
        assertEquals(View.INVISIBLE, portal.saveThumbnails[0].visibility)
    }

    @Test
    fun aTitleUnderFourLettersIsRefusedAndARefusedPostLeavesTheSlotToPostAgain() {
        val home = openHome()
        val portal = home.portal("spelunker", byteArrayOf(1))
        val login = PicoPico.postLoginResponse!!
        // Replacing the session with "expired" makes the server refuse the post.
        PicoPico.postLoginResponse = login.copy(session = "expired")
        portal.saveThumbnails[0].performLongClick()
        settle()
        home.tap(R.id.positive)
        home.dialog!!.requireView().findViewById<EditText>(R.id.edit).setText("abc")
        // Three letters keep enter disabled; the four letters entered next are accepted.
        assertFalse(home.dialog!!.requireView().findViewById<View>(R.id.enter).isEnabled)
        home.enter("abcd")
        until { home.shows(home.getString(R.string.invalid_session_error)) }
        // The refused post writes no marker file, so the slot stays postable.
        assertFalse(portal.slot.getSlotFile(1).exists())
        home.tapOutside()
        PicoPico.postLoginResponse = login
        // With the real login restored, the same slot posts under the same title.
        home.postSlot(portal, "abcd")
    }
}
