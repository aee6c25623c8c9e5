package net.oblelix.activity.player

class ConditionalResumeAction(private val activity: PlayerActivity, private val pause: Boolean) : () -> Unit {
    override fun invoke() {
        // When pausing, seeking stays set until the activity resumes; otherwise it ends at once.
        if (pause) {
            activity.runWhenResumed(ClearPauseAction(activity))
        } else {
            activity.seeking = false
        }
    }
}
