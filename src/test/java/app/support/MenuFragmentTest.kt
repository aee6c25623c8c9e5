/*
 * Robolectric tests that walk the home screen's Menu tab one item at a time. Each test opens a
 * fresh home on that tab and taps one MenuItem through its RecyclerView holder. It then checks the
 * dialog, web page, fragment or outside activity that the item leads to, and what ended up in the
 * SettingsStore preferences. tapMenu, prefs and webPage are built on the HomeActivityTest
 * companion functions. In pages(), index 0 is the menu and the last entry is the page pushed by
 * the latest tap.
 */
package app.support

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.AnalogStickDialog
import app.dialog.GamepadAssignDialog
import app.dialog.SoundVolumeDialog
import app.home.callbacks.FooterPage
import app.home.callbacks.WebViewFragment
import app.settings.SettingsStore
import com.google.android.material.snackbar.SharedClickListener
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity
import net.oblelix.activity.home.HomeActivityTest.Companion.closeHome
import net.oblelix.activity.home.HomeActivityTest.Companion.dialogText
import net.oblelix.activity.home.HomeActivityTest.Companion.holder
import net.oblelix.activity.home.HomeActivityTest.Companion.openHome
import net.oblelix.activity.home.HomeActivityTest.Companion.pages
import net.oblelix.activity.home.HomeActivityTest.Companion.settle
import net.oblelix.activity.home.HomeActivityTest.Companion.tapOutside
import net.oblelix.activity.home.HomeActivityTest.Companion.tapTab
import net.oblelix.activity.home.HomeActivityTest.Companion.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MenuFragmentTest {
    /**
     * Runs after every test, passed or failed, to close the home that openHome built.
     */
    @After
    fun close() = closeHome()

    /** The home screen of a new user on the Menu tab. */
    private fun openMenu(): HomeActivity = openHome().apply { tapTab(FooterPage.Menu) }

    private fun HomeActivity.tapMenu(item: MenuFragment.MenuItem) {
        // The menu is always read at index 0, so callers must have gone back to it first. The row
        // is looked up at the item's index in menuItems.
        val menu = pages()[0] as MenuFragment
        val list = menu.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        (list.holder(menu.menuItems.indexOf(item)) as MenuFragment.MenuViewHolder).button.performClick()
        // settle lets the dialog or page opened by the click be attached before the caller reads
        // home.dialog or pages().
        settle()
    }

    /**
     * The !! fails the test at once if the store has no preferences.
     */
    private fun HomeActivity.prefs() = SettingsStore(this).prefs!!

    private fun HomeActivity.webPage(): WebView {
        // The web page is taken as the last page pushed; the cast fails if the tap opened anything
        // else.
        val page = pages().last() as WebViewFragment
        return page.requireView().findViewById(R.id.web_view)
    }

    @Test
    fun gamepadKeyAssignmentStoresAKeyHeldForEachButton() {
        val home = openMenu()
        home.tapMenu(MenuFragment.MenuItem.GamepadKeyAssign)
        val dialog = home.dialog as GamepadAssignDialog
        // Keys are held one after another. names[step] is the preference that the key held at that
        // step is stored under, e.g. step 0 holds KEYCODE_BUTTON_X for gamepad_assign_button_a.
        val keys = listOf(KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.KEYCODE_BUTTON_R1, KeyEvent.KEYCODE_BUTTON_L1)
        val names = listOf("a", "b", "start", "select").map { "gamepad_assign_button_$it" }
        for ((step, key) in keys.withIndex()) {
            home.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key))
            // the bar fills on a timer thread in about a second; its end is handled on the UI thread at once
            val end = System.currentTimeMillis() + 5000
            // The key stays down until its preference is written, with the main looper idled each
            // millisecond so the UI-thread end step can run. After five seconds the loop gives up,
            // and the assert below then fails.
            while (!home.prefs().contains(names[step]) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(1)
            }
            home.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, key))
        }
        settle()
        // Each preference holds the key code that was held for it.
        assertEquals(keys, names.map { home.prefs().getInt(it, 0) })
        assertFalse(dialog.isAdded)
        // Once the last button is stored, the dialog has closed itself and the activity no longer
        // has a key listener.
        assertEquals(null, home.keyEventListener)
    }

    @Test
    fun analogStickSensitivityShowsTheStickAndIsStoredOnClose() {
        val home = openMenu()
        home.tapMenu(MenuFragment.MenuItem.AnalogStickSensitivity)
        val dialog = home.dialog as AnalogStickDialog
        dialog.requireView().findViewById<SeekBar>(R.id.analog_seek_bar).progress = 40
        // Stick position x 0.7, y -0.5, marked as joystick input.
        val motion = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0.7f, -0.5f, 0)
        motion.source = InputDevice.SOURCE_JOYSTICK
        home.dispatchGenericMotionEvent(motion)
        settle()
        // sensitivity 40: past 0.6 counts as pressed
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE),
            listOf(dialog.cursorUpImage, dialog.cursorDownImage, dialog.cursorLeftImage, dialog.cursorRightImage).map { it.visibility })
        // Tapping outside closes the dialog; the stored sensitivity is read only after this tap.
        home.tapOutside()
        assertEquals(40, home.prefs().getInt("analog_stick_sensitivity", 0))
        assertFalse(dialog.isAdded)
        // the slider's least is 1: dragged to 0 it shows and stores 1
        home.tapMenu(MenuFragment.MenuItem.AnalogStickSensitivity)
        val slider = (home.dialog as AnalogStickDialog).requireView().findViewById<SeekBar>(R.id.analog_seek_bar)
        slider.progress = 0
        home.tapOutside()
        assertEquals(1 to 1, slider.progress to home.prefs().getInt("analog_stick_sensitivity", 0))
    }

    @Test
    fun soundVolumeStoresEachVolumeAndAppliesBgmAndEffectsAtOnce() {
        val home = openMenu()
        home.tapMenu(MenuFragment.MenuItem.SoundVolume)
        val dialog = home.dialog as SoundVolumeDialog
        // Each slider writes its own preference as it moves; settle runs the queued work before
        // the checks.
        dialog.seekBarBgm.progress = 30
        dialog.seekBarSe.progress = 20
        dialog.seekBarGame.progress = 10
        settle()
        assertEquals(listOf(30, 20, 10), listOf("volume_bgm", "volume_se", "volume_game").map { home.prefs().getInt(it, 0) })
        // A BGM progress of 30 becomes a player volume of 0.3 (progress out of 100), while the
        // effects volume is kept as the raw 20 in PicoPico.soundVolume.
        assertEquals(0.3f, shadowOf(PicoPico.bgmPlayer).leftVolume, 0.001f)
        assertEquals(20, PicoPico.soundVolume)
        assertTrue(dialog.bgmText.text.contains("30"))
        home.tapOutside()
        assertFalse(dialog.isAdded)
    }

    @Test
    fun termsOfServiceAndFaqOpenAsWebPagesAndTheFaqHandsSupportSitesToTheBrowser() {
        val home = openMenu()
        // Both terms pages are app assets loaded through android_asset file URLs; the asset list
        // check below confirms the Japanese file exists.
        home.tapMenu(MenuFragment.MenuItem.TermsOfServiceJ)
        assertEquals("file:///android_asset/terms_of_service_jp.html", shadowOf(home.webPage()).lastLoadedUrl)
        assertTrue(home.assets.list("")!!.contains("terms_of_service_jp.html"))
        // Back pops the web page, so the menu is again at index 0 and the next page pushed is the
        // last one.
        home.onBackPressed()
        settle()
        home.tapMenu(MenuFragment.MenuItem.TermsOfServiceE)
        assertEquals("file:///android_asset/terms_of_service_en.html", shadowOf(home.webPage()).lastLoadedUrl)
        home.onBackPressed()
        settle()
        home.tapMenu(MenuFragment.MenuItem.FAQ)
        val web = home.webPage()
        // Unlike the terms, the FAQ is loaded over the network.
        assertEquals("https://www.arcade.example/faq/en/index.html", shadowOf(web).lastLoadedUrl)
        val client = shadowOf(web).webViewClient
        // Links inside the FAQ site stay in the web view (false). A link to another host is taken
        // over (true) and handed to the browser as an ACTION_VIEW intent, checked after settle.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://www.arcade.example/faq/en/2.html")))
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://support.google.com/googleplay")))
        settle()
        val browser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://support.google.com/googleplay", browser.action to browser.dataString)
    }

    /**
     * A minimal main-frame GET request with a gesture; only its URL matters to
     * shouldOverrideUrlLoading here.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = mapOf<String, String>()
    }

    @Test
    fun ossAndGameLicencesListTheirEntriesAndALinkOpensItsSite() {
        val home = openMenu()
        home.tapMenu(MenuFragment.MenuItem.OssLicenses)
        val oss = home.pages().last() as OssLicenseFragment
        // Fourteen OSS entries kept in name order, so the first row is AndroidX Activity.
        assertEquals(14, oss.licenses.size)
        assertEquals(oss.licenses.map { it.name }.sorted(), oss.licenses.map { it.name })
        val list = oss.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val first = list.holder(0) as OssLicenseFragment.OssLicenseViewHolder
        assertEquals("AndroidX Activity", first.nameView.text.toString())
        // Tapping an entry opens its site as a web page on top of the licence list.
        first.container.performClick()
        settle()
        assertEquals(oss.licenses[0].site, shadowOf(home.webPage()).lastLoadedUrl)
        // Two backs are needed: one closes the site and one closes the licence list.
        home.onBackPressed()
        home.onBackPressed()
        settle()
        home.tapMenu(MenuFragment.MenuItem.GameLicenses)
        val games = home.pages().last() as GameListFragment
        assertEquals(games.items.map { it.name }.sorted(), games.items.map { it.name })
        // The row is found by game code, so the check does not depend on where that game sorts.
        val ninja = games.requireView().findViewById<RecyclerView>(R.id.recycler_view).holder(games.items.indexOfFirst { it.code == "jajamaru" }) as GameListFragment.GameViewHolder
        assertEquals("©1987 Sample Publisher B / Sample Licensee", ninja.licenseView.text.toString())
    }

    @Test
    fun sendRequestAndEnquiryPostTheMessageShowTheSuccessAndGoBack() {
        val home = openMenu()
        home.tapMenu(MenuFragment.MenuItem.SendRequest)
        val request = home.pages().last() as SendRequestFragment
        request.requireView().findViewById<EditText>(R.id.edit).setText("More puzzle games, please")
        request.requireView().findViewById<Button>(R.id.send).performClick()
        // The send is posted to the server, and the result dialog appears once the answer is
        // handled on the main looper.
        until { home.dialog != null }
        settle()
        assertEquals(home.getString(R.string.request_succeed), home.dialogText())
        // After a successful send the form page is popped, leaving only the menu.
        assertEquals(1, home.pages().size)
        home.tapOutside()

        home.tapMenu(MenuFragment.MenuItem.SendEnquiry)
        val enquiry = home.pages().last() as SendEnquiryFragment
        enquiry.edit.setText("The game does not start")
        enquiry.mail.setText("player@example.com")
        enquiry.requireView().findViewById<Button>(R.id.send).performClick()
        until { home.dialog != null }
        settle()
        assertEquals(home.getString(R.string.support_succeed), home.dialogText())
        assertEquals(1, home.pages().size)
        // The address used is saved under support_email_address, and the enquiry form reads it
        // back when opened, as the next test checks.
        assertEquals("player@example.com", home.prefs().getString("support_email_address", null))
    }

    @Test
    fun sendButtonsStayOffUntilTheMessageAndAddressAreValid() {
        val home = openMenu()
        // commit rather than apply, so the address is on disk before the form reads it.
        home.prefs().edit().putString("support_email_address", "player@example.com").commit()
        home.tapMenu(MenuFragment.MenuItem.SendEnquiry)
        val enquiry = home.pages().last() as SendEnquiryFragment
        val send = enquiry.requireView().findViewById<Button>(R.id.send)
        assertEquals("player@example.com", enquiry.mail.text.toString())
        // With a stored address but no message, send is off. A 3-character message is still too
        // short; 4 characters turn send on.
        assertFalse(send.isEnabled)
        enquiry.edit.setText("abc")
        assertFalse(send.isEnabled)
        enquiry.edit.setText("abcd")
        assertTrue(send.isEnabled)
        // An address with nothing after the @ turns send off again, even with a valid message.
        enquiry.mail.setText("player@")
        assertFalse(send.isEnabled)
        home.onBackPressed()
        settle()
        home.tapMenu(MenuFragment.MenuItem.SendRequest)
        val request = home.pages().last() as SendRequestFragment
        val edit = request.requireView().findViewById<EditText>(R.id.edit)
        val button = request.requireView().findViewById<Button>(R.id.send)
        assertFalse(button.isEnabled)
        // The request form takes at most 1023 characters: 1024 keeps send off, 1023 turns it on,
        // and the guide then reads 1023 / 1023.
        edit.setText("x".repeat(1024))
        assertFalse(button.isEnabled)
        edit.setText("x".repeat(1023))
        assertTrue(button.isEnabled)
        assertEquals("1023 / 1023", request.requireView().findViewById<TextView>(R.id.guide).text.toString())
    }

    @Test
    fun cancelSubscriptionOpensTheStoreAndTestSaveDataPlaysSave1224() {
        val home = openMenu()
        home.tapMenu(MenuFragment.MenuItem.CancelSubscription)
        // Cancelling is not done in the app: the tap hands the Google Play subscriptions page to
        // an outside activity.
        val store = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://play.google.com/store/account/subscriptions", store.action to store.dataString)
        // not shown in the menu: its click listener alone; the stand-in server has no save 1224
        SharedClickListener(home.pages()[0], MenuFragment.MenuItem.TestSaveData, 3).onClick(null)
        // The failed load ends in the communication error dialog, not a player start.
        until { home.dialog != null }
        settle()
        assertEquals(home.getString(R.string.communication_error), home.dialogText())
    }
}
