/*
 * Receives a download result on whatever thread calls it, casts it to a nullable byte array (any
 * other non-null type throws), then posts it with the save, game and listener to the activity's UI
 * thread.
 */
package net.oblelix.activity.home

import app.home.callbacks.DownloadCompleteRunnable
import net.oblelix.api.model.game.Game
import net.oblelix.api.model.save.Save

class DownloadCompleteAction(private val activity: HomeActivity,
                             private val save: Save, private val game: Game, private val callback: HomeActivity.GamePlayListener) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        val data = result as ByteArray?
        activity.runOnUiThread(DownloadCompleteRunnable(callback, activity, game, save, data))
    }
}
