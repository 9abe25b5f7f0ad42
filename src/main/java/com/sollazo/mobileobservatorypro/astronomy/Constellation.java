/*
 * Represents one constellation as a catalog object whose id is "ID70Constellation" plus its code,
 * and whose code also serves as its name and its constellation abbreviation. Type lookups map the
 * code to a ConstellationCode constant's index, and copy() duplicates an instance through the
 * private copy constructor.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;

import com.sollazo.mobileobservatorypro.R;

public class Constellation extends CatalogObject {

	private final String englishName;
	private final String abbreviation;
	private String code;

	public Constellation() {
		super("ID70Constellation" + "undefined");
		this.englishName = "-";
		this.abbreviation = "-";
		this.code = "-";
		ra = -99f;
		dec = -99f;
	}

	private Constellation(Constellation c) {
		super(c);
		this.abbreviation = c.abbreviation;
		this.englishName = c.englishName;
		this.code = c.code;
	}

	public Constellation(String name, String shortName, String code,
			float ra, float dec) {
		super("ID70Constellation" + code);
		this.englishName = name;
		this.abbreviation = shortName;
		this.code = code;
		this.ra = ra;
		this.dec = dec;
	}

	@Override
	public int getTypeText(Context context) {
		try {
			// The default code "-" cannot be an enum constant name, so valueOf throws and 0 is
			// returned; the same happens for any code with no matching ConstellationCode constant.
			return ConstellationCode.valueOf(code).getIndex();
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	@Override
	public int getTypeCode() {
		try {
			return ConstellationCode.valueOf(code).getIndex();
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	@Override
	public String getName() {
		return code;
	}
	
	@Override
	public String getShortName() {
		return abbreviation;
	}

	@Override
	public String getDescription(Context context) {
		return context.getString(R.string.Constellation);
	}

	public Constellation copy() {
		return new Constellation(this);
	}

	public String getSafeCode() {
		// A null code is replaced in the field itself, so getName and getConstellationAbbrev
		// return "-" afterwards too.
		if (code == null) {
			code = "-";
		}
		return code;
	}

	/** A constellation lies in itself: its own code. */
	@Override
	public String getConstellationAbbrev() {
		return code;
	}

	public String getEnglishName() {
		return englishName;
	}

}
