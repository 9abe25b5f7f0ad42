/*
 * Extends the star buffer with per-slot arrays for an index, an extra integer and a label, filled
 * by slot position alongside the inherited right-ascension and declination storage. RenderScript
 * produces screen positions either from azimuth and altitude (updateXyr) or from right ascension
 * and declination (refreshHorizontal) and copies them back into the xyr array, four floats per
 * slot.
 */
package com.sollazo.mobileobservatorypro.astronomy;

public class IndexedObjectList extends StarBuffer {
    public String[] labels;
    public int[] indexes;
    private int[] extras;

    @Override
    public void resize(int capacity) {
        // These three arrays are newly allocated at the new capacity, so their old contents are
        // dropped.
        super.resize(capacity);
        this.indexes = new int[capacity];
        this.extras = new int[capacity];
        this.labels = new String[capacity];
    }

    @Override
    public void updateXyr() {
        this.getRenderScript().runAzAltToXyr(this.getAllocAzAltMag(), this.getAllocXyr());
        this.getAllocXyr().copyTo(this.getXyr());
    }

    public void refreshHorizontal() {
        this.getRenderScript().runRaDecToXyr(this.getAllocRaDecMag(), this.getAllocXyr());
        this.getAllocXyr().copyTo(this.getXyr());
    }

    public boolean isVisible2(int pos) {
        // Slot pos fills xyr[pos*4] to xyr[pos*4+3]; a positive fourth value counts as visible, so
        // for slot 2 the value read is xyr[11].
        return this.getXyr()[pos * 4 + 3] > 0.0f;
    }

    /**
     * Leaves extras and labels untouched, so a reused slot keeps the label of any earlier labeled
     * entry.
     */
    public void addEntry(int pos, int index, float dec, float ra) {
        super.setRaDec(pos, dec, ra);
        this.indexes[pos] = index;
    }

    public void addLabeledEntry(int pos, int index, float dec, float ra, int extra, String label) {
        super.setRaDec(pos, dec, ra);
        this.indexes[pos] = index;
        this.extras[pos] = extra;
        this.labels[pos] = label;
    }
}
