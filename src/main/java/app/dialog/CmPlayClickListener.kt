package app.dialog

import android.view.View
import net.oblelix.PicoPico

/**
 * Handles clicks in [CmPlayDialog].
 * @param owner Any CM play dialog
 * @param kind The kind of click to handle: 0 for the subscription, otherwise the video ad
 */
class CmPlayClickListener(private val owner: CmPlayDialog,
        private val kind: Int) : View.OnClickListener {
    /** {@inheritDoc} */
    override fun onClick(button: View?) {
        // Kind 0 is the subscription. Every other value, not just 1, is treated as the video ad
        // and plays sound effect 7.
        when (kind) {
            0 -> {
                owner.listener.onSubscription()
                owner.dismissFragment()
            }
            else -> {
                PicoPico.Globals.playSoundEffect(7)
                owner.listener.onVideoAd()
                owner.dismissFragment()
            }
        }
    }
}
