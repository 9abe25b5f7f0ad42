/*
 * Wraps a Constellation catalog entry as a celestial object whose position is the entry's right
 * ascension and declination, the same for every date passed in. The catalog constructor builds the
 * object key from the catalog name and keeps the entry. Display name, description, detail text and
 * subtitle are read from its English name, short name and safe code. fillTextOutput converts the
 * fixed position to horizontal coordinates for the given date and place. getEvents appends one
 * generated event to the base-class list unless the base class run was cancelled.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.activities.CelestialPageFactory;
import com.sollazo.mobileobservatorypro.callbacks.DisplayInfo;
import com.sollazo.mobileobservatorypro.callbacks.TextOutput;
import com.sollazo.mobileobservatorypro.draw.TextProgressBar;
import com.sollazo.mobileobservatorypro.events.EventFactory2;
import com.sollazo.mobileobservatorypro.events.EventList;
import com.sollazo.mobileobservatorypro.events.EventTableBuilder;
import com.sollazo.mobileobservatorypro.tools.LanguageSetting;

/**
 * Class used to display information about a constellation
 */
public class ConstellationObject extends CelestialObject {
	/**
	 * Stores constellation data
	 */
	private Constellation constellation;

	/**
	 * Minus three degrees in radians, about -0.0524; getObserverLatitude returns this value.
	 */
	private final double rotationAngle = Math.toRadians(-3.0);

	/**
	 * Copy constructor
	 * @param _constellationObject Constellation object to copy
	 */
	private ConstellationObject(final ConstellationObject _constellationObject) {
		super(_constellationObject);

		// Any exception from copying the constellation is caught here, which leaves the copy's
		// constellation field unset.
		try {
			constellation=_constellationObject.constellation.copy();
		}
		catch(final Exception _e) {
		}
	}

	/**
	 * The constructor taking the catalog object, generates the key internally
	 */
	public ConstellationObject(final CatalogObject _catalogObject) {
        super("ID70Constellation" + _catalogObject.getName());
        // The cast requires the catalog object to be a Constellation; any other type throws
        // ClassCastException before the field is set.
        constellation=(Constellation)_catalogObject;
	}

	@Override
	public String getDisplayName(final Context _context) {
		// The context is not used, so the display name is the English name in every language
		// setting.
		return constellation.getEnglishName();
	}

	@Override
	public ConstellationObject copy() {
		return new ConstellationObject(this);
	}

	public String getAbbreviation() {
		// The abbreviation is the constellation's safe code, the same value used in the subtitle
		// and in the Orion check of getShortName.
		return constellation.getSafeCode();
	}

	@Override
	public Symbol getRenderer() {
		return Symbol.Constellation;
	}

	@Override
	public void fillTextOutput(final Context _context, final TextOutput _output, final DatePosition _datePosition) {
		// Clears the output, then fills slots 0 to 3 with display name, short name, equatorial
		// position and horizontal position plus rise and set times.
		_output.clearText();
		_output.replaceHtml(0, Html.fromHtml(getDisplayName(_context)));
		_output.replaceHtml(1, Html.fromHtml(constellation.getShortName()));
		_output.replaceHtml(2, SkyFormatter.formatRaDec(getPositionFor(_datePosition).toDegrees()));
		// horizontal position at the given date and place
		final Coordinates horizontal = new Coordinates();
		// The equatorial input is the same for any date, so only the date and place change the
		// resulting azimuth and altitude.
		CoordinateConverter.convert(_datePosition, getPosition(_datePosition), horizontal, ObjectCoordinatesManager.defaultRenderer);
		// The formatted azimuth and altitude are turned back into an HTML string so the rise and
		// set text can be appended and the whole block parsed once; rise and set use the date's
		// daylight-saving flag.
		_output.replaceHtml(3, Html.fromHtml(Html.toHtml(SkyFormatter.formatAzAltHtml(horizontal.toDegrees()))
				+ SkyFormatter.formatRiseSetTimes(_context, computeRiseEvent(_datePosition), computeSetEvent(_datePosition), _datePosition.isDaylightSaving())));
	}

	@Override
	public float getMagnitudeAt(final DisplayInfo _displayInfo) {
		return -1.0f;
	}

	@Override
    public String getDescription( final Context _context ) {
		return constellation.getEnglishName();
	}

	@Override
	public String getSubtitle() {
		// Joins safe code and short name with a comma, so code "Ori" and short name X give "Ori,
		// X".
		return constellation.getSafeCode()+", "+constellation.getShortName();
	}

	@Override
	public int getOrder() {
		// The icon resource id serves as the order, and getIconResource and getStringId both
		// return this same value.
		return com.sollazo.mobileobservatorypro.R.drawable.icon_constellation;
	}

	@Override
	public Coordinates getRawPosition() {
		// Each position getter builds a new Coordinates object from the same right ascension and
		// declination, so a caller that changes it leaves later results unchanged.
		return new Coordinates(constellation.getRa(), constellation.getDec());
	}

	@Override
	public Coordinates getPosition(final DatePosition _datePosition) {
		return new Coordinates(constellation.getRa(), constellation.getDec());
	}

	@Override
	public double getEarthDistance() {
		return 0.0;
	}

	@Override
	public void updatePosition(final DatePosition _datePosition, final Coordinates _coordinates) {
		// Writes the fixed position into the caller's object instead of allocating one; the date
		// is ignored.
		_coordinates.set(constellation.getRa(), constellation.getDec());
	}

	@Override
	public double getAltitude() {
		return -99.9990005493164;
	}

	@Override
    public CelestialPageFactory.ObjectCategory getDetailsScreen() {
		return CelestialPageFactory.ObjectCategory.Constellation;
	}

	@Override
	public CatalogObject getDescriptor() {
		return constellation;
	}

	@Override
	public EventList getEvents(final Context _context, final DatePosition _datePosition, final boolean _autoUpdate, final TextProgressBar _progressBar) {
        Log.d("ConstellationObject", "getEvents");

		_progressBar.setMax(4);

        Log.d("ConstellationObject", "0");
        // Base-class events are collected first; if the cancelled flag is set after that, null is
        // returned instead of a partial list.
        final EventList result = super.getEvents(_context, _datePosition, _autoUpdate, _progressBar);
        Log.d("ConstellationObject", "1");
        if (cancelled)
			return null;
        Log.d("ConstellationObject", "2");

        // One generated event for this object and date is appended to the base-class list before
        // it is returned.
        com.sollazo.mobileobservatorypro.events.CelestialEvent topEvents=EventFactory2.createEvents(8, 2, _context, this, null, _datePosition, 740.0d, null);
        result.add(topEvents);

        Log.d("ConstellationObject", "3");
		return result;
	}

	@Override
	public double getAltitudeAt(final double _objectAltitude) {
		return 0.0;
	}

	@Override
	public double getRadius() {
		return 0.0;
	}

	@Override
	public String getUrl(final Context _context) {
		return constellation.getShortName();
	}

	@Override
	public float getMagnitude() {
		return -99.0f;
	}

	@Override
	public String getShortName( final Context _context )
    {
	    // German: Orion gets its own name; otherwise the words of the English name are joined by
	    // underscores, so "Canis Major" gives "Canis_Major".
	    if ( LanguageSetting.isGerman() ) {
            if ( constellation.getSafeCode().equals("Ori") )
                return "Orion_(Sternbild)";
            else {
                final String parts[] = constellation.getEnglishName().split(" ");
                final StringBuilder sb = new StringBuilder();
				for (final String part : parts) {
					sb.append(part);
					sb.append("_");
				}

				final int len = sb.length();
				// Drops the underscore appended after the last word; an empty English name would
				// make len 0 and substring(0, -1) throws.
				return new StringBuilder(sb.substring(0, len - 1)).toString();
	        }
        } else if ( LanguageSetting.isEnglish() ) {
            // English: "Canis Major" gives "Canis_Major_" and then "Canis_Major_(constellation)",
            // since the suffix follows the trailing underscore.
            final String parts[] = constellation.getEnglishName().split(" ");
            final StringBuilder sb = new StringBuilder();
			for (final String part : parts) {
				sb.append(part);
				sb.append("_");
			}
	        sb.append( "(constellation)" );
            return sb.toString();
		}
        // Other languages keep the spaces of the display name, so "Canis Major" gives "Canis
        // Major_(constellation)".
        return getDisplayName( _context ) + "_(constellation)";
	}

	@Override
	public int getIconResource(final Context _context) {
		return getOrder();
	}

	@Override
	public int getStringId(final Context _context) {
		return getIconResource(_context);
	}

	@Override
	public int getPriority() {
		return 15;
	}

	@Override
	public int getSampleCount() {
		return 10;
	}

	@Override
	public byte getType() {
		return 0;
	}

	@Override
	public String toString() {
		return "Constellation";
	}

	@Override
	public String getDetailText(final Context _context) {
		return constellation.getEnglishName();
	}

	@Override
	public Coordinates getPositionFor(final DatePosition _datePosition) {
		return new Coordinates(constellation.getRa(), constellation.getDec());
	}

	@Override
	public double getObserverLatitude()
    {
		// Returns the fixed rotation angle, about -0.0524 radians, not a value taken from any date
		// or place.
		return rotationAngle;
	}

	@Override
	public int getCategory() {
		return 700;
	}

	@Override
	public EventTableBuilder createEventProvider(final Context _context, final DatePosition _datePosition) {
		// The event table for a constellation gets position rows only.
		final EventTableBuilder eventProvider=new EventTableBuilder(_context, _datePosition, this);
		eventProvider.addPositionRows();
		return eventProvider;
	}
}
