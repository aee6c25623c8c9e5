package transform

import android.graphics.Bitmap
import com.squareup.picasso.Transformation

/** Halves an image's width and height, for the small labels of the game lists. */
class LowResolutionTransform : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        val result = Bitmap.createScaledBitmap(source, maxOf(1, source.width / 2), maxOf(1, source.height / 2), true)
        if (result != source) {
            source.recycle()
        }
        return result
    }

    override fun key(): String = "low_resolution"
}
