/*
 * Removes one save from the owning fragment's list, then updates the adapter and the empty-list
 * message to match.
 */
package app.profile

import net.oblelix.api.model.save.Save

/**
 * 保存データの削除時に呼び出されるコールバック。
 */
internal class DeleteSaveAction(
    private val owner: SaveListFragment,
    private val save: Save
) : () -> Unit {

    override fun invoke() {
        val index = owner.saves?.indexOf(save) ?: return

        owner.saves?.removeAt(index)
        owner.list.adapter?.notifyItemRemoved(index)
        owner.updateEmptyView()
    }
}
