/*
 * Holds one main menu entry and also serves as a PageSource.PageSnapshot. The snapshot members are
 * mapped onto its own fields: timestamp is itemId, source is type, mode is itemType and index is
 * icon's category. It can be built from plain values, from a MainMenuEntry plus a Context, or from
 * a Parcel. Extras are kept both as the flat key and value array and as a map derived from it.
 * equals and hashCode compare every field, including the bitmap and both forms of the extras.
 */
package com.sollazo.mobileobservatorypro

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import androidx.core.content.res.ResourcesCompat
import com.sollazo.mobileobservatorypro.draw.MainMenuEntry
import com.sollazo.mobileobservatorypro.draw.MainMenuItem
import com.sollazo.mobileobservatorypro.draw.ViewMode
import com.sollazo.mobileobservatorypro.fragments.PageSource

/**
 *  Menu item data
 */
class MenuItemData
	constructor(
		var itemId: Long = 0L,
		override var title: String = "",
		var description: String = "",
		var type: MainMenuItem? = null,
		var colorHex: String? = "#cccccc",
		var icon: SkyViewSection? = null,
		var action: NavigationAction? = null,
		var category: ViewMode? = null,
		var extrasArray: Array<String>? = null,
		var itemType: MainMenuEntry? = null
	) : PageSource.PageSnapshot(), Parcelable {
		// No constructor but the parcel one sets this. Otherwise it is only assigned from outside.
		override var bitmap: Bitmap? = null

		// Kept in step with extrasArray only by init and setExtras. Assigning extrasArray directly
		// leaves this map unchanged.
		private val extrasMap = HashMap<String, String>()

    init {
            try {
                // extrasArray holds alternating key and value entries, e.g. ["a","1","b","2"]
                // gives {a=1, b=2}. With an odd length the last i + 1 read throws, and the empty
                // catch keeps the pairs already added. This runs only for the primary
                // constructor's argument. The context and parcel constructors assign extrasArray
                // after init and rebuild extrasMap through setExtras.
                if (extrasArray != null) for (i in extrasArray!!.indices step 2) {
                    extrasMap[extrasArray!![i]] = extrasArray!![i + 1]
                }
            } catch (e: Exception) {
            }
        }

		// Aliases itemId, so setting timestamp also changes equality and the hash.
		override var timestamp: Long
			get() = itemId
			set(value) {
				itemId = value
			}

		override val source: MainMenuItem?
			get() = type

		override val mode: MainMenuEntry?
			get() = itemType

		// Throws when icon is null.
		override val index: Int
			get() = icon!!.category

		override val extras: HashMap<String, String>
			get() = extrasMap

		/** Replaces the extras with alternating key and value entries, e.g. ("a", "1", "b", "2"). */
		fun setExtras(vararg keysAndValues: String) {
			// Spreading into arrayOf copies the arguments. The stored array keeps every entry,
			// even a trailing unpaired key.
			extrasArray = arrayOf(*keysAndValues)
			extrasMap.clear()
			// The bound size - 1 skips an unpaired last key. For example, ("a", "1", "b") gives
			// only {a=1}, and an empty call leaves the map empty. When a key repeats, the later
			// value wins.
			for (i in 0 until keysAndValues.size - 1 step 2) extrasMap[keysAndValues[i]] = keysAndValues[i + 1]
		}

    constructor(context: Context, menuItemType: MainMenuEntry): this() {
        itemId = 0
        title = context.getString(menuItemType.titleResId)
        description = context.getString(menuItemType.subtitleResId)
        type = menuItemType.iconType
        // Formats the resolved colour as eight hex digits in alpha, red, green, blue order. For
        // example, 0xFF336699 becomes #ff336699, while the default value has only six digits. An
        // entry with no colour resource gets null.
        colorHex = if (menuItemType.colorResId != ResourcesCompat.ID_NULL)
					String.format("#%02x%02x%02x%02x",
											Color.alpha(context.getColor(menuItemType.colorResId)),
                                            Color.red(context.getColor(menuItemType.colorResId)),
                                            Color.green(context.getColor(menuItemType.colorResId)),
                                            Color.blue(context.getColor(menuItemType.colorResId))
                                    )
				else null
        icon = menuItemType.activityClass
        action = menuItemType.fragmentClass
        category = menuItemType.group

        val menuExtras = menuItemType.extras
        extrasArray = menuExtras
        // init ran with a null extrasArray through this(), so the map is built here.
        menuExtras?.let { setExtras(*it) }
        itemType = menuItemType
    }

    override fun describeContents(): Int {
			return 0
		}

		@Suppress("KotlinConstantConditions")
		override fun equals(@Suppress("KotlinConstantConditions") other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as MenuItemData
        if (itemId != other.itemId) return false
		if (title != other.title) return false
        if (description != other.description) return false
        if (type != other.type) return false
		if (colorHex != other.colorHex) return false
		if (icon != other.icon) return false
		if (action != other.action) return false
		if (category != other.category) return false
        if (extrasArray != null) {
            if (other.extrasArray == null) return false
            // Arrays are compared element by element, not by reference.
            if (!extrasArray.contentEquals(other.extrasArray)) return false
        } else if (other.extrasArray != null) return false
		if (extrasMap != other.extrasMap) return false
		if (bitmap != other.bitmap) return false
		return itemType == other.itemType
	}

	// Uses the same fields as equals, with contentHashCode for the array, so equal items hash
	// alike.
	override fun hashCode(): Int {
		var result = itemId.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + (type?.hashCode() ?: 0)
		result = 31 * result + (colorHex?.hashCode() ?: 0)
		result = 31 * result + (icon?.hashCode() ?: 0)
		result = 31 * result + (action?.hashCode() ?: 0)
		result = 31 * result + (category?.hashCode() ?: 0)
        result = 31 * result + (extrasArray?.contentHashCode() ?: 0)
		result = 31 * result + extrasMap.hashCode()
		result = 31 * result + (bitmap?.hashCode() ?: 0)
		result = 31 * result + (itemType?.hashCode() ?: 0)
		return result
	}

	// Parcelling part
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		// Fields are written in exactly the order the parcel constructor reads them. extrasMap is
		// not written.
		parcel.writeLong(itemId)
        parcel.writeString(title)
        parcel.writeString(description)
		parcel.writeSerializable(type)
		parcel.writeString(colorHex)
		parcel.writeSerializable(icon)
		parcel.writeSerializable(action)
		parcel.writeSerializable(category)
        parcel.writeStringArray(extrasArray)
		parcel.writeParcelable(bitmap, flags)
		parcel.writeSerializable(itemType)
	}

    private constructor(parcel: Parcel) : this() {
        itemId = parcel.readLong()
        // A null title or description read from the parcel throws here.
        title = parcel.readString()!!
        description = parcel.readString()!!
        type = parcel.readSerializable() as MainMenuItem?
		colorHex = parcel.readString()
        icon = parcel.readSerializable() as SkyViewSection?
        action = parcel.readSerializable() as NavigationAction?
        category = parcel.readSerializable() as ViewMode?
        extrasArray = parcel.createStringArray()
		extrasArray?.let { setExtras(*it) }
		// extrasMap is not parcelled. It is rebuilt from extrasArray above.
		bitmap = parcel.readParcelable(Bitmap::class.java.classLoader)
        itemType = parcel.readSerializable() as MainMenuEntry?
    }

    // Android finds the creator through this companion's name CREATOR.
    companion object CREATOR : Parcelable.Creator<MenuItemData> {
        override fun createFromParcel(parcel: Parcel): MenuItemData {
            return MenuItemData(parcel)
        }

        override fun newArray(size: Int): Array<MenuItemData?> {
            return arrayOfNulls(size)
        }
    }

	// End of parcelling
}
