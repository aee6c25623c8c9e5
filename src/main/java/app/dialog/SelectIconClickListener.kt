package app.dialog

import android.view.View

/**
 * Sends the click to the dialog's listener and then dismisses the dialog. With a null listener,
 * the click only dismisses.
 */
class SelectIconClickListener(
        val listener: SelectIconDialog,
        val whichOne: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        val target = listener
        when (whichOne) {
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
