package app.cloud

import io.lorralor.sharedmodule.CodeEncryptor
import io.lorralor.sharedmodule.Platform

/**
 * Seals the app-test user code for its header with the encryptor the app set on CodeEncryptor.
 */
@OptIn(ExperimentalUnsignedTypes::class)
object UserCodeEncryptor {
    /** the operator's public key the code is sealed to, set with the app-test settings */
    var operatorPubKey: UByteArray = UByteArray(0)

    suspend fun getEncryptedUserCode(code: String?): String? {
        code ?: return null
        val nonce = UByteArray(24) { Platform.randomGenerator.nextInt(256).toUByte() }
        return CodeEncryptor.encryptCode(nonce, code.encodeToByteArray().toUByteArray(), operatorPubKey)
    }
}
