/*
 * Finds the next solar eclipse from a given time, works out how it looks from one observer
 * location, and shows the result as a table or a sentence; it is also passed between Android
 * components as a Parcelable. createRenderer sets the order of work. First searchEclipse steps
 * through lunar phases to set referenceTime, gamma, magnitude and visibilityState. Then
 * computeContacts finds the maximum and the contact times by stepping the Sun and Moon discs, and
 * sets eclipseKind, durations, obscuration and the visibility flags. The sun and moon fields,
 * together with sunRadius, moonRadius and separation, are shared scratch state that each
 * computeGeometry call overwrites.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.GeoLocation;
import com.sollazo.mobileobservatorypro.InfoItemList;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.events.CelestialEvent;
import com.sollazo.mobileobservatorypro.events.EventFactory2;
import com.sollazo.mobileobservatorypro.events.SolarEclipseAnnularEvent;
import com.sollazo.mobileobservatorypro.events.SolarEclipseItem;
import com.sollazo.mobileobservatorypro.events.SolarEclipsePartialEvent;
import com.sollazo.mobileobservatorypro.events.SolarEclipseTotalEvent;
import com.sollazo.mobileobservatorypro.table.TableView;

import org.joda.time.DurationFieldType;

public class EclipseResult implements Parcelable {
    /**
     * Rebuilds instances from a Parcel through the protected constructor, as Android's Parcelable
     * contract requires.
     */
    public static final Creator<EclipseResult> CREATOR = new Creator<EclipseResult>() {
        @Override
        public EclipseResult createFromParcel(Parcel source) {
            return new EclipseResult(source);
        }

        @Override
        public EclipseResult[] newArray(int size) {
            return new EclipseResult[size];
        }
    };
    private final int kindAnnular = 3;
    private final int kindHybrid = 5;
    private final int kindNone = 0;
    private final int kindPartial = 2;
    private final int kindTotal = 4;
    /**
     * Local geometry class set by computeContacts: 0 when the discs never overlap, 2 for a partial
     * overlap, 3 when the Moon's disc is smaller than the Sun's at maximum, and 4 when it is not
     * smaller; showTable and describe switch on these literals.
     */
    private int eclipseKind = 0;
    /**
     * Set in searchEclipse from the anomalies, the eccentricity and the Moon's true longitude; its
     * size drives the partial, central and subtype tests there, and its sign drives
     * getHemisphereName.
     */
    private double gamma;
    private DatePosition lastContactTime;
    /**
     * Partial eclipses get the linear estimate from the gamma limit in searchEclipse; central ones
     * get the Moon/Sun radius ratio from computeRatio.
     */
    private double magnitude;
    /**
     * Reused by every computation; in this class getRadius, getAltitudeAt and getObserverLatitude
     * are always read after a getPosition call on the same object.
     */
    private Moon2 moon = new Moon2();
    private double moonRadius;
    private double obscuration = 0.0d;
    /**
     * For a partial eclipse, the fraction of the Sun's diameter covered at maximum; for a central
     * one, the Moon/Sun radius ratio. It is fed to obscurationArea and printed by describe.
     */
    private double phaseRatio;
    /**
     * Contact and maximum times found by computeContacts; null until it runs, and totalStartTime
     * and totalEndTime stay null unless eclipseKind is 3 or 4.
     */
    private DatePosition firstContactTime;
    private DatePosition maxTime;
    private double eclipseDuration;
    /**
     * The five visibility flags record whether the Sun passed the altitude test in computeContacts
     * at first contact, start of the central phase, maximum, end of the central phase and last
     * contact; each is only ever set to true.
     */
    private boolean endVisible = false;
    /**
     * Corrected eclipse time from searchEclipse; it is the fallback for the time getters and the
     * base of the maximum search.
     */
    private DatePosition referenceTime;
    private boolean maxVisible = false;
    /**
     * sunRadius, moonRadius and separation are written by each computeGeometry call and read by
     * the contact loops right after it, so those loops depend on calling computeGeometry before
     * each test.
     */
    private double separation;
    private boolean startVisible = false;
    private SunBody2 sun = new SunBody2();
    private double sunRadius;
    private boolean totalEndVisible = false;
    private DatePosition totalEndTime;
    private double totalityDuration;
    private boolean totalStartVisible = false;
    private DatePosition totalStartTime;
    /**
     * Set by searchEclipse: 1 once a candidate lies inside the gamma limit, then 2 for partial, or
     * for central cases 4, replaced by 3 or 5 by the u tests; createRenderer maps it to the event
     * type.
     */
    private int visibilityState = 0;
    /**
     * Starts true and is cleared by computeContacts in three cases: no maximum is found, the discs
     * never touch, or neither outer contact passes the altitude test.
     */
    private boolean visible = true;

    public EclipseResult() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; sun and moon are not in the
     * parcel, so a restored object gets fresh ones from the field initialisers.
     */
    protected EclipseResult(Parcel in) {
        visibilityState = in.readInt();
        eclipseKind = in.readInt();
        referenceTime = (DatePosition) in.readParcelable(DatePosition.class.getClassLoader());
        maxTime = (DatePosition) in.readParcelable(DatePosition.class.getClassLoader());
        firstContactTime = (DatePosition) in.readParcelable(DatePosition.class.getClassLoader());
        lastContactTime = (DatePosition) in.readParcelable(DatePosition.class.getClassLoader());
        totalStartTime = (DatePosition) in.readParcelable(DatePosition.class.getClassLoader());
        totalEndTime = (DatePosition) in.readParcelable(DatePosition.class.getClassLoader());
        totalityDuration = in.readDouble();
        eclipseDuration = in.readDouble();
        magnitude = in.readDouble();
        phaseRatio = in.readDouble();
        gamma = in.readDouble();
        startVisible = in.readByte() != 0;
        totalStartVisible = in.readByte() != 0;
        maxVisible = in.readByte() != 0;
        totalEndVisible = in.readByte() != 0;
        endVisible = in.readByte() != 0;
        sunRadius = in.readDouble();
        moonRadius = in.readDouble();
        separation = in.readDouble();
        obscuration = in.readDouble();
        visible = in.readByte() != 0;
    }

    private boolean isMaxVisible() {
        return maxVisible;
    }

    private double computeRatio() {
        // Uses a GeoLocation whose two numeric coordinates are zero instead of the observer's, so
        // the ratio depends only on referenceTime; a Moon radius 1.03 times the Sun's gives 1.03.
        GeoLocation ourGeoLocation = new GeoLocation("", "NOTIMEZONE", 0.0f, 0.0f);

        // Copies referenceTime so setting the location does not alter the stored time.
        DatePosition localObservationTime = referenceTime.copy();
        localObservationTime.setGeoLocation(ourGeoLocation);

        sun.getPosition(localObservationTime);
        moon.getPosition(localObservationTime);
        double solarRadius = sun.getRadius();
        return moon.getRadius() / solarRadius;
    }

    private void computeGeometry(DatePosition localDateTim) {
        // Separation uses the Moon's raw position, but the Moon radius comes from getAltitudeAt
        // applied to the altitude of the position converted by computePositionFromPoint.
        Coordinates moonPos = moon.getPosition(localDateTim);
        Coordinates sunPos = sun.getPosition(localDateTim);
        Coordinates convertedMoonPos = new Coordinates();
        CelestialMath.computePositionFromPoint(localDateTim, moonPos, convertedMoonPos, ObjectCoordinatesManager.defaultRenderer);

        // Both radii are scaled by 1/7200 and converted from degrees to radians; the contact tests
        // compare them directly with separation, so all three must stay in one angular unit.
        this.sunRadius = Math.toRadians(sun.getRadius() / 7200.0d);
        this.moonRadius = Math.toRadians(moon.getAltitudeAt(convertedMoonPos.getAltitude()) / 7200.0d);
        this.separation = CoordinateMath.centralAngleOf(moonPos, sunPos);
    }

    /**
     * Starts one day before referenceTime at the observer's location and takes the moment of the
     * event from EventFactory2 as the maximum; a null event leaves maxTime null, which
     * computeContacts treats as not visible.
     */
    private void searchMaxTime(Context context, GeoLocation geoLocation) {
        DatePosition searchStartTime = referenceTime.copy();
        searchStartTime.addField(DurationFieldType.days(), -1);
        searchStartTime.setGeoLocation(geoLocation);
        CelestialEvent eclipse = EventFactory2.createEvent(37, 0, context, moon, new SunBody2(), searchStartTime, 10.0d, null);
        maxTime = eclipse == null ? null : eclipse.getMoment();
    }

    /**
     * Steps forward through lunar phases until one passes the eclipse tests, then sets
     * referenceTime, gamma, magnitude and visibilityState and returns referenceTime; the loop has
     * no other exit.
     */
    private DatePosition searchEclipse(DatePosition timeOfSearch) {
        sun.setComputing(false);
        moon.setComputing(false);
        DatePosition datePosition = timeOfSearch.copy();
        datePosition.addField(DurationFieldType.days(), -1);
        MoonPhaseCalculator moonPhaseCalculator = new MoonPhaseCalculator();
        while (true) {
            // Each pass takes the phase the calculator finds from the cursor and then moves the
            // cursor 20 days past it, so the next pass starts from a later date.
            datePosition = moonPhaseCalculator.computeMoonPhase(datePosition, 0.0d, true).copy();
            datePosition.addField(DurationFieldType.days(), 20);
            // Skips phases where |sin F| of the argument of latitude exceeds 0.36, that is, where
            // the Moon is too far from a node: F = 30° gives 0.5 and is skipped, while F = 15°
            // gives about 0.26 and is tested.
            if (!(Math.abs(Math.sin(moonPhaseCalculator.getArgumentOfLatitude())) > 0.36d)) {
                double moonTrueLongitude = moonPhaseCalculator.getMoonTrueLongitude();
                double sunMeanLongitude = moonPhaseCalculator.getSunMeanLongitude();
                double sunAnomaly = moonPhaseCalculator.getSunAnomaly();
                double moonAnomaly = moonPhaseCalculator.getMoonAnomaly();
                double earthEccentricity = moonPhaseCalculator.getEarthEccentricity();
                double nodeLongitude = moonPhaseCalculator.getNodeLongitude();
                double julianDay = moonPhaseCalculator.getJulianDay();

                // correction added to the Julian day of the phase
                double term = -0.4075d * Math.sin(moonAnomaly) + 0.1721d * earthEccentricity * Math.sin(sunAnomaly)
                        + 0.0161d * Math.sin(2.0d * moonAnomaly) - 0.0097d * Math.sin(2.0d * moonTrueLongitude)
                        + 0.0073d * earthEccentricity * Math.sin(moonAnomaly - sunAnomaly) - 0.005d * earthEccentricity * Math.sin(moonAnomaly + sunAnomaly)
                        - 0.0023d * Math.sin(moonAnomaly - 2.0d * moonTrueLongitude)
                        + 0.0021d * earthEccentricity * Math.sin(2.0d * sunAnomaly) + 0.0012d * Math.sin(moonAnomaly + 2.0d * moonTrueLongitude)
                        + 0.0006d * earthEccentricity * Math.sin(2.0d * moonAnomaly + sunAnomaly) - 0.0004d * Math.sin(3.0d * moonAnomaly)
                        - 0.0003d * earthEccentricity * Math.sin(sunAnomaly + 2.0d * moonTrueLongitude)
                        + 0.0003d * Math.sin(sunMeanLongitude) - 0.0002d * earthEccentricity * Math.sin(sunAnomaly - 2.0d * moonTrueLongitude)
                        - 0.0002d * earthEccentricity * Math.sin(2.0d * moonAnomaly - sunAnomaly) - 0.0002d * Math.sin(nodeLongitude);

                // Only this corrected day feeds referenceTime; the calculator's own Julian day is
                // not used after this.
                double newJulianDay = julianDay + term;

                // gamma combines periodic terms in the anomalies and eccentricity, weighted by the
                // cos and sin of the Moon's true longitude, then scaled by 1 - 0.0048·|cos|; only
                // its absolute value is tested below.
                gamma = ((0.2070d * earthEccentricity * Math.sin(sunAnomaly) + 0.0024d * earthEccentricity * Math.sin(2.0d * sunAnomaly)
                        - 0.0392d * Math.sin(moonAnomaly) + 0.0116d * Math.sin(2.0d * moonAnomaly)
                        - 0.0073d * earthEccentricity * Math.sin(moonAnomaly + sunAnomaly) + 0.0067d * earthEccentricity * Math.sin(moonAnomaly - sunAnomaly)
                        + 0.0118d * Math.sin(2.0d * moonTrueLongitude)) * Math.cos(moonTrueLongitude)
                        + (5.2207d - 0.0048d * earthEccentricity * Math.cos(sunAnomaly) + 0.0020d * earthEccentricity * Math.cos(2.0d * sunAnomaly)
                        - 0.3299d * Math.cos(moonAnomaly) - 0.0060d * earthEccentricity * Math.cos(moonAnomaly + sunAnomaly)
                        + 0.0041d * earthEccentricity * Math.cos(moonAnomaly - sunAnomaly)) * Math.sin(moonTrueLongitude))
                        * (1.0d - Math.abs(Math.cos(moonTrueLongitude)) * 0.0048d);

                // u is a small correction that mostly follows -0.0182·cos M'; limit = 1.5433 + u
                // bounds |gamma| for any eclipse, so u = 0.0059 gives limit 1.5492.
                double uParamas = (0.0059d + (0.0046d * earthEccentricity * Math.cos(sunAnomaly)) - (0.0182d * Math.cos(moonAnomaly)) + (0.0004d * Math.cos(2.0d * moonAnomaly)) - (0.0005d * Math.cos(moonAnomaly + sunAnomaly)));
                double limit = 1.5433d + uParamas;

                // When |gamma| exceeds limit the state is left unchanged and the loop moves on to
                // the next phase.
                if (Math.abs(gamma) <= limit) {
                    this.visibilityState = 1;
                }

                if (this.visibilityState != 0) {
                    // The corrected Julian day is converted to universal time and combined with
                    // the search time by JulianDateUtil.withTime.
                    referenceTime = JulianDateUtil.withTime(CelestialMath.toUniversalTime(newJulianDay), timeOfSearch);
                    // Because |gamma| is already within limit here, this branch is taken for
                    // |gamma| ≤ 0.9972 (central), and the else branch handles partial eclipses.
                    if (!(Math.abs(gamma) > 0.9972d) || !(Math.abs(gamma) <= limit)) {
                        magnitude = computeRatio();

                        if (0.9972d < Math.abs(gamma) && Math.abs(gamma) < 0.9972d + Math.abs(uParamas)) {
                            this.visibilityState = 4;
                        }

                        if (Math.abs(gamma) <= 0.9972d) {
                            this.visibilityState = 4;
                        }

                        // u chooses the central subtype. Above 0.0047 it gives 3. Between 0 and
                        // 0.0047 it gives 5 when u < 0.00464·sqrt(1 - gamma²), else 3. u ≤ 0 or
                        // exactly 0.0047 keeps 4. For gamma 0.5 the bound is about 0.00402, so u =
                        // 0.003 gives 5 and u = 0.0045 gives 3.
                        if (uParamas > 0.0047d) {
                            this.visibilityState = 3;
                        } else if (uParamas > 0.0d && uParamas < 0.0047d) {
                            if (uParamas < Math.sqrt(1.0d - (gamma * gamma)) * 0.00464d) {
                                this.visibilityState = 5;
                            } else {
                                this.visibilityState = 3;
                            }
                        }
                    } else {
                        // Partial magnitude falls linearly from the limit: with u = 0.0059 (limit
                        // 1.5492) and |gamma| = 1.2, magnitude = 0.3492 / 0.5579 ≈ 0.626.
                        this.magnitude = ((limit - Math.abs(gamma)) / ((uParamas * 2.0d) + 0.5461d));
                        this.visibilityState = 2;
                    }
                    return referenceTime;
                }
            }
        }
    }

    /**
     * For the observer at geoLocation, finds maximum, the outer contacts and, for central kinds,
     * the inner contacts. It sets eclipseKind, phaseRatio, durations, the altitude flags,
     * obscuration and visible, and relies on referenceTime already set by searchEclipse.
     */
    private void computeContacts(Context context, GeoLocation geoLocation) {
        phaseRatio = 0.0d;
        Coordinates tempCoord = new Coordinates();

        searchMaxTime(context, geoLocation);

        // With no maximum nothing else is computed; the times stay null, so the getters fall back
        // to referenceTime.
        if (maxTime == null) {
            visible = false;
            return;
        }

        DatePosition localDateTime = maxTime.copy();
        localDateTime.setGeoLocation(geoLocation);

        computeGeometry(localDateTime);

        // Classifies by the disc geometry at maximum: no overlap, partial overlap, or one disc
        // inside the other. For sunRadius 1, moonRadius 1.05 and separation 0.5, the middle case
        // gives phaseRatio = (2.05 - 0.5) / 2 = 0.775.
        if (separation >= sunRadius + moonRadius) {
            visible = false;
            eclipseKind = 0;
            return;
        } else if (separation > Math.abs(sunRadius - moonRadius)) {
            eclipseKind = 2;
            phaseRatio = ((moonRadius + sunRadius) - separation) / (2.0d * sunRadius);
        } else {
            // For the inside case, phaseRatio is the radius ratio; for kind 4 it is at least 1, so
            // obscurationArea returns 100.
            eclipseKind = moonRadius < sunRadius ? 3 : 4;
            phaseRatio = moonRadius / sunRadius;
        }

        DatePosition dateTimeToView = maxTime.copy();
        dateTimeToView.setGeoLocation(geoLocation);
        // Walks back in steps of 5 seconds from maximum until the discs separate; the stored time
        // is one step past the first separated one, within 10 seconds of the contact.
        do {
            computeGeometry(dateTimeToView);
            dateTimeToView.addField(DurationFieldType.seconds(), -5);
        } while (separation < sunRadius + moonRadius);
        firstContactTime = dateTimeToView.copy();

        dateTimeToView = maxTime.copy();
        dateTimeToView.setGeoLocation(geoLocation);
        // Mirror of the backward walk, stepping forward 5 seconds at a time until the discs
        // separate.
        do {
            computeGeometry(dateTimeToView);
            dateTimeToView.addField(DurationFieldType.seconds(), 5);
        } while (separation < sunRadius + moonRadius);
        lastContactTime = dateTimeToView.copy();
        // Durations are in hours: 7,200,000 ms between the contacts gives 2.0.
        eclipseDuration = (lastContactTime.getMillis() - firstContactTime.getMillis()) / ((double) 3600000);

        // Each key time is tested separately: its flag is set when the Sun's converted altitude at
        // that time exceeds sun.getObserverLatitude().
        dateTimeToView = firstContactTime.copy();
        dateTimeToView.setGeoLocation(geoLocation);
        Coordinates sunPos = sun.getPosition(dateTimeToView);
        CelestialMath.computePositionFromPoint(dateTimeToView, sunPos, tempCoord, ObjectCoordinatesManager.defaultRenderer);
        if (tempCoord.getAltitude() > sun.getObserverLatitude()) {
            startVisible = true;
        }

        dateTimeToView = maxTime.copy();
        dateTimeToView.setGeoLocation(geoLocation);
        sunPos = sun.getPosition(dateTimeToView);
        CelestialMath.computePositionFromPoint(dateTimeToView, sunPos, tempCoord, ObjectCoordinatesManager.defaultRenderer);
        if (tempCoord.getAltitude() > sun.getObserverLatitude()) {
            maxVisible = true;
        }

        dateTimeToView = lastContactTime.copy();
        dateTimeToView.setGeoLocation(geoLocation);
        sunPos = sun.getPosition(dateTimeToView);
        CelestialMath.computePositionFromPoint(dateTimeToView, sunPos, tempCoord, ObjectCoordinatesManager.defaultRenderer);
        if (tempCoord.getAltitude() > sun.getObserverLatitude()) {
            endVisible = true;
        }

        // Inner contacts are searched only for kinds 3 and 4; these walks use |sunRadius -
        // moonRadius| as the threshold instead of the sum.
        if (eclipseKind > 2) {
            // start and end of the central phase
            dateTimeToView = maxTime.copy();
            dateTimeToView.setGeoLocation(geoLocation);
            do {
                computeGeometry(dateTimeToView);
                dateTimeToView.addField(DurationFieldType.seconds(), -5);
            } while (separation < Math.abs(sunRadius - moonRadius));
            totalStartTime = dateTimeToView.copy();

            dateTimeToView = maxTime.copy();
            dateTimeToView.setGeoLocation(geoLocation);
            do {
                computeGeometry(dateTimeToView);
                dateTimeToView.addField(DurationFieldType.seconds(), 5);
            } while (separation < Math.abs(sunRadius - moonRadius));
            totalEndTime = dateTimeToView.copy();
            // Same hour unit as eclipseDuration.
            totalityDuration = (totalEndTime.getMillis() - totalStartTime.getMillis()) / ((double) 3600000);

            dateTimeToView = totalStartTime.copy();
            dateTimeToView.setGeoLocation(geoLocation);
            sunPos = sun.getPosition(dateTimeToView);
            CelestialMath.computePositionFromPoint(dateTimeToView, sunPos, tempCoord, ObjectCoordinatesManager.defaultRenderer);
            if (tempCoord.getAltitude() > sun.getObserverLatitude()) {
                totalStartVisible = true;
            }

            dateTimeToView = totalEndTime.copy();
            dateTimeToView.setGeoLocation(geoLocation);
            sunPos = sun.getPosition(dateTimeToView);
            CelestialMath.computePositionFromPoint(dateTimeToView, sunPos, tempCoord, ObjectCoordinatesManager.defaultRenderer);
            if (tempCoord.getAltitude() > sun.getObserverLatitude()) {
                totalEndVisible = true;
            }
        }

        obscuration = obscurationArea(sunRadius, moonRadius, phaseRatio);

        // visible stays true if either outer contact passed the altitude test; otherwise it is
        // cleared, even when maximum passed.
        if (startVisible || endVisible) {
            return;
        }

        visible = false;
    }

    /**
     * Returns the percentage of disc r1's area covered by disc r2, rebuilding the centre distance
     * from percentage; any percentage of 1 or more counts as full coverage.
     */
    private double obscurationArea(double r1, double r2, double percentage) {
        double area;

        if (percentage >= 1.0d) {
            area = 100.0d;
        } else {
            // distance between the centres of the two discs
            double d = ((1.0d - (percentage * 2.0d)) * r1) + r2;
            // With a partial ratio p = (r1 + r2 - s) / (2·r1), the line above gives back s; with
            // an annular ratio p = r2/r1 it gives r1 - r2. This clamp forces any disc lying wholly
            // inside r1 to internal tangency.
            if (r2 < r1 && Math.abs(d + r2) < r1) {
                d = r1 - r2;
            }
            double r1sqrt = r1 * r1;
            double r2sqrt = r2 * r2;
            // Lens area as two circular segments. chordDistance is the distance from r1's centre
            // to the common chord, and alpha and phi are the central angles. For r1 = r2 = 1 and d
            // = 1 this gives chordDistance 0.5, both angles 2.094, and area 2·1.228·0.5/π ≈ 39.1%.
            // At d = r1 - r2, alpha is 0 and phi is 2π, giving (r2/r1)²·100, for example 90.25%
            // for a ratio of 0.95.
            double chordDistance = (r1sqrt - r2sqrt + d * d) / (d * 2.0d);
            double alpha = Math.acos(chordDistance / r1) * 2.0d;
            double phi = Math.acos((d - chordDistance) / r2) * 2.0d;
            area = ((alpha - Math.sin(alpha)) * r1sqrt + r2sqrt * (phi - Math.sin(phi))) * 0.5d * 100.0d / (r1sqrt * Math.PI);
        }

        return area;
    }

    /**
     * Adds nothing unless maximum passed the altitude test in computeContacts.
     */
    public void showTable(Context context, LinearLayout linearLayout) {
        if (!isMaxVisible()) {
            return;
        }

        InfoItemList fields = new InfoItemList(context);
        InfoItemList values = new InfoItemList(context);

        TableView tableView = new TableView(context, null);
        tableView.setPadding(4, 4, 4, 4);
        tableView.setCellGravity(1);

        // Rows are labelled by fields and addressed from 1 in cells[row][0], so the cell indices
        // must follow the label order above; kinds other than 2, 3 and 4 add the table without
        // calling setData.
        switch (eclipseKind) {
            case 2: {
                fields.addHtmlItem(context.getString(R.string.FirstContact));
                fields.addHtmlItem(context.getString(R.string.MaximumEclipse));
                fields.addHtmlItem(context.getString(R.string.LastContact));
                fields.addHtmlItem(context.getString(R.string.Duration));
                fields.addHtmlItem(context.getString(R.string.MaxObscuration));

                values.addHtmlItem(context.getString(R.string.EmptyString));

                tableView.setVerticalFieldPadding(1);
                tableView.setData(fields, values, R.style.TextViewNormal, R.style.TextViewSmall, null, null);

                tableView.setRowHorizonBackground(sun, firstContactTime, 1);
                tableView.cells[1][0].setTextAltAzDetail(sun, firstContactTime, 0);

                tableView.setRowHorizonBackground(sun, maxTime, 2);
                tableView.cells[2][0].setTextAltAzDetail(sun, maxTime, 0);

                tableView.setRowHorizonBackground(sun, lastContactTime, 3);
                tableView.cells[3][0].setTextAltAzDetail(sun, lastContactTime, 0);

                tableView.cells[4][0].setTextHMSDuration(eclipseDuration);
                tableView.cells[5][0].setTextValueWithUnit(obscuration, 1, "%");
                break;
            }
            case 3: {
                fields.addHtmlItem(context.getString(R.string.FirstContact));
                fields.addHtmlItem(context.getString(R.string.SecondContact));
                fields.addHtmlItem(context.getString(R.string.MaximumEclipse));
                fields.addHtmlItem(context.getString(R.string.ThirdContact));
                fields.addHtmlItem(context.getString(R.string.LastContact));
                fields.addHtmlItem(context.getString(R.string.DurationAnnular));
                fields.addHtmlItem(context.getString(R.string.Duration));
                fields.addHtmlItem(context.getString(R.string.MaxObscuration));

                values.addHtmlItem(context.getString(R.string.EmptyString));

                tableView.setVerticalFieldPadding(1);
                tableView.setData(fields, values, R.style.TextViewNormal, R.style.TextViewSmall, null, null);

                // This case passes a new SunBody2 to the table instead of the shared sun field.
                SunBody2 sun = new SunBody2();

                tableView.setRowHorizonBackground(sun, firstContactTime, 1);
                tableView.cells[1][0].setTextAltAzDetail(sun, firstContactTime, 0);

                tableView.setRowHorizonBackground(sun, totalStartTime, 2);
                tableView.cells[2][0].setTextAltAzDetail(sun, totalStartTime, 0);

                tableView.setRowHorizonBackground(sun, maxTime, 3);
                tableView.cells[3][0].setTextAltAzDetail(sun, maxTime, 0);

                tableView.setRowHorizonBackground(sun, totalEndTime, 4);
                tableView.cells[4][0].setTextAltAzDetail(sun, totalEndTime, 0);

                tableView.setRowHorizonBackground(sun, lastContactTime, 5);
                tableView.cells[5][0].setTextAltAzDetail(sun, lastContactTime, 0);

                // Row 6 holds the central-phase length and row 7 the whole eclipse, both in hours.
                tableView.cells[6][0].setTextHMSDuration(totalityDuration);

                tableView.cells[7][0].setTextHMSDuration(eclipseDuration);
                tableView.cells[8][0].setTextValueWithUnit(obscuration, 1, "%");
                break;
            }
            case 4: {
                fields.addHtmlItem(context.getString(R.string.FirstContact));
                fields.addHtmlItem(context.getString(R.string.StartTotalPhase));
                fields.addHtmlItem(context.getString(R.string.MaximumEclipse));
                fields.addHtmlItem(context.getString(R.string.EndTotalPhase));
                fields.addHtmlItem(context.getString(R.string.LastContact));
                fields.addHtmlItem(context.getString(R.string.DurationTotality));
                fields.addHtmlItem(context.getString(R.string.Duration));
                fields.addHtmlItem(context.getString(R.string.MaxObscuration));

                values.addHtmlItem(context.getString(R.string.EmptyString));

                tableView.setVerticalFieldPadding(1);
                tableView.setData(fields, values, R.style.TextViewNormal, R.style.TextViewSmall, null, null);

                tableView.setRowHorizonBackground(sun, firstContactTime, 1);
                tableView.cells[1][0].setTextAltAzDetail(sun, firstContactTime, 0);

                tableView.setRowHorizonBackground(sun, totalStartTime, 2);
                tableView.cells[2][0].setTextAltAzDetail(sun, totalStartTime, 0);

                tableView.setRowHorizonBackground(sun, maxTime, 3);
                tableView.cells[3][0].setTextAltAzDetail(sun, maxTime, 0);

                tableView.setRowHorizonBackground(sun, totalEndTime, 4);
                tableView.cells[4][0].setTextAltAzDetail(sun, totalEndTime, 0);

                tableView.setRowHorizonBackground(sun, lastContactTime, 5);
                tableView.cells[5][0].setTextAltAzDetail(sun, lastContactTime, 0);

                tableView.cells[6][0].setTextHMSDuration(totalityDuration);

                tableView.cells[7][0].setTextHMSDuration(eclipseDuration);
                tableView.cells[8][0].setTextValueWithUnit(obscuration, 1, "%");
                break;
            }
        }

        linearLayout.addView(tableView);
    }

    /**
     * Time getters fall back to referenceTime while their time is null, as happens before
     * computeContacts runs or when no maximum was found.
     */
    public DatePosition getFirstContact() {
        return firstContactTime == null ? referenceTime : firstContactTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public DatePosition getLastContact() {
        return lastContactTime == null ? referenceTime : lastContactTime;
    }

    public DatePosition getReferenceTime() {
        return referenceTime;
    }

    public DatePosition getMaxTime() {
        return maxTime == null ? referenceTime : maxTime;
    }

    public DatePosition getDefaultTime() {
        return referenceTime;
    }

    /**
     * Runs the full search from localDateTime and returns null when the eclipse falls after
     * localDateTime plus timeRange units of field b, or on the same day.
     */
    public CelestialEvent createRenderer(Context context, DatePosition localDateTime, double timeRange) {
        // The order is required: computeContacts starts its maximum search from the referenceTime
        // that searchEclipse sets.
        searchEclipse(localDateTime);
        computeContacts(context, localDateTime.getGeoLocation());

        DatePosition localDateTimeResult;
        localDateTimeResult = localDateTime.copy();
        // The window end is a whole number of days: a timeRange of 10.9 is truncated to 10.
        localDateTimeResult.addField(DurationFieldType.days(), (int) timeRange);

        if (referenceTime.isAfterDateOf(localDateTimeResult) || CelestialObject.isWithinDays(localDateTime, referenceTime, 1)) {
            return null;
        }

        // visibilityState picks the event: 2 partial, 3 annular, 5 SolarEclipseTotalEvent, and 4
        // or any other value SolarEclipseItem.
        switch (visibilityState) {
            case 2:
                return new SolarEclipsePartialEvent(context, this);

            case 3:
                return new SolarEclipseAnnularEvent(context, this);

            case 4:
                return new SolarEclipseItem(context, this);

            case 5:
                return new SolarEclipseTotalEvent(context, this);

            default:
                break;
        }

        return new SolarEclipseItem(context, this);
    }

    public int getHemisphereName() {
        // Splits on gamma at ±0.2: for example, 0.5 gives northern, -0.1 equatorial and -0.5
        // southern.
        return gamma > 0.2d ? R.string.northernHemisphere : Math.abs(gamma) <= 0.2d ? R.string.equatorialRegion : R.string.southernHemisphere;
    }

    public double getMagnitude() {
        return magnitude;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must stay in step with the Parcel constructor; booleans go as single bytes,
        // 1 for true.
        dest.writeInt(visibilityState);
        dest.writeInt(eclipseKind);
        dest.writeParcelable(referenceTime, flags);
        dest.writeParcelable(maxTime, flags);
        dest.writeParcelable(firstContactTime, flags);
        dest.writeParcelable(lastContactTime, flags);
        dest.writeParcelable(totalStartTime, flags);
        dest.writeParcelable(totalEndTime, flags);
        dest.writeDouble(totalityDuration);
        dest.writeDouble(eclipseDuration);
        dest.writeDouble(magnitude);
        dest.writeDouble(phaseRatio);
        dest.writeDouble(gamma);
        dest.writeByte((byte) (startVisible ? 1 : 0));
        dest.writeByte((byte) (totalStartVisible ? 1 : 0));
        dest.writeByte((byte) (maxVisible ? 1 : 0));
        dest.writeByte((byte) (totalEndVisible ? 1 : 0));
        dest.writeByte((byte) (endVisible ? 1 : 0));
        dest.writeDouble(sunRadius);
        dest.writeDouble(moonRadius);
        dest.writeDouble(separation);
        dest.writeDouble(obscuration);
        dest.writeByte((byte) (visible ? 1 : 0));
    }

    /**
     * Builds a leading space, a visibility sentence and a summary of the maximum time, phaseRatio
     * and obscuration; several partial-visibility cases instead return one localised sentence
     * early, without the space or the summary.
     */
    public String describe(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" ");

        if (!startVisible && !endVisible) {
            stringBuilder.append(context.getString(R.string.EclipseNotVisible));
            return stringBuilder.toString();
        }

        if (startVisible && endVisible) {
            stringBuilder.append(context.getString(R.string.CompleteEclipseVisible));
            stringBuilder.append(" ");
        } else {
            // Only one outer contact passed the test here. When the start is hidden but maximum
            // (kind 2) or the central-phase start (kinds 3 and 4) is visible, the text appends
            // "only visible after first contact" and continues to the summary.
            switch (eclipseKind) {
                case 2:
                    if (startVisible || !maxVisible) {
                        if (!maxVisible && endVisible) {
                            return context.getString(R.string.EclipseOnlyVisibleAfter, context.getString(R.string.maximumEclipse));
                        }

                        if (maxVisible && !endVisible) {
                            return context.getString(R.string.EclipseOnlyVisibleBefore, context.getString(R.string.lastContact));
                        }

                        if (startVisible && !maxVisible) {
                            return context.getString(R.string.EclipseOnlyVisibleBefore, context.getString(R.string.maximumEclipse));
                        }
                    } else {
                        stringBuilder.append(context.getString(R.string.EclipseOnlyVisibleAfter, context.getString(R.string.firstContact)));
                    }
                    break;

                case 3:
                case 4:
                    // Checks run in contact order and the first match returns: with the start and
                    // the central-phase start hidden but maximum visible, the text says visible
                    // only after the second contact.
                    if (startVisible || !totalStartVisible) {
                        if (!totalStartVisible && maxVisible) {
                            return context.getString(R.string.EclipseOnlyVisibleAfter, context.getString(R.string.secondContact));
                        }

                        if (!maxVisible && totalEndVisible) {
                            return context.getString(R.string.EclipseOnlyVisibleAfter, context.getString(R.string.maximumEclipse));
                        }

                        if (!totalEndVisible && endVisible) {
                            return context.getString(R.string.EclipseOnlyVisibleAfter, context.getString(R.string.thirdContact));
                        }

                        if (totalEndVisible && !endVisible) {
                            return context.getString(R.string.EclipseOnlyVisibleBefore, context.getString(R.string.lastContact));
                        }

                        if (maxVisible && !totalEndVisible) {
                            return context.getString(R.string.EclipseOnlyVisibleBefore, context.getString(R.string.thirdContact));
                        }

                        if (totalStartVisible && !maxVisible) {
                            return context.getString(R.string.EclipseOnlyVisibleBefore, context.getString(R.string.maximumEclipse));
                        }

                        if (startVisible && !totalStartVisible) {
                            return context.getString(R.string.EclipseOnlyVisibleBefore, context.getString(R.string.secondContact));
                        }
                    } else {
                        stringBuilder.append(context.getString(R.string.EclipseOnlyVisibleAfter, context.getString(R.string.firstContact)));
                    }
                    break;
            }
        }

        stringBuilder.append(" ");


        String formattedTime = SkyTimeFormatter.getInstance(context, maxTime).formatShortTime(maxTime.getDateTime());


        // phaseRatio is formatted with 2 and obscuration with 0 as the precision argument.
        String formattedRatio = SkyFormatter.formatNumber(phaseRatio, 2);
        String formattedObscuration = SkyFormatter.formatWithSuffix(obscuration, 0, "%");

        // eclipseKind picks the localised type name inserted into the same summary template; any
        // other value adds nothing.
        switch (eclipseKind) {
            case 0:
                stringBuilder.append(context.getString(R.string.NoEclipseAtYourLocation));
                break;

            case 2:
                stringBuilder.append(context.getString(R.string.SolarEclipseAtYourLocation,
                        context.getString(R.string.solarEclipsePartial), formattedTime, formattedRatio, formattedObscuration));
                break;

            case 3:
                stringBuilder.append(context.getString(R.string.SolarEclipseAtYourLocation,
                        context.getString(R.string.solarEclipseAnnular), formattedTime, formattedRatio, formattedObscuration));
                break;

            case 4:
                stringBuilder.append(context.getString(R.string.SolarEclipseAtYourLocation, context.getString(R.string.solarEclipseTotal),
                        formattedTime, formattedRatio, formattedObscuration));
                break;


        }
        return stringBuilder.toString();
    }

    public boolean isVisible() {
        return visible;
    }
}
