package security

import java.io.FileDescriptor
import java.io.FileOutputStream
import java.io.OutputStream

/** Writing of encrypted files. */
object SecureFile {
    /** Writes through the encrypting [stream] into the file of [fd]; close() ends the stream. */
    class EncryptedFileWriter(fd: FileDescriptor, private val stream: OutputStream) : FileOutputStream(fd) {
        override fun write(b: Int) = stream.write(b)

        override fun write(b: ByteArray) = stream.write(b)

        override fun write(b: ByteArray, off: Int, len: Int) = stream.write(b, off, len)

        override fun flush() = stream.flush()

        override fun close() = stream.close()
    }
}
