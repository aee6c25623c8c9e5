/*
 * Sizes and places a map box inside a background area whose pixel size, and a cursor cell, arrive
 * as fragment arguments. The box is 85% of the background, shrunk on one side to keep a 1296:720
 * ratio, centred, and grown by a 16 dp padding. A cursor square one fortieth of the map height is
 * then offset by that size times the map cell. Dismissal calls the listener before the base
 * dismissal runs, so the listener must be set first.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import net.oblelix.PicoPico
import net.oblelix.R

class MapDialog : BaseDialogFragment() {
    interface OnDismissListener {
        fun onDismiss()
    }

    /**
     * Unset at dismissal, this lateinit makes dismissFragment throw.
     */
    lateinit var listener: OnDismissListener

    override fun dismissFragment() {
        listener.onDismiss()
        super.dismissFragment()
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(layoutInflater, viewGroup, savedInstanceState)
        val root = layoutInflater.inflate(R.layout.dialog_haja_map, viewGroup, false)
        val container = root.findViewById<View>(R.id.container)

        // requireArguments throws if no bundle was supplied, and a missing key reads as 0.
        val backgroundWidth = requireArguments().getInt("root_width")
        val backgroundHeight = requireArguments().getInt("root_height")
        val mapX = requireArguments().getInt("map_x")
        val mapY = requireArguments().getInt("map_y")

        val width = backgroundWidth * 0.85
        val height = backgroundHeight * 0.85
        val heightByWidth = width / 1296.0 * 720.0
        val widthByHeight = height / 720.0 * 1296.0

        // For a 1000x600 background, width is 850 and height 510. heightByWidth is about 472 and
        // widthByHeight 918, which exceeds 850, so the box is 850 by 472.
        val layoutWidth = if (widthByHeight < width) widthByHeight else width
        val layoutHeight = if (widthByHeight < width) height else heightByWidth
        val padding = PicoPico.sizeUtility.dpToPx(16.0)
        val containLayoutParams = RelativeLayout.LayoutParams(layoutWidth.toInt() + padding, padding + layoutHeight.toInt())
        // Margins centre the unpadded size, so the padding only enlarges the box toward the right
        // and bottom.
        containLayoutParams.topMargin = (backgroundHeight - layoutHeight.toInt()) / 2
        containLayoutParams.leftMargin = (backgroundWidth - layoutWidth.toInt()) / 2
        container.layoutParams = containLayoutParams

        // カーソルもマップに合わせて移動
        val cursor = root.findViewById<View>(R.id.cursor)
        // With a 472 map height this is 11.8, so the cursor is 11 px square and mapX 5 places it
        // 59 px from the start.
        val w = layoutHeight.toInt() / 40.0
        val layoutParams = RelativeLayout.LayoutParams(w.toInt(), w.toInt())
        layoutParams.marginStart = (w * mapX).toInt()
        layoutParams.topMargin = (w * mapY).toInt()
        cursor.layoutParams = layoutParams

        return root
    }
}
