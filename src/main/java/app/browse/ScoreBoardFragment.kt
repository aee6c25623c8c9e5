/*
 * Shows the ranking board for one event, picked from the login response by the "index" argument,
 * together with that event's game. onCreateView resolves the event and game, inflates the layout,
 * wires the RecyclerView to RankingAdapter, raises the cover and then calls refreshRanking, which
 * hands the fragment to a DispatchTask. The adapter reads the rankings field on every bind, so
 * whatever replaces that list must also notify the adapter. Rows are styled as the user's own or
 * another's, and other users' names and icons arrive later from UserCache.
 */
package app.browse

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import app.cache.DateFormatter
import app.cache.UserCache
import androidx.core.content.res.ResourcesCompat
import app.home.callbacks.HomeClickHandler
import app.task.DispatchTask
import java.util.Locale
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.game.Event
import net.oblelix.api.model.game.Game
import net.oblelix.api.model.game.ScoreRanking
import net.oblelix.api.model.user.PostLoginResponse
import net.oblelix.api.model.user.User

class ScoreBoardFragment : BaseFragment() {

    /**
     * The game.
     */
    var game: Game? = null

    /**
     * Scoring event data.
     */
    var event: Event? = null

    /**
     * Ranking items.
     */
    var rankings: List<ScoreRanking>? = null

    /**
     * The recycler view.
     */
    lateinit var list: RecyclerView

    /**
     * The my score view.
     */
    var myScore: TextView? = null

    /**
     * The my rank view.
     */
    var myRank: TextView? = null

    /**
     * The selected [ScoreRanking].
     */
    var selectedRanking: ScoreRanking? = null

    /**
     * An overlay mask.
     */
    lateinit var cover: View

    @SuppressLint("NotifyDataSetChanged")
    fun refreshRanking() {
        val activity = getActivity() as? HomeActivity ?: return
        val game = this.game ?: return
        val scoreEvent = event ?: return
        // runOnUiThread runs the task at once when already on the UI thread, as in onCreateView,
        // and otherwise posts it.
        activity.runOnUiThread(DispatchTask(activity, game, scoreEvent, this, 1))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val arguments: Bundle = requireArguments()
        // Bundle.getInt yields 0 when "index" is absent, so a missing argument selects the first
        // event.
        val i: Int = arguments.getInt("index")
        // Without a login response, an events list or an event at that index, no view is created
        // and null is returned.
        val response: PostLoginResponse = PicoPico.postLoginResponse ?: return null
        val events = response.events ?: return null
        val event: Event = events[i] ?: return null
        // event is stored before the game lookup, so a missing game leaves event set but game
        // null, and refreshRanking then returns early.
        this.event = event
        run {
            // If several games match the event's gameId, the first one wins.
            val chosen = response.games.firstOrNull { it.id == event.gameId } ?: return null
            this.game = chosen
        }
        val view: View = inflater.inflate(R.layout.fragment_score_board, container, false)
        val game: Game? = game
        game?.labelIntoImageView(view.findViewById<View>(R.id.cartridge) as ImageView)
        this.myScore = view.findViewById<TextView>(R.id.my_score)
        this.myRank = view.findViewById<TextView>(R.id.my_rank)
        this.list = view.findViewById<RecyclerView>(R.id.list)
        list.setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false))
        list.setAdapter(RankingAdapter())
        val cover = view.findViewById<View>(R.id.cover)
        this.cover = cover
        // The cover starts opaque, visible and clickable, so it takes the touches meant for the
        // list beneath it.
        cover.visibility = View.VISIBLE
        cover.alpha = 1.0f
        cover.isClickable = true
        val challenge = view.findViewById<View>(R.id.challenge)
        challenge.setOnClickListener(HomeClickHandler(this, HomeClickHandler.DO_CLICK_KIND_EVENT_SNAPSHOT_DOWNLOAD))
        // Comes last because the task runs before this method returns, so every field it may read
        // from this fragment is already assigned.
        refreshRanking()
        return view
    }

    /**
     * A [RecyclerView.Adapter].
     */
    inner class RankingAdapter : RecyclerView.Adapter<RankingViewHolder>() {

        /**
         * To create views.
         */
        val inflater: LayoutInflater = LayoutInflater.from(context)

        override fun getItemCount(): Int {
            return rankings?.size ?: 0
        }

        override fun onBindViewHolder(holder: RankingViewHolder, position: Int) {
            val rankings: List<ScoreRanking>? = rankings
            val ranking: ScoreRanking? = rankings?.get(position)
            val userId: Long? = ranking?.userId
            // Stored on the holder so UserIconCallback can later tell whether the row still shows
            // the same user.
            holder.userId = userId
            val container: View = holder.container
            // Reset on every bind because holders are reused; the own-row branch overrides it
            // below.
            container.setBackgroundColor(Color.TRANSPARENT)
            // The rank is one plus the index of the first entry equal to this ranking, not the
            // position itself. For a list [a, b, c], binding c gives 3, but if b equals a, b also
            // shows rank 1.
            val index: Int = (rankings?.indexOf(ranking) ?: -1) + 1
            val isJa: Boolean = "ja" == Locale.getDefault().language
            val suffix: String
            // Japanese uses one suffix for every rank. Otherwise 1→"1st", 2→"2nd", 13→"13th",
            // 23→"23rd", 113→"113th".
            suffix = if (isJa) "位"
            else if (index % 100 in 11..13) "th"
            else when (index % 10) {
                1 -> "st"
                2 -> "nd"
                3 -> "rd"
                else -> "th"
            }
            val rank: TextView = holder.rank
            rank.text = index.toString() + suffix
            val score: TextView = holder.score
            score.text = ranking?.score.toString()
            val dateText = run {
                val registerDate: Long? = ranking?.registerDate
                val time: Long = (registerDate ?: 0L)
                DateFormatter.formatDateTime(time)
            }
            val rankingUserId: Long? = ranking?.userId
            val response: PostLoginResponse? = PicoPico.postLoginResponse
            val my: User? = response?.my
            val myId = my?.id
            // The row counts as the user's own when the ids match, which includes both being null.
            val isMine: Boolean = (rankingUserId == myId)
            val detail: TextView = holder.detail
            val thumbnail: ImageView = holder.thumbnail
            if (isMine) {
                val accentColor: Int = holder.accentColor
                rank.setTextColor(accentColor)
                score.setTextColor(accentColor)
                detail.setTextColor(accentColor)
                // The own row takes its name from the login response, falling back to "No name",
                // and loads the icon from that user instead of UserCache.
                val myName = PicoPico.postLoginResponse?.my?.name

                val name = myName ?: "No name"

                detail.text = java.lang.String.format("%s %s", dateText, name)
                val loginResponse = PicoPico.postLoginResponse
                loginResponse?.let {
                    val mine = it.my
                    mine?.loadIcon(context, thumbnail)
                }
                // highlight the current user's row
                container.setBackgroundColor(268435456)
            } else {
                val whiteColor: Int = holder.whiteColor
                rank.setTextColor(whiteColor)
                score.setTextColor(whiteColor)
                detail.setTextColor(whiteColor)
                detail.text = dateText
                // Cleared first so a reused holder does not keep the previous row's icon while the
                // fetch for this user is pending.
                thumbnail.setImageDrawable(null)
                // The cache instance is created on first need and then reused by later binds.
                if (UserCache.instance == null) {
                    UserCache.instance = UserCache()
                }
                val cache: UserCache? = UserCache.instance
                val callback: UserIconCallback = UserIconCallback(holder, dateText, this@ScoreBoardFragment)
                // Until UserIconCallback answers, detail shows only the date; the name is added
                // only if the holder still has this userId then.
                cache?.fetchUser(holder.userId, callback)
                container.setBackgroundColor(Color.TRANSPARENT)
            }
            // Both listeners are replaced on every bind so they capture this row's ranking and
            // holder.
            container.setOnClickListener(
                FadeClickListener(holder, this@ScoreBoardFragment, ranking, DEFAULT_MODE)
            )
            container.setOnLongClickListener(FadeLongClickListener(ranking, holder, this@ScoreBoardFragment))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RankingViewHolder {
            val view: View = inflater.inflate(R.layout.view_holder_score_ranking, parent, false)
            return RankingViewHolder(view)
        }
    }

    /**
     * A view holder.
     */
    inner class RankingViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Container.
         */
        val container: View

        /**
         * User id.
         */
        var userId: Long? = null

        /**
         * The rank label.
         */
        val rank: TextView

        /**
         * The score display.
         */
        val score: TextView

        /**
         * The text display.
         */
        val detail: TextView

        /**
         * The user icon.
         */
        val thumbnail: ImageView

        /**
         * Animated background.
         */
        val flush: View

        /**
         * White text color.
         */
        val whiteColor: Int

        /**
         * Accent text color.
         */
        val accentColor: Int

        /**
         * Views and both text colors are looked up once per holder and reused across binds; flush
         * is the view the fade listeners animate.
         */
        init {
            container = view.findViewById<View>(R.id.container)
            val resources: Resources = this@ScoreBoardFragment.resources
            whiteColor = ResourcesCompat.getColor(resources, R.color.white, null)
            accentColor = ResourcesCompat.getColor(resources, R.color.accent, null)
            rank = view.findViewById<TextView>(R.id.rank)
            score = view.findViewById<TextView>(R.id.score)
            detail = view.findViewById<TextView>(R.id.detail)
            thumbnail = view.findViewById<ImageView>(R.id.thumbnail)
            flush = view.findViewById<View>(R.id.flush)
        }
    }

    companion object {

        /**
         * Mode of [FadeClickListener] for score ranking rows.
         */
        const val DEFAULT_MODE: Int = 0
    }
}
