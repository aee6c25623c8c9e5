/*
 * Lets one class stand in for several callback interfaces by holding a target object and an
 * integer kind. Each override casts target to the type its branch expects and passes the call on,
 * mostly to a static helper with the target as the first argument. The kind chooses the branch in
 * execute, handle and then; b, perform and run ignore it. A target whose type does not fit the
 * branch that its kind selects fails in the cast with a ClassCastException.
 */
package dispatch

import android.content.ClipData
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputContentInfo
import androidx.core.view.ContentInfoCompat
import androidx.core.view.ViewCompat
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.android.material.canvas.CanvasCompat
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator
import com.google.firebase.crashlytics.internal.common.Utils
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import java.util.concurrent.CountDownLatch

// Library internals (androidx InputConnectionCompat, datatransport, firebase, material lambdas) that
// dispatch/DispatchAdapter.kt held; no job reaches them and they stay out of the build (see README.md).
class DispatchAdapterLibrary(val target: Any, val kind: Int) : j0.e_2, SynchronizationGuard.CriticalSection<Any?>, h0.k_2, CanvasCompat.CanvasOperation, Deferred.DeferredHandler<Any?>, Continuation<Any?, Any?> {

    /**
     * Returns true only when the view takes all of the content. On API 25 and later, when bit 0 of
     * flags is set, it first calls inputContent.a.b() and adds an extra to the options; otherwise
     * it goes straight to the path below.
     */
    override fun b(inputContent: j0.f_2, flags: Int, opts: Bundle?): Boolean {
        val _this = target as View

        if (Build.VERSION.SDK_INT >= 25) {
            if (flags and 1 != 0) {
                try {
                    // If this call throws, the method logs a warning and returns false, and no
                    // content reaches the view.
                    inputContent.a.b()
                } catch (e: Exception) {
                    Log.w(
                        "InputConnectionCompat",
                        "Can't insert content from IME; requestPermission() failed",
                        e
                    )
                    return false
                }

                val inputContentUri = inputContent.a.d() as InputContentInfo
                // Copies the caller's bundle so that adding the extra does not change it; a null
                // opts gives an empty bundle.
                val inOpts: Bundle = if (opts == null) {
                    Bundle()
                } else {
                    Bundle(opts)
                }
                inOpts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO",
                    inputContentUri
                )

                val impl = inputContent.a
                val clip = ClipData(
                    inputContent.a.getDescription(), ClipData.Item(impl.a())
                )
                val builderCompat: ContentInfoCompat.BuilderCompat
                builderCompat = if (Build.VERSION.SDK_INT >= 31) {
                    ContentInfoCompat.BuilderCompat31Impl(clip, 2)
                } else {
                    ContentInfoCompat.BuilderCompatImpl(clip, 2)
                }
                builderCompat.a(impl.c())
                builderCompat.setExtras(inOpts)

                // ViewCompat.performReceiveContent returns the part of the payload that nothing
                // handled. Null means the view used all of it, which gives true; any part left
                // over gives false.
                return if (ViewCompat.performReceiveContent(_this, builderCompat.build()) == null) {
                    true
                } else {
                    false
                }
            }
        }

        // Used below API 25, or when bit 0 of flags is clear. It builds the same payload, but opts
        // is passed unchanged, may be null, and gets no INPUT_CONTENT_INFO extra.
        val impl = inputContent.a
        val clip = ClipData(
            inputContent.a.getDescription(), ClipData.Item(impl.a())
        )
        val builderCompat: ContentInfoCompat.BuilderCompat
        builderCompat = if (Build.VERSION.SDK_INT >= 31) {
            ContentInfoCompat.BuilderCompat31Impl(clip, 2)
        } else {
            ContentInfoCompat.BuilderCompatImpl(clip, 2)
        }
        builderCompat.a(impl.c())
        builderCompat.setExtras(opts)

        return if (ViewCompat.performReceiveContent(_this, builderCompat.build()) == null) {
            true
        } else {
            false
        }
    }

    /**
     * Kinds 2, 3 and 4 each have their own branch. Every other kind, 0 and 1 included, reaches the
     * WorkInitializer cast. For example, kind 3 with an EventStore target returns the result of
     * cleanUp().
     */
    override fun execute(): Any? {
        if (kind == 2) {
            val _this = target as ClientHealthMetricsStore
            return _this.loadClientMetrics()
        } else if (kind == 3) {
            val _this = target as EventStore
            return _this.cleanUp()
        } else if (kind == 4) {
            val _this = target as Uploader
            return Uploader.i(_this)
        } else {
            val _this = target as WorkInitializer
            return WorkInitializer.a(_this)
        }
    }

    /**
     * Kind 8 treats target as the deferred proxy. Any other kind reads target as a String session
     * id and passes it to the static b with the provider.
     */
    override fun handle(provider: Provider<Any?>) {
        if (kind == 8) {
            val _this = target as CrashlyticsNativeComponentDeferredProxy
            CrashlyticsNativeComponentDeferredProxy.a(_this, provider)
        } else {
            val localSessionId = target as String
            CrashlyticsNativeComponentDeferredProxy.b(localSessionId, provider)
        }
    }

    override fun perform(view: View, event: h0.k_2.a_2?): Boolean {
        val _this = target as BottomSheetDragHandleView
        return BottomSheetDragHandleView.c(_this, view, event)
    }

    override fun run(canvas: Canvas) {
        val _this = target as MaskableFrameLayout
        MaskableFrameLayout.a(_this, canvas)
    }

    @Throws(Exception::class)
    override fun then(task: Task<Any?>): Any? {
        // Kind 10 passes the task to the coordinator's static a. Any other kind needs a
        // CountDownLatch target, which goes to Utils.a together with the task.
        if (kind == 10) {
            val _this = target as SessionReportingCoordinator
            return SessionReportingCoordinator.a(_this, task)
        } else {
            val latch = target as CountDownLatch
            return Utils.a(latch, task)
        }
    }
}
