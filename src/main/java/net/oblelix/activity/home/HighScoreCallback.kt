/*
 * Decides, when a score-attack play ends, whether its result may be registered. A positive score
 * opens a confirmation dialog when there is no stored ranking score or the new score is at least
 * as high. The dialog's action is a ScoreRegistrar carrying the play's frames, score, movie file,
 * event and token. Any other outcome, such as a null, zero or negative score or one below the
 * stored score, only logs in debug builds.
 */
package net.oblelix.activity.home

import android.util.Log

import app.home.callbacks.ScoreRegistrar

import java.io.File

import net.oblelix.R
import net.oblelix.api.model.game.Event
import net.oblelix.api.model.game.Game
import net.oblelix.api.model.game.ScoreRanking

import config.AppConfig

class HighScoreCallback(private val ranking: ScoreRanking?, private val activity: HomeActivity, private val game: Game, private val file: File, private val event: Event, private val eventToken: String, private val onDone: () -> Unit) : HomeActivity.GamePlayListener {
    override fun onPlayFinished(frames: Int, score: Long?) {
        if (score != null) {
            if (0 < score) {
                val existingScore = ranking?.let { it.score }
                // Ties count as improvements: stored 500 and new 500 still offers registration.
                if (existingScore == null || existingScore <= score) {
                    if (AppConfig.DEBUG) Log.d("PicoPico", "High score updated: ${ranking?.score} -> $score")
                    activity.showMessageDialog(activity.getString(R.string.ask_register_high_score), ScoreRegistrar(activity, game, activity, file, frames, score, event, ranking, eventToken, onDone))
                    return
                }
            }
        }
        if (AppConfig.DEBUG) Log.d("PicoPico", "Did not update high score")
    }
}
