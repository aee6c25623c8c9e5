/*
 * Clears the player activity's seeking flag when invoked, which ends a seek.
 */
package net.oblelix.activity.player

class ClearSeekingAction(private val activity: PlayerActivity) : () -> Unit {
    override fun invoke() {
        activity.seeking = false
    }
}
