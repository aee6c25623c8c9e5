/*
 * Robolectric tests of tapping a row in the home screen's list of posted saves and movies. Each
 * test builds its data through the SaveDialogCallbackTest helpers (portal, postSlot, postMovie),
 * opens the list and clicks a row. It then either reads the intent that started the player or
 * waits for an error message. The private played() helper runs the main looper until the home
 * activity has started PlayerActivity for a result and returns that intent. Every click that
 * should play a game is therefore followed by a played() call before the next click.
 */
package app.profile

import android.content.Intent
import app.browse.SaveDialogCallbackTest.Companion.portal
import app.browse.SaveDialogCallbackTest.Companion.postMovie
import app.browse.SaveDialogCallbackTest.Companion.postSlot
import app.browse.SaveDialogCallbackTest.Companion.postedSaves
import app.browse.SaveDialogCallbackTest.Companion.row
import app.browse.SaveDialogCallbackTest.Companion.shownList
import app.browse.SaveDialogCallbackTest.Companion.shows
import app.browse.SaveDialogCallbackTest.Companion.tap
import android.os.Looper
import java.io.File
import java.time.Duration
import net.oblelix.AndroidStart
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity
import net.oblelix.activity.home.HomeActivityTest.Companion.openHome
import net.oblelix.activity.home.HomeActivityTest.Companion.until
import net.oblelix.activity.home.HomeActivityTest.Companion.tapOutside
import net.oblelix.activity.player.PlayerActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SaveListFragmentTest {
    /** The next start of the player (the title's start of this activity is in the same record); the first ROM load may be slow. */
    private fun HomeActivity.played(): Intent {
        // Filled inside the waitFor lambda. If nothing arrives, waitFor's check throws first, so
        // the !! below is reached only once an intent was found.
        var intent: Intent? = null
        AndroidStart.waitFor(30000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // Each pass takes the next started activity off the shadow's queue. Starts of other
            // activities are taken and dropped, so the loop stops on the first PlayerActivity
            // start.
            shadowOf(this).nextStartedActivityForResult?.intent?.takeIf { it.component!!.className == PlayerActivity::class.java.name }?.also { intent = it } != null
        }
        return intent!!
    }

    @Test
    fun aTapOnAPostedSaveOrMovieStartsItsGameFromTheDownloadedData() {
        val home = openHome()
        val portal = home.portal("spelunker", byteArrayOf(5, 6, 7))
        val save = home.postSlot(portal, "Cave save")
        // Taps the negative button of the dialog that is showing, before the movie is posted.
        home.tap(R.id.negative)
        val movieId = home.postMovie(portal.game.id, byteArrayOf(8, 9))

        home.postedSaves(portal, false).row(save.saveId).container.performClick()
        val play = home.played()
        assertEquals("spelunker", play.getStringExtra("game_code"))
        // save_data holds a file path, not the bytes, so reading that file checks that the bytes
        // posted with the portal were downloaded.
        assertArrayEquals(byteArrayOf(5, 6, 7), File(play.getStringExtra("save_data")!!).readBytes())
        home.shownList(true).row(movieId).container.performClick()
        val movie = home.played()
        // A movie starts the player without a save file; its data arrives through the lpfs path
        // instead.
        assertNull(movie.getStringExtra("save_data"))
        assertArrayEquals(byteArrayOf(8, 9), File(movie.getStringExtra("lpfs")!!).readBytes())
        assertEquals(600, movie.getIntExtra("movie_length", 0))
    }

    @Test
    fun aSaveOfAGameNotPaidForOrRemovedMeanwhileDoesNotPlay() {
        val home = openHome()
        val portal = home.portal("jajamaru", byteArrayOf(1))
        val save = home.postSlot(portal, "Ninja save")
        home.tap(R.id.negative)
        val list = home.postedSaves(portal, false)
        list.row(save.saveId).container.performClick()
        // For this game the first tap ends in the premium-needed message, not a player start;
        // tapOutside closes that message before the second try.
        until { home.shows(home.getString(R.string.need_premium_error)) }
        home.tapOutside()
        // The save is deleted on the server after the list was shown, so the row stays on screen
        // but its next tap fails with the communication error.
        PicoPico.api.service.deleteSave(save.saveId.toString()).execute()
        list.row(save.saveId).container.performClick()
        until { home.shows(home.getString(R.string.communication_error)) }
        // Drains every queued start and checks that none went to PlayerActivity, so neither failed
        // tap started a game.
        assertNull(generateSequence { shadowOf(home).nextStartedActivityForResult }.find { it.intent.component!!.className == PlayerActivity::class.java.name })
    }
}
