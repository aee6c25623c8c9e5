/*
 * Feeds a RecyclerView with game rows and, when notice is set, one notice row placed above them.
 * setData replaces the whole list and refreshes every row. Each game row gets a mode label and an
 * opacity from the app's purchase state and the game's flags, plus icons for the modes the game
 * supports. A row click goes through a shared listener built from this adapter and the game.
 */
package app.browse

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.api.model.game.Game

class GameListAdapter(context: Context, val listener: GameListAdapter.OnGameClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val inflater: LayoutInflater = LayoutInflater.from(context)
    val games: ArrayList<Game> = arrayListOf()
    /**
     * When non-null, the notice takes position 0 and every game moves down one position.
     */
    var notice: String? = null

    interface OnGameClickListener {
        fun onGameSelected(game: Game?)
    }

    fun setData(list: List<Game>) {
        games.clear()
        games.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // For example, 3 games plus a notice give 4 rows; with no notice they give 3.
        return games.size + (if (notice == null) 0 else 1)
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 with a notice set is a notice row; every other position is a game.
        return if (notice == null || position != 0) GameViewHolder.VIEW_TYPE_GAME else NoticeViewHolder.VIEW_TYPE_NOTICE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            GameViewHolder.VIEW_TYPE_GAME -> GameViewHolder(inflater.inflate(R.layout.view_holder_game, parent, false))
            else -> NoticeViewHolder(inflater.inflate(R.layout.view_holder_notice, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GameViewHolder) {
            // Undoes the notice offset: with a notice, position 1 shows games[0].
            val game = games[if (notice == null) position else position - 1]
            // The listener is set again on each bind because holders are recycled, so a reused row
            // must point at its current game.
            holder.container.setOnClickListener(com.google.android.material.snackbar.SharedClickListener(this, game, 2))
            val modeLabel: String?
            val freePlay: Boolean
            // The first matching branch wins. While a purchase is in progress, every row is full
            // opacity with no label. A game that is both daily free and free shows DAILY FREE.
            when {
                PicoPico.purchaseInProgress -> {
                    modeLabel = null
                    freePlay = true
                }
                game.isDailyFree -> {
                    modeLabel = "DAILY FREE"
                    freePlay = true
                }
                game.isFree -> {
                    modeLabel = "FREE PLAY"
                    freePlay = true
                }
                // Games that are neither free nor CM-capable are the only ones left unlabelled and
                // dimmed.
                !game.isSupportCm -> {
                    modeLabel = null
                    freePlay = false
                }
                else -> {
                    modeLabel = "CM"
                    freePlay = true
                }
            }
            if (modeLabel == null) {
                holder.freePlayLabel.visibility = View.GONE
            } else {
                holder.freePlayLabel.visibility = View.VISIBLE
                holder.freePlayLabel.text = modeLabel
            }
            // Dimmed rows use half opacity; all other rows are fully opaque.
            holder.container.alpha = if (freePlay) 1f else .5f
            holder.scoreAttackIcon.visibility = if (game.isSupportScoreAttack) View.VISIBLE else View.GONE
            holder.timeAttackIcon.visibility = if (game.isSupportTimeAttack) View.VISIBLE else View.GONE
            holder.multiPlayIcon.visibility = if (game.isSupportMultiPlay) View.VISIBLE else View.GONE
            holder.titleLabel.text = game.name
            holder.dateLabel.text = game.getReleaseDateString()
            holder.genreLabel.text = game.genre
            game.lowResolutionLabelIntoImageView(holder.cartridgeImage)
        }
        if (holder is NoticeViewHolder) {
            holder.noticeText.text = notice
        }
    }

    class GameViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val container: View = itemView.findViewById(R.id.container)
        val freePlayLabel: TextView = itemView.findViewById(R.id.free_play_label)
        val dateLabel: TextView = itemView.findViewById(R.id.date_label)
        val genreLabel: TextView = itemView.findViewById(R.id.genre_label)
        val titleLabel: TextView = itemView.findViewById(R.id.title)
        val cartridgeImage: ImageView = itemView.findViewById(R.id.cartridge_image)
        val scoreAttackIcon: View = itemView.findViewById(R.id.score_attack)
        val timeAttackIcon: View = itemView.findViewById(R.id.time_attack)
        val multiPlayIcon: View = itemView.findViewById(R.id.multi_play)

        companion object {
            // Must differ from VIEW_TYPE_NOTICE, since onCreateViewHolder treats any other type as
            // a notice.
            const val VIEW_TYPE_GAME = 0
        }

    }

    class NoticeViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val noticeText: TextView = itemView.findViewById(R.id.notice_text)

        companion object {
            const val VIEW_TYPE_NOTICE = 1
        }

    }
}
