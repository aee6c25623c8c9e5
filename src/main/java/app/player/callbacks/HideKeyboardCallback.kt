/*
 * Hides the activity's keyboard container when the keyboard asks, using GONE so it takes no layout
 * space.
 */
package app.player.callbacks

import android.view.View
import net.oblelix.activity.player.PlayerActivity

class HideKeyboardCallback(val activity: PlayerActivity) : KeyboardFragment.KeyboardListener {
    override fun hideKeyboard() {
        val keyboardContainer: View = activity.keyboardContainer
        keyboardContainer.setVisibility(View.GONE)
    }


}
