/*
 * Click handler for the PDF page buttons, with the action chosen by index: 0 steps back a page, 1
 * steps forward, and any other value resets the current zoom to 1.0.
 */
package app.home.callbacks

import android.view.View

class PageNavClickListener(
    private val fragment: PdfFragment,
    private val index: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (index) {
            // Stops at page 0, so pressing back on the first page does nothing.
            0 -> {
                if (fragment.pager.currentItem > 0) {
                    fragment.pager.currentItem = fragment.pager.currentItem - 1
                }
            }

            1 -> {
                // Stepping forward needs an open document and stops at page pageCount - 1.
                if (
                    fragment.pdfRenderer != null &&
                    fragment.pager.currentItem < fragment.pdfRenderer!!.pageCount - 1
                ) {
                    fragment.pager.currentItem = fragment.pager.currentItem + 1
                }
            }

            else -> {
                // Nothing happens until some page has reported a scale change. After the reset,
                // updateControls turns swiping back on and swaps the buttons back.
                fragment.photoView?.also {
                    it.scale = 1.0f
                    PdfFragment.updateControls(fragment, it)
                }

            }
        }
    }

}
