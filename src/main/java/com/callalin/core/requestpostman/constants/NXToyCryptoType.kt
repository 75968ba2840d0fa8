package com.callalin.core.requestpostman.constants

/**
 * Crypto types of the legacy requests, the same modes as NXPCryptoType.
 */
enum class NXToyCryptoType {
    NONE, COMMON, PRIVATE, NXCOMSIGNUP
}
