/*
 * Drives the home screen under Robolectric the way a user reaches it. openHome goes through the
 * title's login and builds the home activity from the intent that login starts. Each test then
 * taps tabs, rows and dialogs and checks the page stack, the dialog shell, the game launcher and
 * input forwarding. The companion's helpers are imported by other test classes, and they keep one
 * controller in a companion field so that closeHome, run after every test, can end the screen the
 * last openHome built. Every action is followed by settle, so fades and page slides have finished
 * before anything is asserted.
 */
package net.oblelix.activity.home

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import app.browse.AllGamesFragment
import app.browse.GameListAdapter
import app.browse.GameListFragment
import app.browse.GamePortalFragment
import app.browse.RecentGamesFragment
import app.dialog.CmPlayDialog
import app.dialog.ConfirmDialog
import app.dialog.ErrorDialog
import app.fragment.ProgressFragment
import app.home.callbacks.FooterPage
import app.home.callbacks.PageManageFragment
import app.profile.ProfileFragment
import app.settings.SettingsStore
import app.support.MenuFragment
import java.time.Duration
import net.oblelix.AndroidStart
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.player.PlayerActivity
import net.oblelix.activity.title.TitleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import ranking.RankingFragment

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    /**
     * The helpers live in the companion so other test classes can import them; its state outlives
     * a single test, which is why close() runs closeHome after each one.
     */
    companion object {
        /** Runs the UI, its animations and the server's answers until [done] holds. */
        fun until(done: () -> Boolean) = AndroidStart.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

        /** Lets a second of UI time (fades, page slides) and the server's answers pass. */
        fun settle() = repeat(20) { until { true }; Thread.sleep(15) }

        /** A new user's way in: the title's login with the licence agreed, then the home screen it opens. */
        fun openHome(prefs: Map<String, Long> = mapOf()): HomeActivity {
            val app = RuntimeEnvironment.getApplication()
            AndroidStart.prepare(app)
            // The licence agreement is recorded before the title starts. prefs!! fails the test if
            // the store has no preferences.
            val edit = SettingsStore(app).prefs!!.edit().putBoolean("license_agreement_2020_11_07", true)
            prefs.forEach { (k, v) -> edit.putLong(k, v) }
            // The extra prefs go into the same edit as longs, and commit writes them
            // synchronously, before any activity reads them.
            edit.commit()
            val title = Robolectric.buildActivity(TitleActivity::class.java).setup().get()
            title.startLogin(false)
            var intent: Intent? = null
            // The title starts home for a result, so the wait polls until the login round trip has
            // produced that start and captures its intent.
            until { shadowOf(title).nextStartedActivityForResult?.intent?.also { intent = it } != null }
            shadowOf(title).nextStartedActivity // the same start, listed twice
            assertEquals(HomeActivity::class.java.name, intent!!.component!!.className)
            // Home is built from the captured intent, carrying whatever login put in it, and the
            // controller is kept so closeHome can take it down.
            controller = Robolectric.buildActivity(HomeActivity::class.java, intent).setup()
            settle()
            return controller!!.get()
        }

        /**
         * Set by openHome and cleared by closeHome; only the latest home screen is held here.
         */
        private var controller: ActivityController<HomeActivity>? = null

        /** Ends the home screen, which stops its pages' timers (they would go on into the next test). */
        fun closeHome() {
            // Does nothing when no home screen was opened; otherwise pause, stop and destroy run
            // in lifecycle order.
            controller?.pause()?.stop()?.destroy()
            controller = null
        }

        /**
         * single() throws unless exactly one PageManageFragment is attached; its pageStack runs
         * from the root page first to the top page last.
         */
        fun HomeActivity.pages() = supportFragmentManager.fragments.filterIsInstance<PageManageFragment>().single().pageStack

        /** Every fragment of the screen, the pages' own pagers' pages included. */
        fun HomeActivity.allFragments(): List<Fragment> {
            // Depth first: each fragment is listed before its children, recursing through every
            // child manager.
            fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
            return all(supportFragmentManager)
        }

        fun HomeActivity.tapTab(page: FooterPage) {
            // first() throws if no footer button has that page type; the click goes to the
            // button's container view.
            supportFragmentManager.fragments.filterIsInstance<FooterButtonFragment>().first { it.type == page }
                .requireView().findViewById<View>(R.id.container).performClick()
            settle()
        }

        /** The list's row [i], scrolled into view. */
        fun RecyclerView.holder(i: Int): RecyclerView.ViewHolder {
            // Rows off screen have no holder, so the list is scrolled and given time to lay out;
            // the !! fails the test if row i is still not bound.
            scrollToPosition(i)
            settle()
            return findViewHolderForAdapterPosition(i)!!
        }

        /**
         * The message of the dialog now shown; fails the test when no dialog is open.
         */
        fun HomeActivity.dialogText() = dialog!!.requireView().findViewById<TextView>(R.id.message).text.toString()

        fun HomeActivity.tapOutside() {
            // A tap on the container around a dialog dismisses it, and settle lets its fade
            // finish.
            dialogContainer.performClick()
            settle()
        }
    }

    @After
    fun close() = closeHome()

    @Test
    fun footerTabsSwitchTheRootPageAndPagesPushAndPop() {
        val home = openHome()
        // A fresh home shows only the recent games page.
        assertTrue(home.pages().single() is RecentGamesFragment)
        // The list ends on Home, so the loop also checks going back to the first root.
        val roots = listOf(FooterPage.All to AllGamesFragment::class, FooterPage.Ranking to RankingFragment::class,
            FooterPage.MyPage to ProfileFragment::class, FooterPage.Menu to MenuFragment::class, FooterPage.Home to RecentGamesFragment::class)
        for ((page, kind) in roots) {
            home.tapTab(page)
            assertEquals(kind, home.pages().single()::class)
            assertTrue(home.pages().single().isResumed)
            // the root pages' pager pages are their own, so they go with them
            assertTrue(home.supportFragmentManager.fragments.none { it is GamePortalFragment || it is GameListFragment || it is RankingFragment.RankingListFragment })
        }
        // A bare Fragment tests the stack itself, apart from any page's content; back pops it and
        // removes it.
        val page = Fragment()
        home.pushPage(page)
        settle()
        assertEquals(page, home.pages().last())
        assertTrue(page.isAdded)
        home.onBackPressed()
        settle()
        assertEquals(1, home.pages().size)
        assertTrue(!page.isAdded)
    }

    @Test
    fun footerRulesTheOwnProfileReselectAndBackButtonPopAndTabSwitchDropsTheStack() {
        val home = openHome()
        home.tapTab(FooterPage.MyPage)
        // The MyPage root shows the logged-in user's own profile, keyed by the id that login
        // returned.
        assertEquals(PicoPico.postLoginResponse!!.my!!.id, home.pages()[0].requireArguments().getLong("user_id"))
        repeat(3) { home.pushPage(Fragment()) }
        settle()
        // Root plus three pushed pages makes four; tapping the tab already shown pops one, leaving
        // three, and the footer's back button pops another, leaving two.
        home.tapTab(FooterPage.MyPage)
        assertEquals(3, home.pages().size)
        home.findViewById<View>(R.id.footer_back_button).performClick()
        settle()
        assertEquals(2, home.pages().size)
        // A different tab drops the whole stack for its root, and exactly one fragment is then
        // left in the page container.
        home.tapTab(FooterPage.Ranking)
        assertTrue(home.pages().single() is RankingFragment)
        assertEquals(1, home.supportFragmentManager.fragments.count { it.id == R.id.container })
    }

    @Test
    fun recentGamesShowsThreeGamesOverTheirPortals() {
        val home = openHome()
        val recent = home.pages().single() as RecentGamesFragment
        // no recent games yet: the free games, the one whose free time ends first leading, then any game
        assertEquals(listOf(4L, 1L, 2L), recent.items.map { it.id })
        // The same three ids are written to the three stored recent-game slots.
        val settings = SettingsStore(home)
        assertEquals(listOf(4L, 1L, 2L), listOf(settings.getRecentGameId1(), settings.getRecentGameId2(), settings.getRecentGameId3()))
        assertEquals(recent.items[1].name, recent.nameViews[1].text.toString())
        // Tapping the third entry moves the pager to index 2 and shows only that entry's cursor.
        recent.requireView().findViewById<View>(R.id.recent3_container).performClick()
        settle()
        assertEquals(2, recent.pager.currentItem)
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE, View.VISIBLE), recent.cursors.map { it.visibility })
        // The pager's pages are child fragments, so allFragments is searched; the resumed one must
        // be the portal of game 2 and be on screen.
        val portal = home.allFragments().filterIsInstance<GamePortalFragment>().first { it.isResumed && it.game.id == 2L }
        assertTrue(portal.requireView().isShown)
    }

    @Test
    fun recentGamesKeepAStoredGameAndReplaceAGoneOne() {
        // Slot 1 holds game 5, which stays in front; slot 2 holds 999, which matches no game, so
        // the rest fills with free games 4 and 1, as on a fresh start.
        val home = openHome(mapOf("recent_game_id_1" to 5L, "recent_game_id_2" to 999L))
        assertEquals(listOf(5L, 4L, 1L), (home.pages().single() as RecentGamesFragment).items.map { it.id })
    }

    private fun gameList(home: HomeActivity, list: String): RecyclerView {
        // Each list is a child fragment in the page's pager, named by its list_name argument;
        // first() throws if that list was never created.
        val page = home.allFragments().filterIsInstance<GameListFragment>().first { it.requireArguments().getString("list_name") == list }
        return page.requireView().findViewById(R.id.recycler_view)
    }

    private fun RecyclerView.tap(code: String) {
        // The row is found by game code in the adapter's data; indexOfFirst gives -1 when the code
        // is absent, and holder then fails on it.
        val i = (adapter as GameListAdapter).games.indexOfFirst { it.code == code }
        (holder(i) as GameListAdapter.GameViewHolder).container.performClick()
        settle()
    }

    @Test
    fun allGamesListsSectionsAndATapOpensThePortalTheCmOrTheError() {
        val home = openHome()
        home.tapTab(FooterPage.All)
        val all = home.pages().single() as AllGamesFragment
        // Hidden headers are left out, so this is the section list this user sees, in order.
        assertEquals(listOf("FREE", "ALL", "FC / NES", "MSX", "MSX2/2+", "GameGear"),
            all.headers.filter { it.visibility == View.VISIBLE }.map { it.text.toString() })
        val free = gameList(home, "list_free")
        // Every row is scrolled into view to read its labels, since the list binds only rows on
        // screen.
        val labels = (0 until free.adapter!!.itemCount).map {
            val holder = free.holder(it) as GameListAdapter.GameViewHolder
            holder.titleLabel.text.toString() to holder.freePlayLabel.text.toString()
        }
        // Each free game shows how it is free; "Sample Ninja" must not be in the free list at all.
        assertTrue(labels.containsAll(listOf("Sample Cave" to "FREE PLAY", "Sample Front" to "CM", "Sample Ruins" to "DAILY FREE")))
        assertTrue(labels.none { it.first == "Sample Ninja" })
        // A free-play game opens its portal as a new page, a CM game asks through CmPlayDialog,
        // and a game out of reach gives the premium error.
        free.tap("spelunker")
        assertEquals("spelunker", (home.pages().last() as GamePortalFragment).game.code)
        home.onBackPressed()
        settle()
        free.tap("msx_finalzone")
        assertTrue(home.dialog is CmPlayDialog)
        home.tapOutside()
        // The second header moves the pager to page 1, where the all-games list is found.
        all.headers[1].performClick()
        settle()
        assertEquals(1, all.pager.currentItem)
        gameList(home, "list_all").tap("jajamaru")
        assertTrue(home.dialog is ErrorDialog)
        assertEquals(home.getString(R.string.need_premium_error), home.dialogText())
    }

    @Test
    fun allGamesForAPremiumUserHaveNoFreeSectionAndEveryGameOpens() {
        val home = openHome()
        // This global flag makes the screen treat the user as premium: ALL is the first header and
        // jajamaru opens. Because the flag is global, finally clears it even when an assertion
        // fails.
        PicoPico.purchaseInProgress = true
        try {
            home.tapTab(FooterPage.All)
            val all = home.pages().single() as AllGamesFragment
            assertEquals("ALL", all.headers[0].text.toString())
            gameList(home, "list_all").tap("jajamaru")
            assertEquals("jajamaru", (home.pages().last() as GamePortalFragment).game.code)
        } finally {
            PicoPico.purchaseInProgress = false
        }
    }

    @Test
    fun dialogShellShowsProgressErrorsAndQuestionsAndATapOutsideClosesThem() {
        val home = openHome()
        // The progress overlay stays until runDelayedUi's block has run; after that it is gone
        // from the fragment manager too.
        home.showProgress()
        settle()
        assertTrue(home.progressFragment is ProgressFragment && home.progressFragment!!.isAdded)
        var ran = false
        home.runDelayedUi { ran = true }
        settle()
        assertTrue(ran)
        assertNull(home.progressFragment)
        assertTrue(home.supportFragmentManager.fragments.none { it is ProgressFragment })

        // 402 maps to the premium error, shown inside the dialog container.
        home.showApiError(402)
        settle()
        assertEquals(View.VISIBLE, home.dialogContainer.visibility)
        assertEquals(home.getString(R.string.need_premium_error), home.dialogText())
        val error = home.dialog!!
        home.tapOutside()
        assertNull(home.dialog)
        assertTrue(!error.isAdded)
        assertEquals(View.INVISIBLE, home.dialogContainer.visibility)

        // Typed Any? so one variable can hold either the boolean answer or the cancel marker.
        var answer: Any? = null
        home.showMessageDialog("Delete?", object : ConfirmDialog.Listener {
            override fun onResult(value: Boolean) { answer = value }
            override fun onCancel() { answer = "cancel" }
        })
        settle()
        assertEquals("Delete?", home.dialogText())
        home.dialog!!.requireView().findViewById<View>(R.id.positive).performClick()
        settle()
        assertEquals(true, answer)
        assertEquals(View.INVISIBLE, home.dialogContainer.visibility)
    }

    @Test
    fun dialogShellRulesErrorMessagesByCodeAndTheConfirmAnswers() {
        val home = openHome()
        // Each code is checked against its message: 502 and 503 both give the maintenance text,
        // and 500 gives the general communication one.
        for ((code, text) in listOf(401 to R.string.invalid_session_error, 410 to R.string.account_gone_error,
                503 to R.string.maintenance_error, 502 to R.string.maintenance_error, 500 to R.string.communication_error)) {
            home.showApiError(code)
            settle()
            assertEquals(home.getString(text), home.dialogText())
            home.tapOutside()
        }
        home.showCommunicationError()
        settle()
        assertEquals(home.getString(R.string.communication_error), home.dialogText())
        home.tapOutside()
        // One listener serves both questions, so the list keeps the answers in order: the negative
        // button gives false, and a tap outside gives the cancel marker.
        val answers = ArrayList<Any>()
        val listener = object : ConfirmDialog.Listener {
            override fun onResult(value: Boolean) { answers += value }
            override fun onCancel() { answers += "cancel" }
        }
        home.showMessageDialog("Sure?", listener)
        settle()
        home.dialog!!.requireView().findViewById<View>(R.id.negative).performClick()
        settle()
        home.showMessageDialog("Sure?", listener)
        settle()
        home.tapOutside()
        assertEquals(listOf(false, "cancel"), answers)
    }

    @Test
    fun gamePlayLauncherStartsThePlayerAndHandsItsResultToTheListener() {
        val home = openHome()
        // The game comes from the login response, as the home screen's own lists do.
        val game = PicoPico.postLoginResponse!!.games!!.first { it.code == "spelunker" }
        var result: Pair<Int, Long?>? = null
        home.startGame(game, null, null, 0, null, null, null, null, object : HomeActivity.GamePlayListener {
            override fun onPlayFinished(frames: Int, score: Long?) { result = frames to score }
        })
        var started: Intent? = null
        // The player is started for a result, so the wait looks at started-for-result intents
        // only.
        until { shadowOf(home).nextStartedActivityForResult?.intent?.also { started = it } != null }
        assertEquals(PlayerActivity::class.java.name, started!!.component!!.className)
        assertEquals("spelunker", started!!.getStringExtra("game_code"))
        // The play id given to the player is the id home holds in sharedSaveId until the result
        // arrives.
        assertEquals(home.sharedSaveId, started!!.getLongExtra("play_id", -1))
        // The result comes back as the player would send it, with a score and a frame count; home
        // then passes it on and clears both game and sharedSaveId.
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, Intent().putExtra("score", 42L).putExtra("frames", 600))
        settle()
        assertEquals(600 to 42L, result)
        assertNull(home.game)
        assertNull(home.sharedSaveId)
    }

    @Test
    fun tracksTheScreenSizeForwardsMotionAndKeysAndLogsOutOnResume() {
        val home = openHome()
        // A width above 0 shows layout has run, and the cached size must match the root container.
        assertTrue(home.cachedWidth > 0)
        assertEquals(home.rootContainer.width to home.rootContainer.height, home.cachedWidth to home.cachedHeight)
        val events = ArrayList<Any?>()
        home.motionEventListener = object : HomeActivity.MotionEventListener {
            override fun onMotionEvent(motionEvent: MotionEvent?) { events += motionEvent?.x }
        }
        home.keyEventListener = object : HomeActivity.KeyEventListener {
            override fun onKeyEvent(event: KeyEvent?) { events += event?.keyCode }
        }
        // A joystick-source move goes to the motion listener and a gamepad key to the key
        // listener; the list records x and the key code in the order they arrive.
        val motion = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0.5f, 0f, 0)
        motion.source = InputDevice.SOURCE_JOYSTICK
        home.dispatchGenericMotionEvent(motion)
        home.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A))
        assertEquals(listOf<Any?>(0.5f, KeyEvent.KEYCODE_BUTTON_A), events)

        // With the flag set, the next resume starts the title and finishes home; pause comes
        // first, as the lifecycle needs before a resume.
        home.logoutOnResume = true
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home)
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home)
        assertEquals(TitleActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertTrue(home.isFinishing)
    }
}
