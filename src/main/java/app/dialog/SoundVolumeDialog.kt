/*
 * Lets the user set three volumes (BGM, sound effects and game), each with its own seek bar and
 * label. Each bar starts from the stored value. Every change is saved through SettingsStore.update
 * and its label is refreshed through VolumeTextRunnable on the UI thread. BGM and SE changes also
 * take effect at once, on the BGM player and on the global sound volume. The dialog listens to all
 * three bars and tells them apart by identity. Releasing the SE bar plays a sample effect.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import app.settings.SetBgmVolume
import app.settings.SetGameVolume
import app.settings.SetSeVolume
import app.settings.SettingsStore
import net.oblelix.PicoPico
import net.oblelix.R

class SoundVolumeDialog : BaseDialogFragment(), SeekBar.OnSeekBarChangeListener {
    interface OnDismissListener {
        fun onDismiss()
    }

    /**
     * Must be assigned before dismissal, or the lateinit read throws.
     */
    lateinit var listener: OnDismissListener
    override fun dismissFragment() {
        listener.onDismiss()
        super.dismissFragment()
    }

    lateinit var settings: SettingsStore
    lateinit var bgmText: TextView
    lateinit var seekBarBgm: SeekBar
    lateinit var seText: TextView
    lateinit var seekBarSe: SeekBar
    lateinit var gameText: TextView
    lateinit var seekBarGame: SeekBar

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(layoutInflater, viewGroup, savedInstanceState)

        settings = SettingsStore(context)

        val root = layoutInflater.inflate(R.layout.dialog_sound_volume, viewGroup, false)

        // BGM
        bgmText = root.findViewById(R.id.bgm_text)
        seekBarBgm = root.findViewById(R.id.bgm_seek_bar)
        seekBarBgm.progress = settings.getBgmVolume()
        seekBarBgm.setOnSeekBarChangeListener(this)

        // SE
        seText = root.findViewById(R.id.se_text)
        seekBarSe = root.findViewById(R.id.se_seek_bar)
        // Falls back to 100 both when prefs is null and when the key is absent.
        seekBarSe.progress = settings.prefs?.getInt("volume_se", 100) ?: 100
        seekBarSe.setOnSeekBarChangeListener(this)

        // GAME
        gameText = root.findViewById(R.id.game_text)
        seekBarGame = root.findViewById(R.id.game_seek_bar)
        seekBarGame.progress = settings.prefs?.getInt("volume_game", 100) ?: 100
        seekBarGame.setOnSeekBarChangeListener(this)

        // The last argument picks the label to update: 0 = BGM, 1 = GAME, 2 = SE
        activity?.runOnUiThread(VolumeTextRunnable(this, seekBarBgm.progress, 0))
        activity?.runOnUiThread(VolumeTextRunnable(this, seekBarSe.progress, 2))
        activity?.runOnUiThread(VolumeTextRunnable(this, seekBarGame.progress, 1))

        return root
    }

    /**
     * Runs for drags and for programmatic changes alike. The value comes from seekBar.progress,
     * and b is ignored.
     */
    override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
        if (seekBar == seekBarBgm) {
            settings.update(SetBgmVolume(seekBar.progress))
            activity?.runOnUiThread(VolumeTextRunnable(this, seekBar.progress, 0))
            // Progress maps linearly to player gain, so 50 becomes 0.5 on both channels.
            PicoPico.bgmPlayer.setVolume(
                seekBar.progress / 100f, seekBar.progress / 100f
            )
        } else if (seekBar == seekBarSe) {
            settings.update(SetSeVolume(seekBar.progress))
            activity?.runOnUiThread(VolumeTextRunnable(this, seekBar.progress, 2))
            // Kept as the raw progress value, not scaled to a fraction like the BGM gain.
            PicoPico.soundVolume = seekBar.progress
        } else if (seekBar == seekBarGame) {
            // Game volume is only stored and labelled here, with no immediate effect.
            settings.update(SetGameVolume(seekBar.progress))
            activity?.runOnUiThread(VolumeTextRunnable(this, seekBar.progress, 1))
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // Plays effect 7 once on release, so the new level is heard without a sound on every step.
        if (seekBar == seekBarSe) PicoPico.Globals.playSoundEffect(7)
    }
}
