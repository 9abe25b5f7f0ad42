/*
 * Holds one record as mutable fields for a name, a description, an int type code, distance, ra,
 * dec and magnitude, read and written through plain getters and setters. Nothing is checked or
 * kept in sync, and every field stays null or zero until its setter runs.
 */
package com.sollazo.mobileobservatorypro.database;

public final class CelestialObject {

    private String name;
    private String description;
    /**
     * Kept as a bare int with no range check or named constants here, so any value a caller sets
     * is stored as it is.
     */
    private int type;
    private float distance;
    private float ra;
    private float dec;
    private float magnitude;

    public final float getMagnitude() {
        return this.magnitude;
    }

    public final float getDec() {
        return this.dec;
    }

    public final float getRa() {
        return this.ra;
    }

    public final float getDistance() {
        return this.distance;
    }

    public final int getType() {
        return this.type;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getName() {
        return this.name;
    }

    public final void setMagnitude(float f) {
        this.magnitude = f;
    }

    public final void setDec(float f) {
        this.dec = f;
    }

    public final void setRa(float f) {
        this.ra = f;
    }

    public final void setDistance(float f) {
        this.distance = f;
    }

    public final void setType(int n) {
        this.type = n;
    }

    public final void setDescription(String s) {
        this.description = s;
    }

    public final void setName(String s) {
        this.name = s;
    }

}
