/*
 * Holds a workspace page's optional display settings as nullable strings and writes them to and
 * reads them from a Parcel one field at a time.
 */
package com.zenveria.android.features.workspace

import android.os.Parcel
import android.os.Parcelable

data class WorkspaceMetadata(
    val title: String?,
    val backgroundColor: String?,
    val textColor: String?,
    val backgroundImageSlug: String?,
    val backgroundImageFileSlug: String?,
    val backgroundImageXPosition: String?,
    val backgroundImageYPosition: String?
) : Parcelable {
    /**
     * Reads the strings back in exactly the order writeToParcel writes them; reordering either
     * side would shift values into the wrong fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(), // title
        parcel.readString(), // backgroundColor
        parcel.readString(), // textColor
        parcel.readString(), // backgroundImageSlug
        parcel.readString(), // backgroundImageFileSlug
        parcel.readString(), // backgroundImageXPosition
        parcel.readString()  // backgroundImageYPosition
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(backgroundColor)
        parcel.writeString(textColor)
        parcel.writeString(backgroundImageSlug)
        parcel.writeString(backgroundImageFileSlug)
        parcel.writeString(backgroundImageXPosition)
        parcel.writeString(backgroundImageYPosition)
    }

    /**
     * Reports no special contents such as file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * Android's parcel machinery rebuilds instances through this creator; newArray returns an
     * array of nulls of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<WorkspaceMetadata> {
        override fun createFromParcel(parcel: Parcel) = WorkspaceMetadata(parcel)
        override fun newArray(size: Int): Array<WorkspaceMetadata?> = arrayOfNulls(size)
    }
}
