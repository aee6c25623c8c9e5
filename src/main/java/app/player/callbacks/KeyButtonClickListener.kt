/*
 * Handles special-key taps by actionId. 0 toggles shift and redraws the keys, 1 and 2 hold a fixed
 * key code for 100 ms, and any other id hides the keyboard.
 */
package app.player.callbacks

import android.view.View
import net.oblelix.PicoPico

class KeyButtonClickListener(
    private val owner: KeyboardFragment,
    private val actionId: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (actionId) {
            0 -> {
                val shiftOn = !owner.shiftOn
                owner.shiftOn = shiftOn
                KeyboardFragment.updateSwitch(owner.shiftButton, shiftOn)
                owner.refresh()
            }
            1 -> {
                owner.pressedKey = 31
                // The sleep and the release run in a submitted task, not in this click handler.
                // pressedKey then returns to 0.
                PicoPico.submitTask {
                    Thread.sleep(100L)
                    owner.pressedKey = 0
                }
            }
            2 -> {
                owner.pressedKey = 26
                PicoPico.submitTask {
                    Thread.sleep(100L)
                    owner.pressedKey = 0
                }
            }
            else -> {
                owner.listener.hideKeyboard()
            }
        }
    }
}
