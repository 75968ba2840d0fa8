/*
 * Data-binding adapters that fill TextViews on the arena account migration screens from layout
 * attributes. Two of them turn a login type code into a provider label, add the masked email when
 * there is one, and put that label into a localized string resource. The other two show an error
 * message with optional hiding, and a formatted last access date. All resource strings are read
 * through NUILocaleManager.localizedContext rather than straight from the view's context.
 */
package com.callalin.platform.ui.auth.migration.arena

import android.view.View
import android.widget.TextView

import androidx.databinding.BindingAdapter

import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.util.getNameFromLoginType
import com.callalin.platform.ui.util.NUILocaleManager

@BindingAdapter("migrationCompletedProviderCode", "migrationCompletedTPAEmail")
fun setArenaAccountMigrationCompletionDescription(textview: TextView, providerCodeForMigration: Int, maskedEmailForMigration: String?) {
    val providerName = getNameFromLoginType(textview.context, providerCodeForMigration)
    // A blank or null email leaves only the provider name; otherwise the label is name, "+",
    // email, e.g. "Name+a***@mail.com".
    val provider = if (maskedEmailForMigration.isNullOrBlank()) {
        providerName
    } else {
        "$providerName+$maskedEmailForMigration"
    }
    val context = NUILocaleManager.localizedContext(textview.context)
    // Produces two lines: the account creation text, a newline, then the migration text with the
    // provider label in its format slot.
    textview.text = String.format("%s\n%s",
        context.getString(R.string.npres_auth_arena_account_creation_completion_text),
        String.format(
            context.getString(R.string.npres_auth_arena_account_migration_completion_text),
            provider
        )
    )
}

@BindingAdapter("providerCodeForMigration", "maskedEmailForMigration")
fun setArenaAccountMigrationNoticeDescription(textview: TextView, providerCodeForMigration: Int, maskedEmailForMigration: String?) {
    val providerName = getNameFromLoginType(textview.context, providerCodeForMigration)
    val provider = if (maskedEmailForMigration.isNullOrBlank()) {
        providerName
    } else {
        "$providerName+$maskedEmailForMigration"
    }
    val context = NUILocaleManager.localizedContext(textview.context)
    textview.text = String.format(
        context.getString(R.string.npres_auth_arena_account_migration_notice_description_text),
        provider
    )
}

@BindingAdapter("errorMessage", "hideWhenEmpty", requireAll = false)
fun setErrorMessage(textview: TextView, errorMessage: String?, hideWhenEmpty: Boolean = true) {
    textview.text = errorMessage
    // When hideWhenEmpty is false, visibility is left as it was, so an empty message still leaves
    // the view visible with empty text.
    if (hideWhenEmpty) {
        textview.visibility = if (errorMessage.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}

@BindingAdapter("arenaAccountLastAccessDate")
fun setLastAccessDate(textview: TextView, lastAccessDate: String?) {
    // A null or empty date returns early, so whatever text the view already had stays in place.
    if (lastAccessDate.isNullOrEmpty()) {
        return
    }
    val context = NUILocaleManager.localizedContext(textview.context)
    textview.text = String.format(
        context.getString(R.string.npres_auth_arena_prev_account_last_access_date_text),
        lastAccessDate
    )
}
