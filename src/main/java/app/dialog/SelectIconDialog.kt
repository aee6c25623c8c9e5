/*
 * Shows three icon choices, default, Twitch and niconico, each wired to a SelectIconClickListener
 * carrying its button constant. A button is enabled only when the matching field in
 * PicoPico.postLoginResponse is present, so with no login response all three are disabled.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.oblelix.PicoPico
import net.oblelix.R

class SelectIconDialog : BaseDialogFragment() {

    interface SelectIconListener {

        fun onUseDefaultIcon()

        fun onUseTwitchIcon()

        fun onUseNiconicoIcon()
    }

    /**
     * Set by the caller; while null, a click only dismisses the dialog.
     */
    var listener: SelectIconListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.dialog_select_icon, container, false)
        view.findViewById<View>(R.id.use_default_icon).apply {
            setOnClickListener(SelectIconClickListener(this@SelectIconDialog, BUTTON_USE_DEFAULT))
            // The default icon needs a non-null iconUrl, while Twitch and niconico need their
            // account objects.
            isEnabled = PicoPico.postLoginResponse?.my?.iconUrl != null
        }
        view.findViewById<View>(R.id.use_twitch_icon).apply {
            setOnClickListener(SelectIconClickListener(this@SelectIconDialog, BUTTON_USE_TWITCH))
            isEnabled = PicoPico.postLoginResponse?.my?.twitch != null
        }
        view.findViewById<View>(R.id.use_niconico_icon).apply {
            setOnClickListener(SelectIconClickListener(this@SelectIconDialog, BUTTON_USE_NICONICO))
            isEnabled = PicoPico.postLoginResponse?.my?.niconico != null
        }
        return view
    }

    companion object {

        const val BUTTON_USE_DEFAULT = 0
        const val BUTTON_USE_TWITCH = 1
        const val BUTTON_USE_NICONICO = 2
    }
}
