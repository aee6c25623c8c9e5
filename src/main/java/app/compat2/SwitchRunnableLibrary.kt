package app.compat2

import com.google.android.material.sidesheet.SideSheetBehavior

// Kinds 0 (androidx.core font callback) and 1 (material SideSheetBehavior) of SwitchRunnable:
// library internals that no job reaches; kept out of the build (see README.md).
class SwitchRunnableLibrary(val argument: Int, val kind: Int, val target: Any) : Runnable {
    override fun run() {
        if (kind == 0) {
            val callback = target as AsyncCallbacks.ResultCallback
            AsyncCallbacks.ResultCallback.deliver(callback, argument)
        } else if (kind == 1) {
            val _this = target as SideSheetBehavior<*>
            SideSheetBehavior.a(_this, argument)
        }
    }
}
