/*
 * Syncs keyboard toggles after a change. actionId 0 updates the caps switch and redraws the keys,
 * and any other id updates the kana switch and swaps the key rows.
 */
package app.player.callbacks

import android.view.View

class ButtonStateUpdater(private val owner: KeyboardFragment, private val actionId: Int) : Runnable {
    override fun run() {
        when (actionId) {
            0 -> {
                KeyboardFragment.updateSwitch(owner.capsButton, owner.capsOn)
                owner.refresh()
            }
            else -> {
                KeyboardFragment.updateSwitch(owner.kanaButton, owner.kanaOn)
                // Rows are swapped only while the symbol layout is off; with it on, only the
                // switch changes.
                if (!owner.symbolsOn) {
                    if (owner.kanaOn) {
                        // GONE frees the space for the row set being shown.
                        owner.buttonContainer.visibility = View.GONE
                        owner.kanaRows?.visibility = View.VISIBLE
                    } else {
                        owner.buttonContainer.visibility = View.VISIBLE
                        owner.kanaRows?.visibility = View.GONE
                    }
                }
            }
        }
    }
}
