package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;
import java.nio.IntBuffer;
import com.sollazo.mobileobservatorypro.table.TableView;
import com.sollazo.mobileobservatorypro.events.EventTableBuilder;
import com.sollazo.mobileobservatorypro.events.EventList;
import com.sollazo.mobileobservatorypro.draw.TextProgressBar;
import com.sollazo.mobileobservatorypro.callbacks.TextOutput;
import com.sollazo.mobileobservatorypro.callbacks.DisplayInfo;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.activities.CelestialPageFactory;
import com.sollazo.mobileobservatorypro.InfoItemList;
import android.graphics.Bitmap;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;

/**
 * A body of the solar system whose position follows from a heliocentric series (VSOP87 L, B, R
 * sums for the planets, orbital elements for comets and minor planets). update() sets the date,
 * subclasses fill the heliocentric position; from it the geocentric ecliptic, equatorial and
 * topocentric positions follow, and the phase angle, elongation, magnitude and apparent size.
 */
public abstract class SolarSystemBody extends CelestialObject {

    /** The bodies that have an ID10SolarSystem identifier, in identifier order. */
    public enum BodyType {
        Sun(0, R.string.Sun, R.drawable.small_image_sun),
        Moon(1, R.string.Moon, R.drawable.image_moon_full_small),
        Mercury(2, R.string.Mercury, R.drawable.image_mercury),
        Venus(3, R.string.Venus, R.drawable.small_image_venus),
        Mars(4, R.string.Mars, R.drawable.small_image_mars),
        Jupiter(5, R.string.Jupiter, R.drawable.small_image_jupiter),
        Saturn(6, R.string.Saturn, R.drawable.small_image_saturn),
        Uranus(7, R.string.Uranus, R.drawable.small_image_uranus),
        Neptune(8, R.string.Neptune, R.drawable.small_image_neptune),
        Pluto(9, R.string.Pluto, R.drawable.small_image_pluto),
        Earth(10, R.string.Earth, R.drawable.small_image_earth);

        private final int index;
        private final int nameResId;
        private final int iconResId;

        BodyType(int index, int nameResId, int iconResId) {
            this.index = index;
            this.nameResId = nameResId;
            this.iconResId = iconResId;
        }

        /** Small image of the body, as the lists show it. */
        public int getIconResource() {
            return iconResId;
        }

        public int getIndex() {
            return index;
        }

        public String getId() {
            return "ID10SolarSystem" + index;
        }

        public String getLocalizedName(Context context) {
            return context.getString(nameResId);
        }

        public static BodyType fromId(String id) {
            for (BodyType type : values()) {
                if (type.getId().equals(id)) {
                    return type;
                }
            }
            return null;
        }
    }

    /** Julian day (UT) of the last update. */
    protected double julianDay;
    /** Date and place of the last update. */
    protected DatePosition observerOffset;

    /** Heliocentric ecliptic longitude, latitude (radians) and distance (AU) of this body. */
    protected Coordinates heliocentricPosition = new Coordinates();
    /** Heliocentric ecliptic position of the body the view is taken from (the Earth). */
    protected Coordinates parentPosition = new Coordinates();
    /** Geocentric ecliptic longitude, latitude and distance. */
    protected Coordinates relativePosition = new Coordinates();
    /** Geocentric equatorial right ascension, declination and distance. */
    protected Coordinates equatorialPosition = new Coordinates();
    /** Geocentric equatorial rectangular position. */
    protected Coordinates equatorialVector = new Coordinates();
    /** Topocentric equatorial right ascension, declination and distance. */
    protected Coordinates topocentricPosition = new Coordinates();
    /** Horizontal azimuth and altitude of the last getPosition/updatePosition call. */
    protected Coordinates horizontalPosition = new Coordinates();

    /** VSOP87 partial sums for the powers 0 to 5 of the time in millennia. */
    protected double longitude0Sum, longitude1Sum, longitude2Sum, longitude3Sum, longitude4Sum, longitude5Sum;
    protected double latitude0Sum, latitude1Sum, latitude2Sum, latitude3Sum, latitude4Sum, latitude5Sum;
    protected double radius0Sum, radius1Sum, radius2Sum, radius3Sum, radius4Sum, radius5Sum;

    private boolean drawn;
    private final Coordinates screenPosition = new Coordinates();

    /** The identifier the body was made with ("ID10SolarSystem2", "ID20MinorPlanet..."). */
    protected final String designation;

    protected SolarSystemBody(String designation) {
        super(designation);
        this.designation = designation;
    }

    protected SolarSystemBody(String designation, double tolerance, double size) {
        super(designation, tolerance, size);
        this.designation = designation;
    }

    protected SolarSystemBody(Context context, String designation) {
        super(designation);
        this.designation = designation;
    }

    protected SolarSystemBody(SolarSystemBody other) {
        super(other);
        this.designation = other.designation;
        this.julianDay = other.julianDay;
        this.observerOffset = other.observerOffset == null ? null : other.observerOffset.copy();
        this.heliocentricPosition.copyFrom(other.heliocentricPosition);
        this.parentPosition.copyFrom(other.parentPosition);
        this.relativePosition.copyFrom(other.relativePosition);
        this.equatorialPosition.copyFrom(other.equatorialPosition);
        this.equatorialVector.copyFrom(other.equatorialVector);
        this.topocentricPosition.copyFrom(other.topocentricPosition);
        this.horizontalPosition.copyFrom(other.horizontalPosition);
    }

    // ---------------------------------------------------------------------------------------
    // Series evaluation
    // ---------------------------------------------------------------------------------------

    /** Adds the terms of this body's series for T millennia from J2000 to the partial sums. */
    protected void computeTerms(final double T) {
    }

    /** Sum of amplitude * cos(phase + frequency * T) over count terms stored as triples. */
    protected static double sumTerms(float[] terms, int count, double T) {
        double sum = 0.0;
        for (int a = 0; a < count; a++) {
            sum += terms[3 * a] * Math.cos(terms[3 * a + 1] + terms[3 * a + 2] * T);
        }
        return sum;
    }

    /** Adds the whole VSOP87 series of a planet for T millennia to the partial sums. */
    protected void addSeries(com.sollazo.mobileobservatorypro.VsopEphemeris.PlanetSeries series, double T) {
        longitude0Sum += sumTerms(series.longitude0Terms, series.longitude0Count, T);
        longitude1Sum += sumTerms(series.longitude1Terms, series.longitude1Count, T);
        longitude2Sum += sumTerms(series.longitude2Terms, series.longitude2Count, T);
        longitude3Sum += sumTerms(series.longitude3Terms, series.longitude3Count, T);
        longitude4Sum += sumTerms(series.longitude4Terms, series.longitude4Count, T);
        longitude5Sum += sumTerms(series.longitude5Terms, series.longitude5Count, T);
        latitude0Sum += sumTerms(series.latitude0Terms, series.latitude0Count, T);
        latitude1Sum += sumTerms(series.latitude1Terms, series.latitude1Count, T);
        latitude2Sum += sumTerms(series.latitude2Terms, series.latitude2Count, T);
        latitude3Sum += sumTerms(series.latitude3Terms, series.latitude3Count, T);
        latitude4Sum += sumTerms(series.latitude4Terms, series.latitude4Count, T);
        latitude5Sum += sumTerms(series.latitude5Terms, series.latitude5Count, T);
        radius0Sum += sumTerms(series.radius0Terms, series.radius0Count, T);
        radius1Sum += sumTerms(series.radius1Terms, series.radius1Count, T);
        radius2Sum += sumTerms(series.radius2Terms, series.radius2Count, T);
        radius3Sum += sumTerms(series.radius3Terms, series.radius3Count, T);
        radius4Sum += sumTerms(series.radius4Terms, series.radius4Count, T);
        radius5Sum += sumTerms(series.radius5Terms, series.radius5Count, T);
    }

    /** Adds the Earth's VSOP87 series (it has no fifth latitude series) for T millennia. */
    protected void addSeries(com.sollazo.mobileobservatorypro.VsopEphemeris.EarthSeries series, double T) {
        longitude0Sum += sumTerms(series.longitude0Terms, series.longitude0Count, T);
        longitude1Sum += sumTerms(series.longitude1Terms, series.longitude1Count, T);
        longitude2Sum += sumTerms(series.longitude2Terms, series.longitude2Count, T);
        longitude3Sum += sumTerms(series.longitude3Terms, series.longitude3Count, T);
        longitude4Sum += sumTerms(series.longitude4Terms, series.longitude4Count, T);
        longitude5Sum += sumTerms(series.longitude5Terms, series.longitude5Count, T);
        latitude0Sum += sumTerms(series.latitude0Terms, series.latitude0Count, T);
        latitude1Sum += sumTerms(series.latitude1Terms, series.latitude1Count, T);
        latitude2Sum += sumTerms(series.latitude2Terms, series.latitude2Count, T);
        latitude3Sum += sumTerms(series.latitude3Terms, series.latitude3Count, T);
        latitude4Sum += sumTerms(series.latitude4Terms, series.latitude4Count, T);
        radius0Sum += sumTerms(series.radius0Terms, series.radius0Count, T);
        radius1Sum += sumTerms(series.radius1Terms, series.radius1Count, T);
        radius2Sum += sumTerms(series.radius2Terms, series.radius2Count, T);
        radius3Sum += sumTerms(series.radius3Terms, series.radius3Count, T);
        radius4Sum += sumTerms(series.radius4Terms, series.radius4Count, T);
        radius5Sum += sumTerms(series.radius5Terms, series.radius5Count, T);
    }

    protected void clearSums() {
        longitude0Sum = longitude1Sum = longitude2Sum = longitude3Sum = longitude4Sum = longitude5Sum = 0.0;
        latitude0Sum = latitude1Sum = latitude2Sum = latitude3Sum = latitude4Sum = latitude5Sum = 0.0;
        radius0Sum = radius1Sum = radius2Sum = radius3Sum = radius4Sum = radius5Sum = 0.0;
    }

    /**
     * Heliocentric ecliptic position (of date) for a Julian day: L and B reduced to [0, 2π) and
     * [-π, π], R in AU, from the series that computeTerms sums.
     */
    public void computeHeliocentricPosition(double jd, Coordinates out) {
        final double tau = (jd - 2451545.0) / 365250.0;
        clearSums();
        computeTerms(tau);
        double l = longitude0Sum + tau * (longitude1Sum + tau * (longitude2Sum + tau * (longitude3Sum
                + tau * (longitude4Sum + tau * longitude5Sum))));
        double b = latitude0Sum + tau * (latitude1Sum + tau * (latitude2Sum + tau * (latitude3Sum
                + tau * (latitude4Sum + tau * latitude5Sum))));
        double r = radius0Sum + tau * (radius1Sum + tau * (radius2Sum + tau * (radius3Sum
                + tau * (radius4Sum + tau * radius5Sum))));
        l = l % (2.0 * Math.PI);
        if (l < 0.0) {
            l += 2.0 * Math.PI;
        }
        out.set(l, b, r);
    }

    /** Heliocentric ecliptic position of the Earth, the centre the geocentric positions use. */
    public static void computeEarthPosition(double jd, Coordinates out) {
        EARTH_SERIES.get().computeHeliocentricPosition(jd, out);
    }

    private static final ThreadLocal<Earth> EARTH_SERIES = new ThreadLocal<Earth>() {
        @Override
        protected Earth initialValue() {
            return new Earth();
        }
    };

    // ---------------------------------------------------------------------------------------
    // Position pipeline
    // ---------------------------------------------------------------------------------------

    /**
     * Sets the date and place: the Julian day, the place, and the Earth's heliocentric position.
     * Subclasses then derive their own positions.
     */
    public void update(DatePosition datePosition) {
        this.observerOffset = datePosition;
        this.julianDay = datePosition.getJulianDay();
        computeEarthPosition(julianDay, parentPosition);
    }

    /** Runs the whole chain: heliocentric, geocentric ecliptic, equatorial and topocentric. */
    protected void computeStandardPositions() {
        computeHeliocentricPosition(julianDay, heliocentricPosition);
        CelestialMath.subtractSphericalVectors(heliocentricPosition, parentPosition, relativePosition);
        final double epsilon = Obliquity.meanObliquity(julianDay);
        CelestialMath.eclipticToEquatorial(relativePosition, epsilon, equatorialPosition);
        CoordinateMath.convertToCartesian(equatorialPosition, equatorialVector);
        CelestialMath.computeTopocentricFromPoint(observerOffset, equatorialPosition, topocentricPosition);
    }

    /** Julian day corrected for the light time from the body to the Earth. */
    public double getCorrectedJulianDay() {
        return julianDay - 0.0057755183 * relativePosition.getDistance();
    }

    public double getJulianDay() {
        return julianDay;
    }

    public DatePosition getObserverOffset() {
        return observerOffset;
    }

    /** Computes every position for the date, so the getters below read that date's values. */
    @Override
    public void onPrepare(DatePosition instant) {
        update(instant);
    }

    /** The body's own place in the solar system: its heliocentric ecliptic position (AU). */
    @Override
    public Coordinates getBasePosition() {
        return heliocentricPosition;
    }

    public Coordinates getHeliocentricPosition() {
        return heliocentricPosition;
    }

    public Coordinates getParentPosition() {
        return parentPosition;
    }

    public Coordinates getGeocentricEclipticPosition() {
        return relativePosition;
    }

    /** The place the pages read as geocentric ecliptic longitude and latitude. */
    @Override
    public Coordinates getOrigin() {
        return relativePosition;
    }

    public Coordinates getEquatorialPosition() {
        return equatorialPosition;
    }

    public Coordinates getEquatorialVector() {
        return equatorialVector;
    }

    public Coordinates getTopocentricPosition() {
        return topocentricPosition;
    }

    @Override
    public Coordinates getTopocentricEquatorialCoordinates() {
        return topocentricPosition;
    }

    public Coordinates getTrueCoordinates() {
        return equatorialPosition;
    }

    public Coordinates getHorizontalPosition() {
        return horizontalPosition;
    }

    @Override
    public Coordinates getPosition(DatePosition dp) {
        update(dp);
        return topocentricPosition;
    }

    @Override
    public Coordinates getPositionFor(DatePosition dp) {
        return getPosition(dp).copy();
    }

    @Override
    public Coordinates getPositionAt(DatePosition instantNow) {
        return getPosition(instantNow);
    }

    @Override
    public Coordinates getRawPosition() {
        return equatorialPosition;
    }

    @Override
    public void updatePosition(DatePosition instant, Coordinates origin) {
        update(instant);
        if (origin != null) {
            origin.copyFrom(topocentricPosition);
        }
    }

    @Override
    public double getEarthDistance() {
        return relativePosition.getDistance();
    }

    @Override
    public double getSunDistance() {
        return heliocentricPosition.getDistance();
    }

    // ---------------------------------------------------------------------------------------
    // Phase, elongation, brightness and size
    // ---------------------------------------------------------------------------------------

    /**
     * Phase angle (Sun-body-Earth) in radians from the three distances: body-Sun r, body-Earth
     * delta and Sun-Earth R (law of cosines).
     */
    public double computePhaseAngle(double r, double delta, double earthSun) {
        double cosI = (r * r + delta * delta - earthSun * earthSun) / (2.0 * r * delta);
        return Math.acos(Math.max(-1.0, Math.min(1.0, cosI)));
    }

    public double getPhaseAngle() {
        return computePhaseAngle(heliocentricPosition.getDistance(), relativePosition.getDistance(),
                parentPosition.getDistance());
    }

    /** The phase angle (radians), as the pages read it. */
    @Override
    public double getNoValue() {
        return getPhaseAngle();
    }

    /** The illuminated fraction, as the pages and the ratio sort read it. */
    @Override
    public double getFallbackValue() {
        return getIlluminatedFraction();
    }

    /** Illuminated fraction of the disc, (1 + cos i) / 2. */
    public double getIlluminatedFraction() {
        return (1.0 + Math.cos(getPhaseAngle())) / 2.0;
    }

    public double getPhase() {
        return getIlluminatedFraction();
    }

    /** Elongation from the Sun in radians, from the three distances. */
    public double getElongation() {
        double r = heliocentricPosition.getDistance();
        double delta = relativePosition.getDistance();
        double earthSun = parentPosition.getDistance();
        double cosE = (earthSun * earthSun + delta * delta - r * r) / (2.0 * earthSun * delta);
        return Math.acos(Math.max(-1.0, Math.min(1.0, cosE)));
    }

    /** Equatorial radius in km. */
    public float getBodyRadius() {
        return getRadiusKm();
    }

    /** Apparent diameter in arc seconds for the body's radius (km) and Earth distance (AU). */
    public double getAngularDiameter() {
        double distanceKm = relativePosition.getDistance() * 149597870.7;
        if (distanceKm <= 0.0) {
            return 0.0;
        }
        return Math.toDegrees(2.0 * Math.atan(getBodyRadius() / distanceKm)) * 3600.0;
    }

    /** Apparent visual magnitude; planets override with their phase laws. */
    public double getApparentMagnitude() {
        return getMagnitude();
    }

    /** Lowest altitude in degrees at which the body counts as visible. */
    public double getMinAltitude() {
        return 0.0;
    }

    public boolean isDrawn() {
        return drawn;
    }

    public void setDrawn(boolean drawn) {
        this.drawn = drawn;
    }

    public Coordinates getScreenPosition() {
        return screenPosition;
    }

    // ---------------------------------------------------------------------------------------
    // CelestialObject's API for the bodies of the solar system; the bodies override what
    // differs for them.
    // ---------------------------------------------------------------------------------------

    /** Index of the body in BodyType (Sun 0, Moon 1, Mercury 2 ...), 2 for minor bodies. */
    private int bodyIndex() {
        BodyType type = BodyType.fromId(designation);
        return type != null ? type.getIndex() : 2;
    }

    @Override
    public String getDisplayName(Context context) {
        return getLocalizedName(context);
    }

    @Override
    public String getAbbreviatedName(Context context) {
        return getDisplayName(context);
    }

    @Override
    public String getDetailText(Context context) {
        return getDisplayName(context);
    }

    @Override
    public int getIconResource(Context context) {
        int id = getSmallImageResource();
        return id != 0 ? id : getSmallImageResId();
    }

    /**
     * Visual magnitude: the magnitude at unit distances with the phase law (getApparentMagnitude)
     * plus 5 log10(r delta). MinorPlanet's getVisualMagnitude is on a scale 7 magnitudes lower.
     */
    @Override
    public float getMagnitude() {
        double r = heliocentricPosition.getDistance(), delta = relativePosition.getDistance();
        return (float) (getApparentMagnitude(r, delta, parentPosition.getDistance()) + 5.0 * Math.log10(r * delta));
    }

    @Override
    public float getMagnitudeAt(DisplayInfo info) {
        return getMagnitude();
    }

    /**
     * Elongation from the Sun in radians for the last computed date, signed as the visibility
     * texts read it: positive east of the Sun (evening sky), negative west (morning sky).
     */
    @Override
    public double getAltitude() {
        double fromSun = relativePosition.getLongitude() - parentPosition.getLongitude() - Math.PI;
        return Math.sin(fromSun) < 0.0 ? -getElongation() : getElongation();
    }

    /** Standard altitude of rise and set: refraction of 34' below the horizon. */
    @Override
    public double getObserverLatitude() {
        return Math.toRadians(-0.5667);
    }

    /** Apparent diameter in arc seconds at a distance from the Earth in AU. */
    @Override
    public double getAltitudeAt(double distance) {
        if (distance <= 0.0) {
            return 0.0;
        }
        return Math.toDegrees(2.0 * Math.atan(getBodyRadius() / (distance * 149597870.7))) * 3600.0;
    }

    @Override
    public byte getType() {
        return (byte) bodyIndex();
    }

    @Override
    public int getCategory() {
        return bodyIndex();
    }

    @Override
    public CelestialPageFactory.ObjectCategory getDetailsScreen() {
        return CelestialPageFactory.ObjectCategory.SolarSystem;
    }

    /** Apparent diameter in arc seconds, as the sky views, size lists and event finders read it; getRadiusKm gives the radius in km. */
    @Override
    public double getRadius() {
        return getAngularDiameter();
    }

    @Override
    public CatalogObject getDescriptor() {
        final SolarSystemBody body = this;
        return new CatalogObject(designation) {
            @Override
            public int getTypeText(Context context) {
                return body.getIconResource(context);
            }

            @Override
            public int getTypeCode() {
                return body.getIconResource(null);
            }

            @Override
            public String getDescription(Context context) {
                return context.getString(R.string.Planet);
            }
        };
    }

    // ---- hooks that subclasses override ----

    /** Overridden by ArtificialSatellite2, Uranus. */
    public double getBrightnessOffset() {
        return 0;
    }

    /** Overridden by ArtificialSatellite2, Comet2. */
    public float getMaxDistance() {
        return (float) 0;
    }

    /** Overridden by ArtificialSatellite2, SunEclipse. */
    public Coordinates getCoordinates() {
        return getRawPosition();
    }

    /** Overridden by ArtificialSatellite2. */
    public double getPhaseFraction() {
        return 0;
    }

    /** Overridden by ArtificialSatellite2, NeptunePlanet. */
    public double getAlbedo() {
        return 0;
    }

    /** Overridden by ArtificialSatellite2. */
    public double getExtinction(double mass, double zenithExtinction, double temperature) {
        return 0;
    }

    /** Overridden by ArtificialSatellite2, Comet2, NeptunePlanet, Uranus. */
    public void updateState(DatePosition date) {
        this.observerOffset = date;
        this.julianDay = date.getJulianDay();
    }

    /** Overridden by ArtificialSatellite2. */
    public SkyEvent getSmallBoundingBox(DatePosition date) {
        return null;
    }

    /** Overridden by ArtificialSatellite2. */
    public float getRadiusLimit() {
        return (float) 0;
    }

    /** Overridden by ArtificialSatellite2. */
    public SkyEvent getLargeBoundingBox(DatePosition date) {
        return null;
    }

    /** Overridden by Comet2. */
    public double getLimitingMagnitude() {
        return getMagnitude();
    }

    /** Overridden by Comet2. */
    public double getReferenceValue() {
        return 0;
    }

    /** Overridden by Comet2, SunBody2. */
    public double getAdditionalMagnitude(double magnitude, double distance, double distanceSun) {
        return 0;
    }

    /** Overridden by Comet2, Uranus. */
    public double getOffset() {
        return 0;
    }

    /** Overridden by Comet2, SunBody2, Uranus. */
    public double computeMagnitude(double magnitude, double earthDistance, double sunDistance) {
        return 0;
    }

    /** Overridden by Comet2. */
    public String getFullName() {
        return getIdentifier();
    }

    /** Overridden by Comet2. */
    public int getParentId() {
        return (int) 0;
    }

    /** Overridden by Comet2, MinorPlanet, SunBody2. */
    public TableView buildInfoTable(Context context) {
        return null;
    }

    /** The orbital elements card of the object page shows the body's info table. */
    @Override
    public TableView getTable(Context context) {
        return buildInfoTable(context);
    }

    /** Overridden by Comet2. */
    public TableView getDetailView(Context paramContext) {
        return null;
    }

    /** Overridden by Comet2. */
    public EventTableBuilder createRenderer(Context paramContext, DatePosition paramDatePositon) {
        return null;
    }

    /** Overridden by Comet2, Earth, JupiterPlanet, MinorPlanet, NeptunePlanet. */
    public int getSortOrder() {
        return (int) getOrder();
    }

    /** Overridden by Comet2. */
    public int getTrackingOffset(DatePosition position, Context context) {
        return (int) 0;
    }

    /** Name of the body from its identifier; Earth, MarsPlanet, MinorPlanet, PlutoPlanet override. */
    public String getLocalizedName(Context context) {
        BodyType type = BodyType.fromId(designation);
        return type != null ? type.getLocalizedName(context) : designation;
    }

    /** Overridden by Earth, MinorPlanet. */
    public int getSmallImageResource() {
        return (int) 0;
    }

    /** Raw orbit table of the body; overridden by Earth, MinorPlanet. */
    public int getOrbitResource() {
        return getOrbitResId();
    }

    /** Overridden by Earth, MinorPlanet. */
    public float getLightOffset(DisplayInfo displayInfo) {
        return (float) 0;
    }

    /** Overridden by Earth, MarsPlanet, MinorPlanet, PlutoPlanet, SunBody2. */
    public double getMagnitudeOffset() {
        return 0;
    }

    /** Overridden by Earth, MinorPlanet. */
    public int getFullImageResource(DatePosition date, Context context) {
        return (int) 0;
    }

    /** Overridden by Earth. */
    public void writeInfo(Context activity, TextOutput textOutput, DatePosition date) {
    }

    /** Overridden by Earth, MinorPlanet, SunBody2. */
    public int getMapImageResource(Context context) {
        return (int) 0;
    }

    /** Overridden by Earth, MinorPlanet, NeptunePlanet, Venus2. */
    public double getHorizonAltitude() {
        return getObserverLatitude();
    }

    /** Overridden by Earth, MinorPlanet. */
    public double getMeanLongitude() {
        return 0;
    }

    /** Overridden by Earth, MinorPlanet, NeptunePlanet. */
    public double getApparentMagnitude(double rSun, double rEarth, double k) {
        return getPhaseMagnitude();
    }

    /** Overridden by Earth, MinorPlanet. */
    public double getPhaseMagnitude() {
        return getMagnitudeOffset();
    }

    /** Overridden by Earth, MinorPlanet. */
    public Coordinates getPoleOrientation() {
        return new Coordinates(0.0, Math.PI / 2.0, 1.0);
    }

    /** Sets the date and place and every position the body derives from them. */
    public void updatePosition(DatePosition date) {
        update(date);
    }

    /** The descriptor (getDescriptor) under another name. */
    public CatalogObject getOrbitState() {
        return getDescriptor();
    }

    /** Overridden by Earth, MinorPlanet. */
    public byte getKindCode() {
        return getType();
    }

    /** The page's events: the body's series, which Earth and MinorPlanet override. */
    @Override
    public EventList getEvents(Context context, DatePosition start, boolean isAsynchronous, TextProgressBar progressBar) {
        return buildSeries(context, start, isAsynchronous, progressBar);
    }

    /** The events of every object (conjunctions, close approaches, visibility) and, beyond the Earth's orbit, the opposition. */
    public EventList buildSeries(Context context, DatePosition start, boolean isAsynchronous, TextProgressBar progressBar) {
        EventList events = super.getEvents(context, start, isAsynchronous, progressBar);
        if (events != null && getCategory() >= BodyType.Mars.getIndex())
            events.add(com.sollazo.mobileobservatorypro.events.EventFactory2.createEvent(8, 2, context, this, null, start, 740.0, null));
        return events;
    }

    /** Overridden by JupiterPlanet. */
    public double getDistanceFactor() {
        return 0;
    }

    /** Overridden by JupiterPlanet. */
    public double getRotationPeriod() {
        return 0;
    }

    /** Overridden by JupiterPlanet. */
    public Bitmap renderImage(Context context, Bitmap map, IntBuffer ib, int cacheWidth, int cacheHeight, float degPerPix, float rotation, boolean isRed, boolean considerMagnitude) {
        return null;
    }

    /**
     * The body's disc as a plain solid shape (thumbnails, moon phase): lit from the right by its illuminated fraction at the instant.
     * The 7th argument is the frame's field of view in degrees, to which the disc is drawn (apparent sizes); 0 fits the disc to the frame.
     */
    @Override
    public Bitmap renderBitmap(Context context, DatePosition instant, Bitmap initialBitmap, IntBuffer data, int width, int height, float magnitudeLimit, float fieldOfView, boolean raw, boolean fast) {
        update(instant);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        float r = Math.min(width, height) / 2f * (magnitudeLimit > 0f ? (float) (getRadius() / 3600.0 / magnitudeLimit) : 1f), k = (float) getIlluminatedFraction(), w = r * Math.abs(2 * k - 1);
        paint.setColor(0xFF404040);
        canvas.drawCircle(width / 2f, height / 2f, r, paint);
        paint.setColor(0xFFE0D8C0);
        canvas.drawArc(new android.graphics.RectF(width / 2f - r, height / 2f - r, width / 2f + r, height / 2f + r), -90, 180, true, paint);
        paint.setColor(k > 0.5f ? 0xFFE0D8C0 : 0xFF404040);
        canvas.drawOval(new android.graphics.RectF(width / 2f - w, height / 2f - r, width / 2f + w, height / 2f + r), paint);
        return bitmap;
    }

    /** Overridden by JupiterPlanet. */
    public int getMapResId(Context context) {
        return (int) 0;
    }

    /** Polar to equatorial radius, 1 for a round body; overridden by JupiterPlanet. */
    public float getAspectRatio() {
        return (float) 1;
    }

    /** Overridden by JupiterPlanet, MarsPlanet, NeptunePlanet, PlutoPlanet, SunBody2, Uranus, Venus2. */
    public int getOrbitResId() {
        return (int) 0;
    }

    /** Overridden by JupiterPlanet. */
    public double getPositionAngle() {
        return 0;
    }

    /** Overridden by JupiterPlanet. */
    public float getEquatorialRadius() {
        return 0f;
    }

    /** Overridden by JupiterPlanet. */
    public float getDiameterPixels(DisplayInfo displayInfo) {
        return (float) 0;
    }

    /** Overridden by JupiterPlanet. */
    public float getImageRotation(DatePosition date) {
        return (float) 0;
    }

    /** Overridden by JupiterPlanet. */
    public double getSystemIII() {
        return 0;
    }

    /** Overridden by JupiterPlanet, MarsPlanet. */
    public void fillTable(Context context, DatePositionModel data, TableView table) {
    }

    /** Overridden by JupiterPlanet. */
    public int getSmallImageResId() {
        return (int) 0;
    }

    /** Overridden by JupiterPlanet. */
    public void registerFields(Context context, InfoItemList freqList) {
    }

    /** Overridden by JupiterPlanet. */
    public double getTimeCorrection(double longitude, double latitude, double distanceEarth) {
        return 0;
    }

    /** Overridden by JupiterPlanet. */
    public void updateOrbit(DatePosition data) {
        update(data);
    }

    /** Overridden by JupiterPlanet, Uranus. */
    public String formatDiameter(Context context, double size, DatePosition d) {
        return getDisplayName(context);
    }

    /** The descriptor (getDescriptor) under another name. */
    public CatalogObject getOrbitModel() {
        return getDescriptor();
    }

    /** Overridden by JupiterPlanet. */
    public byte getPlanetType() {
        return getType();
    }

    /** Overridden by JupiterPlanet. */
    public double getRefractionRad() {
        return getObserverLatitude();
    }

    /** Overridden by JupiterPlanet. */
    public int getImageResId(DatePosition position, Context context) {
        return (int) 0;
    }

    /** Overridden by MarsPlanet. */
    protected void accumulatePerturbations(double t) {
    }

    /** Overridden by MarsPlanet, PlutoPlanet, SunBody2. */
    public double getMaxDiameter() {
        return 0;
    }

    /** Overridden by MarsPlanet, PlutoPlanet, SunBody2. */
    public float getSphereScale() {
        return 1f;
    }

    /** Scale the sky view's sphere drawers give the body's disc: its sphere scale. */
    public float getPixelScale() {
        return getSphereScale();
    }

    /**
     * Turn of the body about its axis for the date in degrees (0 to 360), from the rotation angle
     * of its prime meridian.
     */
    public float getRotationOffset(DatePosition date) {
        update(date);
        double degrees = Math.toDegrees(getRotationAngle()) % 360.0;
        return (float) (degrees < 0.0 ? degrees + 360.0 : degrees);
    }

    /**
     * Tilt of the rotation axis against the pole of the ecliptic in radians: 90 degrees less the
     * ecliptic latitude of the body's north pole (getPoleCoords, equatorial).
     */
    public double getAxisTilt() {
        Coordinates pole = getPoleCoords();
        double epsilon = Obliquity.meanObliquity(julianDay != 0.0 ? julianDay : 2451545.0);
        double ra = pole.getRightAscension();
        double dec = pole.getDeclination();
        double sinBeta = Math.sin(dec) * Math.cos(epsilon) - Math.cos(dec) * Math.sin(epsilon) * Math.sin(ra);
        return Math.PI / 2.0 - Math.asin(Math.max(-1.0, Math.min(1.0, sinBeta)));
    }

    /** Overridden by MarsPlanet, PlutoPlanet. */
    public int getTextureResId(Context context) {
        return (int) 0;
    }

    /** Overridden by MarsPlanet. */
    public double getCentralMeridianAngle() {
        return 0;
    }

    /** Equatorial radius in km; overridden by the bodies. */
    public float getRadiusKm() {
        return getEquatorialRadius();
    }

    /** Overridden by MarsPlanet, PlutoPlanet, SunBody2. */
    public float getPixelRadius(DisplayInfo displayInfo) {
        return (float) 0;
    }

    /** North pole (equatorial, radians); overridden by JupiterPlanet, MarsPlanet, NeptunePlanet, PlutoPlanet, SunBody2, Uranus, Venus2. */
    public Coordinates getPoleCoords() {
        return new Coordinates(0.0, Math.PI / 2.0, 1.0);
    }

    /** Overridden by MarsPlanet, PlutoPlanet, SunBody2. */
    public String getSphereSegmentName() {
        return getIdentifier();
    }

    /** Overridden by MarsPlanet, NeptunePlanet, PlutoPlanet, SunBody2. */
    public double getRotationAngle() {
        return 0;
    }

    /** Overridden by MarsPlanet. */
    public void addTableColumns(Context context, InfoItemList infoItemList) {
    }

    /** Overridden by MarsPlanet, PlutoPlanet. */
    public double getAngularCorrection(double ra, double dec, double offset) {
        return 0;
    }

    /** Overridden by MarsPlanet, NeptunePlanet. */
    public String formatAngularDiameter(Context context, double diameter, DatePosition currentDatePosition) {
        return getDisplayName(context);
    }

    /** The descriptor (getDescriptor) under another name. */
    public CatalogObject getOrientation() {
        return getDescriptor();
    }

    /** Overridden by MarsPlanet, PlutoPlanet, SunBody2. */
    public int getIndex() {
        return bodyIndex();
    }

    /** Overridden by MinorPlanet. */
    public TableView getExtraTable(Context context) {
        return null;
    }

    /** Overridden by MinorPlanet. */
    public float getVisualMagnitude(double rSun, double rEarth, double k) {
        // Magnitude at unit distances plus the distance term 5 log10(r delta).
        return (float) (getApparentMagnitude(rSun, rEarth, k) + 5.0 * Math.log10(rSun * rEarth));
    }

    /** Overridden by MinorPlanet. */
    public EventTableBuilder buildPlots(Context context, DatePosition start) {
        return null;
    }

    /** Overridden by MinorPlanet. */
    public double getTime() {
        return 0;
    }

    /** Overridden by MinorPlanet. */
    public String getDesignation() {
        return getIdentifier();
    }

    /** Overridden by MinorPlanet. */
    public double getSpecialValue(double max) {
        return 0;
    }

    /** Overridden by NeptunePlanet. */
    protected void computePositions(double t) {
    }

    /** Overridden by NeptunePlanet. */
    public double getLimitMagnitude() {
        return getMagnitude();
    }

    /** Overridden by NeptunePlanet. */
    public double getBaseMagnitude() {
        return getMagnitude();
    }

    /** Overridden by NeptunePlanet. */
    public double getSizeScale() {
        return 0;
    }

    /** Overridden by NeptunePlanet, Uranus. */
    public String getModelName() {
        return getIdentifier();
    }

    /** Overridden by NeptunePlanet. */
    public int getMapDrawableId(Context context) {
        return (int) 0;
    }

    /** Overridden by NeptunePlanet. */
    public float getAngularRadius(DisplayInfo displayInfo) {
        return (float) 0;
    }

    /** Overridden by PlutoPlanet, SunBody2. */
    public double getScaleFactor() {
        return 0;
    }

    /** Overridden by SunBody2. */
    public String getDetailText(Context context, DatePosition date) {
        return getDisplayName(context);
    }

    /** Overridden by SunBody2, Venus2. */
    public boolean isVisible(DatePosition date, Coordinates location, double height) {
        return false;
    }

    /** Overridden by SunBody2. */
    public CelestialPageFactory.ObjectCategory getBodyKind() {
        return null;
    }

    /** Overridden by SunBody2. */
    public String getTypeText(Context context) {
        return getDisplayName(context);
    }

    /** The descriptor (getDescriptor) under another name. */
    public CatalogObject getOrbit() {
        return getDescriptor();
    }

    /** Overridden by SunBody2. */
    public double getMaxSeparation() {
        return 0;
    }

    /** Overridden by SunEclipse. */
    public float getBrightnessAt(DisplayInfo mapType) {
        return (float) 0;
    }

    /** Overridden by SunEclipse. */
    public double getDistance() {
        return getEarthDistance();
    }

    /** Overridden by SunEclipse. */
    protected double getSemiDiameter() {
        return 0;
    }

    /** The descriptor (getDescriptor) under another name. */
    public CatalogObject getEphemeris() {
        return getDescriptor();
    }

    /** Overridden by SunEclipse. */
    protected double getFlux(double Rs, double distSun, double brightness) {
        return 0;
    }

    /** Overridden by SunEclipse. */
    public float getBrightness() {
        return (float) getMagnitude();
    }

    /** Overridden by Uranus. */
    public double getSortKey() {
        return 0;
    }

    /** Overridden by Uranus. */
    protected void accumulateTerms(double theta) {
    }

    /** Overridden by Uranus. */
    public double getAngularSizeFactor() {
        return 0;
    }

    /** Overridden by Uranus. */
    public float getMinScale() {
        return (float) 0;
    }

    /** Overridden by Uranus. */
    public int getIconResId(Context ctx) {
        return (int) 0;
    }

    /** Overridden by Uranus. */
    public float getScreenRadius(DisplayInfo info) {
        return (float) 0;
    }

    /** Overridden by Uranus. */
    public String getSearchName(Context context) {
        return getDisplayName(context);
    }

    /** Overridden by Uranus. */
    public int getPlanetIndex() {
        return (int) getOrder();
    }

    /** Overridden by Venus2. */
    public int getImageResId(Context c) {
        return (int) 0;
    }

    /** Overridden by Venus2. */
    public float getPixelSize(DisplayInfo display) {
        return (float) 0;
    }

    /** Overridden by Venus2. */
    public String getMeshName() {
        return getIdentifier();
    }

    /** Overridden by Venus2. */
    public double getPrimeMeridian() {
        return 0;
    }

    /** Overridden by Venus2. */
    public double getMagnitudeFor(double d, double y, double z) {
        return 0;
    }

    /** Overridden by Venus2. */
    public String describeDiameter(Context context, double diameterAngle, DatePosition datePosition) {
        return getDisplayName(context);
    }

    /** Overridden by Venus2. */
    public String getWikiTitle(Context context) {
        return getDisplayName(context);
    }
}
