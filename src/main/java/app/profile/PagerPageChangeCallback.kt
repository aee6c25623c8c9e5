package app.profile

import androidx.viewpager2.widget.ViewPager2
import net.oblelix.PicoPico

/** Moves the selection bar to the shown tab; every page change but the first plays sound 9. */
class PagerPageChangeCallback(private val fragment: PostSavesFragment) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        // The first call follows attaching the adapter, not a swipe.
        if (fragment.firstPageSelection) fragment.firstPageSelection = false else PicoPico.playSoundEffect(9)
        fragment.moveSelectionBar(position)
    }
}
