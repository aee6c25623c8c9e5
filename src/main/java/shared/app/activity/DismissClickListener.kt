package shared.app.activity

import android.view.View
import app.dialog.BaseDialogFragment
import net.oblelix.R
import net.oblelix.activity.DirectLaunchActivity

/** A tap on the dialog container closes the dialog shown in it. */
class DismissClickListener(private val activity: DirectLaunchActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        (activity.supportFragmentManager.findFragmentById(R.id.dialog_container) as? BaseDialogFragment)?.dismissFragment()
    }
}
