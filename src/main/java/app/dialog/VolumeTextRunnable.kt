package app.dialog

import net.oblelix.R

/**
 * Sets one label of SoundVolumeDialog. value is passed as the format argument of the matching
 * string resource.
 */
class VolumeTextRunnable(
        val dialog: SoundVolumeDialog,
        val value: Int,
        val type: Int) : Runnable {

    // type 0 updates the BGM label, 1 the game sound label, anything else the SE label.
    override fun run() {
        when (type) {
            0 -> {
                dialog.bgmText.text = dialog.getString(R.string.menu_volume_bgm, value)
            }
            1 -> {
                dialog.gameText.text = dialog.getString(R.string.adjustment_sound_gain, value)
            }
            else -> {
                dialog.seText.text = dialog.getString(R.string.menu_volume_se, value)
            }
        }
    }
}
