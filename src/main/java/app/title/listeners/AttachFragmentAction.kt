/*
 * Creates a ProgressFragment, records it as the activity's currentFragment, and adds it to
 * fragment_container in one committed transaction.
 */
package app.title.listeners

import app.fragment.ProgressFragment
import net.oblelix.R
import net.oblelix.activity.title.TitleActivity

internal class AttachFragmentAction(private val activity: TitleActivity) : () -> Unit {
    override fun invoke() {
        val fragment = ProgressFragment()
        activity.currentFragment = fragment

        val txn = activity.supportFragmentManager.beginTransaction()
        txn.add(R.id.fragment_container, fragment)

        txn.commit()
    }

}
