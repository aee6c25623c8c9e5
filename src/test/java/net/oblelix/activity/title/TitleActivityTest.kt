/*
 * Robolectric tests that drive TitleActivity from launch through the licence dialog, the account
 * dialog, login, the Play billing lookup and the error dialogs until it starts HomeActivity. They
 * share static state on PicoPico (api, postLoginResponse, skuDetails, purchaseInProgress), the
 * app's "settings" preferences and PlayStoreStandIn.purchases, so reset() and title() rewrite much
 * of it before each case. The helpers keep a fixed order: settings are committed before the
 * activity is built, until() then advances the paused main looper in 50 ms steps so posted work
 * and the server's answers are handled, and shown() or next() wait on the outcome.
 */
package net.oblelix.activity.title

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.api.PicoApiClient
import app.dialog.AccountDialog
import app.dialog.RestartErrorDialog
import app.dialog.LicenseAgreementDialog
import app.dialog.OAuthDialog
import app.settings.ApiConfig
import app.title.listeners.BillingSetupListener
import app.title.listeners.PurchaseHandler
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PlayStoreStandIn
import com.android.billingclient.api.Purchase
import java.time.Duration
import kotlin.jvm.internal.Ref
import net.oblelix.AndroidStart
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.niconico.PostNiconicoLinksRequest
import net.oblelix.api.model.twitch.PostTwitchLinksRequest
import net.oblelix.api.model.user.UserValidationData
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TitleActivityTest {
    /**
     * A getter, so every read opens the app's "settings" file afresh; the title keeps the licence
     * flag and the stored account there, and tests read user_id back from it after a login.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)

    @Before
    fun reset() {
        // Runs before every test; the two nulls clear a login answer and a product lookup that an
        // earlier test left on PicoPico, so later assertions on them only see this test's results.
        AndroidStart.prepare(RuntimeEnvironment.getApplication())
        PicoPico.skuDetails = null
        PicoPico.postLoginResponse = null
    }

    @Test
    fun startsThroughPicoPicoShowsTheTitleAndAnimates() {
        val app = RuntimeEnvironment.getApplication()
        // The test application is PicoPico itself, so the activity runs inside the app's own
        // Application class.
        assertTrue(app is PicoPico)
        AndroidStart.prepare(app)
        assertNotNull(PicoPico.api)

        val activity = Robolectric.buildActivity(TitleActivity::class.java).setup().get()
        // Runs the main-looper tasks queued while the activity was set up, so the views checked
        // next are filled in.
        shadowOf(Looper.getMainLooper()).idle()
        // The errors test rewrites this same version string in the server's answer to raise the
        // update dialog.
        assertEquals("Version 2023.08.31", activity.versionText.text.toString())
        assertEquals(View.GONE, activity.showLicenseAgain.visibility)
        assertEquals(8, activity.logoTexts.size)
        assertEquals(R.id.dialog_container, activity.dialogContainer.id)

        val x0 = activity.background0.x
        // the 16 ms timer runs on its own thread and posts each tick to the UI thread
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        // At one tick per 16 ms, 300 ms gives about 18 ticks; asking only for more than 3 leaves
        // room for a slow worker thread.
        assertTrue("ticks ${activity.timerOffset}", activity.timerOffset > 3)
        assertTrue(activity.background0.x != x0)
        // Stopped so its ticks do not carry on past this test.
        activity.loginTimer?.cancel()
    }

    /** Runs the UI (its clock going on) and the server's answers until [done] holds. */
    private fun until(done: () -> Boolean) = AndroidStart.waitFor(20000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

    /**
     * Starts the title on a device whose settings hold the agreed licence and [settings]. Its animation
     * timer (tested above) is stopped: its ticks, posted in real time, would race the paused looper's clock.
     */
    private fun title(agreed: Boolean = true, settings: SharedPreferences.Editor.() -> Unit = {}): TitleActivity {
        // Kotlin's apply runs the caller's extra puts on the same editor after the licence flag,
        // and commit writes them before the activity below is created; clear() first drops what an
        // earlier test stored.
        prefs.edit().clear().putBoolean("license_agreement_2020_11_07", agreed).apply(settings).commit()
        return Robolectric.buildActivity(TitleActivity::class.java).setup().get().also { it.loginTimer?.cancel() }
    }

    /** An account registered on the stand-in server before. */
    private fun account(): UserValidationData = PicoPico.api.service.postRegister().execute().body()!!.created

    /** The title on a device that holds an account. */
    private fun titleWithAccount(more: SharedPreferences.Editor.() -> Unit = {}): TitleActivity {
        // Registered through PicoPico.api's service; its id and secret then go into the settings
        // as the stored account.
        val account = account()
        return title { putLong("user_id", account.id).putString("user_secret", account.secret).more() }
    }

    private inline fun <reified T : Fragment> TitleActivity.shown(): T {
        // Waits until a T fragment has a view, since one that is added but not yet created has
        // nothing to click; single() then fails the test if two T fragments are present.
        until { supportFragmentManager.fragments.any { it is T && it.view != null } }
        return supportFragmentManager.fragments.filterIsInstance<T>().single()
    }

    /** The activity the title went on to, once it is started. */
    private fun TitleActivity.next(): Intent {
        // Only peeks, so the intent stays queued for the nextStartedActivity read below, which
        // takes it off.
        until { shadowOf(this).peekNextStartedActivity() != null }
        return shadowOf(this).nextStartedActivity
    }

    /** Puts [server] between the app and the stand-in server (answers only a test gives). */
    private fun answer(server: Interceptor) {
        // Builds a client from PicoPico.client's settings plus the interceptor and replaces
        // PicoPico.api, so every later call in the test goes through it until the field is set
        // again.
        PicoPico.api = PicoApiClient(ApiConfig.baseUrl, PicoPico.client.newBuilder().addInterceptor(server).build())
    }

    @Test
    fun licenceComesFirstAndAgreeingArmsTapToStart() {
        // With the licence not agreed, tapping the start area or the dialog container must do
        // nothing but keep the licence dialog open.
        val a = title(agreed = false)
        val licence = a.shown<LicenseAgreementDialog>()
        val terms = licence.requireView().findViewById<WebView>(R.id.web_view)
        assertEquals("file:///android_asset/terms_of_service_en.html", shadowOf(terms).lastLoadedUrl)
        a.touchArea.performClick()
        a.dialogContainer.performClick()
        // One pass lets any reaction to the two taps run before the check that none happened.
        until { true }
        assertTrue(a.supportFragmentManager.fragments.none { it is AccountDialog })
        assertSame(licence, a.dialog)

        // Agreeing stores the licence flag; only after that does a tap on the start area open the
        // account dialog.
        licence.requireView().findViewById<View>(R.id.agree).performClick()
        until { prefs.getBoolean("license_agreement_2020_11_07", false) }
        a.touchArea.performClick()
        a.shown<AccountDialog>()
    }

    @Test
    fun createNewAccountRegistersThenLogsIn() {
        val a = title()
        a.touchArea.performClick()
        a.shown<AccountDialog>().requireView().findViewById<View>(R.id.create_new_account).performClick()
        // Returns only once the title has started its next activity, after registering and logging
        // in.
        a.next()
        val id = prefs.getLong("user_id", 0)
        // The defaults 0 and empty string mean nothing was stored, so both checks show the new
        // account was saved.
        assertTrue(id > 0 && prefs.getString("user_secret", "")!!.isNotEmpty())
        assertEquals(id, PicoPico.postLoginResponse!!.my.id)
    }

    @Test
    fun storedAccountLogsInAndItsSessionGoesWithLaterCalls() {
        val a = titleWithAccount()
        a.touchArea.performClick()
        a.next()
        val id = prefs.getLong("user_id", 0)
        assertEquals(id, PicoPico.postLoginResponse!!.my.id)
        // Called with only the id, so the 200 relies on the session from the title's login going
        // with the call.
        assertEquals(200, PicoPico.api.service.getUser(id).execute().code())
    }

    @Test
    fun billingLookupAndReceiptCheckThenHome() {
        val a = titleWithAccount()
        val calls = mutableListOf<String>()
        // Records the path of each request the app sends and passes it on to the server unchanged.
        answer { calls += it.request().url.encodedPath; it.proceed(it.request()) }
        // An owned purchase of all_games in the shared static list; the finally below empties it
        // so later tests see an unpaid store.
        PlayStoreStandIn.purchases += Purchase("""{"productId":"all_games","purchaseToken":"t","autoRenewing":true}""", "s")
        PicoPico.purchaseInProgress = true
        try {
            a.touchArea.performClick()
            val home = a.next()
            assertEquals(HomeActivity::class.java.name, home.component!!.className)
            // CLEAR_TOP is checked by masking, since other flags may be set alongside it.
            assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
            assertTrue(a.isFinishing)
        } finally {
            PlayStoreStandIn.purchases.clear()
        }
        // The stub BillingClient titles each product with its own id, hence all_games.
        assertEquals("all_games", PicoPico.skuDetails!!.title)
        // Exactly two server calls, in this order: the login, then the receipt check.
        assertEquals(listOf("/v1.0/users/login", "/v1.0/receipts/validates"), calls)
        assertFalse(PicoPico.purchaseInProgress)
        assertNull(PicoPico.receipt)
    }

    @Test
    fun errorsShowTheirDialogAndTapToStartRestarts() {
        val a = titleWithAccount()
        val api = PicoPico.api
        // Triggers an error, checks the RestartErrorDialog shows the expected string, then taps
        // the container and waits for the dialog to close, so the next case starts with none open.
        fun shows(message: Int, cause: () -> Unit) {
            cause()
            val dialog = a.shown<RestartErrorDialog>()
            assertEquals(a.getString(message), dialog.requireView().findViewById<TextView>(R.id.message).text.toString())
            a.dialogContainer.performClick()
            until { a.supportFragmentManager.fragments.none { it is RestartErrorDialog } }
        }
        // Answers every request itself with the given status and an empty body, never reaching the
        // server.
        fun status(code: Int) = answer {
            Response.Builder().request(it.request()).protocol(Protocol.HTTP_1_1).code(code).message("").body("".toResponseBody()).build()
        }
        // Each pair is a status and the message it must raise: 502 and 503 share the maintenance
        // message, 410 has its own, and 500 gives the communication error.
        for ((code, message) in listOf(502 to R.string.maintenance_error, 503 to R.string.maintenance_error,
                410 to R.string.account_gone_error, 500 to R.string.communication_error)) {
            shows(message) { status(code); a.touchArea.performClick() }
        }
        shows(R.string.communication_error) {
            PicoPico.api = PicoApiClient("http://127.0.0.1:1", PicoPico.client)
            a.touchArea.performClick()
        }
        shows(R.string.need_update_error) {
            // Lets the real answer through but raises the version in its body from 2023.08.31, the
            // app's own, to 2023.09.01, which must ask for an update.
            answer { val r = it.proceed(it.request()); r.newBuilder().body(r.body!!.string().replace("2023.08.31", "2023.09.01").toResponseBody()).build() }
            a.touchArea.performClick()
        }
        // Back to the client from the start of the test, so the billing cases and the last tap
        // reach the server normally.
        PicoPico.api = api
        // the Play Store's answers: setup failed, no SkuDetails
        val result = BillingResult::class.java.getDeclaredConstructor(Int::class.java, String::class.java).apply { isAccessible = true }
        // Both listeners are called directly with the activity, without going through a
        // BillingClient.
        shows(R.string.play_stop_error) { BillingSetupListener(Ref.BooleanRef(), a).onBillingSetupFinished(result.newInstance(3, "")) }
        shows(R.string.play_stop_error) { PurchaseHandler(a).onSkuDetailsResponse(result.newInstance(0, ""), null) }
        // With every error dismissed, a tap must still lead to HomeActivity.
        a.touchArea.performClick()
        assertEquals(HomeActivity::class.java.name, a.next().component!!.className)
    }

    @Test
    fun deepLinkStartsTheLoginByItself() {
        // A game id in the settings makes the title log in and go on to HomeActivity with no tap.
        val a = titleWithAccount { putLong("launch_game_id", 1) }
        assertEquals(HomeActivity::class.java.name, a.next().component!!.className)
    }

    @Test
    fun twitchAndNiconicoTakeOverTheirLinkedAccount() {
        for (provider in listOf("twitch", "niconico")) {
            // an account linked on another device
            val account = account()
            val s = PicoPico.api.service
            // Logs the new account in before the link call below, then clears the answer so the
            // title starts with no login.
            PicoPico.postLoginResponse = s.postLogin(account).execute().body()
            val link = if (provider == "twitch") s.postTwitchLinks(PostTwitchLinksRequest("c")) else s.postNiconicoLinks(PostNiconicoLinksRequest("c"))
            assertEquals(200, link.execute().code())
            PicoPico.postLoginResponse = null

            // The title's settings hold no account, so only the provider sign-in can lead to the
            // linked one.
            val a = title()
            a.touchArea.performClick()
            a.shown<AccountDialog>().requireView().findViewById<View>(if (provider == "twitch") R.id.login_twitch else R.id.login_niconico).performClick()
            val oauth = a.shown<OAuthDialog>()
            // Completes the OAuth dialog for the provider; the title must then log in as the
            // account linked above and store its id.
            AndroidStart.signIn(oauth, provider)
            a.next()
            assertEquals(account.id, prefs.getLong("user_id", 0))
            assertEquals(account.id, PicoPico.postLoginResponse!!.my.id)
            // The link is removed again and the call must answer 200.
            val unlink = if (provider == "twitch") s.deleteTwitchUnlinks() else s.deleteNiconicoUnlinks()
            assertEquals(200, unlink.execute().code())
        }
    }
}
