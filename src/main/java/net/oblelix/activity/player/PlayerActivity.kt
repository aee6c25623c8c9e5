/*
 * Runs one emulator session for a game in one of three modes, chosen from the launch extras: free
 * play, watching a recorded play log, or re-running a recording while logging each frame's input
 * and periodic state dumps. onCreate decodes the extras and wires the buttons. The first onResume
 * builds the screen and pad fragments, loads the initial state and fades in before loading the
 * ROM. After that, the emulator thread and the update thread drive play, and onFrame advances the
 * emulator under the fragment's lock; in REPLAY it also writes ticks and dumps through the LPFS
 * context. UI actions that need a stopped emulator go through runWhenPaused, and finish stops both
 * threads on a worker, saves slot 0 and returns the score and frame count.
 */
package net.oblelix.activity.player

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat

import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

import app.settings.SettingsStore
import app.cache.DateFormatter
import app.home.callbacks.GlobalLayoutListener
import app.player.callbacks.KeyboardFragment
import app.player.callbacks.PlayerClickListener
import app.player.callbacks.ProcedureClickListener
import app.player.callbacks.PlayerTask
import app.player.callbacks.RomLoadAction
import app.player.callbacks.ShowHelpDialogAction
import app.player.callbacks.ShowSettingsAction
import app.player.callbacks.EmulatorFragment
import app.player.callbacks.ShowLoadSlotDialogAction
import app.player.callbacks.ResumeGameAction
import app.player.callbacks.ShowSaveSlotDialogAction
import app.dialog.BaseDialogFragment

import config.AppConfig
import app.base.HostActivity

import java.io.File
import java.util.Timer

import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.api.model.game.Game
import net.oblelix.api.model.game.KindType
import net.oblelix.jni.GameGearEmulator
import net.oblelix.jni.LPFS
import net.oblelix.jni.Msx1Emulator
import net.oblelix.jni.Msx2Emulator

/**
 * Resetting, the game-over check, runFrames and the slot-0 write in finish all hold the emulator
 * fragment's lock while they touch the emulator view.
 */
class PlayerActivity : HostActivity() {

    companion object {
        /**
         * The Game travels only as its code, which onCreate looks up again in the cached login
         * response, so the game must be present there. Null counts become 0 and a null file
         * becomes a null string extra. A non-null lpfs file moves the session out of PLAY, and a
         * positive movieFrames then selects REPLAY over WATCH.
         */
        fun createIntent(
            activity: Activity,
            game: Game,
            playId: Long,
            saveData: File?,
            lpfs: File?,
            movieFrames: Int?,
            afterFrames: Int?,
            keyMask: Int?,
            previousScore: Int?,
            movieLength: Int?
        ): Intent {
            val intent = Intent(activity, PlayerActivity::class.java)
            intent.putExtra("game_code", game.code)
            intent.putExtra("play_id", playId)
            intent.putExtra("save_data", saveData?.path)
            intent.putExtra("lpfs", lpfs?.path)
            intent.putExtra("movie_frames", movieFrames ?: 0)
            intent.putExtra("after_frames", afterFrames ?: 0)
            intent.putExtra("key_mask", keyMask ?: 0)
            intent.putExtra("previous_score", previousScore ?: 0)
            intent.putExtra("movie_length", movieLength ?: 0)
            return intent
        }
    }

    /**
     * プレイモード
     */
    enum class Mode {
        /**
         * Chosen when no lpfs extra is given; no input is written to a log.
         */
        PLAY,
        /**
         * An LPFS file with movie_frames 0: the initial state comes from LPFS dump 0 and the pad
         * is hidden.
         */
        WATCH,
        /**
         * An LPFS file with positive movie_frames: onFrame stops after that many frames and logs
         * each frame's input plus a dump every 600 frames.
         */
        REPLAY
    }

    /**
     * ゲーム
     */
    lateinit var game: Game

    /**
     * エミュレータスレッド
     */
    var emulatorThread: Thread? = null

    /**
     * Runs PlayerTask kind 0 beside the emulator thread; finish clears running and joins it.
     */
    var updateThread: Thread? = null

    /**
     * プレイID
     */
    var playId: Long = 0L

    /**
     * 設定
     */
    lateinit var settings: SettingsStore

    /**
     * ゲームオーバー後に進めたフレーム数
     */
    var seekFrames = 0

    /**
     * 経過フレーム数
     */
    var writtenFrames = 0

    /**
     * 実行フラグ
     */
    var running = true

    /**
     * プレイ画面
     */
    val playRect = Rect()

    /**
     * 終了フラグ
     */
    var finishing = false

    /**
     * ダンプフレーム
     */
    var dumpFrame: ByteArray? = null

    /**
     * 待ち状態フラグ
     */
    var paused = false

    /**
     * 待ち状態に入った後に実行するタスク
     */
    var pendingAction: (() -> Unit)? = null

    var saveBytes: ByteArray? = null

    /**
     * 再開フラグ
     */
    var resumedOnce = false

    /**
     * Auto-hide timer for the movie controls; cancelHideTimer cancels and clears it, and the
     * PLAY/REPLAY layout always calls that.
     */
    var hideTimer: Timer? = null

    lateinit var configButton: View
    lateinit var messageArea: TextView
    lateinit var frameRate: TextView
    lateinit var scorePreview: TextView
    lateinit var playButton: View
    lateinit var screenContainer: FrameLayout
    /**
     * Null until the first onResume creates it, so most uses go through a safe call.
     */
    var emulatorFragment: EmulatorFragment? = null
    /**
     * Same lifetime as emulatorFragment; while it is null, key and motion events are not consumed
     * here.
     */
    var padFragment: GamepadFragment? = null
    lateinit var root: RelativeLayout
    lateinit var loadButton: View
    var quickSaveThumbnail: Bitmap? = null
    lateinit var quickLoadThumbnailView: ImageView
    lateinit var dialogContainer: View
    var gameState: KeyboardFragment? = null
    lateinit var saveButton: View
    lateinit var resetButton: View
    lateinit var keyboardContainer: View
    lateinit var quickLoadContainer: View
    lateinit var quickSaveContainer: View
    lateinit var helpButton: View

    /**
     * Fits the 256x240 image into root with its aspect ratio kept, leaving at least borderSize on
     * each side for the pad. Example: a 1000x600 root with borderSize 300 starts at scale
     * min(3.906, 2.5) = 2.5, which gives 640 px wide with 180 px margins. It then shrinks in 1%
     * steps, about 47 of them, until 256*scale is at most 400, giving margins of at least 300.
     */
    fun layoutEmulatorScreen(size: Int, sizeMm: Int) {
        var scale = root.width.toDouble() / 256.0
        val heightScale = root.height.toDouble() / 240.0
        if (!(scale < heightScale)) {
            scale = heightScale
        }
        // size scales a 180 dp base as a percentage, so 50 gives 90 dp, converted to pixels.
        val threshold = PicoPico.sizeUtility.dpToPx(size * 180.0 / 100.0)
        val minBorder = (root.width * 0.35).toInt()
        // The border is capped at 35% of the width, so the image can keep at least 30% of it and
        // the shrinking loop below always ends.
        val borderSize = if (minBorder < threshold) minBorder else threshold
        val controllerSize = PicoPico.sizeUtility.dpToPx(sizeMm.toDouble())

        // 余白を確保
        while (true) {
            // remaining is the horizontal space left beside the image; half of it is one side
            // margin.
            val remaining = root.width.toDouble() - 256.0 * scale
            if (remaining / 2 < borderSize) {
                scale *= 0.99
            } else {
                break
            }
        }

        val lp = RelativeLayout.LayoutParams(
            (256.0 * scale).toInt(),
            (scale * 240.0).toInt()
        )

        // Centres the image; playRect is in root coordinates and goes, with the border and
        // controller sizes, to the pad fragment.
        val cx = (root.width - lp.width) / 2
        val cy = (root.height - lp.height) / 2
        playRect.set(cx, cy, cx + lp.width, cy + lp.height)
        padFragment?.updateLayout(playRect, borderSize, controllerSize)
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, 1)
        screenContainer.layoutParams = lp

        // The cover view gets the same params so it spans exactly the image area. It is created in
        // the first onResume, so this must not run before that.
        screenCoverView.layoutParams = lp
    }

    /**
     * ProcedureClickListener receives the button, the task and whether to play the ball animation;
     * exit, reset and play pass true.
     */
    fun setActionClickListener(button: View, task: () -> Unit, ballAnimation: Boolean) {
        button.setOnClickListener(ProcedureClickListener(button, task, ballAnimation))
    }

    /**
     * Hardware keys write into the pad fragment's lastKeys, so they act like the on-screen pad.
     * Without a pad fragment, or with a null event, false is returned and super is not called.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        return padFragment?.let { fragment ->
            if (event == null) {
                return@let false
            }
            val keyCode = event.keyCode
            val action = event.action

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (action == KeyEvent.ACTION_DOWN) {
                    // Back never closes the activity here: it calls onReset on key down, and both
                    // down and up are consumed.
                    fragment.listener?.onReset()
                }
                return@let true
            }

            // Any action other than ACTION_DOWN, including ACTION_UP, counts as a release.
            val pressed = action == KeyEvent.ACTION_DOWN

            if (AppConfig.DEBUG) {Log.d("PicoPico", "keyCode($keyCode) = $pressed")}

            val mask = fragment.maskKeys
            val state = fragment.lastKeys

            // The branch values are the fragment's key codes read at run time; if two of them are
            // equal, the first matching branch wins. A masked key is always stored as released. A
            // key matching no branch returns false without touching the pad state.
            when (keyCode) {
                fragment.buttonAKeyCode -> state.a = if (mask.a) false else pressed
                fragment.buttonBKeyCode -> state.b = if (mask.b) false else pressed
                fragment.startKeyCode -> {
                    // In haja mode a start press also fires onHajaFire, whether or not start
                    // itself is masked.
                    if (pressed && fragment.hajaMode) {
                        fragment.listener?.onHajaFire()
                    }
                    state.start = if (mask.start) false else pressed
                }
                fragment.selectKeyCode -> state.select = if (mask.select) false else pressed
                KeyEvent.KEYCODE_DPAD_UP -> state.up = if (mask.up) false else pressed
                KeyEvent.KEYCODE_DPAD_DOWN -> state.down = if (mask.down) false else pressed
                KeyEvent.KEYCODE_DPAD_LEFT -> state.left = if (mask.left) false else pressed
                KeyEvent.KEYCODE_DPAD_RIGHT -> state.right = if (mask.right) false else pressed
                else -> return false
            }

            fragment.updateKeyImages(state)
            return true
        } ?: false

    }

    /**
     * Reads the extras, picks the mode and finds every view. Mode and the movie fields are
     * declared further down but are set here.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Touches the analytics instance; the value is not kept.
        Firebase.analytics

        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )

        settings = SettingsStore(this)

        val gameCode = intent.getStringExtra("game_code")
        // The game must be in the cached login response; a missing response or an unknown code
        // throws here.
        game = PicoPico.postLoginResponse?.games?.firstOrNull { it.code == gameCode }!!

        playId = intent.getLongExtra("play_id", 0L)

        val lpfsFileName = intent.getStringExtra("lpfs")

        // Zero-defaulted counts written by createIntent; movieFrames > 0 turns on the score
        // preview and selects REPLAY when an LPFS file is present.
        movieFrames = intent.getIntExtra("movie_frames", 0)
        afterFrames = intent.getIntExtra("after_frames", 0)
        keyMask = intent.getIntExtra("key_mask", 0)
        previousScore = intent.getIntExtra("previous_score", 0)
        movieLength = intent.getIntExtra("movie_length", 0)

        // The work directory under the cache is wiped and recreated before the context is opened
        // on it, so files from an earlier session are not picked up; releaseLpfs deletes it again.
        mode = if (lpfsFileName != null) {
            if (AppConfig.DEBUG) Log.d("PicoPico", "LPFS: $lpfsFileName (size=${File(lpfsFileName).length()})")
            val lpfsWorkDir = File("${cacheDir}/lpfs_work")
            lpfsWorkDir.deleteRecursively()
            lpfsWorkDir.mkdir()
            if (AppConfig.DEBUG) Log.d("PicoPico", "created LPFS work directory: ${lpfsWorkDir.path}")
            lpfsContext = LPFS.createContext(lpfsFileName, lpfsWorkDir.path)
            this.lpfsWorkDir = lpfsWorkDir
            if (movieFrames > 0) { Mode.REPLAY } else { Mode.WATCH }
        } else { Mode.PLAY }

        if (AppConfig.DEBUG) Log.d("PicoPico", "PlayActivity.Mode: $mode")

        setContentView(R.layout.activity_player)
        resetButton = findViewById(R.id.button_reset)
        configButton = findViewById(R.id.button_config)
        saveButton = findViewById(R.id.button_save)
        loadButton = findViewById(R.id.button_load)
        helpButton = findViewById(R.id.button_help)
        playButton = findViewById(R.id.button_play)

        quickSaveContainer = findViewById(R.id.quick_save_container)
        quickLoadContainer = findViewById(R.id.quick_load_container)

        val exitButton = findViewById<View>(R.id.button_exit)
        setActionClickListener(exitButton, this::finish, true)

        // Reset holds the emulator lock, so it never overlaps runFrames in onFrame.
        setActionClickListener(resetButton, {
            emulatorFragment?.let { it ->
                synchronized(it.lock) {
                    it.emulatorView.reset()
                }
            }
        }, true)

        // Dialog actions go through runWhenPaused: they run at once if already paused, otherwise
        // they wait as the pending action.
        setActionClickListener(configButton, { runWhenPaused(ShowSettingsAction(this)) }, false)

        setActionClickListener(saveButton, {
            // Saving needs both a state and a screenshot; if either is null, the tap does nothing.
            emulatorFragment?.emulatorState?.let { state ->
                emulatorFragment?.screenshot?.let { screenshot ->
                    this.runWhenPaused(
                        ShowSaveSlotDialogAction(
                            this,
                            state,
                            screenshot
                        )
                    )
                }
            }
        }, false)

        setActionClickListener(loadButton, { runWhenPaused(ShowLoadSlotDialogAction(this)) }, false)

        setActionClickListener(helpButton, { runWhenPaused(ShowHelpDialogAction(this)) }, false)

        setActionClickListener(playButton, { runWhenPaused(ResumeGameAction(this)) }, true)

        // PlayerClickListener kinds used here: 0 dialog container, 1 quick-save thumbnail, 2
        // quick-load thumbnail, 3 movie pause/resume, 4 root in WATCH, 5 movie controls.
        findViewById<View>(R.id.quick_save_thumbnail).setOnClickListener(
            PlayerClickListener(this, 1)
        )

        keyboardContainer = findViewById(R.id.keyboard_container)

        screenContainer = findViewById(R.id.screen_container)

        quickLoadThumbnailView = findViewById(R.id.quick_load_thumbnail)

        quickLoadThumbnailView.setOnClickListener(
            PlayerClickListener(this, 2)
        )

        messageArea = findViewById(R.id.message)
        frameRate = findViewById(R.id.frame_rate)
        scorePreview = findViewById(R.id.score_preview)
        // Shown only when movieFrames > 0, starting from "SCORE 0".
        scorePreview.visibility = if (!hasMovieFrames()) View.GONE else View.VISIBLE
        scorePreview.text = "SCORE 0"

        root = findViewById(R.id.root_container)
        dialogContainer = findViewById(R.id.dialog_container)

        movieSeekingProgress = findViewById(R.id.seeking_progress)

        movieControlContainer = findViewById(R.id.movie_control_container)

        moviePauseResumeButton = findViewById(R.id.movie_pause_resume_button)
        moviePauseResumeButton.setOnClickListener(
            PlayerClickListener(this, 3)
        )
        movieSeekBar = findViewById(R.id.movie_seek_bar)

        movieSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags update the time labels; progress set by updateMovieTime arrives
                // with fromUser false and is ignored.
                if (fromUser) { updateMovieTime(progress) }
            }

            override fun onStartTrackingTouch(bar: SeekBar?) {
                // Opens a 3000 ms window (UNDO_TIME) that updateMovieTime counts down; seeking
                // stays true until the window runs out.
                seekPosition = UNDO_TIME
                lastSeekTick = System.currentTimeMillis()
                seeking = true
            }

            override fun onStopTrackingTouch(bar: SeekBar?) {
                // A null bar ends seeking without loading anything.
                val progress = bar?.progress ?: run {
                    seeking = false
                    return
                }

                // シーク中の表示をフェードイン
                val progressView = movieSeekingProgress
                progressView.visibility = View.VISIBLE
                progressView.alpha = 0.0f
                ViewCompat.animate(progressView).setDuration(300L).alpha(1.0f)

                // Read before pausing, so LoadDumpAction is told whether playback was running when
                // the drag ended.
                val isRunning = !paused

                // The dump at the chosen progress is loaded on a PicoPico task, only once the
                // emulator is paused.
                runWhenPaused {
                    PicoPico.submitTask(LoadDumpAction(this@PlayerActivity, progress, isRunning))
                }
            }
        })

        movieCurrentDuration = findViewById(R.id.movie_current_duration)
        movieLeftDuration = findViewById(R.id.movie_left_duration)

        stopIcon = ResourcesCompat.getDrawable(resources, R.drawable.gamepad_movie_stop, null)
        playIcon = ResourcesCompat.getDrawable(resources, R.drawable.gamepad_movie_play, null)

        updateButtons()
    }

    /**
     * 動画の残り時間を表示するビュー
     */
    lateinit var movieLeftDuration: TextView

    /**
     * パッドのキーの状態を更新する
     *
     * @param event モーションイベント
     *
     * @return 処理した場合は `true`<br/>
     * 処理しない場合は `false`
     */
    override fun onGenericMotionEvent(event: MotionEvent?): Boolean {
        // For a joystick, event.x and event.y are the X and Y axis values, with positive Y meaning
        // down. For example, with deadZone 0.3, x = -0.5 and y = 0.1 set left only. A dead zone of
        // 0 skips the update, yet the event is still reported as consumed whenever a pad fragment
        // exists. Only the four directions are written; buttons keep their state.
        padFragment?.let { fragment ->
            if (event != null && 0.0f != fragment.deadZone) {
                val motionX = event.x
                val motionY = event.y

                // 手前がマイナス
                val mask = fragment.maskKeys

                val down = if (mask.down) false else fragment.deadZone < motionY
                val right = if (mask.right) false else fragment.deadZone < motionX
                val up = if (mask.up) false else -fragment.deadZone > motionY
                val left = if (mask.left) false else -fragment.deadZone > motionX

                val lastPadState = fragment.lastKeys
                lastPadState.down = down
                lastPadState.right = right
                lastPadState.up = up
                lastPadState.left = left

                fragment.updateKeyImages(lastPadState)
            }
            return true
        }
        return false
    }

    /**
     * In PLAY and REPLAY the edit controls depend only on hasMovieFrames, so a run with a frame
     * limit hides reset, settings, save, load, help and both quick slots, and always hides play.
     */
    fun updateButtons() {
        when (mode) {
            Mode.PLAY, Mode.REPLAY -> {
                resetButton.visibility = if (!hasMovieFrames()) View.VISIBLE else View.GONE
                configButton.visibility = if (!hasMovieFrames()) View.VISIBLE else View.GONE
                saveButton.visibility = if (!hasMovieFrames()) View.VISIBLE else View.GONE
                loadButton.visibility = if (!hasMovieFrames()) View.VISIBLE else View.GONE
                helpButton.visibility = if (!hasMovieFrames()) View.VISIBLE else View.GONE
                playButton.visibility = View.GONE
                quickSaveContainer.visibility = if (!hasMovieFrames()) View.VISIBLE else View.GONE
                quickLoadContainer.visibility = if (!hasMovieFrames()) View.VISIBLE else View.GONE
                padFragment?.setRootVisibility(View.VISIBLE)
                // The message area is hidden only in PLAY.
                messageArea.visibility = if (mode == Mode.PLAY) View.GONE else View.VISIBLE
                movieControlContainer.visibility = View.GONE
                root.setOnClickListener(null)

                cancelHideTimer()
            }

            // WATCH keeps only save and play, hides the pad and sizes the seek bar to movieLength;
            // this branch does not change the visibility of the movie controls.
            Mode.WATCH -> {
                resetButton.visibility = View.GONE
                configButton.visibility = View.GONE
                saveButton.visibility = View.VISIBLE
                loadButton.visibility = View.GONE
                helpButton.visibility = View.GONE
                playButton.visibility = View.VISIBLE
                quickSaveContainer.visibility = View.GONE
                quickLoadContainer.visibility = View.GONE
                padFragment?.setRootVisibility(View.GONE)
                messageArea.visibility = View.VISIBLE
                root.setOnClickListener(PlayerClickListener(this, 4))

                movieSeekBar.max = movieLength

                movieControlContainer.setOnClickListener(PlayerClickListener(this, 5))
            }
        }
    }

    /**
     * Inverse of the conversion in onFrame: turns a logged key value back into the value the
     * emulator takes for the game's kind. FamilyComputer values pass through unchanged, and any
     * other unlisted kind throws.
     */
    fun convertFromLog(value: Int): Int {
        return when (game.kind?.id) {
            KindType.MSX1 -> Msx1Emulator.convertFromPlayLog(value)
            KindType.MSX2 -> Msx2Emulator.convertFromPlayLog(value)
            KindType.FamilyComputer -> value
            KindType.GameGear -> GameGearEmulator.convertFromPlayLog(value)
            else -> throw RuntimeException("convert function is not implemented (" + game.kind?.id)
        }
    }

    /**
     * 0 means no open context; it is set only in onCreate when an lpfs extra is given, and
     * releaseLpfs resets it to 0.
     */
    var lpfsContext: Long = 0L
    var lpfsWorkDir: File? = null

    /**
     * Drives button visibility, the score preview and the pad's is_score_attack flag.
     */
    fun hasMovieFrames(): Boolean {
        return movieFrames > 0
    }

    /**
     * There is a single pending slot, so a later call replaces an earlier action that has not run
     * yet.
     */
    fun runWhenPaused(action: () -> Unit) {
        if (this.paused) {
            if (AppConfig.DEBUG) {Log.d("PicoPico", "Ignore pause request (already paused)")}

            action()

        } else {
            this.pendingAction = action
        }
    }

    /**
     * Only acts while a context is open; resetting it to 0 makes a second call, from finish's
     * worker or from onDestroy, do nothing.
     */
    fun releaseLpfs() {
        if (0L != this.lpfsContext) {
            if (AppConfig.DEBUG) {Log.d("PicoPico", "Releasing LPFS context")}
            LPFS.releaseContext(this.lpfsContext)

            if (AppConfig.DEBUG) {Log.d("PicoPico", "Cleaning LPFS work directory")}
            lpfsWorkDir?.deleteRecursively()

            this.lpfsContext = 0L
        }
    }

    /**
     * Full-size, invisible view added to root on the first onResume, later matched to the image
     * area by layoutEmulatorScreen.
     */
    lateinit var screenCoverView: View

    /**
     * applyWindowState runs on every resume; the rest runs only on the first.
     */
    override fun onResume() {
        super.onResume()

        applyWindowState()

        if (!resumedOnce) {
            resumedOnce = true

            // レイアウト実行後にリサイズ
            root.viewTreeObserver.addOnGlobalLayoutListener(GlobalLayoutListener(this, 1))

            quickLoadThumbnailView.visibility = View.INVISIBLE

            val preferences = settings.prefs
            // Missing prefs count as false.
            val showFps = preferences?.getBoolean("show_frame_rate", false) ?: false
            frameRate.visibility =
                if (showFps) {View.VISIBLE} else {View.GONE}

            dialogContainer.setOnClickListener(PlayerClickListener(this, 0))

            // Added after the layout's own children, so it draws above them when made visible.
            screenCoverView = View(this).also { view ->
                view.visibility = View.INVISIBLE
                view.layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
                root.addView(view)
            }

            // 画面表示用フラグメント
            val screenGameCode = game.code
            val fragment = EmulatorFragment().also {
                it.arguments = Bundle().apply {
                    putString("game_code", screenGameCode)
                }
            }

            emulatorFragment = fragment

            val padGameCode = game.code
            val padKeyMask = keyMask
            val isScoreAttack = hasMovieFrames()
            // Passed to the pad fragment as its mode, where REPLAY is called "record".
            val modeName = when (mode) {
                Mode.PLAY -> "play"
                Mode.WATCH -> "watch"
                Mode.REPLAY -> "record"
            }

            // パッド操作用フラグメント
            val pad = GamepadFragment().apply {
                listener = PlayerCallbacks(this@PlayerActivity)
                arguments = Bundle().apply {
                    putString("game_code", padGameCode)
                }
                arguments?.putString("mode", modeName)
                arguments?.putInt("key_mask", padKeyMask)
                arguments?.putBoolean("is_score_attack", isScoreAttack)
            }
            padFragment = pad

            // commit only schedules the transaction, so the fragments are not attached by the end
            // of this method.
            val transaction = supportFragmentManager.beginTransaction().apply {
                // 画面レイアウト
                add(R.id.screen_container, emulatorFragment!!)

                // コントローラレイアウト
                add(R.id.pad_container, padFragment!!)
            }

            // コミット
            transaction.commit()

            // PLAY and REPLAY take the initial state from the save_data file if one is given,
            // leaving dumpFrame null otherwise; WATCH always reads LPFS dump 0.
            when (mode) {
                Mode.PLAY, Mode.REPLAY -> {
                    // セーブデータが指定されていれば読み込む
                    val saveData = intent.getStringExtra("save_data")
                    if (AppConfig.DEBUG) {Log.d("PicoPico", "saveData: $saveData")}
                    if (saveData != null) {
                        val bytes = File(saveData).readBytes()
                        dumpFrame = bytes

                        // リプレイモードの場合は状態をファイルへ保存
                        if (this.mode == Mode.REPLAY) {
                            // Stores the starting state as dump 0, next to the ticks and dumps
                            // that onFrame writes from frame 0 on.
                            LPFS.writeDump(this.lpfsContext, 0, bytes)
                        }
                    }
                }
                Mode.WATCH -> {
                    // ウォッチモードの場合は初期状態をLPFSから読み込む
                    dumpFrame = LPFS.readDumpFrame0(lpfsContext)
                    if (AppConfig.DEBUG) {Log.d("PicoPico", "initial dump: ${dumpFrame?.size}")}
                }
            }

            // Fades root in over 800 ms and only then runs RomLoadAction.
            val playContentView = root
            val sequentialTask = RomLoadAction(this)

            playContentView.visibility = View.VISIBLE
            playContentView.alpha = 0.0f

            ViewCompat.animate(playContentView).apply {
                setDuration(800L)
                alpha(1.0f)
                withEndAction { sequentialTask() }
            }
        }
    }

    /**
     * Counts ticks written in REPLAY; it is only logged by finish, together with writtenDumps.
     */
    var writtenTicks: Int = 0

    /**
     * Number of frames that keep running with zero input after game over in REPLAY before the run
     * stops.
     */
    var afterFrames: Int = 0

    /**
     * 動画の再生・停止ボタン
     */
    lateinit var moviePauseResumeButton: ImageButton
    lateinit var movieSeekBar: SeekBar
    lateinit var movieControlContainer: View
    var movieState: BaseDialogFragment? = null
    var stopIcon: Drawable? = null
    var playIcon: Drawable? = null
    lateinit var movieSeekingProgress: View
    /**
     * 保存したチェックポイントの数
     */
    var writtenDumps: Int = 0
    /**
     * From the intent; in REPLAY, onFrame stops once writtenFrames reaches it.
     */
    var movieFrames = 0
    /**
     * キーマスク
     */
    var keyMask = 0

    /**
     * The field is nulled afterwards, so repeated calls do nothing.
     */
    fun cancelHideTimer() {
        hideTimer?.cancel()
        hideTimer?.purge()
        hideTimer = null
    }

    /**
     * Mirror of runWhenPaused: runs at once if not paused, otherwise it takes the same single
     * pending slot.
     */
    fun runWhenResumed(action: () -> Unit) {
        if (!this.paused) {
            if (AppConfig.DEBUG) {Log.d("PicoPico", "Ignore resume request (already resumed)")}

            action()

        } else {
            this.pendingAction = action
        }
    }

    /**
     * The emulator view runs from initialData on one new thread and PlayerTask kind 0 on another;
     * finish joins both.
     */
    @SuppressLint("SetTextI18n")
    fun startThreads(initialData: ByteArray) {
        emulatorThread = Thread(Runnable {
            emulatorFragment?.emulatorView?.run(initialData)
        }).also { it.start() }

        updateThread = Thread(PlayerTask(this, 0)).also { it.start() }
    }

    var previousScore = 0

    /**
     * In REPLAY, with movieFrames 1800, calls run frames 0 to 1799; the call at 1800 pauses, posts
     * PlayerTask 2 and returns without running a frame.
     */
    fun onFrame(realKey0: Int, extra: Int) {
        var realKey = realKey0
        var realExtra = extra
        if (mode == Mode.REPLAY) {
            if (this.movieFrames <= this.writtenFrames) {
                paused = true

                runOnUiThread(PlayerTask(this, 2))

                return
            }
            // Read under the lock; with no fragment, the game counts as not over.
            val gameOver = emulatorFragment?.let { it ->
                synchronized(it.lock) {
                    it.emulatorView.isGameOver
                }
            } ?: false
            if (gameOver) {
                // With afterFrames 120, calls with seekFrames 0 to 119 run zero-input frames. At
                // 120 the run pauses, PlayerTask 3 is posted and seekFrames becomes 121, so later
                // calls return without posting again.
                if (seekFrames >= this.afterFrames) {
                    this.paused = true
                    if (seekFrames == afterFrames) {
                        seekFrames++
                        runOnUiThread(PlayerTask(this, 3))
                    }
                    return
                }
                seekFrames++
                realKey = 0
                realExtra = 0
            }
        }

        emulatorFragment?.let {
            synchronized(it.lock) {
                it.emulatorView.runFrames(realKey, realExtra)
            }
        }

        // Conversion runs in every mode, so a game kind without a converter throws here even in
        // PLAY.
        val playKey = when (game.kind?.id) {
            KindType.MSX1 -> Msx1Emulator.convertToPlayLog(realKey)
            KindType.MSX2 -> Msx2Emulator.convertToPlayLog(realKey)
            KindType.FamilyComputer -> realKey
            KindType.GameGear -> GameGearEmulator.convertToPlayLog(realKey)
            else -> throw RuntimeException("convert function is not implemented (" + game.kind?.id)
        }

        // プレイログへ書き込み(リプレイモードのみ有効)
        if (mode == Mode.REPLAY) {
            // MSX logs carry the extra value too; other kinds log only the key.
            when (game.kind?.id) {
                KindType.MSX1, KindType.MSX2 ->
                    LPFS.writeTick2(
                        this.lpfsContext,
                        this.writtenFrames,
                        playKey,
                        realExtra
                    )
                else -> LPFS.writeTick(this.lpfsContext, this.writtenFrames, playKey)
            }

            // Dumps are taken when writtenFrames % 600 == 599, so at frames 599, 1199 and so on,
            // each keyed by that frame's number after the frame has run.
            writtenTicks++

            // チェックポイントの保存
            if (599 == this.writtenFrames % 600) {
                // 600フレーム毎
                emulatorFragment?.emulatorState?.let { bytes ->
                    LPFS.writeDump(
                        this.lpfsContext,
                        this.writtenFrames,
                        bytes
                    )
                    // Counted only when the fragment had a state to write.
                    writtenDumps++
                }
            }
        }

        // The frame has run (and, in REPLAY, been logged under its number), so count it.
        writtenFrames++
    }


    /**
     * Splits the count as seconds: 3725 gives "LEFT 1:02:05", 75 gives "LEFT 01:15"; hours appear
     * only from 3600 up.
     */
    fun updateLeftTime(nowFrames: Int) {
        val hours = nowFrames / 3600
        val minutes = nowFrames % 3600 / 60
        val seconds = nowFrames % 60
        setMovieLeftText(
            if (hours > 0) {
                "LEFT %d:%02d:%02d".format(hours, minutes, seconds)
            } else {
                "LEFT %02d:%02d".format(minutes, seconds)
            }
        )
    }


    /**
     * Last texts posted by updateMovieTime, compared so that unchanged text posts nothing.
     */
    var movieCurrentText: String = ""
    var movieLeftText: String = ""


    /**
     * JvmName avoids a clash with the JVM setter of movieLeftText, which has the same name and
     * signature. The text is posted to the UI thread, so any thread may call this.
     */
    @JvmName("showMovieLeftText")
    fun setMovieLeftText(text: String) {
        runOnUiThread { movieLeftDuration.text = text }
    }


    /**
     * Paused shows the play icon; running shows the stop icon.
     */
    fun updatePauseResumeIcon() {
        val drawable = if (paused) {playIcon} else {stopIcon}
        moviePauseResumeButton.setImageDrawable(drawable)
    }

    /**
     * Seek bar maximum in WATCH, and the total from which updateMovieTime derives the time left.
     */
    var movieLength = 0

    /**
     * Set when a drag starts and cleared once updateMovieTime has used up the UNDO_TIME window.
     */
    var seeking = false
    /**
     * Milliseconds.
     */
    val UNDO_TIME = 3000


    /**
     * Posts nothing while both formatted texts are unchanged. Countdown example: updates 1000 ms
     * and 2500 ms after a drag began take seekPosition from 3000 to 2000 to 500, and one past 3000
     * ms makes it at most 0 and clears seeking.
     */
    fun updateMovieTime(flames: Int) {
        val currentText = DateFormatter.formatDuration(flames)
        val leftText = DateFormatter.formatDuration(this.movieLength - flames)

        if (currentText != this.movieCurrentText || leftText != this.movieLeftText) {
            this.movieCurrentText = currentText
            this.movieLeftText = leftText

            runOnUiThread({
                movieCurrentDuration.text = movieCurrentText
                // Setting progress from code reaches onProgressChanged with fromUser false, so it
                // does not call back into this method.
                movieSeekBar.progress = flames

                movieLeftDuration.text = movieLeftText

                if (0 < seekPosition) {
                    seekPosition -= (System.currentTimeMillis() - lastSeekTick).toInt()
                    lastSeekTick = System.currentTimeMillis()
                }
                seeking = 0 < seekPosition
            })
        }
    }


    var hits: Int = 0
    var miss: Int = 0

    /**
     * Remaining milliseconds of the seek window; 0 or less means none.
     */
    var seekPosition: Int = 0
    var lastSeekTick: Long = 0

    /**
     * The root size last seen by GlobalLayoutListener (kind 1); the dialogs size themselves from it.
     */
    var rootWidth = 0
    var rootHeight = 0

    /**
     * プレイ(起動)モード
     */
    lateinit var mode: Mode
    /**
     * 動画の経過時間を表示するビュー
     */
    lateinit var movieCurrentDuration: TextView

    /**
     * Two stages: the first call marks finishing and hands cleanup to a worker; any call made
     * while finishing is already set goes straight to super.finish.
     */
    override fun finish() {
        if (finishing) {
            super.finish()
            return
        }

        finishing = true

        // BEGIN スレッド終了
        PicoPico.submitTask {
            cancelHideTimer()
            running = false
            // join blocks until each thread returns, which is why this whole block runs on a
            // PicoPico task rather than the UI thread.
            emulatorThread?.join()
            updateThread?.join()

            releaseLpfs()

            if (AppConfig.DEBUG) {Log.d("PicoPico", "End player (written-ticks: " + this.writtenTicks + ", written-dumps: " + this.writtenDumps)}

            val resultIntent = Intent()

            // The current screenshot and state go to slot 0 under the lock; nothing is written if
            // there is no fragment or slotStore.
            emulatorFragment?.let {
                synchronized(it.lock) {
                    it.slotStore?.writeToSlot(0, it.screenshot, it.emulatorState)
                }
            }

            resultIntent.putExtra("score", emulatorFragment?.score ?: 0L)

            // プレイ中のフレーム数を返す
            resultIntent.putExtra("frames", writtenFrames)
            // The code is always RESULT_CANCELED; the score (0 without a fragment) and the frame
            // count travel as extras.
            setResult(Activity.RESULT_CANCELED, resultIntent)

            // END スレッド終了

            runOnUiThread(PlayerTask(this, 4))
        }
    }

    /**
     * 終了処理を経ずにアクティビティを閉じる
     */
    fun finishWithoutCleanup() {
        // Skips the finishing flag, the thread shutdown and the slot-0 save.
        super.finish()
    }

    /**
     * Logs the status of a heartbeat (PUT of the play); the result is not used otherwise.
     */
    object HeartBeatLogger : (Int) -> Unit {
        /**
         * Logs only in debug builds; nothing else is done with the status.
         */
        override fun invoke(status: Int) {
            if (AppConfig.DEBUG) {Log.d("PicoPico", "heartbeat: $status")}
        }
    }

    /**
     * Runs once the movie resumes: the stop icon and "Playing Movie" (PlayerTask 5).
     */
    class ScheduleUiUpdateAction(private val activity: PlayerActivity) : () -> Unit {
        override fun invoke() = PlayerTask(activity, 5).run()
    }

    /**
     * Runs once the movie pauses: the play icon and "Pausing Movie" (PlayerTask 6).
     */
    class ScheduleUiRefreshAction(private val activity: PlayerActivity) : () -> Unit {
        override fun invoke() = PlayerTask(activity, 6).run()
    }

    /**
     * Runs after the movie controller has faded out: its auto-hide timer is no longer needed.
     */
    class HideMovieControllerAction(private val activity: PlayerActivity) : () -> Unit {
        override fun invoke() = activity.cancelHideTimer()
    }

    /**
     * Covers a context that finish's worker has not released yet; if it already has, this does
     * nothing.
     */
    override fun onDestroy() {
        releaseLpfs()
        super.onDestroy()
    }

    /**
     * Leaving the screen ends the session rather than suspending it.
     */
    override fun onPause() {
        super.onPause()

        // スレッドを止める
        finish()
    }
}
