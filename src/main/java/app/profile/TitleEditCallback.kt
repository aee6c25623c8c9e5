/*
 * Sets a new title on a save in place and redraws its row. Nothing happens while the fragment has
 * no save list.
 */
package app.profile

import net.oblelix.api.model.save.Save

/**
 * 保存データのタイトル変更時に呼び出されるコールバック。
 */
internal class TitleEditCallback(
    private val owner: SaveListFragment,
    private val save: Save
) : (String) -> Unit {

    override fun invoke(newTitle: String) {
        val index = owner.saves?.indexOf(save) ?: return

        save.title = newTitle
        owner.list.adapter?.notifyItemChanged(index)
    }
}
