package app.dialog

import android.view.View

/**
 * Sends the click to the dialog's listener and then dismisses the dialog. With a null listener,
 * the click only dismisses.
 */
class SelectIconClickListener(
        val dialog: SelectIconDialog,
        val button: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        val target = dialog
        when (button) {
            SelectIconDialog.BUTTON_USE_DEFAULT -> {
                target.listener?.onUseDefaultIcon()
                target.dismissFragment()
            }
            SelectIconDialog.BUTTON_USE_TWITCH -> {
                target.listener?.onUseTwitchIcon()
                target.dismissFragment()
            }
            else -> {
                target.listener?.onUseNiconicoIcon()
                target.dismissFragment()
            }
        }
    }
}
