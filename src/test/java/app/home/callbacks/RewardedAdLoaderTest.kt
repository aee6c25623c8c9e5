/*
 * Drives the rewarded-ad route to playing a CM game. Tapping such a game in the free list opens
 * CmPlayDialog, whose video_ad button leads to a started play activity. The first test records
 * every API request through an OkHttp interceptor to confirm the reward and play calls. The second
 * test calls RewardedAdCallback and ShowAdCallback directly to reach their error messages.
 * closeHome runs after each test.
 */
package app.home.callbacks

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import app.api.PicoApiClient
import app.browse.GameListAdapter
import app.browse.GameListFragment
import app.browse.SaveDialogCallbackTest.Companion.tap
import app.dialog.CmPlayDialog
import app.settings.ApiConfig
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivityTest.Companion.allFragments
import net.oblelix.activity.home.HomeActivityTest.Companion.closeHome
import net.oblelix.activity.home.HomeActivityTest.Companion.dialogText
import net.oblelix.activity.home.HomeActivityTest.Companion.openHome
import net.oblelix.activity.home.HomeActivityTest.Companion.settle
import net.oblelix.activity.home.HomeActivityTest.Companion.tapOutside
import net.oblelix.activity.home.HomeActivityTest.Companion.tapTab
import net.oblelix.activity.home.HomeActivityTest.Companion.until
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RewardedAdLoaderTest {
    @After
    fun close() = closeHome()

    @Test
    fun aCmGameFromTheListPlaysAfterItsRewardedAd() {
        // loginPending is cleared before openHome and is expected to be set after it, so opening
        // home is what raises it.
        PicoPico.loginPending = false
        val home = openHome()
        assertTrue(PicoPico.loginPending)
        val calls = mutableListOf<String>()
        // The client is rebuilt with an interceptor that records the method and the path after
        // "/v1.0" for each request, for example "POST /games/3/rewards". Adding to the list is
        // synchronized because requests can run off the test thread.
        PicoPico.api = PicoApiClient(ApiConfig.baseUrl, PicoPico.client.newBuilder().addInterceptor {
            synchronized(calls) { calls += it.request().method + " " + it.request().url.toString().substringAfter("/v1.0") }
            it.proceed(it.request())
        }.build())
        home.tapTab(FooterPage.All)
        val list = home.allFragments().filterIsInstance<GameListFragment>()
            .first { it.requireArguments().getString("list_name") == "list_free" }.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // The game is found by code in the adapter's list. The cast below relies on that row's
        // view holder being laid out.
        val i = (list.adapter as GameListAdapter).games.indexOfFirst { it.code == "msx_finalzone" }
        (list.findViewHolderForAdapterPosition(i) as GameListAdapter.GameViewHolder).container.performClick()
        settle()
        assertTrue(home.dialog is CmPlayDialog)
        home.tap(R.id.video_ad)
        var started: Intent? = null
        // nextStartedActivityForResult is consumed when read, so the first non-null intent is kept
        // in `started`.
        until { shadowOf(home).nextStartedActivityForResult?.intent?.also { started = it } != null }
        assertEquals("msx_finalzone", started!!.getStringExtra("game_code"))
        // The play id passed to the activity must match sharedSaveId. A missing extra reads as -1.
        assertEquals(home.sharedSaveId, started!!.getLongExtra("play_id", -1))
        // calls.toString() is the failure message, so a failing assert lists every recorded
        // request.
        assertTrue(calls.toString(), calls.containsAll(listOf("POST /games/3/rewards", "POST /games/3/plays?type=CM")))
    }

    @Test
    fun adsNotReadyOrAnAdThatFailsShowTheirMessageAndPlayNothing() {
        val home = openHome()
        val game = PicoPico.postLoginResponse!!.games.first { it.code == "msx_finalzone" }
        // loginPending is cleared after openHome so that showCm runs as if no login were pending.
        PicoPico.loginPending = false
        home.showCm(game)
        settle()
        home.tap(R.id.video_ad)
        assertEquals("Unable to play the ad video because AdMob failed to initialize.", home.dialogText())
        home.tapOutside()
        // The load-failure callback is invoked directly with a default LoadAdError.
        RewardedAdCallback(home, game).onAdFailedToLoad(LoadAdError())
        settle()
        assertEquals(home.getString(R.string.play_with_cm_error), home.dialogText())
        home.tapOutside()
        // the ad closed without its reward, then a show that failed
        home.game = game
        ShowAdCallback(home, game).onAdDismissedFullScreenContent()
        ShowAdCallback(home, game).onAdFailedToShowFullScreenContent(AdError())
        settle()
        assertEquals(home.getString(R.string.play_with_cm_error), home.dialogText())
        // After a failed show, no shared save id is left for a play.
        assertNull(home.sharedSaveId)
    }
}
