/*
 * Models the base plate screen as loading, a loaded plate or an error, so a when over it must
 * handle each case.
 */
package com.callalin.platform.ui.plate

import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.plate.model.NUIPlate

sealed interface NUIBasePlateUiState {
    data object Loading : NUIBasePlateUiState
    data class Success(
        val plate: NUIPlate,
    ) : NUIBasePlateUiState

    data class Error(
        val error: NUIError
    ) : NUIBasePlateUiState
}
