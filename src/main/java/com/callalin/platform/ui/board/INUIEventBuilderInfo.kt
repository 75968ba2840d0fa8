package com.callalin.platform.ui.board

/**
 * Which event builder page to show (project and placement, on the live or pre environment), with
 * the values the page asks for.
 */
interface INUIEventBuilderInfo {
    val projectId: String?
    val placementSlug: String?
    val serverRegion: String
    val optionalInfo: String?
    val billingMeta: String?
    val billingServicePayload: String?
    val isPreEnvironment: Boolean
}
