/*
 * Shows an error message over a HomeActivity. newInstance plays sound effect 2, stores the message
 * in the arguments and schedules a HomeFragmentAction through runDelayedUi to place the dialog.
 * onCreateView later reads the message back into the layout's text view.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity

class ErrorDialog : BaseDialogFragment() {

  companion object Builder {

    fun newInstance(activity: HomeActivity, message: String): ErrorDialog {
      PicoPico.playSoundEffect(2)
      val dialog = ErrorDialog()
      dialog.arguments = Bundle()
      dialog.arguments?.putString("message", message)
      dialog.manager = activity.supportFragmentManager
      activity.runDelayedUi(HomeFragmentAction(activity, dialog))
      return dialog
    }
  }

  override fun dismissFragment() {
    super.dismissFragment()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    super.onCreateView(inflater, container, savedInstanceState)
    val rootView = inflater.inflate(R.layout.dialog_error, container, false)
    val message = rootView.findViewById<TextView>(R.id.message)
    // A missing message leaves the text null, so the view shows nothing.
    message.text = arguments?.getString("message")
    return rootView
  }
}
