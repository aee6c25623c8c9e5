/*
 * Robolectric tests of score attack: opening the boards from the portal, taking challenges in the
 * player, registering scores and replaying them. play() covers the home screen the way a real
 * player would: it pauses home, builds the player from the intent home started, drives it, resumes
 * home and hands the result back. challenge() presses keys in the running game until the end
 * dialog appears. board() waits for a ScoreBoardFragment whose rankings have loaded. The tests
 * check the ordinal ranks and row highlight, the medley game's mode dialog, that only a better
 * score is offered, the time limit, and a movie replay with pause, seek and take-over.
 */
package app.browse

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.KeyEvent
import android.view.View
import androidx.test.platform.app.InstrumentationRegistry
import app.dialog.RankingModeDialog
import app.profile.ProfileFragment
import app.settings.SettingsStore
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity
import net.oblelix.activity.home.HomeActivityTest.Companion.allFragments
import net.oblelix.activity.home.HomeActivityTest.Companion.dialogText
import net.oblelix.activity.home.HomeActivityTest.Companion.openHome
import net.oblelix.activity.home.HomeActivityTest.Companion.pages
import net.oblelix.activity.home.HomeActivityTest.Companion.settle
import net.oblelix.activity.home.HomeActivityTest.Companion.until
import net.oblelix.activity.player.PlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScoreBoardFragmentTest {
    /** The portal's score attack button: the game's score pager. */
    private fun HomeActivity.openBoards(code: String): Any {
        pushPage(GamePortalFragment.newInstance(PicoPico.postLoginResponse!!.games.first { it.code == code }))
        settle()
        (pages().last() as GamePortalFragment).requireView().findViewById<View>(R.id.score_attack).performClick()
        settle()
        // The medley game's button opens a mode dialog instead of a page, so the dialog comes
        // first when one is open.
        return dialog ?: pages().last()
    }

    private fun HomeActivity.board(board: Int): ScoreBoardFragment {
        // Waits until a fragment for this board has its rankings, then returns the first fragment
        // for that board.
        until { allFragments().any { it is ScoreBoardFragment && it.event!!.board == board && it.rankings != null } }
        return allFragments().filterIsInstance<ScoreBoardFragment>().first { it.event!!.board == board }
    }

    /** Runs the player the home screen starts (covering, so pausing, the home screen) and hands its result back. */
    private fun HomeActivity.play(drive: (PlayerActivity) -> Unit): PlayerActivity {
        var started: Intent? = null
        // Captures the intent as soon as home starts one for a result.
        until { shadowOf(this).nextStartedActivityForResult?.intent?.also { started = it } != null }
        // Home is paused before the player is built, as it would be when the player covers it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(this)
        val player = Robolectric.buildActivity(PlayerActivity::class.java, started).setup().get()
        drive(player)
        until { player.isFinishing }
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(this)
        // Home is resumed, then gets the player's result code and intent as onActivityResult.
        shadowOf(this).receiveResult(started, shadowOf(player).resultCode, shadowOf(player).resultIntent)
        settle()
        return player
    }

    /** Takes the board's challenge, holding keys until the play ends, and closes the end dialog. */
    private fun HomeActivity.challenge(board: ScoreBoardFragment, vararg keys: Int): PlayerActivity {
        board.requireView().findViewById<View>(R.id.challenge).performClick()
        return play { player ->
            until { player.writtenFrames > 0 }
            keys.forEach { player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, it)) }
            // movieState is added when the play ends; tapping the dialog container closes that end
            // dialog.
            until { player.movieState?.isAdded == true }
            player.dialogContainer.performClick()
        }
    }

    /**
     * Joins the end dialog's title and detail arguments with " / ", in the same form the asserts
     * build.
     */
    private fun PlayerActivity.endDialog() = movieState!!.requireArguments().run { getString("title_message") + " / " + getString("detail_message") }

    private fun HomeActivity.answer(yes: Boolean) {
        dialog!!.requireView().findViewById<View>(if (yes) R.id.positive else R.id.negative).performClick()
        settle()
    }

    private fun HomeActivity.registerChallenge(board: ScoreBoardFragment, vararg keys: Int): Long {
        // The score is read from the finished player's emulator; yes registers it, and the wait
        // ends when the rankings list this user with that score.
        val score = challenge(board, *keys).emulatorFragment!!.score
        answer(true)
        until { board.rankings!!.any { it.userId == PicoPico.postLoginResponse!!.my!!.id && it.score == score } }
        settle()
        return score
    }

    private fun ScoreBoardFragment.row(userId: Long): ScoreBoardFragment.RankingViewHolder {
        val i = rankings!!.indexOfFirst { it.userId == userId }
        list.scrollToPosition(i)
        settle()
        return list.findViewHolderForAdapterPosition(i) as ScoreBoardFragment.RankingViewHolder
    }

    @Test
    fun scoreAttackOpensATabPerEventAndTheBoardShowsOtherPlayersAndTheirProfiles() {
        val ranker = openHome()
        val rankerUser = PicoPico.postLoginResponse!!.my!!
        ranker.openBoards("spelunker")
        val score = ranker.registerChallenge(ranker.board(1), KeyEvent.KEYCODE_DPAD_RIGHT)
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(ranker)
        // Clearing the stored settings makes the next openHome log in as a different user from the
        // one who ranked.
        SettingsStore(ranker).prefs!!.edit().clear().commit()
        val home = openHome()
        val pager = home.openBoards("spelunker") as ScorePagerFragment
        assertEquals(listOf("Score Attack 1", "Score Attack 2"), pager.headers.filter { it.visibility == View.VISIBLE }.map { it.text.toString() })
        val board = home.board(1)
        // The new user has no entry yet, so both fields read "n/a".
        assertEquals("n/a" to "n/a", board.myScore!!.text.toString() to board.myRank!!.text.toString())
        val row = board.row(rankerUser.id)
        val rank = board.rankings!!.indexOfFirst { it.userId == rankerUser.id } + 1
        // Ordinal suffix from minOf(rank, 4): rank 2 gives "2nd", and rank 7 gives index 3, so
        // "7th".
        assertEquals("$rank" + listOf("st", "nd", "rd", "th")[minOf(rank, 4) - 1], row.rank.text.toString())
        assertEquals(score.toString(), row.score.text.toString())
        assertTrue(row.detail.text.endsWith(" " + rankerUser.name))
        // Another player's row has a background colour of 0; the player's own row uses 0x10000000.
        assertTrue((row.container.background as? ColorDrawable)?.color == 0)
        // A long press opens that user's profile page.
        row.container.performLongClick()
        settle()
        assertEquals(rankerUser.id, (home.pages().last() as ProfileFragment).requireArguments().getLong("user_id"))

        pager.headers[1].performClick()
        settle()
        assertEquals(1, pager.pager.currentItem)
        assertEquals(2, home.board(2).event!!.board)

        // an event that the login does not list gets no tab
        val known = PicoPico.postLoginResponse!!.events.first()
        // Board 99 is not among the login's events, so the pager keeps only the known event.
        val one = ScorePagerFragment.Factory.create(arrayListOf(known, known.copy(board = 99)))!!
        home.pushPage(one)
        until { one.view != null }
        assertEquals(listOf(known), one.items!!.map { it.event })
    }

    @Test
    fun theMedleyGameChoosesFiveOfItsFortyBoardsThroughItsModeDialog() {
        val home = openHome()
        val dialog = home.openBoards("8bitrl") as RankingModeDialog
        // hades_rhythm_hard picks five boards, modes 31 to 35.
        dialog.requireView().findViewById<View>(R.id.hades_rhythm_hard).performClick()
        settle()
        val pager = home.pages().last() as ScorePagerFragment
        assertEquals((31..35).map { "Mode $it" }, pager.items!!.map { it.title })
        assertEquals(31, home.board(31).event!!.board)
    }

    @Test
    fun aChallengeRecordsAPlayAndItsScoreGoesOnTheBoard() {
        val home = openHome()
        home.openBoards("spelunker")
        val board = home.board(1)
        val player = home.challenge(board, KeyEvent.KEYCODE_DPAD_RIGHT)
        // A challenge runs the player in REPLAY mode and writes its movie to
        // score_attack_movie.bin in the cache.
        assertEquals(PlayerActivity.Mode.REPLAY, player.mode)
        assertEquals(home.getString(R.string.game_over) + " / " + home.getString(R.string.score_updated), player.endDialog())
        assertTrue(java.io.File(home.cacheDir, "score_attack_movie.bin").length() > 0)
        assertEquals(home.getString(R.string.ask_register_high_score), home.dialogText())
        home.answer(true)
        val me = PicoPico.postLoginResponse!!.my!!.id
        until { board.rankings!!.any { it.userId == me } }
        settle()
        val score = player.emulatorFragment!!.score.toString()
        assertEquals(score, board.row(me).score.text.toString())
        assertEquals(0x10000000, (board.row(me).container.background as ColorDrawable).color)
        assertEquals(score, board.myScore!!.text.toString())
        // rank_in shows the 1-based position in the rankings.
        assertEquals(home.getString(R.string.rank_in, board.rankings!!.indexOfFirst { it.userId == me } + 1), board.myRank!!.text.toString())
    }

    @Test
    fun onlyABetterScoreIsOfferedAndReplacesTheEntryAndTheTimeLimitEndsAPlay() {
        val home = openHome()
        val pager = home.openBoards("spelunker") as ScorePagerFragment
        val board = home.board(1)
        val first = home.registerChallenge(board, KeyEvent.KEYCODE_DPAD_RIGHT)
        // A then right scores higher than right alone, and the better score replaces the entry, so
        // the user still has one row.
        val better = home.registerChallenge(board, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertTrue(better > first)
        assertEquals(1, board.rankings!!.count { it.userId == PicoPico.postLoginResponse!!.my!!.id })

        val worse = home.challenge(board, KeyEvent.KEYCODE_DPAD_UP)
        // A worse score is not offered: the end dialog says score_not_updated and no dialog is
        // left in the container.
        assertEquals(home.getString(R.string.game_over) + " / " + home.getString(R.string.score_not_updated), worse.endDialog())
        assertEquals(View.INVISIBLE, home.dialogContainer.visibility)

        pager.headers[1].performClick()
        settle()
        val timed = home.challenge(home.board(2))
        // Board 2 has a time limit: the play ends at exactly 300 frames with time_up.
        assertEquals(300, timed.writtenFrames)
        assertEquals(home.getString(R.string.time_up) + " / " + home.getString(R.string.score_updated), timed.endDialog())
        // Answering no leaves the user off board 2.
        home.answer(false)
        assertTrue(home.board(2).rankings!!.none { it.userId == PicoPico.postLoginResponse!!.my!!.id })
    }

    @Test
    fun aBoardRowReplaysItsMovieWithPauseAndSeekAndThePlayButtonTakesOver() {
        val home = openHome()
        home.openBoards("spelunker")
        val board = home.board(1)
        val score = home.registerChallenge(board, KeyEvent.KEYCODE_DPAD_RIGHT)
        board.row(PicoPico.postLoginResponse!!.my!!.id).container.performClick()
        settle()
        home.play { player ->
            assertEquals(PlayerActivity.Mode.WATCH, player.mode)
            until { player.writtenFrames > 40 }
            // A tap on the root brings the movie controls to full alpha.
            player.root.performClick()
            settle()
            assertEquals(1f, player.movieControlContainer.alpha)
            player.moviePauseResumeButton.performClick()
            until { player.paused }
            val seek = shadowOf(player.movieSeekBar).onSeekBarChangeListener
            seek.onStartTrackingTouch(player.movieSeekBar)
            // The progress is set between start and stop tracking, which seeks the movie to frame
            // 20.
            player.movieSeekBar.progress = 20
            seek.onStopTrackingTouch(player.movieSeekBar)
            until { player.writtenFrames == 20 }
            // Resumed, the movie runs until it stops paused past frame 40, ending on the
            // registered score.
            player.moviePauseResumeButton.performClick()
            until { player.paused && player.writtenFrames > 40 }
            assertEquals(score, player.emulatorFragment!!.score)
            player.playButton.performClick()
            settle()
            // The play button switches to PLAY with lpfsContext 0, and frames keep advancing under
            // the player.
            assertEquals(PlayerActivity.Mode.PLAY to 0L, player.mode to player.lpfsContext)
            val frames = player.writtenFrames
            until { player.writtenFrames > frames }
            player.findViewById<View>(R.id.button_exit).performClick()
        }
    }
}
