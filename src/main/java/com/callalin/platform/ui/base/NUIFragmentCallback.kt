package com.callalin.platform.ui.base

import com.callalin.platform.ui.model.NUIError

/**
 * How a fragment inside a navigation dialog hands its outcome to that dialog.
 */
interface NUIFragmentCallback {
    fun onSuccess(result: Any)
    fun onFailure(error: NUIError)
}
