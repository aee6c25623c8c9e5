/*
 * Timer task that posts PlayerTask action 9, the countdown branch, onto the activity's UI thread.
 */
package app.player.callbacks

import java.util.TimerTask
import net.oblelix.activity.player.PlayerActivity

class MovieControlTimerTask (
    val activity: PlayerActivity,
) : TimerTask() {

    override fun run() {
        activity.runOnUiThread(PlayerTask(activity,9))
    }
}
