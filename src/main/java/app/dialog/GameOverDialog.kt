/*
 * Shows a game-over message whose title, detail text and detail colour travel in the arguments
 * Bundle. GameOverDialogFactory fills those arguments, the listener and the fragment manager, then
 * hands a ShowGameOverDialogAction to the player activity's runDelayedUi to put the dialog on
 * screen. Dismissal schedules removal through the base class and then calls
 * DismissListener.onDismiss.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.player.PlayerActivity

class GameOverDialog : BaseDialogFragment() {
    var listener: DismissListener? = null

    /**
     * Unlike RestartErrorDialog, removal is requested first and the listener is told afterwards.
     */
    override fun dismissFragment() {
        // If the activity is not a HostActivity, nothing is removed here, yet onDismiss below
        // still fires.
        super.dismissFragment()
        listener?.onDismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val root = inflater.inflate(R.layout.dialog_game_over, container, false)
        // メッセージの表示
        val title: TextView = root.findViewById(R.id.title_message)
        title.text = arguments?.getString("title_message")
        val msg: TextView = root.findViewById(R.id.message_detail)
        msg.text = arguments?.getString("detail_message")
        // requireArguments throws when no Bundle was set; a missing colour key reads as 0, which
        // is a fully transparent colour.
        msg.setTextColor(requireArguments().getInt("detail_message_color"))

        return root
    }

    object GameOverDialogFactory {
        fun create(
            activity: PlayerActivity,
            titleMessage: String?,
            detailMessage: String?,
            detailMessageColor: Int,
            listener: DismissListener?
        ): GameOverDialog {
            PicoPico.playSoundEffect(2)
            val dialog = GameOverDialog()
            dialog.listener = listener
            dialog.arguments = Bundle()
            dialog.arguments?.putString("title_message", titleMessage)
            dialog.arguments?.putString("detail_message", detailMessage)
            dialog.arguments?.putInt("detail_message_color", detailMessageColor)
            // Set before the show is scheduled because the later removal transaction reads it.
            dialog.manager = activity.supportFragmentManager
            activity.runDelayedUi(ShowGameOverDialogAction(activity, dialog))
            return dialog
        }
    }
    interface DismissListener {
        fun onDismiss()
    }
}
