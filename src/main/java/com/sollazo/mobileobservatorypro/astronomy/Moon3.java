/*
 * Presents a catalog moon (a MoonObject) as a CelestialObject. Names, icon and radius come from
 * that object, while position, altitude, distance and magnitude are fixed values or new empty
 * Coordinates rather than anything computed for a date, and updatePosition does nothing. The
 * methods at the end answer the CelestialObject members by delegating to this class's own methods.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.activities.CelestialPageFactory;
import com.sollazo.mobileobservatorypro.callbacks.DisplayInfo;

public class Moon3 extends CelestialObject {
	private MoonObject body;

	public Moon3(CatalogObject from) {
		super(from.getDesignation());
		// The cast throws ClassCastException for any CatalogObject that is not a MoonObject.
		body = (MoonObject)from;
	}

	/**
	 * Used by copy(); body is set from a copy of the source's MoonObject.
	 */
	private Moon3(Moon3 from){
		super(from);

		try {
			this.body = from.body.copy();
		} 
		catch (Exception exception) {
		}
	}

	@Override
	public String getDisplayName(Context context) {
		return body.getShortName();
	}

	@Override
	public Moon3 copy() {
		return new Moon3(this);
	}

	@Override
	public float getSize() { return 800; };
	@Override
	public byte getTypeCode(){ return 0; };

	@Override
	public float getMagnitudeValue(){ return -99.0F; };
	@Override
	public double getDistanceAt(double date){ return 0; };

	@Override
	public ObjectFactory.ObjectType getBodyType(){ return ObjectFactory.ObjectType.SolarSystem; };
	@Override
	public CatalogObject getData(){	return body; };

	@Override
	public CelestialPageFactory.ObjectCategory getDetailsScreen() { return CelestialPageFactory.ObjectCategory.NaturalSatellite; }
	@Override
	public Coordinates getRawPosition() { return new Coordinates(); }
	@Override
	public double getObserverLatitude() { return 0; }
	@Override
	public int getIconResource(Context context) { return body.getSmallImageResource(context); }

	@Override
	public double getEpochJd(){
		return 0.0;
	}

	/**
	 * The body is deliberately not moved for any date, so the position getters below keep
	 * returning empty Coordinates.
	 */
	@Override
	public void updatePosition(DatePosition datePosition, Coordinates coordinates){

	}

	@Override
	public double getAltitude()
	{
		return -99.9990005493164;
	}

	@Override
	public double getRefraction()
	{
		return 0.0;
	}

	@Override
	public float getMagnitudeAt(DisplayInfo info)
	{
		return 0.0f;
	}

	@Override
	public Coordinates getPosition(DatePosition date){
		return new Coordinates();
	}

	@Override
	public Coordinates getPositionAt(DatePosition date){
		return new Coordinates();
	}

	@Override
	public String getSubtitle(Context context) {
		return body.getLocalizedName();
	}

	@Override
	public String getFileName(Context context) {
		// A display name "X" gives "X (moon)".
		return getDisplayName(context) + " (moon)";
	}

	@Override
	public String getDetailText(Context context) {
		return body.getShortName();
	}

	@Override
	public String getLabel(Context context) {
		return body.getShortName();
	}

	/** Natural satellites of the catalog (ID80 prefix); above 9, so no planet image is drawn for them. */
	@Override
	public int getCategory() {
		return 800;
	}

	// The members CelestialObject asks for, answered by the ones this class has under other names.

	@Override
	public byte getType() {
		// Always returns 0, from getTypeCode.
		return getTypeCode();
	}

	@Override
	public float getMagnitude() {
		return getMagnitudeValue();
	}

	@Override
	public double getEarthDistance() {
		// getEpochJd is 0.0 and getDistanceAt ignores its argument and returns 0, so the distance
		// is always 0.
		return getDistanceAt(getEpochJd());
	}

	@Override
	public CatalogObject getDescriptor() {
		return getData();
	}

	/** Radius in km: half the diameter the moon table gives. */
	@Override
	public double getRadius() {
		// Dividing by 2.0 keeps the result a double; an apparent size of 100 gives 50.
		return body.getMoonSystem().getApparentSize() / 2.0;
	}
}
