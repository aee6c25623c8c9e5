/*
 * Handles the reply to a save-data request for an event. On success it writes the supplied save
 * data to a cache file and starts the game from it under the event's frame limits and key mask.
 * The game also gets a movie file path and a HighScoreCallback that carries the token on to
 * registration.
 */
package net.oblelix.activity.home

import app.home.callbacks.ShowSaveDataErrorAction

import app.compat2.CommonUtils

import java.io.File

import net.oblelix.api.model.game.Event
import net.oblelix.api.model.game.Game
import net.oblelix.api.model.game.ScoreRanking

class SaveDataCallback(private val activity: HomeActivity, private val saveData: ByteArray, private val game: Game, private val event: Event, private val ranking: ScoreRanking?, private val onDone: () -> Unit) : (Int, String?) -> Unit {
    override fun invoke(status: Int, eventToken: String?) {
        // A null eventToken means the request failed, so an error is shown and no game starts.
        if (eventToken == null) {
            activity.runDelayedUi(ShowSaveDataErrorAction(status, activity))
        } else {
            val saveFile = File("${activity.cacheDir}/score_attack_savedata.bin")
            CommonUtils.writeBytes(saveFile, saveData)
            val movieFile = File("${activity.cacheDir}/score_attack_movie.bin")
            // Removes any file left at this path from an earlier run before the path is reused.
            movieFile.delete()
            // The stored ranking score goes in as an Int, or null when there is no ranking.
            activity.startGame(game, saveFile, movieFile, event.limitFrames, event.afterFrames, event.keyMask, ranking?.score?.toInt(), null, HighScoreCallback(ranking, activity, game, movieFile, event, eventToken, onDone))
        }
    }
}
