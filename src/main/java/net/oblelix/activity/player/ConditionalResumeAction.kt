package net.oblelix.activity.player

import android.view.View

class ConditionalResumeAction(private val activity: PlayerActivity, private val pause: Boolean) : () -> Unit {
    override fun invoke() {
        // The seek has finished, so its progress indicator goes away.
        activity.movieSeekingProgress.visibility = View.GONE
        // When pausing, seeking stays set until the activity resumes; otherwise it ends at once.
        if (pause) {
            activity.runWhenResumed(ClearSeekingAction(activity))
        } else {
            activity.seeking = false
        }
    }
}
