/*
 * Robolectric shadows for PdfRenderer and its Page that read the raw PDF text instead of rendering
 * it. The renderer's constructor reads the whole file, counts its page objects and takes the first
 * MediaBox as the size of every page. Each page shadow finds its document's shadow to report that
 * size, and rendering only fills the bitmap white.
 */
package net.oblelix

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import java.io.IOException
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Stand-in for Android's PDF renderer (pdfium), which Robolectric does not have: a document has one
 * page per page object, each the size of its first MediaBox (points as pixels), and pages render
 * blank white.
 */
@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject
    lateinit var real: PdfRenderer
    var pages = 0
    var width = 612
    var height = 792

    @Implementation
    fun __constructor__(input: ParcelFileDescriptor) {
        // ISO-8859-1 maps every byte to one char, so binary streams in the file cannot break
        // decoding before the regex search.
        val text = FileInputStream(input.fileDescriptor).readBytes().toString(Charsets.ISO_8859_1)
        // The lookahead stops /Type /Pages, the page tree node, from counting as a page.
        pages = Regex("/Type\\s*/Page(?![A-Za-z])").findAll(text).count()
        if (pages == 0) throw IOException("not a PDF document")
        // Only the first MediaBox is used; the fourth number ends at whitespace or the closing
        // bracket. For example, [0 0 612 792] gives 612 by 792, the same as the defaults.
        Regex("/MediaBox\\s*\\[\\s*(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+([^\\s\\]]+)").find(text)?.let { box ->
            val (x0, y0, x1, y1) = box.destructured.toList().map { it.toDouble() }
            width = (x1 - x0).toInt()
            height = (y1 - y0).toInt()
        }
    }

    @Implementation
    fun getPageCount() = pages

    @Implementation
    fun openPage(index: Int): PdfRenderer.Page = ReflectionHelpers.callConstructor(PdfRenderer.Page::class.java,
        ClassParameter.from(PdfRenderer::class.java, real), ClassParameter.from(Int::class.javaPrimitiveType, index))

    @Implementation
    fun close() {}
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfPage {
    private lateinit var document: ShadowPdfRenderer

    @Implementation
    fun __constructor__(renderer: PdfRenderer, index: Int) {
        // Keeps the document's shadow so the page reports the size parsed from the file.
        document = Shadow.extract(renderer)
    }

    @Implementation
    fun getWidth() = document.width

    @Implementation
    fun getHeight() = document.height

    @Implementation
    fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) = destination.eraseColor(Color.WHITE)

    @Implementation
    fun close() {}
}
