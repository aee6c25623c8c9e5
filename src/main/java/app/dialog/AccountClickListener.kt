/*
 * Routes a click on an account dialog button to the listener callback picked by index, then
 * dismisses the owning dialog.
 */
package app.dialog

import android.view.View

internal class AccountClickListener(
    private val owner: AccountDialog,
    private val index: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (index) {
            0 -> {
                owner.listener?.onCreateAccount()
                owner.dismissFragment()
            }

            1 -> {
                owner.listener?.onNiconicoLogin()
                owner.dismissFragment()
            }

            else -> {
                // Any index other than 0 or 1 lands here.
                owner.listener?.onTwitchLogin()
                owner.dismissFragment()
            }
        }
    }
}
