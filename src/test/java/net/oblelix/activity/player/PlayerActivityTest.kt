package net.oblelix.activity.player

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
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

    private fun start(game: Game, lpfs: File? = null, movieFrames: Int = 0, movieLength: Int = 0): PlayerActivity {
        val intent = PlayerActivity.createIntent(Robolectric.buildActivity(Activity::class.java).get(), game, 1L, null, lpfs, movieFrames, 30, 255, 100, movieLength)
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
}
