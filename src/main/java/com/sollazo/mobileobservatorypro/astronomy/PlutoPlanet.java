/*
 * Computes Pluto's heliocentric position from its own 43-term periodic series rather than the
 * VsopEphemeris data. Each term's argument is an integer combination of three angles that grow
 * linearly with time. The static tables are read by index: argK1 to argK3 give the multipliers,
 * and the six coefficient tables give the sine and cosine weights for longitude, latitude and
 * radius. update feeds the result through the inherited relative and equatorial steps and then
 * aliases topocentricPosition to the equatorial vector. The other overrides return fixed display
 * data, a pole formula, a constant zero rotation and magnitude terms.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.callbacks.DisplayInfo;
import com.sollazo.mobileobservatorypro.tools.LanguageSetting;

public class PlutoPlanet extends SolarSystemBody {
    /** With low precision only the first 8 terms of each series are summed. */
    private boolean lowPrecision = false;

    /**
     * All nine tables hold 43 entries each, and computePlutoPosition indexes them all with the
     * same i up to argK1.length, so they must stay the same length.
     */
    private static final float[] argK1 = {
            0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F,
            1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F,
            2.0F, 2.0F, 2.0F, 2.0F, 2.0F, 2.0F, 2.0F, 2.0F, 2.0F, 2.0F, 3.0F, 3.0F, 3.0F
    };
    private static final float[] argK2 = {
            0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F,
            2.0F, 2.0F, 2.0F, -1.0F, -1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
            0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 0.0F,
            0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F
    };
    private static final float[] argK3 = {
            1.0F, 2.0F, 3.0F, 4.0F, 5.0F, 6.0F, -1.0F, 0.0F, 1.0F, 2.0F, 3.0F, -2.0F, -1.0F, 0.0F, 0.0F, 1.0F,
            -3.0F, -2.0F, -1.0F, 0.0F, 1.0F, 2.0F, 3.0F, 4.0F, -3.0F, -2.0F, -1.0F, 0.0F, 1.0F, 3.0F, -6.0F,
            -5.0F, -4.0F, -3.0F, -2.0F, -1.0F, 0.0F, 1.0F, 2.0F, 3.0F, -2.0F, -1.0F, 0.0F
    };
    private static final double[] sinCoefL = {
            -0.3455717885D, 0.0156581167D, 0.0106665623D, -0.0059558139D, 0.0022564838D, -0.0006660875D, 0.0003567802D, -0.0000709127D,
            -0.000104999D, -0.0000690452D, -0.0000116413D, 0.0000222704D, 0.0000201062D, 0.0000109956D, 0.0000448724D, 0.0000156905D,
            -0.0000177325D, -0.0000408931D, 0.0001229061D, 0.0000209265D, 0.0000072955D, 0.0000020944D, -0.0000010472D, -0.0000014312D,
            -0.0000006283D, -0.0000006981D, -0.0000002443D, 0.0000000698D, 0.0000000873D, -0.0000000175D, 0.0000000349D, -0.0000000698D,
            0.0000000698D, 0.0000002443D, -0.0000008552D, 0.0000028449D, 0.0000001571D, -0.0000000698D, -0.0000000524D, 0.0000000175D,
            -0.0000000524D, 0.0000000873D, 0.0D
    };
    private static final double[] cosCoefL = {
            0.3464488165D, -0.0864780799D, 0.0211364085D, -0.0033088825D, -0.0006107256D, 0.0005391846D, -0.000174306D, -0.0000885056D,
            -0.0000582242D, 0.0000530406D, 0.0000623432D, 0.0000087441D, -0.0000160047D, -0.0000222879D, -0.0000080111D, -0.0000252898D,
            0.0000182038D, -0.0000176627D, 0.0000137532D, -0.0000058992D, -0.0000011694D, -0.0000047822D, -0.0000027751D, -0.0000005061D,
            -0.0000003491D, 0.0000001222D, 0.0000003840D, 0.0000002269D, 0.0000000349D, 0.0D, 0.0D,
            0.0000000873D, -0.0000001222D, 0.0000004189D, -0.0000005934D, -0.0000008378D, 0.0000004189D, 0.0000000175D,
            0.0000000175D, 0.0000000524D, -0.0000000175D, -0.0000000524D, 0.0D
    };
    private static final double[] sinCoefB = {
            -0.0951702210D, 0.0615719348D, -0.0183390122D, 0.0031187288D, 0.0003255039D, -0.0005357637D, 0.0000851372D, 0.0000039444D,
            0.0000354302D, 0.0000012043D, -0.0000043110D, -0.0000009948D, -0.0000021293D, -0.0000008552D, -0.0000034383D, -0.0000004363D,
            0.0000102800D, -0.0000046949D, 0.0000032289D, 0.0000054978D, -0.0000022689D, 0.0000000873D, 0.0000000349D, 0.0000000349D,
            0.0000000349D, 0.0000000524D, 0.0000000349D, 0.0000000175D, 0.0D, 0.0D, 0.0D,
            0.0000000349D, -0.0000001222D, 0.0000001745D, -0.0000000524D, 0.0000001047D, 0.0000002443D, -0.0000000349D,
            0.0D, 0.0D, 0.0D, 0.0D, 0.0000000175D
    };
    private static final double[] cosCoefB = {
            -0.2613606469D, 0.0291956932D, 0.0057185189D, -0.0050990318D, 0.0017512634D, -0.0004506964D, 0.0001963146D, -0.0000011170D,
            -0.0000145910D, -0.0000105418D, -0.0000098960D, 0.0000000175D, 0.0000030543D, -0.0000028623D, 0.0000034732D, 0.0000037874D,
            -0.0000043284D, 0.0000124093D, 0.0000033685D, 0.0000140848D, -0.0000007505D, 0.0000000524D, 0.0000002967D, 0.0000000873D,
            0.0000000524D, 0.0000000175D, -0.0000000175D, -0.0000000175D, -0.0000000175D, 0.0D, -0.0000000349D,
            0.0000000349D, 0.0D, -0.0000001396D, 0.0000003491D, 0.0000000873D, 0.0000002967D, 0.0D,
            0.0D, 0.0D, 0.0000000175D, 0.0D, 0.0D
    };
    private static final double[] sinCoefR = {
            6.6865439D, -1.1827535D, 0.1593179D, -0.0018444D, -0.0065977D, 0.0031174D, -0.0005794D, 0.0004601D,
            -0.0001729D, -0.0000415D, 0.0000239D, 0.0000067D, 0.0001034D, -0.0000129D, 0.0000480D, 0.0000002D,
            -0.0003359D, 0.0007856D, 0.0000036D, 0.0008663D, -0.0000809D, 0.0000263D, -0.0000126D, -0.0000035D,
            -0.0000019D, -0.0000015D, -0.0000004D, 0.0000005D, 0.0000003D, 0.0000006D, 0.0000002D,
            -0.0000002D, 0.0000014D, -0.0000063D, 0.0000136D, 0.0000273D, 0.0000251D, -0.0000025D, 0.0000009D,
            -0.0000008D, 0.0000002D, 0.0000019D, 0.0000010D
    };
    private static final double[] cosCoefR = {
            6.8951812D, -0.0332538D, -0.1438890D, 0.0483220D, -0.0085431D, -0.0006032D, 0.0022161D, 0.0004032D,
            0.0000234D, 0.0000702D, 0.0000723D, -0.0000067D, -0.0000451D, 0.0000504D, -0.0000231D,
            -0.0000441D, 0.0000265D, -0.0007832D, 0.0045763D, 0.0008547D, -0.0000769D, -0.0000144D, 0.0000032D,
            -0.0000016D, -0.0000004D, 0.0000008D, 0.0000012D, 0.0000006D, 0.0000001D, -0.0000002D,
            0.0000002D, -0.0000002D, 0.0000013D, 0.0000013D, -0.0000236D, 0.0001065D, 0.0000149D,
            -0.0000009D, -0.0000002D, 0.0000007D, -0.0000010D, 0.0000035D, 0.0000002D
    };
    /**
     * Like every instance field here, this is set by its initializer in each constructor, so
     * copies get their own PlanetPluto.
     */
    private final PlanetPluto orientation = new PlanetPluto();
    private final double refraction = Math.toRadians(-0.5667D);

    public PlutoPlanet() {
        // The two numeric arguments are passed to the superclass unchanged.
        super("ID10SolarSystem9", 1.0D, 20.0D);
    }

    protected PlutoPlanet(PlutoPlanet inputPlanet) {
        super(inputPlanet);
    }

    @Override
    public double getScaleFactor() {
        return 6.0D;
    }

    @Override
    public String getLocalizedName(Context context) {
        return context.getResources().getString(R.string.Pluto);
    }

    @Override
    public double getMaxDiameter() {
        return 4.14D;
    }

    @Override
    public float getSphereScale() {
        return 0.5F;
    }

    @Override
    public int getTextureResId(Context context) {
        return R.drawable.texture_pluto;
    }

    @Override
    public int getOrbitResId() {
        return R.raw.orbit_pluto_180;
    }

    @Override
    public float getRadiusKm() {
        return 1195F;
    }

    @Override
    public float getPixelRadius(DisplayInfo displayInfo) {
        // Same conversion as for Mars: half the angular size, taken as arcseconds, is turned to
        // radians and multiplied by the pixel scale.
        return (float) ((getAngularSize() / 2.0) / 3600.0D * (Math.PI / 180.0D) * displayInfo.getCurrentPixelScale());
    }

    @Override
    public Coordinates getPoleCoords() {
        // Julian centuries since J2000.0.
        double d = (julianDay - 2451545.0D) / 36525.0D;
        // In degrees, then converted to radians. At d = 1 the pole is 257.43 + 1.429 = 258.859 and
        // −15.1 − 0.114 = −15.214.
        Coordinates voCoordinates = new Coordinates(257.43D + 1.429D * d, -15.1D - 0.114D * d, 0.0D);
        return voCoordinates.toRadians();
    }

    @Override
    public String getSphereSegmentName() {
        return "spheresegment0p5m";
    }

    @Override
    public double getRotationAngle() {
        // Always zero, so the body shows no rotation regardless of date.
        return 0.0D;
    }

    @Override
    public double getMagnitudeOffset() {
        return -1.0D;
    }

    @Override
    public double getAngularCorrection(double ra, double dec, double offset) {
        double offsetInDegrees = Math.toDegrees(computePhaseAngle(ra, dec, offset));
        // The same cubic in the phase angle as Mars, but with a constant of −1.0. At 2° it gives
        // −1 + 0.076 − 0.001092 + 0.000024 ≈ −0.9251.
        return -1.0D + 0.038D * offsetInDegrees - 0.000273D * Math.pow(offsetInDegrees, 2.0D) + 0.000003D * Math.pow(offsetInDegrees, 3.0D);
    }

    @Override
    public void update(DatePosition datePositionNew) {
        super.update(datePositionNew);
        // Writes the heliocentric vector that the subtraction on the next line reads, so these two
        // calls must stay in this order.
        computePlutoPosition(julianDay, heliocentricPosition);
        CelestialMath.subtractSphericalVectors(heliocentricPosition, parentPosition, relativePosition);
        CelestialMath.destinationPoint(relativePosition, Obliquity.meanObliquity(julianDay), equatorialPosition, relativePosition.getDistance());
        // No topocentric reduction is done for Pluto. topocentricPosition is made the same object
        // as equatorialPosition, so any later write to either one changes both.
        topocentricPosition = equatorialPosition;
    }

    // Sums the periodic series for longitude, latitude and radius vector; low precision uses only the first 8 terms.
    protected void computePlutoPosition(double julianDay, Coordinates position) {
        int i;
        // All three angles below are in radians and linear in t, which is Julian centuries since
        // J2000.0.
        double t = (julianDay - 2451545.0D) / 36525.0D;
        double jupiterAngle = (52.9690969525468D * t) + 0.59952059806009D;
        double saturnAngle = (21.3299096440609D * t) + 0.87406088939882D;
        double plutoAngle = (2.53002928369115D * t) + 4.1706387805659300D;
        // Differs from plutoAngle only in its constant. It is added to the summed longitude after
        // the loop, while plutoAngle only feeds the term arguments.
        double longitudeBase = (2.53002928369115D * t) + 4.1706058985628200D;
        double longitude;
        double latitude;
        double radius = 0.0D;
        int termCount = argK1.length;
        if (lowPrecision) {
            termCount = 8;
        }
        longitude = 0.0D;
        latitude = 0.0D;
        for (i = 0; i < termCount; i++) {
            // Term i's argument is k1·J + k2·S + k3·P. For example, i = 0 has multipliers (0, 0,
            // 1), so its argument is plutoAngle alone, and i = 14 has (1, −1, 0), giving
            // jupiterAngle − saturnAngle.
            double argument = (argK1[i] * jupiterAngle) + (argK2[i] * saturnAngle) + (argK3[i] * plutoAngle);
            longitude += (sinCoefL[i] * Math.sin(argument)) + (cosCoefL[i] * Math.cos(argument));
            latitude += (sinCoefB[i] * Math.sin(argument)) + (cosCoefB[i] * Math.cos(argument));
            radius += (sinCoefR[i] * Math.sin(argument)) + (cosCoefR[i] * Math.cos(argument));
        }

        // The constant parts are added only after the loop, so they are present whether 43 or 8
        // terms are summed.
        latitude += -0.06821163850486D;
        radius += 40.7241346D;
        longitude += longitudeBase;
        // Java's % keeps the sign of the dividend, so a negative sum stays negative and the next
        // branch lifts it into [0, 2π). For example, −0.5 becomes 5.7832.
        longitude %= 6.2831853071795862D;
        if (longitude < 0.0D) {
            longitude += 6.2831853071795862D;
        } else if (longitude >= 6.2831853071795862D) {
            longitude -= 6.2831853071795862D;
        }
        // Folds the latitude into [−π, π]. For example, 4.0 becomes 4.0 − 2π ≈ −2.2832.
        latitude %= 6.2831853071795862D;
        if (latitude < -Math.PI) {
            latitude += 6.2831853071795862D;
        } else if (latitude > Math.PI) {
            latitude -= 6.2831853071795862D;
        }
        // The distance is the summed radius plus 40.7241346, with no wrapping.
        position.setSpherical(longitude, latitude, radius);
    }

    @Override
    public PlutoPlanet copy() {
        return new PlutoPlanet(this);
    }

    @Override
    public CatalogObject getDescriptor() {
        return orientation;
    }

    @Override
    public byte getTypeCode() {
        return 2;
    }

    @Override
    public String getShortName(Context context) {
        // German is checked first and gets "_(Planet)". There is no Spanish branch here, so
        // Spanish falls through to the default "_(planet)".
        if (!LanguageSetting.isGerman()) {

            if (LanguageSetting.isEnglish()) {
                return (new StringBuilder()).append(getLocalizedName(context)).append("_(planet)").toString();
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
        // −0.5667 degrees, stored in radians at construction.
        return refraction;
    }

    @Override
    public int getIndex() {
        return 9;
    }
}
