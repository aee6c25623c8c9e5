/*
 * Reacts to global layout passes and does work only when the root view's size differs from the
 * size last stored on the target screen. kind picks the screen type and what happens: the home
 * screen only stores the new size, the player queues GamepadLayoutAction, the gamepad fragment
 * resizes its buttons, and the title screen queues LicenseCheckAction.
 */
package app.home.callbacks

import android.view.ViewTreeObserver
import app.player.callbacks.GamepadLayoutAction
import app.title.listeners.LicenseCheckAction
import net.oblelix.PicoPico
import net.oblelix.activity.home.HomeActivity
import net.oblelix.activity.player.GamepadFragment
import net.oblelix.activity.player.PlayerActivity
import net.oblelix.activity.title.TitleActivity

class GlobalLayoutListener(
    private val target: Any,
    private val kind: Int,
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // A target whose type doesn't match its kind makes the cast throw ClassCastException, and
        // every kind other than 0, 1 and 2 is treated as a TitleActivity.
        when (kind) {
            0 -> {
                val activity = target as HomeActivity
                if (activity.rootContainer.width == activity.cachedWidth &&
                    activity.rootContainer.height == activity.cachedHeight
                ) return
                activity.cachedWidth = activity.rootContainer.width
                activity.cachedHeight = activity.rootContainer.height
            }

            1 -> {
                val activity = target as PlayerActivity
                // Here rootWidth and rootHeight hold the last seen root width and height.
                if (activity.root.width == activity.rootWidth &&
                    activity.root.height == activity.rootHeight
                ) return
                activity.rootWidth = activity.root.width
                activity.rootHeight = activity.root.height
                activity.runDelayedUi(GamepadLayoutAction(activity))
            }

            2 -> {
                val fragment = target as GamepadFragment
                val root = fragment.root
                if (root.width == fragment.screenWidth &&
                    root.height == fragment.screenHeight
                ) return
                // The new size is stored before the listener and settings checks, so a pass that
                // returns on a null one is not retried until the size changes again.
                fragment.screenWidth = root.width
                fragment.screenHeight = root.height
                val store = fragment.settings
                val listener = fragment.listener ?: return
                if (store == null) return
                val hitArea = listener.hitArea
                val prefs = store.prefs
                // The button size percent scales a 180 dp base, so the default 100 gives 180.0 dp
                // and 50 gives 90.0 dp, and a null prefs falls back to 100.
                val padScale = (prefs?.getInt("gamepad_button_size", 100) ?: 100) * 180.0 / 100.0
                val size = PicoPico.sizeUtility.dpToPx(padScale)
                val offset = PicoPico.sizeUtility.dpToPx((prefs?.getInt("gamepad_button_horizontal", 0) ?: 0).toDouble())
                fragment.updateLayout(hitArea, size, offset)
            }
            else -> {
                val activity = target as TitleActivity
                val root = activity.root
                if (root.width == activity.retryCount &&
                    root.height == activity.sequenceIndex
                ) return
                // The title screen keeps its last root width in retryCount and its last root
                // height in sequenceIndex.
                activity.retryCount = root.width
                activity.sequenceIndex = root.height
                activity.runDelayedUi(LicenseCheckAction(activity))
            }
        }
    }
}
