/*
 * Carries event builder request settings for the platform UI, with string fields defaulting to
 * empty text or an empty JSON object. The raw region is private and serialized under serverRegion.
 * The public region is computed on every read, so it follows the game's current server id whenever
 * no region is stored.
 */
package kr.co.callalin.npaccount.promotion.model

import com.google.gson.annotations.SerializedName
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.platform.games.Games
import com.callalin.platform.ui.board.INUIEventBuilderInfo

data class NPEventBuilderInfo(
    override val projectId: String? = "",
    override val placementSlug: String? = "",
    @SerializedName("serverRegion")
    @ExcludeFromDocs
    private val _serverRegion: String? = "",
    override val optionalInfo: String? = "{}",
    override val billingMeta: String? = "{}",
    override val billingServicePayload: String? = "{}",
    override val isPreEnvironment: Boolean = false,
) : INUIEventBuilderInfo{

    // Falls back to the game's NXCMD server id when no region was given
    override val serverRegion: String
        get() = _serverRegion?.takeIf { it.isNotEmpty() } ?: Games.getInstance().getNXCMDServerID().orEmpty()
}
