/*
 * Checks, under Robolectric's hdpi qualifier, that dipToPix multiplies by the screen density and
 * drops the fraction rather than rounding, since rounding would give 16.
 */
package com.callalin.core_ktx.core.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class NXPDisplayUtilTest {

    @Test
    @Config(qualifiers = "hdpi")
    fun dipToPixScalesByDensityAndTruncatesTheFraction() {
        // hdpi is density 1.5: 10.5 dip is 15.75 px, truncated to 15.
        assertEquals(15, NXPDisplayUtil.dipToPix(RuntimeEnvironment.getApplication(), 10.5))
    }
}
