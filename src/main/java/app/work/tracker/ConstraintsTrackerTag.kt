/*
 * Holds one shared log tag made with WorkManager's Logger.tagWithPrefix.
 */
package app.work.tracker

import androidx.work.Logger

internal object ConstraintsTrackerTag {
    val TAG: String = Logger.tagWithPrefix("WorkConstraintsTracker")
}
