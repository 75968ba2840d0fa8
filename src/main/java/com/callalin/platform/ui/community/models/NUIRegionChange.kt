/*
 * Mutable value record keyed by a required communityId; every other field may be null.
 */
package com.callalin.platform.ui.community.models

data class NUIRegionChange(
    var communityId: Long,
    var userTitle: String?,
    var communityType: String?,
    var countryCodes: List<String>?,
    var alias: String?,
    var languageCode: String?,
    var gaCode: String?,
    var stickerUseYn: String?,
    var sdkFooterYn: String?
)
