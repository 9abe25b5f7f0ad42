/*
 * Parcelable value object that carries one event's id, text, date, sky coordinates, magnitude,
 * icon name, detail text and optional bitmap between Android components. writeToParcel and the
 * private Parcel constructor are a matched pair that must write and read the same fields in the
 * same order. CREATOR is the entry point Android uses to rebuild an instance from a parcel. After
 * construction, only id and title can be changed.
 */
package com.sollazo.mobileobservatorypro;

import android.os.Parcel;

public final class EventItem implements android.os.Parcelable {
    private int id;
    private String title = "";
    private String description = "";
    private DatePosition datePosition;
    private double longitude;
    private double latitude;
    private float magnitude;
    private android.graphics.Bitmap bitmap;
    private String iconName;
    private String detailText;

    /**
     * Leaves title and description as empty strings and every other field at its Java default of 0
     * or null.
     */
    public EventItem() {
    }

    public EventItem(int id, String title, String description, DatePosition datePosition, double longitude, double latitude, float magnitude, String iconName, String detailText, android.graphics.Bitmap bitmap, EventType eventType) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.datePosition = datePosition;
        this.longitude = longitude;
        this.latitude = latitude;
        this.magnitude = magnitude;
        this.bitmap = bitmap;
        this.iconName = iconName;
        this.detailText = detailText;
    }

    /**
     * Reads in exactly the order writeToParcel writes: int, two strings, DatePosition, two
     * doubles, float, Bitmap, two strings. Reordering either side shifts every later value into
     * the wrong field.
     */
    private EventItem(Parcel parcel) {
        id = parcel.readInt();
        String title = parcel.readString();
        this.title = title;
        String description = parcel.readString();
        this.description = description;
        // The class loader lets the parcel instantiate the nested DatePosition; a null that was
        // written comes back as null.
        datePosition = (DatePosition) parcel.readParcelable(DatePosition.class.getClassLoader());
        longitude = parcel.readDouble();
        latitude = parcel.readDouble();
        magnitude = parcel.readFloat();
        // Same pattern for the optional bitmap, so an event without one round-trips with a null
        // bitmap.
        bitmap = (android.graphics.Bitmap) parcel.readParcelable(android.graphics.Bitmap.class.getClassLoader());
        String iconName = parcel.readString();
        this.iconName = iconName;
        String detailText = parcel.readString();
        this.detailText = detailText;
    }

    public enum EventType {
        None
    }

    public android.graphics.Bitmap getBitmap() {
        return bitmap;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public DatePosition getDatePosition() {
        return datePosition;
    }

    @Override
    public int describeContents() {
        // Returning 0 flags no special content, such as file descriptors, for this parcel.
        return 0;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getDetailText() {
        return detailText;
    }

    public String getIconName() {
        return iconName;
    }

    public String getTitle() {
        return title;
    }

    public float getMagnitude() {
        return magnitude;
    }

    public void setId(int paramInt) {
        id = paramInt;
    }

    public void setTitle(String paramString) {
        title = paramString;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(title);
        parcel.writeString(description);
        // flags is passed unchanged to the nested parcelables.
        parcel.writeParcelable(datePosition, flags);
        parcel.writeDouble(longitude);
        parcel.writeDouble(latitude);
        parcel.writeFloat(magnitude);
        parcel.writeParcelable(bitmap, flags);
        parcel.writeString(iconName);
        parcel.writeString(detailText);
    }

    /**
     * The private constructor makes the shared CREATOR below the only instance.
     */
    public static final class EventCreator implements android.os.Parcelable.Creator<EventItem> {
        private EventCreator() {
        }

        @Override
        public EventItem createFromParcel(Parcel parcel) {
            return new EventItem(parcel);
        }

        @Override
        public EventItem[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new EventItem[size];
        }
    }

    public static final EventCreator CREATOR = new EventCreator();
}
