package app.browse

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import app.save.SlotStore
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity
import net.oblelix.activity.home.HomeActivityTest.Companion.dialogText
import net.oblelix.activity.home.HomeActivityTest.Companion.openHome
import net.oblelix.activity.home.HomeActivityTest.Companion.pages
import net.oblelix.activity.home.HomeActivityTest.Companion.settle
import net.oblelix.activity.home.HomeActivityTest.Companion.until
import net.oblelix.api.model.save.Save
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SaveDialogCallbackTest {
    companion object {
        /** Opens the portal of [code] with [state] saved in slot 1, as the player leaves it. */
        fun HomeActivity.portal(code: String, state: ByteArray?): GamePortalFragment {
            val game = PicoPico.postLoginResponse!!.games.first { it.code == code }
            if (state != null) SlotStore(this, game).writeToSlot(1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), state)
            pushPage(GamePortalFragment.newInstance(game))
            settle()
            return pages().last() as GamePortalFragment
        }

        fun HomeActivity.tap(id: Int) {
            dialog!!.requireView().findViewById<View>(id).performClick()
            settle()
        }

        fun HomeActivity.enter(text: String) {
            dialog!!.requireView().findViewById<EditText>(R.id.edit).setText(text)
            tap(R.id.enter)
        }

        /** Posts slot 1 of the portal under [title] through its long-press and answers no to sharing; the posted save. */
        fun HomeActivity.postSlot(portal: GamePortalFragment, title: String): Save {
            val before = PicoPico.postLoginResponse!!.postedSaves.size
            portal.saveThumbnails[0].performLongClick()
            settle()
            tap(R.id.positive)
            enter(title)
            until { dialog?.view?.findViewById<View>(R.id.negative) != null && dialogText() == getString(R.string.are_you_share_save) }
            assertEquals(before + 1, PicoPico.postLoginResponse!!.postedSaves.size)
            return PicoPico.postLoginResponse!!.postedSaves.last()
        }
    }

    @Test
    fun postsASlotMarksItPostedOffersToShareAndRemovesASlot() {
        val home = openHome()
        val portal = home.portal("spelunker", byteArrayOf(1, 2, 3))
        portal.saveThumbnails[0].performLongClick()
        settle()
        assertEquals(home.getString(R.string.save_slot, 1), home.dialogText())
        home.tap(R.id.positive)
        home.enter("My first save")
        until { home.dialog?.view != null && home.dialogText() == home.getString(R.string.are_you_share_save) }
        val save = PicoPico.postLoginResponse!!.postedSaves.single()
        assertEquals("My first save" to portal.game.id, save.title to save.gameId)
        home.tap(R.id.positive)
        val share = shadowOf(home).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("?id=${save.saveId}"))
        assertEquals("POSTED", portal.slot.getSlotFile(1).readText())

        portal.saveThumbnails[0].performLongClick()
        settle()
        home.tap(R.id.positive)
        assertEquals(home.getString(R.string.already_posted), home.dialogText())
        home.tap(R.id.message)
        home.dialogContainer.performClick()
        settle()

        portal.saveThumbnails[0].performLongClick()
        settle()
        home.tap(R.id.negative)
        assertEquals(null, SlotStore(home, portal.game).getSlot(1))
        assertTrue(!portal.slot.getSlotFile(1).exists())
        assertEquals(View.INVISIBLE, portal.saveThumbnails[0].visibility)
    }
}
