/*
 * Base for dialogs that remove themselves with a transaction handed to the host activity's
 * runDelayedUi; outside a HostActivity, dismissal does nothing.
 */
package app.dialog

import androidx.fragment.app.FragmentManager
import app.base.BaseFragment
import app.base.HostActivity

abstract class BaseDialogFragment : BaseFragment() {
    /**
     * Must be set before the removal block runs.
     */
    lateinit var manager: FragmentManager

    open fun dismissFragment() {
        (activity as? HostActivity)?.runDelayedUi {
            val ft = manager.beginTransaction()
            ft.remove(this@BaseDialogFragment)
            ft.commit()
        }
    }
}
