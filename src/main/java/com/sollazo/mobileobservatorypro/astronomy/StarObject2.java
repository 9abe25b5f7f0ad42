/*
 * Wraps one star catalogue entry as a sky object. The entry supplies the short name, RA/Dec,
 * magnitude and the binary and variable flags. Setters fill in extra identifiers (catalogue,
 * alternative and custom names, plus HD, HIP and HR numbers), along with parallax, colour index
 * and the variable range. The position methods return the entry's RA/Dec whatever the date.
 * fillInfo, getDetailText, getUrl and getSubtitle turn these values into display text, each
 * choosing among the identifiers in its own order. Constellations and double-star data come from
 * the star database.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;
import android.text.Html;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.activities.CelestialPageFactory;
import com.sollazo.mobileobservatorypro.callbacks.DisplayInfo;
import com.sollazo.mobileobservatorypro.callbacks.TextOutput;
import com.sollazo.mobileobservatorypro.database.SatelliteDisplayData;
import com.sollazo.mobileobservatorypro.database.StarDatabaseHelper;
import com.sollazo.mobileobservatorypro.draw.TextProgressBar;
import com.sollazo.mobileobservatorypro.events.EventFactory2;
import com.sollazo.mobileobservatorypro.events.EventList;
import com.sollazo.mobileobservatorypro.events.EventTableBuilder;
import com.sollazo.mobileobservatorypro.events.SkyObjectRegistry;
import com.sollazo.mobileobservatorypro.tools.LanguageSetting;

import java.util.Objects;

public class StarObject2 extends CelestialObject
{
	/**
	 * Holds -0.5667 degrees converted to radians; getObserverLatitude returns this value.
	 */
	private final double refraction = Math.toRadians(-0.5667);
	private StarObject entry;
	private float parallax; 
	private float properMotionRa; 
	private float colorIndex; 
	private float maxMagnitude; 
	private float meanMagnitude; 
	private float variableMin; 
	private float variableMax; 
	private float spectralOffset; 
	private float distanceOffset; 
	private String altName = ""; 
	private String catalogName = ""; 
	private int hipNumber; 
	private int hdNumber; 
	private int hrNumber; 
	private String bayerName; 
	private float magnitudeShift; 
	private float magnitudeScale; 
	private int flag; 
	private String note; 
	private String customName = ""; 
	private float variableFrom; 
	private float variableTo; 
    /**
     * Double-star data, loaded lazily by getCachedLocation. Copies share the same reference.
     */
    private SatelliteDisplayData cachedLocation = null;


	/**
	 * The entry is cast to StarObject, so any other CatalogObject type throws ClassCastException
	 * here.
	 */
	public StarObject2(CatalogObject entry)
	{
		super(entry.getDesignation());
		this.entry = (StarObject) entry;
	}

	/**
	 * Synchronized on this object. A descriptor that has a name is looked up by that name;
	 * otherwise the constellation is found from the raw RA/Dec.
	 */
	private synchronized Constellation lookupObject(Context context, CelestialObject obj) 
	{
		StarDatabaseHelper database = StarDatabaseHelper.Companion.getInstance(context);
		if (obj.getDescriptor().getName() != null)
		{
			//Look-up the constellation by the object's name
			return database.getConstellation(obj.getDescriptor().getName());
		} 
		else
		{
			Coordinates c = obj.getRawPosition();
			//Look-up the constellation by coordinates
			return database.findConstellationAt(c.getRightAscension(), c.getDeclination());
		}
	}

	private String getCatalogName()
	{
		return catalogName;
	}

	private String getHdLabel()
	{
		return "HD " + Integer.toString(hdNumber);
	}

	private String getHrLabel()
	{
		return "HR " + Integer.toString(hrNumber);
	}
	
	private String getHipLabel()
	{
		return "HIP " + Integer.toString(hipNumber);
	}

	@Override
	public String getDisplayName(Context context)
	{
		return entry.getShortName();
	}

	/**
	 * Used by copy(). The entry is duplicated through its own copy method, and the other fields
	 * are assigned directly, so the strings and cachedLocation are the same objects as in the
	 * prototype.
	 */
	private StarObject2(StarObject2 prototype)
	{
		super(prototype);
		try
		{
			this.entry = prototype.entry.copy();
			this.parallax = prototype.parallax;
			this.properMotionRa = prototype.properMotionRa;
			this.colorIndex = prototype.colorIndex;
			this.maxMagnitude = prototype.maxMagnitude;
			this.meanMagnitude = prototype.meanMagnitude;
			this.variableMin = prototype.variableMin;
			this.variableMax = prototype.variableMax;
			this.spectralOffset = prototype.spectralOffset;
			this.distanceOffset = prototype.distanceOffset;
			this.altName = prototype.altName;
			this.catalogName = prototype.catalogName;
			this.hipNumber = prototype.hipNumber;
			this.hdNumber = prototype.hdNumber;
			this.hrNumber = prototype.hrNumber;
			this.bayerName = prototype.bayerName;
			this.magnitudeShift = prototype.magnitudeShift;
			this.magnitudeScale = prototype.magnitudeScale;
			this.flag = prototype.flag;
			this.note = prototype.note;
			this.customName = prototype.customName;
			this.variableFrom = prototype.variableFrom;
			this.variableTo = prototype.variableTo;
			this.cachedLocation = prototype.cachedLocation;
		} 
		catch (Exception ex)
		{
		}
	}
	

	@Override
	public StarObject2 copy() 
	{
		return new StarObject2(this);
	}

	@Override
	public float getIconSize() 
	{
		return 30f;
	}

	public int getHdNumber()
	{
		return hdNumber;
	}

	@Override
	public Symbol getRenderer()
	{
		return Symbol.Star;
	}
	
	public int getHipNumber() 
	{
		return hipNumber;
	}

	public int getHrNumber() 
	{
		return hrNumber;
	}

	public float getColorIndex()
	{
		return colorIndex;
	}

	public float getMeanMagnitude() 
	{
		return meanMagnitude;
	}

	/**
	 * Writes six lines to callback slots 0 to 5: display name, constellation, description with
	 * distance, RA/Dec with magnitude, azimuth/altitude with rise and set times, and binary or
	 * variable text.
	 */
	@Override
	public void fillInfo(Context context, TextOutput callback, DatePosition position) 
	{
		Constellation c = lookupObject(context, this);
		callback.appendText(0, this.getDisplayName(context));
		String constellationString = c.getEnglishName() + " (" + c.getShortName() + ")";
		callback.appendText(1, constellationString);
		float distance = (float) this.getEarthDistance();
		String distanceString;
		// getEarthDistance returns -99.999 when there is no usable parallax, so only a positive
		// distance is printed.
		if (distance > 0)
			distanceString = this.getDescriptor().getDescription(context) + " " + context.getString(R.string.Distance) + " " + SkyFormatter.formatLightYears(context, distance);
		else
			distanceString = this.getDescriptor().getDescription(context);

		callback.appendText(2, distanceString);

		StringBuilder sb = new StringBuilder();

		Coordinates coords = getPositionFor(position);
		SkyFormatter.appendRaDec(sb, coords);

		float mv = this.getMagnitude();
		if (mv > -30)
		{
			sb.append("mv");
			sb.append("=");
			SkyFormatter.appendNumber(sb, mv, 1);
		}

		callback.appendText(3, sb.toString());

		Coordinates dst = new Coordinates();
		CelestialMath.computePositionFromPoint(position, getPosition(position), dst, ObjectCoordinatesManager.fallbackRenderer);

		// Converts radians to degrees, and the int cast truncates toward zero, so an altitude of
		// -0.7 degrees prints as 0.
		int a = (int) (dst.getAzimuth() * (180.0 / Math.PI));
		int h = (int) (dst.getAltitude() * (180.0 / Math.PI));

		sb.delete(0, sb.length());
		sb.append("A=");
		sb.append(a);
		sb.append("\u00B0");
		sb.append(" ");
		sb.append("h=");
		sb.append(h);
		sb.append("\u00B0");

		// Html.fromHtml turns the HTML rise/set text into styled text, and appending it keeps only
		// its characters, with no space after the degree sign.
		sb.append(Html.fromHtml(SkyFormatter.formatRiseSetTimes(context, this.computeRiseEvent(position), this.computeSetEvent(position), position.isDaylightSaving())));
		callback.appendText(4, sb.toString());

		sb.delete(0, sb.length());
		String binaryText = entry.getBinaryDescription(context);
		String variableText = getVariableText(context);
		// The binary and variable texts are joined by / only when both exist; when neither exists,
		// slot 5 gets an empty string.
		if (binaryText != null)
			sb.append(binaryText);
		if (binaryText != null && variableText != null)
			sb.append("/");
		if (variableText != null)
			sb.append(variableText);
		callback.appendText(5, sb.toString());
	}

	public float getMaxMagnitude() 
	{
		return maxMagnitude;
	}

	public double getParallax()
	{
		return parallax;
	}

	public float getProperMotionRa() 
	{
		return properMotionRa;
	}

	/**
	 * Returns 0 whatever the display state; getMagnitude gives the catalogue magnitude.
	 */
	@Override
	public float getMagnitudeAt(DisplayInfo info)
	{
		return 0;
	}

	public float getSpectralOffset() 
	{
		return spectralOffset;
	}
	
	/**
	 * Uses a fixed two-term formula of the colour index: 0 gives (1/1.7 + 1/0.62) × 4600 ≈ 10125,
	 * and 0.65 gives (1/2.298 + 1/1.218) × 4600 ≈ 5778.
	 */
	public double getTemperature()
	{
		return (1.0 / (1.7 + colorIndex * 0.92) + 1 / (0.62 + colorIndex * 0.92)) * 4600.0;
	}

	/**
	 * Returns null for a non-variable entry. Otherwise it formats variableFrom and variableTo,
	 * which the chaining setters fill.
	 */
	public String getVariableText(Context context)
	{
		if (entry.isVariable())
		{
			return context.getString(R.string.Variable) + " " +
					context.getString(R.string.FromToVariable,
							variableFrom, variableTo);
		}

		return null;
	}

	public float getDistanceOffset() 
	{
		return distanceOffset;
	}

	@Override
	public String getDescription(Context context) 
	{
		return entry.getShortName();
	}

	/**
	 * Queries the database only while the cache is null, so a null answer is not kept and the next
	 * call queries again.
	 */
	public SatelliteDisplayData getCachedLocation(Context context)
	{
		if (cachedLocation == null)
		{
			StarDatabaseHelper database = StarDatabaseHelper.Companion.getInstance(context);
			cachedLocation = database.getDoubleStarInfo(this);
		}

		return cachedLocation;
	}

	@Override
	public int getOrder() 
	{
		return entry.getTypeCode();
	}

	public boolean isBinary() 
	{
		return entry.isBinary();
	}

	public boolean isVariable() 
	{
		return entry.isVariable();
	}

	public void setBinary(boolean value)
	{
		entry.setBinary(value);
	}

	public void setAltName(String altName)
	{
		this.altName = altName;
	}

	@Override
	public CelestialPageFactory.ObjectCategory getDetailsScreen()
	{
		return CelestialPageFactory.ObjectCategory.Star;
	}

	public void setCatalogName(String catalogName)
	{
		this.catalogName = catalogName;
	}

	@Override
	public String getFooter()
	{
		return bayerName;
	}

	public void setHdNumber(int hdNumber) 
	{
		this.hdNumber = hdNumber;
	}

	public void setHipNumber(int hipNumber) 
	{
		this.hipNumber = hipNumber;
	}

	@Override
	public CatalogObject getDescriptor() 
	{
		return entry;
	}

	public void setHrNumber(int hrNumber) 
	{
		this.hrNumber = hrNumber;
	}

	@Override
	public EventTableBuilder createEventProvider(Context context, DatePosition date)
	{
		EventTableBuilder provider = new EventTableBuilder(context, date, this);
		provider.addPositionRows();
		return provider;		
	}

	@Override
	public int getIconResource(Context context)
	{
		return getOrder();
	}

	public void setColorIndex(float colorIndex) 
	{
		this.colorIndex = colorIndex;
	}

	@Override
	public byte getType()
	{
		return 0;
	}

	/**
	 * Picks the first non-empty identifier in this order: short name, custom name, catalogue name,
	 * alternative name, HD label, HIP label. It returns an empty string when none is set, and it
	 * never uses the HR number. Example: no names, hdNumber 0 and hipNumber 439 give HIP 439.
	 */
	@Override
	public String getDetailText(Context context)
	{
		StringBuilder sb = new StringBuilder();
		if (entry.getShortName().length() > 0) 
		{
			sb.append(entry.getShortName());
		}
		else if (customName.length() > 0)
		{
			sb.append(customName);
		} 
		else if (catalogName.length() > 0)
		{
			sb.append(catalogName);
		} 
		else if (altName.length() > 0) 
		{
			sb.append(altName);
		} 
		else if (hdNumber > 0) 
		{
			sb.append(getHdLabel());
		} 
		else if (hipNumber > 0) 
		{
			sb.append(getHipLabel());
		}

		return sb.toString();
	}

	public void setCustomName(String customName)
	{
		this.customName = customName;
	}

	/**
	 * Builds at most one extra identifier prefixed by <br>, skipping any candidate equal to the
	 * short name or custom name. With neither a custom nor a catalogue name, an alternative name
	 * leads to HD, or to HIP when HD is skipped; without an alternative name, HIP appears only
	 * when both numbers are positive. With a catalogue name the order is alternative name, HD,
	 * HIP. With a custom name the catalogue name comes first, but only when the short name is
	 * non-empty.
	 */
	@Override
	public String getUrl(Context context)
	{
		StringBuilder sb = new StringBuilder();
		if (customName.length() <= 0)
		{
			if (catalogName.length() <= 0)
			{
				if (altName.length() > 0)
				{
					if (hdNumber > 0 && !Objects.equals("" + hdNumber, entry.getShortName()) && !Objects.equals("" + hdNumber, customName))
					{
						sb.append("<br>");
						sb.append(getHdLabel());
						sb.append("");
					}
					else if (hipNumber > 0)
					{
						sb.append("<br>");
						sb.append(getHipLabel());
						sb.append("");
					}
				} 
				else
				{
					if (hdNumber > 0 && hipNumber > 0)
					{
						sb.append("<br>");
						sb.append(getHipLabel());
						sb.append("");
					}
				}
			} 
			else
			{
				if (altName.length() > 0 && !Objects.equals(altName, entry.getShortName()) && !Objects.equals(altName, customName))
				{
					sb.append("<br>");
					sb.append(altName);
					sb.append("");
				}
				else if (hdNumber > 0 && !Objects.equals("" + hdNumber, entry.getShortName()) && !Objects.equals("" + hdNumber, customName))
				{
					sb.append("<br>");
					sb.append(getHdLabel());
					sb.append("");
				}
				else if (hipNumber > 0)
				{
					sb.append("<br>");
					sb.append(getHipLabel());
					sb.append("");
				}
			}
		}
		else
		{
			if (catalogName.length() > 0 && entry.getShortName().length() > 0 && !Objects.equals(catalogName, entry.getShortName()) && !Objects.equals(catalogName, customName))
			{
				sb.append("<br>");
				sb.append(catalogName);
				sb.append("");
			}
			else if (altName.length() > 0 && !Objects.equals(altName, entry.getShortName()) && !Objects.equals(altName, customName))
			{
				sb.append("<br>");
				sb.append(altName);
				sb.append("");
			}
			else if (hdNumber > 0 && !Objects.equals("" + hdNumber, entry.getShortName()) && !Objects.equals("" + hdNumber, customName))
			{
				sb.append("<br>");
				sb.append(getHdLabel());
				sb.append("");
			}
			else if (hipNumber > 0)
			{
				sb.append("<br>");
				sb.append(getHipLabel());
				sb.append("");
			}
		}

		return sb.toString();
	}

	public void setFlag(int flag)
	{
		this.flag = flag;
	}

	/**
	 * Joins with ", " the catalogue and alternative names that differ from the short name, then
	 * the HR, HD and HIP labels for positive numbers. Last it adds the short name when it lacks HD
	 * and the index is positive. Example: Gl 1 with HD 225213 and HIP 439 gives Gl 1, HD 225213,
	 * HIP 439 before that last step.
	 */
	@Override
	public String getSubtitle()
	{
		String subtitle = "";
		if (catalogName.length() > 0 && !entry.getShortName().equals(catalogName))
		{
			subtitle += getCatalogName();
		}
		if (altName.length() > 0 && !entry.getShortName().equals(altName))
		{
			if (subtitle.length() > 0)
			{
				subtitle += ", ";
			}
			subtitle += altName;
		}

		if (hrNumber > 0)
		{
			if (subtitle.length() > 0)
			{
				subtitle += ", ";
			}
			subtitle += getHrLabel();
		}

		if (hdNumber > 0)
		{
			if (subtitle.length() > 0)
			{
				subtitle += ", ";
			}
			subtitle += getHdLabel();
		}

		if (hipNumber > 0)
		{
			if (subtitle.length() > 0)
			{
				subtitle += ", ";
			}
			subtitle += getHipLabel();
		}
		if (entry.getShortName().contains("HD"))
		{
		}
		else if (entry.getIndex() > 0)
		{
			if (subtitle.length() > 0)
			{
				subtitle += ", ";
			}
			subtitle += entry.getShortName();
		}

		return subtitle;
	}

	@Override
	public Coordinates getRawPosition() 
	{
		return new Coordinates(entry.getRa(), entry.getDec());
	}

	public void setParallax(float parallax) 
	{
		this.parallax = parallax;
	}

	/**
	 * Ignores the date and builds a new Coordinates from the entry's RA/Dec, as getRawPosition and
	 * getPositionFor do; updatePosition writes the same values into the caller's object.
	 */
	@Override
	public Coordinates getPosition(DatePosition position) 
	{
		return new Coordinates(entry.getRa(), entry.getDec());
	}

	public void setProperMotionRa(float properMotionRa)
	{
		this.properMotionRa = properMotionRa;
	}

	/**
	 * A parallax of zero or below gives the -99.999 sentinel; otherwise the result is 3262 divided
	 * by the parallax, so 10 gives 326.2.
	 */
	@Override
	public double getEarthDistance()
	{
		return getParallax() == -99.999f || getParallax() <= 0 ? -99.999f : 3262.0 / getParallax();
	}

	@Override
	public void updatePosition(DatePosition position, Coordinates result)
	{
		Coordinates coords = result;
		coords.set(entry.getRa(), entry.getDec());
	}

	public void setSpectralOffset(float spectralOffset) 
	{
		this.spectralOffset = spectralOffset;
	}

	public void setBayerName(String bayerName)
	{
		this.bayerName = bayerName;
	}

	@Override
	public double getAltitude()
	{
		return -99.999f;
	}
	
	/**
	 * Returns this so the range setters can be chained.
	 */
	public StarObject2 setVariableTo(float to)
	{
		variableTo = to;
		return this;
	}

	@Override
	public EventList getEvents(Context context, DatePosition position, boolean collectBodies, TextProgressBar progressor)
	{
		// Sets the progress range before the shared event search. The method returns null when the
		// search is cancelled and otherwise adds one event to the list.
		progressor.setMax(4);
		SkyObjectRegistry.getInstance(context, position);
		EventList list = super.getEvents(context, position, collectBodies, progressor);

		if (cancelled)
			return null;

		list.add(EventFactory2.createEvent(8, 2, context, this, null, position, 740.0, null));
		return list;
	}

	@Override
	public int getSampleCount()
	{
		// InfoTextBuilder.load passes this count to RiseSetCalculator.findPeak when it searches
		// for best visibility.
		return 10;
	}

	public StarObject2 setVariableFrom(float from)
	{
		variableFrom = from;
		return this;
	}

	@Override
	public double getRadius()
	{
		return 0;
	}


	@Override
	public float getMagnitude()
	{
		return entry.getMagnitude();
	}

	public void setMagnitudeMin(float magnitudeMin)
	{
		this.variableMin = magnitudeMin;
	}
	
	@Override
	public double getAltitudeAt(double mjd)
	{
		return 0;
	}

	@Override
	public String getShortName(Context context)
	{
		// Appends _(star) only when the current language is en.
		return getDisplayName(context) + (LanguageSetting.getCurrentLanguage().equals("en") ? "_(star)" : "");
	}

	public void setVariableMax(float magnitudeMax)
	{
		this.variableMax = magnitudeMax;
	}

	@Override
	public int getPriority()
	{
		return 15;
	}
	
	@Override
	public String toString()
	{
		return "Star";
	}

	@Override
	public Coordinates getPositionFor(DatePosition position)
	{
		return new Coordinates(entry.getRa(), entry.getDec());
	}
	
	@Override
	public String getHeader(Context context)
	{
		// Answers yes with the from/to range for a variable entry, otherwise no.
		if (entry.isVariable())
			return context.getString(R.string.yes) + " " +
					context.getString(R.string.FromToVariable,
							variableFrom, variableTo);

		return context.getString(R.string.no);
	}

	@Override
	public double getObserverLatitude() 
	{
		return refraction;
	}

	@Override
	public int getCategory() 
	{
		return 100;
	}
	
	
}
