/*
 * Tracks the held key. On down, it searches the active layout's list for the touched view,
 * checking symbols first, then kana, then the normal keys. Up or cancel clears it.
 */
package app.player.callbacks

import android.view.MotionEvent
import android.view.View

class KeyButtonTouchListener(private val owner: KeyboardFragment) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                owner.pressedButton = if (owner.symbolsOn) {
                    // symbolButtons may be null, which leaves pressedButton null.
                    owner.symbolButtons?.firstOrNull { it.view == view }
                } else if (owner.kanaOn) {
                    owner.kanaButtons.firstOrNull { it.view == view }
                } else {
                    owner.buttons.firstOrNull { it.view == view }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                owner.pressedButton = null
            }
        }
        // Returning false leaves the event unconsumed, so the view's click listener still fires.
        return false
    }
}
