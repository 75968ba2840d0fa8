package com.callalin.platform.ui.store.vendor.google.review

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Asks the user to review the game: opens its page in Google Play.
 */
internal object GoogleStoreReviewManager {
    fun requestStoreReview(activity: Activity) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${activity.packageName}")))
    }
}
