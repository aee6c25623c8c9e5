/*
 * Shows a question as a dialog fragment that reports one answer through a listener. create plays a
 * sound, stores the texts in the arguments, sets the listener and manager, and schedules the show.
 * Each button's click listener sets answer, then calls dismissFragment, which passes that answer
 * on. listener and manager are set only in create, so a dialog must be made through it.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity

/**
 * A question with a positive and a negative answer. Closing it without an answer (a tap outside)
 * tells the listener onCancel.
 */
class ConfirmDialog : BaseDialogFragment() {

    interface Listener {
        fun onResult(value: Boolean)
        fun onCancel()
    }

    companion object {
        fun create(activity: HomeActivity, message: String, positive: String, negative: String,
                   showNegative: Boolean, listener: Listener): ConfirmDialog {
            PicoPico.playSoundEffect(2)
            val dialog = ConfirmDialog()
            // The texts are kept in the arguments, which survive re-creation of the fragment, and
            // onCreateView reads them back.
            dialog.arguments = Bundle().apply {
                putString("message", message)
                putString("positive", positive)
                putString("negative", negative)
                putBoolean("show_negative", showNegative)
            }
            dialog.listener = listener
            dialog.manager = activity.supportFragmentManager
            // runDelayedUi waits until the activity is resumed, so the returned dialog may not be
            // on screen yet.
            activity.runDelayedUi(FragmentAction(activity, dialog))
            return dialog
        }
    }

    lateinit var listener: Listener
    /**
     * Stays null until a button sets it: the positive button stores true and the negative button
     * stores false.
     */
    var answer: Boolean? = null

    override fun dismissFragment() {
        // Removal is requested before the listener runs, so the listener sees the dialog already
        // on its way out.
        super.dismissFragment()
        val value = answer
        if (value == null) listener.onCancel() else listener.onResult(value)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.dialog_confirm, container, false)
        val args = requireArguments()
        rootView.findViewById<TextView>(R.id.message).text = args.getString("message")
        val positive = rootView.findViewById<Button>(R.id.positive)
        positive.text = args.getString("positive")
        positive.setOnClickListener(ConfirmClickListener(this, 0))
        val negative = rootView.findViewById<Button>(R.id.negative)
        negative.text = args.getString("negative")
        negative.setOnClickListener(ConfirmClickListener(this, 1))
        // With show_negative false the negative button is GONE, so the positive button is the only
        // answer the user can give.
        negative.visibility = if (args.getBoolean("show_negative")) View.VISIBLE else View.GONE
        return rootView
    }
}
