/*
 * Extends the StarBuffer render buffer with two arrays parallel to its per-object arrays: a
 * trimmed display name, and the object that computes each position. resize must run before the
 * other members, because they stop with an uninitialized-property exception while the arrays are
 * null. Callers fill slots through setEntry. updatePositions then refreshes each slot's right
 * ascension, declination and magnitude and uploads them, and updateRenderData turns that data into
 * the per-object xyr values copied back into a Java array.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import java.util.Arrays;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sollazo.mobileobservatorypro.DatePosition;

import kotlin.jvm.internal.Intrinsics;

public final class MinorPlanetList extends StarBuffer {
    public String[] name;
    public CelestialObject[] minorPlanetObject;

    /**
     * Replaces both arrays with empty ones of the new size, dropping earlier names and objects.
     */
    @Override
    public void resize(int count) {
        super.resize(count);
        this.name = new String[count];
        this.minorPlanetObject = new CelestialObject[count];
    }

    @Override
    public void grow(int newSize) {
        // Unlike resize, keeps existing entries: each array is copied to newSize with new slots
        // left null, then allocations are recreated and the coordinates uploaded again.
        super.grow(newSize);
        String[] names = this.name;
        if (names == null) {
            Intrinsics.throwUninitializedPropertyAccessException("name");
        }
        Object copy = Arrays.copyOf(names, newSize);
        Intrinsics.checkNotNullExpressionValue(copy, "java.util.Arrays.copyOf(this, newSize)");
        this.name = (String[]) copy;
        CelestialObject[] minorPlanetObjects = this.minorPlanetObject;
        if (minorPlanetObjects == null) {
            Intrinsics.throwUninitializedPropertyAccessException("minorPlanetObject");
        }
        Object objectsCopy = Arrays.copyOf(minorPlanetObjects, newSize);
        Intrinsics.checkNotNullExpressionValue(objectsCopy, "java.util.Arrays.copyOf(this, newSize)");
        this.minorPlanetObject = (CelestialObject[]) objectsCopy;
        createAllocations();
        uploadRaDec();
    }

    @Override
    public void updateRenderData(boolean isRefraction) {
        try {
            if (isRefraction) {
                // The script fills the xyr allocation from the RA/Dec/magnitude allocation, with a
                // separate refraction variant; a failure is logged with both allocation sizes and
                // recorded, not thrown, and the copy below still runs.
                getRenderScript().computeXyrWithRefraction(getAllocRaDecMag(), getAllocXyr());
            } else {
                getRenderScript().computeXyr(getAllocRaDecMag(), getAllocXyr());
            }
        } catch (Exception e) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log("isRefraction " + isRefraction);
            if (getAllocRaDecMag() != null) {
                FirebaseCrashlytics.getInstance().log("allocRADecMag " + getAllocRaDecMag().getBytesSize());
            } else {
                FirebaseCrashlytics.getInstance().log("allocRADecMag  is null");
            }
            if (getAllocXyr() != null) {
                FirebaseCrashlytics.getInstance().log("allocXYR " + getAllocXyr().getBytesSize());
            } else {
                FirebaseCrashlytics.getInstance().log("allocXYR  is null");
            }
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        try {
            // The allocation holds 4-byte floats; when its float count differs from the array
            // length, the array is rebuilt with four floats per object, so 100 objects give 400
            // floats.
            if ((getAllocXyr().getBytesSize() / 4) != getXyr().length) {
                setXyr(new float[getSize() * 4]);
            }
            getAllocXyr().copyTo(getXyr());
        } catch (Exception e) {
            if (getAllocXyr() != null) {
                FirebaseCrashlytics.getInstance().log("allocXYR " + getAllocXyr().getBytesSize());
            } else {
                FirebaseCrashlytics.getInstance().log("allocXYR  is null");
            }
            if (getXyr() != null) {
                FirebaseCrashlytics.getInstance().log("xyr " + getXyr().length);
            } else {
                FirebaseCrashlytics.getInstance().log("xyr  is null");
            }
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Returns the live array, not a copy.
     */
    public final String[]  getName() {
        String[] names = this.name;
        if (names == null) {
            Intrinsics.throwUninitializedPropertyAccessException("name");
        }
        return names;
    }

    public final void setEntry(int i, String objectId, String name,
            CelestialObject minorPlanetObject) {
        String s = name;
        Intrinsics.checkNotNullParameter(objectId, "objectId");
        Intrinsics.checkNotNullParameter(s, "name");
        Intrinsics.checkNotNullParameter(minorPlanetObject, "minorPlanetObject");
        // Writes slot i in the base id array and in both arrays here; i must be below the current
        // size.
        getObjectIds()[i] = objectId;
        // Trims characters <= ' ' from both ends of the name
        int end = s.length() - 1;
        // For example, "  Ceres " gives start 2 and end 6, so the stored name is "Ceres"; an
        // all-blank name ends with start past end and stores an empty string.
        int start = 0;
        boolean startFound = false;
        while (start <= end) {
            int isWhitespace = Intrinsics.compare(name.charAt(!startFound ? start : end), 32) <= 0 ? 1 : 0;
            if (!startFound) {
                if (isWhitespace == 0) {
                    startFound = true;
                } else {
                    start++;
                }
            } else if (isWhitespace == 0) {
                break;
            } else {
                end--;
            }
        }
        String[] names = this.name;
        if (names == null) {
            Intrinsics.throwUninitializedPropertyAccessException("name");
        }
        names[i] = s.subSequence(start, end + 1).toString();
        CelestialObject[] minorPlanetObjects = this.minorPlanetObject;
        if (minorPlanetObjects == null) {
            Intrinsics.throwUninitializedPropertyAccessException("minorPlanetObject");
        }
        minorPlanetObjects[i] = minorPlanetObject;
    }

    public final void updatePositions(DatePosition datePosition) {
        Intrinsics.checkNotNullParameter(datePosition, "datePosition");
        // Does nothing until the buffer reports ready.
        if (!isReady()) {
            return;
        }
        try {
            // One Coordinates object is reused for every slot; its longitude and latitude are
            // taken as right ascension and declination.
            Coordinates coordinates = new Coordinates();
            int size = getSize();
            for (int i = 0; i < size; i++) {
                CelestialObject[] minorPlanetObjects = this.minorPlanetObject;
                if (minorPlanetObjects == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("minorPlanetObject");
                }
                CelestialObject celestialObject = minorPlanetObjects[i];
                Intrinsics.checkNotNull(celestialObject);
                celestialObject.updatePosition(datePosition, coordinates);
                float ra = (float) coordinates.getLongitude();
                float dec = (float) coordinates.getLatitude();
                CelestialObject[] sameObjects = this.minorPlanetObject;
                if (sameObjects == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("minorPlanetObject");
                }
                CelestialObject sameObject = sameObjects[i];
                Intrinsics.checkNotNull(sameObject);
                setRaDecMag(i, ra, dec, sameObject.getMagnitude());
            }
            // Uploads once, after all slots are set; an exception in any slot ends the loop and
            // skips the upload.
            uploadRaDec();
        } catch (Exception ignored) {
        }
    }
}
