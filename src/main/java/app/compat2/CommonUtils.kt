/*
 * Groups stateless helpers: map capacity sizing, an index check, closing with a suppressed
 * exception, small list and array factories, whole-file and whole-stream byte reading and writing,
 * null-aware comparison, Bundle parcel size, and colour constants with channel linearization.
 * readBytes and readAllBytes both drain their input through copyTo, and writeText goes through
 * writeBytes. No function keeps state between calls. The only shared values are the constant float
 * arrays, which are exposed as mutable JVM fields.
 */
package app.compat2

import android.os.Bundle
import android.os.Parcel
import app.files.ExposedByteStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset
import java.util.LinkedHashMap
import kotlin.math.max
import kotlin.math.pow

object CommonUtils {
    @JvmField
    val rgbToLms = arrayOf(
        floatArrayOf(0.401288f, 0.650173f, -0.051461f),
        floatArrayOf(-0.250268f, 1.204414f, 0.045854f),
        floatArrayOf(-0.002079f, 0.048952f, 0.953127f)
    )
    @JvmField
    val lmsToRgb = arrayOf(
        floatArrayOf(1.8620678f, -1.0112547f, 0.14918678f),
        floatArrayOf(0.38752654f, 0.62144744f, -0.00897398f),
        floatArrayOf(-0.0158415f, -0.03412294f, 1.0499644f)
    )
    @JvmField
    val whitePointD65 = floatArrayOf(95.047f, 100.0f, 108.883f)
    @JvmField
    val rgbToXyz = arrayOf(
        floatArrayOf(0.41233894f, 0.35762063f, 0.18051042f),
        floatArrayOf(0.2126f, 0.7152f, 0.0722f),
        floatArrayOf(0.01932141f, 0.11916382f, 0.9503448f)
    )

    // Hash map capacity that holds the given number of entries at load factor 0.75.
    @JvmStatic
    fun newCapacity(i: Int): Int {
        // Negative sizes are returned unchanged, and below 3 the result is one more, so 2 gives 3.
        // Below 2^30 it divides by 0.75 and adds one, so 12 gives 17. Anything from 2^30 upward is
        // clamped to Int.MAX_VALUE.
        return if (i >= 0) {
            if (i < 3) {
                i + 1
            } else if (i < 1073741824) {
                ((i.toFloat() / 0.75f) + 1.0f).toInt()
            } else {
                Int.MAX_VALUE
            }
        } else {
            i
        }
    }
    @JvmStatic
    fun checkToIndex(toIndex: Int, size: Int) {
        // A toIndex equal to size passes because it is an exclusive end; negative values are not
        // checked here.
        if (toIndex > size) {
            throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
        }
    }
    @JvmStatic
    fun closeFinally(closeable: Closeable?, cause: Throwable?) {
        if (closeable == null) return
        if (cause == null) {
            closeable.close()
            return
        } else try {
            closeable.close()
        } catch (closeException: Throwable) {
            cause.addSuppressed(closeException)
        }
    }
    @JvmStatic
    fun <T> listOf(vararg elements: T): List<T> {
        return if (elements.isEmpty()) emptyList() else elements.asList()
    }
    @JvmStatic
    fun arrayListOf(vararg elements: Any?): ArrayList<Any?> {
        return if (elements.isEmpty()) ArrayList<Any?>() else ArrayList(elements.asList())
    }
    @JvmStatic
    fun <T> arrayOfNulls(capacity: Int): Array<T?> {
        if (capacity < 0) {
            throw IllegalArgumentException("capacity must be non-negative.")
        }
        // The cast is unchecked, so callers must store only T values in the returned array.
        return kotlin.arrayOfNulls<Any?>(capacity) as Array<T?>
    }
    @JvmStatic
    fun <K, V> LinkedHashMap<K, V>.firstEntryMap(): Map<K, V> {
        // Takes the first entry in the map's iteration order; an empty map makes next() throw
        // NoSuchElementException. The result is an immutable one-entry map holding that key and
        // value.
        val entry = entries.iterator().next()
        return java.util.Collections.singletonMap(entry.key, entry.value)
    }
    @JvmStatic
    fun readBytes(file: File): ByteArray {
        FileInputStream(file).use {
            // The length is read once up front, but the file can still shrink or grow during the
            // read, and the steps below handle both cases.
            val length = file.length()
            if (length > Int.MAX_VALUE) {
                throw OutOfMemoryError("File $file is too big ($length bytes) to fit in memory.")
            }

            var result = ByteArray(length.toInt())
            var offset = 0
            var remaining = result.size
            while (remaining > 0) {
                val read = it.read(result, offset, remaining)
                if (read < 0) break

                remaining -= read
                offset += read
            }

            // A short read means the file shrank, so the array is trimmed to what was read: 100
            // bytes expected with 60 read gives 60.
            if (remaining > 0) {
                result = result.copyOf(offset)
            } else {
                // A full array is probed with one more read. Any further byte means the file grew,
                // so the rest is collected and appended after the original bytes.
                val extra = it.read()
                if (extra != -1) {
                    val baos = ExposedByteStream()
                    baos.write(extra)
                    copyTo(it, baos)

                    val totalSize = result.size.toLong() + baos.size()
                    if (totalSize > Int.MAX_VALUE) {
                        throw OutOfMemoryError("File $file is too big to fit in memory.")
                    }

                    val resultingArray = result.copyOf(totalSize.toInt())
                    // Only the first baos.size() bytes of the exposed buffer are copied.
                    baos.getBuffer().copyInto(resultingArray, result.size, 0, baos.size())
                    result = resultingArray
                }
            }
            return result
        }
    }
    @JvmStatic
    @Throws(IOException::class)
    fun readAllBytes(stream: InputStream) = stream.let { input ->
        val bufferSize = max(DEFAULT_BUFFER_SIZE, input.available())
        ByteArrayOutputStream(bufferSize).also {
            CommonUtils.copyTo(input, it)
        }.toByteArray()
    }
    @JvmStatic
    fun writeBytes(file: File, array: ByteArray) {
        file.outputStream().use {
            it.write(array)
        }
    }
    @JvmStatic
    fun <T : Any> compareNullable(
        a: Comparable<T>?,
        b: Comparable<T>?
    ): Int {
        // Identical references, including two nulls, compare equal, and null sorts before any
        // non-null value. Otherwise the cast lets a's own compareTo decide.
        return if (a === b) 0
        else if (a == null) -1
        else if (b == null) 1
        else a.compareTo(b as T)
    }
    @JvmStatic
    @Throws(IOException::class)
    fun copyTo(from: InputStream, to: ByteArrayOutputStream) {
        // Reads until the end of the stream, signalled by -1; neither stream is closed.
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        while (true) {
            val read = from.read(buffer)
            if (read < 0) break

            to.write(buffer, 0, read)
        }
    }
    @JvmStatic
    fun listOf(element: Any?): List<Any?> = java.util.Collections.singletonList(element)
    @JvmStatic
    fun compactList(list: List<Any?>): List<Any?> {
        // An empty list becomes emptyList(), and a one-element list becomes a fresh single-element
        // list. Longer lists are returned as the same object.
        return when (list.size) {
            0 -> emptyList()
            1 -> listOf(list[0])
            else -> list
        }
    }
    @JvmStatic
    fun bundleSize(bundle: Bundle): Int {
        // The obtained Parcel is recycled in finally even if writeBundle throws; dataSize() gives
        // the bytes the written bundle occupies.
        val p = Parcel.obtain()
        try {
            p.writeBundle(bundle)
            return p.dataSize()
        } finally {
            p.recycle()
        }
    }
    @JvmStatic
    fun computeLabConstant(): Float {
        // Traced: y = 66 / 116 ≈ 0.569, cubed ≈ 0.184, and times 100 ≈ 18.42.
        val y = (50.0f + 16.0) / 116.0
        return y.pow(3.0).toFloat() * 100.0f
    }
    @JvmStatic
    fun toLinear(i: Int): Float {
        val f = i.toFloat() / 255.0f
        // Scales 0..255 to 0..1, then takes the linear segment at or below 0.04045 and the 2.4
        // power curve above it, returning 0..100. For example, 0 gives 0, 255 gives 100, and 10
        // gives about 0.30.
        return 100.0f * (if (f <= 0.04045f) f / 12.92f else ((f + 0.055f) / 1.055f).pow(2.4f))
    }
    @JvmStatic
    fun Array<Any?>.fillNulls(startIndex: Int, endIndex: Int) {
        // endIndex is exclusive, and an out-of-range index throws from the array access itself.
        for (i in startIndex until endIndex) {
            this[i] = null
        }
    }
    @JvmStatic
    fun writeText(file: File, text: String) {
        // The text is encoded as UTF-8 and passed to writeBytes, which replaces any existing file
        // content.
        val charset: Charset = Charsets.UTF_8
        val byteArray = text.toByteArray(charset)
        writeBytes(file, byteArray)
    }
}
