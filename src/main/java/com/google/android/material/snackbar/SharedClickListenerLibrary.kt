package com.google.android.material.snackbar

import android.view.View

// Library internal (material Snackbar's setAction lambda, merged into SharedClickListener as its type 0) that
// SharedClickListener.kt held; no job reaches it and it stays out of the build (see README.md).
class SharedClickListenerLibrary(val target: Any?, val argument: Any?) : View.OnClickListener {
    override fun onClick(v: View?) {
                val snackbar = target as Snackbar
                val listener = argument as View.OnClickListener
                Snackbar.a(snackbar, listener, v)
    }
}
