package app.home.callbacks

import android.util.Log
import config.AppConfig

/** Result of recording a finished play: only logged. */
object PlayRecordCallback : (Int) -> Unit {
    override fun invoke(code: Int) {
        if (AppConfig.DEBUG) Log.d("PicoPico", "recordPlay: $code")
    }
}
