/*
 * Builds a three-tab view of recent games. Each view creation picks three distinct games from the
 * login response, writes the picks back to SettingsStore, then labels three images and names and
 * backs the tabs with a ViewPager2 whose pages are GamePortalFragment instances. Tab taps through
 * TabClickListener and swipes through onPageSelected both end in selectTab. selectTab sets
 * currentIndex, repaints cursors and names, and moves the pager. The shared items list is filled
 * by chooseGameId and then read by the adapter and the labels.
 */
package app.browse

import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.base.BaseFragment
import app.compat2.CommonUtils
import androidx.core.content.res.ResourcesCompat
import app.settings.SetRecentGameId1
import app.settings.SetRecentGameId2
import app.settings.SetRecentGameId3
import app.settings.SettingsStore
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.api.model.game.Game

class RecentGamesFragment : BaseFragment() {
    lateinit var settings: SettingsStore
    lateinit var pager: ViewPager2
    /**
     * Orders games by freeEnd through CommonUtils.compareNullable, so where games without a
     * freeEnd fall is decided there.
     */
    class GameFreeEndComparator : Comparator<Game> {
        override fun compare(first: Game, second: Game): Int {
            return CommonUtils.compareNullable(first.freeEnd, second.freeEnd)
        }        
    }

    /**
     * The pages are owner's child fragments, so they are removed with it.
     */
    class GamePagerAdapter(private val owner: RecentGamesFragment) : FragmentStateAdapter(owner) {
        override fun getItemCount(): Int {
            return owner.items.size
        }
        override fun createFragment(position: Int): androidx.fragment.app.Fragment {
            return GamePortalFragment.newInstance(owner.items[position])
        }
    }

    /**
     * Games in slot order. Index i is tab i and pager page i, and notInRecent checks new picks
     * against this list.
     */
    val items = java.util.ArrayList<Game>()
    /**
     * Index i of cursors and of nameViews belongs to tab i, and updateTabs relies on this through
     * indexOf.
     */
    val cursors = java.util.ArrayList<android.view.View>()
    val nameViews = java.util.ArrayList<android.widget.TextView>()
    /**
     * Stays true until the first onPageSelected call.
     */
    var firstPage = true
    var selectedColor = 0
    var unselectedColor = 0
    var currentIndex = 0

    // Picks the stored game if it still exists, otherwise the unused free game with the
    // earliest free end, otherwise the first unused game; the chosen game is added to items.
    fun chooseGameId(id: Long?): Long? {
        val hasId = (id != null)
        if (hasId) {
            // A stored id already taken by an earlier slot falls through to the picks below.
            val rec = PicoPico.postLoginResponse?.games?.firstOrNull { game -> (game.id == id) && notInRecent(game.id) }
            if (rec != null) {
                items.add(rec)
                return rec.id
            }
        }
        // Free games not already placed in an earlier slot. The list is null when there is no
        // login response or no games list.
        val collection = PicoPico.postLoginResponse?.games?.filter { game -> game.isFree && notInRecent(game.id) }
        val hasFreeGames = !collection.isNullOrEmpty()
        if (!hasFreeGames) {
            // Returns null when there is no games list or every game is already in items.
            // onCreateView then returns no view.
            val rec = PicoPico.postLoginResponse?.games?.firstOrNull { game -> notInRecent(game.id) }
            if (rec != null) {
                items.add(rec)
            }
            return rec?.id
        } else {
            // The !! cannot throw here because hasFreeGames proved the list non-null and
            // non-empty, which also makes index 0 exist.
            val obj = collection!!.sortedWith(GameFreeEndComparator())[0]
            items.add(obj)
            return obj.id
        }
    }

    /**
     * A linear scan of items, which holds at most three games when called from onCreateView.
     */
    fun notInRecent(id: Long): Boolean {
        return (items.none { it.id == id } )
    }

    /**
     * Swipes reach here from onPageSelected and taps from TabClickListener. Both paths update
     * state and tabs before moving the pager.
     */
    fun selectTab(index: Int) {
        currentIndex = index
        updateTabs()
        pager.setCurrentItem(index)
    }

    /**
     * An index outside 0..2 hides every cursor and paints every name unselected.
     */
    fun updateTabs() {
        for (cursor in cursors) {
            val flag = (cursors.indexOf(cursor) == currentIndex)
            cursor.visibility = if (flag) { android.view.View.VISIBLE } else { android.view.View.INVISIBLE }
        }
        for (name in nameViews) {
            val flag = (nameViews.indexOf(name) == currentIndex)
            name.setTextColor(if (flag) { selectedColor } else { unselectedColor })
        }
    }

    override fun onCreateView(
        inflater: android.view.LayoutInflater,
        group: android.view.ViewGroup?,
        bundle: android.os.Bundle?
    ): android.view.View? {
        super.onCreateView(inflater, group, bundle)
        val context = this.context
        if (context == null) {
            return null
        }
        val view = inflater.inflate(R.layout.fragment_recent_games, group, false)
        // Clearing first lets a recreated view choose from scratch. Otherwise notInRecent would
        // reject the previous view's games and items would grow past three.
        items.clear()
        cursors.clear()
        nameViews.clear()
        settings = SettingsStore(context)
        // Each slot is chosen after the earlier slots added their game, so the three ids differ.
        // For example, if slots 1 and 2 both stored game 7, slot 2 falls back to another game.
        val gameId1 = this.chooseGameId(settings.getRecentGameId1())
        if (gameId1 == null) {
            return null
        }
        // Saves the chosen id, so a fallback pick becomes the stored id the next time.
        settings.update(SetRecentGameId1(gameId1))
        val gameId2 = this.chooseGameId(settings.getRecentGameId2())
        if (gameId2 == null) {
            return null
        }
        settings.update(SetRecentGameId2(gameId2))
        val gameId3 = this.chooseGameId(settings.getRecentGameId3())
        if (gameId3 == null) {
            return null
        }
        settings.update(SetRecentGameId3(gameId3))
        if (items.size < 3) {
            return null
        }
        items[0].labelIntoImageView(view.findViewById(R.id.recent1_image))
        items[1].labelIntoImageView(view.findViewById(R.id.recent2_image))
        items[2].labelIntoImageView(view.findViewById(R.id.recent3_image))
        cursors.add(view.findViewById(R.id.recent1_cursor))
        cursors.add(view.findViewById(R.id.recent2_cursor))
        cursors.add(view.findViewById(R.id.recent3_cursor))
        nameViews.add(view.findViewById(R.id.recent1_name))
        nameViews.add(view.findViewById(R.id.recent2_name))
        nameViews.add(view.findViewById(R.id.recent3_name))
        // indexOf gives each name view's position, which pairs it with the game at the same
        // position in items.
        for (nameView in nameViews) {
            nameView.text = items[nameViews.indexOf(nameView)].name
        }
        selectedColor = ResourcesCompat.getColor(this.resources, R.color.white, null)
        unselectedColor = ResourcesCompat.getColor(this.resources, R.color.text3, null)
        currentIndex = defaultTab
        updateTabs()
        view.findViewById<android.view.View>(R.id.recent1_container).setOnClickListener(TabClickListener(this, 0))
        view.findViewById<android.view.View>(R.id.recent2_container).setOnClickListener(TabClickListener(this, 1))
        view.findViewById<android.view.View>(R.id.recent3_container).setOnClickListener(TabClickListener(this, 2))
        pager = view.findViewById(R.id.pager)

        // The adapter reads items, so all three games must be in place before it is attached.
        pager.adapter = GamePagerAdapter(this)
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The first callback follows attaching the adapter, not a user swipe.
                if (firstPage) {
                    firstPage = false
                } else {
                    PicoPico.Globals.playSoundEffect(9)
                }
                selectTab(position)
            }
        })
        return view
    }

    companion object {
        const val defaultTab: Int = 0
    }
}
