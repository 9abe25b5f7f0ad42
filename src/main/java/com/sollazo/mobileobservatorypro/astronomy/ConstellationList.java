package com.sollazo.mobileobservatorypro.astronomy;

import java.util.HashMap;
import java.util.Locale;

/**
 * List of constellations and associated data
 */
public class ConstellationList extends StarBuffer {
	/**
	 * Upper-case names of the constellations, keyed 1 to 3
	 */
	private HashMap<Integer, String>[] localizedNames;

	/**
	 * Fast lookup between abbreviations and index
	 */
	private final HashMap<String,Integer> indexByAbbreviation=new HashMap<>();

	public ConstellationList() {
		super();
	}

	@Override
	public void resize(final int _size)
	{
		super.resize(_size);
		// The size must be set before addConstellation, and resizing discards all localized names.
		localizedNames=new HashMap[_size];
	}

	/**
	 * @param _abbreviation
	 * @return index of the constellation with the given upper-case abbreviation
	 */
	public int getIndexByAbbreviation(final String _abbreviation) {
		// Unboxing throws NullPointerException for an unknown abbreviation, and keys are
		// upper-cased.
		return indexByAbbreviation.get(_abbreviation);
	}

	/**
	 * @param _name index of the constellation
	 * @param _language key of the name
	 * @return localizedNames
	 */
	public String getLocalizedName(final int _name, final int _language) {
		// Keys are 1 for the English name, 2 for the short name and 3 for the long name; any other
		// key returns null.
		return localizedNames[_name].get(_language);
	}

	/**
	 * Adds the constellation specified by the given information
	 * @param _index Index of the constellation
	 * @param _shortName Short name of the constellation
	 * @param _longName Longer name of the constellation
	 * @param _englishName Name used for the object id and the abbreviation lookup
	 * @param _ra Right ascension of the constellation
	 * @param _dec Declination of the constellation
	 */
	public void addConstellation(final int _index, final String _shortName, final String _longName,
			final String _englishName, final float _ra, final float _dec)
	{
		super.setRaDec(_index, _ra, _dec);
		// The object id must match the "ID70Constellation" key built by ConstellationObject.
		getObjectIds()[_index]=("ID70Constellation"+_englishName).trim();
		localizedNames[_index]=new HashMap<>();
		localizedNames[_index].put(1,_englishName.toUpperCase(Locale.getDefault()));
		localizedNames[_index].put(2,_shortName.toUpperCase(Locale.getDefault()));
		localizedNames[_index].put(3,_longName.toUpperCase(Locale.getDefault()));
		// A later constellation with the same upper-cased English name replaces the earlier index.
		indexByAbbreviation.put(_englishName.toUpperCase(Locale.getDefault()),_index);
	}
}
