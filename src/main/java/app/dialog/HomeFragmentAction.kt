/*
 * Places an ErrorDialog when invoked, and ErrorDialog.newInstance schedules it. It replaces the
 * dialog container's contents in one committed transaction with zoom_in and zoom_out animations.
 */
package app.dialog

import app.base.HostActivity
import app.function.Action
import app.util.CommonUtils
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity

class HomeFragmentAction(activity: HomeActivity, val fragment: ErrorDialog): Action {
  val activity: HostActivity = activity
  val containerId = R.id.dialog_container

  override fun invoke() {
    val transaction = CommonUtils.createTransaction(activity.supportFragmentManager, activity.supportFragmentManager, R.anim.zoom_in, R.anim.zoom_out)
    transaction.replace(containerId, fragment)
    transaction.commit()
  }
}
