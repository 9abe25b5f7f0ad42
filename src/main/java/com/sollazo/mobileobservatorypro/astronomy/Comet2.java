/*
 * Wraps a comet's catalog elements (a Comet) as a SolarSystemBody. update recomputes the comet's
 * places for a date and stores them both in this class's private Coordinates and in the inherited
 * position fields the base class reads; the magnitude, label, table and event methods then read
 * those stored places or the elements directly. Call update before getMagnitudeValue,
 * getHeliocentricPosition or anything reading distances, because until then the private
 * Coordinates hold only what a constructor put there. buildInfoTable turns the orbit state into a
 * table of unit-converted values, and getEvents runs a long, cancellable series of event searches
 * against the registry of other bodies while reporting progress on a bar.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;
import android.view.Gravity;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.InfoItemList;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.activities.CelestialPageFactory;
import com.sollazo.mobileobservatorypro.callbacks.DisplayInfo;
import com.sollazo.mobileobservatorypro.draw.TextProgressBar;
import com.sollazo.mobileobservatorypro.events.EventFactory2;
import com.sollazo.mobileobservatorypro.events.EventList;
import com.sollazo.mobileobservatorypro.events.EventTableBuilder;
import com.sollazo.mobileobservatorypro.events.SkyObjectRegistry;
import com.sollazo.mobileobservatorypro.table.TableView;
import com.sollazo.mobileobservatorypro.tools.LanguageSetting;

import org.joda.time.DurationFieldType;

public class Comet2 extends SolarSystemBody {
	/**
	 * Read by nearly every method below for names, magnitude coefficients, epoch and positions; if
	 * it is null, those calls throw NullPointerException.
	 */
	private Comet elements;

	/**
	 * -0.5667 degrees held in radians, about -0.00989, and returned unchanged by getRefraction.
	 */
	private final double refractionAngle;
	/** Heliocentric equatorial position of the comet and its geocentric spherical position. */
	private Coordinates position = new Coordinates();
	private Coordinates sphericalPosition = new Coordinates();

	public Comet2(Context context, Comet elements) {
		super(elements.getDesignation(), 0.1, 5.0);
		refractionAngle = Math.toRadians(-0.5667);

		// Allocates every Coordinates that update writes into, including horizontalPosition, which
		// the other public constructor leaves to the superclass; position and sphericalPosition
		// already have objects from their field initializers and are replaced here.
		equatorialPosition = new Coordinates();
		position = new Coordinates();
		this.elements = elements;
		sphericalPosition = new Coordinates();
		horizontalPosition = new Coordinates();
	}

	/**
	 * Only equatorialPosition is allocated here; horizontalPosition stays as the superclass left it.
	 */
	public Comet2(Comet elements) {
		super(elements.getDesignation(), 0.1, 5.0);
		refractionAngle = Math.toRadians(-0.5667);
		equatorialPosition = new Coordinates();
		this.elements = elements;
	}

	/**
	 * Used by copy(). position and sphericalPosition come fresh from the field initializers, not
	 * from the source object, so the copy's private places are empty until its own update runs.
	 */
	private Comet2(Comet2 from) {
		super(from);
		refractionAngle = from.refractionAngle;
		try {
			this.elements = from.elements.copy();
		} 
		catch (Exception exception) {
		}
	}

	@Override
	public double getLimitingMagnitude()
	{
		return 5;
	}

	@Override
	public String getDisplayName(Context context)
	{
		return elements.getShortName();
	}

	@Override
	public double getReferenceValue() {
		return 6.68;
	}

	@Override
	public double getAdditionalMagnitude(double magnitude, double distance, double distanceSun) {
		return 0;
	}

	@Override
	public double getOffset() {
		return 0.0D;
	}

	@Override
	public double getRefraction()
	{
		return refractionAngle;
	}

	@Override
	public double getPhaseAngle() {
		return 0;
	}

	@Override
	public float getMagnitudeValue() {
		// The sum is getPerihelion() + getAphelion() * log10 of position's distance + 5 * log10 of
		// horizontalPosition's distance. For example, with 10 and 10 as the two values and
		// distances 1 and 10, the result is 10 + 0 + 5 = 15; a distance of zero gives log10 =
		// -infinity.
		double earthDistance = position.getDistance();
		return (float) (elements.getPerihelion() + (elements.getAphelion() * Math.log10(earthDistance)) + (5 * Math.log10(horizontalPosition.getDistance())));
	}

	/** The comet law H + 5 log10(delta) + K log10(r), not the planets' phase law of the base class. */
	@Override
	public float getMagnitude() {
		return getMagnitudeValue();
	}

	@Override
	public float getMaxDistance()
	{
		return 500;
	}


	/**
	 * Unlike getMagnitudeValue, both distances come from the arguments, so it needs no prior
	 * update. The sum is cast to float and then widened back to double, so the result keeps only
	 * float precision.
	 */
	@Override
	public double computeMagnitude(double magnitude, double earthDistance, double sunDistance) {
		// Same form as getMagnitudeValue; the magnitude argument is not used.
		return (float) (elements.getPerihelion() + elements.getAphelion() * Math.log10(sunDistance) + 5 * Math.log10(earthDistance));
	}

	@Override
	public double getDistanceAt(double distance) {
		return -1;
	}

	@Override
	public byte getTypeCode() {
		return 2;
	}

	@Override
	public String getLabel(Context context) {
		String value = elements.getShortName();
		// The short name is used when it is non-empty, otherwise the description; a null short
		// name throws NullPointerException on length().
		if (value.length() > 0)
			return value;

		return elements.getDescription();
	}

	@Override
	public String getSubtitle(Context context) {
		String value = elements.getShortName();
		// The description becomes the subtitle only when the label is the short name, so it is
		// never shown twice. An empty short name gives a null subtitle, because the description is
		// already the label.
		if (value.length() > 0)
			return elements.getDescription();

		return null;
	}

	@Override
	public String getFullName() {
		return elements.getDescription();
	}

	@Override
	public double getEpochJd() {
		// The same getMagnitude2 value that update uses as the third component of
		// sphericalPosition.
		return elements.getMagnitude2();
	}

	@Override
	public int getParentId() {
		return elements.getTypeCode();
	}

	@Override
	public Comet2 copy() {
		return new Comet2(this);
	}

	@Override
	public TableView buildInfoTable(Context context) {
		TableView table = new TableView(context, null);
		table.setVerticalScroll(false);

		final InfoItemList header = new InfoItemList(context, true);
		final ObjectField field1 = ObjectField.PerihelionDate; header.addHeaderItem(field1);
		final ObjectField field2 = ObjectField.SemiMajorAxis; header.addHeaderItem(field2);
		final ObjectField field3 = ObjectField.Perihelion; header.addHeaderItem(field3);
		final ObjectField field4 = ObjectField.Aphelion; header.addHeaderItem(field4);
		final ObjectField field5 = ObjectField.OrbitalPeriod; header.addHeaderItem(field5);
		final ObjectField field6 = ObjectField.OrbitalInclination; header.addHeaderItem(field6);
		final ObjectField field7 = ObjectField.OrbitalEccentricity; header.addHeaderItem(field7);
		final ObjectField field8 = ObjectField.MeanAnomaly; header.addHeaderItem(field8);
		final ObjectField field9 = ObjectField.ArgumentPerihelion; header.addHeaderItem(field9);
		final ObjectField field10 = ObjectField.AscendingNode; header.addHeaderItem(field10);
		final ObjectField field11 = ObjectField.AbsoluteMagnitude; header.addHeaderItem(field11);
		final ObjectField field12 = ObjectField.SlopeParameter; header.addHeaderItem(field12);
		final ObjectField field13 = ObjectField.Epoch; header.addHeaderItem(field13);

		final InfoItemList footer = new InfoItemList(context);
		// The footer holds a single HTML item built from an empty string resource.
		footer.addHtmlItem(context.getString(R.string.EmptyString));

		table.setCellGravity(Gravity.LEFT);

		table.setVerticalFieldPadding(1);
		table.setAutoColor(true);
		// The ObjectField values added to the header are the same keys later passed to
		// setCellObject and setCellNumber to fill their cells.
		table.setDataWithTags(header, footer, null, R.style.TextViewTableRowHeader, R.style.TextViewTableCell, null, null);

		OrbitState data = elements.getElements();
		// With no orbit state, null is returned and the table configured above is discarded, so
		// callers must handle a null table.
		if (data == null) return null;

		final float magnitud = (float)elements.getPerihelion();
		final float absolute = (float)elements.getAphelion();

		final double epochTime = data.getPerihelionTime();
		// 57.29577951308232 is 180/π, the number of degrees per radian; each angle read from the
		// orbit state is scaled this way, so 0.5 rad shows as about 28.65.
		final double meanAnomalyValue = data.getMeanAnomaly() * 57.29577951308232;
		final float inclinationValue = data.getInclination();
		final float nodeAngleValue = data.getAscendingNode();
		final float argumentAngleValue = data.getArgumentOfPerihelion();
		final double inclinationDegrees = nodeAngleValue * 57.29577951308232;
		final double ascendingDegrees = argumentAngleValue * 57.29577951308232;
		final float eccentricityValue = data.getEccentricity();
		final double semiMajorAxis = inclinationValue * 57.29577951308232;
		final double referenceValue = data.getRadius();
		final int epochMode = data.getMode();

		// The perihelion time is a Julian day; withTime copies observerOffset and sets that copy's
		// instant, so the observer's other settings carry over into the displayed date.
		DatePosition epochDate = JulianDateUtil.withTime(data.getPerihelionTime(), observerOffset);

		// Mode 0 selects the interpolated header, 1 the outside-range header, and any other value
		// the tabulated one.
		switch (epochMode) {
		case 0:	table.setHeader(R.string.EpochInterpolated); break;
		case 1:	table.setHeader(R.string.EpochOutsideRange); break;
		default: table.setHeader(R.string.EpochTabulated); break;
		}
		// distances are converted from AU to km
		table.setCellObject(field1, epochDate);
		// 1.495978707E08 km per AU, so a value of 2.0 shows as 299195741.4.
		table.setCellNumber(field2, referenceValue * 1.495978707E08);
		table.setCellNumber(field3, data.getPerihelionDistance() * 1.495978707E08);
		table.setCellNumber(field4, data.getAphelionDistance() * 1.495978707E08);
		// Period, eccentricity, the two magnitude values and the epoch are passed on as read,
		// without conversion.
		table.setCellNumber(field5, data.getPeriodDays());
		table.setCellNumber(field6, ascendingDegrees);
		table.setCellNumber(field7, eccentricityValue);
		table.setCellNumber(field8, meanAnomalyValue);
		table.setCellNumber(field9, semiMajorAxis);
		table.setCellNumber(field10, inclinationDegrees);
		table.setCellNumber(field11, magnitud);
		table.setCellNumber(field12, absolute);
		table.setCellNumber(field13, epochTime);

		return table;
	}

	@Override
	public TableView getDetailView(Context paramContext)
	{
		return null;
	}

	@Override
	public float getMagnitudeAt(DisplayInfo paramObjectForecast) {
		return 0;
	}

	@Override
	public void update(DatePosition paramDatePositon)
	{
		// Runs first; julianDay and observerOffset, read below, are inherited fields that this
		// class never sets itself. elements is then updated with observerOffset before its RA, Dec
		// and position are read.
		super.update(paramDatePositon);  
		elements.updatePosition(observerOffset);

		// The third component is getMagnitude2(), the same value that getEpochJd returns.
		sphericalPosition.set(elements.getRa(), elements.getDec(), elements.getMagnitude2());
		CelestialMath.computeTopocentricFromPoint(paramDatePositon, sphericalPosition, topocentricPosition);
		// The equatorial place is taken from the spherical place after the topocentric place has
		// been computed from it.
		equatorialPosition.copyFrom(sphericalPosition);

		// The mean obliquity for julianDay is narrowed to float, and the same angle is used for
		// both conversions below.
		float epsilon = (float)Obliquity.meanObliquity(julianDay);
		CelestialMath.computeDestinationFromPoint(sphericalPosition, epsilon, horizontalPosition);
		CelestialMath.computeDestinationFromPoint(elements.getPosition(), epsilon, position);
		// the heliocentric and geocentric places the base class reads (distances, elongation)
		heliocentricPosition.copyFrom(position);
		relativePosition.copyFrom(horizontalPosition);
	}

	@Override
	public float getSize() {
		return 400;
	}

	@Override
	public ObjectFactory.ObjectType getBodyType(){ return ObjectFactory.ObjectType.Comet; }
	@Override
	public CatalogObject getDescriptor(){
		return elements;
	}

	@Override
	public EventTableBuilder createRenderer(Context paramContext, DatePosition paramDatePositon)
	{
		EventTableBuilder localEventTableBuilder = new EventTableBuilder(paramContext, paramDatePositon, this);
		localEventTableBuilder.addPositionRows();
		localEventTableBuilder.addEquatorialRows();
		localEventTableBuilder.addMagnitudeRows();
		return localEventTableBuilder;
	}

	@Override
	public EventList getEvents(Context context, DatePosition startDate, boolean sorted, TextProgressBar bar) {
		// After most steps the code checks cancelled and returns null, dropping every event found
		// so far, so a caller must treat null as cancellation.
		bar.setMax(10);
		SkyObjectRegistry registry = SkyObjectRegistry.getInstance(context, startDate);
		EventList events = new EventList(sorted);
		if (cancelled) return null;
		bar.advance();
		bar.setText(R.string.Perigee);
		events.add(EventFactory2.createEvent(2, 2, context, this, null, startDate, 740.0, null));
		if (cancelled) return null;
		bar.advance();
		bar.setText(R.string.Perihelion);
		events.add(EventFactory2.createEvent(0, 2, context, this, null, startDate, 740.0, null));
		if (cancelled) return null;
		bar.advance();
		bar.setText(R.string.Aphelion);
		events.add(EventFactory2.createEvent(1, 2, context, this, null, startDate, 740.0, null));
		if (cancelled) return null;
		bar.advance();
		bar.setText(R.string.Conjunction);
		events.add(EventFactory2.createConjunctionEvent(context, 17, 2, startDate, this, registry.getSun(), true, 740.0, true));
		if (cancelled) return null;
		bar.advance();
		bar.setText(R.string.MaxBrightness);
		events.add(EventFactory2.createEvent(4, 2, context, this, null, startDate, 740.0, null));
		if (cancelled) return null;
		// search for a further maximum after the one just found
		if (events.last() != null) {
			DatePosition nextMaximumDate = events.last().getMoment();
			nextMaximumDate.addField(DurationFieldType.days(), 20);
			events.add(EventFactory2.createEvent(4, 2, context, this, null, nextMaximumDate, 740.0, null));
		}
		if (cancelled) return null;
		bar.advance();
		bar.setText(R.string.Visibility);
		// Searches of kind 42 and 43 run once from startDate. Kinds 40 and 41 each run twice, the
		// second time 10 days after the moment that events.last() returns at that point.
		events.add(EventFactory2.createEvent(42, 2, context, this, null, startDate, 740.0, null));
		events.add(EventFactory2.createEvent(43, 2, context, this, null, startDate, 740.0, null));
		events.add(EventFactory2.createEvent(40, 2, context, this, null, startDate, 740.0, null));
		DatePosition visibilityDate = events.last().getMoment();
		visibilityDate.addField(DurationFieldType.days(), 10);
		events.add(EventFactory2.createEvent(40, 2, context, this, null, visibilityDate, 740.0, null));
		events.add(EventFactory2.createEvent(41, 2, context, this, null, startDate, 740.0, null));
		DatePosition visibilityEndDate = events.last().getMoment();
		visibilityEndDate.addField(DurationFieldType.days(), 10);
		events.add(EventFactory2.createEvent(41, 2, context, this, null, visibilityEndDate, 740.0, null));
		bar.setText(R.string.Conjunctions);
		// Each body selected in the registry gets one pair search and one conjunction search, and
		// cancellation is checked on every round.
		for (CelestialObject other : registry.getSelectedItems()) {
			bar.advance();
			if (cancelled) return null;
			events.add(EventFactory2.createPairEvent(context, 36, 2, startDate, this, other, true, 740.0, true));
			events.add(EventFactory2.createConjunctionEvent(context, 17, 2, startDate, this, other, true, 740.0, true));
		}
		if (cancelled) return null;
		// The Moon is searched from startDate and again 29 and 58 days later, so each search
		// starts roughly one lunar month after the previous one.
		DatePosition secondDate = startDate.copy();
		secondDate.addField(DurationFieldType.days(), 29);
		DatePosition thirdDate = startDate.copy();
		thirdDate.addField(DurationFieldType.days(), 58);
		if (cancelled) return null;
		bar.advance();
		events.add(EventFactory2.createConjunctionEvent(context, 17, 2, startDate, this, registry.getMoon(), true, 740.0, true));
		if (cancelled) return null;
		events.add(EventFactory2.createConjunctionEvent(context, 17, 2, secondDate, this, registry.getMoon(), true, 740.0, true));
		if (cancelled) return null;
		events.add(EventFactory2.createConjunctionEvent(context, 17, 2, thirdDate, this, registry.getMoon(), true, 740.0, true));
		if (cancelled) return null;
		bar.advance();
		// The same conjunction search then runs from startDate only, against Mercury, Venus, Mars,
		// Jupiter, Saturn and Uranus in turn.
		events.add(EventFactory2.createConjunctionEvent(context, 17, 2, startDate, this, registry.getMercury(), true, 740.0, true));
		if (cancelled) return null;
		events.add(EventFactory2.createConjunctionEvent(context, 17, 2, startDate, this, registry.getVenus(), true, 740.0, true));
		if (cancelled) return null;
		events.add(EventFactory2.createConjunctionEvent(context, 17, 2, startDate, this, registry.getMars(), true, 740.0, true));
		if (cancelled) return null;
		bar.advance();
		events.add(EventFactory2.createConjunctionEvent(context, 17, 2, startDate, this, registry.getJupiter(), true, 740.0, true));
		if (cancelled) return null;
		events.add(EventFactory2.createConjunctionEvent(context, 17, 2, startDate, this, registry.getSaturn(), true, 740.0, true));
		if (cancelled) return null;
		events.add(EventFactory2.createConjunctionEvent(context, 17, 2, startDate, this, registry.getUranus(), true, 740.0, true));
		if (cancelled) return null;
		// The pair searches repeat the Moon's three start dates and the same six planets.
		events.add(EventFactory2.createPairEvent(context, 36, 2, startDate, this, registry.getMoon(), true, 740.0, true));
		if (cancelled) return null;
		events.add(EventFactory2.createPairEvent(context, 36, 2, secondDate, this, registry.getMoon(), true, 740.0, true));
		if (cancelled) return null;
		events.add(EventFactory2.createPairEvent(context, 36, 2, thirdDate, this, registry.getMoon(), true, 740.0, true));
		if (cancelled) return null;
		bar.advance();
		events.add(EventFactory2.createPairEvent(context, 36, 2, startDate, this, registry.getMercury(), true, 740.0, true));
		if (cancelled) return null;
		events.add(EventFactory2.createPairEvent(context, 36, 2, startDate, this, registry.getVenus(), true, 740.0, true));
		if (cancelled) return null;
		events.add(EventFactory2.createPairEvent(context, 36, 2, startDate, this, registry.getMars(), true, 740.0, true));
		if (cancelled) return null;
		bar.advance();
		events.add(EventFactory2.createPairEvent(context, 36, 2, startDate, this, registry.getJupiter(), true, 740.0, true));
		if (cancelled) return null;
		events.add(EventFactory2.createPairEvent(context, 36, 2, startDate, this, registry.getSaturn(), true, 740.0, true));
		if (cancelled) return null;
		events.add(EventFactory2.createPairEvent(context, 36, 2, startDate, this, registry.getUranus(), true, 740.0, true));
		return events;
	}

	@Override
	public int getSortOrder(){ return -1; }

	@Override
	public CelestialPageFactory.ObjectCategory getDetailsScreen() {
		return CelestialPageFactory.ObjectCategory.Comet;
	}
	
	@Override
	public Coordinates getHeliocentricPosition()
	{
		// A new object is returned, so a caller that changes it leaves this comet's position
		// untouched.
		Coordinates result = new Coordinates();
		result.copyFrom(position);
		return result;
	}
	
	@Override
	public String toString()
	{
		return "Comet";
	}
	
	@Override
	public String getFileName(Context context) {
		// Spaces in the description become underscores: "Comet A B" gives "Comet_A_B". Only German
		// appends the display name, giving "Comet_A_B_(X)" when the short name is "X"; every other
		// language returns the bare string.
		String str = elements.getDescription().replace(" ", "_");
		if (LanguageSetting.isGerman()) {
			return str + "_(" + this.getDisplayName(context) + ")";
		}
		if (LanguageSetting.isEnglish()) {
			return str;
		}
		else if (LanguageSetting.isSpanish()) {
			return str;
		}
		else {
			return str;
		}
	}

	@Override
	public int getTrackingOffset(DatePosition position, Context context) {
		// Both parameters are ignored; the value comes from elements.getTypeText(null).
		return elements.getTypeText(null);
	}
}
