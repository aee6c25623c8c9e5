package home

import app.dialog.SoundVolumeDialog

/** The sound volume dialog's dismiss listener: each volume is stored as it changes, so nothing is left to do. */
class SoundVolumeDismissCallback : SoundVolumeDialog.OnDismissListener {
    override fun onDismiss() {
    }
}
