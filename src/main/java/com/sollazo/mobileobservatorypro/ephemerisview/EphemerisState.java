/*
 * Carries three SkyEvent ranges, a scale and a list of DatePosition through an Android Parcel.
 * CREATOR rebuilds an instance with the Parcel constructor. That constructor must read fields in
 * exactly the order writeToParcel writes them: three ranges, the float, then the typed list.
 * Changing one side alone misreads every later field.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.SkyEvent;

import java.util.List;

public class EphemerisState implements Parcelable {
    public static final Parcelable.Creator<EphemerisState> CREATOR = new Parcelable.Creator<EphemerisState>() {
        @Override
        public EphemerisState createFromParcel(Parcel parcel) {
            return new EphemerisState(parcel);
        }

        @Override
        public EphemerisState[] newArray(int size) {
            return new EphemerisState[size];
        }
    };
    public SkyEvent firstRange;
    public SkyEvent secondRange;
    public SkyEvent thirdRange;
    public float scale;
    public List<DatePosition> positions;

    public EphemerisState() {
    }

    protected EphemerisState(Parcel parcel) {
        // readParcelable needs SkyEvent's class loader to find and rebuild the SkyEvent class.
        this.firstRange = (SkyEvent) parcel.readParcelable(SkyEvent.class.getClassLoader());
        this.secondRange = (SkyEvent) parcel.readParcelable(SkyEvent.class.getClassLoader());
        this.thirdRange = (SkyEvent) parcel.readParcelable(SkyEvent.class.getClassLoader());
        this.scale = parcel.readFloat();
        // Reads the list with DatePosition.CREATOR. A null list written by writeTypedList comes
        // back as null, not as an empty list.
        this.positions = parcel.createTypedArrayList(DatePosition.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(this.firstRange, flags);
        parcel.writeParcelable(this.secondRange, flags);
        parcel.writeParcelable(this.thirdRange, flags);
        parcel.writeFloat(this.scale);
        parcel.writeTypedList(this.positions);
    }
}
