/*
 * Reads a binary raw resource of constellation line points into a caller-supplied NamedPairTable.
 * When equatorial is set, each point's two angles are first replaced by the output of
 * CelestialMath.projectPoint for an observer derived from the DatePosition. The stream holds a
 * leading total point count, then groups. Each group has a point count, that many records of (int
 * star index, float, float, float magnitude), a UTF name and two ints. The single instance is
 * created lazily through Companion.getInstance or getShared. Any exception during reading is
 * turned into an Error.
 */
package com.sollazo.mobileobservatorypro;

import android.content.Context;

import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateConverter;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.NamedPairTable;
import com.sollazo.mobileobservatorypro.astronomy.StarBuffer;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ConstellationLineLoader {

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {}
        public Companion(DefaultConstructorMarker marker) { this(); }

        /**
         * The existence check and creation run while holding the Companion object's lock, so
         * concurrent first calls through this method end up sharing one instance.
         */
        public final synchronized ConstellationLineLoader getInstance() {
            if (ConstellationLineLoader.getInstance() == null) {
                ConstellationLineLoader.setInstance(new ConstellationLineLoader(null));
            }
            return ConstellationLineLoader.getInstance();
        }
    }

    private static ConstellationLineLoader instance;

    private ConstellationLineLoader() {}

    public ConstellationLineLoader(DefaultConstructorMarker marker) { this(); }

    public static final ConstellationLineLoader getInstance() { return instance; }
    /**
     * Writes the static field directly without taking any lock, so a value set here is what
     * Companion.getInstance returns from then on.
     */
    public static final void setInstance(ConstellationLineLoader value) { instance = value; }

    /**
     * Holds the class lock and then the Companion lock while delegating, so it yields the same
     * lazily created instance as Companion.getInstance.
     */
    public static final synchronized ConstellationLineLoader getShared() {
        return Companion.getInstance();
    }

    private final HashMap<String, StarBuffer> cache = new HashMap<String, StarBuffer>();

    public final void loadConstellationLines(
            Context context,
            DatePosition datePosition,
            boolean equatorial,
            NamedPairTable constellationLines) {
        Exception failure = null;

        try {
            InputStream inputStream = context.getResources().openRawResource(R.raw.constellation_lines_hip_bin);
            DataInputStream input = new DataInputStream(inputStream);
            // The header is the number of points across all groups, not the number of groups, and
            // the table is resized to it before any setRaDecMag call. Example: groups of 3 and 2
            // points give a header of 5.
            int totalPointCount = input.readInt();
            constellationLines.resize(totalPointCount);

            Coordinates celestialPoint = new Coordinates();
            // The observer is derived once, outside the loop, and reused for every projected
            // point.
            Coordinates observer = CoordinateConverter.Companion.fromDatePosition(datePosition);

            // the leading count covers all points, so the index advances once per point
            int index = 0;
            // The loop ends when the running point index reaches the header total. For a header of
            // 5 with groups of 3 and 2, index is 3 after the first group and 5 after the second,
            // which stops the loop.
            while (index < totalPointCount) {
                int pointCount = input.readInt();
                for (int pointIndex = 0; pointIndex < pointCount; pointIndex++) {
                    int starIndex = input.readInt();
                    float rightAscension = input.readFloat();
                    float declination = input.readFloat();
                    // The projection writes into the reused celestialPoint, and its two angles
                    // overwrite the values read from the file. The star index and the magnitude
                    // pass through untouched either way.
                    if (equatorial) {
                        CelestialMath.projectPoint(
                                observer.sinLatitude,
                                observer.cosLatitude,
                                observer.getSiderealTime(),
                                rightAscension,
                                declination,
                                celestialPoint);
                        rightAscension = (float) celestialPoint.getRightAscension();
                        declination = (float) celestialPoint.getDeclination();
                    }
                    // The magnitude is read after the optional projection but is still the fourth
                    // field of each record, so the byte layout is the same for both settings of
                    // equatorial.
                    float magnitude = input.readFloat();
                    constellationLines.setRaDecMag(starIndex, rightAscension, declination, magnitude);
                    index++;
                }
                // After the points of a group come its name and two int values, which are stored
                // unchanged through setPair.
                String constellationName = input.readUTF();
                int isCircumpolarValue = input.readInt();
                int definitionTypeValue = input.readInt();
                constellationLines.setPair(constellationName, isCircumpolarValue, definitionTypeValue);
            }
            input.close();
            inputStream.close();
        } catch (Exception e) {
            failure = e;
        }

        // A failure from any read, including hitting the end of the stream early, surfaces as an
        // Error that carries only this fixed message, not the caught exception.
        if (failure != null) {
            throw new Error("Could not read constellation lines file");
        }
    }
}
