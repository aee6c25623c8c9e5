/*
 * Handles a tap on a save slot. The slot's overlay flashes from 70% alpha down to invisible over
 * 200 ms, and the game then starts with the SaveSlot given at construction. When the slot has no
 * overlay view, only the flash is skipped.
 */
package app.browse

import android.view.View
import androidx.core.view.ViewCompat
import app.cache.ViewFadeRunnable
import app.save.SaveSlot

internal class SaveSlotClickListener(private val owner: GamePortalFragment,
                                     private val slot: Int,
                                     private val onSelected: SaveSlot) : View.OnClickListener {

    override fun onClick(view: View?) {
        val slotView = owner.slotClicks[slot]
        slotView?.let {
            // flash the slot and hide it again
            it.visibility = View.VISIBLE
            it.alpha = 0.7f
            val animator = ViewCompat.animate(it).setDuration(200L)
            animator.alpha(0f)
            animator.withEndAction(ViewFadeRunnable(it, null, 3))
        }

        owner.playGame(onSelected)
    }
}
