/*
 * Wraps a MinorPlanetData orbit record as a solar-system body. update lets the record compute
 * right ascension, declination and distance for the observer, then derives topocentric, ecliptic
 * relative and heliocentric positions from them. Names, images, designation and the descriptor
 * come straight from the record. Brightness follows the H-G phase law, using the record's absolute
 * magnitude and slope parameter. buildSeries adds four events to the base series, and
 * buildInfoTable lays the orbital elements out as a single-row table of km, day and degree values.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;
import android.view.Gravity;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.InfoItemList;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.activities.CelestialPageFactory.ObjectCategory;
import com.sollazo.mobileobservatorypro.callbacks.DisplayInfo;
import com.sollazo.mobileobservatorypro.draw.TextProgressBar;
import com.sollazo.mobileobservatorypro.events.EventFactory2;
import com.sollazo.mobileobservatorypro.events.EventList;
import com.sollazo.mobileobservatorypro.events.EventTableBuilder;
import com.sollazo.mobileobservatorypro.events.SkyObjectRegistry;
import com.sollazo.mobileobservatorypro.table.TableView;

import org.joda.time.DurationFieldType;

public class MinorPlanet extends SolarSystemBody {
    private MinorPlanetData body;
    /**
     * -0.5667 degrees held in radians, about -0.00989.
     */
    private final double horizonAltitude = Math.toRadians(-0.5667);


    /**
     * Allocates all four coordinate holders that update writes into; the context argument is not
     * used.
     */
    public MinorPlanet(Context context, MinorPlanetData orbitState) {
        super(orbitState.getId());
        this.body = orbitState;
        this.topocentricPosition = new Coordinates();
        this.heliocentricPosition = new Coordinates();
        this.equatorialPosition = new Coordinates();
        this.relativePosition = new Coordinates();
    }

    /**
     * Allocates only the topocentric holder, unlike the constructor that takes a context.
     */
    public MinorPlanet(MinorPlanetData orbitState) {
        super(orbitState.getId());
        this.body = orbitState;
        this.topocentricPosition = new Coordinates();
    }

    private MinorPlanet(MinorPlanet minorPlanet) {
        super(minorPlanet);
        try {
            this.body = minorPlanet.body.copy();
        } catch (Exception ignored) {
        }
    }

    @Override
    public String getLocalizedName(Context context) {
        return this.body.getName();
    }

    @Override
    public double getHorizonAltitude() {
        return horizonAltitude;
    }

    @Override
    public double getMagnitudeOffset() {
        return 6.68d;
    }

    @Override
    public ObjectFactory.ObjectType getBodyType() {
        return ObjectFactory.ObjectType.MinorPlanet;
    }

    @Override
    public int getMapImageResource(Context context) {
        return 0;
    }

    @Override
    public int getOrbitResource() {
        return -1;
    }

    @Override
    public float getLightOffset(DisplayInfo displayInfo) {
        return 0.0f;
    }

    @Override
    public float getRadiusKm() {
        return 1000.0f;
    }

    @Override
    public int getFullImageResource(DatePosition date, Context context) {
        // Image resources come from the data record: getTypeText gives the full image here, and
        // getTypeCode gives the small one below.
        return this.body.getTypeText(null);
    }

    @Override
    public TableView getExtraTable(Context context) {
        return null;
    }

    @Override
    public Coordinates getPoleOrientation() {
        // t is Julian centuries since JD 2451545.0 and the degree values are converted by
        // toRadians; the linear terms net 0.243 t and 0.102 t, so at t = 0 the pole is at 281.02
        // and 61.45 degrees.
        double t = (this.julianDay - 2.451545E06) / 36525.0d;
        return new Coordinates(281.02d - 0.033d * t + 0.276d * t, 61.45d - 0.005d * t + t * 0.107d, 0.0d).toRadians();
    }

    @Override
    public float getVisualMagnitude(final double rSun, final double rEarth, final double k) {
        // Adds 5 log10 of the product of the two distances and subtracts 7; with both distances
        // equal to 1 the log term is zero, so the result is the apparent magnitude minus 7.
        return (float) (this.getApparentMagnitude(rSun, rEarth, k) +
                5.0d * Math.log10(rEarth * rSun)) - 7.0f;
    }

    @Override
    public double getMeanLongitude() {
        return 0.0d;
    }

    @Override
    public int getSmallImageResource() {
        return this.body.getTypeCode();
    }

    @Override
    public double getPhaseMagnitude() {
        // H-G phase law: the tangent of half the phase angle feeds two exponential phase
        // functions, weighted by 1 - G and G; at zero phase both are 1, the logarithm is 0, and
        // the result equals the absolute magnitude H.
        final double tan = Math.tan(getPhaseAngle() / 2.0d);
        final double k1 = Math.exp(-1.33d * Math.pow(tan, 0.63d));
        double k2 = Math.exp(-1.87d * Math.pow(tan, 1.22d));
        return body.getAbsoluteMagnitude() - 2.5d * Math.log10((1.0d - body.getSlopeParameter()) * k1 + body.getSlopeParameter() * k2);
    }

    @Override
    public double getApparentMagnitude(final double rSun, final double rEarth, final double k) {
        // Same law, but the phase angle is computed from the given distances instead of taken from
        // the stored value.
        final double tan = Math.tan(this.computePhaseAngle(rSun, rEarth, k) / 2.0d);
        final double k1 = Math.exp(-1.33d * Math.pow(tan, 0.63d));
        final double k2 = Math.exp(-1.87d * Math.pow(tan, 1.22d));
        return body.getAbsoluteMagnitude() - 2.5d * Math.log10((1.0d - body.getSlopeParameter()) * k1 + body.getSlopeParameter() * k2);
    }

    @Override
    public void update(DatePosition date) {
        // After the base update, the record computes its own position for the observer; everything
        // below is derived from its right ascension, declination and distance.
        super.update(date);
        this.body.computePosition(this.observerOffset);
        this.equatorialPosition.setEquatorial(this.body.getRightAscension(), this.body.getDeclination(), this.body.getDistance());
        CelestialMath.computeTopocentricFromPoint(this.observerOffset, this.equatorialPosition, this.topocentricPosition);
        // The mean obliquity is narrowed to float before both conversions.
        float obliquity = (float) Obliquity.meanObliquity(julianDay);
        CelestialMath.computeDestinationFromPoint(this.equatorialPosition, obliquity, this.relativePosition);
        // The record's heliocentric vector goes through the same conversion as the geocentric one.
        CelestialMath.computeDestinationFromPoint(this.body.getHeliocentricPosition(), obliquity, this.heliocentricPosition);
    }

    @Override
    public MinorPlanet copy() {
        return new MinorPlanet(this);
    }

    @Override
    public ObjectCategory getDetailsScreen() {
        return ObjectCategory.MinorPlanet;
    }

    @Override
    public CatalogObject getDescriptor() {
        return this.body;
    }

    @Override
    public EventTableBuilder buildPlots(Context context, DatePosition start) {
        // Adds plot rows for position, equatorial coordinates and magnitude, in that order.
        EventTableBuilder plotBuilder = new EventTableBuilder(context, start, this);
        plotBuilder.addPositionRows();
        plotBuilder.addEquatorialRows();
        plotBuilder.addMagnitudeRows();
        return plotBuilder;
    }

    @Override
    public byte getKindCode() {
        return 2;
    }

    @Override
    public double getTime() {
        return this.body.getDistance();
    }

    @Override
    public EventList buildSeries(Context context, DatePosition start, boolean async, TextProgressBar progressBar) {
        // Sets its own progress maximum before the base series is built, then appends four events
        // unless cancelled.
        progressBar.setMax(4);
        SkyObjectRegistry.getInstance(context, start);
        EventList data = super.buildSeries(context, start, async, progressBar);

        if (this.cancelled) {
            return null;
        } else {
            data.add(EventFactory2.createEvent(40, 2, context, this, null, start, 740.0, null));
            // Each second event starts ten days after the moment of the event just added, so kinds
            // 40 and 41 each get two consecutive occurrences; the first call of each kind starts
            // from start.
            DatePosition startplus = data.last().getMoment();
            startplus.addField(DurationFieldType.days(), 10);
            data.add(EventFactory2.createEvent(40, 2, context, this, null, startplus, 740.0, null));
            data.add(EventFactory2.createEvent(41, 2, context, this, null, start, 740.0, null));
            startplus = data.last().getMoment();
            startplus.addField(DurationFieldType.days(), 10);
            data.add(EventFactory2.createEvent(41, 2, context, this, null, startplus, 740.0, null));
            return data;
        }
    }

    @Override
    public String getDesignation() {
        return body.getDesignation();
    }

    @Override
    public double getSpecialValue(double max) {
        return -1;
    }

    @Override
    public String getShortName(Context context) {
        return body.getName();
    }

    @Override
    public String toString() {
        return "MinorPlanet";
    }

    @Override
    public int getSortOrder() {
        return 300;
    }

    @Override
    public TableView buildInfoTable(Context context) {
        // The table shape is set up before the elements are read: a single row with an empty
        // header and twelve named columns, filled below by column key.
        TableView infoTable = new TableView(context, null);
        infoTable.setVerticalScroll(false);
        InfoItemList headerItems = new InfoItemList(context, true);
        ObjectField colSemiAxis = ObjectField.SemiMajorAxis;
        headerItems.addHeaderItem(colSemiAxis);
        ObjectField colPerihelion = ObjectField.Perihelion;
        headerItems.addHeaderItem(colPerihelion);
        ObjectField colAphelion = ObjectField.Aphelion;
        headerItems.addHeaderItem(colAphelion);
        ObjectField colPeriod = ObjectField.OrbitalPeriod;
        headerItems.addHeaderItem(colPeriod);
        ObjectField colInclination = ObjectField.OrbitalInclination;
        headerItems.addHeaderItem(colInclination);
        ObjectField colEccentricity = ObjectField.OrbitalEccentricity;
        headerItems.addHeaderItem(colEccentricity);
        ObjectField colMean = ObjectField.MeanAnomaly;
        headerItems.addHeaderItem(colMean);
        ObjectField colArgument = ObjectField.ArgumentPerihelion;
        headerItems.addHeaderItem(colArgument);
        ObjectField colNode = ObjectField.AscendingNode;
        headerItems.addHeaderItem(colNode);
        ObjectField colAbsoluteMag = ObjectField.AbsoluteMagnitude;
        headerItems.addHeaderItem(colAbsoluteMag);
        ObjectField colSlope = ObjectField.SlopeParameter;
        headerItems.addHeaderItem(colSlope);
        ObjectField colEpoch = ObjectField.Epoch;
        headerItems.addHeaderItem(colEpoch);

        InfoItemList rowHeaders = new InfoItemList(context);
        rowHeaders.addHtmlItem(context.getString(R.string.EmptyString));

        infoTable.setCellGravity(Gravity.LEFT);
        infoTable.setVerticalFieldPadding(1);
        infoTable.setAutoColor(true);
        infoTable.setDataWithTags(headerItems, rowHeaders, null, R.style.TextViewTableRowHeader, R.style.TextViewTableCell, null, null);

        OrbitState orbitState = body.getOrbitElements();
        // Without orbit elements, the prepared table is dropped and null is returned.
        if (orbitState == null) {
            return null;
        } else {
            float magnitude = (float) body.getAbsoluteMagnitude();
            float slope = (float) body.getSlopeParameter();
            double epoch = orbitState.getPerihelionTime();
            // Angles arrive in radians and are multiplied by 180/pi, so a mean anomaly of 1 radian
            // shows as about 57.30 degrees.
            double mean = orbitState.getMeanAnomaly() * 57.29577951308232d;
            float inclination = orbitState.getInclination();
            float node = orbitState.getAscendingNode();
            float arg = orbitState.getArgumentOfPerihelion();
            double angle7 = node * 57.29577951308232d;
            double argDegrees = arg * 57.29577951308232d;
            float eccentricity = orbitState.getEccentricity();
            float apparaentRadius = orbitState.getRadius();
            // The semi-major axis is read from the elements' getRadius value.
            double semiMajorAxis = apparaentRadius;
            double angle9 = inclination * 57.29577951308232d;
            int epochType = orbitState.getMode();
            // Mode 0 chooses the interpolated epoch header, mode 1 the outside-range header, and
            // any other value the tabulated header.
            if (epochType == 0) {
                infoTable.setHeader(R.string.EpochInterpolated);
            } else if (epochType == 1) {
                infoTable.setHeader(R.string.EpochOutsideRange);
            } else {
                infoTable.setHeader(R.string.EpochTabulated);
            }

            // Distances in astronomical units are scaled by 149597870.7 km per unit, so 2.77 AU
            // shows as about 414,386,000 km.
            infoTable.setCellNumber(colSemiAxis, semiMajorAxis * 1.495978707E8d);
            infoTable.setCellNumber(colPerihelion, orbitState.getPerihelionDistance() * 1.495978707E8d);
            infoTable.setCellNumber(colAphelion, orbitState.getAphelionDistance() * 1.495978707E8d);
            infoTable.setCellNumber(colPeriod, orbitState.getPeriodDays());
            infoTable.setCellNumber(colInclination, argDegrees);
            infoTable.setCellNumber(colEccentricity, eccentricity);
            infoTable.setCellNumber(colMean, mean);
            infoTable.setCellNumber(colArgument, angle9);
            infoTable.setCellNumber(colNode, angle7);
            infoTable.setCellNumber(colAbsoluteMag, magnitude);
            infoTable.setCellNumber(colSlope, slope);
            infoTable.setCellNumber(colEpoch, epoch);

            return infoTable;
        }
    }

}
