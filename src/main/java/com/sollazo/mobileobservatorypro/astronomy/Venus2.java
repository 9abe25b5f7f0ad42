/*
 * Models Venus as a solar-system body. computeTerms accumulates the longitude, latitude and radius
 * series from the shared VsopEphemeris tables, and update turns a heliocentric position into
 * equatorial and topocentric coordinates for a DatePosition. Other overrides supply fixed physical
 * data, a phase-angle magnitude polynomial, rotation pole and prime meridian angles, display
 * resources and a language-dependent wiki title. getEvents fills an EventList through a long fixed
 * sequence of EventFactory2 searches against the Sun, Moon, planets and the registry's selected
 * items, advancing a progress bar and returning null once the cancelled flag is set.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.VsopEphemeris;
import com.sollazo.mobileobservatorypro.callbacks.DisplayInfo;
import com.sollazo.mobileobservatorypro.draw.TextProgressBar;
import com.sollazo.mobileobservatorypro.events.EventFactory2;
import com.sollazo.mobileobservatorypro.events.EventList;
import com.sollazo.mobileobservatorypro.events.SkyObjectRegistry;
import com.sollazo.mobileobservatorypro.tools.LanguageSetting;

import org.joda.time.DurationFieldType;

public class Venus2 extends SolarSystemBody {
	/**
	 * Each instance gets its own Venus descriptor; field initializers run in every constructor, so
	 * copies made by copy also get a new one.
	 */
	private final Venus orbit = new Venus();
	/**
	 * Held in radians, converted once from -0.5667 degrees.
	 */
	private final double horizonAltitude = Math.toRadians(-0.5667);

    /**
     * Visible only when both tests pass: apparent magnitude below -4.3 (-4.4 passes, -4.2 fails)
     * and altitude above getMinAltitude, 3 degrees, compared in radians. Latitude and longitude
     * are turned into radians with a float pi/180 factor before the horizontal position is
     * computed.
     */
    @Override
	public boolean isVisible(DatePosition position, Coordinates refractedEquatorialCoords, double a)
    {
        // altitude of the object for the observer's place and time
        double altitude = CelestialMath.computeHorizontalPosition(CelestialMath.getLocalSiderealTime(position),
                position.getGeoLatitude() * 0.017453292F, position.getGeoLongitude() * 0.017453292F,
                refractedEquatorialCoords.first, refractedEquatorialCoords.second, ObjectCoordinatesManager.fallbackRenderer);
		return (getApparentMagnitude() < -4.3) && (altitude > Math.toRadians(getMinAltitude()));
	}
	
	@Override
	public double getMinAltitude() {
		return 3;
	}

	@Override
	public String getName(Context c) {
		return c.getResources().getString(R.string.Venus);
	}

    /**
     * Evaluates eighteen series, orders 0 to 5 for longitude, latitude and radius. Each is a flat
     * array of triples A, B, C at 3a, 3a+1 and 3a+2, summed as A*cos(B + C*T), and its count field
     * bounds the loop, so the array needs at least three times that many values. Results are added
     * with +=, so the sum fields must be zero before a fresh evaluation.
     */
    @Override
    protected void computeTerms(final double T)
    {
        final VsopEphemeris vsop = VsopEphemeris.getInstance();

        // Compute L, B and R
        // Longitude, L
        for (int a = 0; a < vsop.venusSeries.longitude0Count; a++)
        {
            // A triple (2.0, 0.5, 10.0) at T = 0.01 adds 2.0 * cos(0.6), about 1.651.
            longitude0Sum += vsop.venusSeries.longitude0Terms[3 * a]
                    * Math.cos(vsop.venusSeries.longitude0Terms[3 * a + 1]
                    + vsop.venusSeries.longitude0Terms[3 * a + 2] * T);

        }

        for (int a = 0; a < vsop.venusSeries.longitude1Count; a++)
        {
            longitude1Sum += vsop.venusSeries.longitude1Terms[3 * a]
                    * Math.cos(vsop.venusSeries.longitude1Terms[3 * a + 1]
                    + vsop.venusSeries.longitude1Terms[3 * a + 2] * T);
        }

        for (int a = 0; a < vsop.venusSeries.longitude2Count; a++)
        {
            longitude2Sum += vsop.venusSeries.longitude2Terms[3 * a]
                    * Math.cos(vsop.venusSeries.longitude2Terms[3 * a + 1]
                    + vsop.venusSeries.longitude2Terms[3 * a + 2] * T);
        }

        for (int a = 0; a < vsop.venusSeries.longitude3Count; a++)
        {
            longitude3Sum += vsop.venusSeries.longitude3Terms[3 * a]
                    * Math.cos(vsop.venusSeries.longitude3Terms[3 * a + 1]
                    + vsop.venusSeries.longitude3Terms[3 * a + 2] * T);
        }

        for (int a = 0; a < vsop.venusSeries.longitude4Count; a++)
        {
            longitude4Sum += vsop.venusSeries.longitude4Terms[3 * a]
                    * Math.cos(vsop.venusSeries.longitude4Terms[3 * a + 1]
                    + vsop.venusSeries.longitude4Terms[3 * a + 2] * T);
        }

        for (int a = 0; a < vsop.venusSeries.longitude5Count; a++)
        {
            longitude5Sum += vsop.venusSeries.longitude5Terms[3 * a]
                    * Math.cos(vsop.venusSeries.longitude5Terms[3 * a + 1]
                    + vsop.venusSeries.longitude5Terms[3 * a + 2] * T);
        }

        // Latitude, B
        for (int a = 0; a < vsop.venusSeries.latitude0Count; a++)
        {
            latitude0Sum += vsop.venusSeries.latitude0Terms[3 * a]
                    * Math.cos(vsop.venusSeries.latitude0Terms[3 * a + 1]
                    + vsop.venusSeries.latitude0Terms[3 * a + 2] * T);
        }

        for (int a = 0; a < vsop.venusSeries.latitude1Count; a++)
        {
            latitude1Sum += vsop.venusSeries.latitude1Terms[3 * a]
                    * Math.cos(vsop.venusSeries.latitude1Terms[3 * a + 1]
                    + vsop.venusSeries.latitude1Terms[3 * a + 2] * T);
        }

        for (int a = 0; a < vsop.venusSeries.latitude2Count; a++)
        {
            latitude2Sum += vsop.venusSeries.latitude2Terms[3 * a]
                    * Math.cos(vsop.venusSeries.latitude2Terms[3 * a + 1]
                    + vsop.venusSeries.latitude2Terms[3 * a + 2] * T);
        }

        for (int a = 0; a < vsop.venusSeries.latitude3Count; a++)
        {
            latitude3Sum += vsop.venusSeries.latitude3Terms[3 * a]
                    * Math.cos(vsop.venusSeries.latitude3Terms[3 * a + 1]
                    + vsop.venusSeries.latitude3Terms[3 * a + 2] * T);
        }

        for (int a = 0; a < vsop.venusSeries.latitude4Count; a++)
        {
            latitude4Sum += vsop.venusSeries.latitude4Terms[3 * a]
                    * Math.cos(vsop.venusSeries.latitude4Terms[3 * a + 1]
                    + vsop.venusSeries.latitude4Terms[3 * a + 2] * T);
        }

        for (int a = 0; a < vsop.venusSeries.latitude5Count; a++)
        {
            latitude5Sum += vsop.venusSeries.latitude5Terms[3 * a]
                    * Math.cos(vsop.venusSeries.latitude5Terms[3 * a + 1]
                    + vsop.venusSeries.latitude5Terms[3 * a + 2] * T);
        }

        // Radius, R
        for (int a = 0; a < vsop.venusSeries.radius0Count; a++)
        {
            radius0Sum += vsop.venusSeries.radius0Terms[3 * a]
                    * Math.cos(vsop.venusSeries.radius0Terms[3 * a + 1]
                    + vsop.venusSeries.radius0Terms[3 * a + 2] * T);
        }

        for (int a = 0; a < vsop.venusSeries.radius1Count; a++)
        {
            radius1Sum += vsop.venusSeries.radius1Terms[3 * a]
                    * Math.cos(vsop.venusSeries.radius1Terms[3 * a + 1]
                    + vsop.venusSeries.radius1Terms[3 * a + 2] * T);
        }

        for (int a = 0; a < vsop.venusSeries.radius2Count; a++)
        {
            radius2Sum += vsop.venusSeries.radius2Terms[3 * a]
                    * Math.cos(vsop.venusSeries.radius2Terms[3 * a + 1]
                    + vsop.venusSeries.radius2Terms[3 * a + 2] * T);
        }

        for (int a = 0; a < vsop.venusSeries.radius3Count; a++)
        {
            radius3Sum += vsop.venusSeries.radius3Terms[3 * a]
                    * Math.cos(vsop.venusSeries.radius3Terms[3 * a + 1]
                    + vsop.venusSeries.radius3Terms[3 * a + 2] * T);
        }

        for (int a = 0; a < vsop.venusSeries.radius4Count; a++)
        {
            radius4Sum += vsop.venusSeries.radius4Terms[3 * a]
                    * Math.cos(vsop.venusSeries.radius4Terms[3 * a + 1]
                    + vsop.venusSeries.radius4Terms[3 * a + 2] * T);
        }

        for (int a = 0; a < vsop.venusSeries.radius5Count; a++)
        {
            radius5Sum += vsop.venusSeries.radius5Terms[3 * a]
                    * Math.cos(vsop.venusSeries.radius5Terms[3 * a + 1]
                    + vsop.venusSeries.radius5Terms[3 * a + 2] * T);
        }
    }

	@Override
	public float getSize() {
		return 16.68f;
	}
	
	/**
	 * The float literal 1.2f widens to about 1.2000000477 as a double.
	 */
	@Override
	public double getScale() {
		return 1.2f;
	}
	
	@Override
	public int getImageResId(Context c) {
		return R.drawable.map_venus;
	}
	
	@Override
	public int getOrbitResId() {
		return R.raw.orbit_venus_180;
	}

	@Override
	public float getRadiusKm() {
		return 6051f;
	}
	
	/**
	 * Treats getAngularDiameter as arcseconds: divided by 3600 to degrees, times pi/180 to
	 * radians, times the display's pixel scale. For 60 arcseconds and a scale of 3000: 0.016667
	 * degrees, 0.00029089 radians, about 0.87 pixels.
	 */
	@Override
	public float getPixelSize(DisplayInfo display) {
		return (float)((this.getAngularDiameter() / 3600.0) * (Math.PI / 180) * display.getCurrentPixelScale());
	}

    /**
     * T is Julian centuries of 36525 days from Julian day 2451545.0, taken from the julianDay
     * field, while getPrimeMeridian uses getCorrectedJulianDay. Both angles are in degrees and
     * drift linearly with T before toRadians: at T = 0 they are 272.78 and 67.21, and at T = 1
     * they are 272.737 and 67.237.
     */
    @Override
    public Coordinates getPoleCoords()
    {
        final double T = (julianDay - 2451545.0) / 36525.0;
        return new Coordinates(272.78 - 0.043 * T, 67.21 + 0.027 * T, 0.0).toRadians();
    }

	@Override
	public String getMeshName() {
		return "spheresegment1p2m";
	}
	
	/**
	 * d counts days from Julian day 2451545.0, and W falls by 1.4814205 degrees a day plus 1.436
	 * degrees a century. For d = 100, W = 159.91 - 148.14205 + 0.00393, about 11.772 degrees. W is
	 * not reduced modulo 360, so the result grows in size with distance from that day.
	 */
	@Override
	public double getPrimeMeridian() {
		final double d = getCorrectedJulianDay() - 2451545.0;
		final double  W = 159.91 - 1.4814205 * d + (d/36525.0) * 1.436;
		final double  rad = Math.toRadians(W);
		return rad;
	}
	
	/**
	 * Cubic in the phase angle i in degrees: -4.4 + 0.0009 i + 0.000239 i^2 - 6.5e-7 i^3. At i = 0
	 * it gives -4.4; at i = 90, -4.4 + 0.081 + 1.9359 - 0.47385, about -2.857.
	 */
	@Override
	public double getMagnitudeOffset() {
		final double fV = 0.0009 * Math.toDegrees(getPhaseAngle()) + -4.4 + 0.000239 * Math.pow(Math.toDegrees(getPhaseAngle()), 2) - 6.5E-7 * Math.pow(Math.toDegrees(getPhaseAngle()), 3);
		return fV;
	}
	
	/**
	 * The phase angle comes from computePhaseAngle on the arguments, evaluated once per term,
	 * instead of from getPhaseAngle.
	 */
	@Override
	public double getMagnitudeFor(final double d, final double y, final double z) {
		// Same form and coefficients as getMagnitudeOffset, with the phase angle computed from
		// the given arguments.
		final double fV = 0.0009 * Math.toDegrees(this.computePhaseAngle(d,y,z)) + -4.4 + 0.000239 * Math.pow(Math.toDegrees(this.computePhaseAngle(d,y,z)), 2) - 6.5E-7 * Math.pow(Math.toDegrees(this.computePhaseAngle(d,y,z)), 3);
		return fV;
	}
	
	/**
	 * Each step feeds the next: the heliocentric position for julianDay, its difference from
	 * parentPosition, the equatorial position using the same day's mean obliquity and the relative
	 * distance, then the topocentric shift by observerOffset. Reordering them would read a
	 * position before it is written for this date.
	 */
	@Override
	public void update(final DatePosition datePosition) {
		super.update(datePosition);

		computeHeliocentricPosition(julianDay, heliocentricPosition);
		CelestialMath.subtractSphericalVectors(heliocentricPosition, parentPosition, relativePosition);
		final double epsilon = Obliquity.meanObliquity(this.julianDay); 
		CelestialMath.destinationPoint(relativePosition, epsilon, equatorialPosition, relativePosition.getDistance());
		CelestialMath.computeTopocentricFromPoint(observerOffset, equatorialPosition, topocentricPosition);
	}

	@Override
	public CatalogObject getDescriptor() {
		return orbit;
	}

	@Override
	public byte getType() {
		return 2;
	}
	
	/**
	 * datePosition is ignored; the formatted angle fills the localized TheAngularDiameterIs
	 * template.
	 */
	@Override
	public String describeDiameter(final Context context, final double diameterAngle, final DatePosition datePosition) {
		return context.getString(R.string.TheAngularDiameterIs, SkyFormatter.formatAngle(diameterAngle, 1));
	}

	/**
	 * Fixed steps call advance 13 times, plus once per selected item, against a maximum of 14. A
	 * cancel seen at any check returns null and drops every event found so far.
	 */
	@Override
	public EventList getEvents(final Context context, final DatePosition datePos, final boolean thisYearOnly, final TextProgressBar progressBar) {		
		progressBar.setMax(14);
		
		// Obtained before the first cancel check; supplies the Sun, Moon, planets and selected
		// items used below.
		final SkyObjectRegistry objectRegistry = SkyObjectRegistry.getInstance(context, datePos);
		
		if (cancelled){
			return null;
		}
	    
	    final EventList events = new EventList(thisYearOnly);

	    progressBar.advance();
	    // Each label is set after advance and names the searches that follow it.
	    progressBar.setText(R.string.Elongation);
	    events.add(EventFactory2.findEvent(5, 2, context, this, null, datePos, 740.0, null));
	    events.add(EventFactory2.findEvent(6, 2, context, this, null, datePos, 740.0, null));

	    progressBar.advance();
	    progressBar.setText(R.string.InferiorConjunction);
	    events.add(EventFactory2.findInferiorConjunction(context, 10, 2, datePos, this, objectRegistry.getSun(), true, 740.0, true));
	    
	    progressBar.advance();
	    progressBar.setText(R.string.SuperiorConjunction);
	    events.add(EventFactory2.findMinimumSeparation(context, 9, 2, datePos, this, objectRegistry.getSun(), true, 740.0, true));
	    
	    progressBar.advance();
	    progressBar.setText(R.string.StationaryToPrograde);
	    events.add(EventFactory2.findEvent(12, 2, context, this, null, datePos, 740.0, null));
	    
	    progressBar.advance();
	    progressBar.setText(R.string.StationaryToRetrograde);
	    events.add(EventFactory2.findEvent(11, 2, context, this, null, datePos, 740.0, null));
	    
	    if (cancelled){
			return null;
		}

	    progressBar.advance();
	    progressBar.setText(R.string.Perigee);
	    events.add(EventFactory2.findEvent(2, 2, context, this, null, datePos, 740.0, null));
	    
	    progressBar.advance();
	    progressBar.setText(R.string.Apogaeum);
	    events.add(EventFactory2.findEvent(3, 2, context, this, null, datePos, 740.0, null));
	    
	    progressBar.advance();
	    progressBar.setText(R.string.Perihelion);
	    events.add(EventFactory2.findEvent(0, 2, context, this, null, datePos, 740.0, null));
	    
	    progressBar.advance();
	    progressBar.setText(R.string.Aphelion);
	    events.add(EventFactory2.findEvent(1, 2, context, this, null, datePos, 740.0, null));
	    
	    progressBar.advance();
	    progressBar.setText(R.string.MaxBrightness);
	    events.add(EventFactory2.findEvent(4, 2, context, this, null, datePos, 740.0, null));
	    
	    if (cancelled){
			return null;
		}
	    
	    events.add(EventFactory2.findEvent(42, 2, context, this, null, datePos, 740.0, null));
	    events.add(EventFactory2.findEvent(43, 2, context, this, null, datePos, 740.0, null));
	    	    
	    
		// Moves the last event's moment 20 days on and repeats the code 4 search from there;
		// skipped when there is no last event.
		if (events.last() != null) {
			DatePosition datePosition2 = events.last().getMoment();
			datePosition2.addField(DurationFieldType.days(), 20);
			events.add(EventFactory2.findEvent(4, 2, context, this, null, datePosition2, 740.0, null));
		}
		
		
		// Codes 40 and 41 are each searched twice: from datePos, then from 10 days after the first
		// result's moment.
		events.add(EventFactory2.findEvent(40, 2, context, this, null, datePos, 740.0, null));
		DatePosition cycleStart = events.last().getMoment();
		cycleStart.addField(DurationFieldType.days(), 10);
		events.add(EventFactory2.findEvent(40, 2, context, this, null, cycleStart, 740.0, null));
		events.add(EventFactory2.findEvent(41, 2, context, this, null, datePos, 740.0, null));
		cycleStart = events.last().getMoment();
		cycleStart.addField(DurationFieldType.days(), 10);
		events.add(EventFactory2.findEvent(41, 2, context, this, null, cycleStart, 740.0, null));
		
		
		
		progressBar.setText(R.string.Conjunctions);

		// Each selected item gets one progress step, a cancel check, a conjunction and a
		// minimum-separation search from datePos.
		for (CelestialObject otherObj : objectRegistry.getSelectedItems()) {
		    progressBar.advance();
		    if (cancelled){
				return null;
			}
		    events.add(EventFactory2.findConjunction(context, 36, 2, datePos, this, otherObj, true, 740.0, true));
		    events.add(EventFactory2.findMinimumSeparation(context, 17, 2, datePos, this, otherObj, true, 740.0, true));
		}

		if (cancelled){
			return null;
		}
		
		// copy() leaves datePos unshifted, as it is still the start for the searches below; the
		// copies start 29 and 58 days later.
		DatePosition datePosPlus29 = datePos.copy();
		datePosPlus29.addField(DurationFieldType.days(), 29);
		DatePosition datePosPlus58 = datePos.copy();
		datePosPlus58.addField(DurationFieldType.days(), 58);
		
	    if (cancelled){
			return null;
		}
		
		// Both Moon searches run from three starts 29 days apart, spanning 58 days after datePos.
		events.add(EventFactory2.findMinimumSeparation(context, 17, 2, datePos, this, objectRegistry.getMoon(), true, 740.0, true));
		events.add(EventFactory2.findMinimumSeparation(context, 17, 2, datePosPlus29, this, objectRegistry.getMoon(), true, 740.0, true));
		events.add(EventFactory2.findMinimumSeparation(context, 17, 2, datePosPlus58, this, objectRegistry.getMoon(), true, 740.0, true));
		
		events.add(EventFactory2.findConjunction(context, 36, 2, datePos, this, objectRegistry.getMoon(), true, 740.0, true));
		events.add(EventFactory2.findConjunction(context, 36, 2, datePosPlus29, this, objectRegistry.getMoon(), true, 740.0, true));
		events.add(EventFactory2.findConjunction(context, 36, 2, datePosPlus58, this, objectRegistry.getMoon(), true, 740.0, true));
		
		progressBar.advance();
		events.add(EventFactory2.findMinimumSeparation(context, 17, 2, datePos, this, objectRegistry.getMercury(), true, 740.0, true));
		events.add(EventFactory2.findMinimumSeparation(context, 17, 2, datePos, this, objectRegistry.getMars(), true, 740.0, true));
		
		events.add(EventFactory2.findConjunction(context, 36, 2, datePos, this, objectRegistry.getMercury(), true, 740.0, true));
		events.add(EventFactory2.findConjunction(context, 36, 2, datePos, this, objectRegistry.getMars(), true, 740.0, true));

	    if (cancelled){
			return null;
		}
		
	    progressBar.advance();
	    events.add(EventFactory2.findMinimumSeparation(context, 17, 2, datePos, this, objectRegistry.getJupiter(), true, 740.0, true));
		events.add(EventFactory2.findMinimumSeparation(context, 17, 2, datePos, this, objectRegistry.getSaturn(), true, 740.0, true));
		events.add(EventFactory2.findMinimumSeparation(context, 17, 2, datePos, this, objectRegistry.getUranus(), true, 740.0, true));
		events.add(EventFactory2.findMinimumSeparation(context, 17, 2, datePos, this, objectRegistry.getNeptune(), true, 740.0, true));

		events.add(EventFactory2.findConjunction(context, 36, 2, datePos, this, objectRegistry.getJupiter(), true, 740.0, true));
		events.add(EventFactory2.findConjunction(context, 36, 2, datePos, this, objectRegistry.getSaturn(), true, 740.0, true));
		events.add(EventFactory2.findConjunction(context, 36, 2, datePos, this, objectRegistry.getUranus(), true, 740.0, true));
		events.add(EventFactory2.findConjunction(context, 36, 2, datePos, this, objectRegistry.getNeptune(), true, 740.0, true));

		progressBar.advance();
	
	    if (cancelled){
			return null;
		}
	    
	    return events;
	}

	/**
	 * Appends a language-specific suffix to the localized name; the first matching test wins, and
	 * unlisted languages get the English suffix. A name of Venus under English gives
	 * Venus_(planet).
	 */
	@Override
	public String getWikiTitle(Context context) {
		if (LanguageSetting.isGerman()) {
			return getName(context) + "_(Planet)";
		} else if (LanguageSetting.isEnglish()) {
			return getName(context) + "_(planet)";
		} else if (LanguageSetting.isSpanish()) {
			return getName(context) + "_(planeta)";
		} else if (LanguageSetting.isFrench()) {
			return getName(context) + "_(planète)";
		} else if (LanguageSetting.isItalian()) {
			return getName(context) + "_(astronomia)";
		} else {
			return getName(context) + "_(planet)";
		}
	}

	@Override
	public double getHorizonAltitude() {
		return horizonAltitude;
	}

	@Override
	public int getCategory() {
		return 3;
	}

    /**
     * Passes this to the protected constructor, which hands it to the base copy constructor; orbit
     * and horizonAltitude come from the initializers instead.
     */
    @Override
	public Venus2 copy()
    {
        return new Venus2(this);
	}
	
	/**
	 * The id and both numbers go to the base constructor unchanged.
	 */
	public Venus2(){
		super("ID10SolarSystem3", 0.05d, 5.0d);
	}

    protected Venus2(Venus2 source)
    {
        super(source);
    }
	
}
