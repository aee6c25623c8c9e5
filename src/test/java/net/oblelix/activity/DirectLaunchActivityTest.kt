/*
 * Robolectric tests of DirectLaunchActivity, started with a game code in its game extra after
 * AndroidStart.prepare has set up the app and its server. One test follows a fresh install through
 * to the player starting, and the activity finishing when the player returns. The other stores one
 * account's id and secret, launches cases that fail, and checks the RestartErrorDialog message for
 * each. It also checks that tapping the dialog container finishes the activity.
 */
package net.oblelix.activity

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import app.api.PicoApiClient
import app.dialog.RestartErrorDialog
import app.settings.ApiConfig
import app.settings.SettingsStore
import net.oblelix.AndroidStart
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivityTest.Companion.until
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity

@RunWith(RobolectricTestRunner::class)
class DirectLaunchActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun launch(game: String): DirectLaunchActivity {
        AndroidStart.prepare(app)
        return Robolectric.buildActivity(DirectLaunchActivity::class.java, Intent(app, DirectLaunchActivity::class.java).putExtra("game", game)).setup().get()
    }

    @Test
    fun aFreshAppRegistersLogsInPlaysTheGameAndFinishesWhenThePlayerReturns() {
        val a = launch("spelunker")
        var started: ShadowActivity.IntentForResult? = null
        // Waits until the activity has started something for a result and keeps that start.
        until { shadowOf(a).nextStartedActivityForResult?.also { started = it } != null }
        assertEquals(0x09DD, started!!.requestCode)
        assertEquals("spelunker", started!!.intent.getStringExtra("game_code"))
        // The user id now stored matches the account from the login that this launch made.
        assertEquals(PicoPico.postLoginResponse!!.my!!.id, SettingsStore(a).getUserId())
        shadowOf(a).receiveResult(started!!.intent, Activity.RESULT_CANCELED, Intent())
        until { a.isFinishing }
    }

    @Test
    fun aStoredAccountLogsInAndErrorsShowTheirMessageUntilTapped() {
        AndroidStart.prepare(app)
        val account = PicoPico.api.service.postRegister().execute().body()!!.created
        val api = PicoPico.api
        fun shows(message: Int, game: String, secret: String = account.secret) {
            // commit writes the account before the launch, so its login reads these values;
            // passing a different secret gives the invalid-session case.
            SettingsStore(app).prefs!!.edit().putLong("user_id", account.id).putString("user_secret", secret).commit()
            val a = launch(game)
            until { a.supportFragmentManager.findFragmentById(R.id.dialog_container)?.view != null }
            val dialog = a.supportFragmentManager.findFragmentById(R.id.dialog_container) as RestartErrorDialog
            assertEquals(a.getString(message), dialog.requireView().findViewById<TextView>(R.id.message).text.toString())
            a.dialogContainer.performClick()
            until { a.isFinishing }
        }
        shows(R.string.need_premium_error, "jajamaru")
        // A game code the server does not know shows as a communication error.
        shows(R.string.communication_error, "no_such_game")
        shows(R.string.invalid_session_error, "spelunker", "wrong")
        // Every request now gets an empty 503 answer, which the activity shows as maintenance;
        // finally puts the real client back even if the check fails.
        PicoPico.api = PicoApiClient(ApiConfig.baseUrl, PicoPico.client.newBuilder().addInterceptor {
            Response.Builder().request(it.request()).protocol(Protocol.HTTP_1_1).code(503).message("").body("".toResponseBody()).build()
        }.build())
        try {
            shows(R.string.maintenance_error, "spelunker")
        } finally {
            PicoPico.api = api
        }
        // After all the launches, the last login response still belongs to the stored account.
        assertEquals(account.id, PicoPico.postLoginResponse!!.my!!.id)
    }
}
