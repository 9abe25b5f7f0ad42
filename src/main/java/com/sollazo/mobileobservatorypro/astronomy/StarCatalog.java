/*
 * Holds a star list as parallel per-index arrays on top of StarBuffer's position data. The
 * RA/Dec/mag, Az/Alt/mag and xyr arrays use four floats per star, and the other arrays use one
 * entry per star. setStarEntry or setCelestialObject write one entry at a time, and copyFrom and
 * mergeStars fill the whole list after sizing it with resize. Positions are projected through
 * RenderScript by updateRenderData or copyToDisplay, and the projected xyr results are copied back
 * into the Java array.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;

import com.sollazo.mobileobservatorypro.ImageFilterScript;
import com.sollazo.skyview.EventRecorder;

import kotlin.collections.ArraysKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public final class StarCatalog extends StarBuffer {
    /**
     * Star i's flags, name and codes sit at index i here and at i*4 in the four-float arrays, so
     * all arrays must be sized together.
     */
    public boolean[] isBinary;
    public boolean[] isVariable;
    public String[] name;
    public int[] identifier;
    public float[] colorIndex;
    public byte[] specTypeCode;
    private int[] singleIntBuffer = new int[1];
    /**
     * A single 32-bit integer allocation created in initRenderScript; it is not resized with the
     * star arrays.
     */
    public Allocation allocation;
    private EventRecorder skyViewState = new EventRecorder();

    /**
     * Replaces every per-star array with a fresh one of newSize, dropping all old entries. When
     * the size is unchanged, it returns after super.resize and keeps the current contents.
     */
    @Override public void resize(int newSize) {
        int oldSize = getSize();
        super.resize(newSize);
        if (oldSize == newSize) {
            return;
        }
        specTypeCode = new byte[newSize];
        name = new String[newSize];
        setParallax(new float[newSize]);
        colorIndex = new float[newSize];
        identifier = new int[newSize];
        isBinary = new boolean[newSize];
        isVariable = new boolean[newSize];
        setDrawLabels(new boolean[newSize]);
        // sets every entry of the label flags to true
        ArraysKt.fill(getDrawLabels(), true, 0, getDrawLabels().length);
    }

    /**
     * Unlike resize, this keeps existing entries: Arrays.copyOf copies the first min(old, new)
     * values and pads new slots with 0, false or null. The allocations are then rebuilt for the
     * new length. Parallax and label arrays are not touched here.
     */
    @Override public void grow(int newSize) {
        super.grow(newSize);
        this.specTypeCode = Arrays.copyOf(this.specTypeCode, newSize);
        this.name = Arrays.copyOf(this.name, newSize);
        this.identifier = Arrays.copyOf(this.identifier, newSize);
        this.isBinary = Arrays.copyOf(this.isBinary, newSize);
        this.isVariable = Arrays.copyOf(this.isVariable, newSize);
        this.colorIndex = Arrays.copyOf(this.colorIndex, newSize);
        this.createAllocations();
    }

    @Override public void initRenderScript(RenderScript rs, ImageFilterScript renderScript) {
        super.initRenderScript(rs, renderScript);
        this.allocation = Allocation.createSized(rs, Element.I32(rs), 1);
    }

    @Override public void updateRenderData(boolean isOnScreen) {
        // Skips the GPU pass when the input and output allocations differ in byte size, so a
        // kernel never runs across buffers of unequal length.
        if (this.getAllocRaDecMag().getBytesSize() != this.getAllocXyr().getBytesSize()) {
            return;
        }

        if (isOnScreen) {
            this.getRenderScript().computeOnScreen(this.getAllocRaDecMag(), this.getAllocXyr());
        } else {
            this.getRenderScript().computeOffScreen(this.getAllocRaDecMag(), this.getAllocXyr());
        }

    }

    /**
     * Passes the live star count (the capacity, not the array size) to the script before
     * projecting. It then copies the xyr allocation back into the Java array, so the screen
     * positions read afterwards are fresh.
     */
    public void copyToDisplay(boolean isOnScreen) {
        if (this.getAllocRaDecMag().getBytesSize() != this.getAllocXyr().getBytesSize()) {
            return;
        }

        this.getRenderScript().setStarCount(this.getCapacity());
        if (isOnScreen) {
            this.getRenderScript().projectOnScreen(this.getAllocRaDecMag(), this.getAllocXyr());
        } else {
            this.getRenderScript().projectOffScreen(this.getAllocRaDecMag(), this.getAllocXyr());
        }

        this.getAllocXyr().copyTo(this.getXyr());
    }

    /**
     * After the base upload, rebinds the color allocation to the script, so each upload also
     * refreshes the colors it uses.
     */
    @Override public void uploadRaDec() {
        super.uploadRaDec();
        this.getRenderScript().bindColors(this.getAllocColors());
    }

    /**
     * Copies the last GPU result back without running any kernel, so it returns whatever the
     * latest projection left.
     */
    public void copyToTarget() {
        this.getAllocXyr().copyTo(this.getXyr());
    }

    /**
     * Makes a full copy of another catalog. The arrays are reallocated only when this catalog is
     * empty, smaller than the source, or more than three times its size. For example, with a
     * source of 100 stars, a local size of 100 to 300 is kept, while 80 or 350 is reallocated.
     */
    public void copyFrom(StarCatalog other) {
        this.setCount(other.getCount());
        int oldSize = this.getSize();
        if (oldSize == 0 || oldSize < other.getSize() || oldSize > other.getSize() * 3) {
            this.resize(other.getSize());
            this.createAllocations();
        }

        this.setCapacity(other.getCapacity());
        System.arraycopy(other.getRaDecMag(), 0, this.getRaDecMag(), 0, other.getRaDecMag().length);
        System.arraycopy(other.getAzAltMag(), 0, this.getAzAltMag(), 0, other.getAzAltMag().length);
        System.arraycopy(other.getXyr(), 0, this.getXyr(), 0, other.getXyr().length);
        System.arraycopy(other.getObjectIds(), 0, this.getObjectIds(), 0, other.getObjectIds().length);
        System.arraycopy(other.getConstellationAbbrevs(), 0, this.getConstellationAbbrevs(), 0, other.getConstellationAbbrevs().length);
        System.arraycopy(other.specTypeCode, 0, this.specTypeCode, 0, other.specTypeCode.length);
        System.arraycopy(other.name, 0, this.name, 0, other.name.length);
        System.arraycopy(other.getParallax(), 0, this.getParallax(), 0, other.getParallax().length);
        System.arraycopy(other.identifier, 0, this.identifier, 0, other.identifier.length);
        System.arraycopy(other.isBinary, 0, this.isBinary, 0, other.isBinary.length);
        System.arraycopy(other.colorIndex, 0, this.colorIndex, 0, other.colorIndex.length);
        System.arraycopy(other.isVariable, 0, this.isVariable, 0, other.isVariable.length);
        // Label flags are not copied from the source; every star starts labeled again.
        ArraysKt.fill(this.getDrawLabels(), true, 0, this.getDrawLabels().length);
        this.syncAll();
    }

    public String[] getNames() {
        return this.name;
    }

    public byte[] getSpecTypeCodes() {
        return this.specTypeCode;
    }

    /**
     * Concatenates the catalogs named in mapNames into this one, in list order. Each name must be
     * present in starMap.
     */
    public void mergeStars(Map<String, StarCatalog> starMap, ArrayList<String> mapNames) {
        int capacity = this.getSize();
        int count = 0;

        for (String mapName : mapNames) {
            StarBuffer buffer = starMap.get(mapName);
            count += buffer.getSize();
        }

        // With no stars in total, nothing changes and the previous contents and capacity stay.
        if (count == 0) {
            return;
        }

        // Reallocates whenever the total differs from the current size, so the arrays then hold
        // exactly count stars.
        if (capacity == 0 || capacity != count) {
            this.resize(count);
            this.createAllocations();
        }

        int totalCount = 0;

        for (String mapName : mapNames) {
            StarCatalog srcMap = starMap.get(mapName);
            int srcSize = srcMap.getSize();
            // Offsets advance by each source's size. With sources of 10 and 5 stars, the second
            // starts at star 10, which is float index 40 in the four-float arrays and index 10 in
            // the per-star arrays.
            System.arraycopy(srcMap.getRaDecMag(), 0, this.getRaDecMag(), totalCount * 4, srcSize * 4);
            System.arraycopy(srcMap.getAzAltMag(), 0, this.getAzAltMag(), totalCount * 4, srcSize * 4);
            System.arraycopy(srcMap.getXyr(), 0, this.getXyr(), totalCount * 4, srcSize * 4);
            System.arraycopy(srcMap.getObjectIds(), 0, this.getObjectIds(), totalCount, srcSize);
            System.arraycopy(srcMap.getConstellationAbbrevs(), 0, this.getConstellationAbbrevs(), totalCount, srcSize);
            System.arraycopy(srcMap.specTypeCode, 0, this.specTypeCode, totalCount, srcSize);
            System.arraycopy(srcMap.name, 0, this.name, totalCount, srcSize);
            System.arraycopy(srcMap.getParallax(), 0, this.getParallax(), totalCount, srcSize);
            System.arraycopy(srcMap.colorIndex, 0, this.colorIndex, totalCount, srcSize);
            System.arraycopy(srcMap.identifier, 0, this.identifier, totalCount, srcSize);
            System.arraycopy(srcMap.isBinary, 0, this.isBinary, totalCount, srcSize);
            System.arraycopy(srcMap.isVariable, 0, this.isVariable, totalCount, srcSize);
            totalCount += srcSize;
        }

        // Uploads once after all sources are copied, then sets capacity to the merged count, which
        // copyToDisplay passes to the script.
        this.uploadRaDec();
        this.setCapacity(count);
    }

    /**
     * Fills one slot from a live object instead of catalog data; the casts require a StarObject2.
     * Parallax, color index and the az/alt pair are set to zero, and the fourth float of each
     * block is left as it is. uploadRaDec runs after every single entry.
     */
    public void setCelestialObject(int index, CelestialObject celestialObject, Context context) {
        this.getObjectIds()[index] = celestialObject.getIdentifier();
        this.getRaDecMag()[index * 4] = (float) celestialObject.getTopocentricEquatorialCoordinates().getLongitude();
        this.getRaDecMag()[index * 4 + 1] = (float) celestialObject.getTopocentricEquatorialCoordinates().getLatitude();
        this.getRaDecMag()[index * 4 + 2] = celestialObject.getMagnitude();
        this.getAzAltMag()[index * 4] = 0.0F;
        this.getAzAltMag()[index * 4 + 1] = 0.0F;
        this.getAzAltMag()[index * 4 + 2] = celestialObject.getMagnitude();
        // The type-code slot takes the basis object's flags, and the constellation slot takes the
        // basis object's name.
        this.specTypeCode[index] = celestialObject.getBasisObject().getFlags();
        this.name[index] = celestialObject.getDisplayName(context);
        this.getParallax()[index] = 0.0F;
        this.colorIndex[index] = 0.0F;
        this.isBinary[index] = ((StarObject2) celestialObject).isBinary();
        this.isVariable[index] = ((StarObject2) celestialObject).isVariable();
        this.getConstellationAbbrevs()[index] = ((StarObject2) celestialObject).getBasisObject().name;
        this.uploadRaDec();
    }

    /**
     * Writes one catalog star into slot index and, unlike setCelestialObject, does not upload. The
     * ID is "ID40Star" plus the catalog and number, so catalog "X" with number 12 gives
     * "ID40StarX12". Magnitude goes into offset 2 of both four-float blocks.
     */
    public void setStarEntry(int index, String catalog, int starNumber, float ra, float dec, float az, float alt, float magnitude, byte typeCode, String name, boolean isBinary, boolean isVariable, String parentConstellation, float parallax, float colorIndex) {
        String[] objectIds = this.getObjectIds();
        CharSequence idText = "ID40Star" + catalog + starNumber;
        // strips characters <= ' ' from both ends
        int idEnd = idText.length() - 1;
        int idStart = 0;
        boolean idStartFound = false;
        while (idStart <= idEnd) {
            boolean match = idText.charAt(!idStartFound ? idStart : idEnd) <= ' ';
            if (!idStartFound) {
                if (!match) {
                    idStartFound = true;
                } else {
                    ++idStart;
                }
            } else {
                if (!match) {
                    break;
                }

                --idEnd;
            }
        }
        objectIds[index] = idText.subSequence(idStart, idEnd + 1).toString();

        this.identifier[index] = starNumber;
        this.getRaDecMag()[index * 4] = ra;
        this.getRaDecMag()[index * 4 + 1] = dec;
        this.getRaDecMag()[index * 4 + 2] = magnitude;
        this.getAzAltMag()[index * 4] = az;
        this.getAzAltMag()[index * 4 + 1] = alt;
        this.getAzAltMag()[index * 4 + 2] = magnitude;
        this.specTypeCode[index] = typeCode;

        // For example, the name "  Vega " is stored as "Vega". An empty or all-blank name becomes
        // the empty string, because the loop ends with nameEnd below nameStart.
        String[] names = this.name;
        // strips characters <= ' ' from both ends
        int nameEnd = name.length() - 1;
        int nameStart = 0;
        boolean nameStartFound = false;
        while (nameStart <= nameEnd) {
            boolean match = name.charAt(!nameStartFound ? nameStart : nameEnd) <= ' ';
            if (!nameStartFound) {
                if (!match) {
                    nameStartFound = true;
                } else {
                    ++nameStart;
                }
            } else {
                if (!match) {
                    break;
                }

                --nameEnd;
            }
        }
        names[index] = name.subSequence(nameStart, nameEnd + 1).toString();

        this.getParallax()[index] = parallax;
        this.isBinary[index] = isBinary;
        this.isVariable[index] = isVariable;
        this.getConstellationAbbrevs()[index] = parentConstellation;
        this.colorIndex[index] = colorIndex;
    }
}
