package app.browse

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity
import net.oblelix.activity.home.HomeActivityTest.Companion.openHome
import net.oblelix.activity.home.HomeActivityTest.Companion.pages
import net.oblelix.activity.home.HomeActivityTest.Companion.settle
import net.oblelix.activity.home.HomeActivityTest.Companion.until
import net.oblelix.activity.player.PlayerActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScoreBoardFragmentTest {
    private fun board(home: HomeActivity) = home.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments + it }
        .let { home.supportFragmentManager.fragments }.filterIsInstance<ScoreBoardFragment>()

    private fun play(home: HomeActivity, drive: (PlayerActivity) -> Unit) {
        var started: Intent? = null
        until { shadowOf(home).nextStartedActivityForResult?.intent?.also { started = it } != null }
        println("PLAYER extras=" + started!!.extras!!.keySet().map { it + "=" + started!!.extras!!.get(it) })
        val player = Robolectric.buildActivity(PlayerActivity::class.java, started).setup().get()
        drive(player)
        until { player.isFinishing }
        println("RESULT " + shadowOf(player).resultIntent?.extras?.keySet()?.map { it + "=" + shadowOf(player).resultIntent.extras!!.get(it) })
        shadowOf(home).receiveResult(started, shadowOf(player).resultCode, shadowOf(player).resultIntent)
        settle()
    }

    @Test
    fun explore() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val home = openHome()
        val game = PicoPico.postLoginResponse!!.games.first { it.code == "spelunker" }
        home.pushPage(GamePortalFragment.newInstance(game))
        settle()
        val portal = home.pages().last() as GamePortalFragment
        portal.requireView().findViewById<View>(R.id.score_attack).performClick()
        settle()
        println("pages=" + home.pages())
        val pager = home.pages().last() as ScorePagerFragment
        println("pager items=" + pager.items!!.map { it.title } + " headers=" + pager.headers.map { it.visibility })
        until { board(home).any { it.rankings != null } }
        val b = board(home).first { it.isResumed }
        println("board event=${b.event?.board} rankings=${b.rankings} my=${b.myScore?.text} rank=${b.myRank?.text} cover=${b.cover.visibility}")
        b.requireView().findViewById<View>(R.id.challenge).performClick()
        play(home) { p ->
            until { p.emulatorFragment?.emulatorView != null && p.writtenFrames > 5 }
            p.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
            until { p.movieState != null }
            println("GAMEOVER written=${p.writtenFrames} score=${p.emulatorFragment!!.score} dialog=${p.movieState}")
            settle()
            p.dialogContainer.performClick()
        }
        println("dialog=" + home.dialog + " " + home.dialog?.view?.findViewById<android.widget.TextView>(R.id.message)?.text)
        home.dialog!!.requireView().findViewById<View>(R.id.positive).performClick()
        until { b.rankings?.isNotEmpty() == true }
        settle()
        println("board rankings=${b.rankings} my=${b.myScore?.text} rank=${b.myRank?.text} rows=${b.list.childCount}")
        b.list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.container).performClick()
        settle()
        play(home) { p ->
            until { p.writtenFrames > 30 }
            println("WATCH mode=${p.mode} written=${p.writtenFrames}")
            until { p.paused }
            println("WATCH END written=${p.writtenFrames} score=${p.emulatorFragment!!.score}")
            p.findViewById<View>(R.id.button_exit).performClick()
        }
    }
}
