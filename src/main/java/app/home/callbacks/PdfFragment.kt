/*
 * Shows a PDF as a swipeable pager of zoomable page images. onCreateView wires the navigation
 * buttons, then either opens the cached file on a background task or downloads it through
 * PdfDownloadCallback, which writes the cache and opens it. Both paths set pdfRenderer before
 * attaching a new PageAdapter on the UI thread. PageAdapter renders each page into a bitmap kept
 * on its PageViewHolder. Every scale change feeds updateControls, which switches between swipe
 * paging with up and down buttons and a zoomed state with only the reset button. pdfRenderer is
 * shared by the adapter and the listeners, and it is closed with the view.
 */
package app.home.callbacks

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.base.BaseFragment
import app.compat2.SwitchRunnable
import config.AppConfig
import com.github.chrisbanes.photoview.PhotoView
import java.io.File
import net.oblelix.PicoPico
import net.oblelix.R
import okhttp3.Request

@Suppress("UNUSED")
class PdfFragment : BaseFragment() {

    companion object {

        /**
         * Called from each page's scale listener and from the reset button. It remembers the
         * PhotoView that last reported a change, so the reset button acts on that one.
         */
        fun updateControls(
            fragment: PdfFragment,
            photoView: PhotoView
        ) {
            if (AppConfig.DEBUG) {
                Log.d("PicoPico", "scale = ${photoView.scale}")
            }
            fragment.photoView = photoView
            // Paging by swipe is only possible while the page is not zoomed in
            fragment.pager.isUserInputEnabled = photoView.scale < 1.01f
            // For example, a scale of 1.0 enables swiping and shows the page buttons, while 1.5
            // disables swiping and shows only the reset button.
            if (fragment.pager.isUserInputEnabled) {
                fragment.downButton.visibility = View.VISIBLE
                fragment.upButton.visibility = View.VISIBLE
                fragment.resetScaleButton.visibility = View.GONE
            } else {
                fragment.downButton.visibility = View.GONE
                fragment.upButton.visibility = View.GONE
                fragment.resetScaleButton.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Holds one item per page; currentItem is the page index from 0 to pageCount - 1 and is moved
     * by the nav listeners.
     */
    lateinit var pager: ViewPager2

    lateinit var upButton: ImageButton

    lateinit var downButton: ImageButton

    lateinit var resetScaleButton: ImageButton

    lateinit var pageNumberText: TextView

    /**
     * Null until the cached or downloaded file is opened, and null again after onDestroyView.
     * While it is null, the adapter reports zero pages and the forward and last-page listeners do
     * nothing.
     */
    var pdfRenderer: PdfRenderer? = null

    /**
     * The last page view whose scale changed. It is null until the first scale change, so the
     * reset button does nothing before then.
     */
    var photoView: PhotoView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(
            R.layout.fragment_pdf_view,
            container,
            false
        )
        pager = rootView.findViewById(R.id.view_pager)
        upButton = rootView.findViewById(R.id.page_up)
        downButton = rootView.findViewById(R.id.page_down)
        resetScaleButton = rootView.findViewById(R.id.reset_scale)
        // Hidden at first, since pages start unzoomed.
        resetScaleButton.visibility = View.GONE
        pageNumberText = rootView.findViewById(R.id.page_number)
        // Index 0 steps back, 1 steps forward and 2 resets zoom; long presses jump to the first or
        // last page.
        upButton.setOnClickListener(PageNavClickListener(this, 0))
        downButton.setOnClickListener(PageNavClickListener(this, 1))
        resetScaleButton.setOnClickListener(PageNavClickListener(this, 2))
        upButton.setOnLongClickListener(PageNavLongClickListener(this, 0))
        downButton.setOnLongClickListener(PageNavLongClickListener(this, 1))
        // On each page selection, a SwitchRunnable built from the position, 2 and this fragment is
        // posted to the UI thread.
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                activity?.runOnUiThread(SwitchRunnable(position, 2, this@PdfFragment))
            }
        })
        val progressView = rootView.findViewById<View>(R.id.progress)
        // If url or cache_name is missing, no view is returned, even though listeners were already
        // set on the inflated views.
        val url = requireArguments().getString("url") ?: return null
        if (AppConfig.DEBUG) {
            Log.d("PicoPico", "PDF: $url")
        }
        val cacheName = requireArguments().getString("cache_name") ?: return null
        // The path is the cache directory path followed directly by cache_name, with no separator
        // added.
        val cacheFile = File(
            "${context?.cacheDir?.path}$cacheName"
        )
        if (cacheFile.isFile) {
            if (AppConfig.DEBUG) {
                Log.d("PicoPico", "Read from cache: ${cacheFile}")
            }
            progressView.visibility = View.GONE
            // The renderer is opened off the UI thread. The adapter is set on the UI thread only
            // after pdfRenderer is assigned, so getItemCount sees the real page count.
            PicoPico.submitTask {
                val parcelFileDescriptor = ParcelFileDescriptor.open(
                    cacheFile,
                    ParcelFileDescriptor.MODE_READ_ONLY
                )
                pdfRenderer = PdfRenderer(parcelFileDescriptor)
                activity?.runOnUiThread {
                    pager.adapter = PageAdapter()
                }
            }
        } else {
            // Otherwise PdfDownloadCallback writes the body to cacheFile, so the next open with
            // this cache name reads from the cache.
            PicoPico.submitTask {
                if (AppConfig.DEBUG) {
                    Log.d("PicoPico", "Start downloading PDF")
                }
                // enqueue runs the request asynchronously, and PdfDownloadCallback handles its own
                // hop back to the UI thread.
                val request = Request.Builder()
                    .url(url)
                    .build()
                PicoPico.client
                    .newCall(request)
                    .enqueue(
                        PdfDownloadCallback(
                            progressView,
                            cacheFile,
                            this
                        )
                    )
            }
        }
        return rootView
    }

    /** The renderer and its file are opened for each view, so they are closed with it. */
    override fun onDestroyView() {
        pdfRenderer?.close()
        pdfRenderer = null
        super.onDestroyView()
    }

    inner class PageAdapter : RecyclerView.Adapter<PageViewHolder>() {

        /**
         * The inflater comes from the fragment's context when the adapter is built, which happens
         * only after the PDF is opened.
         */
        private val inflater: LayoutInflater = LayoutInflater.from(context)

        override fun getItemCount(): Int {
            return pdfRenderer?.pageCount ?: 0
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): PageViewHolder {
            val layout = inflater.inflate(
                R.layout.view_holder_pdf,
                parent,
                false
            )
            return PageViewHolder(layout)
        }

        override fun onBindViewHolder(
            holder: PageViewHolder,
            position: Int,
        ) {
            // With no renderer, nothing is bound and the holder keeps its previous image.
            val page = pdfRenderer?.openPage(position)
            if (page != null) {
                var bitmap = holder.bitmap
                // A holder's bitmap is reused when the page has the same size. Otherwise the old
                // bitmap is recycled and replaced by a page-sized ARGB_8888 bitmap, for example a
                // 600x800 page shown after a 612x792 one.
                if (
                    bitmap == null ||
                    page.width != bitmap.width ||
                    page.height != bitmap.height
                ) {
                    bitmap?.recycle()
                    holder.bitmap = Bitmap.createBitmap(
                        page.width,
                        page.height,
                        Bitmap.Config.ARGB_8888
                    )
                    bitmap = holder.bitmap
                }
                if (bitmap != null) {
                    page.render(
                        bitmap,
                        null,
                        null,
                        PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY
                    )
                    holder.imageView.setImageBitmap(bitmap)
                    // PdfRenderer allows only one open page at a time, so the page is closed right
                    // after rendering.
                    page.close()
                    // Set on every bind, which replaces any earlier listener on this reused view.
                    holder.imageView.setOnScaleChangeListener { _, _, _ ->
                        updateControls(
                            this@PdfFragment,
                            holder.imageView
                        )
                    }
                }
            }
        }
    }

    class PageViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        /**
         * Bitmap owned by this holder and reused across binds while the page size stays the same.
         */
        var bitmap: Bitmap? = null
        val imageView: PhotoView = itemView.findViewById(R.id.image_view)
    }
}
