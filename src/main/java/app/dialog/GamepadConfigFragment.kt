/*
 * Shows a dialog for tuning the on-screen gamepad: button opacity, size and horizontal position,
 * auto-fire rate for each side, game volume, and frame-rate display. onCreateView loads stored
 * values through SettingsStore, seeds each control with them, attaches this fragment as the seek
 * bar listener, and sizes the dialog box from root dimensions passed as arguments. Every later
 * change goes through onProgressChanged or the toggle callback. Each change updates a cached
 * field, saves it with settings.update and notifies listener, so the host must assign listener
 * before any control changes or the dialog closes.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton
import app.settings.SetGameVolume
import app.settings.SetGamepadAutoLeft
import app.settings.SetGamepadAutoRight
import app.settings.SetGamepadButtonAlpha
import app.settings.SetGamepadButtonHorizontal
import app.settings.SetGamepadButtonSize
import app.settings.SetShowFrameRate
import app.settings.SettingsStore
import net.oblelix.R

class GamepadConfigFragment : BaseDialogFragment(), SeekBar.OnSeekBarChangeListener {
    /**
     * Assigned by the host; as a lateinit it throws if any callback or dismissFragment runs before
     * it is set.
     */
    lateinit var listener: GamepadConfigListener
    private lateinit var settings: SettingsStore
    private lateinit var seekBarAlpha: SeekBar
    private lateinit var seekBarSize: SeekBar
    private lateinit var seekBarHorizontal: SeekBar
    private lateinit var seekBarAutoLeft: SeekBar
    private lateinit var seekBarAutoRight: SeekBar
    private lateinit var captionAutoLeft: TextView
    private lateinit var captionAutoRight: TextView
    private lateinit var showFrameRate: ToggleButton
    private lateinit var seekBarGain: SeekBar
    private lateinit var gainText: TextView
    private lateinit var gainNote: TextView
    private var alpha = 0
    private var size = 0
    private var horizontal = 0
    /**
     * Holds a rate of 0, 4, 8 or 16, not the seek bar position 0 to 3; autoRight works the same
     * way.
     */
    private var autoLeft = 0
    private var autoRight = 0
    /**
     * Game volume in hundredths, so 100 displays as 1.0.
     */
    private var gain = 0

    /**
     * Tells the listener first, then lets the base class dismiss.
     */
    override fun dismissFragment() {
        listener.onClose()
        super.dismissFragment()
    }

    /**
     * A rate of 0 shows the invalid string; otherwise, for example, 8 gives the per-second text
     * for 8. The outer template is picked by which caption view is passed, and any other view gets
     * empty text.
     */
    private fun updateCaption(view: TextView, rate: Int) {
        val captionText = if (rate == 0) getString(R.string.invalid) else getString(R.string.n_per_sec, rate)
        view.text = when (view) {
            captionAutoLeft -> getString(R.string.auto_fire_left, captionText)
            captionAutoRight -> getString(R.string.auto_fire_right, captionText)
            else -> ""
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Root view size
        val rootWidth = requireArguments().getInt("root_width")
        // requireArguments throws if no arguments were set, and a missing key reads as 0.
        val rootHeight = requireArguments().getInt("root_height")

        // Setup common widgets
        settings = SettingsStore(this.context)
        // A null prefs object falls back to the same default as a missing key.
        alpha = settings.prefs?.getInt("gamepad_button_alpha", 100) ?: 100
        size = settings.prefs?.getInt("gamepad_button_size", 100) ?: 100
        horizontal = settings.prefs?.getInt("gamepad_button_horizontal", 0) ?: 0
        autoLeft = settings.prefs?.getInt("gamepad_auto_left", 0) ?: 0
        autoRight = settings.prefs?.getInt("gamepad_auto_right", 0) ?: 0
        val view = inflater.inflate(R.layout.dialog_gamepad_config, container, false)
        seekBarGain = view.findViewById(R.id.gain_seek_bar)
        // Progress is set before the listener is attached, so seeding does not run
        // onProgressChanged; the other bars follow the same order.
        seekBarGain.progress = settings.prefs?.getInt("volume_game", 100) ?: 100
        gain = seekBarGain.progress
        seekBarGain.setOnSeekBarChangeListener(this)
        gainText = view.findViewById(R.id.gain_text)
        gainNote = view.findViewById(R.id.gain_note)
        // onCreateView runs on the UI thread, so this sets the text at once; progress 100 shows as
        // 1.0.
        activity?.runOnUiThread { gainText.text = "${seekBarGain.progress / 100f}" }
        seekBarAlpha = view.findViewById(R.id.button_alpha_seek_bar)
        seekBarAlpha.progress = alpha
        seekBarAlpha.setOnSeekBarChangeListener(this)
        seekBarSize = view.findViewById(R.id.button_size_seek_bar)
        seekBarSize.progress = size
        seekBarSize.setOnSeekBarChangeListener(this)
        seekBarHorizontal = view.findViewById(R.id.button_horizontal_seek_bar)
        seekBarHorizontal.progress = horizontal
        seekBarHorizontal.setOnSeekBarChangeListener(this)
        seekBarAutoLeft = view.findViewById(R.id.auto_fire_left_seek_bar)
        // Maps a stored rate to a bar position: 4, 8 and 16 become 1, 2 and 3, while 0 or any
        // other value becomes 0.
        seekBarAutoLeft.progress = when (autoLeft) {
            4 -> 1
            8 -> 2
            16 -> 3
            else -> 0 // Unknown value
        }
        seekBarAutoLeft.setOnSeekBarChangeListener(this)
        seekBarAutoRight = view.findViewById(R.id.auto_fire_right_seek_bar)
        seekBarAutoRight.progress = when (autoRight) {
            4 -> 1
            8 -> 2
            16 -> 3
            else -> 0 // Unknown value
        }
        seekBarAutoRight.setOnSeekBarChangeListener(this)
        captionAutoLeft = view.findViewById(R.id.caption_auto_left)
        captionAutoRight = view.findViewById(R.id.caption_auto_right)
        // Captions are built from the stored rate, not from the mapped bar position.
        updateCaption(captionAutoLeft, autoLeft)
        updateCaption(captionAutoRight, autoRight)
        showFrameRate = view.findViewById(R.id.show_frame_rate)
        showFrameRate.isChecked = settings.prefs?.getBoolean("show_frame_rate", false) ?: false
        // Each toggle notifies the listener and then saves the new state.
        showFrameRate.setOnCheckedChangeListener { _, isChecked ->
            listener.onFrameRateToggled(isChecked)
            settings.update(SetShowFrameRate(isChecked))
        }

        // Determine dialog size
        val mul = 0.8 // Use 80% of the usable root view area
        // For a 1920x1080 root, height is 864, the width cap is 1536 and the 3:2 width of 1296
        // fits, giving a top margin of 108 and a left margin of 312.
        val height = (rootHeight * mul).toInt()
        val multipliedWidth = (rootWidth * mul)
        // Multiplying before dividing keeps the integer result exact here: 864*15/10 = 1296.
        var width = height * 15 / 10 // 3:2 aspect ratio
        // A 3:2 width at or over the cap is clamped. For example, a 1000x1080 root gives a width
        // of 800 and a left margin of 100, so the box is no longer 3:2.
        if (!(width < multipliedWidth)) {
            width = multipliedWidth.toInt()
        }
        val params = RelativeLayout.LayoutParams(width, height)
        // Centres the box within the root area.
        params.topMargin = ((rootHeight - height) / 2)
        params.leftMargin = ((rootWidth - width) / 2)
        view.findViewById<View>(R.id.container).layoutParams = params
        return view
    }

    /**
     * fromUser is ignored, so progress set from code is handled the same way as a drag.
     */
    override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
        when (bar) {
            seekBarAlpha -> {
                alpha = bar.progress
                listener.onAlphaChanged(alpha)
                settings.update(SetGamepadButtonAlpha(alpha))
            }

            seekBarSize -> {
                // Sizes below 25 are clamped. Assigning bar.progress re-enters this method with
                // 25, which saves and reports 25 before the outer call does the same.
                size = if (progress < 25) {
                    bar.progress = 25
                    25
                } else {
                    progress
                }
                settings.update(SetGamepadButtonSize(size))
                // Passes the current horizontal too, because the listener takes both layout values
                // together.
                listener.onButtonLayoutChanged(size, horizontal)
            }

            seekBarHorizontal -> {
                horizontal = progress
                settings.update(SetGamepadButtonHorizontal(horizontal))
                listener.onButtonLayoutChanged(size, horizontal)
            }

            seekBarAutoLeft -> {
                // Reverses the mapping in onCreateView: positions 1, 2 and 3 become rates 4, 8 and
                // 16.
                autoLeft = when (progress) {
                    0 -> 0
                    1 -> 4
                    2 -> 8
                    3 -> 16
                    else -> 0 // Invalid value
                }
                updateCaption(captionAutoLeft, autoLeft)
                settings.update(SetGamepadAutoLeft(autoLeft))
                // Reports both sides, so the listener also gets the other side's current rate.
                listener.onAutoFireChanged(autoLeft, autoRight)
            }

            seekBarAutoRight -> {
                autoRight = when (progress) {
                    0 -> 0
                    1 -> 4
                    2 -> 8
                    3 -> 16
                    else -> 0 // Invalid value
                }
                updateCaption(captionAutoRight, autoRight)
                settings.update(SetGamepadAutoRight(autoRight))
                listener.onAutoFireChanged(autoLeft, autoRight)
            }

            seekBarGain -> {
                // Skips the update when progress matches the cached gain.
                if (gain != progress) {
                    settings.update(SetGameVolume(progress))
                    gain = progress
                    activity?.runOnUiThread { gainText.text = "${gain / 100f}" }
                    listener.onGainChanged(gain)
                }
            }

            else -> {}
        }
    }

    override fun onStartTrackingTouch(bar: SeekBar) {
        // Do Nothing
    }

    override fun onStopTrackingTouch(bar: SeekBar) {
        // Do Nothing
    }

    /**
     * Implemented by the host to react to each setting as it changes; onClose is called from
     * dismissFragment.
     */
    interface GamepadConfigListener {
        fun onClose()

        fun onGainChanged(gain: Int)

        fun onAlphaChanged(alpha: Int)

        fun onAutoFireChanged(autoLeft: Int, autoRight: Int)

        fun onButtonLayoutChanged(size: Int, horizontal: Int)

        fun onFrameRateToggled(enabled: Boolean)
    }
}
