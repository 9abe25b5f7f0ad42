/*
 * Represents a comet as a catalog entry whose sky position comes from an OrbitState built from
 * orbital elements. updatePosition advances that state to a date and place, then copies its
 * geocentric right ascension and declination into the inherited ra and dec fields, so those fields
 * are stale until it runs. copy produces a new instance with its own OrbitState, while the name
 * strings, perihelion and aphelion are carried over unchanged.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;

import java.util.List;

public class Comet extends CatalogObject {
    private OrbitState elements;
    private final int version;
    private final double aphelion;
    private final double perihelion;
    private final String shortName;
    private final String description;

    /**
     * Used by copy. The source's orbit state is written into a fresh OrbitState through copyTo; if
     * copyTo throws, the new comet keeps the default-constructed state.
     */
    private Comet(Comet comet) {
        super(comet);
        this.elements = new OrbitState();
        this.version = 1;
        this.shortName = comet.shortName;
        this.perihelion = comet.perihelion;
        this.aphelion = comet.aphelion;
        this.description = comet.description;

        try {
            comet.elements.copyTo(this.elements);
        }
        catch (Exception e){
            //skip
        }
    }

    public Comet(String id, String name, String shortName, List<OrbitalElements> elements, double perihelion, double aphelion) {
        // The id gets the ID30Comet prefix, the same marker ObjectFactory uses to recognise comets
        // and rebuild them.
        super("ID30Comet" + id);
        this.elements = new OrbitState();
        this.version = 1;

        // Replaces the OrbitState created just above with one built from the supplied element
        // list.
        this.elements = new OrbitState(elements);
        this.description = name;
        this.shortName = shortName;
        this.perihelion = perihelion;
        this.aphelion = aphelion;
    }

    public OrbitState getElements() {
        return elements;
    }

    public Coordinates getPosition() {
        return this.elements.getHeliocentricVector();
    }

    public double getPerihelion() {
        return this.perihelion;
    }

    public double getAphelion() {
        return this.aphelion;
    }

    @Override
    public int getTypeText(Context context) {
        return R.drawable.icon_comet_3;
    }

    @Override
    public String getShortName() {
        return shortName;
    }

    @Override
    @SuppressWarnings("SameReturnValue")
    public int getTypeCode() {
        return R.drawable.small_icon_comet_3;
    }

    @Override
    public String getDescription(Context context) {
        // An orbit type of 0 selects the periodic-comet string; every other type selects the
        // non-periodic one.
        return context.getString(this.elements.getType() == 0 ? R.string.PeriodicComet : R.string.NonPeriodicComet);
    }

    /**
     * ra and dec are taken from the geocentric vector, so they are only current after update has
     * run for this position.
     */
    public void updatePosition(DatePosition position) {
        this.elements.update(position);
        ra = (float) this.elements.getGeocentricVector().getRightAscension();
        dec = (float) this.elements.getGeocentricVector().getDeclination();
    }

    public Comet copy() {
        return new Comet(this);
    }

	public String getDescription() {
		return description;
	}

	/**
	 * Returns the orbit state's distance value, not a brightness.
	 */
	public float getMagnitude2() {
		return elements.getDistance();
	}
}
