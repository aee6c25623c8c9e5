/*
 * Shows saves parsed from a JSON file whose path comes in the fragment arguments. onCreateView
 * fills saves, then sets up the RecyclerView with a flexbox row layout and SaveAdapter, which
 * reads saves on every count and bind. Helpers such as DeleteSaveAction and TitleEditCallback edit
 * saves and notify list.adapter, so onCreateView must have set list and notExistMessage before
 * they run.
 */
package app.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.browse.LongClickHandler
import app.cache.DateFormatter
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.snackbar.SharedClickListener
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.Picasso
import app.base.BaseFragment
import java.io.File
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.api.model.save.Save
import net.oblelix.api.model.save.SaveType

/**
 * 保存データの一覧を表示するフラグメント。
 */
internal class SaveListFragment : BaseFragment() {

    companion object {

        const val INITIAL_VALUE = 0
    }

    /**
     * 保存データの一覧用のリサイクラービュー。
     */
    lateinit var list: RecyclerView

    /**
     * リストが空のときに表示するビュー。
     */
    lateinit var notExistMessage: View

    /**
     * 保存データのリスト。
     */
    var saves: MutableList<Save>? = null

    /**
     * 保存データの個数によりリストまたは空の表示を切り替えます。
     *
     * @see saves
     */
    fun updateEmptyView() {
        // A null list counts as empty. Only the message's visibility changes; the list view itself
        // is left as it is.
        notExistMessage.visibility = if ((saves?.size ?: 0) > 0) View.GONE else View.VISIBLE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // A missing json_file argument yields no view. If the fragment has no arguments bundle at
        // all, requireArguments throws.
        val savesFilePath = requireArguments().getString("json_file")
            ?: return null

        val savesFile = File(savesFilePath)
        // The whole file is read into memory and decoded as UTF-8, and a missing or unreadable
        // file throws here.
        val savesJson = String(savesFile.readBytes())
        // The TypeToken subclass keeps the List<Save> element type, so Gson builds Save objects.
        val savesType = object : TypeToken<List<Save>>() {}.type
        saves = PicoPico.gson.fromJson(savesJson, savesType)
        // Gson gives null for empty JSON, and in that case no view is created.
        if (saves == null) return null

        val view = inflater.inflate(R.layout.fragment_post_saves, container, false)
        list = view.findViewById(R.id.recycler_view)
        list.layoutManager = FlexboxLayoutManager(context).apply {
            flexDirection = FlexDirection.ROW
            justifyContent = JustifyContent.SPACE_EVENLY
        }
        list.adapter = SaveAdapter()
        notExistMessage = view.findViewById(R.id.not_exist)
        updateEmptyView()
        return view
    }

    /**
     * 保存データを一覧表示するリサイクルビューのアダプターを実装するクラス。
     */
    inner class SaveAdapter : RecyclerView.Adapter<SaveViewHolder>() {

        private val inflater = LayoutInflater.from(context)

        override fun getItemCount(): Int {
            return saves?.size ?: 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SaveViewHolder {
            return SaveViewHolder(
                inflater.inflate(
                    R.layout.view_holder_savedata,
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(holder: SaveViewHolder, position: Int) {
            val save = saves?.get(position)
            // The game is matched by id among the games in the cached login response. If nothing
            // matches, the game title is set to null.
            val game = PicoPico.postLoginResponse?.games?.find { game ->
                save != null && game.id == save.gameId
            }

            holder.gameTitle.text = game?.name
            holder.saveTitle.text = save?.title

            val isMovieSave = save?.type == SaveType.Movie
            holder.duration.apply {
                if (isMovieSave) {
                    // Movie saves must carry frames, or this throws.
                    text = DateFormatter.formatDuration(save.frames!!)
                }
                // Visibility is set in both cases because holders are recycled, so a row that once
                // showed a duration hides it for other save types.
                visibility = if (isMovieSave) View.VISIBLE else View.GONE
            }

            Picasso.get()
                .load(save?.thumbnailUrl)
                .into(holder.thumbnail)

            // Listeners are replaced on each bind, so a recycled row acts on the save it now
            // shows.
            holder.container.setOnClickListener(
                SharedClickListener(this@SaveListFragment, save, 5)
            )
            holder.container.setOnLongClickListener(
                LongClickHandler(this@SaveListFragment, save, 1)
            )
        }
    }

    class SaveViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        companion object {
            val TYPE_ID = INITIAL_VALUE
        }

        val container: View = itemView.findViewById(R.id.container)

        val thumbnail: ImageView = itemView.findViewById(R.id.thumbnail)

        val gameTitle: TextView = itemView.findViewById(R.id.game_title)

        val saveTitle: TextView = itemView.findViewById(R.id.save_title)

        val duration: TextView = itemView.findViewById(R.id.duration)
    }
}
