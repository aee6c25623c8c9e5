/*
 * Long-press handler that jumps to the first page for index 0 and to the last page for any other
 * index; it always consumes the press by returning true.
 */
package app.home.callbacks

import android.view.View

class PageNavLongClickListener(
    private val fragment: PdfFragment,
    private val index: Int
) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        when (index) {
            0 -> {
                fragment.pager.currentItem = 0
            }

            else -> {
                val pageCount = fragment
                    .pdfRenderer
                    ?.pageCount
                // With no renderer or an empty document the pager is left alone; a 12-page
                // document goes to index 11.
                if (
                    pageCount != null &&
                    1 <= pageCount
                ) {
                    fragment.pager.currentItem = pageCount - 1
                }
            }
        }
        return true
    }
}
