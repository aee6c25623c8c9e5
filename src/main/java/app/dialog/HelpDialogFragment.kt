/*
 * Shows a dialog listing a game's controls, grouped by scene. The Factory stores the root size and
 * the game code in the fragment's arguments, then schedules the fragment on the host activity.
 * onCreateView finds the game again by that code in PicoPico.postLoginResponse, flattens its
 * scenes and their help records into items, sizes the dialog, and attaches HelpAdapter. The
 * adapter reads both items and howToPlay, so onCreateView must fill them before the list binds.
 * Dismissing the fragment notifies the listener before the base dismissal runs.
 */
package app.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.HostActivity
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.api.model.game.Game
import net.oblelix.api.model.game.HowToPlay
import net.oblelix.api.model.game.HowToPlayRecord

class HelpDialogFragment : BaseDialogFragment() {

    class Factory {

        /**
         * Only the game's code goes into the arguments, so the game must still be in the
         * post-login response when the view is created; if it is not, the dialog has no view.
         */
        fun create(activity: HostActivity, rootWidth: Int, rootHeight: Int, game: Game, listener: DismissListener?): HelpDialogFragment {
            PicoPico.playSoundEffect(2)
            val dialog = HelpDialogFragment().also {
                it.listener = listener

                it.arguments = Bundle()
                it.arguments?.run {
                    putInt("root_width", rootWidth)
                    putInt("root_height", rootHeight)
                    putString("game_code", game.code)
                }

                it.manager = activity.supportFragmentManager
            }

            // Showing is deferred through runDelayedUi, so the returned instance may not be
            // attached yet when the caller receives it.
            val action = FragmentReplaceAction(activity, dialog)
            activity.runDelayedUi(action)

            return dialog
        }
    }

    lateinit var list: RecyclerView
    lateinit var howToPlay: List<HowToPlay>
    /**
     * Each pair holds a scene index into howToPlay and a record index into that scene's help list,
     * or -1 for the scene's header row.
     */
    lateinit var items: ArrayList<Pair<Int, Int>>

    var listener: DismissListener? = null

    override fun dismissFragment() {
        // things to ensure we clean up before doing the actual dismissal
        listener?.onDismiss()
        super.dismissFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.dialog_help, container, false)
        val dialogContainer = view.findViewById<View>(R.id.container)

        val rootWidth = requireArguments().getInt("root_width")
        val rootHeight = requireArguments().getInt("root_height")
        // Each of these three lookups returns a null view if it fails, and no error is reported.
        val gameCode = requireArguments().getString("game_code") ?: return null

        val postLogin = PicoPico.postLoginResponse ?: return null   // fail silently if not populated
        val game = postLogin.games?.firstOrNull { it.code == gameCode } ?: return null
        howToPlay = game.howToPlay
        howToPlay.size
        howToPlay.forEach { it.help.size }

        // one entry per scene (sub index -1), followed by one per record of that scene
        items = ArrayList(0)
        // For example, two scenes with 2 and 0 records give (0,-1), (0,0), (0,1), (1,-1), so a
        // scene with no records still gets its header row.
        howToPlay.indices.forEach { i ->
            items.add(Pair(i, -1))
            howToPlay[i].help.indices.forEach { j ->
                items.add(Pair(i, j))
            }
        }

        // first, set the size of the dialog
        val h = (rootHeight * 0.80).toInt()
        // Example: for a 1000x600 root, h is 480 and w is 720. Because 720 is under 800, w stays
        // 720. For a 700x600 root, w is capped to 560.
        var w = h * 15 / 10   // landscape so this is 15:10 ratio
        // but take up at most 80% of the screen's width
        w = if (w < rootWidth * 0.8) w else (rootWidth * 0.8).toInt()
        // The margins centre the box. For the 1000x600 case, the top margin is 60 and the left
        // margin is 140.
        val relativeLayoutParams = RelativeLayout.LayoutParams(w, h)
        relativeLayoutParams.topMargin = (rootHeight - h) / 2
        relativeLayoutParams.leftMargin = (rootWidth - w) / 2
        dialogContainer.layoutParams = relativeLayoutParams

        list = view.findViewById(R.id.list)
        list.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        list.adapter = HelpAdapter()

        return view
    }

    inner class HelpAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val inflater: LayoutInflater = LayoutInflater.from(context)
        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * The view type chosen here selects the layout in onCreateViewHolder and the holder branch
         * in onBindViewHolder.
         */
        override fun getItemViewType(position: Int): Int {
            // A negative subIndex denotes a scene
            return if (items[position].second == -1) 1 else 2
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == 1) {
                val view = inflater.inflate(R.layout.view_holder_help_scene, parent, false)
                SceneViewHolder(view)
            } else {
                val view = inflater.inflate(R.layout.view_holder_help_key, parent, false)
                KeyViewHolder(view)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is SceneViewHolder -> {
                    val sceneIndex = items[position].first
                    val scene: HowToPlay = howToPlay[sceneIndex]
                    holder.sceneName.text = scene.scene
                }
                is KeyViewHolder -> {
                    val scene: HowToPlay = howToPlay[items[position].first]
                    val rec: HowToPlayRecord = scene.help[items[position].second]
                    // The record's keys fill the slots in order, starting from the first.
                    val maxKeys = rec.keys.size
                    for (i in 0 until maxKeys) {
                        val key = rec.keys[i]
                        val textView = holder.keys[i]
                        var hidden = false
                        // Key names map to display labels, and unknown names are shown unchanged.
                        // Connector entries such as plus, slash, next and or are flagged hidden,
                        // so they are drawn as plain text rather than as key caps.
                        val label = when(key) {
                            "up" -> "↑"
                            "right" -> "→"
                            "down" -> "↓"
                            "left" -> "←"
                            "jump" -> "JUMP"
                            "i" -> "I"
                            "ii" -> "II"
                            "run" -> "RUN"
                            "a" -> "A"
                            "run2" -> "RUN"
                            "b" -> "B"
                            "select" -> "SELECT"
                            "start" -> "START"
                            "+" -> { hidden = true; "+" }
                            "plus" -> { hidden = true; "+" }
                            "/" -> { hidden = true; "/" }
                            "slash" -> { hidden = true; "/" }
                            "space" -> "SPACE"
                            "next" -> { hidden = true; "→" }
                            "or" -> { hidden = true; key }
                            else -> key
                        }
                        textView.text = label
                        // Holders are recycled, so both branches set the colour and background,
                        // and visibility is reset. Otherwise a slot could keep another row's
                        // styling.
                        if (!hidden) {
                            textView.setTextColor(Color.WHITE)
                            textView.setBackgroundResource(R.drawable.help_key_bg)
                        } else {
                            textView.setTextColor(Color.BLACK)
                            textView.setBackgroundColor(Color.TRANSPARENT)
                        }
                        textView.visibility = View.VISIBLE
                    }
                    // Slots beyond this record's key count are set to GONE so they take no space.
                    // For example, a record with 3 keys hides slots 3 through 7.
                    for (i in maxKeys until 8) {
                        holder.keys[i].visibility = View.GONE
                    }

                    holder.description.text = rec.text
                }
            }
        }
    }


    /**
     * Header row that shows only the scene's name.
     */
    inner class SceneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val sceneName: TextView = itemView.findViewById(R.id.scene_name)
    }

    /**
     * Row holding eight key slots, bound from key1 through key8 in that order, plus the
     * description text.
     */
    inner class KeyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val keys: Array<TextView>
        val description: TextView

        init {
            val keyRes = intArrayOf(
                R.id.key1,
                R.id.key2,
                R.id.key3,
                R.id.key4,
                R.id.key5,
                R.id.key6,
                R.id.key7,
                R.id.key8
            )
            keys = Array(8) {
                if (it !in keyRes.indices) {
                    throw RuntimeException("invalid key number: $it")
                }
                itemView.findViewById(keyRes[it])
            }

            description = itemView.findViewById(R.id.description)
        }
    }

    /**
     * Called from dismissFragment before the base dismissal runs.
     */
    interface DismissListener {
        fun onDismiss()
    }
}
