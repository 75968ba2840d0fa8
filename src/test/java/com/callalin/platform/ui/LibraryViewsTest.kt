/*
 * Inflates an account-list layout and checks that its root is a ConstraintLayout. It also checks
 * that the RecyclerView's constraints point to the parent, which shows the library's attributes
 * were read.
 */
package com.callalin.platform.ui

import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LibraryViewsTest {

    @Test
    fun constraintLayoutReadsItsOwnAttributesAndHoldsTheRecyclerView() {
        val root = LayoutInflater.from(RuntimeEnvironment.getApplication())
            .inflate(R.layout.nui_inapp_account_list_fragment, null)

        assertTrue(root is ConstraintLayout)
        // The !! makes a missing id fail at once with a null-pointer exception.
        val list = root.findViewById<RecyclerView>(R.id.rvAccountList)!!
        // app:layout_constraint* resolve only when the library's attributes and styleables are linked
        val params = list.layoutParams as ConstraintLayout.LayoutParams
        // Both top and end must be PARENT_ID; an attribute that wasn't read would leave them
        // unset.
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, params.topToTop)
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, params.endToEnd)
    }
}
