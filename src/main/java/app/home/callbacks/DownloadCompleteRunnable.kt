/*
 * Wraps a finished save-data download (game, save and possibly null bytes) as a Runnable that,
 * when run, queues a SaveDataDownloadAction on the home activity's delayed UI path.
 */
package app.home.callbacks

import net.oblelix.activity.home.HomeActivity
import net.oblelix.activity.home.SaveDataDownloadAction
import net.oblelix.api.model.game.Game
import net.oblelix.api.model.save.Save

class DownloadCompleteRunnable(
    private val listener: HomeActivity.GamePlayListener,
    private val activity: HomeActivity,
    private val game: Game,
    private val save: Save,
    private val data: ByteArray?,
) : Runnable {

    override fun run() {
        activity.runDelayedUi(SaveDataDownloadAction(listener, activity, game, save, data))
    }
}
