/*
 * Models Mars as a solar-system body whose state lives in fields it inherits. computeTerms adds
 * the terms of the series held by the shared VsopEphemeris instance into the inherited longitude,
 * latitude and radius sums. update then runs a fixed chain from the heliocentric vector through
 * the relative and equatorial vectors to the topocentric one. The other overrides return fixed
 * display data, or formulas for pole direction, rotation, magnitude and pixel radius.
 * Planetocentric values come from a new PlanetocentricCalculator on each call, and fillTable fills
 * the same four fields that addTableColumns adds as headers.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.InfoItemList;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.VsopEphemeris;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.callbacks.DisplayInfo;
import com.sollazo.mobileobservatorypro.table.TableView;
import com.sollazo.mobileobservatorypro.tools.LanguageSetting;

public class MarsPlanet extends SolarSystemBody {

    /**
     * Created by the field initializer, which runs in every constructor, so each instance and each
     * copy gets its own PlanetMars; getDescriptor hands out this object.
     */
    private final PlanetMars theory = new PlanetMars();
    /**
     * Fixed at -0.5667 degrees, which is about -0.00989 radians, and returned unchanged by
     * getRefractionAngle.
     */
    private final double refraction = Math.toRadians(-0.5667D);

    public MarsPlanet() {
        super("ID10SolarSystem4");
    }

    /**
     * Used by copy(); what state is carried over is decided by the superclass copy constructor.
     */
    protected MarsPlanet(MarsPlanet inputPlanet) {
        super(inputPlanet);
    }

    @Override
    public String getLocalizedName(Context context) {
        return context.getResources().getString(R.string.Mars);
    }

    @Override
    protected void computeTerms(double t) {
        // All 18 loops below share one pattern. Each series is a flat array of triples (A, B, C),
        // and term j adds A·cos(B + C·t). For example, the triple (2.0, 0.5, 1.0) at t = 0.1 adds
        // 2·cos(0.6) ≈ 1.651. The loops stop at the series' count field rather than the array
        // length. They add to the inherited sums with +=, so the result also holds whatever those
        // sums contained before the call.
        VsopEphemeris ephemerisData = VsopEphemeris.getInstance();

        for (int j = 0; j < ephemerisData.marsSeries.longitude0Count; j++) {
            longitude0Sum += ephemerisData.marsSeries.longitude0Terms[3 * j] * Math.cos(ephemerisData.marsSeries.longitude0Terms[3 * j + 1] + ephemerisData.marsSeries.longitude0Terms[3 * j + 2] * t);
        }

        for (int j = 0; j < ephemerisData.marsSeries.longitude1Count; j++) {
            longitude1Sum += ephemerisData.marsSeries.longitude1Terms[3 * j] * Math.cos(ephemerisData.marsSeries.longitude1Terms[3 * j + 1] + ephemerisData.marsSeries.longitude1Terms[3 * j + 2] * t);
        }

        for (int j = 0; j < ephemerisData.marsSeries.longitude2Count; j++) {
            longitude2Sum += ephemerisData.marsSeries.longitude2Terms[3 * j] * Math.cos(ephemerisData.marsSeries.longitude2Terms[3 * j + 1] + ephemerisData.marsSeries.longitude2Terms[3 * j + 2] * t);
        }

        for (int j = 0; j < ephemerisData.marsSeries.longitude3Count; j++) {
            longitude3Sum += ephemerisData.marsSeries.longitude3Terms[3 * j] * Math.cos(ephemerisData.marsSeries.longitude3Terms[3 * j + 1] + ephemerisData.marsSeries.longitude3Terms[3 * j + 2] * t);
        }

        for (int j = 0; j < ephemerisData.marsSeries.longitude4Count; j++) {
            longitude4Sum += ephemerisData.marsSeries.longitude4Terms[3 * j] * Math.cos(ephemerisData.marsSeries.longitude4Terms[3 * j + 1] + ephemerisData.marsSeries.longitude4Terms[3 * j + 2] * t);
        }

        for (int j = 0; j < ephemerisData.marsSeries.longitude5Count; j++) {
            longitude5Sum += ephemerisData.marsSeries.longitude5Terms[3 * j] * Math.cos(ephemerisData.marsSeries.longitude5Terms[3 * j + 1] + ephemerisData.marsSeries.longitude5Terms[3 * j + 2] * t);
        }

        // The latitude series for orders 0 to 5 follow, in the same triple layout as the longitude
        // series above.
        for (int j = 0; j < ephemerisData.marsSeries.latitude0Count; j++) {
            latitude0Sum += ephemerisData.marsSeries.latitude0Terms[3 * j] * Math.cos(ephemerisData.marsSeries.latitude0Terms[3 * j + 1] + ephemerisData.marsSeries.latitude0Terms[3 * j + 2] * t);
        }

        for (int j = 0; j < ephemerisData.marsSeries.latitude1Count; j++) {
            latitude1Sum += ephemerisData.marsSeries.latitude1Terms[3 * j] * Math.cos(ephemerisData.marsSeries.latitude1Terms[3 * j + 1] + ephemerisData.marsSeries.latitude1Terms[3 * j + 2] * t);
        }

        for (int j = 0; j < ephemerisData.marsSeries.latitude2Count; j++) {
            latitude2Sum += ephemerisData.marsSeries.latitude2Terms[3 * j] * Math.cos(ephemerisData.marsSeries.latitude2Terms[3 * j + 1] + ephemerisData.marsSeries.latitude2Terms[3 * j + 2] * t);
        }

        for (int j = 0; j < ephemerisData.marsSeries.latitude3Count; j++) {
            latitude3Sum += ephemerisData.marsSeries.latitude3Terms[3 * j] * Math.cos(ephemerisData.marsSeries.latitude3Terms[3 * j + 1] + ephemerisData.marsSeries.latitude3Terms[3 * j + 2] * t);
        }

        for (int j = 0; j < ephemerisData.marsSeries.latitude4Count; j++) {
            latitude4Sum += ephemerisData.marsSeries.latitude4Terms[3 * j] * Math.cos(ephemerisData.marsSeries.latitude4Terms[3 * j + 1] + ephemerisData.marsSeries.latitude4Terms[3 * j + 2] * t);
        }

        for (int j = 0; j < ephemerisData.marsSeries.latitude5Count; j++) {
            latitude5Sum += ephemerisData.marsSeries.latitude5Terms[3 * j] * Math.cos(ephemerisData.marsSeries.latitude5Terms[3 * j + 1] + ephemerisData.marsSeries.latitude5Terms[3 * j + 2] * t);
        }

        // The radius series for orders 0 to 5 follow, in the same triple layout.
        for (int j = 0; j < ephemerisData.marsSeries.radius0Count; j++) {
            radius0Sum += ephemerisData.marsSeries.radius0Terms[3 * j] * Math.cos(ephemerisData.marsSeries.radius0Terms[3 * j + 1] + ephemerisData.marsSeries.radius0Terms[3 * j + 2] * t);
        }

        for (int j = 0; j < ephemerisData.marsSeries.radius1Count; j++) {
            radius1Sum += ephemerisData.marsSeries.radius1Terms[3 * j] * Math.cos(ephemerisData.marsSeries.radius1Terms[3 * j + 1] + ephemerisData.marsSeries.radius1Terms[3 * j + 2] * t);
        }

        for (int j = 0; j < ephemerisData.marsSeries.radius2Count; j++) {
            radius2Sum += ephemerisData.marsSeries.radius2Terms[3 * j] * Math.cos(ephemerisData.marsSeries.radius2Terms[3 * j + 1] + ephemerisData.marsSeries.radius2Terms[3 * j + 2] * t);
        }

        for (int j = 0; j < ephemerisData.marsSeries.radius3Count; j++) {
            radius3Sum += ephemerisData.marsSeries.radius3Terms[3 * j] * Math.cos(ephemerisData.marsSeries.radius3Terms[3 * j + 1] + ephemerisData.marsSeries.radius3Terms[3 * j + 2] * t);
        }

        for (int j = 0; j < ephemerisData.marsSeries.radius4Count; j++) {
            radius4Sum += ephemerisData.marsSeries.radius4Terms[3 * j] * Math.cos(ephemerisData.marsSeries.radius4Terms[3 * j + 1] + ephemerisData.marsSeries.radius4Terms[3 * j + 2] * t);
        }

        for (int j = 0; j < ephemerisData.marsSeries.radius5Count; j++) {
            radius5Sum += ephemerisData.marsSeries.radius5Terms[3 * j] * Math.cos(ephemerisData.marsSeries.radius5Terms[3 * j + 1] + ephemerisData.marsSeries.radius5Terms[3 * j + 2] * t);
        }
    }

    @Override
    public double getMaxDiameter() {
        return 9.36D;
    }

    @Override
    public float getSphereScale() {
        return 0.5F;
    }

    @Override
    public int getTextureResId(Context context) {
        return R.drawable.map_mars;
    }

    @Override
    public int getOrbitResId() {
        return R.raw.orbit_mars_180;
    }

    @Override
    public double getCentralMeridianAngle() {
        // A new calculator is built and computed from observerOffset on each call, so the angle
        // tracks the current observer state without any caching.
        PlanetocentricCalculator planetography = new PlanetocentricCalculator();
        planetography.compute(observerOffset);
        return planetography.getCentralMeridian();
    }

    @Override
    public float getRadiusKm() {
        return 3397.0F;
    }

    @Override
    public float getPixelRadius(DisplayInfo displayInfo) {
        // getAngularSize is divided by 2 for a radius, by 3600 (so it is taken as arcseconds) and
        // scaled by π/180 to radians, then multiplied by the display's pixel scale. For example, a
        // size of 18 gives 9/3600 = 0.0025°, about 4.36e-5 rad, which is about 4.36 px at a scale
        // of 100000.
        return (float) ((getAngularSize() / 2.0) / 3600.0D * (Math.PI / 180.0D) * displayInfo.getCurrentPixelScale());
    }

    @Override
    public Coordinates getPoleCoords() {
        // Julian centuries since JD 2451545.0 (J2000.0), based on the uncorrected julianDay.
        double d = (julianDay - 2451545.0D) / 36525.0D;
        // The pole is built in degrees with a distance of 0 and converted by toRadians. At d = 1
        // it gives 317.681 − 0.108 + 0.786 = 318.359 and 52.886 − 0.061 + 0.413 = 53.238.
        Coordinates voCoordinates = new Coordinates(317.681 - 0.108D * d + 0.786D * d, 52.886 - 0.061D * d + 0.413D * d, 0.0D);
        return voCoordinates.toRadians();
    }

    @Override
    public String getSphereSegmentName() {
        return "spheresegment0p5m";
    }

    @Override
    public double getRotationAngle() {
        // Days, not centuries, since J2000.0, taken from the corrected Julian day rather than
        // julianDay.
        double d = getCorrectedJulianDay() - 2451545.0D;
        // The angle is not reduced modulo 360 before conversion. At d = 1 it is 176.655 +
        // 350.891983 + 0.62/36525 ≈ 527.547°, about 9.207 rad.
        return Math.toRadians(176.655 + 350.891983D * d + 0.62D * (d / 36525.0D));
    }

    @Override
    public void fillTable(Context context, DatePositionModel sc, TableView tableView) {
        // Here the calculator is computed from the model's date and time, not from observerOffset
        // as in getCentralMeridianAngle.
        PlanetocentricCalculator pc = new PlanetocentricCalculator();
        pc.compute(sc.getDateTime());
        // 57.29577951308232 is degrees per radian. All four cells are written in degrees and match
        // the four headers that addTableColumns adds.
        tableView.setCellNumber(ObjectField.PlanetocentricDeclinationEarth, pc.getEarthDeclination() * 57.29577951308232D);
        tableView.setCellNumber(ObjectField.PlanetocentricDeclinationSun, pc.getSunDeclination() * 57.29577951308232D);
        tableView.setCellNumber(ObjectField.PositionAngle, pc.getPositionAngle() * 57.29577951308232D);
        tableView.setCellNumber(ObjectField.LongitudeCentralMeridian, pc.getCentralMeridian() * 57.29577951308232D);
    }

    @Override
    public double getMagnitudeOffset() {
        // Linear in the phase angle in degrees. At 40° it gives −1.52 + 0.64 = −0.88.
        return -1.52D + 0.016D * Math.toDegrees(getPhaseAngle());
    }

    @Override
    public void addTableColumns(Context context, InfoItemList infoItemList) {
        // Keep these four fields in step with the cells written in fillTable.
        infoItemList.addHeaderItem(ObjectField.PlanetocentricDeclinationEarth);
        infoItemList.addHeaderItem(ObjectField.PlanetocentricDeclinationSun);
        infoItemList.addHeaderItem(ObjectField.PositionAngle);
        infoItemList.addHeaderItem(ObjectField.LongitudeCentralMeridian);
    }

    @Override
    public double getAngularCorrection(double ra, double dec, double offset) {
        // The phase angle is recomputed from the given ra, dec and offset rather than read from
        // getPhaseAngle.
        double offsetInDegrees = Math.toDegrees(computePhaseAngle(ra, dec, offset));
        // A cubic in the phase angle in degrees. At 10° it gives −1.52 + 0.38 − 0.0273 + 0.003 =
        // −1.1643.
        return -1.52D + 0.038D * offsetInDegrees - 0.000273D * Math.pow(offsetInDegrees, 2.0D) + 0.000003D * Math.pow(offsetInDegrees, 3.0D);
    }

    @Override
    public void update(DatePosition datePositionNew) {
        super.update(datePositionNew);
        // The order is fixed: each step reads the vector written by the one before. The chain runs
        // heliocentricPosition, then Earth-relative geocentric, then the date-angle correction, then
        // topocentric.
        computeHeliocentricPosition(julianDay, heliocentricPosition);
        // parentPosition is subtracted from the heliocentric vector, and the difference is written
        // into relativePosition.
        CelestialMath.subtractSphericalVectors(heliocentricPosition, parentPosition, relativePosition);
        // Uses the mean obliquity at julianDay and keeps relativePosition's distance as the
        // distance of equatorialPosition.
        CelestialMath.destinationPoint(relativePosition, Obliquity.meanObliquity(julianDay), equatorialPosition, relativePosition.getDistance());
        CelestialMath.computeTopocentricFromPoint(observerOffset, equatorialPosition, topocentricPosition);
    }

    @Override
    public MarsPlanet copy() {
        return new MarsPlanet(this);
    }

    @Override
    public String formatAngularDiameter(Context context, double diameter, DatePosition currentDatePosition) {
        return context.getString(R.string.TheAngularDiameterIs, SkyFormatter.formatAngle(diameter, 1));
    }

    @Override
    public CatalogObject getDescriptor() {
        return theory;
    }

    @Override
    public byte getTypeCode() {
        return 6;
    }

    @Override
    public String getShortName(Context context) {
        // German is checked first, so it wins even if another language flag is also set. Every
        // branch appends an underscore-joined suffix to the localized name, and any unlisted
        // language gets "_(planet)".
        if (!LanguageSetting.isGerman()) {

            if (LanguageSetting.isEnglish()) {
                return (new StringBuilder()).append(getLocalizedName(context)).append("_(planet)").toString();
            }
            if (LanguageSetting.isSpanish()) {
                return (new StringBuilder()).append(getLocalizedName(context)).append("_(planeta)").toString();
            }
            if (LanguageSetting.isFrench()) {
                return (new StringBuilder()).append(getLocalizedName(context)).append("_(planète)").toString();
            }
            if (LanguageSetting.isItalian()) {
                return (new StringBuilder()).append(getLocalizedName(context)).append("_(astronomia)").toString();
            }
            return (new StringBuilder()).append(getLocalizedName(context)).append("_(planet)").toString();

        } else {
            return (new StringBuilder()).append(getLocalizedName(context)).append("_(Planet)").toString();
        }

    }

    @Override
    public double getRefractionAngle() {
        return refraction;
    }

    @Override
    public int getIndex() {
        return 4;
    }
}
