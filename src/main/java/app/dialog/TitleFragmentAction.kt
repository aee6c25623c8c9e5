/*
 * Shows a LicenseAgreementDialog from a TitleActivity when invoked. It replaces the dialog
 * container's contents in one committed transaction with zoom_in and zoom_out animations, and
 * holds the activity only as a HostActivity.
 */
package app.dialog

import app.base.HostActivity
import app.function.Action
import app.util.CommonUtils
import net.oblelix.R
import net.oblelix.activity.title.TitleActivity

class TitleFragmentAction(activity: TitleActivity, val fragment: LicenseAgreementDialog) : Action {
  val activity: HostActivity = activity
  val containerId = R.id.dialog_container

  override fun invoke() {
    val transaction = CommonUtils.createTransaction(activity.supportFragmentManager, activity.supportFragmentManager, R.anim.zoom_in, R.anim.zoom_out)
    transaction.replace(containerId, fragment)
    transaction.commit()
  }
}
