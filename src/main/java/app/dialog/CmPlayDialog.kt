package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import net.oblelix.R

/**
 * Shows the options for playing with CM: a subscription or a video ad.
 */
class CmPlayDialog : BaseDialogFragment() {

    /**
     * A listener for the CM play dialog.
     */
    interface CmPlayListener {
        /**
         * Called when the subscription option is clicked.
         */
        fun onSubscription()

        /**
         * Called when the video ad option is clicked.
         */
        fun onVideoAd()
    }

    /** Listener for the CM play events. */
    lateinit var listener: CmPlayListener

    /** {@inheritDoc} */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val dialog = inflater.inflate(R.layout.dialog_cm_play, container, false)
        // The kind values must agree with CmPlayClickListener: 0 is the subscription, and 1 (or
        // any nonzero value) is the video ad.
        dialog.findViewById<View>(R.id.subscription).setOnClickListener(
                CmPlayClickListener(this, 0))
        dialog.findViewById<View>(R.id.video_ad).setOnClickListener(
                CmPlayClickListener(this, 1))
        val description = dialog.findViewById<TextView>(R.id.description)
        // requireArguments() throws if no arguments were set. A missing "game_name" key gives null
        // as the format argument.
        description.text = getString(R.string.play_with_cm_description,
                requireArguments().getString("game_name"))
        return dialog
    }
}
