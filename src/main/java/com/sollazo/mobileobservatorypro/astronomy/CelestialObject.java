/*
 * Models a sky object: subclasses supply its position, magnitude, altitude, distances and catalog
 * descriptor, and this base class builds everything the app shows from those values. Rise, set,
 * transit and culmination each sample the position at yesterday's, today's and tomorrow's midnight
 * and pass the three samples to CelestialMath. The same position calls feed the visibility
 * sentences, the detail and distance rows written into a TextOutput, the list item view and the
 * event list of conjunctions and occultations. Several methods first call getPosition and only
 * then read getBasePosition, getEarthDistance or getSunDistance, so that order must be kept.
 * Equality and hashing follow only the descriptor's designation.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.InfoItemList;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.activities.CelestialPageFactory;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.callbacks.DisplayInfo;
import com.sollazo.mobileobservatorypro.callbacks.TextOutput;
import com.sollazo.mobileobservatorypro.database.ObjectDatabase;
import com.sollazo.mobileobservatorypro.database.StarDatabaseHelper;
import com.sollazo.mobileobservatorypro.draw.TextProgressBar;
import com.sollazo.mobileobservatorypro.events.EventFactory2;
import com.sollazo.mobileobservatorypro.events.EventList;
import com.sollazo.mobileobservatorypro.events.EventTableBuilder;
import com.sollazo.mobileobservatorypro.events.SkyObjectRegistry;
import com.sollazo.mobileobservatorypro.table.TableView;

import java.nio.IntBuffer;

import org.joda.time.DateTimeFieldType;
import org.joda.time.DurationFieldType;
import org.joda.time.MutableDateTime;

public abstract class CelestialObject
{
	/**
	 * Set true by getAntiTransit and the rise, set and culmination methods while they sample
	 * positions, and set false again when they finish; setComputing is public, so callers can
	 * change it too.
	 */
	protected boolean computing = false;

	/**
	 * volatile, so a cancel() made on another thread is seen by getEvents between its search
	 * stages; only the constructors set it back to false.
	 */
	protected volatile boolean cancelled = false;

	/**
	 * Public fields that getTolerance and getScale also return; the designation constructor sets
	 * them to 0.1 and 5, and the three-argument constructor takes them from tolerance and size.
	 */
	public double tolerance;
	public double scale;

	/**
	 * Starts at -1 and changes only through setLimit; the copy constructor does not copy it, so
	 * every copy starts again at -1.
	 */
	private double limit = -1;

	protected CelestialObject(CelestialObject def)
	{
		// The copy takes only scale and tolerance from def; both flags are reset, so a copy is
		// neither computing nor cancelled.
		this.scale = def.scale;
		this.tolerance = def.tolerance;
		cancelled = false;
		computing = false;
	}

	public CelestialObject(String designation)
	{
		this.scale = 5;
		this.tolerance = .1;
		cancelled = false;
		computing = false;
	}

	public CelestialObject(String designation, double tolerance, double size)
	{
		this.tolerance = tolerance;
		this.scale = size;
		cancelled = false;
		computing = false;
	}

	public float getUpdateInterval()
	{
		// Returns 1800 (30 times 60); subclasses may override it to change the interval.
		return 30 * 60;
	}

	public static float azimuthFrom(double rightAscension, double declination, Coordinates geographicPosition)
	{
		// All angles are in radians; geographicPosition supplies the reference right ascension and
		// declination that each term is measured against.
		double geographicRightAscension = geographicPosition.getRightAscension();
		double geographicDeclination = geographicPosition.getDeclination();
		double cosDeclination = Math.cos(declination);

		double term1 = cosDeclination * Math.sin(rightAscension - geographicRightAscension);

		double term2 = (Math.cos(geographicDeclination)) * Math.sin(declination);
		double term3 = (Math.sin(geographicDeclination)) * cosDeclination * Math.cos(rightAscension - geographicRightAscension);

		// atan2 takes the sine term over the cosine difference, so the quadrant is right for any
		// signs of the two terms, and the result lies in (-π, π].
		double azimuth = Math.atan2(term1, term2 - term3);

		// A negative angle is raised by 2π, so the result lies in [0, 2π); for example, -0.5
		// becomes about 5.783.
		if (azimuth < 0.)
		{
			azimuth = azimuth + 2 * Math.PI;
		}

		return (float) azimuth;
	}

	public static boolean isBeforeDay(DatePosition day, DatePosition other)
	{
		return isBeforeDay(day.getDateTime(), other.getDateTime());
	}

	public static boolean isBeforeDay(MutableDateTime day, MutableDateTime other)
	{
		// Works on a copy, so the caller's day is not moved.
		MutableDateTime dayStart = day.copy();
		try
		{
			// Joda rejects an hour that does not exist in the zone on that date, such as midnight
			// skipped by a daylight-saving change.
			dayStart.set(DateTimeFieldType.hourOfDay(), 0);
		}
		catch (Exception e)
		{
			// the value 0 may not exist on this day, fall back to 1
			dayStart.set(DateTimeFieldType.hourOfDay(), 1);
		}
		// Only hour and minute are cleared; seconds and milliseconds of day keep their values.
		dayStart.set(DateTimeFieldType.minuteOfHour(), 0);
		// Returns true only when other is strictly before that start; any time on the same day or
		// later returns false.
		if (other.isBefore(dayStart))
		{
			return true;
		}
		return false;
	}

	public static boolean isWithinDays(DatePosition day, DatePosition other, int days)
	{
		return isWithinDays(day.getDateTime(), other.getDateTime(), days);
	}

	public static boolean isWithinDays(MutableDateTime day, MutableDateTime other, int days)
	{
		// Returns false if either argument is null.
		if (day != null && other != null)
		{
			MutableDateTime dayStart = day.copy();
			try
			{
				dayStart.set(DateTimeFieldType.hourOfDay(), 0);
			}
			catch (Exception e)
			{
				// the value 0 may not exist on this day, fall back to 1
				dayStart.set(DateTimeFieldType.hourOfDay(), 1);
			}
			dayStart.set(DateTimeFieldType.minuteOfHour(), 0);
			// The window runs from the start of day to that point plus days calendar days; with
			// days 1 and day at 14:30 on the 5th, it spans from the 5th at 00:00 to the 6th at
			// 00:00.
			MutableDateTime rangeEnd = dayStart.copy();
			rangeEnd.add(DurationFieldType.days(), days);
			// Both ends are exclusive, so a time exactly at either end returns false; a days value
			// of 0 or less gives an empty window, and so false.
			if (other.isAfter(dayStart) && other.isBefore(rangeEnd))
			{
				return true;
			}
		}
		return false;
	}

	public String getFooter()
	{
		return "";
	}

	public SpannableString getVisibilityStatus(Context context, DatePosition instantNow)
	{
		String desc = "";
		boolean isNoRiseNoSetOrCircumpolar = false;

		Coordinates position = getPosition(instantNow);
		// A circumpolar or never-rising object gets a fixed sentence, and the altitude bands below
		// are skipped.
		if (CelestialMath.isAlwaysUp(instantNow.getGeoLocation(), position, getObserverLatitude()))
		{
			desc = context.getString(R.string.isCircumpolarThe, getBlankName(context), getDisplayName(context));
			isNoRiseNoSetOrCircumpolar = true;
		}
		else
		{
			if (CelestialMath.neverRises(instantNow.getGeoLocation(), position, getObserverLatitude()))
			{
				desc = context.getString(R.string.isNeverVisibleThe, getBlankName(context), getDisplayName(context));
				isNoRiseNoSetOrCircumpolar = true;
			}
		}

		// Category 0 objects skip the altitude bands; desc then stays empty, or keeps the sentence
		// chosen above.
		if (!isNoRiseNoSetOrCircumpolar && getCategory() != 0)
		{
			double altitude;
			// -99.999 (the float marker of a missing value) marks an unknown altitude. The method then
			// returns an empty string instead of a visibility sentence.
			if (getAltitude() == -99.999f)
			{
				return new SpannableString("");
			}

			// getAltitude is taken as radians and converted with Math.toDegrees, so every band
			// below is in degrees.
			altitude = Math.toDegrees(getAltitude());

			// Bands are checked in order: beyond ±120 gives the whole-night sentence, 30 to 120
			// evening, -120 to -30 morning, 15 to 30 shortly after sunset, -30 to -15 shortly
			// before sunrise; for example, altitude 20 gives shortly after sunset.
			if (Math.abs(altitude) > 120)
			{
				desc = context.getString(R.string.isVisibleWholeNight, getBlankName(context), getDisplayName(context));
			}
			else
			{
				if (altitude <= 120 && altitude >= 30)
				{
					desc = context.getString(R.string.isVisibleEvening, getBlankName(context), getDisplayName(context));
				}
				else
				{
					if (altitude >= -120 && altitude <= -30)
					{
						desc = context.getString(R.string.isVisibleMorning, getBlankName(context), getDisplayName(context));
					}
					else
					{
						if (altitude < 30 && altitude >= 15)
						{
							desc = context.getString(R.string.isVisibleShortlyAfterSunset, getBlankName(context), getDisplayName(context));
						}
						else
						{
							if (altitude > -30 && altitude <= -15)
							{
								desc = context.getString(R.string.isVisibleShortlyBeforeSunrise, getBlankName(context), getDisplayName(context));
							}
							else
							{
								// Between 10 and 15 degrees either way, the magnitude decides:
								// magnitude 0 or brighter keeps the twilight sentence, and fainter
								// objects fall through to the not-visible text. Altitude 12 with
								// magnitude -1 gives shortly after sunset.
								if (altitude < 15 && altitude >= 10 && getMagnitude() <= 0)
								{
									desc = context.getString(R.string.isVisibleShortlyAfterSunset, getBlankName(context), getDisplayName(context));
								}
								else
								{
									if (altitude > -15 && altitude <= -10 && getMagnitude() <= 0)
									{
										desc = context.getString(R.string.isVisibleShortlyBeforeSunrise, getBlankName(context), getDisplayName(context));
									}
									else
									{
										// Magnitudes of 0 or less in these ranges are taken by the
										// two branches above, so this branch only sees magnitudes
										// above 0.
										if ((Math.abs(altitude) < 15) && (Math.abs(altitude) >= 10) && getMagnitude() >= 0)
										{
											desc = context.getString(R.string.isNotVisible, getBlankName(context), getDisplayName(context));
										}
										else
										{
											// Below 10 degrees either way the object counts as not
											// visible at any magnitude; a NaN altitude matches no
											// band and leaves desc empty.
											if (Math.abs(altitude) < 10)
											{
												desc = context.getString(R.string.isNotVisible, getBlankName(context), getDisplayName(context));
											}
										}
									}
								}
							}
						}
					}
				}
			}

		}

		// Html.fromHtml parses the resource text, so those strings may carry HTML markup; an empty
		// desc gives an empty span.
		return new SpannableString(Html.fromHtml(desc));
	}

	public String getVisibilityMessage(Context context, DatePosition instant)
	{

		// The calculator gets the same instant in all three slots; only its findPeakValue result
		// is used here.
		RiseSetCalculator t = new RiseSetCalculator(instant, instant, instant);

		float max = t.findPeakValue(this, instant, getSampleCount(), false);

		// A negative peak gives the not-visible-at-night text; a peak of zero or more falls
		// through to the magnitude description.
		if (max < 0)
		{
			return context.getString(R.string.ItIsNotVisibleAtNight);
		}
		else
		{
			return getMagnitudeDescription(context, getMagnitude());
		}
	}

	public int getSampleCount()
	{
		// The number of samples passed to findPeakValue in getVisibilityMessage; subclasses may
		// change it.
		return 10;
	}

	public Symbol getRenderer() {
		return Symbol.Default;
	}

	public String getMagnitudeDescription(Context context, float magnitude)
	{

		// Bands include their lower end: -2 maps to Visibilitym2m0, and 10 or fainter maps to
		// Visibilityp10p15, as does NaN, because every comparison fails. Below -12 the text is
		// empty.
		if (magnitude < -12)
		{
			return "";
		}
		else
		{
			if (magnitude < -2)
			{
				return context.getString(R.string.Visibilitym6m2, SkyFormatter.formatNumber(magnitude, 1));
			}
			else
			{
				if (magnitude >= -2 && magnitude < 0)
				{
					return context.getString(R.string.Visibilitym2m0, SkyFormatter.formatNumber(magnitude, 1));
				}
				else
				{
					if (magnitude >= 0 && magnitude < 2)
					{
						return context.getString(R.string.Visibilitym0p2, SkyFormatter.formatNumber(magnitude, 1));
					}
					else
					{
						if (magnitude >= 2 && magnitude < 4)
						{
							return context.getString(R.string.Visibilityp2p4, SkyFormatter.formatNumber(magnitude, 1));
						}
						else
						{
							if (magnitude >= 4 && magnitude < 5)
							{
								return context.getString(R.string.Visibilityp4p5, SkyFormatter.formatNumber(magnitude, 1));
							}
							else
							{
								if (magnitude >= 5 && magnitude < 6)
								{
									return context.getString(R.string.Visibilityp5p6, SkyFormatter.formatNumber(magnitude, 1));
								}
								else
								{
									if (magnitude >= 6 && magnitude < 8)
									{
										return context.getString(R.string.Visibilityp6p8, SkyFormatter.formatNumber(magnitude, 1));
									}
									else
									{
										if (magnitude >= 8 && magnitude < 10)
										{
											return context.getString(R.string.Visibilityp8p10, SkyFormatter.formatNumber(magnitude, 1));
										}
										else
										{

											return context.getString(R.string.Visibilityp10p15, SkyFormatter.formatNumber(magnitude, 1));
										}
									}
								}
							}
						}
					}
				}
			}
		}

	}

	public void cancel()
	{
		// Only sets the flag; getEvents checks it between stages and returns null, and nothing
		// after construction clears it.
		cancelled = true;
	}

	public void setComputing(boolean computing)
	{

		this.computing = computing;

	}

	public float getDirectionSign(DatePosition instantNow)
	{

		DatePosition instant1 = instantNow.copy();
		// Samples one hour apart; the base position is read and copied right after each
		// getPosition call, so the two readings stay separate.
		DatePosition instant2 = instantNow.copy();

		instant2.addField(DurationFieldType.hours(), 1);
		getPosition(instant1);
		Coordinates geographicPosition1 = getBasePosition().copy();
		getPosition(instant2);
		Coordinates geographicPosition2 = getBasePosition().copy();
		double rightAscension1 = geographicPosition1.getLongitude();
		double rightAscension2 = geographicPosition2.getLongitude();

		// handle the wrap-around at 2 pi
		if (rightAscension1 > 6 && rightAscension2 < 0.2)
		{
			rightAscension2 = 6.2831854820251465 + rightAscension2;
		}
		else
		{
			if (rightAscension1 < 0.2 && rightAscension2 > 6)
			{
				rightAscension1 = 6.2831854820251465 + rightAscension1;
			}
		}

		// Returns +1 or -1 for the direction of change, or 0 when both readings are equal.
		return (float) (Math.signum(rightAscension2 - rightAscension1));
	}

	public int getOrderFor(DatePosition instantNow)
	{

		// The base version returns getOrder() for any instant.
		return getOrder();

	}

	public double getHorizonAngle()
	{
		// In degrees; isVisibleAtNight and isObservable convert it with Math.toRadians.
		return 5;
	}

	public View createItemView(Context context, ViewGroup parent, int size, int order)
	{

		// Inflated without a parent, so the layout parameters of the XML root are not applied to
		// v.
		View v = LayoutInflater.from(context).inflate(R.layout.select_object_item, null);

		ImageView imageView = v.findViewById(R.id.imageView);
		TextView counterTextView = v.findViewById(R.id.textViewCounter);
		TextView nameTextView = v.findViewById(R.id.textViewName);
		TextView extraTextView = v.findViewById(R.id.textViewType);

		counterTextView.setText(String.format("%s", Integer.toString(order)));

		imageView.setImageResource(getIconResource(context));

		// The cast requires the icon's parent in select_object_item to be a RelativeLayout; the
		// icon is then sized to a square of size by size pixels.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

		layoutParams.height = size;
		layoutParams.width = size;

		imageView.setLayoutParams(layoutParams);

		nameTextView.setText(Html.fromHtml(getDetailText(context)));
		float magnitude = getMagnitude();
		String extra = "";

		// A magnitude below -30 marks an object without one, so only the type description is
		// shown; otherwise the mag label, '=' and the value to one decimal are appended.
		if (magnitude < -30)
		{
			extra = getDescriptor().getDescription(context);
		}
		else
		{
			extra = getDescriptor().getDescription(context) + ", " + context.getString(R.string.mag) + "=" + SkyFormatter.formatNumber(magnitude, 1);
		}

		extraTextView.setText(Html.fromHtml(extra));

		return v;
	}

	public String getUrl(Context context)
	{
		return null;
	}

	public Bitmap renderBitmap(Context context, DatePosition instant, Bitmap initialBitmap, IntBuffer data, int standartResolution, int horizontalNumberOfImages, float magnitudeLimit, float fieldOfView, boolean raw, boolean fast)
	{
		return null;
	}

	public abstract double getAltitude();

	public Coordinates getPositionFor(DatePosition instant)
	{
		return getPosition(instant);
	}

	public boolean isCircumpolar(DatePosition instant)
	{
		Coordinates p = getPosition(instant);
		Coordinates pObserver = new Coordinates();
		Coordinates pTopo = new Coordinates();

		// The object's position is converted by computePositionFromPoint with the fallback
		// refraction model, then tested against a fixed point with both angles 1.0, a threshold of
		// 2π and 0.
		CelestialMath.computePositionFromPoint(instant, p, pTopo, ObjectCoordinatesManager.fallbackRenderer);

		pObserver.setAngles(1.0, 1.0);

		return CelestialMath.crossesThresholdPoints(pObserver, pTopo, 6.2831854820251465, 0.0);

	}

	public String getSummary(Context context, DatePosition instantNow)
	{
		return "";
	}

	public boolean isVisibleAtNight(DatePosition instantNow)
	{

		Coordinates p = new Coordinates();
		Coordinates po = getPosition(instantNow);
		// Sun and object positions for the same instant are both converted with the same
		// refraction model. The threshold test uses the magnitude-based twilight angle and the
		// horizon angle, both in radians.
		SunPositionCache.getSunTopoEqu(instantNow, p);

		Coordinates p2 = new Coordinates();
		Coordinates po2 = new Coordinates();

		RefractionModel mode = ObjectCoordinatesManager.fallbackRenderer;
		CelestialMath.computePositionFromPoint(instantNow, p, p2, mode);
		CelestialMath.computePositionFromPoint(instantNow, po, po2, mode);

		return CelestialMath.crossesThresholdPoints(p2, po2, getTwilightAngle(), Math.toRadians(getHorizonAngle()));

	}

	public boolean isObservable(DatePosition instant, Coordinates position, double sunAltitude)
	{
		// Latitude and longitude arrive in degrees and are multiplied by π/180 as a float; the
		// horizontal position comes from the local sidereal time and the position's first and
		// second angles.
		return CelestialMath.crossesThreshold(sunAltitude,
				CelestialMath.computeHorizontalPosition(CelestialMath.getLocalSiderealTime(instant), instant.getGeoLatitude() * 0.017453292F, 0.017453292F * instant.getGeoLongitude(), position.first, position.second,
						ObjectCoordinatesManager.fallbackRenderer), getTwilightAngle(), Math.toRadians(getHorizonAngle()));
	}

	public void fillDetails(Context context, TextOutput details, DatePosition instantNow)
	{

		// Rows 0 to 4 receive the name, the type description, right ascension and declination
		// (with magnitude), azimuth and altitude with rise and set times, and the constellation.
		Constellation position = StarDatabaseHelper.Companion.getConstellationOf(context, this);

		details.replaceHtml(0, Html.fromHtml(getDisplayName(context)));

		details.replaceHtml(1, Html.fromHtml(getDescriptor().getDescription(context)));

		Spanned raDec = SkyFormatter.formatRaDec(getPositionAt(instantNow).toDegrees());

		float mag = getMagnitude();
		String raDecMag = "";
		// Magnitudes of -30 or below mark no magnitude, and row 2 then gets the Spanned value as
		// it is. In the other branch, string concatenation turns the Spanned into plain text
		// before Html.fromHtml parses it again.
		if (mag > -30)
		{
			// there is a magnitude

			raDecMag = raDec + context.getString(R.string.mag) + "=" + SkyFormatter.formatNumber(mag, 1);
			details.replaceHtml(2, Html.fromHtml(raDecMag));
		}
		else
		{
			// there is no magnitude
			details.replaceHtml(2, raDec);
		}

		Coordinates position2 = new Coordinates();
		CelestialMath.computePositionFromPoint(instantNow, getPosition(instantNow), position2, ObjectCoordinatesManager.fallbackRenderer);

		String azAlt = SkyFormatter.formatAzAltHtml(position2.toDegrees()).toString();
		// Rise and set each sample three midnights, so this row costs six getPosition calls on top
		// of the two above.
		String riseSet = SkyFormatter.formatRiseSetTimes(context, computeRiseEvent(instantNow), computeSetEvent(instantNow), instantNow.isDaylightSaving());

		details.replaceHtml(3, Html.fromHtml(azAlt + riseSet));

		// position is the constellation found in the star database; its English name is followed
		// by its short name in brackets.
		details.replaceHtml(4, Html.fromHtml(position.getEnglishName() + " (" + position.getShortName() + ")"));
	}

	public String getAbbreviatedName(Context context)
	{
		return getDisplayName(context);
	}

	public void fillDistances(Context context, TextOutput details, DatePosition instantNow)
	{
		// getPosition runs first for instantNow and its result is dropped; both distance getters
		// are read after it.
		getPosition(instantNow);

		double earthDistance = getEarthDistance();
		double sunDistance = getSunDistance();

		details.replaceHtml(0, Html.fromHtml(getDisplayName(context)));
		details.replaceHtml(1, Html.fromHtml(getDescriptor().getDescription(context)));
		details.replaceHtml(2, Html.fromHtml(context.getString(R.string.DistanceEarth) + " " + SkyFormatter.formatDistanceAu(context, earthDistance)));
		details.replaceHtml(3, Html.fromHtml(context.getString(R.string.DistanceSun) + " " + SkyFormatter.formatDistanceAu(context, sunDistance)));

		float mag = getMagnitude();
		// Row 4 is written only when a magnitude exists (above -30); otherwise it keeps whatever
		// details already held.
		if (mag > -30)
		{
			// there is a magnitude

			String raDecMag = context.getString(R.string.mag) + "=" + SkyFormatter.formatNumber(mag, 1);
			details.replaceHtml(4, Html.fromHtml(raDecMag));
		}

	}

	public String formatDistance(Context context, double distance)
	{
		return SkyFormatter.formatDistanceAu(context, distance);
	}

	public double getSunDistance()
	{
		// The base value when a subclass has no Sun distance; fillDistances passes it to the
		// formatter unchanged.
		return -1.0;
	}

	public Spanned formatValue(Context context, double value)
	{
		return SkyFormatter.formatDistanceHtml(context, value);
	}

	public Coordinates getPositionAt(DatePosition instantNow)
	{
		return getPosition(instantNow);
	}

	public double getFallbackValue()
	{
		return -1.0;
	}

	public int getPriority()
	{
		return 5;
	}

	public Coordinates getOrigin()
	{
		return new Coordinates(0, 0, 0);
	}

	public abstract byte getType();

	public abstract double getObserverLatitude();

	public TableView getTable(Context context)
	{

		return null;

	}

	public double getNoValue()
	{
		return -1.0d;
	}

	public TableView getSecondaryTable(Context context)
	{
		return null;
	}

	public void addTableRows(Context context, DatePositionModel datePositionModel, TableView tableView)
	{

	}

	public float getIconSize()
	{
		return 50;
	}

	public abstract int getIconResource(Context context);

	public String getBlankName(Context context)
	{
		return context.getString(R.string.EmptyString);
	}

	public String getDatabaseDescription(Context context)
	{
		return ObjectDatabase.getInstance(context).getDescription(context, getDescriptor().getDesignation(), true);
	}

	public String getShortDescription(Context context)
	{
		return ObjectDatabase.getInstance(context).getShortDescription(context, getDescriptor().getDesignation());
	}

	public String getIdentifier()
	{
		return getDescriptor().getDesignation();
	}

	/**
	 * Two objects are equal when they are of the same class and have the same
	 * designation.
	 */
	@Override
	public boolean equals(Object object)
	{
		if (this == object)
			return true;
		if (object == null)
			return false;
		// Requires the exact same class, so instances of two different subclasses are never equal,
		// even with one designation.
		if (getClass() != object.getClass())
			return false;
		var other = (CelestialObject) object;
		String typeThis = getDescriptor().getDesignation();
		String typeOther = other.getDescriptor().getDesignation();
		// Two null designations count as equal; a null and a non-null designation do not.
		if (typeThis == null)
		{
			if (typeOther != null)
				return false;
		}
		else
		{
			if (!typeThis.equals(typeOther))
				return false;
		}

		return true;
	}

	public void addExtras(Context context, InfoItemList details)
	{

	}

	public abstract double getRadius();

	public double getTwilightAngle()
	{
		// m is -6 minus the magnitude, clamped to the range -18 to -5 degrees and then turned into
		// radians. Magnitude 1 gives -7 degrees (about -0.122 rad), magnitude -4 gives -2, raised
		// to -5, and magnitude 15 gives -21, cut to -18.
		double m = -6f - getMagnitude();
		m = m > -5 ? -5 : m < -18 ? -18 : m;
		return m * 0.017453292519943295;
	}

	public double getLimit()
	{
		return limit;
	}

	public CelestialObject setLimit(double limit)
	{
		this.limit = limit;
		// Returns this, so the call can be chained.
		return this;
	}

	public abstract float getMagnitudeAt(DisplayInfo info);

	public abstract Coordinates getPosition(DatePosition dp);

	public void onPrepare(DatePosition instant)
	{

	}

	public abstract Coordinates getRawPosition();

	public abstract void updatePosition(DatePosition instant, Coordinates origin);

	public abstract String getDetailText(Context context);

	public abstract float getMagnitude();

	public String getDescription(Context context)
	{
		return "";
	}

	public abstract String getDisplayName(Context context);

	public int getOrder()
	{
		// getOrderFor and getSortOrder both fall back to this descriptor type code.
		return getDescriptor().getTypeCode();
	}

	/** The catalog entry the object is made from (names, flags, order, catalog position). */
	public CatalogObject getBasisObject()
	{
		return getDescriptor();
	}

	/** Computes the object's position for the date; the bodies that keep state override it. */
	public void update(DatePosition datePosition)
	{
		getPosition(datePosition);
	}

	/** Identifier without its catalog prefix, e.g. "SolarSystem2" for "ID10SolarSystem2". */
	public String getObjectId()
	{
		// Removes a leading 'ID' plus digits once; an identifier without that prefix is returned
		// unchanged, and a null identifier throws.
		return getIdentifier().replaceFirst("^ID\\d+", "");
	}

	/** Apparent diameter in arc seconds at the object's present distance from the Earth. */
	public double getAngularSize()
	{
		// An Earth distance of 0 or less gives 0 through getAltitudeAt.
		return getAltitudeAt(getEarthDistance());
	}

	/** Order of the object in sorted lists; the bodies override. */
	public int getSortOrder()
	{
		return getOrder();
	}

	public double getScale()
	{
		return scale;
	}

	public double getTolerance()
	{
		return tolerance;
	}

	public EventTableBuilder createEventProvider(Context context, DatePosition instantNow)
	{
		// The provider is built for this object and instant; its rows are added in the order of
		// the three calls below.
		var provider = new EventTableBuilder(context, instantNow, this);

		provider.addPositionRows();
		provider.addEquatorialRows();
		provider.addDiameterRows();
		return provider;
	}

	public Coordinates getBasePosition()
	{
		return new Coordinates(0, 0, 0);
	}

	public EventList getEvents(Context context, DatePosition instantNow, boolean adjustMonth, TextProgressBar progress)
	{
		Log.d("CelestialObject", "getEvents");
		var registry = SkyObjectRegistry.getInstance(context, instantNow);

		var events = new EventList(adjustMonth);

		// Moon searches start at now, now plus 29 days and now plus 58 days, about one lunar month
		// apart; planet searches start only at now.
		var mPlus1 = instantNow.copy();
		mPlus1.addField(DurationFieldType.days(), 29);

		var mPlus2 = instantNow.copy();
		mPlus2.addField(DurationFieldType.days(), 58);

		// Each cancelled check returns null, not a partial list, so callers must handle null;
		// after cancel() every later call also stops at the first check.
		if (cancelled)
		{
			return null;
		}

		// conjunctions
		Log.d("CelestialObject", "Conjunctions");
		// progress is dereferenced, so it must not be null; it advances once per group of
		// searches.
		progress.advance();
		progress.setText(R.string.Conjunctions);

		events.add(EventFactory2.findConjunctions(context, 17, 2, instantNow, this, registry.getMoon(), true, 740.0, true));
		events.add(EventFactory2.findConjunctions(context, 17, 2, mPlus1, this, registry.getMoon(), true, 740.0, true));
		events.add(EventFactory2.findConjunctions(context, 17, 2, mPlus2, this, registry.getMoon(), true, 740.0, true));

		if (cancelled)
		{
			return null;
		}

		progress.advance();

		// An object of category 2 skips the Mercury search, 3 skips Venus, and so on up to 8 and
		// Neptune; any other category searches all seven planets.
		if (getCategory() != 2)
		{
			events.add(EventFactory2.findConjunctions(context, 17, 2, instantNow, this, registry.getMercury(), true, 740.0, true));
		}
		if (getCategory() != 3)
		{
			events.add(EventFactory2.findConjunctions(context, 17, 2, instantNow, this, registry.getVenus(), true, 740.0, true));
		}
		if (getCategory() != 4)
		{
			events.add(EventFactory2.findConjunctions(context, 17, 2, instantNow, this, registry.getMars(), true, 740.0, true));
		}
		progress.advance();
		if (getCategory() != 5)
		{
			events.add(EventFactory2.findConjunctions(context, 17, 2, instantNow, this, registry.getJupiter(), true, 740.0, true));
		}
		if (cancelled)
		{
			return null;
		}

		if (getCategory() != 6)
		{
			events.add(EventFactory2.findConjunctions(context, 17, 2, instantNow, this, registry.getSaturn(), true, 740.0, true));
		}
		progress.advance();
		if (getCategory() != 7)
		{
			events.add(EventFactory2.findConjunctions(context, 17, 2, instantNow, this, registry.getUranus(), true, 740.0, true));
		}
		if (getCategory() != 8)
		{
			events.add(EventFactory2.findConjunctions(context, 17, 2, instantNow, this, registry.getNeptune(), true, 740.0, true));
		}
		if (cancelled)
		{
			return null;
		}

		// occultations
		events.add(EventFactory2.findOccultations(context, 36, 2, instantNow, this, registry.getMoon(), true, 740.0, true));
		// Occultation searches repeat the conjunction pattern with 36 as the first argument: three
		// Moon windows, then each planet except the one matching the category.
		events.add(EventFactory2.findOccultations(context, 36, 2, mPlus1, this, registry.getMoon(), true, 740.0, true));
		events.add(EventFactory2.findOccultations(context, 36, 2, mPlus2, this, registry.getMoon(), true, 740.0, true));
		if (cancelled)
		{
			return null;
		}
		progress.advance();
		if (getCategory() != 2)
		{
			events.add(EventFactory2.findOccultations(context, 36, 2, instantNow, this, registry.getMercury(), true, 740.0, true));
		}
		if (getCategory() != 3)
		{
			events.add(EventFactory2.findOccultations(context, 36, 2, instantNow, this, registry.getVenus(), true, 740.0, true));
		}
		if (getCategory() != 4)
		{
			events.add(EventFactory2.findOccultations(context, 36, 2, instantNow, this, registry.getMars(), true, 740.0, true));
		}
		progress.advance();
		if (getCategory() != 5)
		{
			events.add(EventFactory2.findOccultations(context, 36, 2, instantNow, this, registry.getJupiter(), true, 740.0, true));
		}
		if (cancelled)
		{
			return null;
		}
		if (getCategory() != 6)
		{
			events.add(EventFactory2.findOccultations(context, 36, 2, instantNow, this, registry.getSaturn(), true, 740.0, true));
		}
		progress.advance();
		if (getCategory() != 7)
		{
			events.add(EventFactory2.findOccultations(context, 36, 2, instantNow, this, registry.getUranus(), true, 740.0, true));
		}
		if (getCategory() != 8)
		{
			events.add(EventFactory2.findOccultations(context, 36, 2, instantNow, this, registry.getNeptune(), true, 740.0, true));
		}

		// Two more createEvents calls, with 42 and 43 and no second body, close the list.
		events.add(EventFactory2.createEvents(42, 2, context, this, null, instantNow, 740.0, null));

		events.add(EventFactory2.createEvents(43, 2, context, this, null, instantNow, 740.0, null));

		Log.d("CelestialObject", "finished");

		return events;
	}

	public int getStringId(Context context)
	{
		return getDescriptor().getTypeText(context);
	}

	public int getStringIdFor(DatePosition date, Context context)
	{

		return getStringId(context);
	}

	public abstract double getEarthDistance();

	public abstract CelestialPageFactory.ObjectCategory getDetailsScreen();

	public String getSubtitle()
	{
		return "";
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;

		String typeThis = getDescriptor().getDesignation();
		result = prime * result + (typeThis == null ? 0 : typeThis.hashCode());

		return result;
	}

	public String getExtraInfo(Context context, double distance, DatePosition date)
	{
		return "";
	}

	public abstract CelestialObject copy();

	public abstract CatalogObject getDescriptor();

	public SkyEvent getAntiTransit(DatePosition instantNow)
	{

		// now keeps the caller's instant for the calculation, while today is moved to the midnight
		// Julian date and then stepped by -1, +1 and +1 days.
		DatePosition now = instantNow.copy();
		DatePosition today = instantNow.copy();

		setComputing(true);
		today.setJulianDay(JulianDateUtil.getMidnightJulianDate(instantNow));

		// yesterday
		today.addField(DurationFieldType.days(), -1);
		Coordinates yesterdayPosition = getPosition(today);
		double yesterdayRightAcension = yesterdayPosition.getRightAscension();
		double yesterdayDeclination = yesterdayPosition.getDeclination();

		// today
		today.addField(DurationFieldType.days(), 1);
		Coordinates todayPosition = getPosition(today);
		double todayRightAcension = todayPosition.getRightAscension();
		double todayDeclination = todayPosition.getDeclination();

		// tomorrow
		today.addField(DurationFieldType.days(), 1);
		Coordinates tomorrowPosition = getPosition(today);
		double tomorrowRightAscension = tomorrowPosition.getRightAscension();
		double tomorrowDeclination = tomorrowPosition.getDeclination();

		// The three samples and the observer latitude go to calculateTransitTime; the result is
		// normalized without the 0 to 24 check that the rise, set and culmination methods apply.
		SkyEvent result = CelestialMath.calculateTransitTime(now, yesterdayRightAcension, yesterdayDeclination, todayRightAcension, todayDeclination, tomorrowRightAscension, tomorrowDeclination, getObserverLatitude());

		setComputing(false);

		return CelestialMath.normalizeResult(result);

	}

	public SkyEvent computeRiseEvent(DatePosition instantNow)
	{

		setComputing(true);

		DatePosition now = instantNow.copy();
		DatePosition today = instantNow.copy();

		// Same three-midnight sampling as getAntiTransit; the caller's instant is never changed,
		// because both working dates are copies.
		today.setJulianDay(JulianDateUtil.getMidnightJulianDate(instantNow));

		// yesterday
		today.addField(DurationFieldType.days(), -1);
		Coordinates yesterdayPosition = getPosition(today);
		double yesterdayRightAcension = yesterdayPosition.getRightAscension();
		double yesterdayDeclination = yesterdayPosition.getDeclination();

		// today
		today.addField(DurationFieldType.days(), 1);
		Coordinates todayPosition = getPosition(today);
		double todayRightAcension = todayPosition.getRightAscension();
		double todayDeclination = todayPosition.getDeclination();

		// tomorrow
		today.addField(DurationFieldType.days(), 1);
		Coordinates tomorrowPosition = getPosition(today);
		double tomorrowRightAcension = tomorrowPosition.getRightAscension();
		double tomorrowDeclination = tomorrowPosition.getDeclination();

		SkyEvent result = CelestialMath.calculateRiseSetAlt(now, yesterdayRightAcension, yesterdayDeclination, todayRightAcension, todayDeclination, tomorrowRightAcension, tomorrowDeclination, getObserverLatitude());

		setComputing(false);

		// -9999999.0 is the no-event marker and is returned untouched.
		if (result.getDegrees() == -9999999.0)
		{
			return result;
		}
		// Values outside 0 to 24, such as 25.3 or -0.4, are replaced by a marker event whose
		// fourth argument is 0 here; computeSetEvent uses 2 and computeCulminationEvent uses 1.
		if (result.getDegrees() > 24 || result.getDegrees() < 0)
		{
			return new SkyEvent(-9999999.0, -9999999.0, -9999999.0, 0, 0);
		}
		else
		{
			return CelestialMath.normalizeResult(result);
		}

	}

	public SkyEvent computeSetEvent(DatePosition instantNow)
	{
		DatePosition now = instantNow.copy();
		DatePosition today = instantNow.copy();
		setComputing(true);
		today.setJulianDay(JulianDateUtil.getMidnightJulianDate(instantNow));
		// yesterday
		today.addField(DurationFieldType.days(), -1);
		Coordinates yesterdayPosition = getPosition(today);
		double yesterdayRightAcension = yesterdayPosition.getRightAscension();
		double yesterdayDeclination = yesterdayPosition.getDeclination();

		// today
		today.addField(DurationFieldType.days(), 1);
		Coordinates todayPosition = getPosition(today);
		double todayRightAcension = todayPosition.getRightAscension();
		double todayDeclination = todayPosition.getDeclination();

		// tomorrow
		today.addField(DurationFieldType.days(), 1);
		Coordinates tomorrowPosition = getPosition(today);
		double tomorrowRightAcension = tomorrowPosition.getRightAscension();
		double tomorrowDeclination = tomorrowPosition.getDeclination();

		// Same sampling as computeRiseEvent, but the samples go to calculateRiseSet.
		SkyEvent result = CelestialMath.calculateRiseSet(now, yesterdayRightAcension, yesterdayDeclination, todayRightAcension, todayDeclination, tomorrowRightAcension, tomorrowDeclination, getObserverLatitude());

		setComputing(false);

		if (result.getDegrees() == -9999999.0)
		{
			return result;
		}
		if (result.getDegrees() > 24 || result.getDegrees() < 0)
		{
			return new SkyEvent(-9999999.0, -9999999.0, -9999999.0, 2, 0);
		}
		else
		{
			return CelestialMath.normalizeResult(result);
		}

	}

	public SkyEvent computeCulminationEvent(DatePosition instantNow)
	{

		DatePosition now = instantNow.copy();
		DatePosition today = instantNow.copy();

		setComputing(true);
		today.setJulianDay(JulianDateUtil.getMidnightJulianDate(instantNow));

		// yesterday
		today.addField(DurationFieldType.days(), -1);
		Coordinates yesterdayPosition = getPosition(today);
		double yesterdayRightAscension = yesterdayPosition.getRightAscension();
		double yesterdayDeclination = yesterdayPosition.getDeclination();

		// today
		today.addField(DurationFieldType.days(), 1);
		Coordinates todayPosition = getPosition(today);
		double todayRightAcension = todayPosition.getRightAscension();
		double todayDeclination = todayPosition.getDeclination();

		// tomorrow
		today.addField(DurationFieldType.days(), 1);
		Coordinates tomorrowPosition = getPosition(today);
		double tomorrowRightAcension = tomorrowPosition.getRightAscension();
		double tomorrowDeclination = tomorrowPosition.getDeclination();

		// The samples go to calculateRiseTime; computeTransitEvent returns this same result.
		SkyEvent result = CelestialMath.calculateRiseTime(now, yesterdayRightAscension, yesterdayDeclination, todayRightAcension, todayDeclination, tomorrowRightAcension, tomorrowDeclination, getObserverLatitude());

		setComputing(false);

		if (result.getDegrees() == -9999999.0)
		{
			return result;
		}
		if (result.getDegrees() > 24 || result.getDegrees() < 0)
		{
			return new SkyEvent(-9999999.0, -9999999.0, -9999999.0, 1, 0);
		}
		else
		{
			return CelestialMath.normalizeResult(result);
		}

	}

	public abstract int getCategory();

	/** Description text (HTML) of the object; the bodies that have their own override this. */
	public String getFormattedName(Context context)
	{
		return getDatabaseDescription(context);
	}

	/** Apparent diameter in arc seconds at a distance d (AU) from the object's radius in km. */
	public double getAltitudeAt(double d)
	{
		// A distance of zero or less returns 0 before any division.
		if (d <= 0)
			return 0;
		// 1.495978707E08 is kilometres per AU; a radius of 6371 km at 1 AU gives 2·atan(4.259e-5),
		// about 8.52e-5 rad, or roughly 17.6 arc seconds.
		return Math.toDegrees(2 * Math.atan(getRadius() / (d * 1.495978707E08))) * 3600.0;
	}

	public float getSpeed(DatePosition instantNow)
	{
		DatePosition before = instantNow.copy();
		DatePosition after = instantNow.copy();
		before.addField(DurationFieldType.hours(), -1);
		after.addField(DurationFieldType.hours(), 1);

		// The base position is read after each getPosition and turned into Cartesian form, so the
		// speed follows the straight chord between the two points.
		getPosition(before);
		Coordinates positionBefore = new Coordinates();
		CelestialMath.toCartesian(getBasePosition(), positionBefore);

		// Points 0.001 AU apart give 0.001 × 1.496e8 = 149598 km over 7200 s, about 20.8 km/s.
		getPosition(after);
		Coordinates positionAfter = new Coordinates();
		CelestialMath.toCartesian(getBasePosition(), positionAfter);

		// distance in AU converted to km, divided by the two-hour span in seconds
		return (float) (positionBefore.subtract(positionAfter).length() * 1.495978707E08 / (2 * 3600.0));
	}

    // ---- hooks that subclasses override ----

    /** Topocentric right ascension and declination for the date and place. */
    public Coordinates getTopocentricEquatorialCoordinates(DatePosition datePosition) {
        return getPosition(datePosition);
    }

    /** Topocentric right ascension and declination of the last computed date. */
    public Coordinates getTopocentricEquatorialCoordinates() {
        // Unlike the overload above, this one computes nothing; it returns getRawPosition as it
        // stands.
        return getRawPosition();
    }

    /** Overridden by ConstellationObject. */
    public void fillTextOutput(Context _context, TextOutput _output, DatePosition _datePosition) {
    }

    /** Overridden by ConstellationObject, MeteorShower2, StarObject2. */
    public String getShortName(Context _context) {
        return getDisplayName(_context);
    }

    /** The popup's info lines; DeepSkyObject and StarObject2 override, the others fill them by fillInfoRows. */
    public void fillInfo(Context context, TextOutput sb, DatePosition position) {
        // The chain fillInfo, then fillInfoRows, then fillDetails means an override at any level
        // replaces all the levels below it.
        fillInfoRows(context, sb, position);
    }

    /** Overridden by MeteorShower2. */
    public String getName(Context context) {
        return getDisplayName(context);
    }

    /** Overridden by MeteorShower2. */
    public Symbol getObjectType() {
        return getRenderer();
    }

    /** The info lines of fillDetails; ArtificialSatellite2 and MeteorShower2 override. */
    public void fillInfoRows(Context context, TextOutput row, DatePosition date) {
        fillDetails(context, row, date);
    }

    /** Overridden by MeteorShower2. */
    public float getMagnitudeLimit(DisplayInfo displayInfo) {
        return (float) 0;
    }

    /** Overridden by MeteorShower2. */
    public CelestialPageFactory.ObjectCategory getObjectKind() {
        return null;
    }

    /** Overridden by MeteorShower2. */
    public byte getKind() {
        return (byte) 0;
    }

    /** Overridden by MeteorShower2. */
    public String getSummary(Context context) {
        return getDisplayName(context);
    }

    /** Overridden by MeteorShower2. */
    public double getDiameterFactor(double jdd) {
        return 0;
    }

    /** Overridden by MeteorShower2. */
    public double getRefractionAngle() {
        // The base version returns the observer latitude; getRefraction returns the same value.
        return getObserverLatitude();
    }

    /** Apparent size; ArtificialSatellite2, Comet2, DeepSkyObject, Moon3 and Venus2 override. */
    public float getSize() {
        return 0f;
    }

    /** Overridden by Moon3. */
    public byte getTypeCode() {
        return getType();
    }

    /** Overridden by Moon3. */
    public float getMagnitudeValue() {
        return (float) getMagnitude();
    }

    /** Overridden by Moon3. */
    public double getDistanceAt(double date) {
        return 0;
    }

    /** Kind of object from its identifier; Moon3 and MinorPlanet override. */
    public ObjectFactory.ObjectType getBodyType() {
        // The type is derived only from getIdentifier through ObjectFactory.typeOf.
        return ObjectFactory.typeOf(getIdentifier());
    }

    /** Overridden by Moon3. */
    public CatalogObject getData() {
        return getDescriptor();
    }

    /** Overridden by Moon3. */
    public double getEpochJd() {
        return 0;
    }

    /** Overridden by Moon3. */
    public double getRefraction() {
        return getObserverLatitude();
    }

    /** Overridden by Moon3. */
    public String getSubtitle(Context context) {
        return getDisplayName(context);
    }

    /** Overridden by Moon3. */
    public String getFileName(Context context) {
        return getDisplayName(context);
    }

    /** Overridden by Moon3. */
    public String getLabel(Context context) {
        return getDisplayName(context);
    }

    /** Overridden by StarObject2. */
    public String getHeader(Context context) {
        return getDisplayName(context);
    }

    /** The category number (Sun 0, Moon 1, planets 2 to 9 ...), under the name the list builders use. */
    public int getCelestialCategory() {
        return getCategory();
    }

    /** Image of the object for the date, the resource getStringIdFor picks. */
    public int getImageResource(DatePosition date, Context context) {
        // In the base class this is getDescriptor().getTypeText, reached through getStringIdFor
        // and getStringId.
        return getStringIdFor(date, context);
    }

    /**
     * Upper transit: the object crosses the meridian at its highest (hour angle 0), the time the
     * lists and tables show as transit. getAntiTransit gives the lower culmination.
     */
    public SkyEvent computeTransitEvent(DatePosition date) {
        // Delegates to computeCulminationEvent, so the result uses its three-midnight sampling and
        // its out-of-range marker event with 1.
        return computeCulminationEvent(date);
    }
}
