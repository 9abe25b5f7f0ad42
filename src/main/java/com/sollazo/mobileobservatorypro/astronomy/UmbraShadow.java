/*
 * Catalog object under id ID10SolarSystem11 whose short name is fixed to Umbra; its type text and
 * type code are both 0, and its description reuses the localized Planet string.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;

import com.sollazo.mobileobservatorypro.R;

public class UmbraShadow extends CatalogObject {
	private boolean active = false;
	private double latitudeOffset = 0.0;
	private double longitudeOffset = 0.0;
	private double distanceOffset = 0.0;
	
	
	@Override
	public String getDescription(Context c) {
		return c.getString(R.string.Planet);
	}

	@Override
	public int getTypeText(Context c) {
		return 0;
	}

	@Override
	public int getTypeCode() {
		
		
		return 0;
	}

	@Override
	public String getShortName() {
		return "Umbra";
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}
	
	public UmbraShadow() {
		super("ID10SolarSystem11");
	}

}
