/*
 * Shows the logged-in user's games in a vertical list. onCreateView takes the games from the
 * post-login response held by PicoPico, sorts them by name, drops the codes imax_igo and
 * imax_shogi, and stores the result in items before it attaches the adapter. The inner adapter and
 * view holder read items directly, so items must be set before the list binds.
 */
package app.support

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.api.model.game.Game

class GameListFragment : BaseFragment() {

    /**
     * Set only in onCreateView; reading it earlier throws because it is lateinit.
     */
    lateinit var items: ArrayList<Game>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val postLoginResponse = PicoPico.postLoginResponse
        // With no login response or no games it returns null, which leaves items uninitialized and
        // creates no view.
        val games = postLoginResponse?.games ?: return null

        // sort
        val sortedGames = games.sortedWith(GameNameComparator())
        val sorted = ArrayList<Game>(0)

        // skip igo and shogi
        val filtered = ArrayList<Game>()
        // Filtering runs after sorting, so the kept games stay in name order; for example, three
        // games of which one is imax_shogi leave two, still in order.
        for (sortedGame in sortedGames) {
            if (sortedGame.code == "imax_igo") continue
            if (sortedGame.code == "imax_shogi") continue
            filtered.add(sortedGame)
        }

        // copy into the item list
        filtered.toCollection(sorted)

        // apply
        this.items = sorted

        val view = inflater.inflate(R.layout.fragment_list_gradation, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = GameListAdapter()
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        return view
    }

    inner class GameListAdapter : RecyclerView.Adapter<GameViewHolder>() {

        val inflater = LayoutInflater.from(context)

        /**
         * Uses the items list from onCreateView, so the row count is the filtered count, not the
         * full game count.
         */
        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
            // The game is kept on the holder, and both texts are read back from it; a null name or
            // license leaves that view empty.
            holder.game = items[position]
            holder.nameView.text = holder.game?.name
            holder.licenseView.text = holder.game?.license
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameViewHolder {
            val view = inflater.inflate(R.layout.view_holder_game_license, parent, false)
            return GameViewHolder(view)
        }
    }

    inner class GameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var game: Game? = null
        val nameView: TextView = itemView.findViewById(R.id.name)
        val licenseView: TextView = itemView.findViewById(R.id.copyright)
    }

    private class GameNameComparator : Comparator<Game> {
        /**
         * compareValues places a null name before any non-null name.
         */
        override fun compare(o1: Game, o2: Game): Int = compareValues(o1.name, o2.name)
    }
}
