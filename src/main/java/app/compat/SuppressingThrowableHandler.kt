/*
 * Attaches a suppressed exception to a cause, choosing by the SDK level read through reflection.
 * Below level 19 it uses the inherited helper; otherwise, including when the level is unknown, it
 * uses `Throwable.addSuppressed` directly.
 */
package app.compat

import app.exceptions.ThrowableHelper

open class SuppressingThrowableHandler : ThrowableHelper() {
    final override fun addSuppressed(cause: Throwable, exception: Throwable) {
        // For old referenced SDK.
        if (SdkVersion.sdkInt != null && (SdkVersion.sdkInt) < 19) {
            super.addSuppressed(cause, exception)
        } else {
            cause.addSuppressed(exception)
        }
    }

    object SdkVersion {
        // Build.VERSION.SDK_INT read by reflection; null when unavailable or not positive
        @JvmField
        val sdkInt: Int?

        init {
            val version: Int? = try {
                val versionClass = Class.forName("android.os.Build\$VERSION")
                val sdkIntField = versionClass.getField("SDK_INT")
                sdkIntField.get(null) as? Int
            } catch (e: Throwable) {
                null
            }
            // Zero or negative values count as unknown, so the caller then takes the direct
            // `addSuppressed` branch.
            sdkInt = version?.takeIf { it > 0 }
        }
    }
}
