package androidx.appcompat.app

import android.content.Context

/** The app's size utility: converts dp to pixels for the device's density. */
class SizeUtility(context: Context) {
    private val density = context.resources.displayMetrics.density

    fun dpToPx(dp: Double): Int = Math.round(dp * density).toInt()
}
