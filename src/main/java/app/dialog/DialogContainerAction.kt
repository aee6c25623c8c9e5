/*
 * Shows the given TextEditDialog in the home activity's dialog container when invoked, with
 * zoom-in and zoom-out animations.
 */
package app.dialog

import app.util.CommonUtils
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity

class DialogContainerAction(
    val activity: HomeActivity,
    val fragment: TextEditDialog
) : () -> Unit {
    val containerId = R.id.dialog_container

    override fun invoke() {
        val fragmentTransaction = CommonUtils.createTransaction(
            activity.supportFragmentManager,
            activity.supportFragmentManager,
            R.anim.zoom_in,
            R.anim.zoom_out
        )
        // Replace, not add, so this fragment takes the container's place rather than stacking.
        fragmentTransaction.replace(containerId, fragment)
        fragmentTransaction.commit()
    }
}
