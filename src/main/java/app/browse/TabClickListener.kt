/*
 * Forwards a tab tap to owner.selectTab. Positions 0 and 1 select themselves, and any other
 * position selects tab 2.
 */
package app.browse

class TabClickListener(val owner: RecentGamesFragment, val position: Int) : android.view.View.OnClickListener {
    override fun onClick(view: android.view.View) {
        when (position) {
            0 -> {
                owner.selectTab(0)

            }
            1 -> {
                owner.selectTab(1)

            }
            else -> {
                owner.selectTab(2)

            }
        }
    }        
}
