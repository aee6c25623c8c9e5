/*
 * Runs the title screen and the login sequence that leads away from it. onCreate binds the views.
 * The first onResume loads the volume settings, sets up the click listeners and starts a 16 ms
 * daemon timer; every onResume also checks for a pending launch save or game ID. startLogin first
 * checks that the license was agreed and whether an account exists. The login then runs in stages:
 * queryPicoPlanSku, checkSubscriptionPurchase, loginToServer, receipt validation and
 * finishTitleAndLaunchHome, with listener objects passed into the billing and API calls. Failures
 * show a restart dialog in dialogContainer through showErrorDialog or showPlayStopError, and
 * enableTouch dismisses it and makes the touch area respond again.
 */
package net.oblelix.activity.title

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetailsParams
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

import app.settings.SettingsStore
import app.settings.SetUserSecret
import app.settings.SetUserId

import java.net.HttpURLConnection
import java.util.ArrayList
import java.util.Timer

import app.title.listeners.AnimateBackgroundAction
import app.title.listeners.DialogActionListener
import app.title.listeners.MaintenanceRestartListener
import app.cache.ViewFadeRunnable
import app.title.listeners.PurchaseHandler
import app.title.listeners.ReceiptVerificationCallback
import app.title.listeners.TitleActionRunnable
import app.title.listeners.TitleClickListener
import app.title.listeners.TitleTimerTask
import app.title.listeners.UpdateRestartListener

import app.title.listeners.AttachFragmentAction
import config.AppConfig
import app.anim.ViewAnimations
import app.util.CommonUtils
import app.home.callbacks.GlobalLayoutListener
import app.compat2.SwitchRunnable
import app.dialog.AccountDialog
import app.dialog.BaseDialogFragment
import app.dialog.RestartErrorDialog
import app.dialog.ShowAccountDialogAction

import app.api.ApiCallback
import app.api.ReceiptValidationCallback
import app.api.RegisterResponseHandler
import app.api.LoginResponseHandler

import app.base.HostActivity

import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.api.model.user.PostLoginResponse
import net.oblelix.api.model.user.UserValidationData

// A content interface of app title
class TitleActivity : HostActivity() {

    /**
     * Overlay that hosts every error and account dialog; each one first fades this view to full
     * opacity over 300 ms.
     */
    lateinit var dialogContainer: View
    lateinit var root: View
    lateinit var touchArea: View
    /**
     * The eight logo views in layout order; animateLogoText indexes into this list, so any index
     * outside 0 to 7 throws.
     */
    lateinit var logoTexts: ArrayList<View>
    lateinit var tapToStart: View
    lateinit var characters: ImageView
    lateinit var background0: View
    lateinit var background1: View
    lateinit var versionText: TextView
    lateinit var showLicenseAgain: Button
    /**
     * Fragment to take down after login stages; removeFragment clears it once the removal
     * transaction is committed.
     */
    var currentFragment: Fragment? = null
    /**
     * Dialog currently shown, kept so that enableTouch can dismiss it before touch input is
     * re-armed.
     */
    var dialog: BaseDialogFragment? = null
    /**
     * Stays null until the first onResume creates it, which is why most reads go through safe
     * calls with fallback defaults.
     */
    var preferences: SettingsStore? = null
    /**
     * Set to false by finishTitleAndLaunchHome; from then on onPause leaves the background music
     * playing.
     */
    var isActive = true
    var retryCount = 0
    var sequenceIndex = 0
    var animating = false
    /**
     * Upward offset for the logo animation: -30 dp converted to pixels once, when the activity is
     * constructed.
     */
    val logoTranslationY = PicoPico.sizeUtility.dpToPx(-30.0)
    /**
     * Holds the 16 ms timer started in onResume; it is cancelled in onDestroy and when the title
     * fades out.
     */
    var loginTimer: Timer? = null
    var timerOffset: Long = 0
    /**
     * Set by startLogin; it shortens each logo animation from 220 ms to 150 ms.
     */
    var isQuickTransition = false
    /**
     * Guards the one-time setup in onResume so that returning to the activity does not register
     * listeners or start timers again.
     */
    var hasInitialized = false

    companion object {
        const val NO_ERROR_CODE = 0

        // Enable touch
        fun enableTouch(activity: TitleActivity) {
            // The dialog is dismissed and cleared before the touch area's click listener is
            // installed again, so no stale dialog stays referenced.
            activity.dialog?.dismissFragment()
            activity.dialog = null
            activity.touchArea.setOnClickListener(
                TitleClickListener(activity, 1)
            )
        }

        /**
         * Moves one logo view up by logoTranslationY and sets SwitchRunnable as its end action,
         * passing the same index along.
         */
        fun animateLogoText(activity: TitleActivity, index: Int) {
            val logoText = activity.logoTexts[index]
            val animator = ViewCompat.animate(logoText)
            animator.setDuration(if (activity.isQuickTransition) 150L else 220L)
            animator.translationY(activity.logoTranslationY.toFloat())
            animator.withEndAction(SwitchRunnable(index, 4, activity))
        }

        /**
         * Maps a result code to an error dialog. Codes 1 and 2 are in-app codes that sit next to
         * HTTP codes: for example, 503 gives the maintenance message with a restart listener, 410
         * gives the account-gone message, and any code without a case (such as 500) falls to the
         * generic communication error. Only the maintenance and update cases pass a listener and
         * true.
         */
        fun showErrorDialog(activity: TitleActivity, responseCode: Int) {
            when (responseCode) {
                1 -> {
                    ViewAnimations.animate(activity.dialogContainer, View.VISIBLE, 0.0F, activity.dialogContainer, 300).alpha(1.0F)
                    activity.dialog = RestartErrorDialog.ErrorDialogFactory.create(
                        activity,
                        activity.resources.getString(R.string.unsupported_error),
                        false,
                        null
                    )
                }
                HttpURLConnection.HTTP_GONE -> {
                    ViewAnimations.animate(activity.dialogContainer, View.VISIBLE, 0.0F, activity.dialogContainer, 300).alpha(1.0F)
                    activity.dialog = RestartErrorDialog.ErrorDialogFactory.create(
                        activity,
                        activity.resources.getString(R.string.account_gone_error),
                        false,
                        null
                    )
                }
                HttpURLConnection.HTTP_BAD_GATEWAY,
                HttpURLConnection.HTTP_UNAVAILABLE -> {
                    ViewAnimations.animate(activity.dialogContainer, View.VISIBLE, 0.0F, activity.dialogContainer, 300).alpha(1.0F)
                    activity.dialog = RestartErrorDialog.ErrorDialogFactory.create(
                        activity,
                        activity.resources.getString(R.string.maintenance_error),
                        true,
                        MaintenanceRestartListener(activity)
                    )
                }
                // loginToServer uses this code when the server requires a newer app version.
                2 -> {
                    ViewAnimations.animate(activity.dialogContainer, View.VISIBLE, 0.0F, activity.dialogContainer, 300).alpha(1.0F)
                    activity.dialog = RestartErrorDialog.ErrorDialogFactory.create(
                        activity,
                        activity.resources.getString(R.string.need_update_error),
                        true,
                        UpdateRestartListener(activity)
                    )
                }
                else -> {
                    ViewAnimations.animate(activity.dialogContainer, View.VISIBLE, 0.0F, activity.dialogContainer, 300).alpha(1.0F)
                    activity.dialog = RestartErrorDialog.ErrorDialogFactory.create(
                        activity,
                        activity.resources.getString(R.string.communication_error),
                        false,
                        null
                    )
                }
            }
        }
    }

    @SuppressLint("")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reads the analytics instance; the value is discarded.
        Firebase.analytics

        // Enable hardware acceleration
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )

        setContentView(R.layout.activity_title)

        dialogContainer = findViewById(R.id.dialog_container)
        root = findViewById(R.id.main_view)
        touchArea = findViewById(R.id.touch_area)
        logoTexts = arrayListOf(
            findViewById(R.id.logo0),
            findViewById(R.id.logo1),
            findViewById(R.id.logo2),
            findViewById(R.id.logo3),
            findViewById(R.id.logo4),
            findViewById(R.id.logo5),
            findViewById(R.id.logo6),
            findViewById(R.id.logo7)
        )
        tapToStart = findViewById(R.id.tap_to_start)
        characters = findViewById(R.id.characters)
        background0 = findViewById(R.id.bg0)
        background1 = findViewById(R.id.bg1)
        versionText = findViewById(R.id.version)
        showLicenseAgain = findViewById(R.id.show_license_again)
    }

    override fun onResume() {
        super.onResume()

        // Music restarts on every resume, not just the first one, which pairs with the pause in
        // onPause.
        PicoPico.bgmPlayer.start()

        applyWindowState()

        if (!hasInitialized) {
            hasInitialized = true

            preferences = SettingsStore(this)
            // The stored volume is a 0–100 value scaled to the player's 0.0–1.0 range: a stored 50
            // becomes 0.5 on both channels, and a missing store gives 1.0.
            val bgmVolume = preferences?.getBgmVolume() ?: 100
            PicoPico.bgmPlayer.setVolume(
                bgmVolume * 1.0f / 100,
                bgmVolume * 1.0f / 100
            )
            // The sound effect volume stays on the 0–100 scale and defaults to 100 when no value
            // is stored.
            PicoPico.soundVolume = preferences?.prefs?.getInt(
                "volume_se", 100
            ) ?: 100

            dialogContainer.setOnClickListener(
                TitleClickListener(
                    this,
                    0
                )
            )

            // Registers a layout listener on the root view tree; it is called after layout passes
            // of the inflated views.
            root.viewTreeObserver.addOnGlobalLayoutListener(GlobalLayoutListener(this, 3))

            versionText.text = "Version 2023.08.31"
            showLicenseAgain.visibility = View.GONE
            touchArea.setOnClickListener(TitleClickListener(this, 1))
            tapToStart.alpha = 1.0f

            // The daemon timer runs TitleTimerTask about every 16 ms, roughly 60 times a second,
            // and does not keep the process alive.
            val animationRunnable = AnimateBackgroundAction(this)
            val timer = Timer(true).also {
                it.schedule(
                    TitleTimerTask(this, animationRunnable),
                    16L,
                    16L
                )
            }
            loginTimer = timer
        }

        // Both IDs default to 0 when missing, and both are null if preferences were never created.
        val launchSaveId = preferences?.prefs?.getLong(
            "launch_save_id", 0
        )
        val launchGameId = preferences?.prefs?.getLong(
            "launch_game_id", 0
        )

        // When TitleActivity starts for open launch save
        if (launchSaveId != null && 0 < launchSaveId || launchGameId != null && 0 < launchGameId) {
            if (AppConfig.DEBUG) Log.d(
                "PicoPico",
                "Start implicit login for open launch save ID: $launchSaveId or game ID: $launchGameId"
            )

            // Posted through runOnUiThread because this step may touch views.
            runOnUiThread(TitleActionRunnable(this, 0))
        }
    }

    override fun onPause() {
        // Once the title has begun finishing, the music is left playing through the screen change.
        if (isActive) {
            PicoPico.bgmPlayer.pause()
        }
        super.onPause()
    }

    /** A title screen left before the login finished still has its background timer running. */
    override fun onDestroy() {
        // Cancelling here stops TitleTimerTask from touching this activity's views after it is
        // destroyed.
        loginTimer?.cancel()
        loginTimer = null
        super.onDestroy()
    }

    fun removeFragment() {
        // currentFragment is read inside the deferred block, so a second call that runs after the
        // first finds null and does nothing.
        runDelayedUi {
            val fragment = currentFragment
            if (fragment != null) {
                supportFragmentManager.beginTransaction().let {
                    it.remove(fragment)
                    it.commit()
                }
                currentFragment = null
            }
        }
    }

    /**
     * If the subscription SkuDetails are already cached, the query is skipped and the chain moves
     * straight to the purchase check. Otherwise PurchaseHandler receives the asynchronous result
     * for the "all_games" subscription.
     */
    fun queryPicoPlanSku() {
        if (AppConfig.DEBUG) Log.d("PicoPico", "Login Ph.2: get SkuDetails")

        if (null != PicoPico.skuDetails) {
            if (AppConfig.DEBUG) Log.d("PicoPico", "SkuDetails is ready")

            checkSubscriptionPurchase()
        } else {
            if (AppConfig.DEBUG) Log.d(
                "PicoPico",
                "query a SkuDetails of subscription (PICO PLAN)"
            )

            PicoPico.billing.querySkuDetailsAsync(
                SkuDetailsParams.newBuilder()
                    .setSkusList(arrayListOf("all_games"))
                    .setType(BillingClient.SkuType.SUBS)
                    .build(),
                PurchaseHandler(this)
            )
        }
    }

    /**
     * This stage needs the cached SkuDetails. Without them, the pending fragment is removed and
     * the play-stop error is shown in place of the purchase query.
     */
    fun checkSubscriptionPurchase() {
        if (AppConfig.DEBUG) Log.d("PicoPico", "Login Ph.3: check subscription purchase record")

        if (null != PicoPico.skuDetails) {
            PicoPico.billing.queryPurchasesAsync(
                BillingClient.SkuType.SUBS,
                PurchaseHandler(this)
            )
        } else {
            removeFragment()

            showPlayStopError()
        }
    }

    /**
     * A missing or zero stored user_id means a registration call runs first; preferences being
     * null counts as already registered. After a successful registration this method calls itself,
     * and that second pass reads the stored ID again and goes on to log in.
     */
    fun loginToServer() {
        if (AppConfig.DEBUG) Log.d("PicoPico", "Login Ph.4: login to PicoPico server")

        val shouldRegisterUser = preferences?.let {
            0L == (it.prefs?.getLong("user_id", 0) ?: 0L)
        } ?: false

        val api = PicoPico.api.service

        // Make PostLoginCallback
        val postLoginResponse: (Int) -> Unit = {
            removeFragment()

            if (HttpURLConnection.HTTP_OK == it) {
                if (AppConfig.DEBUG) Log.d("PicoPico", "Login succeed")

                if (AppConfig.DEBUG) Log.d("PicoPico", "Current app version: 2023.08.31")

                if (AppConfig.DEBUG) Log.d(
                    "PicoPico",
                    "Require app version: ${PicoPico.postLoginResponse?.versions?.requireAppVersion}"
                )

                if (isVersionValid(PicoPico.postLoginResponse)) {
                    if (AppConfig.DEBUG) Log.d("PicoPico", "Login Ph.5: validate receipt")

                    // A missing receipt ends the login at once with the purchase state reset.
                    // Otherwise validation is enqueued, and ReceiptVerificationCallback continues
                    // the chain.
                    val receipt = PicoPico.receipt

                    if (null == receipt) {
                        if (AppConfig.DEBUG) Log.d("PicoPico", "receipt not exist")

                        PicoPico.purchaseInProgress = false
                        PicoPico.receipt = null
                        finishTitleAndLaunchHome()
                    } else {
                        val api2 = PicoPico.api

                        api2.service.postReceiptsValidates(receipt).enqueue(
                            ApiCallback(
                                ReceiptValidationCallback(
                                    ReceiptVerificationCallback(this, receipt)
                                )
                            )
                        )
                    }
                } else {
                    if (AppConfig.DEBUG) Log.d("PicoPico", "Need update")

                    // Need update
                    showErrorDialog(this, 2)
                }
            } else {
                if (AppConfig.DEBUG) Log.e("PicoPico", "Login failed")
                showErrorDialog(this, it)
            }
        }

        if (shouldRegisterUser) {
            // Register new user to server
            api.postRegister().enqueue(
                ApiCallback(
                    RegisterResponseHandler { responseCode: Int, data: UserValidationData? ->
                        removeFragment()

                        if (HttpURLConnection.HTTP_CREATED == responseCode) {
                            if (AppConfig.DEBUG) Log.d("PicoPico", "Register succeed")

                            // Both the ID and the secret must be saved before the recursive call,
                            // because the login branch reads them back from preferences.
                            preferences?.update(SetUserId(data!!.id))
                            preferences?.update(SetUserSecret(data!!.secret))
                            loginToServer()
                        } else {
                            if (AppConfig.DEBUG) Log.e("PicoPico", "Register failed")
                            showErrorDialog(this, responseCode)
                        }
                    }
                )
            )
        } else {
            // Already user
            val userId = preferences!!.prefs?.getLong("user_id", 0) ?: 0
            val userSecret = preferences!!.prefs?.getString("user_secret", "")!!

            if (AppConfig.DEBUG) Log.d("PicoPico", "Login with userId: $userId")

            val userIdHash = (System.currentTimeMillis() / (24 * 60 * 60 * 1000)) % 3

            api.postLogin(
                UserValidationData(
                    id = userId,
                    secret = userSecret
                )
            ).enqueue(
                ApiCallback(LoginResponseHandler(postLoginResponse))
            )
        }
    }

    /**
     * Returns false when there is no response or no required version. Both version strings are
     * split on '.', and only the parts both have are compared, pair by pair, as strings; the first
     * pair that differs decides. For example, parts 1.3 against a required 1.4 give false at the
     * second part. If every shared part is equal, the result is true, even when the required
     * version has more parts.
     */
    private fun isVersionValid(postLoginResponse: PostLoginResponse?): Boolean {
        return postLoginResponse?.versions?.requireAppVersion?.let { requireAppVersion ->
            val requiredVersion = requireAppVersion.split('.').toTypedArray()
            val currentVersion = "2023.08.31".split('.').toTypedArray()
            val min = if (currentVersion.size < requiredVersion.size) {
                currentVersion.size
            } else {
                requiredVersion.size
            }

            // Compares each version part as a string
            for (index in 0 until min) if (currentVersion[index] < requiredVersion[index]) {
                if (AppConfig.DEBUG) Log.d("PicoPico", "detected an invalid version")

                return false
            } else if (currentVersion[index] > requiredVersion[index]) {
                if (AppConfig.DEBUG) Log.d("PicoPico", "detected a valid version")

                return true
            }
            if (AppConfig.DEBUG) Log.d("PicoPico", "detected a latest version")

            true
        } ?: false
    }

    fun finishTitleAndLaunchHome() {
        if (AppConfig.DEBUG) Log.d("PicoPico", "Login Ph.6: finish TitleActivity and launch HomeActivity")

        // Cleared before the fade so that an onPause during the transition does not stop the
        // music.
        isActive = false

        // Register transition animation
        ViewCompat.animate(root).let ay@{
            it.setDuration(300)
            it.alpha(0.0f)
            it.withEndAction(
                ViewFadeRunnable(
                    root,
                    fun() {
                        loginTimer?.cancel()
                        loginTimer?.purge()
                        loginTimer = null
                        timerOffset = 0

                        Handler(Looper.getMainLooper()).postDelayed(TitleActionRunnable(this, 2), 500L)
                    },
                    1
                )
            )
        }
    }

    fun showPlayStopError() {
        // Unlike the other error dialogs, this restart closes only the dialog: it fades
        // dialogContainer out and then calls enableTouch, so the user can tap to try again.
        ViewAnimations.animate(dialogContainer, View.VISIBLE, 0f, dialogContainer, 300).alpha(1.0f)
        dialog = RestartErrorDialog.ErrorDialogFactory.create(
            this,
            resources.getString(R.string.play_stop_error),
            true,
            object : RestartErrorDialog.RestartListener {
                override fun onRestart() {
                    CommonUtils.animateView(
                        3,
                        dialogContainer,
                        300,
                        0.0f
                    ).withEndAction(
                        ViewFadeRunnable(
                            dialogContainer,
                            fun() {
                                enableTouch(this@TitleActivity)
                            },
                            1
                        )
                    )
                }
            }
        )
    }

    /**
     * Returns silently unless the license flag is stored as true. With hasAccount set and no
     * stored user ID, it shows AccountDialog and stops there; when hasAccount is false, that check
     * is skipped entirely.
     */
    fun startLogin(hasAccount: Boolean) {
        val isLicenseAgreed = preferences?.prefs?.getBoolean(
            "license_agreement_2020_11_07", false
        ) ?: false
        if (!isLicenseAgreed) {
            if (AppConfig.DEBUG) Log.w(
                "PicoPico",
                "Cannot start login (license agreement was not checked)"
            )

            return
        }

        if (hasAccount) {
            val shouldRegisterUser = preferences?.let {
                0L == (
                    it.prefs?.getLong(
                        "user_id", 0
                    ) ?: 0L
                )
            } ?: false

            // If account information does not found on initial launch
            if (shouldRegisterUser) {
                ViewAnimations.animate(dialogContainer, View.VISIBLE, 0f, dialogContainer, 300).alpha(1.0f)
                val listener = DialogActionListener(this)
                PicoPico.Globals.playSoundEffect(2)
                // The dialog is saved in the dialog field before it is shown through runDelayedUi,
                // so enableTouch can dismiss it later.
                dialog = AccountDialog().also {
                    it.listener = listener
                    it.manager = supportFragmentManager

                    runDelayedUi(
                        ShowAccountDialogAction(this, it)
                    )
                }

                return
            }
        }

        // Clearing the listener makes further taps do nothing while login starts; enableTouch
        // installs it again after an error.
        touchArea.setOnClickListener(null)
        runDelayedUi(
            AttachFragmentAction(this)
        )

        isQuickTransition = true

        PicoPico.Globals.playSoundEffect(8)
        // Runs on a background task so that the 1500 ms wait does not block the UI thread; the
        // next step is then posted back with runOnUiThread.
        PicoPico.submitTask {
            Thread.sleep(1500L)
            runOnUiThread(TitleActionRunnable(this, 6))
        }
    }
}
