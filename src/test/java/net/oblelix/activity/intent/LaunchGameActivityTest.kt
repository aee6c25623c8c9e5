/*
 * Opens web links the way a browser hands them to the app and checks both what the link activities
 * store and what follows. The manifest resolves each link to an activity, which runs and finishes
 * during setup, leaving a game or save id in the preferences. A later title start, or a resume of
 * the home screen, reads that id, acts on it and sets it back to 0. The home helpers come from
 * HomeActivityTest and the save helpers from SaveDialogCallbackTest; closeHome runs after each
 * test to end any home screen opened with openHome.
 */
package net.oblelix.activity.intent

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.test.platform.app.InstrumentationRegistry
import app.browse.GamePortalFragment
import app.browse.SaveDialogCallbackTest.Companion.portal
import app.browse.SaveDialogCallbackTest.Companion.postSlot
import app.browse.SaveDialogCallbackTest.Companion.tap
import app.settings.SettingsStore
import net.oblelix.AndroidStart
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity
import net.oblelix.activity.home.HomeActivityTest.Companion.closeHome
import net.oblelix.activity.home.HomeActivityTest.Companion.dialogText
import net.oblelix.activity.home.HomeActivityTest.Companion.openHome
import net.oblelix.activity.home.HomeActivityTest.Companion.pages
import net.oblelix.activity.home.HomeActivityTest.Companion.settle
import net.oblelix.activity.home.HomeActivityTest.Companion.tapOutside
import net.oblelix.activity.home.HomeActivityTest.Companion.until
import net.oblelix.activity.title.TitleActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchGameActivityTest {
    /**
     * Getters, not fields, so each use reads the current application and a new SettingsStore over
     * its preferences.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = SettingsStore(app).prefs!!
    private val site = "https://www.arcade-host.example"

    @After
    fun close() = closeHome()

    /** Sends [link] as the browser does: the activity the manifest picks for it runs and finishes. */
    private fun open(link: String): Activity {
        // An activity matches only if its filter lists every category the intent carries, so
        // BROWSABLE limits the match to link handlers.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        // The !! fails the test when no activity accepts the link.
        val name = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup().get()
        // Every link activity must have finished by the end of setup.
        assertTrue(activity.isFinishing)
        return activity
    }

    /** The home screen comes back to the front once the link's activity has finished. */
    private fun HomeActivity.resume() {
        // Pause comes before resume, as the lifecycle needs, and the resume is where home picks up
        // a stored launch id.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(this)
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(this)
        settle()
    }

    @Test
    fun aGameLinkToAFreshAppLogsInByItselfAndOpensThatGamesPortal() {
        AndroidStart.prepare(app)
        // The cached login response is cleared, and a new account is stored as if it had logged in
        // before, so the title has to log in on its own.
        PicoPico.postLoginResponse = null
        val account = PicoPico.api.service.postRegister().execute().body()!!.created
        prefs.edit().putBoolean("license_agreement_2020_11_07", true).putLong("user_id", account.id)
            .putString("user_secret", account.secret).commit()
        val link = open("$site/games/?id=3")
        assertEquals(LaunchGameActivity::class.java, link.javaClass)
        // The link's id becomes the pending game id, with a nonzero time of when it was set.
        assertEquals(3L, prefs.getLong("launch_game_id", 0))
        assertTrue(prefs.getLong("launch_id_set_date", 0) > 0)
        // The title is built from the intent the link activity started, and home is built from the
        // next intent the title starts.
        val title = Robolectric.buildActivity(TitleActivity::class.java, shadowOf(link).nextStartedActivity).setup().get()
        var next: Intent? = null
        until { shadowOf(title).nextStartedActivity?.also { next = it } != null }
        val controller = Robolectric.buildActivity(HomeActivity::class.java, next).setup()
        val home = controller.get()
        settle()
        assertEquals(3L, (home.pages().last() as GamePortalFragment).game.id)
        // Once the portal is open, the pending id is back to 0.
        assertEquals(0L, prefs.getLong("launch_game_id", -1))
        // This home was built here rather than by openHome, so it is ended here too.
        controller.pause().stop().destroy()
    }

    @Test
    fun aSharedSaveLinkWithASessionPlaysThatSave() {
        val home = openHome()
        // A spelunker save with bytes 1, 2 and 3 is posted as "Shared" and shared; the chooser's
        // inner intent carries the share text.
        val save = home.postSlot(home.portal("spelunker", byteArrayOf(1, 2, 3)), "Shared")
        home.tap(R.id.positive)
        val share = shadowOf(home).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The link is the last space-separated word of the share text.
        val link = open(share.getStringExtra(Intent.EXTRA_TEXT)!!.substringAfterLast(" "))
        assertEquals(LaunchSaveDataActivity::class.java, link.javaClass)
        // With a session present, the save link starts nothing itself and only stores the save id.
        assertNull(shadowOf(link).nextStartedActivity)
        assertEquals(save.saveId, prefs.getLong("launch_save_id", 0))
        home.resume()
        var started: Intent? = null
        // Waits for a started-for-result intent that carries game_code, passing over any other.
        until { shadowOf(home).nextStartedActivityForResult?.intent?.also { started = it }?.hasExtra("game_code") == true }
        assertEquals("spelunker", started!!.getStringExtra("game_code"))
        // The save reaches the player as a path to the downloaded file.
        assertTrue(started!!.getStringExtra("save_data")!!.endsWith("download_savedata.bin"))
        assertEquals(0L, prefs.getLong("launch_save_id", -1))
    }

    @Test
    fun badIdsAreStoredAsZeroAndOpenNothingUnknownOnesEndInTheErrorDialog() {
        val home = openHome()
        // An id that is not a number and a negative id are both stored as 0, so the next resume
        // opens no page and no dialog.
        open("$site/games/?id=abc")
        open("$site/saves/data.php?id=-5")
        assertEquals(0L to 0L, prefs.getLong("launch_game_id", -1) to prefs.getLong("launch_save_id", -1))
        home.resume()
        assertEquals(1, home.pages().size)
        assertNull(home.dialog)
        // Well-formed ids that match no game or save end in the communication error, and neither
        // leaves a page pushed or a shared save id set.
        for (link in listOf("$site/games/?id=999", "$site/saves/data.php?id=999")) {
            open(link)
            home.resume()
            until { home.dialog?.view != null }
            assertEquals(home.getString(R.string.communication_error), home.dialogText())
            home.tapOutside()
        }
        assertEquals(1, home.pages().size)
        assertNull(home.sharedSaveId)
    }
}
