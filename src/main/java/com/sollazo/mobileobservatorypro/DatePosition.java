/*
 * Holds an observer's instant and place for the astronomy code: a Joda MutableDateTime, a
 * GeoLocation, a flag, a cached Julian day and the cached sine and cosine of the latitude.
 * Constructors and setters copy the date-time by reparsing its string and then restoring zone and
 * chronology. A change of location must be followed by updateTrigTerms and a change of instant by
 * updateJulianDay, so the cached values match. Comparison helpers work either on calendar fields
 * in the held zone or on raw milliseconds. Instances travel through Android Parcels, Java object
 * streams with a fixed field order, and Gson, which handles MutableDateTime values as ISO strings.
 */
package com.sollazo.mobileobservatorypro;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.sollazo.mobileobservatorypro.astronomy.SunBody2;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.util.Date;

import org.joda.time.DateTimeFieldType;
import org.joda.time.DateTimeZone;
import org.joda.time.DurationFieldType;
import org.joda.time.MutableDateTime;

public class DatePosition implements Parcelable, com.google.gson.JsonDeserializer<MutableDateTime>, com.google.gson.JsonSerializer<MutableDateTime> {

    /**
     * Rebuilds instances from a Parcel through the protected constructor, which reads the fields
     * in the order writeToParcel wrote them.
     */
    public static final Creator<DatePosition> CREATOR = new Creator<DatePosition>() {
        @Override
        public DatePosition createFromParcel(Parcel source) {
            return new DatePosition(source);
        }

        @Override
        public DatePosition[] newArray(int size) {
            return new DatePosition[size];
        }
    };
    /**
     * ISO date-time printer and parser with milliseconds and offset, shared by serialize and
     * deserialize so the two round-trip.
     */
    private static final org.joda.time.format.DateTimeFormatter FORMATTER = org.joda.time.format.ISODateTimeFormat.dateTime();
    /**
     * Set from ClockSettings.is24Hour in the settings-based constructors and loaders; written by
     * both the stream and parcel forms and compared in equals.
     */
    private boolean daylightSaving;
    private GeoLocation geoLocation = new GeoLocation();
    private MutableDateTime dateTime;
    /**
     * Cached Julian day of dateTime, current only after updateJulianDay, which getJulianDay calls;
     * copy, writeToStream and writeToParcel use the stored value as it stands.
     */
    private double julianDay;
    /**
     * Sine and cosine of the latitude, recomputed by updateTrigTerms whenever geoLocation is
     * replaced, so readers get them without computing them again.
     */
    private double sinLatitude = 0.0D;
    private double cosLatitude = 0.0D;

    /**
     * Starts at the current instant; julianDay stays 0.0 until updateJulianDay or getJulianDay
     * runs.
     */
    public DatePosition() {
        dateTime = new MutableDateTime();
        geoLocation = new GeoLocation("", "NOTIMEZONE", 0.0F, 0.0F);
        daylightSaving = true;
        updateTrigTerms();
    }

    /**
     * Reads exactly in writeToParcel's order: date string, location, one flag byte, then Julian
     * day, sine and cosine; reordering either side corrupts every field after the change.
     */
    protected DatePosition(Parcel in) {
        dateTime = MutableDateTime.parse(in.readString());
        geoLocation = in.readParcelable(GeoLocation.class.getClassLoader());
        daylightSaving = in.readByte() != 0;
        julianDay = in.readDouble();
        sinLatitude = in.readDouble();
        cosLatitude = in.readDouble();
    }

    public DatePosition(ClockSettings settings, LocationHolder locationHolder) {
        MutableDateTime settingsTime = settings.getDateTime();
        // Works on a copy, so later changes here do not alter the value held by the clock
        // settings.
        dateTime = settingsTime.copy();
        // Falls back to a default GeoLocation when the holder has none, so the trig terms below
        // always have a latitude to read.
        geoLocation = (locationHolder.getLocation() != null ? locationHolder.getLocation().copy() : new GeoLocation());
        daylightSaving = settings.is24Hour();
        updateTrigTerms();
        updateJulianDay();
    }

    public DatePosition(ClockSettings settings, GeoLocation geoLocation) {
        MutableDateTime settingsTime = settings.getDateTime();
        // Copies by reparsing the ISO string, which carries only a fixed offset, so the zone and
        // chronology are set back from the source afterwards.
        dateTime = MutableDateTime.parse(settingsTime.toString());
        dateTime.setZone(settingsTime.getZone());
        dateTime.setChronology(settingsTime.getChronology());
        this.geoLocation = geoLocation.copy();
        // setZone keeps the instant and changes only the zone used for field values, so the same
        // moment is then read as local time at the new location.
        dateTime.setZone(this.geoLocation.getTimeZone());
        daylightSaving = settings.is24Hour();
        updateTrigTerms();
        updateJulianDay();
    }

    /**
     * Takes the instant, zone and chronology of current but the given location; unlike the
     * ClockSettings constructors, the zone is not switched to the location's.
     */
    public DatePosition(DatePosition current, GeoLocation geoLocation) {
        dateTime = MutableDateTime.parse(current.getDateTime().toString());
        dateTime.setZone(current.getDateTime().getZone());
        dateTime.setChronology(current.getDateTime().getChronology());
        this.geoLocation = geoLocation.copy();
        updateTrigTerms();
        updateJulianDay();
    }

    /**
     * The given julianDay is stored as is, not derived from dateTime, so callers must pass a
     * matching value, as copy does with its own field.
     */
    public DatePosition(MutableDateTime dateTime, GeoLocation geoLocation,
                        boolean daylightSaving, double julianDay) {
        this.dateTime = MutableDateTime.parse(dateTime.toString());
        this.dateTime.setZone(dateTime.getZone());
        this.dateTime.setChronology(dateTime.getChronology());
        // Copies into the field's freshly created GeoLocation instead of keeping the caller's
        // object.
        geoLocation.copyInto(this.geoLocation);
        this.daylightSaving = daylightSaving;
        this.julianDay = julianDay;
        updateTrigTerms();
    }

    /**
     * Signed gap from from to to in fractional days. Example: 20:00 to 08:00 the next day is
     * 43,200,000 ms / 86,400,000 = 0.5. Either argument null returns 1000000 as a marker.
     */
    public static double fractionalDaysBetween(DatePosition from, DatePosition to) {
        if ((to == null) | (from == null)) {
            return 1000000.0D;
        }
        long tFrom = from.getMillis();
        long tTo = to.getMillis();
        return (tTo - tFrom) / 86400000.0D;
    }

    /**
     * Reads in writeToStream's order. Java evaluates the six readInt arguments left to right, so
     * they land on year, month, day, hour, minute and second, with milliseconds set to zero. The
     * stored Julian day is passed through unchanged, and any IOException yields null.
     */
    public static DatePosition readFromStream(ObjectInputStream s) {
        try {
            boolean s_DaylightSaving = s.readBoolean();
            double s_LocalTime = s.readDouble();
            GeoLocation s_GeoLocation = GeoLocation.readFromStream(s);
            // now() only supplies a holder in the saved zone; setDateTime below overwrites every
            // field.
            MutableDateTime selD = MutableDateTime.now(DateTimeZone.forID(s.readUTF()));
            selD.setDateTime(s.readInt(), s.readInt(), s.readInt(), s.readInt(),
                    s.readInt(), s.readInt(), 0);
            return new DatePosition(selD, s_GeoLocation, s_DaylightSaving,
                    s_LocalTime);
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Must run after every replacement of geoLocation; the latitude in degrees is scaled to
     * radians by the constant before sin and cos.
     */
    private void updateTrigTerms() {
        sinLatitude = Math.sin(0.017453292519943295D * geoLocation.getLatitudeForGeocoder());
        cosLatitude = Math.cos(0.017453292519943295D * geoLocation.getLatitudeForGeocoder());
    }

    /**
     * Truncates toward zero: 36 hours later gives 1 and 36 hours earlier gives -1. Null gives the
     * same 1000000 marker.
     */
    public static int wholeDaysBetween(DatePosition from, DatePosition to) {
        if ((to == null) | (from == null)) {
            return 1000000;
        }
        long tFrom = from.getMillis();
        long tTo = to.getMillis();
        return (int) ((tTo - tFrom) / 86400000L);
    }

    /**
     * Example: 14:30:36 gives 14 + 30/60 + 36/3600 = 14.51; milliseconds are ignored.
     */
    public double getDecimalHour() {
        return dateTime.getHourOfDay() + dateTime.getMinuteOfHour() / 60.0D + dateTime.getSecondOfMinute() / 3600.0D;
    }

    /**
     * Times before startHour are pushed past 24 so a span crossing midnight keeps increasing: with
     * startHour 18, 02:00 gives 26.0 while 20:00 gives 20.0.
     */
    public double getDecimalHourWrapped(float startHour) {
        double theTime = dateTime.getHourOfDay() + dateTime.getMinuteOfHour() / 60.0D + dateTime.getSecondOfMinute() / 3600.0D;
        if (theTime < startHour) {
            theTime += 24.0D;
        }
        return theTime;
    }

    public float getGeoElevation() {
        return geoLocation.getAltitude();
    }

    /**
     * Returns the held object itself; changing it does not refresh the trig terms or the zone, as
     * setGeoLocation does.
     */
    public GeoLocation getGeoLocation() {
        return geoLocation;
    }

    public GeoLocation getGeoLocationCopy() {
        return geoLocation.copy();
    }

    /**
     * Recomputes from dateTime first, so the result reflects setMillis and other direct changes.
     */
    public double getJulianDay() {
        updateJulianDay();
        return julianDay;
    }

    public float getGeoLatitude() {
        return geoLocation.getLatitudeForGeocoder();
    }

    public float getGeoLongitude() {
        return geoLocation.getLongitudeForGeocoder();
    }

    /** The observer's latitude in radians (getGeoLatitude gives degrees). */
    public double getLatitude() {
        return Math.toRadians(geoLocation.getLatitude());
    }

    /** The observer's longitude in radians, east positive (getGeoLongitude gives degrees). */
    public double getLongitude() {
        return Math.toRadians(geoLocation.getLongitude());
    }

    /** Local sidereal time in radians, from this instant's Julian day and the observer's longitude. */
    public double getSiderealTime() {
        return com.sollazo.mobileobservatorypro.astronomy.CelestialMath.getLocalSiderealTime(this);
    }

    public String getGeoName() {
        return geoLocation.getName();
    }

    public double getSinLatitude() {
        return sinLatitude;
    }

    public Date getDate() {
        return dateTime.toGregorianCalendar().getTime();
    }

    public long getMillis() { return dateTime.getMillis(); }

    public DateTimeZone getZone() {
        return dateTime.getZone();
    }

    public boolean isDaylightSaving() {
        return daylightSaving;
    }

    /**
     * Strict comparison of milliseconds: a gap of exactly the given seconds counts as outside.
     */
    public boolean isWithinSeconds(DatePosition dp, double seconds) {
        if (dp == null) {
            return false;
        }
        return Math.abs(dateTime.getMillis() - dp.getDateTime().getMillis()) < seconds * 1000.0D;
    }

    /**
     * Each object's fields are read in its own zone, so two positions at the same instant in
     * different zones can fall on different days.
     */
    public boolean isSameDayAndLocation(DatePosition dp) {
        if (dp == null) {
            return false;
        }
        return (dateTime.get(DateTimeFieldType.dayOfYear()) == dp.getField(DateTimeFieldType.dayOfYear())) &&
                (dateTime.get(DateTimeFieldType.year()) == dp.getField(DateTimeFieldType.year())) &&
                (geoLocation.equals(dp.getGeoLocation()));
    }

    /**
     * Builds 23:59:59.999 of this object's date in its own zone; dp must be strictly earlier, so
     * dp at exactly that millisecond returns false.
     */
    public boolean isOnOrBeforeEndOfDay(DatePosition dp) {
        MutableDateTime customDt = dateTime.copy();
        customDt.setTime(23, 59, 59, 999);
        return dp.getDateTime().isBefore(customDt.getMillis());
    }

    /**
     * Midnight of this object's date in its own zone; dp exactly at midnight returns false.
     */
    public boolean isAfterStartOfDay(DatePosition dp) {
        MutableDateTime customDt = dateTime.copy();
        customDt.setTime(0, 0, 0, 0);
        return dp.getDateTime().isAfter(customDt.getMillis());
    }

    public boolean isSameLocation(DatePosition dp) {
        if (dp == null) {
            return false;
        }
        return geoLocation.equals(dp.getGeoLocation());
    }

    public boolean isSameMonthAndLocation(DatePosition dp) {
        if (dp == null) {
            return false;
        }
        return (dateTime.get(DateTimeFieldType.monthOfYear()) == dp.getField(DateTimeFieldType.monthOfYear())) &&
                (dateTime.get(DateTimeFieldType.year()) == dp.getField(DateTimeFieldType.year())) &&
                (geoLocation.equals(dp.getGeoLocation()));
    }

    /**
     * A time before noon counts with the previous evening, worked on copies so neither object
     * changes. Example: 23:00 on 5 Jan and 03:00 on 6 Jan both map to 5 Jan and match.
     */
    public boolean isSameNightOf(DatePosition dp) {
        if (dp == null) {
            return false;
        }
        DatePosition dpc = copy();
        if (dpc.getField(DateTimeFieldType.hourOfDay()) < 12) {
            dpc.addField(DurationFieldType.days(), -1);
        }
        DatePosition dpcomp = dp.copy();
        if (dpcomp.getField(DateTimeFieldType.hourOfDay()) < 12) {
            dpcomp.addField(DurationFieldType.days(), -1);
        }
        return (dpc.getField(DateTimeFieldType.dayOfYear()) == dpcomp.getField(DateTimeFieldType.dayOfYear()))
                && (dpc.getField(DateTimeFieldType.year()) == dpcomp.getField(DateTimeFieldType.year())) &&
                (geoLocation.equals(dp.getGeoLocation()));
    }

    /**
     * Both instants are moved back by this object's sunrise time, in minutes after midnight, before the
     * dates are compared, so the same offset from this object's location applies to both.
     */
    public boolean isSameDayWithOffset(DatePosition dp) {
        if (dp == null) {
            return false;
        }
        // Example: sunrise at 6.5 gives an offset of 390 minutes, so 05:00 on 6 Jan becomes 22:30
        // on 5 Jan and matches an evening of 5 Jan.
        int offset = (int) (new SunBody2().computeRiseEvent(this).getTime() * 60.0);
        DatePosition dpc = copy();
        DatePosition dpcomp = dp.copy();
        dpc.addField(DurationFieldType.minutes(), -offset);
        dpcomp.addField(DurationFieldType.minutes(), -offset);
        return (dpc.getField(DateTimeFieldType.dayOfYear()) == dpcomp.getField(DateTimeFieldType.dayOfYear()))
                && (dpc.getField(DateTimeFieldType.year()) == dpcomp.getField(DateTimeFieldType.year())) &&
                (geoLocation.equals(dp.getGeoLocation()));
    }

    public boolean isSameYear(DatePosition dp) {
        if (dp == null) {
            return false;
        }

        return dateTime.get(DateTimeFieldType.year()) == dp.getField(DateTimeFieldType.year());
    }

    public boolean isSameYearAndLocation(DatePosition dp) {
        if (dp == null) {
            return false;
        }

        return (dateTime.get(DateTimeFieldType.year()) == dp.getField(DateTimeFieldType.year())) &&
                (geoLocation.equals(dp.getGeoLocation()));
    }

    /**
     * Today's date is taken in the location's zone but compared with this object's fields in
     * dateTime's zone; the context is not read.
     */
    public boolean isSameDateAsLocation(Context context) {
        MutableDateTime localTimeDate = MutableDateTime.now(geoLocation.getTimeZone());
        return (localTimeDate.get(DateTimeFieldType.year()) == getField(DateTimeFieldType.year())) &&
                (localTimeDate.get(DateTimeFieldType.monthOfYear()) == getField(DateTimeFieldType.monthOfYear())) &&
                (localTimeDate.get(DateTimeFieldType.dayOfYear()) == getField(DateTimeFieldType.dayOfYear()));
    }

    /**
     * Strict: with maxDays 1, a gap of exactly 24 hours gives false.
     */
    public boolean isWithinDays(DatePosition dp, int maxDays) {
        if (dp == null) {
            return false;
        }
        return Math.abs(dateTime.getMillis() - dp.getMillis()) < maxDays * 86400000.0D;
    }

    /**
     * Returns this so calls can chain on a copy, as isSameNightOf does; the Julian day is
     * refreshed.
     */
    public DatePosition addField(DurationFieldType dft, int value) {
        dateTime.add(dft, value);
        updateJulianDay();
        return this;
    }

    @Override
    public com.google.gson.JsonElement serialize(MutableDateTime dt, Type type, com.google.gson.JsonSerializationContext jsonSerializationContext) {
        // A null value becomes an empty string, which deserialize turns back into null.
        String dtStr = dt == null ? "" : FORMATTER.print(dt);
        return new com.google.gson.JsonPrimitive(dtStr);
    }

    /** Adds to the Julian day, so the amount is in days, as every caller passes it. */
    public void addHours(double hours) {
        // Refreshing first makes the addition start from the current instant, not a stale cache;
        // the new Julian day is then converted back to milliseconds and drives the date-time.
        updateJulianDay();
        julianDay += hours;
        dateTime.setMillis(org.joda.time.DateTimeUtils.fromJulianDay(julianDay));
    }

    /**
     * Copies the date-time but takes dp's GeoLocation object itself, so both positions then share
     * one location instance.
     */
    public void copyFrom(DatePosition dp) {
        dateTime = MutableDateTime.parse(dp.getDateTime().toString());
        dateTime.setZone(dp.getDateTime().getZone());
        dateTime.setChronology(dp.getDateTime().getChronology());
        geoLocation = dp.geoLocation;
        daylightSaving = dp.daylightSaving;
        updateTrigTerms();
        updateJulianDay();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isAfterDateOf(DatePosition dp) {
        return dateTime.isAfter(dp.getDateTime().getMillis());
    }

    /**
     * When setting fails, only an hour field is retried, one hour later, such as for a local hour
     * that does not exist in the zone; other failures leave the field unchanged.
     */
    public void setField(DateTimeFieldType dft, int value) {
        try {
            dateTime.set(dft, value);
        } catch (Exception e) {
            if (dft == DateTimeFieldType.hourOfDay()) {
                dateTime.set(dft, value + 1);
            }
        }
        updateJulianDay();
    }

    /**
     * Joda's equals requires the same instant and the same chronology and zone; the cached Julian
     * day and trig terms are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (DatePosition.class != obj.getClass()) {
            return false;
        }
        DatePosition other = (DatePosition) obj;
        if (dateTime == null) {
            if (other.dateTime != null) {
                return false;
            }
        } else if (!dateTime.equals(other.dateTime)) {
            return false;
        }
        if (geoLocation == null) {
            if (other.geoLocation != null) {
                return false;
            }
        } else if (!geoLocation.equals(other.geoLocation)) {
            return false;
        }
        return this.daylightSaving == other.daylightSaving;
    }

    public void setDaylightSaving(boolean daylightSaving) {
        this.daylightSaving = daylightSaving;
    }

    public boolean isBeforeDateOf(DatePosition dp) {
        return dateTime.isBefore(dp.getDateTime().getMillis());
    }

    /**
     * Replaces everything from the app-wide clock settings and location holder, then refreshes
     * both caches.
     */
    public void loadFromContext(Context context) {
        dateTime = (ClockSettings.getInstance(context).getDateTime()).copy();
        geoLocation = LocationHolder.getInstance(context, true).getLocation().copy();
        daylightSaving = ClockSettings.getInstance(context).is24Hour();
        updateTrigTerms();
        updateJulianDay();
    }

    /**
     * Joda's Julian day of the current milliseconds; called after most changes to the instant,
     * while setMillis leaves the cache as it was.
     */
    public void updateJulianDay() {
        julianDay = org.joda.time.DateTimeUtils.toJulianDay(dateTime.getMillis());
    }

    /**
     * If Joda rejects the date, a month of 0 becomes January, otherwise the hour moves one later
     * unless it is 23; date and time are then set together, keeping minute and second, and a
     * second failure propagates.
     */
    public void setDate(int year, int month, int day) {
        try {
            dateTime.setDate(year, month, day);
        } catch (Exception e) {
            int h = dateTime.getHourOfDay();
            if (month == 0) {
                month++;
            } else if (h < 23) {
                h++;
            }
            int m = dateTime.getMinuteOfHour();
            int s = dateTime.getSecondOfMinute();
            dateTime.setDateTime(year, month, day, h, m, s, 0);
        }
        updateJulianDay();
    }

    /**
     * Does nothing when either argument is null; otherwise, as in the matching constructor, the
     * instant ends up read in the location's zone.
     */
    public void setFromState(ClockSettings settings, GeoLocation _geoLocation) {
        if ((settings != null) && (_geoLocation != null)) {
            MutableDateTime selD = settings.getDateTime();
            dateTime = MutableDateTime.parse(selD.toString());
            dateTime.setZone(selD.getZone());
            dateTime.setChronology(selD.getChronology());
            geoLocation = _geoLocation.copy();
            dateTime.setZone(geoLocation.getTimeZone());
            daylightSaving = settings.is24Hour();
            updateTrigTerms();
            updateJulianDay();
        }
    }

    /**
     * Same fallback as setDate: month 0 becomes 1, otherwise the hour moves one later unless it is
     * 23, and the retry is made outside the try.
     */
    public void setDateTimeFields(int year, int month, int day,
                                  int hour, int minute, int second) {
        try {
            dateTime.setDateTime(year, month, day, hour, minute, second, 0);
        } catch (Exception e) {
            if (month == 0) {
                month++;
            } else {
                if (hour < 23) {
                    hour++;
                }
            }
            dateTime.setDateTime(year, month, day, hour, minute, second, 0);
        }
        updateJulianDay();
    }

    /**
     * Takes dt's instant, zone and chronology, unlike setDateTimeFrom.
     */
    public void setDateTimeCopy(MutableDateTime dt) {
        this.dateTime = MutableDateTime.parse(dt.toString());
        this.dateTime.setZone(dt.getZone());
        this.dateTime.setChronology(dt.getChronology());
        updateJulianDay();
    }

    /**
     * Copies dt's wall-clock fields, not its instant, so the result is the same local time in this
     * object's zone: 21:00 in another zone becomes 21:00 here.
     */
    public void setDateTimeFrom(MutableDateTime dt) {
        setDateTimeFields(dt.getYear(), dt.getMonthOfYear(), dt.getDayOfMonth(), dt.getHourOfDay(),
                dt.getMinuteOfHour(), dt.getSecondOfMinute());
        updateJulianDay();
    }

    public void setGeoElevation(float altitude) {
        geoLocation.setAltitude(altitude);
    }

    /**
     * New object with its own date-time and location copies; the Julian day is carried over, not
     * recomputed.
     */
    public DatePosition copy() {
        return new DatePosition(dateTime, geoLocation, daylightSaving, julianDay);
    }

    /**
     * The zone follows the new location while the instant stays, so the Julian day is unchanged.
     */
    public void setGeoLocation(GeoLocation loc) {
        geoLocation = loc.copy();
        dateTime.setZone(geoLocation.getTimeZone());
        updateTrigTerms();
    }

    /**
     * Overwrites every field of the target, copying the location into the target's existing
     * GeoLocation object.
     */
    public void copyTo(DatePosition copy) {
        if (copy == null) {
            copy = new DatePosition();
        }
        copy.dateTime = MutableDateTime.parse(dateTime.toString());
        copy.dateTime.setZone(dateTime.getZone());
        copy.dateTime.setChronology(dateTime.getChronology());
        geoLocation.copyInto(copy.geoLocation);
        copy.daylightSaving = daylightSaving;
        copy.julianDay = julianDay;
        copy.sinLatitude = sinLatitude;
        copy.cosLatitude = cosLatitude;
    }

    /**
     * Sets the cache and derives milliseconds from it; getJulianDay later recomputes from those
     * milliseconds, which can differ from jd by rounding to whole milliseconds.
     */
    public void setJulianDay(double jd) {
        julianDay = jd;
        dateTime.setMillis(org.joda.time.DateTimeUtils.fromJulianDay(julianDay));
    }

    /**
     * Same as copyTo except that the location written into the target comes from loc.
     */
    public void copyToWithLocation(DatePosition copy, GeoLocation loc) {
        copy.dateTime = MutableDateTime.parse(dateTime.toString());
        copy.dateTime.setZone(dateTime.getZone());
        copy.dateTime.setChronology(dateTime.getChronology());
        loc.copyInto(copy.geoLocation);
        copy.daylightSaving = daylightSaving;
        copy.julianDay = julianDay;
        copy.sinLatitude = sinLatitude;
        copy.cosLatitude = cosLatitude;
    }

    /**
     * Neither julianDay nor the trig terms are refreshed; getJulianDay recomputes when read.
     */
    public void setMillis(long time) {
        dateTime.setMillis(time);
    }

    /**
     * Keeps the location and resets the instant to now in that location's zone.
     */
    public void loadLocalDate(Context context) {
        daylightSaving = ClockSettings.getInstance(context).is24Hour();
        dateTime = MutableDateTime.now(geoLocation.getTimeZone());
        updateTrigTerms();
        updateJulianDay();
    }

    /**
     * Loads the location from the holder first, so now is taken in the new location's zone.
     */
    public void loadLocation(Context context) {
        geoLocation = LocationHolder.getInstance(context, true).getLocation().copy();
        daylightSaving = ClockSettings.getInstance(context).is24Hour();
        dateTime = MutableDateTime.now(geoLocation.getTimeZone());
        updateTrigTerms();
        updateJulianDay();
    }

    /**
     * Wraps by one day at most, then sets seconds of day, dropping fractions of a second. Example:
     * -1.5 becomes 22.5, i.e. 81000 s, 22:30:00; 25.25 becomes 1.25, i.e. 4500 s, 01:15:00. If
     * setting fails, the time one hour later is tried.
     */
    public void setDecimalHour(double hour) {
        if (hour < 0.0D) {
            hour += 24.0D;
        } else if (hour > 24.0D) {
            hour -= 24.0D;
        }
        try {
            dateTime.set(DateTimeFieldType.secondOfDay(), (int)(hour * 3600.0D));
        } catch (Exception e) {
            dateTime.set(DateTimeFieldType.secondOfDay(), (int)((hour + 1.0D) * 3600.0D));
        }
        updateJulianDay();
    }

    /**
     * An empty string gives null, mirroring serialize; any other string must be in the ISO format
     * or parsing throws.
     */
    @Override
    public MutableDateTime deserialize(com.google.gson.JsonElement json, Type type,
                             com.google.gson.JsonDeserializationContext deserializationContext) {
        String dtStr = json.getAsString();
        if (dtStr.length() == 0) {
            return null;
        }
        return FORMATTER.parseMutableDateTime(dtStr);
    }

    public void setYearMonthDayHour(int year, int month, int day, int hour) {
        try {
            dateTime.setTime(year, month, day, hour);
        } catch (Exception e) {
            dateTime.setTime(year + 1, month, day, hour);
        }
        updateJulianDay();
    }

    @Override
    public String toString() {
        String result = ((dateTime != null ? "DatePosition [dateTime=" + dateTime
                .toString() : "DatePosition [dateTime=null") +
                ", jd=" + julianDay + ", ");
        result += (geoLocation != null ? geoLocation.toString()
                : "geoLocation=null") + " ]";
        return result;
    }

    /**
     * Field order must match readFromStream. The zone ID and local wall-clock fields are saved
     * rather than milliseconds, and sub-second parts are dropped. An IOException ends the write
     * silently.
     */
    public void writeToStream(ObjectOutputStream s) {
        try {
            s.writeBoolean(daylightSaving);
            s.writeDouble(julianDay);
            geoLocation.writeToStream(s);
            s.writeUTF(dateTime.getZone().getID());
            s.writeInt(getField(DateTimeFieldType.year()));
            s.writeInt(getField(DateTimeFieldType.monthOfYear()));
            s.writeInt(getField(DateTimeFieldType.dayOfMonth()));
            s.writeInt(getField(DateTimeFieldType.hourOfDay()));
            s.writeInt(getField(DateTimeFieldType.minuteOfHour()));
            s.writeInt(getField(DateTimeFieldType.secondOfMinute()));
        } catch (IOException e) {
        }
    }

    public int getField(DateTimeFieldType dft) {
        return dateTime.get(dft);
    }

    public double getCosLatitude() {
        return cosLatitude;
    }

    /**
     * Order must match the Parcel constructor; the date-time goes as its ISO string, which keeps
     * the offset but not the named zone.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dateTime.toString());
        dest.writeParcelable(geoLocation, flags);
        dest.writeByte(daylightSaving ? (byte) 1 : (byte) 0);
        dest.writeDouble(julianDay);
        dest.writeDouble(sinLatitude);
        dest.writeDouble(cosLatitude);
    }

    public MutableDateTime getDateTime() {
        return dateTime;
    }

    /**
     * Independent copy with the same zone and chronology, so the caller can change it freely.
     */
    public MutableDateTime getDateTimeCopy() {
        MutableDateTime dt = MutableDateTime.parse(dateTime.toString());
        dt.setZone(dateTime.getZone());
        dt.setChronology(dateTime.getChronology());
        return dt;
    }
}
