package crypto

import com.google.crypto.tink.KeyTemplate
import com.google.crypto.tink.KeyTemplates
import com.google.crypto.tink.StreamingAead
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.nio.charset.StandardCharsets

/** A file kept encrypted by [encryptor]; the file name is the associated data of its stream. */
class EncryptedStreamFile(val file: File, val encryptor: StreamingAead) {
    fun openInput(): InputStream =
        encryptor.newDecryptingStream(FileInputStream(file), file.name.toByteArray(StandardCharsets.UTF_8))

    enum class Scheme(private val templateName: String) {
        AES256_GCM_HKDF_4KB("AES256_GCM_HKDF_4KB");

        /** Needs StreamingAeadConfig.register() first. */
        val keyTemplate: KeyTemplate
            get() = KeyTemplates.get(templateName)
    }
}
