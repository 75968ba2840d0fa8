package model

import kotlinx.serialization.Serializable

@Serializable
data class KmmBankInfo(
  val bankName: String? = null,
  val bankLogoImage: KmmParseFile? = null
) : ParseObject() {
  /**
   * Not a constructor parameter, so copy() rederives it through init.
   */
  var bankLogoUrl: String? = null

  // Always derived from the logo image, also after deserialization.
  init {
    bankLogoUrl = bankLogoImage?.url
  }
}
