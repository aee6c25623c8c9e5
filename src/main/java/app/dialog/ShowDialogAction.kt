/*
 * Callable that shows a given SelectIconDialog in HomeActivity's dialog container, replacing any
 * fragment there, with zoom animations passed to CommonUtils.createTransaction.
 */
package app.dialog

import app.util.CommonUtils
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity

class ShowDialogAction(
        val activity: HomeActivity,
        val fragment: SelectIconDialog) : () -> Unit {

    val containerId = R.id.dialog_container

    override operator fun invoke() {
        activity.supportFragmentManager.let {
            CommonUtils.createTransaction(it, it,
                    R.anim.zoom_in, R.anim.zoom_out).apply {
                replace(containerId, fragment)
                commit()
            }
        }
    }
}
