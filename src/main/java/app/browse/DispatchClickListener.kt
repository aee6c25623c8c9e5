/*
 * Routes a click to one of four hosts chosen by action, casting fragment to that host's type. The
 * two tab actions turn the header at index into a pager page and move the selection bar to match.
 * The two slot-dialog actions take effect only while no slot is chosen: they record slot index +
 * 1, play a sound and fade the clicked view out, registering a ViewFadeRunnable with the dialog's
 * action as the end action.
 */
package app.browse

import android.view.View
import app.base.BaseFragment
import app.cache.ViewFadeRunnable
import app.dialog.LoadSlotDialog
import app.dialog.SaveSlotDialog
import app.profile.PostSavesFragment
import app.anim.ViewAnimations
import net.oblelix.PicoPico

/**
 * A handler for clicking on any control.
 */
class DispatchClickListener(
    private val fragment: BaseFragment,
    private val index: Int,
    private val action: Int
) : View.OnClickListener {

    /**
     * The action picks the host type that fragment is cast to. A host of any other type throws
     * ClassCastException.
     */
    companion object {

        /**
         * Action codes; any value other than these three falls through to the save-slot branch.
         */
        private const val SCORE_PAGER_TAB = 0
        private const val POST_SAVES_TAB = 1
        private const val LOAD_SLOT = 2
    }


    /**
     * Called when a view has been clicked.
     *
     * @param v  The view that was clicked.
     */
    override fun onClick(v: View?) {
        when (action) {

            SCORE_PAGER_TAB -> {
                val main = fragment as ScorePagerFragment
                val header = main.headers[index]
                // indexOf returns the first equal header, so duplicate headers could yield a
                // position below index.
                val position = main.headers.indexOf(header)
                main.pager.currentItem = position
                main.setSelectionBarPosition(position)
            }

            POST_SAVES_TAB -> {
                val main = fragment as PostSavesFragment
                val header = main.headers[index]
                val position = main.headers.indexOf(header)
                main.pager.currentItem = position
                main.moveSelectionBar(position)
            }

            LOAD_SLOT -> {
                val main = fragment as LoadSlotDialog
                // Zero means no slot is chosen, so later clicks do nothing once one is set;
                // storing index + 1 keeps slot 1 (index 0) distinct from zero.
                if (main.slotIndex == 0) {
                    main.slotIndex = index + 1
                    PicoPico.playSoundEffect(7)
                    val click = main.clicks[index]
                    val action = LoadSlotDialog.NotifyAction(main)
                    // A null entry in clicks skips the fade, so the end action is never
                    // registered.
                    click?.let { click: View ->
                        val anim = ViewAnimations.animate(click, View.VISIBLE, 0.70f, click, 200L)
                        anim.alpha(0f)
                        anim.withEndAction(ViewFadeRunnable(click, action, 3))
                    }
                }
            }

            else -> {
                val main = fragment as SaveSlotDialog
                if (main.selectedSlot == SaveSlotDialog.NO_SLOT) {
                    main.selectedSlot = index + 1
                    PicoPico.playSoundEffect(7)
                    // The chosen slot shows the dialog's thumbnail before its click view fades.
                    main.thumbnails[index].visibility = View.VISIBLE
                    main.thumbnails[index].setImageBitmap(main.thumbnail)
                    val click = main.clicks[index]
                    val action = SaveSlotDialog.DismissAction(main)
                    click?.let { click: View ->
                        val anim = ViewAnimations.animate(click, View.VISIBLE, 0.70f, click, 200L)
                        anim.alpha(0f)
                        anim.withEndAction(ViewFadeRunnable(click, action, 3))
                    }
                }
            }
        }
    }
}
