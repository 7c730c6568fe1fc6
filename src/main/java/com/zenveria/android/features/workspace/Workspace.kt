package com.zenveria.android.features.workspace

import android.os.Parcel
import android.os.Parcelable

/**
 * A workspace of a user.
 * @property slug the slug of the workspace.
 * @property userId the user the workspace was synced for.
 * @property order the order position of the workspace in the list of workspaces.
 * @property homePageSlug the slug of the page shown first, if the workspace names one.
 * @property metadata title, colours and background image of the workspace.
 */
data class Workspace(
    val slug: String,
    val userId: String,
    val order: Int,
    val homePageSlug: String?,
    val metadata: WorkspaceMetadata
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString(),
        parcel.readParcelable(WorkspaceMetadata::class.java.classLoader)!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(slug)
        parcel.writeString(userId)
        parcel.writeInt(order)
        parcel.writeString(homePageSlug)
        parcel.writeParcelable(metadata, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Workspace> {
        override fun createFromParcel(parcel: Parcel) = Workspace(parcel)
        override fun newArray(size: Int): Array<Workspace?> = arrayOfNulls(size)
    }
}
