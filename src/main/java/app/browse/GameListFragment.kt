/*
 * Shows one cached list of games as a wrapping grid and passes game taps back to the host. The
 * list name comes from the fragment's required arguments and is used as the key into
 * PicoPico.gameCache. The adapter's own click callback forwards each tap to the public listener,
 * so the host must set that listener before any tap. When the name is not in the cache, no view is
 * returned.
 */
package app.browse

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import config.AppConfig
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.api.model.game.Game

class GameListFragment: BaseFragment() {

    /**
     * Must be assigned before the first tap, because the adapter callback reads it only on click
     * and an unset lateinit throws there.
     */
    lateinit var listener: GameListAdapter.OnGameClickListener
    private var adapter: GameListAdapter? = null
    private var listName: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, parent, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_games_list, parent, false)
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recycler_view)

        // create adapter
        adapter = GameListAdapter(requireContext(), object : GameListAdapter.OnGameClickListener {
            override fun onGameSelected(game: Game?) {
                listener.onGameSelected(game)
            }
        })

        val args = requireArguments()
        // requireArguments throws if the fragment was created without arguments. A missing
        // "list_name" key gives null, which then misses the cache lookup.
        listName = args.getString("list_name")

        val message = "create game list: $listName"
        if (AppConfig.DEBUG) {
            Log.d("PicoPico", message)
        }

        // setup layout manager
        recyclerView.adapter = adapter
        // ROW direction lets items wrap onto new lines, so the list lays out as a grid;
        // SPACE_EVENLY shares each line's leftover width equally around its items.
        val layoutManager = FlexboxLayoutManager(context)
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.SPACE_EVENLY
        recyclerView.layoutManager = layoutManager

        // no view when the list is not cached
        val list = PicoPico.gameCache[listName] ?: return null

        // reload data
        val activity = activity
        // The data is set through runOnUiThread so the adapter changes on the main thread; with no
        // attached activity the adapter stays empty.
        if (activity != null) {
            activity.runOnUiThread(Runnable {
                adapter!!.setData(list)
            })
        }

        return rootView
    }

}
