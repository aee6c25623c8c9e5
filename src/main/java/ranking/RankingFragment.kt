/*
 * Shows five ranking pages in a ViewPager2 under a row of five header labels, with a selection bar
 * that slides under the chosen header. When the view is built, a delayed UI task shows progress,
 * selects page 0 and requests the rankings. The response is handed to RankingUpdate, which splits
 * it into per-page lists, stores them in the companion's rankingLists and only then attaches the
 * pager adapter. Each RankingListFragment page reads its own slice of that shared static list by
 * the index in its arguments. Page changes go through selectPage, which posts a RankingUpdate to
 * move the bar and the pager.
 */
package ranking

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.api.ApiCallback
import app.api.RankingsCallback
import app.base.BaseFragment
import com.google.android.material.snackbar.SharedClickListener
import config.AppConfig
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.game.Game
import net.oblelix.api.model.game.Ranking
import java.util.Locale

/**
 * ランキング画面のためのフラグメントクラス
 */
class RankingFragment : BaseFragment() {

    /**
     * Moves the selection to page and syncs the bar and the pager. A request for the page already
     * selected is ignored, except for the first call: page 0 is already the default selectedPage,
     * so firstSelection being true is what lets the initial selection be drawn.
     */
    fun selectPage(page: Int) {
        if (firstSelection || page != selectedPage) {
            if (AppConfig.DEBUG)
                Log.d("PicoPico", "selected ranking page: #$page")
            selectedPage = page

            // The bar is one header wide and pageSpacing tall. With a cachedWidth of 1080 and five
            // headers, pageWidth is 216, so page 3 puts the bar at a left margin of 648.
            val params = LinearLayoutCompat.LayoutParams(
                pageWidth,
                pageSpacing
            ).apply {
                leftMargin = page * pageWidth
            }

            // The layout change is posted to the UI thread rather than applied here, and
            // RankingUpdate also sets the pager item and clears firstSelection.
            activity?.runOnUiThread(RankingUpdate(this, params, page))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_ranking, container, false)

        cover = view.findViewById(R.id.cover)
        pager = view.findViewById(R.id.pager)
        headerSelectionBar = view.findViewById(R.id.header_selection_bar)
        headers = view.findViewById<TextView>(R.id.header1).let { header1 ->
            view.findViewById<TextView>(R.id.header2).let { header2 ->
                view.findViewById<TextView>(R.id.header3).let { header3 ->
                    view.findViewById<TextView>(R.id.header4).let { header4 ->
                        view.findViewById<TextView>(R.id.header5).let { header5 ->
                            listOf(
                                header1,
                                header2,
                                header3,
                                header4,
                                header5
                            )
                        }
                    }
                }
            }
        }
        // The host must be a HomeActivity, or the forced unwrap throws. headers must be filled
        // first because the width is split evenly across them, and integer division drops any
        // remainder.
        pageWidth = (activity as? HomeActivity)!!.cachedWidth / headers.size
        pageSpacing = PicoPico.sizeUtility.dpToPx(2.0)

        headers.forEach { header ->
            header.setOnClickListener(SharedClickListener(this, header, 6))
        }

        (activity as? HomeActivity)?.runDelayedUi {
            (activity as? HomeActivity)?.showProgress()
            // This runs before the request so the bar is placed. The pager gets its adapter only
            // when a successful response arrives.
            selectPage(0)
            // The response status and body become the two constructor arguments of a data-kind
            // RankingUpdate, which defers again through runDelayedUi before it touches any views.
            PicoPico.api.service.getRankings().enqueue(ApiCallback(RankingsCallback { status, body ->
                (activity as? HomeActivity)?.runDelayedUi {
                    activity?.runOnUiThread(RankingUpdate(status, body, this))
                }
            }))
        }

        return view
    }

    lateinit var cover: View
    lateinit var pager: ViewPager2
    lateinit var headers: List<TextView>
    lateinit var headerSelectionBar: View
    /**
     * Index of the page whose bar position was last applied. It starts at 0, matching the pager's
     * first page.
     */
    private var selectedPage = 0
    private var pageWidth = 0
    private var pageSpacing = 0
    /**
     * Stays true until RankingUpdate applies the first selection. selectPage uses it to force that
     * first call through, and RankingUpdate uses it to keep that first selection silent.
     */
    var firstSelection = true

    /**
     * One ranking page. It holds no data of its own and reads RankingFragment.rankingLists on
     * every bind.
     */
    class RankingListFragment : BaseFragment() {

        fun interface OnGameClickListener {
            fun onGameClick(game: Game)
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            super.onCreateView(inflater, container, savedInstanceState)
            this.inflater = inflater
            // requireArguments throws if the fragment was made without a bundle.
            // RankingPagerAdapter always supplies the index.
            rankingIndex = requireArguments().getInt(KEY_RANKING_INDEX)

            return inflater.inflate(R.layout.fragment_ranking_list, container, false).also { view ->
                list = view.findViewById(R.id.recycler_view)
                list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                list.adapter = RankingAdapter()
            }
        }

        /**
         * Binds rows straight from the shared static lists, so it reports a count of 0 while
         * rankingLists is null.
         */
        private inner class RankingAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                RankingViewHolder(inflater.inflate(R.layout.view_holder_ranking, parent, false))

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder as RankingViewHolder).run {
                    // This is null while the lists are not loaded. The game lookup then finds
                    // nothing, and the row gets no image or title.
                    val ranking = RankingFragment.rankingLists?.get(rankingIndex)?.get(position)
                    // Matches the ranking to a game from the login response by id. A gameId with
                    // no match leaves game null.
                    val game = PicoPico.postLoginResponse?.games?.firstOrNull { game -> ranking != null && game.id == ranking.gameId }

                    game?.labelIntoImageView(background)

                    // Japanese locales get the number with a suffix, e.g. position 4 gives 5位.
                    // Other locales use English ordinals, so position 0 gives 1st and position 5
                    // gives 6th.
                    rank.text = if (Locale.getDefault().language == "ja")
                        "${position + 1}位"
                    else if (position == 0)
                        "1st"
                    else if (position == 1)
                        "2nd"
                    else if (position == 2)
                        "3rd"
                    else
                        "${position + 1}th"

                    title.text = game?.name
                    // The row's click handler is handed the game, which may be null when no match
                    // was found.
                    root.setOnClickListener(
                        SharedClickListener(
                            this@RankingListFragment,
                            game,
                            7
                        )
                    )
                }
            }

            /**
             * The page's list size, which RankingUpdate caps at 10.
             */
            override fun getItemCount() = RankingFragment.rankingLists?.get(rankingIndex)?.size ?: 0
        }

        private lateinit var inflater: LayoutInflater
        private lateinit var list: RecyclerView
        /**
         * Replaced by the argument value in onCreateView.
         */
        private var rankingIndex = DEFAULT_INDEX
        /**
         * Set by RankingPagerAdapter when each page is created.
         */
        var listener: OnGameClickListener? = null

        companion object {

            const val KEY_RANKING_INDEX = "ranking_index"
            private const val DEFAULT_INDEX = 0
        }

        class RankingViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            val root: View = view.findViewById(R.id.root)
            val background: ImageView = view.findViewById(R.id.bg)
            val rank: TextView = view.findViewById(
                R.id.rank
            )
            val title: TextView = view.findViewById(R.id.title)

            companion object {

                private const val DEFAULT_TYPE = 0
            }
        }
    }

    companion object {

        /**
         * This must equal the number of headers, which sizes the pager, because RankingUpdate
         * builds exactly this many slices and every page index needs one.
         */
        const val PAGE_COUNT = 5

        /**
         * Shared by all page fragments. It is written only on a successful ranking response, with
         * one list per page in page order.
         */
        var rankingLists: ArrayList<List<Ranking>>? = null
    }
}
