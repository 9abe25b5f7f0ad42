/*
 * A dashboard list entry that pairs a DetailSection with a timestamp and an optional flat string
 * array, and can be passed between components as a Parcelable. The init block turns that array
 * into the extras map that getParams returns, so extras reflects values only as they were at
 * construction. Parceling writes timestamp, values and item in that order, and CREATOR's reading
 * constructor rebuilds extras from values.
 */
package com.sollazo.mobileobservatorypro.draw

import android.os.Parcel
import android.os.Parcelable
import com.sollazo.mobileobservatorypro.fragments.ListItemSource

class DashboardData(
    private var timestamp: Long = 0,
    private var item: DetailSection? = null,
    var values: Array<String>? = null
) : ListItemSource.ListItem(), Parcelable {
    /**
     * This map is not written to the Parcel, because the reading constructor rebuilds it from
     * values.
     */
    private val extras: HashMap<String, String>

    /**
     * Gives timestamp 0, null values and therefore an empty extras map, since init already ran
     * with null values.
     */
    constructor(dashboardItem: DetailSection) : this() {
        timestamp = 0
        item = dashboardItem
        values = null
    }

    override fun getParams(): HashMap<String, String> {
        return extras
    }

    override fun getDrawable(): DetailSection? {
        return this.item
    }

    override fun getTime(): Long {
        return timestamp
    }

    /**
     * Throws when item is null, for example on an instance built with no arguments.
     */
    override fun getType(): Int {
        return item!!.order
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(timestamp)
        // A null array is written as a null marker, and createStringArray returns null for it, so
        // null values survive the round trip.
        parcel.writeStringArray(values)
        parcel.writeSerializable(item)
    }

    fun setTimestamp(k: Long) {
        timestamp = k
    }

    init {
        extras = HashMap()
        try {
            if (values != null) {
                // values holds key/value pairs one after the other
                var i = 0
                // For example, [a, 1, b, 2] gives {a=1, b=2}. For [a, 1, b], reading index 3
                // throws and the catch leaves {a=1}. A repeated key keeps its last value.
                while (i < values!!.size) {
                    extras[values!![i]] = values!![i + 1]
                    i += 2
                }
            }
        } catch (e: Exception) {
        }
    }

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as DashboardData

        if (timestamp != other.timestamp) return false
        // The section is compared by reference, while values are compared element by element.
        if (item !== other.item) return false
        if (values != null) {
            if (other.values == null) return false
            if (!values.contentEquals(other.values)) return false
        } else if (other.values != null) return false
        if (extras != other.extras) return false
        return true
    }

    public override fun hashCode(): Int {
        var result = timestamp.hashCode()
        result = 31 * result + (item?.hashCode() ?: 0)
        result = 31 * result + (values?.contentHashCode() ?: 0)
        result = 31 * result + extras.hashCode()
        return result
    }

    /**
     * Reads fields in the same order writeToParcel writes them; values is passed to the primary
     * constructor so that init builds extras from it.
     */
    private constructor(parcel: Parcel) : this(parcel.readLong(), null, parcel.createStringArray()) {
        item = parcel.readSerializable() as DetailSection?
    }

    class DashboardDataCreator : Parcelable.Creator<DashboardData> {
        override fun createFromParcel(parcel: Parcel): DashboardData {
            return DashboardData(parcel)
        }

        override fun newArray(i: Int): Array<DashboardData?> {
            return arrayOfNulls(i)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DashboardData> = DashboardDataCreator()
    }
}
