/*
 * Removes the activity's progress fragment in a committed transaction, clears the reference and
 * calls onDone; with no fragment, nothing happens at all.
 */
package net.oblelix.activity.home

class DismissFragmentAction(private val activity: HomeActivity, private val onDone: () -> Unit) : () -> Unit {
    override fun invoke() {
        activity.progressFragment?.let { fragment ->
            activity.supportFragmentManager.beginTransaction().apply {
                remove(fragment)
                commit()
            }
            activity.progressFragment = null
            onDone()
        }
    }
}
