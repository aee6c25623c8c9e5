package app.browse

import android.os.Looper
import android.view.View
import app.api.PicoApiClient
import app.save.SlotStore
import net.oblelix.AndroidStart
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity
import net.oblelix.activity.player.PlayerActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GamePortalFragmentTest {
    fun idle(ms: Long) {
        val t0 = System.currentTimeMillis()
        while (System.currentTimeMillis() - t0 < ms) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20)
        }
    }

    @Test
    fun explore() {
        val app = RuntimeEnvironment.getApplication()
        AndroidStart.prepare(app)
        val service = PicoPico.api.service
        val created = service.postRegister().execute().body()!!.created
        PicoPico.postLoginResponse = service.postLogin(created).execute().body()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle(1000)
        val game = PicoPico.postLoginResponse!!.games!!.first { it.code == "spelunker" }
        val portal = GamePortalFragment.newInstance(game)
        home.pushPage(portal); idle(800)
        val v = portal.requireView()
        println("PORTAL frags=${home.supportFragmentManager.fragments.map { it.javaClass.simpleName }} free=${v.findViewById<View>(R.id.free_play_limit).visibility} book=${v.findViewById<View>(R.id.book).visibility} score=${v.findViewById<View>(R.id.score_attack).visibility}")
        v.findViewById<View>(R.id.cartridge_image).performClick(); idle(2000)
        val started = shadowOf(home).nextStartedActivityForResult
        println("STARTED ${started?.intent?.component?.className} extras=${started?.intent?.extras?.keySet()?.map { it + "=" + started.intent.extras!!.get(it) }} cache=${PicoApiClient.getCacheFile(home, game).length()} rom=${game.rom?.size} dialog=${home.dialog}")
        val player = Robolectric.buildActivity(PlayerActivity::class.java, started.intent).setup().get()
        idle(1500)
        player.findViewById<View>(R.id.button_exit).performClick(); idle(1500)
        val res = shadowOf(player).resultIntent
        println("PLAYER frames=${player.writtenFrames} result=${shadowOf(player).resultCode}")
        shadowOf(home).receiveResult(started.intent, shadowOf(player).resultCode, res); idle(1000)
        println("BACK slot0=${portal.slot.getSlot(0)?.saveFile} thumb=${(portal.saveThumbnail0.drawable)} game=${home.game} sid=${home.sharedSaveId}")
        // slot 1: save via store then refresh
        idle(100)
        // long press
        game.rom = null
        v.findViewById<View>(R.id.cartridge_image).performLongClick(); idle(2000)
        val s2 = shadowOf(home).nextStartedActivityForResult
        println("LONG cache=${PicoApiClient.getCacheFile(home, game).exists()} started=${s2?.intent?.extras?.getString("save_data")}")
        // non-free game
        val paid = PicoPico.postLoginResponse!!.games!!.first { it.code == "gg_madou1" }
        home.handleBack(false); idle(500)
        val p2 = GamePortalFragment.newInstance(paid)
        home.pushPage(p2); idle(800)
        p2.requireView().findViewById<View>(R.id.cartridge_image).performClick(); idle(800)
        println("PAID dialog=${home.dialog?.javaClass?.simpleName} started=${shadowOf(home).nextStartedActivityForResult}")
        home.dialogContainer.performClick(); idle(600)
        p2.requireView().findViewById<View>(R.id.help).performClick(); idle(800)
        println("HELP dialog=${home.dialog?.javaClass?.simpleName}")
        home.dialogContainer.performClick(); idle(600)
        p2.requireView().findViewById<View>(R.id.button_search_about_this_game).performClick(); idle(800)
        println("SEARCH next=${shadowOf(home).nextStartedActivity?.action} dialog=${home.dialog?.javaClass?.simpleName}")
        home.handleBack(false); idle(500)
        val p3 = GamePortalFragment.newInstance(game)
        home.pushPage(p3); idle(800)
        p3.requireView().findViewById<View>(R.id.book).performClick(); idle(3000)
        println("MANUAL frags=${home.supportFragmentManager.fragments.map { it.javaClass.simpleName }}")
    }
}
