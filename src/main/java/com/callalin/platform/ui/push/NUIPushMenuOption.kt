package com.callalin.platform.ui.push

import android.os.Parcel
import android.os.Parcelable

/**
 * The push menu's title and its rows' labels; a blank label keeps the row's own.
 */
data class NUIPushMenuOption(
    val title: String? = null,
    val pushLabelName: String? = null,
    val nightPushLabelName: String? = null,
    val smsLabelName: String? = null,
    val emailLabelName: String? = null,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) =
        listOf(title, pushLabelName, nightPushLabelName, smsLabelName, emailLabelName).forEach { dest.writeString(it) }

    companion object CREATOR : Parcelable.Creator<NUIPushMenuOption> {
        override fun createFromParcel(source: Parcel) =
            NUIPushMenuOption(source.readString(), source.readString(), source.readString(), source.readString(), source.readString())

        override fun newArray(size: Int) = arrayOfNulls<NUIPushMenuOption>(size)
    }
}
