package crypto

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties

/** The key store key that wraps the cache files' keyset: AES-256-GCM, no padding. */
object KeySpecs {
    val DEFAULT_SPEC: KeyGenParameterSpec = KeyGenParameterSpec.Builder(
        "_androidx_security_master_key_",
        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
    )
        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
        .setKeySize(256)
        .build()
}
