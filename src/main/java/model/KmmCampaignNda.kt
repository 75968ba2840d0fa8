/*
 * Serializable NDA record for a campaign, extending ParseObject; every field is optional and
 * defaults to null when absent.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class KmmCampaignNDA (
    @SerialName("NDAType")
    val NDAType: String? = null,

    @SerialName("NDAUrl")
    val NDAUrl: String? = null,

    val campaign: KmmCampaign? = null,

    @SerialName("NDAString")
    val NDAString: String? = null
) : ParseObject() {

    companion object;

}
