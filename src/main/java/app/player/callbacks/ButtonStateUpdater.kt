package app.player.callbacks

import android.view.View

class ButtonStateUpdater(private val owner: DetailFragment, private val actionId: Int) : Runnable {
    override fun run() {
        when (actionId) {
            // Id 0 handles caps; any other id handles kana.
            0 -> {
                DetailFragment.updateSwitch(owner.capsButton, owner.capsOn)
                owner.refresh()
            }
            else -> {
                DetailFragment.updateSwitch(owner.kanaButton, owner.detailEnabled)
                // While symbols are shown, only the kana toggle's look changes; container
                // visibility is left alone.
                if (!owner.specialMode) {
                    if (owner.detailEnabled) {
                        owner.buttonContainer.visibility = View.GONE
                        owner.layoutDetail?.visibility = View.VISIBLE
                    } else {
                        owner.buttonContainer.visibility = View.VISIBLE
                        owner.layoutDetail?.visibility = View.GONE
                    }
                }
            }
        }
    }
}
