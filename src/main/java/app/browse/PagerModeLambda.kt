/*
 * Turns a chosen ranking mode into five consecutive events starting at the mode's offset. It then
 * pushes a score pager for them if the fragment is hosted by a HomeActivity.
 */
package app.browse

import app.dialog.RankingModeDialog
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.game.Event

class PagerModeLambda(private val fragment: GamePortalFragment, private val events: List<Event>) : (RankingModeDialog.RankingMode) -> Unit {
    override fun invoke(mode: RankingModeDialog.RankingMode) {
        // For example, an offset of 5 takes events 5 to 9.
        val group = ArrayList<Event>(5)
        (0 until 5).forEach { group += events[mode.offset + it] }
        ((fragment.activity) as? HomeActivity)?.pushPage(ScorePagerFragment.Factory.create(group))
    }
}
