/*
 * Shows an error message and, when the arguments ask for it, calls RestartListener.onRestart as
 * the dialog is dismissed. ErrorDialogFactory packs the message and restart flag into the
 * arguments, sets the listener and fragment manager, and schedules a ShowErrorDialogAction through
 * the host activity's runDelayedUi.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.base.HostActivity
import net.oblelix.PicoPico
import net.oblelix.R

class RestartErrorDialog : BaseDialogFragment() {
    var listener: RestartListener? = null
    /**
     * Copied from the arguments only in onCreateView, so it stays false if the dialog is dismissed
     * before its view exists.
     */
    var needRestart = false

    override fun dismissFragment() {
        // The restart callback fires even when the activity is not a HostActivity and nothing is
        // removed.
        if (needRestart) {
            listener?.onRestart()
        }
        super.dismissFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val root = inflater.inflate(R.layout.dialog_error, container, false)
        needRestart = arguments?.getBoolean("need_restart") ?: false
        val message: TextView = root.findViewById(R.id.message)

        // エラーメッセージの表示
        message.text = arguments?.getString("message")

        return root
    }

    object ErrorDialogFactory {
        fun create(
            activity: HostActivity,
            message: String?,
            needRestart: Boolean,
            listener: RestartListener?
        ): RestartErrorDialog {
            PicoPico.playSoundEffect(2)
            val dialog = RestartErrorDialog()
            dialog.listener = listener
            dialog.arguments = Bundle()
            dialog.arguments?.putString("message", message)
            dialog.arguments?.putBoolean("need_restart", needRestart)
            dialog.manager = activity.supportFragmentManager
            activity.runDelayedUi(ShowErrorDialogAction(activity, dialog))
            return dialog
        }
    }

    interface RestartListener {
        fun onRestart()
    }
}
