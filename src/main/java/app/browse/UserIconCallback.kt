/*
 * Completes a ranking row once UserCache delivers a user. When the result is non-null and its id
 * still equals the holder's userId, detail becomes the date followed by the name and the icon
 * loads; otherwise nothing changes.
 */
package app.browse

import net.oblelix.api.model.user.User

class UserIconCallback(
    private val holder: ScoreBoardFragment.RankingViewHolder,
    private val date: String,
    private val fragment: ScoreBoardFragment
) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        if (result != null) {
            val user: User = result as User
            val id: Long = user.id
            val userId: Long? = holder.userId
            // the holder may have been rebound to another user meanwhile
            if (userId != null && id == userId) {
                val text: String =
                    java.lang.String.format("%s %s", date, user.name)
                holder.detail.text = text
                user.loadIcon(fragment.context, holder.thumbnail)
            }
        }
    }
}
