/*
 * Wraps an ArtificialSatellite orbit as a sky object, copying the orbit's RA, Dec and distance
 * into equatorialPosition each time one of the update paths runs. update(date) feeds the orbit the
 * base class's observerOffset and also copies the result into topocentricPosition. updateFromOrbit
 * and fillPosition pass an explicit ObserverSite instead. getPositionAt runs a longer private path
 * that also turns the orbit's ground position into relativePosition. Display and magnitude queries
 * read whatever state the last update left, so one of these must run first; rise, set and
 * bounding-box queries return fixed events, and most other getters forward to the orbit.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.activities.CelestialPageFactory.ObjectCategory;
import com.sollazo.mobileobservatorypro.callbacks.DisplayInfo;
import com.sollazo.mobileobservatorypro.callbacks.TextOutput;
import com.sollazo.mobileobservatorypro.database.StarDatabaseHelper;
import com.sollazo.mobileobservatorypro.draw.TextProgressBar;
import com.sollazo.mobileobservatorypro.events.EventFactory2;
import com.sollazo.mobileobservatorypro.events.EventList;
import com.sollazo.mobileobservatorypro.events.EventTableBuilder;
import com.sollazo.mobileobservatorypro.planetary.ObserverSite;
import com.sollazo.skyview.EventRecorder;

public class ArtificialSatellite2 extends SolarSystemBody {
    /**
     * -0.5667° converted once to radians (about -0.00989 rad); getRefractionAngle returns it
     * unchanged.
     */
    private final double refractionAngle = Math.toRadians(-0.5667d);
    EventRecorder recorder = new EventRecorder();
    private ArtificialSatellite orbit;
    /** Geocentric position of the satellite and its place seen from the observer. */
    private Coordinates geoPosition;
    /**
     * Filled by computeDestinationPoint in updatePosition, then used there as the input point of
     * offsetCoordinate.
     */
    private Coordinates destinationPoint;
    /** The observer's place of the last update. */
    private final ObserverSite location = new ObserverSite();

    /**
     * Allocates the four Coordinates that the update methods later overwrite in place.
     */
    public ArtificialSatellite2( Context context, ArtificialSatellite satellite) {
        super(satellite.getDesignation());
        this.orbit = satellite;
        this.equatorialPosition = new Coordinates();
        this.relativePosition = new Coordinates();
        this.geoPosition = new Coordinates();
        this.destinationPoint = new Coordinates();
    }

    /**
     * Allocates the same positions as the other constructor, which updatePosition writes into.
     */
    public ArtificialSatellite2( ArtificialSatellite satellite) {
        super(satellite.getDesignation());
        this.orbit = satellite;
        this.equatorialPosition = new Coordinates();
        this.relativePosition = new Coordinates();
        this.geoPosition = new Coordinates();
        this.destinationPoint = new Coordinates();
    }

    /**
     * Backs copy(): the base state comes from super(other), and the orbit field takes the result
     * of the orbit's own copy().
     */
    private ArtificialSatellite2( ArtificialSatellite2 other) {
        super(other);
        try {
            this.orbit = other.orbit.copy();
        } catch ( Exception e) {
        }
    }

    // Turns the satellite's ground position into a position relative to the observer's location
    private void updatePosition( DatePosition jd, double jdd) {
        // Order matters: the base state and the observer site are refreshed for jd before the
        // orbit is advanced, and the orbit must be advanced before its RA, Dec, distance and
        // position are read below.
        super.updateState(jd);
        this.location.update(jd);
        this.orbit.updatePosition(jd, null);
        Coordinates vector = this.equatorialPosition;
        ArtificialSatellite orbit = this.orbit;
        vector.setEquatorial(orbit.getRa(), this.orbit.getDec(), this.orbit.getDistanceMeters());
        // geoPosition now refers to the object getPosition returned, so the three edits below
        // change that object in place; no copy is made here.
        this.geoPosition = this.orbit.getPosition();
        Coordinates coordinates = this.geoPosition;
        // Subtracting apparent sidereal time and then negating leaves the first component as
        // (sidereal time − first); the third component is then scaled by the caller's jdd factor.
        coordinates.first -= CelestialMath.getApparentSiderealTime(jd);
        Coordinates coordinates2 = this.geoPosition;
        coordinates2.first *= -1.0d;
        coordinates2.third *= jdd;
        // Mean obliquity for julianDay, narrowed to float before it goes to
        // computeDestinationPoint.
        float kCoeff = ( float) Obliquity.meanObliquity(this.julianDay);
        Coordinates coordinates3 = this.geoPosition;
        CelestialMath.computeDestinationPoint(coordinates3.first, coordinates3.second, coordinates3.third, kCoeff, this.destinationPoint);
        // The observer's longitude is shifted by π before the offset is applied; the result lands
        // in relativePosition, which is then normalized.
        CoordinateMath.offsetCoordinate(this.location.getLongitude() + Math.PI, this.location.getLatitude(), this.location.getHeight(), this.destinationPoint, this.relativePosition);
        this.relativePosition.normalize();
    }

    @Override
    public String getLocalizedName( Context context) {
        return this.orbit.getShortName();
    }

    @Override
    public double getBrightnessOffset() {
        return 0.0d;
    }

    @Override
    public Symbol getObjectType() {
        return Symbol.Comet;
    }

    /**
     * Angle between the satellite's equatorial direction and the Sun's topocentric equatorial
     * direction for observerOffset, both turned into Cartesian vectors; a negative result is
     * raised by π/2, so -0.2 becomes about 1.371.
     */
    @Override
    public double getPhaseAngle() {
        Coordinates equ = new Coordinates();
        SunPositionCache.getSunTopoEqu(this.observerOffset, equ);
        double dist = CoordinateMath.angleBetweenVectors(CoordinateMath.toCartesian(this.equatorialPosition), CoordinateMath.toCartesian(equ));
        return dist < 0.0d ? dist + 1.5707963267948966d : dist;
    }

    @Override
    public void fillInfoRows( Context context,  TextOutput output,  DatePosition date) {
        output.clearText();
        getPosition(date);
        Constellation constellation = StarDatabaseHelper.Companion.getConstellationOf(context, this);
        output.replaceHtml(0, Html.fromHtml(getName(context)));
        // The orbit's getDistanceMeters value, formatted as km/mi for row 1.
        double dist = getDistance();
        output.replaceHtml(1, Html.fromHtml(context.getString(R.string.Distance) + " " + SkyFormatter.formatDistanceKmMi(context, dist)));
        Spanned radecStr = SkyFormatter.formatRaDec(getPositionFor(date).toDegrees());
        float mag = getMagnitude();
        double ref;
        // getPriority returns 450 in this class, so ref comes from getEarthDistance unless a
        // subclass overrides getPriority.
        if (getPriority() == 1) {
            Coordinates distancePoint = new Coordinates();
            CelestialMath.computePositionFromPoint(date, getRawPosition(), distancePoint, ObjectCoordinatesManager.defaultRenderer);
            ref = distancePoint.getRadius();
        } else {
            ref = getEarthDistance();
        }
        // getDiameterFactor returns -1 here, so fof is -1/3600 and the diameter text below is not
        // appended.
        double fof = getDiameterFactor(ref) / 3600.0d;
        // Magnitude is shown only inside (-30, 30); a satellite whose orbit is not visible reports
        // 99 and gets the RA/Dec alone.
        if (mag > -30.0f && mag < 30.0f) {
            output.replaceHtml(2, radecStr);
            output.appendHtml(2, Html.fromHtml(context.getString(R.string.mag) + "=" + SkyFormatter.formatNumber( mag, 1)));
            if (fof > 0.0d) {
                output.appendHtml(2, Html.fromHtml("&nbsp;" + context.getString(R.string.DiameterHeader) + "=" + SkyFormatter.formatAngle(fof, 1)));
            }
        } else {
            output.replaceHtml(2, radecStr);
        }
        Coordinates position = new Coordinates();
        // Row 3 uses a fresh horizontal position from the fallback renderer; row 4 names the
        // constellation looked up at the top.
        CelestialMath.computePositionFromPoint(date, getPosition(date), position, ObjectCoordinatesManager.fallbackRenderer);
        output.replaceHtml(3, Html.fromHtml(String.valueOf(SkyFormatter.formatAzAltHtml(position.toDegrees()))));
        output.replaceHtml(4, Html.fromHtml(constellation.getEnglishName() + " (" + constellation.getShortName() + ")"));
    }

    @Override
    public float getMaxDistance() {
        return 100.0f;
    }

    @Override
    public float getMagnitudeLimit( DisplayInfo displayInfo) {
        return 0.0f;
    }

    @Override
    public SkyEvent computeRiseEvent( DatePosition jd) {
        // Rise, set and both bounding boxes return a SkyEvent with every time field at -9999999;
        // only the fourth argument differs (rise 0, large box 1, set 2, small box 3).
        return new SkyEvent(-9999999.0d, -9999999.0d, -9999999.0d, 0, 0);
    }

    @Override
    public Coordinates getCoordinates() {
        // T counts Julian centuries from JD 2451545.0; at that date T is 0 and the result is
        // (281.02°, 61.45°, 0) in radians, and after one century it is 281.02 − 0.033 + 0.276 =
        // 281.263 and 61.45 − 0.005 + 0.107 = 61.552.
        double T = (this.julianDay - 2451545.0d) / 36525.0d;
        return new Coordinates(281.02d - (T * 0.033d) + (0.276d * T), (61.45d - (0.005d * T)) + (0.107d * T), 0.0d).toRadians();
    }

    @Override
    public SkyEvent computeSetEvent( DatePosition date) {
        return new SkyEvent(-9999999.0d, -9999999.0d, -9999999.0d, 2, 0);
    }

    @Override
    public double getPhaseFraction() {
        return 0.0d;
    }

    @Override
    public double getAlbedo() {
        return 0.0d;
    }

    @Override
    public double getExtinction( double mass, double zenithExtinction, double temperature) {
        return 0.0d;
    }

    @Override
    public void update( DatePosition date) {
        super.update(date);
        // Uses currentDate set by super.update and passes no observer site; updateFromOrbit
        // passes one.
        this.orbit.updatePosition(this.observerOffset, null);
        Coordinates vector = this.equatorialPosition;
        ArtificialSatellite orbit = this.orbit;
        vector.setEquatorial(orbit.getRa(), this.orbit.getDec(), this.orbit.getDistanceMeters());
        // geoPosition is kept as the orbit returned it; the sidereal-time and observer adjustments
        // happen only in updatePosition.
        this.geoPosition = this.orbit.getPosition();
        // the orbit's ra and dec are already seen from the date's place
        this.topocentricPosition.copyFrom(vector);
    }

    /**
     * Same orbit read-out as update, but with an explicit observer and without touching
     * topocentricPosition; fillPosition relies on it.
     */
    public void updateFromOrbit( DatePosition date, ObserverSite observer) {
        super.updateState(date);
        this.orbit.updatePosition(date, observer);
        Coordinates vector = this.equatorialPosition;
        ArtificialSatellite orbit = this.orbit;
        vector.setEquatorial(orbit.getRa(), this.orbit.getDec(), this.orbit.getDistanceMeters());
        this.geoPosition = this.orbit.getPosition();
    }

    @Override
    public ObjectCategory getDetailsScreen() {
        return ObjectCategory.ArtificialSatellite;
    }

    @Override
    public ArtificialSatellite2 copy() {
        return new ArtificialSatellite2(this);
    }

    public double getApogee() {
        return this.orbit.getHeightKm();
    }

    @Override
    public SkyEvent getSmallBoundingBox( DatePosition date) {
        return new SkyEvent(-9999999.0d, -9999999.0d, -9999999.0d, 3, 0);
    }

    public double getVelocity() {
        return this.orbit.getVelocity();
    }

    @Override
    public CatalogObject getDescriptor() {
        return this.orbit;
    }

    public double getDistance() {
        return this.orbit.getDistanceMeters();
    }

    /** The height above the Earth (AU), which the calendar shows as the distance. */
    @Override
    public double getEarthDistance() {
        // Divides by 1.495978707e8 km per AU, so a 400 km height gives about 2.67e-6.
        return getApogee() / 1.495978707E08;
    }

    @Override
    public EventTableBuilder createEventProvider( Context context,  DatePosition date) {
        EventTableBuilder builder = new EventTableBuilder(context, date, this);
        builder.addPositionRows();
        builder.addEquatorialRows();
        builder.addMagnitudeRows();
        return builder;
    }

    public double getInclination() {
        return this.orbit.getInclination();
    }

    @Override
    public byte getKind() {
        return ( byte) 2;
    }

    @Override
    public String getSummary( Context context) {
        return "<small>" + this.orbit.getShortName() + "</small>";
    }

    public float getSize() {
        return this.orbit.getSizeScale();
    }

    @Override
    public float getRadiusLimit() {
        return 30.0f;
    }

    public int getRevolutionCount() {
        return this.orbit.getOrbitNumber();
    }

    public double getMeanAnomaly() {
        return this.orbit.getMeanAnomaly();
    }

    public double getEccentricity() {
        return this.orbit.getEccentricity();
    }

    /**
     * Runs the full private update for date and jdd and returns the equatorialPosition field
     * itself, so the returned object changes on the next update.
     */
    public Coordinates getPositionAt( DatePosition date, double jdd) {
        updatePosition(date, jdd);
        return this.equatorialPosition;
    }

    @Override
    public SkyEvent getLargeBoundingBox( DatePosition date) {
        return new SkyEvent(-9999999.0d, -9999999.0d, -9999999.0d, 1, 0);
    }

    public void fillPosition( DatePosition date,  Coordinates equ,  ObserverSite observer) {
        updateFromOrbit(date, observer);
        // Copies the three components out, so the caller's equ does not share this object's field.
        equ.set(this.equatorialPosition.first, this.equatorialPosition.second, this.equatorialPosition.third);
    }

    /** NORAD catalogue number of the satellite. */
    public int getNoradNumber() {
        return this.orbit.getNoradId();
    }

    /** Height of the perigee in km. */
    public double getPerigee() {
        return this.orbit.getPerigeeKm();
    }

    /** Semi-major axis of the orbit in km, from the perigee height and the eccentricity. */
    public double getSemiMajorAxis() {
        // Example: perigee 400 km and eccentricity 0.1 give (400 + 6378.135) / 0.9 ≈ 7531.3 km; an
        // eccentricity of 1 divides by zero.
        return (this.orbit.getPerigeeKm() + 6378.135) / (1 - this.orbit.getEccentricity());
    }

    @Override
    public EventList getEvents( Context context,  DatePosition date, boolean fastCalculation,  TextProgressBar progressBar) {
        // ds is both the progress bar maximum (15) and the span passed to computeEvents together
        // with the argument 2.
        double ds = 15.0d;
        progressBar.setMax((int) ds);
        EventList eventList = new EventList(fastCalculation);
        // A cancelled object returns null rather than the empty list, so callers must handle null.
        if (this.cancelled) {
            return null;
        }
        eventList.addAll(EventFactory2.computeEvents(context, this, 2,  date, ds, progressBar));
        return eventList;
    }

    public boolean isVisible() {
        return this.orbit.isVisible();
    }

    // Size-based magnitude corrected for distance and phase angle
    @Override
    public float getMagnitude() {
        if (!this.orbit.isVisible()) {
            return 99.0f;
        }
        double pa = getPhaseAngle();
        // m = (size − 15) + 5·log10(distance) − 2.5·log10(sin pa + (π − pa)·cos pa); at pa = π/2
        // the last term is log10(1) = 0, so size 5 at distance 1000 gives −10 + 15 = 5, and as pa
        // nears π the log argument nears 0 and the magnitude grows without bound.
        return ( float) (((double) ((this.orbit.getSizeScale() - 15.0f) + (5.0d * Math.log10(getDistance())))) - (Math.log10((Math.cos(pa) * (Math.PI - pa)) + Math.sin(pa)) * 2.5d));
    }

    @Override
    public double getDiameterFactor( double ref) {
        return -1.0d;
    }

    @Override
    public String toString() {
        return "ArtificialSatellite";
    }

    @Override
    public double getRefractionAngle() {
        return this.refractionAngle;
    }

    @Override
    public int getPriority() {
        return 450;
    }

    @Override
    public int getImageResource( DatePosition jd,  Context context) {
        // Uses the orbit's getTypeText result, called with a null Context, as the image resource.
        return this.orbit.getTypeText(null);
    }
}
