package com.sollazo.mobileobservatorypro.astronomy;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollazo.mobileobservatorypro.DatePosition;

/**
 * A rise, transit or set of a body on one day: the local time in hours (named "degrees" by its
 * callers, -9999999 when the event does not happen), the azimuth (kept in the right ascension
 * field) and the altitude (kept in the declination field) in radians, the event index (0 rise,
 * 1 transit, 2 set, 3 other) and the kind (0 normal, 1 always above the horizon, 2 never above).
 */
public class SkyEvent implements Parcelable {
    public static final double MISSING = -9999999.0;

    private double degrees;
    private double rightAscension;
    private double declination;
    private int index;
    public int kind;
    private DatePosition observer;

    public SkyEvent(double degrees, double rightAscension, double declination, int index, int kind) {
        this.degrees = degrees;
        this.rightAscension = rightAscension;
        this.declination = declination;
        this.index = index;
        this.kind = kind;
    }

    public SkyEvent(double degrees, double rightAscension, double declination, int index, int kind,
                    DatePosition observer) {
        this(degrees, rightAscension, declination, index, kind);
        this.observer = observer;
    }

    protected SkyEvent(Parcel in) {
        degrees = in.readDouble();
        rightAscension = in.readDouble();
        declination = in.readDouble();
        index = in.readInt();
        kind = in.readInt();
        observer = in.readParcelable(DatePosition.class.getClassLoader());
    }

    public static final Creator<SkyEvent> CREATOR = new Creator<SkyEvent>() {
        @Override
        public SkyEvent createFromParcel(Parcel in) {
            return new SkyEvent(in);
        }

        @Override
        public SkyEvent[] newArray(int size) {
            return new SkyEvent[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(degrees);
        dest.writeDouble(rightAscension);
        dest.writeDouble(declination);
        dest.writeInt(index);
        dest.writeInt(kind);
        dest.writeParcelable(observer, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The event time in hours of the local day. */
    public double getDegrees() {
        return degrees;
    }

    public void setDegrees(double degrees) {
        this.degrees = degrees;
    }

    public void addDegrees(double hours) {
        this.degrees += hours;
    }

    public double getTime() {
        return degrees;
    }

    public void setTime(double hours) {
        this.degrees = hours;
    }

    public boolean isMissing() {
        return degrees == MISSING;
    }

    public boolean hasDegrees() {
        return !isMissing();
    }

    /** Azimuth of the event in radians. */
    public double getRightAscension() {
        return rightAscension;
    }

    /** Altitude of the event in radians. */
    public double getDeclination() {
        return declination;
    }

    public double getAzimuth() {
        return rightAscension;
    }

    public double getAltitude() {
        return declination;
    }

    public int getIndex() {
        return index;
    }

    public int getKind() {
        return kind;
    }

    public int getType() {
        return kind;
    }

    /** The body stays above the horizon all day. */
    public boolean isCircumpolar() {
        return kind == 1;
    }

    /** The body stays below the horizon all day. */
    public boolean isNeverRising() {
        return kind == 2;
    }

    public boolean isKindOne() {
        return kind == 1;
    }

    public boolean isKindTwo() {
        return kind == 2;
    }

    /** The date and place the event was computed for, or null when the caller's own applies. */
    public DatePosition getObserver() {
        return observer;
    }

    public void setObserver(DatePosition observer) {
        this.observer = observer;
    }
}
