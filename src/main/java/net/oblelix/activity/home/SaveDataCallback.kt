package net.oblelix.activity.home

import app.home.callbacks.ShowSaveDataErrorAction

import app.compat2.CommonUtils

import java.io.File

import net.oblelix.api.model.game.Event
import net.oblelix.api.model.game.Game
import net.oblelix.api.model.game.ScoreRanking

/**
 * Handles the result of a save-data request and starts a score-attack play.
 */
class SaveDataCallback(private val activity: HomeActivity, private val saveData: ByteArray, private val game: Game, private val event: Event, private val ranking: ScoreRanking?, private val onDone: () -> Unit) : (Int, String?) -> Unit {
    override fun invoke(level: Int, flag: String?) {
        // A null flag means the request failed, so an error is shown and no game starts.
        if (flag == null) {
            activity.runDelayedUi(ShowSaveDataErrorAction(level, activity))
        } else {
            // The save data is written to a fixed cache file, replacing any earlier one.
            val saveFile = File("${activity.cacheDir}/score_attack_savedata.bin")
            CommonUtils.writeBytes(saveFile, saveData)
            val file2 = File("${activity.cacheDir}/score_attack_movie.bin")
            // Removes the recording from an earlier run before a new one is written to the same
            // path.
            file2.delete()
            activity.startGame(game, saveFile, file2, event.limitFrames, event.afterFrames, event.keyMask, ranking?.score?.toInt(), null, HighScoreCallback(ranking, activity, game, file2, event, flag, onDone))
        }
    }
}
