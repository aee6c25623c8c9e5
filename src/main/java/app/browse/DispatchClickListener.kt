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
    private val template: BaseFragment,
    private val index: Int,
    private val action: Int
) : View.OnClickListener {

    /**
     * The action picks the host type that template is cast to. A host of any other type throws
     * ClassCastException.
     */
    companion object {

        private const val SAVE_DATA_PLAY = 0
        private const val SAVE_DATA_POST = 1
        private const val REGIST_SAVE_DATA_PLAY = 2
    }


    /**
     * Called when a view has been clicked.
     *
     * @param v  The view that was clicked.
     */
    override fun onClick(v: View?) {
        when (action) {

            SAVE_DATA_PLAY -> {
                val main = template as ScorePagerFragment
                val ca = main.headers[index]
                // indexOf returns the first match, so duplicate headers would give an earlier
                // position than index.
                val position = main.headers.indexOf(ca)
                main.pager.currentItem = position
                main.setSelectionBarPosition(position)
            }

            SAVE_DATA_POST -> {
                val main = template as PostSavesFragment
                val ca = main.headers[index]
                val position = main.headers.indexOf(ca)
                main.pager.currentItem = position
                main.moveSelectionBar(position)
            }

            REGIST_SAVE_DATA_PLAY -> {
                val main = template as LoadSlotDialog
                // A slotIndex of 0 means nothing is chosen yet. Storing index + 1 (1 to 3) makes
                // later taps do nothing until it is reset.
                if (main.slotIndex == 0) {
                    main.slotIndex = index + 1
                    PicoPico.playSoundEffect(7)
                    val click = main.clicks[index]
                    val action = LoadSlotDialog.NotifyAction(main)
                    // With no click view there is no fade, but the slot choice above is still
                    // kept.
                    click?.let { click: View ->
                        val anim = ViewAnimations.animate(click, View.VISIBLE, 0.70f, click, 200L)
                        anim.alpha(0f)
                        anim.withEndAction(ViewFadeRunnable(click, action, 3))
                    }
                }
            }

            else -> {
                val main = template as SaveSlotDialog
                // Same guard as above: only the first tap counts.
                if (main.selectedSlot == 0) {
                    main.selectedSlot = index + 1
                    PicoPico.playSoundEffect(7)
                    // The pending thumbnail is shown in the chosen slot before the fade starts.
                    main.thumbnails[index].visibility = View.VISIBLE
                    main.thumbnails[index].setImageBitmap(main.thumbnail)
                    val click = main.clicks[index]
                    val action = SaveSlotDialog.Refresh(main)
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
