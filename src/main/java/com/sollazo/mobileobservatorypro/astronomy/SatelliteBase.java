/*
 * Base for objects whose position is computed for a given date and place, plus shared data about
 * the moons of Saturn and Jupiter. Subclasses implement computePosition, and a CelestialEvent is
 * kept in a package-visible field that getBody returns. The nested SaturnJupiterMoon enum gathers
 * each moon's name and label resources, an integer catalog id, a scale factor, a display colour
 * and a small image.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.graphics.Color;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;

public abstract class SatelliteBase {
    /**
     * Package-private so classes in this package can assign it; it is null until one does.
     */
    CelestialEvent body;

    public CelestialEvent getBody() {
        return this.body;
    }

    public abstract void computePosition(DatePosition pos, boolean precise);

    /**
     * An inner class rather than a static one, so each instance needs an enclosing SatelliteBase.
     * Its fields are package-private orbital values.
     */
    class OrbitalElements {
        double eccentricity;
        double inclination;
        double semiMajorAxis;
        double meanAnomaly;
        /** Mean longitude, radius vector and ascending node of the moon's orbit. */
        double longitude;
        double radius;
        double node;
    }

    /**
     * The first eight entries are Saturn's moons and all use a scale of 1.0f; the four Jupiter
     * moons each have their own scale. Every colour is fully opaque, with alpha 255 in Color.argb.
     */
    public enum SaturnJupiterMoon {
        Mimas(R.string.Mimas, R.string.MimasLabel, 20947, 1.0f, Color.argb(255, 50, 50, 255), R.drawable.small_image_saturn_moon_mimas),
        Enceladus(R.string.Enceladus, R.string.EnceladusLabel, 23715, 1.0f, Color.argb(255, 255, 50, 50), R.drawable.small_image_saturn_moon_enceladus),
        Tethys(R.string.Tethys, R.string.TethysLabel, 26382, 1.0f, Color.argb(255, 50, 255, 50), R.drawable.small_image_saturn_moon_tethys),
        Dione(R.string.Dione, R.string.DioneLabel, 29876, 1.0f, Color.argb(255, 50, 50, 255), R.drawable.small_image_saturn_moon_dione),
        Rhea(R.string.Rhea, R.string.RheaLabel, 35313, 1.0f, Color.argb(255, 255, 255, 50), R.drawable.small_image_saturn_moon_rhea),
        Titan(R.string.Titan, R.string.TitanLabel, 53800, 1.0f, Color.argb(255, 200, 200, 200), R.drawable.small_image_saturn_moon_titan),
        Hyperion(R.string.Hyperion, R.string.HyperionLabel, 59222, 1.0f, Color.argb(255, 50, 255, 255), R.drawable.small_image_saturn_moon_hyperion),
        Iapetus(R.string.Iapetus, R.string.IapetusLabel, 91820, 1.0f, Color.argb(255, 50, 255, 255), R.drawable.small_image_saturn_moon_iapetus),
        Io(R.string.Io, R.string.IoLabel, 17295, 1821.0f, Color.argb(255, 255, 50, 50), R.drawable.small_image_jupiter_moon_io),
        Europa(R.string.Europa, R.string.EuropaLabel, 21819, 1560.0f, Color.argb(255, 50, 255, 50), R.drawable.small_image_jupiter_moon_europa),
        Ganymede(R.string.Ganymede, R.string.GanymedeLabel, 27558, 2634.0f, Color.argb(255, 130, 180, 255), R.drawable.small_image_jupiter_moon_ganymede),
        Callisto(R.string.Callisto, R.string.CallistoLabel, 36548, 2410.0f, Color.argb(255, 255, 255, 50), R.drawable.small_image_jupiter_moon_callisto);

        /**
         * catalogId and scale have no getters, so code in this package reads them directly.
         */
        final int catalogId;
        final float scale;
        final int nameRes;
        final int labelRes;
        final int color;
        final int imageRes;

        private SaturnJupiterMoon(int nameRes, int labelRes, int catalogId, float scale, int color, int imageRes) {
            this.catalogId = catalogId;
            this.scale = scale;
            this.nameRes = nameRes;
            this.labelRes = labelRes;
            this.color = color;
            this.imageRes = imageRes;
        }

        public int getColor() {
            return color;
        }

        public int getImageRes() {
            return imageRes;
        }

        public int getLabelRes() {
            return labelRes;
        }

        public int getNameRes() {
            return nameRes;
        }
    }
}
