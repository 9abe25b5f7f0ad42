/*
 * Models Jupiter as a solar-system body for the sky display and its info table. update sums the
 * VSOP series in computeTerms, subtracts the parent's position, and turns the result into
 * equatorial and topocentric coordinates. Disc quantities such as central-meridian longitudes,
 * pole position angle, planetocentric declinations and Great Red Spot transits come from a fresh
 * EphemerisCalculator built on each call. fillTable writes them in degrees into rows registered in
 * the same order by registerFields. getPerihelionLongitude and getMeanAnomaly read the century
 * powers that update caches, so update must run first.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.InfoItemList;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.VsopEphemeris;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.callbacks.DisplayInfo;
import com.sollazo.mobileobservatorypro.table.TableView;
import com.sollazo.mobileobservatorypro.tools.LanguageSetting;
import com.sollazo.mobileobservatorypro.tools.TimeDateDialog;

import java.nio.IntBuffer;

public class JupiterPlanet extends SolarSystemBody
{
    /** Powers of the Julian centuries from J2000 of the last updateOrbit. */
    private double centuries, centuriesSquared, centuriesCubed;
    /** Equatorial position of the last updateOrbit. */
    private Coordinates cachedPosition;

    /**
     * Fixed refraction of -0.5667 degrees, stored in radians (about -0.00989) and returned
     * unchanged by getRefractionRad.
     */
    private final double standardRefraction;

    /**
     * Created by the field initializer, so every instance, copies included, gets its own object;
     * getDescriptor returns it.
     */
    private final JupiterObject orbitModel = new JupiterObject();

    public JupiterPlanet()
    {
        super("ID10SolarSystem5");
        standardRefraction = Math.toRadians(-0.5667);
    }

    /**
     * Used by copy(). The century powers and cachedPosition are not copied here, so the copy's
     * getPerihelionLongitude and getMeanAnomaly use t = 0 until update is called on it.
     */
    protected JupiterPlanet(JupiterPlanet p)
    {
        super(p);
        standardRefraction = p.standardRefraction;
    }

    /**
     * Turns the Julian date of the index-th transit from ce into a DatePosition with
     * JulianDateUtil.withTime and shows it as "date, short time". Clicking the cell opens the time
     * dialog at that moment. p is final because the listener captures it.
     */
    private void addTransitRow(final Context context, final DatePositionModel data, TableView table, ObjectField field, EphemerisCalculator ce,
            int index)
    {
        SkyTimeFormatter f = SkyTimeFormatter.getInstance(context, data.getDateTime());
        final DatePosition p = JulianDateUtil.withTime(ce.getNextTransit(index), data.getDateTime());

        table.setCellObjectWithListener(field, f.formatDateTime(p.getDateTime()) + ", " + f.formatShortTime(p.getDateTime()),
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        TimeDateDialog.showTimeDateDialog(context, p, data, null);
                    }
                });
    }

    @Override
    public double getDistanceFactor()
    {
        return 3;
    }

    @Override
    public String getName(Context context)
    {
        return context.getResources().getString(R.string.Jupiter);
    }

    // Sums the periodic terms of each VSOP series at time t.
    @Override
    protected void computeTerms(double t)
    {
        VsopEphemeris e = VsopEphemeris.getInstance();
        for (int i = 0; i < e.jupiterSeries.longitude0Count; i++)
        {
            longitude0Sum += e.jupiterSeries.longitude0Terms[i * 3] * Math.cos(e.jupiterSeries.longitude0Terms[1 + i * 3] + e.jupiterSeries.longitude0Terms[2 + i * 3] * t);
        }
        for (int i = 0; i < e.jupiterSeries.longitude1Count; i++)
        {
            longitude1Sum += e.jupiterSeries.longitude1Terms[i * 3] * Math.cos(e.jupiterSeries.longitude1Terms[1 + i * 3] + e.jupiterSeries.longitude1Terms[2 + i * 3] * t);
        }
        for (int i = 0; i < e.jupiterSeries.longitude2Count; i++)
        {
            longitude2Sum += e.jupiterSeries.longitude2Terms[i * 3] * Math.cos(e.jupiterSeries.longitude2Terms[1 + i * 3] + e.jupiterSeries.longitude2Terms[2 + i * 3] * t);
        }
        for (int i = 0; i < e.jupiterSeries.longitude3Count; i++)
        {
            longitude3Sum += e.jupiterSeries.longitude3Terms[i * 3] * Math.cos(e.jupiterSeries.longitude3Terms[1 + i * 3] + e.jupiterSeries.longitude3Terms[2 + i * 3] * t);
        }
        for (int i = 0; i < e.jupiterSeries.longitude4Count; i++)
        {
            longitude4Sum += e.jupiterSeries.longitude4Terms[i * 3] * Math.cos(e.jupiterSeries.longitude4Terms[1 + i * 3] + e.jupiterSeries.longitude4Terms[2 + i * 3] * t);
        }
        for (int i = 0; i < e.jupiterSeries.longitude5Count; i++)
        {
            longitude5Sum += e.jupiterSeries.longitude5Terms[i * 3] * Math.cos(e.jupiterSeries.longitude5Terms[1 + i * 3] + e.jupiterSeries.longitude5Terms[2 + i * 3] * t);
        }
        for (int i = 0; i < e.jupiterSeries.latitude0Count; i++)
        {
            latitude0Sum += e.jupiterSeries.latitude0Terms[i * 3] * Math.cos(e.jupiterSeries.latitude0Terms[1 + i * 3] + e.jupiterSeries.latitude0Terms[2 + i * 3] * t);
        }
        for (int i = 0; i < e.jupiterSeries.latitude1Count; i++)
        {
            latitude1Sum += e.jupiterSeries.latitude1Terms[i * 3] * Math.cos(e.jupiterSeries.latitude1Terms[1 + i * 3] + e.jupiterSeries.latitude1Terms[2 + i * 3] * t);
        }
        for (int i = 0; i < e.jupiterSeries.latitude2Count; i++)
        {
            latitude2Sum += e.jupiterSeries.latitude2Terms[i * 3] * Math.cos(e.jupiterSeries.latitude2Terms[1 + i * 3] + e.jupiterSeries.latitude2Terms[2 + i * 3] * t);
        }
        for (int i = 0; i < e.jupiterSeries.latitude3Count; i++)
        {
            latitude3Sum += e.jupiterSeries.latitude3Terms[i * 3] * Math.cos(e.jupiterSeries.latitude3Terms[1 + i * 3] + e.jupiterSeries.latitude3Terms[2 + i * 3] * t);
        }
        for (int i = 0; i < e.jupiterSeries.latitude4Count; i++)
        {
            latitude4Sum += e.jupiterSeries.latitude4Terms[i * 3] * Math.cos(e.jupiterSeries.latitude4Terms[1 + i * 3] + e.jupiterSeries.latitude4Terms[2 + i * 3] * t);
        }
        for (int i = 0; i < e.jupiterSeries.latitude5Count; i++)
        {
            latitude5Sum += e.jupiterSeries.latitude5Terms[i * 3] * Math.cos(e.jupiterSeries.latitude5Terms[1 + i * 3] + e.jupiterSeries.latitude5Terms[2 + i * 3] * t);
        }
        for (int i = 0; i < e.jupiterSeries.radius0Count; i++)
        {
            radius0Sum += e.jupiterSeries.radius0Terms[i * 3] * Math.cos(e.jupiterSeries.radius0Terms[1 + i * 3] + e.jupiterSeries.radius0Terms[2 + i * 3] * t);
        }
        for (int i = 0; i < e.jupiterSeries.radius1Count; i++)
        {
            radius1Sum += e.jupiterSeries.radius1Terms[i * 3] * Math.cos(e.jupiterSeries.radius1Terms[1 + i * 3] + e.jupiterSeries.radius1Terms[2 + i * 3] * t);
        }
        for (int i = 0; i < e.jupiterSeries.radius2Count; i++)
        {
            radius2Sum += e.jupiterSeries.radius2Terms[i * 3] * Math.cos(e.jupiterSeries.radius2Terms[1 + i * 3] + e.jupiterSeries.radius2Terms[2 + i * 3] * t);
        }
        for (int i = 0; i < e.jupiterSeries.radius3Count; i++)
        {
            radius3Sum += e.jupiterSeries.radius3Terms[i * 3] * Math.cos(e.jupiterSeries.radius3Terms[1 + i * 3] + e.jupiterSeries.radius3Terms[2 + i * 3] * t);
        }
        for (int i = 0; i < e.jupiterSeries.radius4Count; i++)
        {
            radius4Sum += e.jupiterSeries.radius4Terms[i * 3] * Math.cos(e.jupiterSeries.radius4Terms[1 + i * 3] + e.jupiterSeries.radius4Terms[2 + i * 3] * t);
        }
        for (int i = 0; i < e.jupiterSeries.radius5Count; i++)
        {
            radius5Sum += e.jupiterSeries.radius5Terms[i * 3] * Math.cos(e.jupiterSeries.radius5Terms[1 + i * 3] + e.jupiterSeries.radius5Terms[2 + i * 3] * t);
        }
    }

    @Override
    public double getRotationPeriod()
    {
        return 196.88;
    }

    @Override
    public Bitmap renderImage(Context context, Bitmap map, IntBuffer ib, int cacheWidth, int cacheHeight, float degPerPix, float rotation, boolean isRed,
            boolean considerMagnitude)
    {
        // With degPerPix of 0 the scale is derived from the angular size: arcseconds / 3600 gives
        // degrees, times 1.0713740587234497. For 40 arcsec that is about 0.0119. Any other value
        // is passed through to the base renderer unchanged.
        float scale;
        if (degPerPix == 0)
            scale = (float) (getAngularSize() * 1.0713740587234497 / 3600.0);
        else
            scale = degPerPix;

        return super.renderImage(context, map, ib, cacheWidth, cacheHeight, scale, rotation, isRed, considerMagnitude);
    }

    @Override
    public int getMapResId(Context context)
    {
        return R.drawable.map_jupiter;
    }

    @Override
    public float getAspectRatio()
    {
        return 0.93513f;
    }

    @Override
    public int getOrbitResId()
    {
        return R.raw.orbit_jupiter_180;
    }

    @Override
    public double getPositionAngle()
    {
        // A full ephemeris, including new Jupiter and Sun bodies, is computed on every call for
        // observerOffset; getLongitude returns the pole's position angle in radians.
        EphemerisCalculator c = new EphemerisCalculator();
        c.compute(observerOffset);
        return c.getLongitude();
    }

    @Override
    public float getEquatorialRadius()
    {
        return 71492.0f;
    }

    @Override
    public float getDiameterPixels(DisplayInfo displayInfo)
    {
        // Angular size in arcseconds is turned into degrees and then radians, then multiplied by
        // the display's current pixel scale. For example, 45 arcsec is about 2.18e-4 rad, which
        // gives 21.8 with a scale of 100000.
        double sizeRad = getAngularSize() / 3600.0 * 0.017453292519943295;
        double win_scale = displayInfo.getCurrentPixelScale();
        return (float) (sizeRad * win_scale);
    }

    @Override
    public float getImageRotation(DatePosition date)
    {
        // Uses the unwrapped Great Red Spot longitude in degrees. At JD 2458118.5 it is 283, so
        // 180 - 283 = -103 and the result is 109. The result falls by one degree every 15 days and
        // is never wrapped.
        float sunLongitude = (180 - EphemerisCalculator.getSunLongitudeDeg(date));
        return 212 + sunLongitude;
    }


    @Override
    public Coordinates getPoleCoords()
    {
        // t is Julian centuries from JD 2451545.0 and uses julianDay from the last update. At t =
        // 0 the pole is RA 268.05° and dec 64.49°, returned in radians with a radius of 0.
        double t = (julianDay - 2.451545E+6) / 36525;
        double ra = 268.05 - 00.009 * t + 00.116 * t;
        double dec = 64.49 + 00.003 * t - 00.018 * t;
        return new Coordinates(Math.toRadians(ra), Math.toRadians(dec), 0);
    }

    /** Central meridian longitude (System II) of the disc in radians for the date. */
    public double computeDiscOrientation(DatePosition date)
    {
        EphemerisCalculator c = new EphemerisCalculator();
        c.compute(date);
        return c.getSystemII();
    }

    @Override
    public double getSystemIII()
    {
        // Recomputed for observerOffset on each call; compute has already raised a negative angle
        // by 2π, so the value is in radians and not negative.
        EphemerisCalculator c = new EphemerisCalculator();
        c.compute(observerOffset);
        return c.getSystemIII();
    }

    @Override
    public void fillTable(final Context context, DatePositionModel data, TableView table)
    {
        EphemerisCalculator ce = new EphemerisCalculator();
        // The ephemeris fields are reused under other names: getRadius holds the planetocentric
        // declination of the Earth, getEccentricity that of the Sun, and getLongitude the pole
        // position angle. All are radians, so each is multiplied by 180/π to give degrees.
        ce.compute(data.getDateTime());

        table.setCellNumber(ObjectField.PlanetocentricDeclinationEarth, ce.getRadius() * 57.2957795130823208768);

        table.setCellNumber(ObjectField.PlanetocentricDeclinationSun, ce.getEccentricity() * 57.2957795130823208768);

        table.setCellNumber(ObjectField.PositionAngle, ce.getLongitude() * 57.2957795130823208768);

        table.setCellNumber(ObjectField.SystemI, ce.getSystemI() * 57.2957795130823208768);

        table.setCellNumber(ObjectField.SystemII, ce.getSystemII() * 57.2957795130823208768);

        // Java's % keeps the sign of the dividend, so a negative remainder is raised by 360 to
        // land in [0, 360). For example, 373 becomes 13 and -5 becomes 355.
        float longSpot = EphemerisCalculator.getSunLongitudeDeg(data.getDateTime()) % 360;
        if (longSpot < 0)
            longSpot += 360;

        table.setCellNumber(ObjectField.GreatRedSpotLongitude, longSpot);

        // Indices 0, 1 and 2 are the three consecutive transits that follow the computed date.
        addTransitRow(context, data, table, ObjectField.NextGreatRedSpotTransit0, ce, 0);
        addTransitRow(context, data, table, ObjectField.NextGreatRedSpotTransit1, ce, 1);
        addTransitRow(context, data, table, ObjectField.NextGreatRedSpotTransit2, ce, 2);
    }

    @Override
    public int getSmallImageResId()
    {
        return R.drawable.small_image_jupiter;
    }

    @Override
    public double getMagnitudeOffset()
    {
        // Linear in the phase angle in degrees. For example, 10° gives -9.4 + 0.05 = -9.35.
        double phaseAngleDegrees = Math.toDegrees(getPhaseAngle());

        return -9.4 + 0.005 * phaseAngleDegrees;
    }

    @Override
    public void registerFields(Context context, InfoItemList freqList)
    {
        // The order of these rows matches the cells that fillTable fills.
        freqList.addHeaderItem(ObjectField.PlanetocentricDeclinationEarth);
        freqList.addHeaderItem(ObjectField.PlanetocentricDeclinationSun);
        freqList.addHeaderItem(ObjectField.PositionAngle);
        freqList.addHeaderItem(ObjectField.SystemI);
        freqList.addHeaderItem(ObjectField.SystemII);
        freqList.addHeaderItem(ObjectField.GreatRedSpotLongitude);

        freqList.addHeaderItem(ObjectField.NextGreatRedSpotTransit0);
        freqList.addHeaderItem(ObjectField.NextGreatRedSpotTransit1);
        freqList.addHeaderItem(ObjectField.NextGreatRedSpotTransit2);
    }

    @Override
    public double getTimeCorrection(double longitude, double latitude, double distanceEarth)
    {
        // A cubic in the phase angle in degrees. For example, 10° gives -9.4 + 0.38 - 0.0273 +
        // 0.003 = -9.0443.
        double angle = computePhaseAngle(longitude, latitude, distanceEarth);
        double angleDeg = Math.toDegrees(angle);

        double correction = -9.4 + 0.038 * angleDeg - 0.000273 * Math.pow(angleDeg, 2) + 0.000003 * Math.pow(angleDeg, 3);

        return correction;

    }

    @Override
    public void update(DatePosition data)
    {
        // The base orbit update must run first, because julianDay and parentPosition used below are set
        // by it.
        super.update(data);
        // Julian centuries from JD 2451545.0; the square and cube are cached for the
        // orbital-element polynomials below.
        centuries = (julianDay - 2451545.0) / 36525.0;
        centuriesSquared = centuries * centuries;
        centuriesCubed = centuriesSquared * centuries;

        computeHeliocentricPosition(julianDay, heliocentricPosition);
        // Jupiter's position minus the parent's position gives the position as seen from the
        // parent, stored in relativePosition.
        CelestialMath.subtractSphericalVectors(heliocentricPosition, parentPosition, relativePosition);

        // Rotated by the mean obliquity of the date into equatorialPosition.
        CelestialMath.destinationPoint(relativePosition, Obliquity.meanObliquity(julianDay), equatorialPosition, centuries);
        // cachedPosition is the same object as equatorialPosition, not a snapshot, so later writes
        // to one show in the other.
        cachedPosition = equatorialPosition;
        // Topocentric position for the observer in observerOffset; it depends on the equatorial
        // position just computed.
        CelestialMath.computeTopocentricFromPoint(observerOffset, equatorialPosition, topocentricPosition);
    }

    @Override
    public JupiterPlanet copy()
    {
        return new JupiterPlanet(this);
    }

    public double getPerihelionLongitude()
    {
        double t = centuries;
        double t2 = centuriesSquared;
        double t3 = centuriesCubed;

        // Cubic in t, in degrees. At t = 0 it is 1.303267°, or about 0.02275 rad.
        double perihelionLongitude = 1.303267 - 0.0054965 * t + 0.00000466 * t2 - 0.000000002 * t3;

        return Math.toRadians(perihelionLongitude);
    }

    @Override
    public String formatDiameter(Context context, double size, DatePosition d)
    {
        // Formats the size with SkyFormatter.formatAngle(size, 1) into the localized
        // angular-diameter sentence.
        return context.getString(R.string.TheAngularDiameterIs, SkyFormatter.formatAngle(size, 1));
    }

    public double getMeanAnomaly()
    {
        double t = centuries;
        double t2 = centuriesSquared;
        double t3 = centuriesCubed;

        // Cubic in t, in degrees. At t = 0 it is 100.464407°, or about 1.7534 rad.
        double meanAnomaly = 100.464407 + 1.0209774 * t + 0.00040315 * t2 + 0.000000404 * t3;

        return Math.toRadians(meanAnomaly);
    }

    @Override
    public CatalogObject getDescriptor()
    {
        return orbitModel;
    }

    @Override
    public byte getPlanetType()
    {
        return 3;
    }

    @Override
    public String getShortName(Context context)
    {
        String name;
        // Languages are checked in the order German, English, Spanish, French, Italian, and the
        // first match picks the suffix; any other language gets "_(planet)".
        if (LanguageSetting.isGerman())
            name = getName(context) + "_(Planet)";
        else if (LanguageSetting.isEnglish())
            name = getName(context) + "_(planet)";
        else if (LanguageSetting.isSpanish())
            name = getName(context) + "_(planeta)";
        else if (LanguageSetting.isFrench())
            name = getName(context) + "_(planète)";
        else if (LanguageSetting.isItalian())
            name = getName(context) + "_(astronomia)";
        else
            name = getName(context) + "_(planet)";

        return name;
    }

    @Override
    public double getRefractionRad()
    {
        return standardRefraction;
    }

    @Override
    public int getSortOrder()
    {
        return 5;
    }

    @Override
    public int getImageResId(DatePosition position, Context context)
    {
        return R.drawable.image_jupiter;
    }
}
