package ranking

import androidx.viewpager2.widget.ViewPager2

/** A swipe to another page selects its header, as a header tap does. */
class RankingPageChangeCallback(private val fragment: RankingFragment) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        fragment.selectPage(position)
    }
}
