/*
 * Lists the four ways a log field can be filtered, including no filtering.
 */
package com.callalin.datasdk.feature.logfilter

enum class NXDFieldFilterType {
    NXDFieldFilterTypeNone,
    NXDFieldFilterTypeExclude,
    NXDFieldFilterTypeHashing,
    NXDFieldFilterTypeMasking
}
