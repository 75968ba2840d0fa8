package com.callalin.platform.ui.legacy.dialog

import com.callalin.platform.ui.base.NUIDialogBase

/**
 * The legacy name of [NUIDialogBase], kept for the dialogs written against it.
 */
abstract class NPDialogBase : NUIDialogBase()
