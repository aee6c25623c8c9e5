package app.home.callbacks

import net.oblelix.api.model.save.Save

/**
 * Filter predicate to check if a Save matches a specific ID
 */
class SaveIdPredicate(private val saveId: Long?) : (Save) -> Boolean {
    /**
     * Compared by value. A null saveId never equals a non-null id.
     */
    override fun invoke(save: Save): Boolean = (save.saveId == saveId)
}
