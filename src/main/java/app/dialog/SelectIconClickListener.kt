/*
 * Forwards a click on one of SelectIconDialog's three buttons to the matching listener callback,
 * then dismisses the dialog; a null listener still dismisses it.
 */
package app.dialog

import android.view.View

class SelectIconClickListener(
        val dialog: SelectIconDialog,
        val button: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (button) {
            SelectIconDialog.BUTTON_USE_DEFAULT -> {
                dialog.listener?.onUseDefaultIcon()
                dialog.dismissFragment()
            }
            SelectIconDialog.BUTTON_USE_TWITCH -> {
                dialog.listener?.onUseTwitchIcon()
                dialog.dismissFragment()
            }
            else -> {
                dialog.listener?.onUseNiconicoIcon()
                dialog.dismissFragment()
            }
        }
    }
}
