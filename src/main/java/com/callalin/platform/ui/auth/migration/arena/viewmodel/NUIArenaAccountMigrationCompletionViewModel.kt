/*
 * Holds the two account emails and a provider code for a migration completion screen; initialize
 * copies all three into observables for data binding.
 */
package com.callalin.platform.ui.auth.migration.arena.viewmodel

import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt

class NUIArenaAccountMigrationCompletionViewModel {
    val tpaEmail = ObservableField<String>()
    val arenaAccountEmail = ObservableField<String>()
    val tpaProviderCode = ObservableInt()

    fun initialize(arenaAccountEmail: String, tpaEmail: String, tpaProviderCode: Int) {
        this.tpaEmail.set(tpaEmail)
        this.arenaAccountEmail.set(arenaAccountEmail)
        this.tpaProviderCode.set(tpaProviderCode)
    }
}
