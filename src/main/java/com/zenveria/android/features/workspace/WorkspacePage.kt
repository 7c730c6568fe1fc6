/*
 * Describes one workspace page by slugs, order and metadata, and makes it parcelable so it can
 * travel in bundles.
 */
package com.zenveria.android.features.workspace

import android.os.Parcel
import android.os.Parcelable

data class WorkspacePage(
    val slug: String,
    val workspaceSlug: String,
    val order: Int,
    val metadata: WorkspaceMetadata
) : Parcelable {
    /**
     * Reads fields in writeToParcel order; the non-null asserts throw if a slug or the metadata
     * comes back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readParcelable(WorkspaceMetadata::class.java.classLoader)!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(slug)
        parcel.writeString(workspaceSlug)
        parcel.writeInt(order)
        parcel.writeParcelable(metadata, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<WorkspacePage> {
        override fun createFromParcel(parcel: Parcel) = WorkspacePage(parcel)
        override fun newArray(size: Int): Array<WorkspacePage?> = arrayOfNulls(size)
    }

    /**
     * The page's text color beats the workspace's, and dark is the default: a null page value with
     * a workspace value of "light" gives true, and any value other than "light" gives false.
     */
    fun isLightText(workspace: Workspace): Boolean {
        val textColor = metadata.textColor ?: workspace.metadata.textColor ?: "dark"
        return textColor == "light"
    }
}
