/*
 * Computes Neptune's position from series terms held in the shared VsopEphemeris instance and
 * supplies the fixed physical and display values the SolarSystemBody framework asks for.
 * computeTerms adds every series' terms into sums inherited from the superclass. update first lets
 * the superclass set julianDay and parentPosition, then gets a heliocentric position, combines it
 * with the parent position, turns the result into equatorial coordinates with the mean obliquity
 * of the date and derives topocentric coordinates from the observer offset. Magnitude comes from
 * the phase angle and pole coordinates from the Julian day, while names are localised through
 * Android resources and LanguageSetting.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.VsopEphemeris;
import com.sollazo.mobileobservatorypro.callbacks.DisplayInfo;
import com.sollazo.mobileobservatorypro.tools.LanguageSetting;

public class NeptunePlanet extends SolarSystemBody {
	/** Equatorial position of the last updateState. */
	private Coordinates position;

	/**
	 * Converted to radians once per instance: -0.5667 degrees is about -0.00989 radians, the value
	 * getHorizonAltitude returns.
	 */
	private final double horizonAltitude = Math
			.toRadians(-0.5667);

	/**
	 * Handed back as is by getDescriptor, so every call returns the same object; an instance made
	 * by the copy constructor runs this initializer as well and gets its own NeptuneObject.
	 */
	private final NeptuneObject orbitModel = new NeptuneObject();

	public NeptunePlanet() {
		super("ID10SolarSystem8", 1.0, 20);
	}

	// Each series stores its terms as consecutive (amplitude, phase, frequency)
	// triples; every sum adds amplitude * cos(phase + frequency * t).
	@Override
	protected void computeTerms(double t) {
		// Every loop adds onto the inherited sum with += and none zeroes it first, so the result
		// builds on whatever the sums held before the call.
		int k;

		// Fetched once and reused by all eighteen loops: six longitude, six latitude and six
		// radius series.
		VsopEphemeris instance = VsopEphemeris.getInstance();

		for (k = 0; k < instance.neptuneSeries.longitude0Count; k++) {
			// Only the first longitude0Count triples are read, whatever the array length; for k =
			// 2 the term uses entries 6, 7 and 8, and a triple (2.0, 0.5, 10.0) at t = 0.1 adds
			// 2.0 * cos(1.5), about 0.1415.
			longitude0Sum += instance.neptuneSeries.longitude0Terms[k * 3]
					* Math.cos(instance.neptuneSeries.longitude0Terms[k * 3 + 1]
							+ instance.neptuneSeries.longitude0Terms[k * 3 + 2] * t);
		}

		for (k = 0; k < instance.neptuneSeries.longitude1Count; k++) {
			longitude1Sum += instance.neptuneSeries.longitude1Terms[k * 3]
					* Math.cos(instance.neptuneSeries.longitude1Terms[k * 3 + 1]
							+ instance.neptuneSeries.longitude1Terms[k * 3 + 2] * t);
		}

		for (k = 0; k < instance.neptuneSeries.longitude2Count; k++) {
			longitude2Sum += instance.neptuneSeries.longitude2Terms[k * 3]
					* Math.cos(instance.neptuneSeries.longitude2Terms[k * 3 + 1]
							+ instance.neptuneSeries.longitude2Terms[k * 3 + 2] * t);
		}

		for (k = 0; k < instance.neptuneSeries.longitude3Count; k++) {
			longitude3Sum += instance.neptuneSeries.longitude3Terms[k * 3]
					* Math.cos(instance.neptuneSeries.longitude3Terms[k * 3 + 1]
							+ instance.neptuneSeries.longitude3Terms[k * 3 + 2] * t);
		}

		for (k = 0; k < instance.neptuneSeries.longitude4Count; k++) {
			longitude4Sum += instance.neptuneSeries.longitude4Terms[k * 3]
					* Math.cos(instance.neptuneSeries.longitude4Terms[k * 3 + 1]
							+ instance.neptuneSeries.longitude4Terms[k * 3 + 2] * t);
		}

		for (k = 0; k < instance.neptuneSeries.longitude5Count; k++) {
			longitude5Sum += instance.neptuneSeries.longitude5Terms[k * 3]
					* Math.cos(instance.neptuneSeries.longitude5Terms[k * 3 + 1]
							+ instance.neptuneSeries.longitude5Terms[k * 3 + 2] * t);
		}

		for (k = 0; k < instance.neptuneSeries.latitude0Count; k++) {
			latitude0Sum += instance.neptuneSeries.latitude0Terms[k * 3]
					* Math.cos(instance.neptuneSeries.latitude0Terms[k * 3 + 1]
							+ instance.neptuneSeries.latitude0Terms[k * 3 + 2] * t);
		}

		for (k = 0; k < instance.neptuneSeries.latitude1Count; k++) {
			latitude1Sum += instance.neptuneSeries.latitude1Terms[k * 3]
					* Math.cos(instance.neptuneSeries.latitude1Terms[k * 3 + 1]
							+ instance.neptuneSeries.latitude1Terms[k * 3 + 2] * t);
		}

		for (k = 0; k < instance.neptuneSeries.latitude2Count; k++) {
			latitude2Sum += instance.neptuneSeries.latitude2Terms[k * 3]
					* Math.cos(instance.neptuneSeries.latitude2Terms[k * 3 + 1]
							+ instance.neptuneSeries.latitude2Terms[k * 3 + 2] * t);
		}

		for (k = 0; k < instance.neptuneSeries.latitude3Count; k++) {
			latitude3Sum += instance.neptuneSeries.latitude3Terms[k * 3]
					* Math.cos(instance.neptuneSeries.latitude3Terms[k * 3 + 1]
							+ instance.neptuneSeries.latitude3Terms[k * 3 + 2] * t);
		}

		for (k = 0; k < instance.neptuneSeries.latitude4Count; k++) {
			latitude4Sum += instance.neptuneSeries.latitude4Terms[k * 3]
					* Math.cos(instance.neptuneSeries.latitude4Terms[k * 3 + 1]
							+ instance.neptuneSeries.latitude4Terms[k * 3 + 2] * t);
		}

		for (k = 0; k < instance.neptuneSeries.latitude5Count; k++) {
			latitude5Sum += instance.neptuneSeries.latitude5Terms[k * 3]
					* Math.cos(instance.neptuneSeries.latitude5Terms[k * 3 + 1]
							+ instance.neptuneSeries.latitude5Terms[k * 3 + 2] * t);
		}

		for (k = 0; k < instance.neptuneSeries.radius0Count; k++) {
			radius0Sum += instance.neptuneSeries.radius0Terms[k * 3]
					* Math.cos(instance.neptuneSeries.radius0Terms[k * 3 + 1]
							+ instance.neptuneSeries.radius0Terms[k * 3 + 2] * t);
		}

		for (k = 0; k < instance.neptuneSeries.radius1Count; k++) {
			radius1Sum += instance.neptuneSeries.radius1Terms[k * 3]
					* Math.cos(instance.neptuneSeries.radius1Terms[k * 3 + 1]
							+ instance.neptuneSeries.radius1Terms[k * 3 + 2] * t);
		}

		for (k = 0; k < instance.neptuneSeries.radius2Count; k++) {
			radius2Sum += instance.neptuneSeries.radius2Terms[k * 3]
					* Math.cos(instance.neptuneSeries.radius2Terms[k * 3 + 1]
							+ instance.neptuneSeries.radius2Terms[k * 3 + 2] * t);
		}

		for (k = 0; k < instance.neptuneSeries.radius3Count; k++) {
			radius3Sum += instance.neptuneSeries.radius3Terms[k * 3]
					* Math.cos(instance.neptuneSeries.radius3Terms[k * 3 + 1]
							+ instance.neptuneSeries.radius3Terms[k * 3 + 2] * t);
		}

		for (k = 0; k < instance.neptuneSeries.radius4Count; k++) {
			radius4Sum += instance.neptuneSeries.radius4Terms[k * 3]
					* Math.cos(instance.neptuneSeries.radius4Terms[k * 3 + 1]
							+ instance.neptuneSeries.radius4Terms[k * 3 + 2] * t);
		}

		for (k = 0; k < instance.neptuneSeries.radius5Count; k++) {
			radius5Sum += instance.neptuneSeries.radius5Terms[k * 3]
					* Math.cos(instance.neptuneSeries.radius5Terms[k * 3 + 1]
							+ instance.neptuneSeries.radius5Terms[k * 3 + 2] * t);
		}
	}

	protected NeptunePlanet(NeptunePlanet obj) {
		super(obj);
	}

	@Override
	public double getApparentMagnitude(double dSun, double dEarth,
			double dElongation) {
		// b0 equals getBaseMagnitude(), so at phase angle 0 the result is exactly -6.87.
		double b0 = -6.87;
		double a1 = 0.038;
		double a2 = -0.000273;
		double a3 = 0.000003;

		// The polynomial is evaluated in degrees; at i = 1 it gives -6.87 + 0.038 - 0.000273 +
		// 0.000003 = -6.83227.
		double i = Math.toDegrees(computePhaseAngle(dSun, dEarth, dElongation));
		return b0 + a1 * i + a2 * Math.pow(i, 2) + a3 * Math.pow(i, 3);
	}

	@Override
	public double getAlbedo() {
		return 0.5f;
	}

	@Override
	public byte getType() {
		return 2;
	}

	@Override
	public double getLimitMagnitude() {
		return 6.0;
	}

	@Override
	public double getBaseMagnitude() {
		return -6.87;
	}

	@Override
	public CatalogObject getDescriptor() {
		return orbitModel;
	}

	@Override
	public int getOrbitResId() {
		return R.raw.orbit_neptune_180;
	}

	@Override
	public float getRadiusKm() {
		return 24764.0f;
	}

	@Override
	public String getName(Context context) {
		return context.getResources().getString(R.string.Neptune);
	}

	@Override
	public double getRotationAngle() {
		return 0;
	}

	@Override
	public double getHorizonAltitude() {
		return horizonAltitude;
	}

	@Override
	public double getSizeScale() {
		return 67;
	}

	@Override
	public int getSortOrder() {
		return 8;
	}

	@Override
	public String getModelName() {
		return "spheresegment0p5m";
	}

	@Override
	public int getMapDrawableId(Context context) {
		return R.drawable.map_neptune;
	}

	@Override
	public float getAngularRadius(DisplayInfo displayInfo) {
		// getRadius() is divided by 3600 and multiplied by pi/180, the arcsecond-to-radian
		// conversion, then scaled by the display; 2 arcseconds gives about 9.696e-6, which is 0.97
		// at a pixel scale of 100000.
		return (float) (getRadius() / 3600.0 * 0.017453292519943295 * displayInfo
				.getCurrentPixelScale());
	}

	@Override
	public void update(DatePosition observerOffset) {
		// The superclass update runs first because julianDay and parentPosition are read just below.
		super.update(observerOffset);

		// Uses the julianDay just set by the superclass and writes into heliocentricPosition,
		// which the next step reads.
		computeHeliocentricPosition(julianDay, heliocentricPosition);

		CelestialMath.subtractSphericalVectors(heliocentricPosition, parentPosition,
				relativePosition);

		// The result goes into equatorialPosition and keeps relativePosition's distance, with the
		// tilt taken from the mean obliquity at julianDay.
		CelestialMath.destinationPoint(relativePosition,
				Obliquity.meanObliquity(julianDay), equatorialPosition,
				relativePosition.getDistance());

		// position holds a reference to equatorialPosition, not a copy, so it changes whenever
		// equatorialPosition is rewritten.
		position = equatorialPosition;
		// Runs last because it reads the equatorialPosition filled in above.
		CelestialMath.computeTopocentricFromPoint(observerOffset, equatorialPosition, topocentricPosition);
	}

	@Override
	public NeptunePlanet copy() {
		return new NeptunePlanet(this);
	}

	@Override
	public Coordinates getPoleCoords() {
		// t counts Julian centuries of 36525 days from Julian day 2451545.0, so julianDay
		// 2469807.5 gives t = 0.5 and a pole at ra 295.7545, dec 40.771 degrees.
		double t = (julianDay - 2451545.0) / 36525.0;
		// Pole values grow linearly with t: at t = 1 they are ra 296.179 and dec 40.892 degrees,
		// before toRadians().
		double ra = 295.33 + 0.849 * t;
		double dec = 40.65 + 0.242 * t;
		// The pole is built with distance 0 and converted from degrees to radians before it is
		// returned.
		return new Coordinates(ra, dec, 0).toRadians();
	}

	@Override
	public String formatAngularDiameter(Context context, double diameterSeconds,
			DatePosition observerOffset) {
		return context.getString(R.string.TheAngularDiameterIs,
				SkyFormatter.formatAngle(diameterSeconds, 1));
	}

	@Override
	public String getShortName(Context context) {
		StringBuilder sb = new StringBuilder();
		// The first matching language check wins and any language not listed falls back to the
		// English suffix, giving the localised name followed by "_(planet)".
		if (LanguageSetting.isGerman()) {
			sb.append(getName(context)).append("_(Planet)");
		} else if (LanguageSetting.isEnglish()) {
			sb.append(getName(context)).append("_(planet)");
		} else if (LanguageSetting.isSpanish()) {
			sb.append(getName(context)).append("_(planeta)");
		} else if (LanguageSetting.isFrench()) {
			sb.append(getName(context)).append("_(plan\u00e8te)");
		} else if (LanguageSetting.isItalian()) {
			sb.append(getName(context)).append("_(astronomia)");
		} else {
			sb.append(getName(context)).append("_(planet)");
		}
		return sb.toString();
	}
}
