/*
 * OkHttp callback that stores a downloaded PDF in the cache file and shows it in the fragment. On
 * success it writes the whole body to the file, then on the UI thread opens the fragment's
 * PdfRenderer, attaches a new PageAdapter and hides the progress view.
 */
package app.home.callbacks

import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.util.Log
import android.view.View
import config.AppConfig
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class PdfDownloadCallback(
    private val view: View,
    private val file: File,
    private val fragment: PdfFragment
) : Callback {

    override fun onFailure(
        call: Call,
        e: IOException,
    ) {
        // A failure is only logged, and only in debug builds; the progress view stays visible.
        if (AppConfig.DEBUG) {
            Log.e("PicoPico", "Failed to download PDF")
        }
    }

    override fun onResponse(
        call: Call,
        response: Response,
    ) {
        // The whole body is read into memory before the success check.
        val bytes = response.body?.bytes()
        if (AppConfig.DEBUG) {
            Log.d("PicoPico", "Download finished: ${bytes?.size} bytes")
        }
        // An error answer is not a PDF: nothing is cached, and the progress view stays as on a failure.
        if (!response.isSuccessful || bytes == null) return
        val out = FileOutputStream(file)
        out.write(bytes)
        out.close()
        // The callback runs on an OkHttp thread, so view changes go to the UI thread. If the
        // fragment has no activity, the file is still cached but is not shown.
        fragment
            .activity
            ?.runOnUiThread {
                fragment.pdfRenderer = PdfRenderer(
                    ParcelFileDescriptor.open(
                        file,
                        ParcelFileDescriptor.MODE_READ_ONLY
                    )
                )
                fragment.pager.adapter = fragment.PageAdapter()
                view.visibility = View.GONE
            }
    }
}
