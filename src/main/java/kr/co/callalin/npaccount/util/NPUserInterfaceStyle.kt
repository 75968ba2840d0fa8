/*
 * Defines three interface-style choices, with conversions to fixed integers and to and from
 * NUIUserInterfaceStyle.
 */
package kr.co.callalin.npaccount.util

import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.platform.ui.util.NUIUserInterfaceStyle

enum class NPUserInterfaceStyle {
    SYSTEM,
    LIGHT,
    DARK;
    /**
     * SYSTEM gives 0, LIGHT 1 and DARK 2. The exhaustive when has no else, so a new constant will
     * not compile until it is mapped.
     */
    fun toInt(): Int {
        return when(this){
            SYSTEM -> 0
            LIGHT -> 1
            DARK -> 2
        }
    }

    @ExcludeFromDocs
    fun toNUIUserInterfaceStyle(): NUIUserInterfaceStyle {
        return when (this) {
            SYSTEM -> NUIUserInterfaceStyle.SYSTEM
            LIGHT -> NUIUserInterfaceStyle.LIGHT
            DARK -> NUIUserInterfaceStyle.DARK
        }
    }

    companion object Convert{
        @JvmStatic
        fun valueOf(nuiUIStyle: NUIUserInterfaceStyle): NPUserInterfaceStyle {
            return when (nuiUIStyle) {
                NUIUserInterfaceStyle.SYSTEM -> SYSTEM
                NUIUserInterfaceStyle.LIGHT -> LIGHT
                NUIUserInterfaceStyle.DARK -> DARK
            }
        }
    }
}
