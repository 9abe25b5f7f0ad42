/*
 * Keeps per-comet names and comet objects in arrays parallel to the inherited star buffer, fills
 * each slot through setObject, and recomputes each comet's right ascension, declination and
 * magnitude for a date in computePositions before uploading them. Slot i in name, cometObject and
 * the inherited id array describes the same comet, so resize and grow give all of them the same
 * length.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import java.util.Arrays;

import com.sollazo.mobileobservatorypro.DatePosition;

public final class CometTable extends StarBuffer {
    public String[] name;
    public Comet2[] cometObject;

    @Override
    public void resize(int size) {
        super.resize(size);
        // Fresh arrays replace the old ones, so earlier names and comets are discarded and slots
        // must be filled again with setObject.
        name = new String[size];
        cometObject = new Comet2[size];
    }

    @Override
    public void grow(int newSize) {
        super.grow(newSize);
        String[] stringArray = name;
        // Arrays.copyOf keeps existing entries and pads new slots with null, so comets already set
        // survive the growth.
        Object[] objectArray = Arrays.copyOf(stringArray, newSize);
        name = (String[]) objectArray;
        Comet2[] cometArray = cometObject;
        Object[] copiedArray = Arrays.copyOf(cometArray, newSize);
        cometObject = (Comet2[]) copiedArray;
        createAllocations();
        uploadRaDec();
    }

    @Override
    public void updateRenderData(boolean initial) {
        if (initial) {
            // The initial flag selects a full projection rather than an incremental one; either
            // way the result lands in the xyr allocation, which the next line copies back into the
            // array from getXyr.
            getRenderScript().projectFull(getAllocRaDecMag(), getAllocXyr());
        } else {
            getRenderScript().projectIncremental(getAllocRaDecMag(), getAllocXyr());
        }
        getAllocXyr().copyTo(getXyr());
    }

    public final Comet2[] getCometObject() {
        Comet2[] objects = cometObject;
        return objects;
    }

    public final String[] getName() {
        String[] strings = name;
        return strings;
    }

    public final void setObject(int position, String objectId, String name, Comet2 cometObject) {
        getObjectIds()[position] = objectId;
        String[] nameArray = this.name;
        // Trims characters up to and including the space from both ends of the name.
        int substringEnd;
        int substringStart = 0;
        int end = name.length() - 1;
        boolean inTrimWhitespace = false;
        while (substringStart <= end) {
            int whereEnd = inTrimWhitespace ? end : substringStart;
            boolean charIsWhitespace = name.charAt(whereEnd) <= ' ';
            if (inTrimWhitespace) {
                if (charIsWhitespace) {
                    end--;
                    substringEnd = end;
                } else {
                    substringEnd = end;
                    break;
                }
            } else {
                if (charIsWhitespace) {
                    substringStart++;
                    substringEnd = end;
                } else {
                    inTrimWhitespace = true;
                    substringEnd = end;
                }
            }
            end = substringEnd;
        }
        // Example: "  Halley " gives start 2 and end 7, so "Halley" is stored; an empty or
        // all-blank name stores an empty string, and a null name throws.
        String trimmedName = name.subSequence(substringStart, end + 1).toString();
        nameArray[position] = trimmedName;
        Comet2[] objects = this.cometObject;
        objects[position] = cometObject;
    }

    public final void computePositions(DatePosition datePosition) {
        if (!isReady()) {
            return;
        }
        // One Coordinates object is reused for every comet; each slot below getSize() must already
        // hold a comet or the loop throws.
        Coordinates coord = new Coordinates();
        int size = getSize();
        for (int i = 0; i < size; i++) {
            Comet2[] cometObjects2 = cometObject;
            SolarSystemBody object = cometObjects2[i];
            object.updatePosition(datePosition, coord);
            float ra = (float) coord.first;
            float dec = (float) coord.second;
            Comet2[] cometObjects3 = cometObject;
            Comet2 comet = cometObjects3[i];
            setRaDecMag(i, ra, dec, comet.getMagnitudeValue());
        }
        // A single upload follows the loop, after every slot has been updated.
        uploadRaDec();
    }
}
