package net.oblelix.activity.player

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import app.dialog.HelpDialogFragment
import app.dialog.MapDialog
import app.save.SlotStore
import net.oblelix.AndroidStart
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.ShadowGameSurfaceView
import net.oblelix.api.model.game.Game
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun login() {
        AndroidStart.prepare(app)
        val service = PicoPico.api.service
        PicoPico.postLoginResponse = service.postLogin(service.postRegister().execute().body()!!.created).execute().body()
    }

    private fun until(c: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!c()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20)
        }
    }

    private fun game(code: String) = PicoPico.postLoginResponse!!.games!!.first { it.code == code }

    private fun start(game: Game, lpfs: File? = null, movieFrames: Int = 0, movieLength: Int = 0, playId: Long = 1L): PlayerActivity {
        val intent = PlayerActivity.createIntent(Robolectric.buildActivity(Activity::class.java).get(), game, playId, null, lpfs, movieFrames, 30, 255, 100, movieLength)
        return Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get().also { a -> until { a.writtenFrames > 20 } }
    }

    /** x and frame counter of the stand-in's state (big-endian ints at 12 and 8). */
    private fun state(a: PlayerActivity, at: Int) = ByteBuffer.wrap(a.emulatorFragment!!.emulatorState).getInt(at)

    private fun key(a: PlayerActivity, code: Int, down: Boolean) =
        a.dispatchKeyEvent(KeyEvent(if (down) KeyEvent.ACTION_DOWN else KeyEvent.ACTION_UP, code))

    @Test
    fun playsEachKindDrawingFramesFromPadAndKeys() {
        for (code in listOf("spelunker", "msx_finalzone", "msx2_relics", "gg_madou1")) {
            val a = start(game(code))
            val view = a.emulatorFragment!!.emulatorView
            assertTrue(code, Shadow.extract<ShadowGameSurfaceView>(view).surfaceHolder.posted > 20)
            val x = state(a, 12)
            key(a, KeyEvent.KEYCODE_DPAD_RIGHT, true)
            val f = a.writtenFrames
            until { a.writtenFrames > f + 10 }
            key(a, KeyEvent.KEYCODE_DPAD_RIGHT, false)
            assertTrue(code, state(a, 12) > x)
            // the pad's right half of the button area is A
            val pad = a.padFragment!!
            val b = pad.buttonContainer
            val t = android.os.SystemClock.uptimeMillis()
            pad.root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, b.left + b.width * 0.9f, b.top + b.height / 2f, 0))
            assertTrue(code, pad.displayedKeys.a && !pad.displayedKeys.b)
            pad.root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, b.left + b.width * 0.9f, b.top + b.height / 2f, 0))
            a.findViewById<View>(R.id.button_exit).performClick()
            until { a.isFinishing }
        }
    }

    @Test
    fun savesLoadsAndExitsWithSlot0() {
        val game = game("spelunker")
        val a = start(game)
        a.findViewById<View>(R.id.button_save).performClick()
        until { a.paused && a.movieState?.view != null }
        val saved = state(a, 8)
        val paused = a.writtenFrames
        a.movieState!!.requireView().findViewById<View>(R.id.slot_container_1).performClick()
        until { !a.paused && a.writtenFrames > paused + 30 }
        val slotFrame = ByteBuffer.wrap(SlotStore(a, game).getSlot(1)!!.saveFile!!.readBytes()).getInt(8)
        assertTrue(slotFrame in saved - 5..saved)
        a.findViewById<View>(R.id.button_load).performClick()
        until { a.paused && a.movieState?.view != null }
        a.movieState!!.requireView().findViewById<View>(R.id.slot_container_1).performClick()
        until { !a.paused }
        assertTrue(state(a, 8) < slotFrame + 30)
        a.findViewById<View>(R.id.button_reset).performClick()
        until { state(a, 8) < 10 }
        key(a, KeyEvent.KEYCODE_BACK, true)
        until { a.isFinishing }
        val result = shadowOf(a).resultIntent
        assertEquals(a.writtenFrames, result.getIntExtra("frames", -1))
        assertTrue(result.getLongExtra("score", -1) > 0)
        assertNotNull(SlotStore(a, game).getSlot(0)?.thumbnail)
    }

    @Test
    fun recordsAScoreAttackThenWatchesAndTakesOver() {
        val game = game("msx_finalzone")
        val movie = File(app.cacheDir, "movie.lpfs")
        val rec = start(game, movie, movieFrames = 120)
        assertEquals(View.GONE, rec.saveButton.visibility)
        until { rec.movieState?.view != null }
        assertEquals(120, rec.writtenFrames)
        rec.dialogContainer.performClick()
        until { rec.isFinishing }
        assertEquals(120, shadowOf(rec).resultIntent.getIntExtra("frames", 0))
        assertTrue(movie.length() > 0)

        val watch = start(game, movie, movieLength = 120)
        assertEquals(PlayerActivity.Mode.WATCH, watch.mode)
        until { watch.paused }
        assertEquals(120, watch.writtenFrames)
        watch.playButton.performClick()
        until { watch.writtenFrames > 140 }
        assertEquals(PlayerActivity.Mode.PLAY, watch.mode)
    }

    private fun touch(v: View, action: Int) {
        val t = android.os.SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1f, 1f, 0))
    }

    /** The MSX key the machine last saw (state byte 29). */
    private fun msxKey(a: PlayerActivity) = a.emulatorFragment!!.emulatorState!![29].toInt() and 0xFF

    @Test
    fun msxKeyboardSendsKeysAndFollowsTheMachineLocks() {
        val a = start(game("msx_finalzone"))
        key(a, KeyEvent.KEYCODE_BUTTON_SELECT, true)
        until { a.gameState?.view != null }
        key(a, KeyEvent.KEYCODE_BUTTON_SELECT, false)
        assertEquals(View.VISIBLE, a.keyboardContainer.visibility)
        val kb = a.gameState!!
        val q = kb.buttons.first { it.code == 'q'.code }.view
        touch(q, MotionEvent.ACTION_DOWN)
        until { msxKey(a) == 'q'.code }
        touch(q, MotionEvent.ACTION_UP)
        until { msxKey(a) == 0 }
        kb.shiftButton.performClick()
        touch(q, MotionEvent.ACTION_DOWN)
        until { msxKey(a) == 'Q'.code }
        touch(q, MotionEvent.ACTION_UP)
        kb.shiftButton.performClick()
        // caps and kana are the machine's locks: the keyboard follows what the machine reports
        kb.capsButton.performClick()
        until { kb.capsOn && q.text == "Q" }
        kb.kanaButton.performClick()
        until { kb.detailEnabled && kb.buttonContainer.visibility == View.GONE }
        assertEquals(View.VISIBLE, kb.layoutDetail!!.visibility)
        kb.requireView().findViewById<Button>(R.id.key_symbols).performClick()
        val bang = kb.symbolButtons!!.first { it.code == '!'.code }.view
        touch(bang, MotionEvent.ACTION_DOWN)
        until { msxKey(a) == '!'.code }
        touch(bang, MotionEvent.ACTION_UP)
        kb.requireView().findViewById<View>(R.id.key_close).performClick()
        assertEquals(View.GONE, a.keyboardContainer.visibility)
    }

    @Test
    fun hajaMapAndHelpPauseTheGameUntilDismissedWithFrameRateShown() {
        app.getSharedPreferences("settings", 0).edit().putBoolean("show_frame_rate", true).commit()
        val a = start(game("msx_haja"))
        assertEquals(View.VISIBLE, a.frameRate.visibility)
        until { Regex("[1-9][0-9]* fps").matches(a.frameRate.text) }
        val x = state(a, 12)
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT, true)
        until { state(a, 12) > x + 40 }
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT, false)
        key(a, KeyEvent.KEYCODE_BUTTON_START, true)
        key(a, KeyEvent.KEYCODE_BUTTON_START, false)
        until { a.paused && a.movieState is MapDialog && a.movieState!!.view != null }
        val map = a.movieState!!.requireView()
        val cell = map.findViewById<View>(R.id.cursor).layoutParams as RelativeLayout.LayoutParams
        val mapX = (a.emulatorFragment!!.emulatorView as app.emulator.Msx1View).positionX
        assertTrue(mapX > 36)
        assertEquals(mapX, a.movieState!!.requireArguments().getInt("map_x"))
        assertTrue(cell.marginStart > 0)
        a.dialogContainer.performClick()
        until { !a.paused }
        a.findViewById<View>(R.id.button_help).performClick()
        until { a.paused && a.movieState is HelpDialogFragment && a.movieState!!.view != null }
        val help = (a.movieState as HelpDialogFragment).list
        assertEquals(2, help.adapter!!.itemCount)
        a.dialogContainer.performClick()
        until { !a.paused }
    }

    /** PlayerTask's package is instrumented so that its clock is Robolectric's, which the test moves on five minutes. */
    @Test
    @Config(instrumentedPackages = ["app.player.callbacks"])
    fun sendsAHeartbeatOfThePlayAfterFiveMinutes() {
        val game = game("spelunker")
        val service = PicoPico.api.service
        val playId = service.postPlay(game.id).execute().body()!!.playId
        fun playTime() = service.getRankings().execute().body()!!.ranking.first { it.gameId == game.id }.timeA
        Thread.sleep(5)
        val before = playTime()
        val a = start(game, playId = playId)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4))
        Thread.sleep(300)
        assertEquals(before, playTime())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        until { playTime() > before }
        a.findViewById<View>(R.id.button_exit).performClick()
        until { a.isFinishing }
    }
}
