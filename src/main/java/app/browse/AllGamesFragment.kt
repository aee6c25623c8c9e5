/*
 * Splits the logged-in user's games into tabbed sections and pages through them. onCreateView
 * derives FREE, ALL and per-kind sections from the login response and stores each section's games
 * in PicoPico.gameCache under its list name. It then labels one header per section and attaches
 * GamePagerAdapter, whose pages receive only that list name. A thin bar under the headers is moved
 * by its margin to the selected column on each page change, using the sections, columnWidth and
 * barHeight values set earlier in onCreateView.
 */
package app.browse

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.base.BaseFragment
import config.AppConfig
import app.home.callbacks.HomeClickHandler
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.game.Game
import net.oblelix.api.model.game.KindType

class AllGamesFragment: BaseFragment() {
    companion object {
        const val DEFAULT_PAGE = 0
    }

    /**
     * One tab: title is the header text, listName is both the gameCache key and the page argument,
     * and games is the section's list.
     */
    data class Item(val title: String, val listName: String, val games: List<Game>)

    lateinit var pager: ViewPager2
    lateinit var headerSelectionBar: View
    lateinit var headers: List<TextView>

    /**
     * Stays null when the login response or its game list is null, which leaves the pager with
     * zero pages.
     */
    var sections: ArrayList<Item>? = null
    /**
     * Width of one header column in pixels; stays 0 when no sections were built, so the selection
     * bar is then zero-wide.
     */
    var columnWidth: Int = 0;
    var barHeight: Int = 0
    /**
     * Lets the first onPageSelected callback pass silently, so only later page changes play a
     * sound.
     */
    var firstSelection =  true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_all_games, container, false)
        if(AppConfig.DEBUG) Log.d("PicoPico", "Create AllGamesFragment")

        pager = view.findViewById(R.id.pager)
        headerSelectionBar = view.findViewById(R.id.header_selection_bar)
        headers = listOf<TextView>(view.findViewById(R.id.header1),
            view.findViewById(R.id.header2),
            view.findViewById(R.id.header3),
            view.findViewById(R.id.header4),
            view.findViewById(R.id.header5),
            view.findViewById(R.id.header6),
            view.findViewById(R.id.header7),
            view.findViewById(R.id.header8))

        // create section categories from user's games
        PicoPico.postLoginResponse?.games?.let { source ->
            val allGames = source.sortedWith(GameComparator())
            // A game counts as free if it is free or supports CM, so games the click listener
            // sends to showCm also appear here.
            val freeGames = allGames.filterTo(ArrayList()) { g: Game -> g.isFree || g.isSupportCm }
            // Distinct kinds in first-seen order of the unsorted source, e.g. kinds seen as SMS,
            // FC, SMS give sections SMS then FC.
            val availableTypes = ArrayList<KindType>(0)
            source.forEach { g: Game ->
                g.kind?.id?.let { t1: KindType ->
                    // distinct elements
                    if (availableTypes.none { t2: KindType -> t1 == t2 }) availableTypes.add(t1)
                }
            }

            val sections = ArrayList<Item>()
            // The ranges are inclusive: with 3 kinds this branch builds 4 sections (ALL, then
            // kinds at i-1), and the other builds 5 (FREE, ALL, then kinds at i-2).
            if(PicoPico.purchaseInProgress) {
                // no FREE section in this mode
                for (i in 0..availableTypes.size) {
                    val items = when (i) {
                        0 -> Item("ALL", "list_all", allGames)
                        else -> makeSection(availableTypes[i - 1], allGames)
                    }
                    sections.add(items)
                }
            } else {
                for (i in 0..(availableTypes.size + 1)) {
                    val items = when (i) {
                        0 -> Item("FREE", "list_free", freeGames)
                        1 -> Item("ALL", "list_all", allGames)
                        else -> makeSection(availableTypes[i - 2], allGames)
                    }
                    sections.add(items)
                }
            }
            this.sections = sections

            sections.let { items ->
                // populate section data
                PicoPico.gameCache.apply {
                    // Cleared first so lists from an earlier build don't stay under names no
                    // longer used.
                    this.clear()
                    items.forEach { section ->
                        put(section.listName, section.games)
                    }
                }
                // setup header section
                val activity = (activity as? HomeActivity)!!
                // Headers share the cached width evenly, e.g. 1080 px over 4 sections gives 270 px
                // columns. ALL is always added, so the divisor is never zero. The cast above fails
                // unless the host is a HomeActivity.
                columnWidth = activity.cachedWidth / items.size
                barHeight = PicoPico.sizeUtility.dpToPx(2.0)
                for (i in headers.indices) {
                    val textView = headers[i]
                    // Only the first items.size headers are labelled and shown; the rest are GONE.
                    val visibility = if (i < items.size) {
                        textView.text = items[i].title
                        textView.setOnClickListener(HomeClickHandler(this, HomeClickHandler.DO_CLICK_KIND_GAME_SELECT_HEADER))
                        View.VISIBLE
                    } else View.GONE
                    textView.visibility = visibility
                }
            }
        }

        // Set after sections exists, because the item count and each page read it.
        pager.adapter = GamePagerAdapter(this)
        pager.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback()  {
            override fun onPageSelected(position: Int) {
                if(firstSelection) firstSelection = false else {
                    PicoPico.Globals.playSoundEffect(9)
                }
                moveSelectionBar(position)
            }
        })
        moveSelectionBar(DEFAULT_PAGE)
        return view
    }

    /**
     * Places the bar by its left margin, e.g. position 2 with 270 px columns gives a 540 px
     * margin.
     */
    fun moveSelectionBar(position: Int) {
        val params: LinearLayout.LayoutParams = LinearLayoutCompat.LayoutParams(columnWidth, barHeight)
        params.leftMargin = position * columnWidth
        headerSelectionBar.layoutParams = params
    }

    /**
     * The when has no else, so every KindType needs a case here. The filter keeps source's sorted
     * order.
     */
    private fun makeSection(type: KindType, source: List<Game>): Item {
        val (sectionType, listName) = when(type) {
            KindType.FamilyComputer -> "FC / NES" to "list_fc"
            KindType.GameGear -> "GameGear" to "list_gg"
            KindType.MSX1 -> "MSX" to "list_msx"
            KindType.MSX2 -> "MSX2/2+" to "list_msx2"
            KindType.PCEngine -> "PC-Engine" to "list_pce"
            KindType.SG1000 -> "SG-1000" to "list_sg"
            KindType.SegaMasterSystem -> "SMS" to "list_sms"
        }
        val games = source.filter { it.kind?.id == type }
        return Item(sectionType, listName, games)
    }

    // Pager adapter creating one game list page per section.
    class GamePagerAdapter(private val owner: AllGamesFragment) : FragmentStateAdapter(owner) {
        /**
         * Zero pages while sections is null.
         */
        override fun getItemCount() = owner.sections?.size ?: 0
        override fun createFragment(position: Int): Fragment {
            if(AppConfig.DEBUG) Log.d("PicoPico", "create page fragment position: $position (${owner.sections?.get(position)?.listName})")
            // Outside purchase mode a non-free game is not opened: CM games go to showCm and
            // others get API error 402. In purchase mode, or for free games, a GamePortalFragment
            // is pushed with the game code.
            val listener = object: GameListAdapter.OnGameClickListener {
                override fun onGameSelected(game: Game?) {
                    game ?: return
                    val activity = owner.activity as? HomeActivity ?: return
                    if(!PicoPico.purchaseInProgress && !game.isFree) {
                        if(game.isSupportCm) activity.showCm(game) else activity.showApiError(402)
                    } else {
                        GamePortalFragment().apply {
                            arguments = Bundle().apply { putString("game_code", game.code) }
                        }.let(activity::pushPage)
                    }
                }
            }
            // The list name matches the gameCache key its games were put under. sections is
            // non-null here, since the count is zero while it is null.
            val targetList = owner.sections!![position].listName
            return GameListFragment().also { f ->
                f.listener = listener
                f.arguments = Bundle().apply { putString("list_name", targetList) }
            }
        }
    }
}
