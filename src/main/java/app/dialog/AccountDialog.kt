/*
 * Shows the account choice dialog and wires its three buttons to AccountClickListener instances
 * whose indices 0, 1 and 2 select create-account, Niconico login and Twitch login.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.oblelix.R

class AccountDialog : BaseDialogFragment() {
    /**
     * Optional receiver; when it is null, a button press still dismisses the dialog but nothing is
     * notified.
     */
    var listener: AccountDialogListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val dialogView = inflater.inflate(R.layout.dialog_select_account, container, false)

        dialogView.findViewById<View>(R.id.create_new_account)
            .setOnClickListener(AccountClickListener(this, 0))
        dialogView.findViewById<View>(R.id.login_niconico).setOnClickListener(AccountClickListener(this, 1))
        dialogView.findViewById<View>(R.id.login_twitch).setOnClickListener(AccountClickListener(this, 2))

        return dialogView
    }

    interface AccountDialogListener {
        fun onCreateAccount()
        fun onNiconicoLogin()
        fun onTwitchLogin()
    }
}
