/*
 * Finds the next lunar eclipse after a date and stores its type, magnitudes and contact times. It
 * then turns that result into an event object and a visibility message, and carries all of it
 * through an Android Parcel. createVisibilityView calls findContacts, which steps through full
 * moons from MoonPhaseCalculator until one passes the eclipse test. That search fills every time
 * and magnitude field from one calculation. describeVisibility reads those fields, so a search
 * must have run first; it checks the Moon's altitude at each contact time for a GeoLocation and
 * may clear the visible flag.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.GeoLocation;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.events.CelestialEvent;
import com.sollazo.mobileobservatorypro.events.LunarEclipse;
import com.sollazo.mobileobservatorypro.events.LunarEclipsePenumbralEvent;
import com.sollazo.mobileobservatorypro.events.LunarEclipseTotalEvent;

import org.joda.time.DurationFieldType;

public class EclipseResult2
        implements Parcelable {

    /**
     * Android rebuilds instances from a Parcel through this CREATOR, which calls the protected
     * Parcel constructor; newArray only allocates an empty array.
     */
    public static final Creator<EclipseResult2> CREATOR = new Creator<EclipseResult2>() {
        @Override
        public EclipseResult2 createFromParcel(Parcel in) {
            return new EclipseResult2(in);
        }

        @Override
        public EclipseResult2[] newArray(int size) {
            return new EclipseResult2[size];
        }
    };
    /**
     * These four codes are compile-time constants, which is what lets the switch statements below
     * use these instance fields as case labels; type always holds one of them and starts at
     * noneCode.
     */
    private final int noneCode = 0;
    private final int partialCode = 1;
    private final int annularCode = 2;
    private final int totalCode = 3;
    private DatePosition maximum;
    private DatePosition firstContact;
    private DatePosition umbraStart;
    private DatePosition penumbraStart;
    private DatePosition penumbraEnd;
    private DatePosition umbraEnd;
    private DatePosition lastContact;
    private double umbraMagnitude;
    private double penumbraMagnitude;
    /**
     * Julian-day values td − lt and td + lt, from which firstContact and lastContact are built;
     * they are parceled along with the DatePositions.
     */
    private double firstContactTime;
    private double lastContactTime;
    private int type = noneCode;
    /**
     * Starts true, from either constructor, and is only ever set to false, by describeVisibility
     * when no visibility rule matches.
     */
    private boolean visible;

    public EclipseResult2() {
        visible = true;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: type, the seven DatePositions,
     * four doubles, then visible as a byte. Any change to one side must be mirrored on the other,
     * or every later field is misread.
     */
    protected EclipseResult2(Parcel in) {
        type = in.readInt();
        maximum = in.readParcelable(DatePosition.class.getClassLoader());
        firstContact = in.readParcelable(DatePosition.class.getClassLoader());
        umbraStart = in.readParcelable(DatePosition.class.getClassLoader());
        penumbraStart = in.readParcelable(DatePosition.class.getClassLoader());
        penumbraEnd = in.readParcelable(DatePosition.class.getClassLoader());
        umbraEnd = in.readParcelable(DatePosition.class.getClassLoader());
        lastContact = in.readParcelable(DatePosition.class.getClassLoader());
        umbraMagnitude = in.readDouble();
        penumbraMagnitude = in.readDouble();
        firstContactTime = in.readDouble();
        lastContactTime = in.readDouble();
        visible = in.readByte() != 0;
    }

    /**
     * Returns the maximum of the first qualifying full moon found from one day before baseDate
     * onward. As side effects it sets type, both magnitudes and the contact fields for that
     * eclipse.
     */
    private DatePosition findContacts(final DatePosition baseDate) {
        DatePosition localTime = baseDate.copy();
        localTime.addField(DurationFieldType.days(), -1);
        final MoonPhaseCalculator hlpMoon = new MoonPhaseCalculator();
        // The loop ends only through the return at the bottom, once a full moon classifies as
        // something other than noneCode; it has no other exit.
        while (true) {
            // compute next full moon, the search then goes on from 20 days later
            localTime = hlpMoon.computeMoonPhase(localTime, 0.5, true).copy();
            localTime.addField(DurationFieldType.days(), 20);
            // argument of latitude (maximum is when sin of argument is 0)
            // check if there is any chance for eclipse
            if (Math.abs(Math.sin(hlpMoon.getArgumentOfLatitude())) > 0.36) {
                continue;
            }
            // using data from moon phase calculator - sun
            // mean longitude
            final double sl = hlpMoon.getSunMeanLongitude();
            // earth eccentricity
            final double es = hlpMoon.getEarthEccentricity();
            // sun mean anomaly
            final double sm = hlpMoon.getSunAnomaly();

            // using data from moon phase calculator - moon
            // longitude
            final double ml = hlpMoon.getMoonTrueLongitude();
            // mean anomaly
            final double mm = hlpMoon.getMoonAnomaly();
            // longitude of the ascending node
            final double md = hlpMoon.getNodeLongitude();

            // value of julian date
            final double k = hlpMoon.getJulianDay();
            // #####################################
            // # maximum eclipse time
            // #####################################
            double td = k + (-0.4065 * Math.sin(mm) + 0.1727 * es * Math.sin(sm)
                    + 0.0161 * Math.sin(2 * mm) - 0.0097 * Math.sin(2 * ml)
                    + 0.0073 * es * Math.sin(mm - sm) - 0.005 * es * Math.sin(mm + sm)
                    - 0.0023 * Math.sin(mm - 2 * ml) + 0.0021 * es * Math.sin(2 * sm)
                    + 0.0012 * Math.sin(mm + 2 * ml) + 0.0006 * es * Math.sin(2 * mm + sm)
                    - 0.0004 * Math.sin(3 * mm) - 0.0003 * es * Math.sin(sm + 2 * ml)
                    + 0.0003 * Math.sin(sl) - 0.0002 * es * Math.sin(sm - 2 * ml)
                    - 0.0002 * es * Math.sin(2 * mm - sm) - 0.0002 * Math.sin(md));
            // Every contact time below is td plus or minus a half-duration, so this conversion
            // carries through to all of them.
            td = CelestialMath.toUniversalTime(td);
            // #####################################
            // # shadow radius correction
            // #####################################
            final double u_rm = 0.0046 * es * Math.cos(sm) + 0.0059 - 0.0182 * Math.cos(mm)
                    + 0.0004 * Math.cos(2 * mm) - 0.0005 * Math.cos(mm + sm);
            // penumbra radius
            final double pr = 1.571 + u_rm;
            // umbra radius
            final double ur = 1.0157 - u_rm;
            // radius for the total phase
            final double ee = 0.4707 - u_rm;

            // # +++++++++==========+++++++++
            final double eq1 = (0.207 * es * Math.sin(sm) + 0.0024 * es * Math.sin(2 * sm)
                    - 0.0392 * Math.sin(mm) + 0.0116 * Math.sin(2 * mm) - 0.0073 * es
                    * Math.sin(mm + sm) + 0.0067 * es * Math.sin(mm - sm) + 0.0118 * Math
                    .sin(2 * ml));
            final double eq2 = (5.2207 - 0.0048 * es * Math.cos(sm) + 0.0020 * es * Math
                    .cos(2 * sm) - 0.3299 * Math.cos(mm) - 0.0060 * es * Math.cos(mm + sm)
                    + 0.0041 * es * Math.cos(mm - sm));
            // gamma is eq1·cos(ml) + eq2·sin(ml), scaled by 1 − 0.0048·|cos ml|. Only |gamma| and
            // gamma² are used afterwards, so its sign affects neither the type nor the timing.
            final double gamma = (eq1 * Math.cos(ml) + eq2 * Math.sin(ml))
                    * (1.0 - 0.0048 * Math.abs(Math.cos(ml)));
            // # +++++++++==========+++++++++
            final double uma = (ur - Math.abs(gamma)) / 0.545;
            // Each magnitude is a shadow radius minus |gamma|, divided by 0.545. Example: ur =
            // 1.0, pr = 1.57 and gamma = 0.3 give uma ≈ 1.284 and pma ≈ 2.330; gamma = 1.2 gives
            // uma ≈ −0.367 and pma ≈ 0.679.
            final double pma =
                    (pr - Math.abs(gamma)) / 0.545;
            // umbral and penumbral magnitudes
            umbraMagnitude = uma;
            penumbraMagnitude = pma;
            // With the numbers above, uma ≈ 1.284 gives totalCode, uma ≈ 0.367 (gamma = 0.8) gives
            // annularCode, and uma ≈ −0.367 with pma ≈ 0.679 gives partialCode. Only these
            // branches assign type, so when uma is exactly 0, or uma < 0 and pma <= 0, type keeps
            // its current value.
            if (uma > 0 && uma < 1) {
                type = annularCode;
            } else if (uma >= 1) {
                type = totalCode;
            } else if (uma < 0 && pma > 0) {
                type = partialCode;
            }

            // A noneCode result skips this block, and the loop moves on to the next full moon.
            if (type != noneCode) {
                // Each half-duration is sqrt(radius² − gamma²)·a_rate in days, so it can be added
                // to or taken from td. Example: pr = 1.57, gamma = 0.3 and cos(mm) = 0 give a_rate
                // ≈ 0.0763 and lt ≈ 0.118 days, about 2.8 hours either side of the maximum.
                final double a_rate = 1.0 / (24.0 * (0.5458 + 0.04 * Math.cos(mm)));

                // Each root is real only when its radius is at least |gamma|: pma > 0 ensures this
                // for lt and uma > 0 for Lu. For Lp, uma >= 1 means ur − |gamma| >= 0.545, which
                // equals ur − ee, so ee >= |gamma|. Lp is used only in the total case.
                final double lt = Math.sqrt(pr * pr - gamma * gamma) * a_rate;
                final double Lu = Math.sqrt(ur * ur - gamma * gamma) * a_rate;
                final double Lp = Math.sqrt(ee * ee - gamma * gamma) * a_rate;

                // eclipse time recalculation
                switch (type) {
                    // Partial: only the outer contacts are set, and the umbra and penumbra fields
                    // are not assigned here.
                    case partialCode:
                        // only partial
                        firstContactTime = td - lt;
                        lastContactTime = td + lt;
                        break;
                    // Adds the umbral interval td ± Lu to the outer contacts.
                    case annularCode:
                        // partial and annular
                        firstContactTime = td - lt;
                        lastContactTime = td + lt;
                        umbraStart = JulianDateUtil.withTime(td - Lu, baseDate);
                        umbraEnd = JulianDateUtil.withTime(td + Lu, baseDate);
                        break;
                    // Also sets penumbraStart and penumbraEnd from Lp, which is shorter than Lu
                    // because ee is 0.545 smaller than ur, so this interval lies inside the umbral
                    // one.
                    case totalCode:
                        // total eclipse
                        firstContactTime = td - lt;
                        lastContactTime = td + lt;
                        umbraStart = JulianDateUtil.withTime(td - Lu, baseDate);
                        umbraEnd = JulianDateUtil.withTime(td + Lu, baseDate);
                        penumbraStart = JulianDateUtil.withTime(td - Lp, baseDate);
                        penumbraEnd = JulianDateUtil.withTime(td + Lp, baseDate);
                        break;
                }
                // All DatePositions are built from Julian-day values with baseDate; the maximum is
                // returned, and the caller compares it with its date window.
                maximum = JulianDateUtil.withTime(td, baseDate);
                firstContact = JulianDateUtil.withTime(firstContactTime, baseDate);
                lastContact = JulianDateUtil.withTime(lastContactTime, baseDate);
                return maximum;
            }
        }
    }

    public DatePosition getPenumbraStart() {
        return penumbraStart;
    }

    public DatePosition getPenumbraEnd() {
        return penumbraEnd;
    }

    public DatePosition getFirstContact() {
        return firstContact;
    }

    public DatePosition getUmbraStart() {
        return umbraStart;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public DatePosition getLastContact() {
        return lastContact;
    }

    public DatePosition getUmbraEnd() {
        return umbraEnd;
    }

    public DatePosition getMaximum() {
        return maximum;
    }

    public DatePosition getEventDate() {
        return maximum;
    }

    /**
     * Runs a new findContacts search from `from`, which overwrites this object's fields. It
     * returns an event only when the found maximum is not after from + horizon units of field b
     * and is not on the same day as `from`. Otherwise it returns null.
     */
    public CelestialEvent createVisibilityView(Context context, DatePosition from, double horizon) {
        // Because findContacts rewrites this object's fields, the event built below wraps the
        // eclipse that was just found.
        DatePosition day = findContacts(from);
        DatePosition limit = from.copy();
        // The cast truncates horizon, e.g. 30.9 gives a limit 30 days after from.
        limit.addField(DurationFieldType.days(), (int) horizon);
        // Accepts a maximum no later than the limit's date, unless CelestialObject.isWithinDays
        // reports it within one day of from.
        if (!day.isAfterDateOf(limit) && !CelestialObject.isWithinDays(from, day, 1)) {
            // After findContacts, type is partialCode, annularCode or totalCode: partialCode maps
            // to the penumbral event, annularCode to LunarEclipse and totalCode to the total
            // event.
            switch (type) {
                case partialCode:
                    return new LunarEclipsePenumbralEvent(context, this);
                case annularCode:
                    return new LunarEclipse(context, this);
                case totalCode:
                    return new LunarEclipseTotalEvent(context, this);
                default:
                    return new LunarEclipseTotalEvent(context, this);
            }
        }
        return null;
    }

    public double getPenumbraMagnitude() {
        return penumbraMagnitude;
    }

    public double getUmbraMagnitude() {
        return umbraMagnitude;
    }

    /**
     * Needs a completed findContacts, and the umbra and penumbra fields as well for annular and
     * total types. Each stored time is rebuilt at location, Moon2 gives the Moon's position, and
     * computePositionFromPoint projects it into c. A moment counts as visible when the altitude
     * exceeds Moon2's horizon altitude.
     */
    public String describeVisibility(final Context context, final GeoLocation location) {
        Moon2 moon = new Moon2();

        // One Coordinates object is reused for every moment, so each altitude is read into a
        // boolean before the next computePositionFromPoint call overwrites it.
        Coordinates c = new Coordinates();

        DatePosition first = new DatePosition(firstContact, location);
        Coordinates p1 = moon.getPosition(first);
        CelestialMath.computePositionFromPoint(first, p1, c, ObjectCoordinatesManager.defaultRenderer);
        boolean firstVisible = c.getAltitude() > moon.getHorizonAltitude();

        DatePosition last = new DatePosition(lastContact, location);
        Coordinates p2 = moon.getPosition(last);
        CelestialMath.computePositionFromPoint(last, p2, c, ObjectCoordinatesManager.defaultRenderer);
        boolean lastVisible = c.getAltitude() > moon.getHorizonAltitude();

        DatePosition max = new DatePosition(maximum, location);
        Coordinates p3 = moon.getPosition(max);
        CelestialMath.computePositionFromPoint(max, p3, c, ObjectCoordinatesManager.defaultRenderer);
        boolean maxVisible = c.getAltitude() > moon.getHorizonAltitude();

        // When all three of first contact, maximum and last contact are above the horizon, the
        // type does not matter.
        if (firstVisible && maxVisible && lastVisible) {
            return context.getString(R.string.CompleteEclipseVisible);
        }

        // Within each type, every rule looks at a pair of moments in the eclipse's order, and the
        // first rule that matches returns its message. Example for partial: first contact below
        // the horizon and maximum above gives "visible only after" the first penumbral contact.
        switch (type) {
            case partialCode:
                if (!firstVisible && maxVisible) {
                    return context.getString(R.string.EclipseOnlyVisibleAfter,
                            context.getString(R.string.firstContactPenumbra));
                }

                if (!maxVisible && lastVisible) {
                    return context.getString(R.string.EclipseOnlyVisibleAfter,
                            context.getString(R.string.maximumEclipse));
                }

                // Example: first contact visible but maximum below the horizon gives "visible only
                // before" the maximum; this also covers first and last visible with the maximum
                // below.
                if (firstVisible && !maxVisible) {
                    return context.getString(R.string.EclipseOnlyVisibleBefore,
                            context.getString(R.string.maximumEclipse));
                }

                if (maxVisible && !lastVisible) {
                    return context.getString(R.string.EclipseOnlyVisibleBefore,
                            context.getString(R.string.lastContactPenumbra));
                }
                break;
            // Annular adds the umbral start and end, giving five moments in order: first contact,
            // umbra start, maximum, umbra end, last contact.
            case annularCode:
                DatePosition firstUmbra = new DatePosition(umbraStart, location);
                p1 = moon.getPosition(firstUmbra);
                CelestialMath.computePositionFromPoint(firstUmbra, p1, c, ObjectCoordinatesManager.defaultRenderer);
                boolean firstUmbraVisible = c.getAltitude() > moon.getHorizonAltitude();

                DatePosition lastUmbra = new DatePosition(umbraEnd, location);
                p2 = moon.getPosition(lastUmbra);
                CelestialMath.computePositionFromPoint(lastUmbra, p2, c, ObjectCoordinatesManager.defaultRenderer);
                boolean lastUmbraVisible = c.getAltitude() > moon.getHorizonAltitude();

                if (!firstVisible && firstUmbraVisible) {
                    return context.getString(R.string.EclipseOnlyVisibleAfter,
                            context.getString(R.string.firstContactPenumbra));
                }

                if (!firstUmbraVisible && maxVisible) {
                    return context.getString(R.string.EclipseOnlyVisibleAfter,
                            context.getString(R.string.firstContactUmbra));
                }

                if (!maxVisible && lastUmbraVisible) {
                    return context.getString(R.string.EclipseOnlyVisibleAfter,
                            context.getString(R.string.maximumEclipse));
                }

                // The after-rules above run from earliest to latest; the before-rules below are
                // tried only when none of them matched.
                if (!lastUmbraVisible && lastVisible) {
                    return context.getString(R.string.EclipseOnlyVisibleAfter,
                            context.getString(R.string.lastContactUmbra));
                }

                if (firstVisible && !firstUmbraVisible) {
                    return context.getString(R.string.EclipseOnlyVisibleBefore,
                            context.getString(R.string.firstContactUmbra));
                }

                if (firstUmbraVisible && !maxVisible) {
                    return context.getString(R.string.EclipseOnlyVisibleBefore,
                            context.getString(R.string.maximumEclipse));
                }

                if (maxVisible && !lastUmbraVisible) {
                    return context.getString(R.string.EclipseOnlyVisibleBefore,
                            context.getString(R.string.lastContactUmbra));
                }

                if (lastUmbraVisible && !lastVisible) {
                    return context.getString(R.string.EclipseOnlyVisibleBefore,
                            context.getString(R.string.lastContactPenumbra));
                }

                break;
            // Total adds penumbraStart and penumbraEnd between the umbral bounds and the maximum;
            // the messages name these two moments the start and end of the total phase.
            case totalCode:
                firstUmbra = new DatePosition(umbraStart, location);
                p1 = moon.getPosition(firstUmbra);
                CelestialMath.computePositionFromPoint(firstUmbra, p1, c, ObjectCoordinatesManager.defaultRenderer);
                firstUmbraVisible = c.getAltitude() > moon.getHorizonAltitude();

                lastUmbra = new DatePosition(umbraEnd, location);
                p2 = moon.getPosition(lastUmbra);
                CelestialMath.computePositionFromPoint(lastUmbra, p2, c, ObjectCoordinatesManager.defaultRenderer);
                lastUmbraVisible = c.getAltitude() > moon.getHorizonAltitude();

                DatePosition firstPenumbral = new DatePosition(penumbraStart, location);
                Coordinates pp1 = moon.getPosition(firstPenumbral);
                CelestialMath.computePositionFromPoint(firstPenumbral, pp1, c,
                        ObjectCoordinatesManager.defaultRenderer);
                boolean firstPenumbralVisible = c.getAltitude() > moon.getHorizonAltitude();

                DatePosition lastPenumbral = new DatePosition(penumbraEnd, location);
                Coordinates pp2 = moon.getPosition(lastPenumbral);
                CelestialMath.computePositionFromPoint(lastPenumbral, pp2, c,
                        ObjectCoordinatesManager.defaultRenderer);
                boolean lastPenumbralVisible = c.getAltitude() > moon.getHorizonAltitude();

                if (!firstVisible && firstUmbraVisible) {
                    return context.getString(R.string.EclipseOnlyVisibleAfter,
                            context.getString(R.string.firstContactPenumbra));
                }

                if (!firstUmbraVisible && firstPenumbralVisible) {
                    return context.getString(R.string.EclipseOnlyVisibleAfter,
                            context.getString(R.string.firstContactUmbra));
                }

                if (!firstPenumbralVisible && maxVisible) {
                    return context.getString(R.string.EclipseOnlyVisibleAfter,
                            context.getString(R.string.startTotalPhase));
                }

                if (!maxVisible && lastPenumbralVisible) {
                    return context.getString(R.string.EclipseOnlyVisibleAfter,
                            context.getString(R.string.maximumEclipse));
                }

                if (!lastPenumbralVisible && lastUmbraVisible) {
                    return context.getString(R.string.EclipseOnlyVisibleAfter,
                            context.getString(R.string.endTotalPhase));
                }

                if (!lastUmbraVisible && lastVisible) {
                    return context.getString(R.string.EclipseOnlyVisibleAfter,
                            context.getString(R.string.lastContactUmbra));
                }

                // The before-rules for total are tried from the latest pair of moments back to the
                // earliest, unlike the annular case.
                if (lastUmbraVisible && !lastVisible) {
                    return context.getString(R.string.EclipseOnlyVisibleBefore,
                            context.getString(R.string.lastContactPenumbra));
                }

                if (lastPenumbralVisible && !lastUmbraVisible) {
                    return context.getString(R.string.EclipseOnlyVisibleBefore,
                            context.getString(R.string.lastContactUmbra));
                }

                if (maxVisible && !lastPenumbralVisible) {
                    return context.getString(R.string.EclipseOnlyVisibleBefore,
                            context.getString(R.string.endTotalPhase));
                }

                if (firstPenumbralVisible && !maxVisible) {
                    return context.getString(R.string.EclipseOnlyVisibleBefore,
                            context.getString(R.string.maximumEclipse));
                }

                if (firstUmbraVisible && !firstPenumbralVisible) {
                    return context.getString(R.string.EclipseOnlyVisibleBefore,
                            context.getString(R.string.startTotalPhase));
                }

                if (firstVisible && !firstUmbraVisible) {
                    return context.getString(R.string.EclipseOnlyVisibleBefore,
                            context.getString(R.string.firstContactUmbra));
                }

                break;
        }
        // Reached when no rule matched, e.g. every checked moment is below the horizon. This is
        // the only place visible is cleared, and nothing in this class sets it back to true.
        visible = false;
        return context.getString(R.string.EclipseNotVisible);
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * The write order must match the Parcel constructor; visible is written as the byte 1 or 0,
     * since the constructor reads it back as a byte compared against 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeParcelable(maximum, flags);
        dest.writeParcelable(firstContact, flags);
        dest.writeParcelable(umbraStart, flags);
        dest.writeParcelable(penumbraStart, flags);
        dest.writeParcelable(penumbraEnd, flags);
        dest.writeParcelable(umbraEnd, flags);
        dest.writeParcelable(lastContact, flags);
        dest.writeDouble(umbraMagnitude);
        dest.writeDouble(penumbraMagnitude);
        dest.writeDouble(firstContactTime);
        dest.writeDouble(lastContactTime);
        dest.writeByte((byte) (visible ? 1 : 0));
    }
}
