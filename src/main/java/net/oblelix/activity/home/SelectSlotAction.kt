/*
 * Shows the activity's API error for the given slot when invoked.
 */
package net.oblelix.activity.home

class SelectSlotAction(private val slot: Int, private val activity: HomeActivity) : () -> Unit {
    override fun invoke() {
        activity.showApiError(slot)
    }
}
