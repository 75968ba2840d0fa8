/*
 * Holds a replaceable suspend encryptor that encryptCode forwards to; until setCodeEncryptor
 * installs one, the default returns an empty string for any input.
 */
package io.lorralor.sharedmodule

object CodeEncryptor {
  private var encryptor: (suspend (operatorNonce: UByteArray, code: UByteArray, operatorPubKey: UByteArray) -> String) = {_,_,_ -> ""}

  suspend fun encryptCode(operatorNonce: UByteArray, code: UByteArray, operatorPubKey: UByteArray): String = encryptor.invoke(operatorNonce, code, operatorPubKey)
  fun setCodeEncryptor(newEncryptor: suspend (operatorNonce: UByteArray, code: UByteArray, operatorPubKey: UByteArray) -> String) {
    encryptor = newEncryptor
  }
}
