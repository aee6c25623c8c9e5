/*
 * Runs the player activity under Robolectric and checks its drawing, pad and key input, save
 * slots, recorded movies, MSX keyboard, dialogs, play heartbeat and in-game settings. Before each
 * test, login registers and logs in a new account. Each player is built from
 * PlayerActivity.createIntent and is not used until more than 20 frames are written. Checks read
 * the machine's state bytes through emulatorFragment: the x and frame counter ints, a long at 20
 * for the score, and the last MSX key. Because frames keep coming while the test runs, every check
 * polls with until, and frame comparisons use bounds rather than exact counts.
 */
package net.oblelix.activity.player

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.ToggleButton
import app.dialog.GamepadConfigFragment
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
        // Each test gets a fresh account, and its login response, which holds the game list game()
        // reads, is stored on PicoPico for the player to use.
        PicoPico.postLoginResponse = service.postLogin(service.postRegister().execute().body()!!.created).execute().body()
    }

    /**
     * A local until that idles the looper 20 ms per try and passes its own limit to waitFor.
     */
    private fun until(c: () -> Boolean) = AndroidStart.waitFor(15000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); c() }

    /**
     * first() throws if login returned no game with that code.
     */
    private fun game(code: String) = PicoPico.postLoginResponse!!.games!!.first { it.code == code }

    /**
     * The defaults give a plain play: no movie file, no frames to record or watch, play id 1 and
     * key mask 255.
     */
    private fun start(game: Game, lpfs: File? = null, movieFrames: Int = 0, movieLength: Int = 0, playId: Long = 1L, keyMask: Int = 255): PlayerActivity {
        val intent = PlayerActivity.createIntent(Robolectric.buildActivity(Activity::class.java).get(), game, playId, null, lpfs, movieFrames, 30, keyMask, 100, movieLength)
        // The wait for more than 20 written frames means every test starts on a running machine.
        return Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get().also { a -> until { a.writtenFrames > 20 } }
    }

    /** x and frame counter of the stand-in's state (big-endian ints at 12 and 8). */
    private fun state(a: PlayerActivity, at: Int) = ByteBuffer.wrap(a.emulatorFragment!!.emulatorState).getInt(at)

    /**
     * The frame counter went back to [frame] after the player had counted [written] frames: it is
     * no further past [frame] than the frames the player counted since (the machine may count one
     * that the player has not yet). The counter is read first, so this holds however long a thread
     * waits, and it is false before the counter goes back.
     */
    private fun restartedFrom(a: PlayerActivity, frame: Int, written: Int) = state(a, 8) - frame <= a.writtenFrames - written + 1

    /**
     * The key goes through dispatchKeyEvent, the path a hardware key takes.
     */
    private fun key(a: PlayerActivity, code: Int, down: Boolean) =
        a.dispatchKeyEvent(KeyEvent(if (down) KeyEvent.ACTION_DOWN else KeyEvent.ACTION_UP, code))

    @Test
    fun playsEachKindDrawingFramesFromPadAndKeys() {
        // Each code runs in turn within this one test, and each player is exited before the next
        // one starts.
        for (code in listOf("spelunker", "msx_finalzone", "msx2_relics", "gg_madou1")) {
            val a = start(game(code))
            val view = a.emulatorFragment!!.emulatorView
            // The surface's shadow counts frames posted to it; more than 20 shows frames are
            // drawn, not only run.
            assertTrue(code, Shadow.extract<ShadowGameSurfaceView>(view).surfaceHolder.posted > 20)
            // each shown button has a label; the NES pad's come from the layout
            val labels = listOf(R.id.button_a_navi, R.id.button_b_navi, R.id.ctrl_select_navi, R.id.ctrl_start_navi)
                .map { a.findViewById<ImageView>(it).drawable?.let { d -> shadowOf(d).createdFromResId } }
            if (code == "spelunker") assertEquals(listOf(R.drawable.gamepad_navi_a, R.drawable.gamepad_navi_b, R.drawable.gamepad_navi_select, R.drawable.gamepad_navi_start), labels)
            // Whatever their images, every kind must have all four labels set.
            assertTrue(code, null !in labels)
            val x = state(a, 12)
            key(a, KeyEvent.KEYCODE_DPAD_RIGHT, true)
            // Right is held for 10 more written frames, after which x must have grown.
            val f = a.writtenFrames
            until { a.writtenFrames > f + 10 }
            key(a, KeyEvent.KEYCODE_DPAD_RIGHT, false)
            assertTrue(code, state(a, 12) > x)
            // the pad's right half of the button area is A
            val pad = a.padFragment!!
            val b = pad.buttonContainer
            // A touch at 90% of the width and half the height of the button area.
            val fire = pointer(0, b.left + b.width * 0.9f, b.top + b.height / 2f)
            touch(pad, MotionEvent.ACTION_DOWN, fire)
            assertTrue(code, pad.displayedKeys.a && !pad.displayedKeys.b)
            touch(pad, MotionEvent.ACTION_UP, fire)
            a.findViewById<View>(R.id.button_exit).performClick()
            until { a.isFinishing }
        }
    }

    @Test
    fun savesLoadsAndExitsWithSlot0() {
        val game = game("spelunker")
        val a = start(game)
        // The frames written when save is tapped bound the slot's frame from below, and the
        // counter read once paused bounds it from above.
        val tapped = a.writtenFrames
        a.findViewById<View>(R.id.button_save).performClick()
        until { a.paused && a.movieState?.view != null }
        val saved = state(a, 8)
        val paused = a.writtenFrames
        // Choosing slot 1 saves and resumes play; the slot file uses the state's layout, so its
        // frame counter is at 8.
        a.movieState!!.requireView().findViewById<View>(R.id.slot_container_1).performClick()
        until { !a.paused && a.writtenFrames > paused + 30 }
        val slotFrame = ByteBuffer.wrap(SlotStore(a, game).getSlot(1)!!.saveFile!!.readBytes()).getInt(8)
        assertTrue(slotFrame in tapped..saved)
        a.findViewById<View>(R.id.button_load).performClick()
        until { a.paused && a.movieState?.view != null }
        val loading = a.writtenFrames
        a.movieState!!.requireView().findViewById<View>(R.id.slot_container_1).performClick()
        // Loading slot 1 must take the counter back to the slot's frame, checked against the
        // frames written when load was chosen.
        until { !a.paused && restartedFrom(a, slotFrame, loading) }
        assertTrue(state(a, 8) >= slotFrame)
        val resetting = a.writtenFrames
        // Reset takes the counter back to frame 0.
        a.findViewById<View>(R.id.button_reset).performClick()
        until { restartedFrom(a, 0, resetting) }
        // a frame played since the reset, so the result has a score
        until { state(a, 8) > 0 }
        // Back finishes the player with its frames and a positive score and fills slot 0 with a
        // thumbnail.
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
        // With a movie file and 120 frames to record, the save button is hidden and play stops
        // after exactly 120 frames, showing the movie state.
        val rec = start(game, movie, movieFrames = 120)
        assertEquals(View.GONE, rec.saveButton.visibility)
        until { rec.movieState?.view != null }
        assertEquals(120, rec.writtenFrames)
        // A tap around the result finishes with 120 frames, and the movie file now holds the
        // recording.
        rec.dialogContainer.performClick()
        until { rec.isFinishing }
        assertEquals(120, shadowOf(rec).resultIntent.getIntExtra("frames", 0))
        assertTrue(movie.length() > 0)

        // Given the movie's length instead, the player watches: it replays 120 frames and pauses,
        // and the play button switches to PLAY with frames going past 140.
        val watch = start(game, movie, movieLength = 120)
        assertEquals(PlayerActivity.Mode.WATCH, watch.mode)
        until { watch.paused }
        assertEquals(120, watch.writtenFrames)
        watch.playButton.performClick()
        until { watch.writtenFrames > 140 }
        assertEquals(PlayerActivity.Mode.PLAY, watch.mode)
    }

    /**
     * A single-pointer touch at (1, 1) inside the view.
     */
    private fun touch(v: View, action: Int) {
        val t = android.os.SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1f, 1f, 0))
    }

    /** The MSX key the machine last saw (state byte 29). */
    private fun msxKey(a: PlayerActivity) = a.emulatorFragment!!.emulatorState!![29].toInt() and 0xFF

    @Test
    fun msxKeyboardSendsKeysAndFollowsTheMachineLocks() {
        val a = start(game("msx_finalzone"))
        // SELECT opens the MSX keyboard, which can be used once its fragment has a view.
        key(a, KeyEvent.KEYCODE_BUTTON_SELECT, true)
        until { a.gameState?.view != null }
        key(a, KeyEvent.KEYCODE_BUTTON_SELECT, false)
        assertEquals(View.VISIBLE, a.keyboardContainer.visibility)
        val kb = a.gameState!!
        val q = kb.buttons.first { it.code == 'q'.code }.view
        touch(q, MotionEvent.ACTION_DOWN)
        // Holding q makes the machine see 'q', and letting go leaves 0.
        until { msxKey(a) == 'q'.code }
        touch(q, MotionEvent.ACTION_UP)
        until { msxKey(a) == 0 }
        // Shift is tapped before and after the press, so it covers that one press only, and the
        // machine sees 'Q'.
        kb.shiftButton.performClick()
        touch(q, MotionEvent.ACTION_DOWN)
        until { msxKey(a) == 'Q'.code }
        touch(q, MotionEvent.ACTION_UP)
        kb.shiftButton.performClick()
        // caps and kana are the machine's locks: the keyboard follows what the machine reports
        kb.capsButton.performClick()
        until { kb.capsOn && q.text == "Q" }
        // Kana hides the letter rows and shows the kana rows.
        kb.kanaButton.performClick()
        until { kb.kanaOn && kb.buttonContainer.visibility == View.GONE }
        assertEquals(View.VISIBLE, kb.kanaRows!!.visibility)
        // The symbols page gives '!', and close hides the keyboard container at once.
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
        // Stored before start, so the player reads it during setup.
        app.getSharedPreferences("settings", 0).edit().putBoolean("show_frame_rate", true).commit()
        val a = start(game("msx_haja"))
        assertEquals(View.VISIBLE, a.frameRate.visibility)
        // The label must show a positive whole number of frames per second.
        until { Regex("[1-9][0-9]* fps").matches(a.frameRate.text) }
        val x = state(a, 12)
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT, true)
        until { state(a, 12) > x + 40 }
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT, false)
        // START opens the map, which pauses play; the map gets the view's positionX as its map_x
        // argument and places its cursor with a positive start margin.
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
        // Help lists two entries for this game.
        assertEquals(2, help.adapter!!.itemCount)
        a.dialogContainer.performClick()
        until { !a.paused }
    }

    /** PlayerTask is instrumented (robolectric.properties), so its clock is Robolectric's, which the test moves on five minutes. */
    @Test
    fun sendsAHeartbeatOfThePlayAfterFiveMinutes() {
        val game = game("spelunker")
        val service = PicoPico.api.service
        val playId = service.postPlay(game.id).execute().body()!!.playId
        fun playTime() = service.getRankings().execute().body()!!.ranking.first { it.gameId == game.id }.timeA
        Thread.sleep(5)
        // The ranking's play time is read before the player starts, as the baseline.
        val before = playTime()
        val a = start(game, playId = playId)
        // Four minutes of looper time must send nothing, leaving the play time unchanged; 61 more
        // seconds pass the five minutes, and the time must then grow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4))
        // The real sleep gives any request time to arrive before the check.
        Thread.sleep(300)
        assertEquals(before, playTime())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        until { playTime() > before }
        a.findViewById<View>(R.id.button_exit).performClick()
        until { a.isFinishing }
    }

    @Test
    fun quickSaveThenQuickLoadGoesBackToTheSavedFrame() {
        val a = start(game("spelunker"))
        // Quick save keeps the state bytes in saveBytes, shows the quick load thumbnail and
        // resumes play.
        a.findViewById<View>(R.id.quick_save_thumbnail).performClick()
        until { a.saveBytes != null && a.quickLoadThumbnailView.visibility == View.VISIBLE && !a.paused }
        val saved = ByteBuffer.wrap(a.saveBytes!!).getInt(8)
        // Playing more than 120 frames past the save makes the jump back clear.
        until { state(a, 8) > saved + 120 }
        val before = a.writtenFrames
        a.quickLoadThumbnailView.performClick()
        until { restartedFrom(a, saved, before) }
        assertTrue(state(a, 8) >= saved)
    }

    /**
     * Pointer id and position for building multi-touch events.
     */
    private fun pointer(id: Int, x: Float, y: Float) = Pair(
        MotionEvent.PointerProperties().also { it.id = id },
        MotionEvent.PointerCoords().also { it.x = x; it.y = y })

    private fun touch(pad: GamepadFragment, action: Int, vararg pointers: Pair<MotionEvent.PointerProperties, MotionEvent.PointerCoords>) {
        val t = android.os.SystemClock.uptimeMillis()
        // Builds one event from all given pointers and sends it to the pad's root view.
        pad.root.dispatchTouchEvent(MotionEvent.obtain(t, t, action, pointers.size, pointers.map { it.first }.toTypedArray(),
            pointers.map { it.second }.toTypedArray(), 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    @Test
    fun padTracksEachFingerWithAutoFireAndTheHyperLayout() {
        // Stored before start, so the pad reads the auto-fire value during setup.
        app.getSharedPreferences("settings", 0).edit().putInt("gamepad_auto_right", 8).commit()
        val a = start(game("spelunker"))
        val pad = a.padFragment!!
        val c = pad.cursorContainer
        val b = pad.buttonContainer
        val right = pointer(0, c.left + c.width * 0.9f, c.top + c.height / 2f)
        val fire = pointer(1, b.left + b.width * 0.9f, b.top + b.height / 2f)
        touch(pad, MotionEvent.ACTION_DOWN, right)
        // The second finger goes down at index 1, with both fingers in the event.
        touch(pad, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), right, fire)
        assertTrue(pad.displayedKeys.right && pad.displayedKeys.a && !pad.displayedKeys.b)
        val score = ByteBuffer.wrap(a.emulatorFragment!!.emulatorState).getLong(20)
        val f = a.writtenFrames
        until { a.writtenFrames > f + 30 }
        // A held with auto-fire is pressed again and again: each new press scores 50
        val gained = ByteBuffer.wrap(a.emulatorFragment!!.emulatorState).getLong(20) - score
        // The bound is the frames written since plus 100: for 31 frames the score must gain at
        // least 132.
        assertTrue("$gained", gained > a.writtenFrames - f + 100)
        // Lifting the finger at index 1 releases A while right stays held.
        touch(pad, MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), right, fire)
        assertTrue(pad.displayedKeys.right && !pad.displayedKeys.a)
        // a cancelled gesture lets go of every finger
        touch(pad, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), right, fire)
        touch(pad, MotionEvent.ACTION_CANCEL, right, fire)
        assertTrue(!pad.displayedKeys.right && !pad.displayedKeys.a)
        a.findViewById<View>(R.id.button_exit).performClick()
        until { a.isFinishing }

        // Key mask 3 gives the hyper layout: the hyper container replaces the cursor area, and a
        // touch on its left quarter presses B only.
        val hyper = start(game("spelunker"), keyMask = 3).padFragment!!
        val h = hyper.hyperContainer
        assertEquals(View.VISIBLE, h.visibility)
        assertEquals(View.GONE, hyper.cursorContainer.visibility)
        touch(hyper, MotionEvent.ACTION_DOWN, pointer(0, h.left + h.width * 0.25f, h.top + h.height / 2f))
        assertTrue(hyper.displayedKeys.b && !hyper.displayedKeys.a)
    }

    @Test
    fun inGameSettingsApplyToThePadAndAreKept() {
        val a = start(game("spelunker"))
        val pad = a.padFragment!!
        a.findViewById<View>(R.id.button_config).performClick()
        until { a.paused && a.movieState is GamepadConfigFragment && a.movieState!!.view != null }
        val config = a.movieState!!.requireView()
        // Setting progress in code calls the bar's change listener, so each value takes effect at
        // once.
        fun bar(id: Int, progress: Int) { config.findViewById<SeekBar>(id).progress = progress }
        bar(R.id.button_alpha_seek_bar, 50)
        // An alpha bar at 50 gives the pad an alpha of 0.5.
        assertEquals(0.5f, pad.root.alpha)
        bar(R.id.auto_fire_right_seek_bar, 2)
        assertEquals(View.VISIBLE, pad.autoFireRight.visibility)
        val width = pad.buttonContainer.layoutParams.width
        // A size bar at 10 makes the button area narrower than before.
        bar(R.id.button_size_seek_bar, 10)
        assertTrue(pad.buttonContainer.layoutParams.width < width)
        config.findViewById<ToggleButton>(R.id.show_frame_rate).isChecked = true
        assertEquals(View.VISIBLE, a.frameRate.visibility)
        bar(R.id.gain_seek_bar, 40)
        a.dialogContainer.performClick()
        until { !a.paused }
        val kept = app.getSharedPreferences("settings", 0)
        // After the dialog closes, the stored values are 50, 8, 25 and 40 for bars set to 50, 2,
        // 10 and 40, so the auto-fire and size bars store values on a scale other than their
        // progress.
        assertEquals(listOf(50, 8, 25, 40), listOf("gamepad_button_alpha", "gamepad_auto_right", "gamepad_button_size", "volume_game").map { kept.getInt(it, -1) })
        assertTrue(kept.getBoolean("show_frame_rate", false))
    }
}
