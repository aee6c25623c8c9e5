/*
 * Runnable that writes SCORE plus the score, such as SCORE 1500, into the activity's score
 * preview.
 */
package app.player.callbacks

import net.oblelix.activity.player.PlayerActivity

class ScorePreviewUpdater (
    val activity: PlayerActivity,
    val score: Long
) : Runnable {
    override fun run() {
        val scorePreview = activity.scorePreview
        scorePreview.setText("SCORE " + score)

    }
}
