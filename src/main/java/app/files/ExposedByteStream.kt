package app.files

import java.io.ByteArrayOutputStream

/**
 * Starts with 8193 bytes of capacity; only the first size() bytes of the buffer are written.
 */
class ExposedByteStream : ByteArrayOutputStream(8193) {
    // Returns the internal buffer itself, without copying it
    fun getBuffer() = buf
}
