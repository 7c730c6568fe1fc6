/*
 * Packs a target kind with an optional slug and query into a Parcel and rebuilds it on the
 * receiving side, through CREATOR and the Parcel constructor.
 */
package com.zenveria.android.pieces

import android.os.Parcel
import android.os.Parcelable

class InvocationContext(val target: InvocationTarget, val slug: String? = null, val query: String? = null) : Parcelable {
    enum class InvocationTarget {
        FOLDER, COLLECTION, SEARCH, SHARE
    }

    /**
     * A null target string falls back to FOLDER, but an unknown name makes valueOf throw.
     */
    constructor(parcel: Parcel) : this(
        InvocationTarget.valueOf(parcel.readString() ?: InvocationTarget.FOLDER.name),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order must match the order in which the Parcel constructor reads the fields.
        parcel.writeString(target.name)
        parcel.writeString(slug)
        parcel.writeString(query)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InvocationContext> {
        override fun createFromParcel(parcel: Parcel): InvocationContext {
            return InvocationContext(parcel)
        }

        override fun newArray(size: Int): Array<InvocationContext?> {
            return arrayOfNulls(size)
        }
    }
}
