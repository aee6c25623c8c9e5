package app.task

import com.google.android.datatransport.TransportScheduleCallback
import com.google.android.datatransport.runtime.EventInternal
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler

// Type 0 of DispatchTask: a datatransport DefaultScheduler internal that no job reaches; kept out of
// the build (see README.md).
object DispatchTaskLibrary {
    fun run(first: Any?, second: Any?, third: Any?, fourth: Any?, type: Int) {
        when (type) {
            // Type 0 passes its four arguments, in this order, straight to DefaultScheduler.a.
            0 -> DefaultScheduler.a(
                first as DefaultScheduler,
                second as TransportContext,
                third as TransportScheduleCallback,
                fourth as EventInternal
            )
        }
    }
}
