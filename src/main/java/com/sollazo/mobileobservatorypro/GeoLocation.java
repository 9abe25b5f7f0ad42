/*
 * Holds an observing site: coordinates in degrees, name, id, altitude, country, and a time zone
 * given either as a zone id or as a fixed offset in hours. The two time zone forms are kept mostly
 * exclusive. Setting an offset in (-12, 14] replaces the id with NO_TIMEZONE, and setting an id
 * marks the offset unset with -999, so getTimeZone uses the offset when it is set and the id
 * otherwise. The location travels as a Parcel, an Intent Bundle or an object stream, each with its
 * own field order. It can rename itself from the platform geocoder or from the nearest database
 * location.
 */
package com.sollazo.mobileobservatorypro;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath;
import com.sollazo.mobileobservatorypro.database.LocationDatabase;
import com.sollazo.mobileobservatorypro.tools.GeocoderUtils;
import com.sollazo.mobileobservatorypro.tools.LanguageSetting;
import com.sollazo.mobileobservatorypro.tools.StringUtils;
import com.sollazo.mobileobservatorypro.tools.TimeZoneAdapter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.joda.time.DateTimeZone;

public class GeoLocation implements Parcelable {
	/**
	 * Sentinel zone id meaning no id is set; if getTimeZone tries to resolve it, the lookup fails
	 * and falls back to UTC.
	 */
	final static String NO_TIMEZONE = "NOTIMEZONE";
	String timezoneId;
	float longitude;
	float latitude;
	/**
	 * Offset from UTC in hours; -999, like any value below -12, means unset, as isOffsetUnset
	 * tests.
	 */
	float timeZoneOffset = -999.0f;
	/**
	 * -1 marks a location without a stored id, which makes needsLookup return true.
	 */
	int locationId;
	String name;
	private float altitude;
	/**
	 * Has no getter; it is only copied, written to parcels and bundles (under the key
	 * GeoLocationDistance) and printed.
	 */
	@SuppressWarnings("unused")
	private float parallax;
	private String country;

	/**
	 * Rebuilds instances through the Parcel constructor, as the Parcelable contract requires.
	 */
	public static final Creator<GeoLocation> CREATOR = new Creator<>() {
		@Override
		public GeoLocation createFromParcel(Parcel in) {
			return new GeoLocation(in);
		}

		@Override
		public GeoLocation[] newArray(int size) {
			return new GeoLocation[size];
		}
	};

	/**
	 * Placeholder location: the name "..." and id -1 each make needsLookup true until a real site
	 * is filled in.
	 */
	public GeoLocation() {
		locationId = -1;
		name = "...";
		timezoneId = NO_TIMEZONE;
		longitude = 0.0f;
		latitude = 0.0f;
		altitude = 0.0f;
		parallax = 0.0f;
		country = "";
	}

	public GeoLocation(int id, String name, String timezoneId, float longitude, float latitude) {
		this.locationId = id;
		this.name = name;
		this.timezoneId = timezoneId;
		this.longitude = longitude;
		this.latitude = latitude;
		this.altitude = 0.0f;
		this.parallax = 0.0f;
		this.country = "";
	}

	/**
	 * Unlike setTimeZoneOffset, this stores the offset without clearing timezoneId, so both forms
	 * can be present; getTimeZone then prefers the offset.
	 */
	public GeoLocation(int id, String name, String timezoneId, float longitude, float latitude, int timeZoneOffset) {
		this.locationId = id;
		this.name = name;
		this.timezoneId = timezoneId;
		this.longitude = longitude;
		this.latitude = latitude;
		this.altitude = 0.0f;
		this.parallax = 0.0f;
		this.country = "";
		this.timeZoneOffset = timeZoneOffset;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one order without the
	 * other misassigns every later field.
	 */
	GeoLocation(Parcel in) {
		timezoneId = in.readString();
		longitude = in.readFloat();
		latitude = in.readFloat();
		timeZoneOffset = in.readFloat();
		name = in.readString();
		locationId = in.readInt();
		altitude = in.readFloat();
		parallax = in.readFloat();
		country = in.readString();
	}

	public GeoLocation(String name, String timezoneId, float longitude, float latitude) {
		this.locationId = -1;
		this.name = name;
		this.timezoneId = timezoneId;
		this.longitude = longitude;
		this.latitude = latitude;
		this.altitude = 0.0f;
		this.parallax = 0.0f;
		this.country = "";
	}

	/**
	 * Reads the record written by writeToStream: name, a second name that is discarded, zone id,
	 * longitude, latitude and a boolean. Offset, altitude and country are not in the stream, so
	 * the result keeps their defaults (offset unset) and id -1; any IOException yields null.
	 */
	public static GeoLocation readFromStream(ObjectInputStream ois) {
		try {
			String name = ois.readUTF();
			@SuppressWarnings("unused") String matchingName = ois.readUTF();
			String timezoneId = ois.readUTF();
			float longitude = ois.readFloat();
			float latitude = ois.readFloat();
			boolean followUser = ois.readBoolean();
			return new GeoLocation(-1, name, timezoneId, longitude, latitude);
		} catch (IOException e) {
			return null;
		}
	}

	private void setParallax(float value) {
		this.parallax = value;
	}

	/**
	 * Replaces only the name, using the nearest location LocationDatabase finds for the current
	 * coordinates; coordinates and zone stay as they are.
	 */
	private void lookupName(Context context) {
		float longI = getLongitude();
		float latI = getLatitude();
		GeoLocation nearLoc = LocationDatabase.getInstance(context).findNearestLocation(context, longI, latI, false);
		String newName = nearLoc.getName();
		setName(newName);
	}

	public String getTimezoneId() {
		return timezoneId;
	}

	/** True only when a zone id was set; an offset alone does not count (see hasTimezone). */
	public boolean hasTimeZoneId() {
		return !NO_TIMEZONE.equals(timezoneId);
	}

	/**
	 * True if the offset lies in (-12, 14] or a zone id is set; e.g. offset -999 with id
	 * NO_TIMEZONE gives false.
	 */
	public boolean hasTimezone() {
		return timeZoneOffset > -12.0f && timeZoneOffset <= 14.0f || !timezoneId.equals(NO_TIMEZONE);
	}

	/**
	 * Returns whether the other location is located near the current one with a given threshold
	 * @param other GeoLocation
	 * @param maxDist float
	 * @return boolean
	 */
	public boolean isNear(GeoLocation other, float maxDist) {
		// Longitude and latitude are converted from degrees to radians before the angular distance
		// is taken.
		double phi1 = this.longitude * (Math.PI / 180);
		double theta1 = this.latitude * (Math.PI / 180);
		double phi2 = other.longitude * (Math.PI / 180);
		double theta2 = other.latitude * (Math.PI / 180);
		// Taking the angle in radians, the factor 40000/(2π), about 6366.2, maps a full turn to
		// 40000, the Earth's circumference in km. An angle of 0.001 thus gives about 6.37, so
		// maxDist is in km.
		double distance = CoordinateMath.sphericalAngularDistance(phi1, theta1, phi2, theta2) * 40000 / (2 * Math.PI);
		return (distance <= maxDist);
	}

	public boolean needsLookup() {
		// A location needs lookup when it has no id, still has the placeholder name "...", or has
		// neither an in-range offset nor a zone id.
		return locationId == -1 || Objects.equals(name, "...") || !hasTimezone();
	}

	public boolean isOffsetUnset() {
		// Only the sentinel range below -12 counts as unset; exactly -12 counts as set.
		return timeZoneOffset < -12.0f;
	}

	/**
	 * Reads location properties (longitude, latitude, etc.) from intent bundle.
	 * @param intent Intent
	 * @param key name of the bundle extra
	 */
	public void readFromIntent(Intent intent, String key) {
		// A missing bundle leaves every field unchanged.
		Bundle extras = intent.getBundleExtra(key);
		if (extras == null) return;
		timezoneId = extras.getString("GeoLocationTimezoneID");
		if (timezoneId == null) timezoneId = NO_TIMEZONE;
		longitude = extras.getFloat("GeoLocationLongitude", 0.0f);
		latitude = extras.getFloat("GeoLocationLatitude", 0.0f);
		timeZoneOffset = extras.getFloat("GeoLocationTimeZoneOffsetFloat", -999.0f) ;
		name = extras.getString("GeoLocationName");
		// A missing name becomes "-" rather than the placeholder "...", so on its own it does not
		// trigger needsLookup.
		if (name == null) name = "-";
		locationId = extras.getInt("GeoLocationID", -1);
		altitude = extras.getFloat("GeoLocationAltitude",  0.0f);
		// Keys match toBundle; parallax travels under GeoLocationDistance.
		parallax = extras.getFloat("GeoLocationDistance",  0.0f);
		country = extras.getString("GeoLocationCountry");
		if (country == null) country = "";
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setAltitude(float altitude) {
		this.altitude = altitude;
	}

	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public void setName(String name) {
		// Double quotes are stripped, e.g. Cerro "Alto" becomes Cerro Alto; null stays null.
		this.name = name != null ? name.replaceAll("\"","") : null;
	}

	public void setOffsetFromTime(long dateTimeMillis) {
		// Divides the zone's offset in milliseconds at the given instant by 3,600,000 to get
		// hours, so daylight saving in force then is captured; e.g. 19,800,000 ms gives 5.5.
		// Because getTimeZone prefers a set offset, the zone id is consulted only while the offset
		// is unset.
		timeZoneOffset = getTimeZone().getOffset(dateTimeMillis) / 3.6E06f;
		// Dropping the id freezes the location to this fixed offset, so later calls no longer
		// follow daylight-saving changes.
		if (timeZoneOffset > -12.0f && timeZoneOffset <= 14.0f) timezoneId = NO_TIMEZONE;
	}

	/**
	 * Sets the timezone offset for the GeoLocation
	 * @param offset float
	 */
	public void setTimeZoneOffset(float offset) {
		timeZoneOffset = offset;
		if (timeZoneOffset > -12.0f && timeZoneOffset <= 14.0f) timezoneId = NO_TIMEZONE;
	}

	/**
	 * Sets the timezone ID for the GeoLocation
	 * @param timezoneId String
	 */
	public void setTimezoneId(String timezoneId) {
		// Marking the offset unset makes getTimeZone resolve this id from now on.
		this.timezoneId = timezoneId;
		timeZoneOffset = -999.0f;
	}

	/**
	 * Sets the name from the geocoder's locality, falling back to the nearest known location.
	 * @param context Context
	 */
	public void updateNameFromGeocoder(Context context) {
		// Geocoder results are localized with the app's language setting.
		Locale loc = LanguageSetting.getLocale();
		Geocoder geocoder = new Geocoder(context, loc);

		List<Address> addresses = null;
		String locName = null;

		if (GeocoderUtils.isGeocoderAvailable(context)) {
			try {
				// Asks for up to five addresses; Geocoder takes latitude before longitude.
				addresses = geocoder.getFromLocation(this.getLatitudeForGeocoder(), this.getLongitudeForGeocoder(), 5);
			} catch (IOException e) {
				// On a geocoder I/O failure the name comes from the nearest database location
				// instead.
				lookupName(context);
				return;
			}
			if (addresses != null) {
				int n = 0;
				// Takes the first non-null locality in list order; an empty list leaves locName
				// null because the size check fails at once.
				do {
					if (addresses.size() > 0) {
						Address address = addresses.get(n);
						locName = address.getLocality();
						n++;
					}
				} while (n < addresses.size() && locName == null);
				if (locName != null) {
					this.setName(locName);
					return;
				}
			}
		}

		// Reached when no geocoder is available, it returned null, or no address had a locality.
		lookupName(context);
	}

	/**
	 * Writes the format readFromStream expects: the name is written twice to fill the second name
	 * slot, and the trailing boolean is always false. Any IOException is ignored.
	 */
	public void writeToStream(ObjectOutputStream oos) {
		try {
			oos.writeUTF(name);
			oos.writeUTF(name);
			oos.writeUTF(timezoneId);
			oos.writeFloat(longitude);
			oos.writeFloat(latitude);
			oos.writeBoolean(false);
		} catch (IOException e) {
		}
	}

	public GeoLocation copy() {
		// Built through the constructor and setters. setTimeZoneOffset with an in-range offset
		// resets the copy's id to NO_TIMEZONE, while an unset offset (-999) keeps the id.
		GeoLocation geoLocation = new GeoLocation(locationId, name, timezoneId, longitude, latitude);
		geoLocation.setTimeZoneOffset(timeZoneOffset);
		geoLocation.setAltitude(altitude);
		geoLocation.setCountry(country);
		geoLocation.setParallax(parallax);
		return geoLocation;
	}

	/**
	 * Copies this geo location into another one. The time zone offset is not copied.
	 * @param geoLocation GeoLocation
	 */
	public void copyInto(GeoLocation geoLocation) {
		geoLocation.locationId = this.locationId;
		geoLocation.name = this.name;
		geoLocation.timezoneId = this.timezoneId;
		geoLocation.longitude = this.longitude;
		geoLocation.latitude = this.latitude;
		geoLocation.altitude = this.altitude;
		geoLocation.parallax = this.parallax;
		geoLocation.country = this.country;
	}

	/**
	 * Tries to determine whether another GeoLocation is at the same location.
	 * @param o Object
	 * @return boolean
	 */
	public boolean isSameLocation(Object o) {
		// A non-GeoLocation argument throws ClassCastException; the same location means within 1
		// km under isNear and an equal zone id string.
		GeoLocation geoLocation2 = (GeoLocation) o;
		return (isNear(geoLocation2, 1.0f) && this.timezoneId.equals(geoLocation2.timezoneId));
	}

	public boolean isNearbySameTimezone(Object o) {
		GeoLocation geoLocation2 = (GeoLocation) o;
		return (isNear(geoLocation2, 0.05f) && this.timezoneId.equals(geoLocation2.timezoneId) && Math.abs(altitude - geoLocation2.altitude) > 100.0f);
	}

	public DateTimeZone getTimeZone() {
        // A set offset wins, e.g. 5.5 hours becomes a fixed zone of 19,800,000 ms.
        if (! isOffsetUnset()) {
            return DateTimeZone.forOffsetMillis((int) (timeZoneOffset * 3.6E06f));
        }
		try {
			// An id Joda-Time does not know, NO_TIMEZONE included, throws and falls back to UTC.
			return(DateTimeZone.forID(getTimezoneId()));
		} catch (Exception e) {
			return DateTimeZone.forID("UTC");
		}

	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Keys here must match readFromIntent; the offset is stored even when unset (-999).
	 */
	public Bundle toBundle() {
		Bundle extras = new Bundle();
		extras.putString("GeoLocationTimezoneID", timezoneId);
		extras.putFloat("GeoLocationLongitude", longitude);
		extras.putFloat("GeoLocationLatitude", latitude);
		extras.putFloat("GeoLocationTimeZoneOffsetFloat", timeZoneOffset);
		extras.putString("GeoLocationName", this.name);
		extras.putInt("GeoLocationID", locationId);
		extras.putFloat("GeoLocationAltitude",  altitude);
		extras.putFloat("GeoLocationDistance",  parallax);
		extras.putString("GeoLocationCountry", country);
		return extras;
	}

	@Override
	public boolean equals(Object o) {
		// Any other type or null is not equal; name, country and parallax are not compared.
		if (this == o) return true;
		if (!(o instanceof GeoLocation)) return false;
		GeoLocation geoLocation2 = (GeoLocation) o;
		// Floats are compared exactly, so coordinates that differ only by rounding are unequal;
		// isNear gives a tolerant comparison.
		return (this.longitude == geoLocation2.longitude) && (this.latitude == geoLocation2.latitude) && (this.timezoneId.equals(geoLocation2.timezoneId))
				&& (this.locationId == geoLocation2.locationId) && (this.altitude == geoLocation2.altitude) && (this.timeZoneOffset == geoLocation2.timeZoneOffset);
	}

	@Override
	public int hashCode() {
		// Only fields whose equality is exact under equals are hashed.
		return Objects.hash(timezoneId, locationId);
	}

    public String getCountry() {
        return country;
    }

    public float getAltitude() {
		return altitude;
	}

	public int getLocationId() {
		return locationId;
	}

	public float getLatitude() {
		return latitude;
	}

	public float getLatitudeForGeocoder() {
		return latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public float getLongitudeForGeocoder() {
		return longitude;
	}

	@Override
	public String toString() {
		return "GeoLocation{" +
				"timezoneID='" + timezoneId + '\'' +
				", longitude=" + longitude +
				", latitude=" + latitude +
				", timeZoneOffsetHrs=" + timeZoneOffset +
				", name='" + name + '\'' +
				", id=" + locationId +
				", elevation=" + altitude +
				", parallax=" + parallax +
				", country='" + country + '\'' +
				"} ";
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Field order must match the Parcel constructor.
		parcel.writeString(timezoneId);
		parcel.writeFloat(longitude);
		parcel.writeFloat(latitude);
		parcel.writeFloat(timeZoneOffset);
		parcel.writeString(name);
		parcel.writeInt(locationId);
		parcel.writeFloat(altitude);
		parcel.writeFloat(parallax);
		parcel.writeString(country);
	}

    public String getName() {
		return name;
    }

	public String formatLabel(Context context, boolean doLineBreak) {
		// The hemisphere comes from the sign, and degrees are truncated toward zero; e.g. latitude
		// -33.9 gives 33 with the S string, and 0.0 counts as N.
		int s1 = latitude >= 0.0f ? R.string.DirectionN : R.string.DirectionS;
		int la = (int) Math.abs(latitude);
		int s2 = longitude >= 0.0f ? R.string.DirectionE : R.string.DirectionW;
		int lo = (int) Math.abs(longitude);
		// The offset label is formatted for the clock's current date time, so a zone with daylight
		// saving shows the offset in effect then.
		long dateTime = ClockSettings.getInstance(context).getDateTime().getMillis();
		String timezone = TimeZoneAdapter.formatOffset(context, getTimeZone(), dateTime);
		String suffix = (doLineBreak ? "\n" : " ");
		// Longitude is printed before latitude, each padded to two digits. The name is cut to 25
		// by StringUtils.truncate and followed by a newline or a space.
		return String.format("%s" + suffix + "%2d°%s %2d°%s, %s",
				StringUtils.truncate(name, 25),
				lo, context.getString(s2), la, context.getString(s1), timezone);
	}

	public float getTimeZoneOffset() {
		return timeZoneOffset;
	}
}
