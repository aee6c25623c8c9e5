/*
 * Robolectric tests of the game portal page: launching the cartridge through the player and back,
 * the premium gate, the save slots and ROM cache, the help and web search buttons, the free-play
 * notice and the PDF manual. Each test starts from a fresh login: a user is registered and logged
 * in through the API service, and the response is stored in PicoPico.postLoginResponse, which the
 * portal reads its games from. The until helper drives the main looper while a test waits, and
 * started reads intents that the home screen launched for a result.
 */
package app.browse

import android.os.Looper
import android.app.SearchManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.HelpDialogFragment
import app.home.callbacks.PdfFragment
import app.api.PicoApiClient
import app.dialog.ErrorDialog
import net.oblelix.AndroidStart
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity
import net.oblelix.activity.home.HomeActivityTest.Companion.allFragments
import net.oblelix.activity.player.PlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GamePortalFragmentTest {
    private lateinit var home: HomeActivity

    @Before
    fun openHome() {
        AndroidStart.prepare(RuntimeEnvironment.getApplication())
        val service = PicoPico.api.service
        // The created value from the registration is the argument for postLogin; the !! makes
        // setup fail at once if either call returns no body.
        PicoPico.postLoginResponse = service.postLogin(service.postRegister().execute().body()!!.created).execute().body()
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    }

    /**
     * Each poll idles the main looper for 20 ms before testing c, so posted and delayed UI work
     * can run; waitFor is given 15000 as its limit.
     */
    private fun until(c: () -> Boolean) = AndroidStart.waitFor(15000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); c() }

    private fun portal(code: String): GamePortalFragment {
        // first throws if the login lists no game with this code.
        val portal = GamePortalFragment.newInstance(PicoPico.postLoginResponse!!.games!!.first { it.code == code })
        home.pushPage(portal)
        until { portal.view != null }
        return portal
    }

    /**
     * Robolectric takes the intent off its queue when read, so a second call returns the next one
     * or null.
     */
    private fun started() = shadowOf(home).nextStartedActivityForResult?.intent

    @Test
    fun cartridgePlaysThroughThePlayerAndBackToSlot0() {
        val portal = portal("spelunker")
        portal.requireView().findViewById<View>(R.id.cartridge_image).performClick()
        var intent = started()
        // Keeps the first intent seen, because started() consumes it and a later poll would return
        // null.
        until { intent = intent ?: started(); intent != null }
        val playId = intent!!.getLongExtra("play_id", 0)
        val service = PicoPico.api.service
        // Right after the launch, the play opened by the portal is still open on the server, and
        // the ROM is already in the cache file.
        assertEquals(200, service.putPlay(portal.game.id, playId).execute().code())
        assertTrue(PicoApiClient.getCacheFile(home, portal.game).length() > 0)

        val player = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        // Waits for more than 20 emulated frames, so the player has a running state to leave in
        // slot 0 on exit.
        until { player.writtenFrames > 20 }
        player.findViewById<View>(R.id.button_exit).performClick()
        until { player.isFinishing }
        // Robolectric does not deliver the result by itself, so the player's result code and
        // intent are handed to home by hand.
        shadowOf(home).receiveResult(intent, shadowOf(player).resultCode, shadowOf(player).resultIntent)
        until { portal.slot.getSlot(0) != null }
        assertNotNull(portal.saveThumbnail0.drawable)
        // The same play id eventually answers 404, so returning from the player closes the play on
        // the server.
        until { service.putPlay(portal.game.id, playId).execute().code() == 404 }
    }

    @Test
    fun slotsPremiumGateAndCacheRules() {
        // gg_madou1 is not free; without premium the tap shows an ErrorDialog and starts no
        // player.
        val paid = portal("gg_madou1")
        paid.requireView().findViewById<View>(R.id.cartridge_image).performClick()
        until { home.dialog is ErrorDialog }
        assertNull(started())
        // an empty ROM cache must not leave the game stuck
        PicoApiClient.getCacheFile(home, paid.game).writeBytes(ByteArray(0))
        // The flag lets the paid game pass the premium check; finally clears it so the rest of the
        // test and later tests run without it.
        PicoPico.purchaseInProgress = true
        try {
            paid.requireView().findViewById<View>(R.id.cartridge_image).performClick()
            var intent = started()
            until { intent = intent ?: started(); intent != null }
            // A launch from the cartridge carries no save data, even with a zero-length ROM cache
            // in place.
            assertNull(intent!!.getStringExtra("save_data"))
        } finally {
            PicoPico.purchaseInProgress = false
        }
        val free = portal("spelunker")
        // Thumbnail 0 shows slot 1: a 4x4 image and 32 bytes are written there, and refreshSlots
        // reloads them.
        free.slot.writeToSlot(1, android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.RGB_565), ByteArray(32))
        free.refreshSlots()
        free.saveThumbnails[0].performClick()
        var intent = started()
        until { intent = intent ?: started(); intent != null }
        assertEquals(free.slot.getSlot(1)!!.saveFile!!.path, intent!!.getStringExtra("save_data"))
        // a long press deletes the ROM cache, then plays slot 0
        val cache = PicoApiClient.getCacheFile(home, free.game)
        free.game.rom = ByteArray(16)
        free.requireView().findViewById<View>(R.id.cartridge_image).performLongClick()
        assertTrue(!cache.exists())
        // Cleared, so that the wait below can only end on the intent from the long press.
        intent = null
        until { intent = intent ?: started(); intent != null }
    }

    @Test
    fun helpWebSearchAndFreePlayEndNotice() {
        val today = portal("msx2_relics")
        val notice = today.requireView().findViewById<TextView>(R.id.free_play_limit)
        // msx2_relics shows the free-play limit notice with text; the two games checked next hide
        // it.
        assertEquals(View.VISIBLE, notice.visibility)
        assertTrue(notice.text.isNotEmpty())
        for (code in listOf("spelunker", "gg_madou1")) {
            // The code is the assertion message, so a failure names the game.
            assertEquals(code, View.GONE, portal(code).requireView().findViewById<View>(R.id.free_play_limit).visibility)
        }
        today.requireView().findViewById<View>(R.id.help).performClick()
        until { (home.dialog as? HelpDialogFragment)?.view != null }
        assertEquals(2, (home.dialog as HelpDialogFragment).list.adapter!!.itemCount)
        today.requireView().findViewById<View>(R.id.button_search_about_this_game).performClick()
        val search = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_WEB_SEARCH, search.action)
        // The web search query is the game name in double quotes.
        assertEquals("\"${today.game.name}\"", search.getStringExtra(SearchManager.QUERY))
        // an empty how-to-play text gives an empty help
        home.dialogContainer.performClick()
        until { home.dialog == null }
        portal("gg_madou1").requireView().findViewById<View>(R.id.help).performClick()
        until { (home.dialog as? HelpDialogFragment)?.view != null }
        assertEquals(0, (home.dialog as HelpDialogFragment).list.adapter!!.itemCount)
    }

    private fun manual(): PdfFragment? {
        // Null until the newest PdfFragment has its view, so waits cannot touch a manual that is
        // still being built.
        return home.allFragments().filterIsInstance<PdfFragment>().lastOrNull()?.takeIf { it.view != null }
    }

    @Test
    fun manualDownloadsOnceAndShowsItsPages() {
        // jajamaru has no manual, so its book button is hidden.
        assertEquals(View.GONE, portal("jajamaru").requireView().findViewById<View>(R.id.book).visibility)
        val book = portal("spelunker").requireView().findViewById<View>(R.id.book)
        assertEquals(View.VISIBLE, book.visibility)
        book.performClick()
        until { manual()?.pager?.adapter?.itemCount == 2 }
        val first = manual()!!
        assertEquals(View.GONE, first.requireView().findViewById<View>(R.id.progress).visibility)
        // Child 0 of the ViewPager2 is its RecyclerView; the wait ends once page 0's holder has
        // its image drawn.
        until { ((first.pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0) as? PdfFragment.PageViewHolder)?.imageView?.drawable != null }
        assertTrue(File(home.cacheDir.path + "manual_spelunker.pdf").length() > 0)
        // one page per step, within the document
        first.downButton.performClick()
        until { first.pageNumberText.text == "2/2" }
        // A second down press on the last of 2 pages keeps the pager at index 1.
        first.downButton.performClick()
        assertEquals(1, first.pager.currentItem)
        first.upButton.performClick()
        until { first.pageNumberText.text == "1/2" }
        // opened again, the manual comes from the cache: no download, no progress
        home.handleBack(false)
        book.performClick()
        // The !== check skips the old fragment until the new one exists.
        until { manual().let { it != null && it !== first } }
        assertEquals(View.GONE, manual()!!.requireView().findViewById<View>(R.id.progress).visibility)
        until { manual()!!.pager.adapter?.itemCount == 2 }
    }
}
