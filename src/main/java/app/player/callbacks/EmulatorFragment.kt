/*
 * Hosts one game's emulator view and serializes every access to it. onCreateView finds the game
 * from its game_code argument, builds the view for the game's kind, and adds it to the screen
 * layout. It also creates a SlotStore for that game. The state, score, screenshot, load, reset and
 * frame-skip members each hold lock while calling the view. Other classes, such as the settings
 * callback, lock the same object. viewReady turns true only at the end of onCreateView, before
 * which emulatorView is uninitialized.
 */
package app.player.callbacks

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.base.BaseFragment
import app.emulator.EmulatorView
import app.emulator.FamilyComputerView
import app.emulator.GameGearView
import app.emulator.Msx1View
import app.emulator.Msx2View
import app.save.SlotStore
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.api.model.game.Game
import net.oblelix.api.model.game.KindType

class EmulatorFragment : BaseFragment() {

    /**
     * The shared monitor for emulatorView; outside calls into the view synchronize on it as well.
     */
    val lock = Any()

    lateinit var game: Game

    lateinit var emulatorView: EmulatorView

    var slotStore: SlotStore? = null

    var viewReady = false

    val emulatorState: ByteArray
        get() = synchronized(lock) { emulatorView.saveState() }

    val score: Long
        get() = synchronized(lock) { emulatorView.score }

    val screenshot: Bitmap
        get() = synchronized(lock) { emulatorView.frame }

    fun loadState(data: ByteArray) {
        synchronized(lock) { emulatorView.restoreState(data) }
    }

    fun reset() {
        synchronized(lock) { emulatorView.reset() }
    }

    fun skipFrames(key: Int, extra: Int) {
        synchronized(lock) { emulatorView.skipFrames(key, extra) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Both !! throw if game_code is missing or no logged-in game has that code.
        val gameCode = requireArguments().getString("game_code")!!
        game = PicoPico.postLoginResponse?.games?.find { it.code == gameCode }!!
        val context = requireContext()
        // Kinds without a view class fail here, before any layout is inflated.
        emulatorView = when (game.kind?.id) {
            KindType.FamilyComputer -> FamilyComputerView(context)
            KindType.GameGear -> GameGearView(context)
            KindType.MSX1 -> Msx1View(context)
            KindType.MSX2 -> Msx2View(context)
            else -> throw RuntimeException(
                "unsupported emulator: ${game.kind?.id}"
            )
        }.apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        val view = inflater.inflate(R.layout.fragment_player_screen, container, false).also {
            it.findViewById<FrameLayout>(R.id.emulator_view_container).addView(emulatorView)
        }
        slotStore = SlotStore(context, game)
        viewReady = true
        return view
    }
}
