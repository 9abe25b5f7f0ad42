package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;
import android.graphics.Bitmap;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;

/**
 * Base type for catalog entries. Identity depends only on the concrete class and the trimmed
 * designation, not on position, magnitude or name.
 */
public abstract class CatalogObject {

    float ra;
    float dec;
    float size;
    float scale;
    float offsetX;
    float offsetY;
    float magnitude;
    String designation = null;
    String name;

    CatalogObject(){
    }

    /**
     * Copies every field one by one. Strings are immutable, so sharing designation and name with
     * the source is harmless.
     */
    CatalogObject(CatalogObject src){
        this.ra = src.ra;
        this.dec = src.dec;
        this.size = src.size;
        this.scale = src.scale;
        this.offsetX = src.offsetX;
        this.offsetY = src.offsetY;
        this.magnitude = src.magnitude;
        this.designation = src.designation;
        this.name = src.name;
    }

    /**
     * Goes through setDesignation so the stored value is trimmed. A null argument throws a
     * NullPointerException at trim().
     */
    CatalogObject(String designation){
        this.setDesignation(designation);
    }

    public double getSize(){
        return size;
    }

    /** Altitude in radians, for the sky views' body entries, whose setFromValues keeps it in size. */
    public float getAltitude(){
        return size;
    }

    /**
     * Default has no bitmap. Callers must handle null unless a subclass overrides this.
     */
    public Bitmap getBitmap(ObjectCoordinatesManager refraction){
        return null;
    }

    /**
     * Returns the name of the catalog object
     */
    public String getName() {
        return name;
    }
    /**
     * IAU abbreviation of the constellation the entry belongs to, or null when the catalog does not
     * record it (callers then locate the constellation from the position).
     */
    public String getConstellationAbbrev() {
        return null;
    }

    /** Localized name of the entry's kind (e.g. "Constellation"), shown as its type in lists. */
    public String getName(Context context) {
        return getDescription(context);
    }

    public double getDec() {
        return dec;
    }

    public DatePosition getInfoEntry() {
        return null;
    }

    /**
     * Uses getClass(), so objects of two different subclasses are never equal, even when their
     * designations match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CatalogObject other = (CatalogObject) obj;
        // Two objects with null designations count as equal.
        if (designation == null) {
            return other.designation == null;
        } else return designation.equals(other.designation);
    }

    public abstract int getTypeText(Context context);

    public float getMagnitude() {
        return magnitude;
    }

    public DatePosition getParent() {
        return null;
    }

    /**
     * Hashes only the designation, matching equals. A null designation gives 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((designation == null) ? 0 : designation.hashCode());
        return result;
    }

    public String getShortName() {
        return "";
    }

    /**
     * Returns the designation of the object, used by equals and hashCode
     */
    public String getDesignation() {
        return designation;
    }

    public double getRa() {
        return ra;
    }

    public abstract int getTypeCode();

    public byte getFlags() {
        return 0;
    }

    public DatePosition getLink() {
        return null;
    }

    public int getOrder() {
        return 0;
    }

    /**
     * Returns the description of the object
     */
    public abstract String getDescription(Context context);

    public float getExtra() {
        return 0;
    }

    public String getExtraText(Context context) {
        return "";
    }

    public float getOffset() {
        return 0;
    }

    /**
     * Trimming makes " M31 " and "M31" equal under equals and hashCode.
     */
    void setDesignation(String designation) {
        this.designation = designation.trim();
    }

    @Override
    public String toString() {
        return "ra=" + ra + "dec" + dec + "mag=" + magnitude;
    }

    public void setMagnitude(float magV) {
        this.magnitude = magV;
    }

    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }
}
