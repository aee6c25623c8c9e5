/*
 * The home screen activity: it hosts a page stack fragment and a footer tab bar, shows dialogs
 * over a fading container and starts game plays. Footer callbacks change the root page or go back,
 * and only pages above a tab's root are popped. UI steps that follow a request pass through
 * runDelayedUi, which removes the progress fragment first when one is shown. A play runs
 * startGame, then downloadAndStart, which registers the play with the API and launches the player,
 * loading the ROM first when it is not in memory. onResume opens a game or save left by a deep
 * link, once, and onCreate must have run first because pageManager is only set there.
 */
package net.oblelix.activity.home

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import app.anim.ViewAnimations
import app.api.AcquireSaveDataRequest
import app.api.ApiCallback
import app.base.HostActivity
import app.browse.GamePortalFragment
import app.browse.JoinPremiumFragment
import app.cache.ViewFadeRunnable
import app.dialog.BaseDialogFragment
import app.dialog.CmPlayDialog
import app.dialog.ConfirmDialog
import app.dialog.ErrorDialog
import app.dialog.ReplaceDialogAction
import app.fragment.ProgressFragment
import app.home.callbacks.ConfirmDialogCallback
import app.home.callbacks.FooterPage
import app.home.callbacks.GlobalLayoutListener
import app.home.callbacks.HomeClickHandler
import app.home.callbacks.LaunchPlayerAction
import app.home.callbacks.PageManageFragment
import app.home.callbacks.PopPageAction
import app.home.callbacks.PushPageAction
import app.home.callbacks.RewardedAdLoader
import app.home.callbacks.RomLoadedHandler
import app.profile.GameFinishLogger
import app.settings.AdInitListener
import app.settings.SetLaunchGameId
import app.settings.SetLaunchSaveId
import app.settings.SettingsStore
import app.util.CommonUtils
import com.google.android.gms.ads.MobileAds
import dispatch.DispatchAdapter
import java.io.File
import java.net.HttpURLConnection
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.title.TitleActivity
import net.oblelix.api.model.game.Game
import net.oblelix.api.model.game.PostPlayResponse
import net.oblelix.api.model.save.Save

/** The home screen: game lists, rankings, profile and menu behind the footer tabs. */
class HomeActivity : HostActivity(), FooterFragment.FooterListener {

    /** Told the result of one play started by startGame. */
    interface GamePlayListener {
        fun onPlayFinished(frames: Int, score: Long?)
    }

    interface MotionEventListener {
        fun onMotionEvent(motionEvent: MotionEvent?)
    }

    interface KeyEventListener {
        fun onKeyEvent(event: KeyEvent?)
    }

    /** Runs once the dialog container has faded out: closes the open dialog. */
    class PendingActionsTask(private val activity: HomeActivity) : () -> Unit {
        /**
         * Clears the field after dismissing, so later dialog calls start without a stale
         * reference; with no open dialog the safe call does nothing.
         */
        override fun invoke() {
            activity.dialog?.dismissFragment()
            activity.dialog = null
        }
    }

    /**
     * Wraps showMessage with a fixed text as a () -> Unit, so it can be passed around like the
     * other deferred UI actions.
     */
    class ShowMessageAction(private val activity: HomeActivity, private val message: String) : () -> Unit {
        override fun invoke() = activity.showMessage(message)
    }

    companion object {
        /** Hands the posted save's title and address to the system's share sheet. */
        fun shareSave(activity: HomeActivity, save: Save) {
            // The shared text is the save's title, a space, then a web address built from saveId;
            // a null chooser title still shows the system chooser.
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, "${save.title} https://www.arcade-host.example/saves/data.php?id=${save.saveId}")
            activity.startActivity(Intent.createChooser(intent, null))
        }
    }

    lateinit var rootContainer: View
    lateinit var dialogContainer: View
    /**
     * The open dialog fragment, or null. showMessage, showMessageDialog and showCm set it, and
     * PendingActionsTask clears it.
     */
    var dialog: BaseDialogFragment? = null
    /**
     * Set by showProgress and checked by runDelayedUi to decide whether to dismiss a progress
     * indicator first.
     */
    var progressFragment: Fragment? = null
    var cachedWidth = 0
    var cachedHeight = 0
    /**
     * Registered as a field initializer, so it is in place before the activity starts, as
     * registerForActivityResult requires.
     */
    val gamePlayLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), DispatchAdapter(this, 0))
    var game: Game? = null
    /**
     * The play id from the last successful play registration in downloadAndStart.
     */
    var sharedSaveId: Long? = null
    var gamePlayListener: GamePlayListener? = null
    /**
     * Single use: downloadAndStart reads it to pick the play type, then resets it to null.
     */
    var romMode: String? = null
    var logoutOnResume = false
    var motionEventListener: MotionEventListener? = null
    /**
     * While non-null, dispatchKeyEvent hands every key to this listener and nothing else sees it.
     */
    var keyEventListener: KeyEventListener? = null
    private lateinit var pageManager: PageManageFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        rootContainer = findViewById(R.id.home_root)
        dialogContainer = findViewById(R.id.dialog_container)
        dialogContainer.setOnClickListener(HomeClickHandler(this, HomeClickHandler.DO_CLICK_KIND_DIALOG_CONTAINER))
        rootContainer.viewTreeObserver.addOnGlobalLayoutListener(GlobalLayoutListener(this, 0))
        MobileAds.initialize(this, AdInitListener(this) {})

        pageManager = PageManageFragment()
        // Both fragments start on the Home page, so the footer's selected tab matches the root
        // page shown.
        pageManager.arguments = Bundle().apply { putInt("root", FooterPage.Home.value) }
        val footer = FooterFragment()
        footer.arguments = Bundle().apply { putInt("initialPage", FooterPage.Home.value) }
        footer.listener = this
        // One transaction adds both fragments; footer callbacks go to pageManager, which this
        // adds.
        supportFragmentManager.beginTransaction()
            .add(R.id.page_manager_container, pageManager)
            .add(R.id.footer_container, footer)
            .commit()
    }

    override fun onResume() {
        super.onResume()
        applyWindowState()
        // After a purchase the app starts again from the title screen.
        if (logoutOnResume) {
            startActivity(Intent(this, TitleActivity::class.java))
            finish()
            return
        }
        PicoPico.bgmPlayer.start()
        // A deep link (LaunchGameActivity / LaunchSaveDataActivity) left its id: open it once.
        val settings = SettingsStore(this)
        // Both ids are read and then reset to 0 before use, so a later resume does not open them
        // again; 0 means none. Example: launch_game_id 42 is read as 42 and stored as 0, and the
        // next onResume reads 0 and skips it.
        val gameId = settings.prefs?.getLong("launch_game_id", 0L) ?: 0L
        val saveId = settings.prefs?.getLong("launch_save_id", 0L) ?: 0L
        settings.update(SetLaunchGameId(0L))
        settings.update(SetLaunchSaveId(0L))
        if (gameId > 0) {
            // Only games in the login response are searched; an id not found there leads to the
            // 404 action.
            val game = PicoPico.postLoginResponse?.games?.firstOrNull { it.id == gameId }
            if (game == null) runDelayedUi(NavigateTo404Action(this)) else pushPage(GamePortalFragment.newInstance(game))
        }
        // A game id and a save id can both be handled in the same resume.
        if (saveId > 0) launchGame(saveId, GameFinishLogger())
    }

    override fun onPause() {
        PicoPico.bgmPlayer.pause()
        super.onPause()
    }

    /** Every UI step that follows a request first takes the progress indicator away. */
    override fun runDelayedUi(action: () -> Unit) {
        // Example: with a progress fragment shown, the action runs through DismissFragmentAction;
        // with none, it runs directly.
        super.runDelayedUi {
            if (progressFragment != null) DismissFragmentAction(this, action).invoke() else action()
        }
    }

    override fun onPageChanged(page: FooterPage) = pageManager.changeRootPage(page)

    /**
     * Back and close from the footer both lead to handleBack.
     */
    override fun onBack() = handleBack(true)

    override fun onClose() = handleBack(true)

    override fun onBackPressed() = handleBack(true)

    override fun onGenericMotionEvent(event: MotionEvent?): Boolean {
        // The listener only observes; the default handling still decides the return value.
        motionEventListener?.onMotionEvent(event)
        return super.onGenericMotionEvent(event)
    }

    /** While a key listener is set (gamepad key assignment), every key goes to it alone. */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // Returning true marks the key as handled, so views and the default dispatch never receive
        // it.
        val listener = keyEventListener ?: return super.dispatchKeyEvent(event)
        listener.onKeyEvent(event)
        return true
    }

    fun showProgress() {
        // Because this goes through runDelayedUi, a progress fragment already shown goes to
        // DismissFragmentAction before the new one is added.
        runDelayedUi {
            val fragment = ProgressFragment()
            progressFragment = fragment
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commit()
        }
    }

    fun showMessage(text: String) {
        // Makes the container visible at alpha 0 and fades it to 1 over 300 ms before the dialog
        // is created.
        ViewAnimations.animate(dialogContainer, View.VISIBLE, 0f, dialogContainer, 300L).alpha(1f)
        dialog = ErrorDialog.newInstance(this, text)
    }

    fun showApiError(code: Int) {
        // Example: 401 gives the invalid session text, 502 and 503 both give the maintenance text,
        // and -1 or any unlisted code gives the communication error.
        val message = when (code) {
            HttpURLConnection.HTTP_UNAUTHORIZED -> R.string.invalid_session_error
            HttpURLConnection.HTTP_PAYMENT_REQUIRED -> R.string.need_premium_error
            HttpURLConnection.HTTP_GONE -> R.string.account_gone_error
            HttpURLConnection.HTTP_BAD_GATEWAY, HttpURLConnection.HTTP_UNAVAILABLE -> R.string.maintenance_error
            else -> R.string.communication_error
        }
        showMessage(getString(message))
    }

    /**
     * -1 is not an HTTP status, so it always falls to the else branch.
     */
    fun showCommunicationError() = showApiError(-1)

    /** Asks a yes/no question; the answer reaches listener after the dialog container has faded out. */
    fun showMessageDialog(message: String, listener: ConfirmDialog.Listener) {
        ViewAnimations.animate(dialogContainer, View.VISIBLE, 0f, dialogContainer, 300L).alpha(1f)
        dialog = ConfirmDialog.create(this, message, getString(android.R.string.ok),
            getString(android.R.string.cancel), true, ConfirmDialogCallback(this, listener))
    }

    fun pushPage(fragment: Fragment?) {
        // A null fragment is ignored.
        fragment ?: return
        runDelayedUi(PushPageAction(pageManager, fragment))
    }

    /** Takes the top page off the stack; the root page of a tab stays. Pages always slide out. */
    fun handleBack(@Suppress("UNUSED_PARAMETER") animate: Boolean) {
        // The animate flag is not read; one page is popped only when the stack holds more than
        // one.
        if (pageManager.pageStack.size > 1) runDelayedUi(PopPageAction(pageManager))
    }

    fun startGame(game: Game, saveData: File?, lpfs: File?, movieFrames: Int?, afterFrames: Int?, keyMask: Int?,
                  previousScore: Int?, movieLength: Int?, listener: GamePlayListener) {
        // Stored on the activity so the play callbacks and the result launcher can reach the game
        // and the listener.
        this.game = game
        gamePlayListener = listener
        downloadAndStart(saveData, lpfs, movieFrames, afterFrames, keyMask, previousScore, movieLength)
    }

    /**
     * Registers a play of [game] (a rewarded-ad play as its romMode type), then starts the player
     * with the ROM, loading it first when it is not in memory.
     */
    fun downloadAndStart(saveData: File?, lpfs: File?, movieFrames: Int?, afterFrames: Int?, keyMask: Int?,
                         previousScore: Int?, movieLength: Int?) {
        val game = game ?: return
        val service = PicoPico.api.service
        // A non-null romMode selects the typed play call. It is cleared right away, so the next
        // play is a plain one even if this request fails.
        val call = romMode?.let { service.postPlayType(game.id, it) } ?: service.postPlay(game.id)
        romMode = null
        // The progress indicator goes up before the request; the callback's runDelayedUi removes
        // it before any result is shown.
        showProgress()
        call.enqueue(ApiCallback { code: Int, response: PostPlayResponse? ->
            runDelayedUi {
                if (response == null) {
                    showApiError(code)
                } else {
                    sharedSaveId = response.playId
                    // A ROM already in memory starts the player at once; otherwise loadRom runs
                    // first and RomLoadedHandler starts the player.
                    if (game.rom != null) {
                        LaunchPlayerAction(response.playId, saveData, lpfs, movieFrames, afterFrames, keyMask,
                            previousScore, movieLength, this, game).invoke()
                    } else {
                        PicoPico.api.loadRom(this, game, RomLoadedHandler(response.playId, saveData, lpfs, movieFrames,
                            afterFrames, keyMask, previousScore, movieLength, this, game))
                    }
                }
            }
        })
    }

    /** Plays a posted save or movie: fetches the save, then downloads its data and starts the game. */
    fun launchGame(saveId: Long, listener: GamePlayListener) {
        showProgress()
        PicoPico.api.fetchSave(saveId) { code, save ->
            val game = save?.game
            // The branches are tried in order: no save leads to a page for the returned code, a
            // save without a game to 404, and a paid game with no purchase in progress to 402.
            // Only the remaining case downloads the save data.
            when {
                save == null -> runDelayedUi(NavigateToCodeAction(code, this))
                game == null -> runDelayedUi(NavigateTo404Action(this))
                !game.isFree && !PicoPico.purchaseInProgress -> runDelayedUi(NavigateTo402Action(this))
                else -> AcquireSaveDataRequest(PicoPico.api, save, DownloadCompleteAction(this, save, game, listener)).invoke()
            }
        }
    }

    /** Offers a game that is neither free nor paid for: subscribe, or play after a video ad. */
    fun showCm(game: Game) {
        // The same 300 ms fade-in as the other dialogs, run before the offer dialog is built.
        ViewAnimations.animate(dialogContainer, View.VISIBLE, 0f, dialogContainer, 300L).alpha(1f)
        val cmDialog = CmPlayDialog()
        cmDialog.arguments = Bundle().apply { putString("game_name", game.name) }
        cmDialog.manager = supportFragmentManager
        // Both choices first fade the container out through afterDialog, then push the premium
        // page or load a rewarded ad.
        cmDialog.listener = object : CmPlayDialog.CmPlayListener {
            override fun onSubscription() = afterDialog { pushPage(JoinPremiumFragment()) }

            override fun onVideoAd() = afterDialog(RewardedAdLoader(this@HomeActivity, game))
        }
        // The dialog is shown through a deferred action, but the field is set at once, so
        // PendingActionsTask can close it.
        runDelayedUi(ReplaceDialogAction(this, cmDialog))
        dialog = cmDialog
    }

    private fun afterDialog(action: () -> Unit) {
        // The container fades over 300 ms and the action runs from ViewFadeRunnable only when the
        // animation ends.
        CommonUtils.animateView(3, dialogContainer, 300L, 0f).withEndAction(ViewFadeRunnable(dialogContainer, action, 1))
    }
}
