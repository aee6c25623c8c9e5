/*
 * Factory.create sorts the events and stores each event's position in the login response's event
 * list as a comma-separated argument. onCreateView turns those positions back into Items. The
 * Items drive the header tabs, which are hidden when there are fewer than two, and a ViewPager2
 * whose pages are score board fragments given the event's index. setSelectionBarPosition moves the
 * bar under the current tab through its left margin. Because events travel as indices, the login
 * response's event list must still hold them when the view is created.
 */
package app.browse

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import config.AppConfig
import app.base.BaseFragment
import app.compat2.CommonUtils
import java.util.Collections
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.game.Event

/**
 * Pages through the score boards of several events, with one header tab per event.
 */

class ScorePagerFragment : BaseFragment() {
    companion object {
        /**
         * Places the bar under the first tab before the pager has reported any page.
         */
        private const val INITIAL_PAGE = 0
    }

    lateinit var pager: ViewPager2
    lateinit var headerContainer: View
    lateinit var headers: List<TextView>
    lateinit var headerSelectionBar: View
    /**
     * Stays null until onCreateView runs; until then the adapter reports zero pages.
     */
    var items: ArrayList<Item>? = null
    var headerWidth = 0
    var headerHeight = 0
    /**
     * Skips the sound effect for the first onPageSelected call only; every later selection plays
     * it.
     */
    var ignoreNextPageSelect = true

    /**
     * The title is the event's name and labels the event's header tab.
     */
    data class Item(val title: String, val event: Event)

    object Factory {
        /**
         * Returns null when events is null or when none of them are found in the login response.
         * The caller's list is sorted in place.
         */
        fun create(events: ArrayList<Event>?): ScorePagerFragment? {
            if (events == null) {
                return null
            }
            Collections.sort(events, EventBoardComparator())
            // Comma separated indices of the events in the login response
            var eventIndices = ""
            for (event in events) {
                val index = PicoPico.postLoginResponse?.events?.indexOf(event)?.takeIf { it >= 0 }
                // The index is null when there is no login response or event list, or the event is
                // not in it. In that case nothing is appended.
                if (index != null) {
                    // For example, events found at positions 4 and 7 give "4,7".
                    eventIndices += (if (eventIndices.isEmpty()) "" else ",") + index
                }
            }
            val message = "Create ScorePagerFragment of the events: $eventIndices"
            if (AppConfig.DEBUG) {
                Log.d("PicoPico", message)
            }
            // With no resolvable events there is nothing to page, so no fragment is made.
            if (eventIndices.isEmpty()) {
                return null
            }
            return ScorePagerFragment().apply {
                arguments = Bundle().apply {
                    putString("events", eventIndices)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_score_pager, container, false)
        pager = view.findViewById(R.id.pager)
        headerContainer = view.findViewById(R.id.header)
        headerSelectionBar = view.findViewById(R.id.header_selection_bar)
        // Only eight tab views exist; tabs past the number of items are hidden further down.
        headers = CommonUtils.listOf(view.findViewById(R.id.header1), view.findViewById(R.id.header2), view.findViewById(R.id.header3), view.findViewById(R.id.header4), view.findViewById(R.id.header5), view.findViewById(R.id.header6), view.findViewById(R.id.header7), view.findViewById(R.id.header8))
        val items = ArrayList<Item>()
        // Entries that are not integers or that lie past the end of the current event list are
        // skipped.
        val events = requireArguments().getString("events")?.split(",")
        val eventList = PicoPico.postLoginResponse?.events
        if (eventList != null) {
            events?.forEach {
                val idx = it.toIntOrNull()
                if (idx != null && idx < eventList.size) {
                    items.add(Item(eventList[idx].name, eventList[idx]))
                }
            }
        }
        this.items = items
        when {
            // With zero or one item, neither the tabs nor the bar are shown.
            items.size < 2 -> {
                headerSelectionBar.visibility = View.GONE
                headerContainer.visibility = View.GONE
            }
            else -> {
                headerSelectionBar.visibility = View.VISIBLE
                headerContainer.visibility = View.VISIBLE
                for (i in items.indices) {
                    headers[i].text = items[i].title
                    // Tapping a tab scrolls the pager to that page with animation.
                    headers[i].setOnClickListener { pager.setCurrentItem(i, true) }
                    headers[i].visibility = View.VISIBLE
                }
                for (i in items.size until headers.size) {
                    headers[i].visibility = View.GONE
                }
            }
        }
        // Each tab gets an equal share of the screen width, and the bar uses that same width. For
        // example, 1080 px over 4 events gives 270 px per tab. With no events one share is taken.
        headerWidth = (activity as? HomeActivity)!!.cachedWidth / items.size.coerceAtLeast(1)
        // The bar is a 2 dp strip under the tabs.
        headerHeight = PicoPico.sizeUtility.dpToPx(2.0)
        setSelectionBarPosition(INITIAL_PAGE)
        pager.adapter = PagerAdapter()
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                if (ignoreNextPageSelect) {
                    ignoreNextPageSelect = false
                } else {
                    PicoPico.playSoundEffect(9)
                }
                // The bar follows every selection, including the first one, which is silent.
                this@ScorePagerFragment.setSelectionBarPosition(position)
            }
        })
        // Sets the bar to the same first position again, now that the adapter and the callback are
        // in place.
        setSelectionBarPosition(INITIAL_PAGE)
        return view
    }

    fun setSelectionBarPosition(index: Int) {
        // Builds fresh layout params on each call. For example, index 2 with 270 px tabs gives a
        // 540 px left margin.
        headerSelectionBar.layoutParams = LinearLayoutCompat.LayoutParams(headerWidth, headerHeight).apply {
            leftMargin = index * headerWidth
        }
    }

    inner class PagerAdapter : FragmentStateAdapter(this@ScorePagerFragment) {
        override fun createFragment(position: Int): Fragment {
            // The page gets the event's current index in the login response list. If the item or
            // that list is missing, a plain BaseFragment is shown instead.
            val event = items?.get(position)?.event
            return event?.let { PicoPico.postLoginResponse?.events?.indexOf(it) }?.let {
                ScoreBoardFragment().apply {
                    arguments = Bundle().apply {
                        putInt("index", it)
                    }
                }
            } ?: BaseFragment()
        }

        override fun getItemCount() = items?.size ?: 0
    }
}
