/*
 * Tests the profile page for the logged-in user and for others: its rows, renaming, icon choice,
 * and linking Twitch and niconico accounts through OAuthDialog. Other users are registered on the
 * server by otherUser and act through asUser. asUser swaps PicoPico.postLoginResponse for one
 * block and then puts the previous value back. Each account made this way is kept in `accounts`,
 * so close can unlink its services after the test. Rows are looked up by item type: the tests use
 * 1 for the name, 2 for niconico, 3 for Twitch and 4 for posted saves.
 */
package app.profile

import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.ConfirmDialog
import app.dialog.OAuthDialog
import app.dialog.SelectIconDialog
import app.dialog.TextEditDialog
import app.home.callbacks.FooterPage
import app.settings.ApiConfig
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
import net.oblelix.activity.home.HomeActivityTest.Companion.tapTab
import net.oblelix.api.model.niconico.PostNiconicoLinksRequest
import net.oblelix.api.model.twitch.PostTwitchLinksRequest
import net.oblelix.api.model.user.PutUsersUpdateRequest
import net.oblelix.api.model.user.UserValidationData
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileFragmentTest {
    /**
     * This is a getter, so every call goes through whatever PicoPico.api currently holds.
     */
    private val s get() = PicoPico.api.service
    /**
     * Collects the accounts otherUser registers, so close can visit each one.
     */
    private val accounts = ArrayList<UserValidationData>()

    /** Leaves no Twitch or niconico account linked on the server (a linked one answers 409 to everyone else). */
    @After
    fun close() {
        closeHome()
        // The lambda unlinks both services under the current session. The trailing Unit gives it
        // the () -> Unit type that asUser takes.
        val unlink = { s.deleteTwitchUnlinks().execute(); s.deleteNiconicoUnlinks().execute(); Unit }
        // The test's own session is unlinked only when a login response exists.
        if (PicoPico.postLoginResponse != null) unlink()
        accounts.forEach { asUser(it, unlink) }
    }

    /** Runs [act] on the server under [account]'s own session. */
    private fun asUser(account: UserValidationData, act: () -> Unit) {
        val mine = PicoPico.postLoginResponse
        // The session used inside `act` comes from a fresh login with the account's id and secret.
        PicoPico.postLoginResponse = s.postLogin(account).execute().body()
        act()
        PicoPico.postLoginResponse = mine
    }

    /** Another user, registered on the server and set up by [setUp]. */
    private fun otherUser(setUp: () -> Unit = {}) = s.postRegister().execute().body()!!.created.also { accounts += it; asUser(it, setUp) }

    /** A user's page as a score board or a save's owner opens it. */
    private fun HomeActivity.profileOf(id: Long): ProfileFragment {
        // The page reads the user from the "user_id" argument, as other screens pass it.
        pushPage(ProfileFragment().apply { arguments = android.os.Bundle().apply { putLong("user_id", id) } })
        settle()
        return pages().last() as ProfileFragment
    }

    /**
     * The MyPage tab shows the logged-in user's profile as the last page.
     */
    private fun ownProfile(home: HomeActivity): ProfileFragment {
        home.tapTab(FooterPage.MyPage)
        return home.pages().last() as ProfileFragment
    }

    /**
     * The first item of the given type is found. The cast relies on its view holder being bound at
     * that position.
     */
    private fun ProfileFragment.row(type: Int) =
        list.findViewHolderForAdapterPosition(items!!.indexOfFirst { it.type == type }) as ProfileFragment.ItemViewHolder

    /** The rows as shown: title and preview (null when hidden). */
    private fun ProfileFragment.rows() = items!!.map { row(it.type) }
        .map { it.titleText.text.toString() to it.previewText.takeIf { it.visibility == View.VISIBLE }?.text?.toString() }

    /**
     * Text and color are paired, so one assert checks both the linked state and how it is drawn.
     */
    private fun ProfileFragment.preview(type: Int) = row(type).previewText.let { it.text.toString() to it.currentTextColor }

    private fun ProfileFragment.tapRow(type: Int) {
        row(type).container.performClick()
        settle()
    }

    /**
     * The shown dialog must be a ConfirmDialog. `yes` clicks positive and otherwise negative.
     */
    private fun HomeActivity.answer(yes: Boolean = true) {
        (dialog as ConfirmDialog).requireView().findViewById<View>(if (yes) R.id.positive else R.id.negative).performClick()
        settle()
    }

    private fun signIn(home: HomeActivity, provider: String) {
        // Before the dialog is handed to AndroidStart.signIn, the host of its start URI must match
        // the provider, Twitch's or niconico's.
        assertEquals(if (provider == "twitch") "id.twitch.tv" else "oauth.nicovideo.jp", (home.dialog as OAuthDialog).getStartUri().host)
        AndroidStart.signIn(home.dialog as OAuthDialog, provider)
        settle()
    }

    @Test
    fun ownAndOtherUsersProfilesShowTheUserLinksAndPostedSaves() {
        val home = openHome()
        val me = PicoPico.postLoginResponse!!.my
        val own = ownProfile(home)
        assertEquals(me.name, own.userNameText.text.toString())
        assertEquals(home.getString(R.string.user_id, me.id), own.userIdText.text.toString())
        val notLinked = home.getString(R.string.not_linked)
        // The posted row shows no preview, so its second value is null. The name row previews the
        // user's own name.
        assertEquals(listOf(home.getString(R.string.user_name) to me.name, home.getString(R.string.niconico_account) to notLinked,
            home.getString(R.string.twitch_account) to notLinked, home.getString(R.string.user_posted) to null), own.rows())

        // a user who renamed, linked both accounts and posted a save and a movie
        val json = "application/json".toMediaType()
        val other = otherUser {
            s.putUsersUpdate(PutUsersUpdateRequest("Rival")).execute()
            s.postTwitchLinks(PostTwitchLinksRequest("c")).execute()
            s.postNiconicoLinks(PostNiconicoLinksRequest("c")).execute()
            // One save is posted with payload "data" and one with "lpfs". The tab check below
            // finds the first under saves and the second under movies.
            for (payload in listOf("data", "lpfs")) {
                val property = """{"platform":"rt","gameId":"1","title":"$payload","description":"Android","payload":"$payload","frames":600}"""
                s.postSave(property.toRequestBody(json), byteArrayOf(1).toRequestBody(), null, byteArrayOf(2).toRequestBody()).execute()
            }
        }
        val page = home.profileOf(other.id)
        // isSelf is false on another user's page.
        assertFalse(page.isSelf)
        assertEquals("Rival", page.userNameText.text.toString())
        // Another user's page has no name row, only the two account rows, showing the linked
        // names, and the posted row.
        assertEquals(listOf(home.getString(R.string.niconico_account) to "10001", home.getString(R.string.twitch_account) to "standin_viewer",
            home.getString(R.string.user_posted) to null), page.rows())
        // Row 2 opens the niconico user page for the linked id, row 3 the Twitch channel, and row
        // 4 pushes the posted-saves page.
        page.tapRow(2)
        assertEquals(Uri.parse("https://www.nicovideo.jp/user/10001"), shadowOf(home).nextStartedActivity.data)
        page.tapRow(3)
        assertEquals(Uri.parse("https://www.twitch.tv/standin_viewer"), shadowOf(home).nextStartedActivity.data)
        page.tapRow(4)
        val saves = home.pages().last() as PostSavesFragment
        // The pager holds two tabs, saves then movies.
        assertEquals(2, saves.pager.adapter!!.itemCount)
        for (tab in 0..1) {
            assertEquals(home.getString(listOf(R.string.post_saves_tab_saves, R.string.post_saves_tab_movies)[tab]), saves.headers[tab].text.toString())
            saves.headers[tab].performClick()
            settle()
            // Each tab page is taken from the pager's first child, a RecyclerView, at the tab's
            // position, and then its own recycler_view is used.
            val list = (saves.pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(tab)!!.itemView
                .findViewById<RecyclerView>(R.id.recycler_view)
            assertEquals(listOf("data", "lpfs")[tab], list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.save_title).text.toString())
            // Each tab holds exactly one of the two posts.
            assertEquals(1, list.adapter!!.itemCount)
        }
    }

    @Test
    fun renameShowsTheNewNameWithinTheDialogsLengthLimits() {
        val home = openHome()
        val own = ownProfile(home)
        own.tapRow(1)
        val dialog = home.dialog as TextEditDialog
        val edit = dialog.requireView().findViewById<EditText>(R.id.edit)
        val enter = dialog.requireView().findViewById<View>(R.id.enter)
        // An empty name and a 17-character name disable enter, while 16 characters and "New Name"
        // enable it, so accepted lengths run from 1 to 16.
        for ((name, allowed) in listOf("" to false, "x".repeat(17) to false, "x".repeat(16) to true, "New Name" to true)) {
            edit.setText(name)
            // The name doubles as the assert message, so a failure shows which input was
            // misjudged.
            assertEquals(name, allowed, enter.isEnabled)
        }
        // The last text set was "New Name", so that is what gets submitted.
        enter.performClick()
        settle()
        assertEquals("New Name", own.userNameText.text.toString())
        assertEquals(home.getString(R.string.user_name) to "New Name", own.rows()[0])
        assertEquals("New Name", PicoPico.postLoginResponse!!.my.name)
        // The new name must appear in the header, the first row, the cached login and on the
        // server.
        assertEquals("New Name", s.getUser(own.userId).execute().body()!!.user.name)
    }

    @Test
    fun iconChoiceTakesTheDefaultTwitchOrNiconicoIcon() {
        // AndroidStart.prepare runs before the preferences are written, so SettingsStore has its
        // prefs.
        AndroidStart.prepare(RuntimeEnvironment.getApplication())
        val account = otherUser {
            s.postTwitchLinks(PostTwitchLinksRequest("c")).execute()
            s.postNiconicoLinks(PostNiconicoLinksRequest("c")).execute()
        }
        // The new account's id and secret are stored so that openHome logs in as that user, who
        // has both services linked. commit writes them before home opens.
        SettingsStore(RuntimeEnvironment.getApplication()).prefs!!.edit().putLong("user_id", account.id).putString("user_secret", account.secret).commit()
        val home = openHome()
        val own = ownProfile(home)
        val me = PicoPico.postLoginResponse!!.my
        for ((button, icon) in listOf(R.id.use_twitch_icon to "twitch", R.id.use_niconico_icon to "niconico", R.id.use_default_icon to null)) {
            own.userImage.performClick()
            settle()
            val dialog = (home.dialog as SelectIconDialog).requireView()
            // The default button is enabled only when me.iconUrl is set. Both service buttons are
            // enabled because this user linked both services.
            assertEquals(listOf(me.iconUrl != null, true, true),
                listOf(R.id.use_default_icon, R.id.use_twitch_icon, R.id.use_niconico_icon).map { dialog.findViewById<View>(it).isEnabled })
            dialog.findViewById<View>(button).performClick()
            settle()
            // For user 5 choosing twitch, the expected value is the base URL followed by
            // /files/icons/5/twitch/256. Choosing default expects null.
            assertEquals(icon?.let { "${ApiConfig.baseUrl}/files/icons/${me.id}/$it/256" }, me.largeIconUrl)
            assertEquals(me.largeIconUrl, s.getUser(me.id).execute().body()!!.user.largeIconUrl)
        }
    }

    @Test
    fun linksAndUnlinksTwitchAndNiconicoThroughTheOAuthDialog() {
        val home = openHome()
        val own = ownProfile(home)
        // The unlinked state is the not_linked text drawn in unlinkedColor.
        val notLinked = home.getString(R.string.not_linked) to own.unlinkedColor
        // Each triple holds the row type, the provider and the account name the server reports
        // once that service is linked.
        for ((type, provider, name) in listOf(Triple(3, "twitch", "standin_viewer"), Triple(2, "niconico", "10001"))) {
            own.tapRow(type)
            assertEquals(home.getString(if (type == 3) R.string.ask_link_twitch else R.string.ask_link_niconico), home.dialogText())
            // Answering yes opens the OAuthDialog that signIn completes.
            home.answer()
            signIn(home, provider)
            // A linked row previews the account name in linkedColor, and the server's user carries
            // the same name.
            assertEquals(name to own.linkedColor, own.preview(type))
            val user = s.getUser(own.userId).execute().body()!!.user
            assertEquals(name, if (type == 3) user.twitch else user.niconico)
            own.tapRow(type)
            assertEquals(home.getString(if (type == 3) R.string.ask_unlink_twitch else R.string.ask_unlink_niconico), home.dialogText())
            // Confirming the unlink returns the row to the not-linked text and color, and clears
            // the field on the server.
            home.answer()
            assertEquals(notLinked, own.preview(type))
            assertNull(s.getUser(own.userId).execute().body()!!.user.let { if (type == 3) it.twitch else it.niconico })
        }
    }

    @Test
    fun anAccountLinkedToAnotherUserGetsItsOwnMessageAndNoAnswerLinksNothing() {
        val home = openHome()
        val own = ownProfile(home)
        own.tapRow(3)
        // Answering no must not open an OAuthDialog.
        home.answer(false)
        assertFalse(home.dialog is OAuthDialog)
        // Another user links both services first, so linking them here is refused by the server.
        otherUser {
            s.postTwitchLinks(PostTwitchLinksRequest("c")).execute()
            s.postNiconicoLinks(PostNiconicoLinksRequest("c")).execute()
        }
        for ((type, message) in listOf(3 to R.string.twitch_error_409, 2 to R.string.niconico_error_409)) {
            own.tapRow(type)
            home.answer()
            signIn(home, if (type == 3) "twitch" else "niconico")
            // Each refusal shows its own service's 409 message.
            assertEquals(home.getString(message), home.dialogText())
            home.tapOutside()
            // After the refusal the row still shows not_linked in unlinkedColor.
            assertEquals(home.getString(R.string.not_linked) to own.unlinkedColor, own.preview(type))
        }
    }

    @Test
    fun anotherUserComesFromTheCacheHasNoOwnActionsAndAnUnknownOneShowsAnError() {
        val home = openHome()
        val other = otherUser()
        val name = home.profileOf(other.id).userNameText.text.toString()
        // The other user is renamed on the server after the first visit.
        asUser(other) { s.putUsersUpdate(PutUsersUpdateRequest("Renamed")).execute() }
        val page = home.profileOf(other.id)
        // The second visit still shows the first name, so the page was filled from cached data and
        // not refetched.
        assertEquals(name, page.userNameText.text.toString())
        // On another user's page, tapping the icon or the Twitch row opens no dialog and starts no
        // activity.
        page.userImage.performClick()
        page.tapRow(3)
        settle()
        assertNull(home.dialog)
        assertNull(shadowOf(home).nextStartedActivity)
        // Opening an unknown user id ends in the communication error dialog.
        home.profileOf(999999)
        assertEquals(home.getString(R.string.communication_error), home.dialogText())
    }
}
