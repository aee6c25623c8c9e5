package net.oblelix.activity.player

import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import net.oblelix.AndroidStart
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.ShadowGameSurfaceView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import java.nio.ByteBuffer
import java.time.Duration
import app.save.SlotStore

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    fun idle(ms: Long) {
        val t0 = System.currentTimeMillis()
        while (System.currentTimeMillis() - t0 < ms) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20)
        }
    }
    fun st(a: PlayerActivity): String {
        val s = ByteBuffer.wrap(a.emulatorFragment!!.emulatorState)
        return "frame=${s.getInt(8)} x=${s.getInt(12)} y=${s.getInt(16)} score=${s.getLong(20)} written=${a.writtenFrames} paused=${a.paused} pending=${a.pendingAction} dialog=${a.movieState?.javaClass?.simpleName} frags=${a.supportFragmentManager.fragments.map { it.javaClass.simpleName }} dc=${a.dialogContainer.visibility}/${a.dialogContainer.alpha}"
    }
    fun click(a: PlayerActivity, id: Int) { a.findViewById<View>(id).performClick() }

    @Test
    fun explore() {
        val app = RuntimeEnvironment.getApplication()
        AndroidStart.prepare(app)
        val service = PicoPico.api.service
        val created = service.postRegister().execute().body()!!.created
        PicoPico.postLoginResponse = service.postLogin(created).execute().body()
        for (code in listOf("spelunker", "msx_finalzone", "msx2_relics", "gg_madou1")) {
        try {
        val game = PicoPico.postLoginResponse!!.games!!.first { it.code == code }
        val intent = PlayerActivity.createIntent(Robolectric.buildActivity(android.app.Activity::class.java).get(), game, 1L, null, null, 0, null, null, null, null)
        val a = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        idle(2000)
        val v = a.emulatorFragment!!.emulatorView
        val h = Shadow.extract<ShadowGameSurfaceView>(v).surfaceHolder
        println("$code START posted=${h.posted} screen=${h.screen?.width}x${h.screen?.height} fps=${v.fps} rom=${game.rom?.size} pix=${v.frame.getPixel(10,10)} ${st(a)}")
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)); a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)); idle(300)
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT)); a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A)); idle(100)
        println("$code HWKEYS ${st(a)}")
        val pad = a.padFragment!!
        val bc = pad.buttonContainer
        println("pad bounds ${bc.left},${bc.top},${bc.right},${bc.bottom} screen=${pad.screenWidth}x${pad.screenHeight} cursor=${pad.cursorContainer.left},${pad.cursorContainer.top},${pad.cursorContainer.width}")
        val t = android.os.SystemClock.uptimeMillis()
        pad.root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (bc.left + bc.width * 0.9f), (bc.top + bc.height / 2f), 0)); idle(200)
        println("$code TOUCH a=${pad.displayedKeys.a} ${st(a)}")
        pad.root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, (bc.left + bc.width * 0.9f), (bc.top + bc.height / 2f), 0)); idle(100)
        click(a, R.id.button_reset); idle(500)
        println("$code RESET ${st(a)}")
        click(a, R.id.button_save); idle(800)
        println("$code SAVE DIALOG ${st(a)}")
        a.movieState?.requireView()?.findViewById<View>(R.id.slot_container_1)?.performClick(); idle(1500)
        println("$code SAVED slot1=${SlotStore(a, game).getSlot(1)?.saveFile} ${st(a)}")
        idle(500)
        click(a, R.id.button_load); idle(800)
        println("$code LOAD DIALOG ${st(a)}")
        a.movieState?.requireView()?.findViewById<View>(R.id.slot_container_1)?.performClick(); idle(1500)
        println("$code LOADED ${st(a)}")
        click(a, R.id.quick_save_thumbnail); idle(1000)
        println("$code QSAVE bytes=${a.saveBytes?.size} thumbVis=${a.quickLoadThumbnailView.visibility} ${st(a)}")
        click(a, R.id.quick_load_thumbnail); idle(1000)
        println("$code QLOAD ${st(a)}")
        click(a, R.id.button_help); idle(800)
        println("$code HELP ${st(a)}")
        a.dialogContainer.performClick(); idle(800)
        println("$code HELP CLOSED ${st(a)}")
        click(a, R.id.button_config); idle(800)
        println("$code CONFIG ${st(a)}")
        a.dialogContainer.performClick(); idle(800)
        println("$code CONFIG CLOSED ${st(a)}")
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); idle(1000)
        println("$code EXIT finishing=${a.isFinishing} result=${shadowOf(a).resultIntent?.extras?.keySet()?.map { it + "=" + shadowOf(a).resultIntent.extras!!.get(it) }} slot0=${SlotStore(a, game).getSlot(0)?.saveFile}")
        } catch (e: Throwable) { println("$code FAILED $e"); e.printStackTrace() }
        }
    }
}
