/*
 * Computes positions of Saturn's moons for a given date and stores them in the inherited body.
 * computePosition derives the planet's spherical coordinates, a light-time-corrected Julian day
 * and a set of epoch offsets and angles, keeps them all in fields, then calls positionOf for each
 * moon it stores. positionOf gets elements through elementsOf: Mimas, Enceladus, Tethys and Dione
 * build them directly, while Rhea, Titan, Hyperion and Iapetus pass mean elements through
 * solveElements, which reads the tilt fields. rotateAndProject turns each vector into the viewing
 * frame and leaves its components in rotX, rotY and rotZ, so the fields must be filled in the
 * order computePosition sets them.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import com.sollazo.mobileobservatorypro.DatePosition;

public class SaturnMoonsEphemeris extends SatelliteBase{

	/**
	 * Offsets of the corrected Julian day from several fixed Julian days, in days, Julian years
	 * (365.25 days) or Julian centuries (36525 days). computePosition sets them all before any
	 * element method reads them. For jd 2451545, daysFromEpochA is 40452 and yearsFromEpochA is
	 * about 110.751.
	 */
	private double daysFromEpochA;
	private double yearsFromEpochA;
	private double daysFromEpochB;
	private double yearsFromEpochD;
	private double daysFromEpochC;
	private double centuriesFromEpochA;
	private double yearsFromEpochC;
	private double daysFromEpochE;
	private double centuriesFromEpochB;

	/**
	 * Angles in radians, derived from the epoch offsets in computePosition and shared by the
	 * element methods; for example, longitudeA feeds Rhea, Titan and Iapetus, and meanAnomalyC
	 * feeds Rhea, Titan and Hyperion.
	 */
	private double rheaTitanPhase;
	private double meanAnomalyA;
	private double meanAnomalyB;
	private double meanAnomalyC;
	private double longitudeA;
	private double longitudeB;
	private double longitudeC;
	private double nodeAngle;
	private double nodeLongitude;
	/**
	 * Sine and cosine pairs of fixed rotation angles, reset to the same constants on every
	 * computePosition call; rotateAndProject reads all four, and solveElements reads the tilt
	 * pair.
	 */
	private double sinTilt;
	private double cosTilt;
	private double sinNode;
	private double cosNode;
	/**
	 * Read only by titanElements. poleLongitude and poleLatitude are the planet's spherical
	 * longitude and latitude, with the longitude reduced by precession, and poleAngle holds what
	 * rotateAndProject returns for the unit Z vector.
	 */
	private double eccentricity;
	private double poleLongitude;
	private double poleLatitude;
	private double poleAngle;

	/**
	 * Planet coordinates from the latest computePosition call; positionOf reads the distance to
	 * scale each moon's apparent offset.
	 */
	private Coordinates planet;
	/**
	 * Output of rotateAndProject, kept in fields because callers need all three components;
	 * positionOf reads them right after its call, before another call overwrites them.
	 */
	private double rotX;
	private double rotY;
	private double rotZ;

	/**
	 * The argument 5 equals the number of positions computePosition stores, at indices 0 to 4.
	 */
	public SaturnMoonsEphemeris() {
		body = new CelestialEvent(5);
	}

	/**
	 * Rotates a vector by the tilt angle about the X axis, then by the node angle about Z, then
	 * into a frame set by the planet's longitude and latitude. The components land in rotX, rotY
	 * and rotZ, and the return value is the angle of (rotX, rotY) measured from the Y axis;
	 * positionOf ignores the return and uses the fields, while computePosition keeps it as
	 * poleAngle.
	 */
	private double rotateAndProject(double x, double y, double z) {
		double tiltedY = cosTilt * y - sinTilt * z;
		double tiltedZ = sinTilt * y + cosTilt * z;
		double nodeX = cosNode * x - sinNode * tiltedY;
		double nodeY = sinNode * x + cosNode * tiltedY;
		rotX = Math.sin(poleLongitude) * nodeX - Math.cos(poleLongitude) * nodeY;
		// projected is the component of the node-rotated vector along the planet's longitude
		// direction; together with tiltedZ it is turned by the latitude into rotZ and rotY.
		double projected = nodeX * Math.cos(poleLongitude) + nodeY * Math.sin(poleLongitude);
		rotZ = Math.cos(poleLatitude) * projected + Math.sin(poleLatitude) * tiltedZ;
		rotY = tiltedZ * Math.cos(poleLatitude) - projected * Math.sin(poleLatitude);

		return Math.atan2(rotX, rotY);
	}

	/**
	 * Dione's elements come from a mean longitude with two perturbation terms, a pericenter that
	 * advances linearly and a two-term equation of center. The inclination is a fixed value in
	 * radians, and the node decreases linearly with time.
	 */
	private OrbitalElements dioneElements() {
		OrbitalElements elements = new OrbitalElements();

		// Degrees throughout; the factor 0.017453292519943295 (pi/180) converts the sum to radians
		// before the anomaly is formed.
		double meanLongitude = (daysFromEpochA * 131.53493193) + 254.712 - (Math.sin(meanAnomalyA) * 0.0215) - (Math.sin(meanAnomalyB) * 0.01733);

		meanLongitude *= 0.017453292519943295;
		double pericenter = ((174.8 + (30.82 * yearsFromEpochA))) * 0.017453292519943295;
		double meanAnomaly = meanLongitude - pericenter;
		double equationOfCenter = 0.24717 * Math.sin(meanAnomaly) + 0.00033 * Math.sin(2 * meanAnomaly);
		equationOfCenter *= 0.017453292519943295;
		double trueLongitude = meanLongitude + equationOfCenter;

		elements.longitude = trueLongitude;
		double cosTrueAnomaly = Math.cos(meanAnomaly + equationOfCenter);

		// The radius uses the conic form with a precomputed numerator; at true anomaly 0 it is
		// 6.24871 / 1.002157, about 6.2353, its smallest value.
		elements.radius = 6.24871 / (1 + 0.002157 * cosTrueAnomaly);
		elements.inclination = 0.00024260076602721178;
		elements.node = ((232.0 - 30.27 * yearsFromEpochA) * 0.017453292519943295);

		return elements;
	}

	/**
	 * Same scheme as Dione with Enceladus constants; here both perturbation terms are added to the
	 * mean longitude rather than subtracted.
	 */
	private OrbitalElements enceladusElements() {
		OrbitalElements elements = new OrbitalElements();

		double meanLongitude = (daysFromEpochA * 262.7319002) + 200.317 + (0.25667 * Math.sin(meanAnomalyA)) + (0.20883 * Math.sin(meanAnomalyB));

		meanLongitude *= 0.017453292519943295;
		double pericenter = (309.107 + (123.44121 * yearsFromEpochA)) * 0.017453292519943295;
		double meanAnomaly = meanLongitude - pericenter;
		double equationOfCenter = (0.55577 * Math.sin(meanAnomaly)) + (0.00168 * Math.sin(2 * meanAnomaly));
		equationOfCenter *= 0.017453292519943295;
		double trueLongitude = meanLongitude + equationOfCenter;

		elements.longitude = trueLongitude;
		double cosTrueAnomaly = Math.cos(meanAnomaly + equationOfCenter);

		elements.radius = 3.94118 / (1 + 0.00485 * cosTrueAnomaly);
		elements.inclination = 0.00045727626402251436;
		elements.node = ((348.0 - 151.95 * yearsFromEpochA) * 0.017453292519943295);

		return elements;
	}

	/**
	 * Hyperion's mean elements are each a base value plus periodic terms in several angles (nu,
	 * zeta and their sums and differences, chi and others), in degrees converted to radians, then
	 * passed to solveElements. pericenterDifference uses the shared longitudeB, so computePosition
	 * must have set it.
	 */
	private OrbitalElements hyperionElements() {
		double nu = (daysFromEpochC * 0.5621071 + 92.39) * 0.017453292519943295;
		double zeta = (148.19 - 19.18 * yearsFromEpochC) * 0.017453292519943295;
		double inclinationArgument = (184.8 - yearsFromEpochD * 35.41) * 0.017453292519943295;
		double shiftedInclinationArgument = inclinationArgument - 0.1308996938995747;
		double thetaArgument = (12.22 * yearsFromEpochC + 176.0) * 0.017453292519943295;
		double phiArgument = (24.44 * yearsFromEpochC + 8.0) * 0.017453292519943295;
		double shiftedPhiArgument = phiArgument + 0.08726646259971647;
		double meanPericenter = (69.898 - 18.67088 * yearsFromEpochC) * 0.017453292519943295;
		double pericenterDifference = (meanPericenter - longitudeB) * 2.0;
		double chi = (94.9 - yearsFromEpochC * 2.292) * 0.017453292519943295;
		// The semi-major axis starts at 24.50601 and moves by at most 0.08686 + 0.00166 + 0.00175
		// = 0.09027 through the three cosine terms.
		double semiMajorAxis = 24.50601 - Math.cos(nu) * 0.08686;
		double zetaPlusNu = zeta + nu;
		semiMajorAxis = semiMajorAxis - Math.cos(zetaPlusNu) * 0.00166;
		double zetaMinusNu = zeta - nu;
		semiMajorAxis = semiMajorAxis + Math.cos(zetaMinusNu) * 0.00175;
		double hyperionEccentricity = 0.103458 - Math.cos(nu) * 0.004099 - Math.cos(zetaPlusNu) * 0.000167 + Math.cos(zetaMinusNu) * 0.000235
				+ Math.cos(zeta) * 0.02303;
		double twoZeta = zeta * 2.0;
		hyperionEccentricity = hyperionEccentricity - Math.cos(twoZeta) * 0.00212;
		double threeZeta = zeta * 3.0;
		hyperionEccentricity = hyperionEccentricity + Math.cos(threeZeta) * 0.000151 + Math.cos(pericenterDifference) * 0.00013;
		// The sine sum is in degrees and converted once by the trailing factor; the zeta term, at
		// 12.872 degrees, dominates the pericenter swing.
		double pericenter = meanPericenter + (Math.sin(chi) * 0.15648 - Math.sin(nu) * 0.4457 - Math.sin(zetaPlusNu) * 0.2657
				- Math.sin(zetaMinusNu) * 0.3573 - Math.sin(zeta) * 12.872 + Math.sin(twoZeta) * 1.668 - Math.sin(threeZeta) * 0.2419
				- Math.sin(pericenterDifference) * 0.07) * 0.017453292519943295;
		double meanLongitude = (daysFromEpochC * 16.91993829 + 177.047 + Math.sin(chi) * 0.15648 + Math.sin(nu) * 9.142
				+ Math.sin(2.0 * nu) * 0.007 - Math.sin(nu * 3.0) * 0.014 + Math.sin(zetaPlusNu) * 0.2275
				+ Math.sin(zetaMinusNu) * 0.2112 - Math.sin(zeta) * 0.26 - Math.sin(twoZeta) * 0.0098 - Math.sin(thetaArgument) * 0.013
				+ Math.sin(phiArgument) * 0.017 - Math.sin(pericenterDifference) * 0.0303) * 0.017453292519943295;
		double inclination = (Math.cos(chi) * 0.643486 + 27.3347 + Math.cos(meanAnomalyC) * 0.315 + Math.cos(inclinationArgument) * 0.018
				- Math.cos(shiftedPhiArgument) * 0.018) * 0.017453292519943295;
		double node = (Math.cos(chi) * 1.40136 + 168.6812 + Math.sin(meanAnomalyC) * 0.68599 - Math.sin(shiftedPhiArgument) * 0.0392
				+ Math.sin(shiftedInclinationArgument) * 0.0366) * 0.017453292519943295;

		// solveElements turns these mean elements into true longitude, radius, inclination and
		// node.
		OrbitalElements elements = solveElements(hyperionEccentricity, meanLongitude, pericenter, semiMajorAxis, node, inclination);

		return elements;
	}

	/**
	 * Iapetus's base elements drift with centuriesFromEpochB and daysFromEpochE, plus periodic
	 * terms whose arguments combine a Titan mean longitude, the shared longitudeA and longitudeB
	 * and several slowly moving angles. titanMeanLongitude repeats the linear part of the mean
	 * longitude in titanElements, without its sine term.
	 */
	private OrbitalElements iapetusElements() {
		double titanMeanLongitude = (daysFromEpochB * 22.57697855 + 261.1582) * 0.017453292519943295;
		double perihelion = 0.017453292519943295 * (91.796 + 0.562 * centuriesFromEpochA);
		double nodeOffset = 0.017453292519943295 * (4.367 - 0.195 * centuriesFromEpochA);
		double perihelionShift = 0.017453292519943295 * (146.819 - 3.198 * centuriesFromEpochA);
		double nodeShift = 0.017453292519943295 * (60.47 + 1.521 * centuriesFromEpochA);
		double longitudeShift = 0.017453292519943295 * (205.055 - 2.091 * centuriesFromEpochA);
		double baseEccentricity = 0.028298 + 0.001156 * centuriesFromEpochB;
		double basePericenter = 0.017453292519943295 * (352.91 + 11.71 * centuriesFromEpochB);
		double baseMeanLongitude = 0.017453292519943295 * (76.3852 + 4.53795125 * daysFromEpochE);
		double baseInclination = 0.017453292519943295 * (18.4602 - 0.9518 * centuriesFromEpochB - 0.072 * centuriesFromEpochB * centuriesFromEpochB + 0.0054 * centuriesFromEpochB * centuriesFromEpochB * centuriesFromEpochB);
		double baseNode = 0.017453292519943295 * (143.198 - 3.919 * centuriesFromEpochB + 0.116 * centuriesFromEpochB * centuriesFromEpochB + 0.008 * centuriesFromEpochB + centuriesFromEpochB * centuriesFromEpochB);
		// Differences of the base angles; every later argument is a sum or difference of these, so
		// changing one shifts each periodic term that uses it.
		double meanAnomaly = baseMeanLongitude - basePericenter;
		double pericenterFromNode = basePericenter - baseNode;
		double argumentFromNodeOffset = pericenterFromNode - nodeOffset;
		double argumentFromNodeShift = pericenterFromNode - nodeShift;
		double solarAnomaly = longitudeB - perihelion;
		double perihelionDifference = perihelion - perihelionShift;
		double titanDifference = titanMeanLongitude - longitudeA;
		double longitudeDifference = longitudeA - longitudeShift;
		double doubleArgument = (meanAnomaly + argumentFromNodeOffset - solarAnomaly - perihelionDifference) * 2.0;
		double anomalyPlusShift = meanAnomaly + argumentFromNodeShift;
		double resonance = anomalyPlusShift - titanDifference - longitudeDifference;
		double mixedArgument = meanAnomaly + (argumentFromNodeOffset - solarAnomaly - perihelionDifference) * 2.0;
		double titanArgument = titanDifference + longitudeDifference - argumentFromNodeShift;
		double solarArgument = (perihelionDifference + solarAnomaly) * 2.0;
		double semiMajorAxis = Math.cos(doubleArgument) * 0.004638 + 58.935028 + Math.cos(resonance) * 0.058222;
		double pericenterArgument = argumentFromNodeShift - longitudeDifference;
		double iapetusEccentricity = baseEccentricity - Math.cos(pericenterArgument) * 0.0014097;
		double solarPericenterArgument = solarArgument - argumentFromNodeOffset * 2.0;
		iapetusEccentricity = iapetusEccentricity + Math.cos(solarPericenterArgument) * 0.0003733 + Math.cos(mixedArgument) * 0.000118 + Math.cos(meanAnomaly) * 0.0002408;
		double anomalyResonance = meanAnomaly + resonance;
		iapetusEccentricity = iapetusEccentricity + Math.cos(anomalyResonance) * 0.0002849 + Math.cos(titanArgument) * 0.000619;
		// The pericenter correction is a sum of eccentricity-times-angle terms in degrees;
		// dividing by baseEccentricity turns it into an angle, so with baseEccentricity near
		// 0.0283 the largest term, 0.08077, becomes about 2.85 degrees.
		double pericenter = basePericenter + (Math.sin(pericenterArgument) * 0.08077 + Math.sin(solarPericenterArgument) * 0.02139 - Math.sin(mixedArgument) * 0.00676
				+ Math.sin(meanAnomaly) * 0.0138 + Math.sin(anomalyResonance) * 0.01632 + Math.sin(titanArgument) * 0.03547) * 0.017453292519943295
				/ baseEccentricity;
		double longitudeCorrection = Math.sin(resonance) * 0.04299 - Math.sin(doubleArgument) * 0.00789 - Math.sin(solarAnomaly) * 0.06312
				- Math.sin(solarAnomaly * 2.0) * 0.00295 - Math.sin(solarArgument) * 0.02231;
		double nodeArgument = solarArgument + nodeOffset;
		double meanLongitude = baseMeanLongitude - (longitudeCorrection + Math.sin(nodeArgument) * 0.0065) * 0.017453292519943295;
		double inclinationCorrection = Math.cos(nodeArgument) * 0.04204;
		double inclinationArgument = anomalyPlusShift + titanDifference + longitudeDifference + nodeShift;
		inclinationCorrection = inclinationCorrection + Math.cos(inclinationArgument) * 0.00235;
		double resonanceNodeArgument = resonance + nodeShift;
		double inclination = baseInclination + (inclinationCorrection + Math.cos(resonanceNodeArgument) * 0.0036) * 0.017453292519943295;
		// The node correction is likewise divided by sin(baseInclination); with baseInclination
		// near 18.46 degrees the sine is about 0.3167, so the 0.04204 term becomes about 0.133
		// degrees.
		double node = baseNode + (Math.sin(nodeArgument) * 0.04204 + Math.sin(inclinationArgument) * 0.00235 + Math.sin(resonanceNodeArgument) * 0.00358)
				* 0.017453292519943295 / Math.sin(baseInclination);

		OrbitalElements elements = solveElements(iapetusEccentricity, meanLongitude, pericenter, semiMajorAxis, node, inclination);

		return elements;
	}

	/**
	 * Mimas's elements are built as for Dione, but the mean longitude is perturbed by odd
	 * multiples of rheaTitanPhase and the equation of center has three terms. Their amplitudes sum
	 * to about 44.31 degrees, the largest possible shift of the mean longitude.
	 */
	private OrbitalElements mimasElements() {
		OrbitalElements elements = new OrbitalElements();

		double meanLongitude = (daysFromEpochA * 381.994497) + 127.64 - (43.57 * Math.sin(rheaTitanPhase)) - (0.72 * Math.sin(3.0 * rheaTitanPhase)) - (0.02144 * Math.sin(5.0 * rheaTitanPhase));

		meanLongitude *= 0.017453292519943295;
		double pericenter = ((106.1 + (365.549 * yearsFromEpochA)) * 0.017453292519943295);
		double meanAnomaly = meanLongitude - pericenter;
		double equationOfCenter = (2.18287 * Math.sin(meanAnomaly));
		equationOfCenter += ((2.5988E-2 * Math.sin(2 * meanAnomaly)));
		equationOfCenter += ((4.3E-4 * Math.sin(3 * meanAnomaly)));
		equationOfCenter *= 0.017453292519943295;
		double trueLongitude = meanLongitude + equationOfCenter;

		elements.longitude = trueLongitude;
		elements.radius = 3.06879 / (1 + (0.01905 * Math.cos(meanAnomaly + equationOfCenter)));
		elements.inclination = 0.02727949620867137;
		elements.node = ((54.5 - (365.072 * yearsFromEpochA)) * 0.017453292519943295);

		return elements;
	}

	/**
	 * Dispatches to the element method for the given moon; any constant without a case leaves the
	 * result null. Each element method reads fields, so this only gives meaningful results after
	 * computePosition has set them.
	 */
	private OrbitalElements elementsOf(SaturnJupiterMoon moon) {
		OrbitalElements elements = null;

		switch (moon) {
			case Mimas:
				elements = mimasElements();
				break;
			case Enceladus:
				elements = enceladusElements();
				break;
			case Tethys:
				elements = tethysElements();
				break;
			case Dione:
				elements = dioneElements();
				break;
			case Rhea:
				elements = rheaElements();
				break;
			case Titan:
				elements = titanElements();
				break;
			case Hyperion:
				elements = hyperionElements();
				break;
			case Iapetus:
				elements = iapetusElements();
				break;
		}

		return elements;
	}

	/**
	 * Turns a moon's elements into a rectangular vector, rotates it with rotateAndProject, turns
	 * it by poleAngle in the plane and scales it for distance. The result holds the scaled
	 * apparent X and Y, with rotZ unscaled as the third component.
	 */
	private Vector3 positionOf(SaturnJupiterMoon moon) {
		OrbitalElements elements = elementsOf(moon);
		// argumentOfLatitude measures the moon from its node; nodeOffset measures the node from
		// the same fixed angle that solveElements subtracts, so both methods share one zero point.
		double argumentOfLatitude = elements.longitude - elements.node;
		double nodeOffset = elements.node - 2.946311254242652;
		double x = elements.radius * (Math.cos(argumentOfLatitude) * Math.cos(nodeOffset) - (Math.sin(argumentOfLatitude) * Math.cos(elements.inclination) * Math.sin(nodeOffset)));
		double y = elements.radius * (Math.sin(argumentOfLatitude) * Math.cos(nodeOffset) * Math.cos(elements.inclination) + Math.cos(argumentOfLatitude) * Math.sin(nodeOffset));
		double z = elements.radius * Math.sin(argumentOfLatitude) * Math.sin(elements.inclination);
		// The return value is discarded; only rotX, rotY and rotZ are used, and they must be read
		// before any other rotateAndProject call.
		rotateAndProject(x, y, z);
		// Rotates (rotX, rotY) in their plane by poleAngle, the angle rotateAndProject gave for
		// the unit Z vector.
		double apparentX = rotX * Math.cos(poleAngle) - rotY * Math.sin(poleAngle);
		double apparentY = rotX * Math.sin(poleAngle) + rotY * Math.cos(poleAngle);
		// perspective correction along the line of sight
		apparentX = apparentX + (Math.abs(rotZ) / moon.catalogId) * Math.sqrt(1 - Math.pow(apparentX / elements.radius, 2));

		// The factor is distance over (distance + rotZ/2475): below 1 when rotZ is positive and
		// above 1 when it is negative; for distance 9 and rotZ 10 it is 9 / 9.00404, about
		// 0.99955.
		double distanceScale = planet.getDistance() / (planet.getDistance() + (rotZ / 2475.0));

		return new Vector3(apparentX * distanceScale, apparentY * distanceScale, rotZ);
	}

	/**
	 * Rhea's eccentricity and pericenter come from adding two eccentricity vectors, one of size
	 * 0.000265 at a slowly moving angle and one of size 0.001 at longitudeA. The mean longitude,
	 * inclination and node carry periodic terms, and solveElements finishes with semi-major axis
	 * 8.725924.
	 */
	private OrbitalElements rheaElements() {
		double argument = (10.057 * yearsFromEpochA + 342.7) * 0.017453292519943295;
		double sinComponent = Math.sin(argument) * 0.000265 + Math.sin(longitudeA) * 0.001;
		double cosComponent = Math.cos(argument) * 0.000265 + Math.cos(longitudeA) * 0.001;
		// The magnitude ranges from 0.001 - 0.000265 = 0.000735 when the two angles are opposite
		// to 0.001265 when they coincide; atan2 then gives the pericenter direction.
		double rheaEccentricity = Math.sqrt(sinComponent * sinComponent + cosComponent * cosComponent);
		double pericenter = Math.atan2(sinComponent, cosComponent);
		double nodeArgument = (345.0 - 10.057 * yearsFromEpochA) * 0.017453292519943295;
		double meanLongitude = (daysFromEpochA * 79.6900472 + 359.244 + Math.sin(nodeArgument) * 0.086754) * 0.017453292519943295;
		double inclination = (Math.cos(nodeArgument) * 0.346898 + 28.0362 + Math.cos(meanAnomalyC) * 0.0193) * 0.017453292519943295;
		double node = (Math.sin(nodeArgument) * 0.736936 + 168.8034 + Math.sin(meanAnomalyC) * 0.041) * 0.017453292519943295;

		return solveElements(rheaEccentricity, meanLongitude, pericenter, 8.725924, node, inclination);
	}

	/**
	 * Turns mean elements into true longitude and radius, and converts inclination and node
	 * through the tilt fields. The equation of center is a series up to the fifth power of
	 * eccentricity and the fifth multiple of the mean anomaly. Angles are in radians, and sinTilt
	 * and cosTilt must be set first.
	 */
	private OrbitalElements solveElements(double eccentricity, double meanLongitude, double argPericenter, double semiMajorAxis, double nodeLongitude, double inclination) {
		OrbitalElements elements = new OrbitalElements();

		double eccentricitySquared = eccentricity * eccentricity;
		double eccentricityCubed = eccentricitySquared * eccentricity;
		double meanAnomaly = meanLongitude - argPericenter;
		// With eccentricity 0 every term vanishes, so the equation of center is zero and the
		// radius equals semiMajorAxis; with eccentricity 0.03 the leading coefficient is about
		// 0.06 radians.
		double equationOfCenter = (eccentricity * 2.0) - (0.25 * eccentricityCubed) + (0.0520833333 * eccentricityCubed * eccentricitySquared);
		equationOfCenter = equationOfCenter * Math.sin(meanAnomaly);
		equationOfCenter = equationOfCenter + (1.25 * eccentricitySquared - 0.458333333 * eccentricitySquared * eccentricitySquared) * Math.sin(2 * meanAnomaly);
		equationOfCenter = equationOfCenter + (1.083333333 * eccentricityCubed - 0.671875 * eccentricitySquared * eccentricityCubed) * Math.sin(3 * meanAnomaly) + 1.072917 * eccentricitySquared * eccentricitySquared * Math.sin(4 * meanAnomaly) + 1.142708 * eccentricitySquared * eccentricityCubed * Math.sin(5 * meanAnomaly);
		double nodeOffset = nodeLongitude - 2.946311254242652;
		double sinInclination = Math.sin(inclination);
		double cosInclination = Math.cos(inclination);
		double cosNodeOffset = Math.cos(nodeOffset);
		double sinComponent = sinInclination * Math.sin(nodeOffset);
		double cosComponent = cosTilt * sinInclination * cosNodeOffset - sinTilt * cosInclination;

		// asin of a non-negative value, so the converted inclination always lies between 0 and 90
		// degrees.
		elements.inclination = Math.asin(Math.sqrt(sinComponent * sinComponent + cosComponent * cosComponent));

		double nodeShift = Math.atan2(sinComponent, cosComponent);

		elements.node = 2.946311254242652 + nodeShift;

		double tiltedSinInclination = cosTilt * sinInclination;
		double longitudeShift = Math.atan2(sinTilt * Math.sin(nodeOffset), tiltedSinInclination - cosInclination * sinTilt * cosNodeOffset);

		// Combines the equation of center with the node change found above; positionOf subtracts
		// elements.node from this longitude, so both must come from the same conversion.
		elements.longitude = meanLongitude + equationOfCenter + nodeShift - nodeOffset - longitudeShift;

		// Conic radius a(1 - e²)/(1 + e cos v), with v the true anomaly; at v = 0 it equals a(1 -
		// e), so for a = 20.216193 and e = 0.029 it is about 19.630.
		elements.radius = (1 - eccentricitySquared) * semiMajorAxis / (eccentricity * Math.cos(meanAnomaly + equationOfCenter) + 1);

		return elements;
	}

	/**
	 * Tethys is treated as circular: the mean longitude, with odd multiples of rheaTitanPhase, is
	 * used directly as the true longitude, and the radius is the constant 4.880998.
	 */
	private OrbitalElements tethysElements() {
		OrbitalElements elements = new OrbitalElements();
		double meanLongitude = (daysFromEpochA * 190.69791226) + 285.306 + (2.063 * Math.sin(rheaTitanPhase)) + (0.03409 * Math.sin(3 * rheaTitanPhase)) + (0.001015 * Math.sin(5 * rheaTitanPhase));

		meanLongitude *= 0.017453292519943295;

		elements.longitude = meanLongitude;
		elements.radius = 4.880998;
		elements.inclination = 0.01915673386988976;
		elements.node = ((111.33 - 72.2441 * yearsFromEpochA) * 0.017453292519943295);

		return elements;
	}

	/**
	 * Titan's mean longitude, inclination and node carry periodic terms in meanAnomalyC and are
	 * related to a plane given by nodeAngle and nodeLongitude. A short fixed-point loop refines
	 * the pericenter, and solar terms then adjust each element before solveElements finishes with
	 * semi-major axis 20.216193. The method reads the eccentricity field and longitudeA,
	 * longitudeB and longitudeC, so computePosition must set them first.
	 */
	private OrbitalElements titanElements() {
		double meanLongitude = (daysFromEpochB * 22.57697855 + 261.1582 + Math.sin(meanAnomalyC) * 0.074025) * 0.017453292519943295;
		double inclination = (Math.cos(meanAnomalyC) * 0.295999 + 27.45141) * 0.017453292519943295;
		double node = (Math.sin(meanAnomalyC) * 0.628808 + 168.66925) * 0.017453292519943295;
		// atan2 of these two components gives nodeShift, and their magnitude becomes
		// inclinationShift, which scales the later solar terms.
		double sinComponent = Math.sin(nodeAngle) * Math.sin(node - nodeLongitude);
		double cosComponent = Math.cos(nodeAngle) * Math.sin(inclination) - Math.sin(nodeAngle) * Math.cos(inclination) * Math.cos(node - nodeLongitude);
		double nodeShift = Math.atan2(sinComponent, cosComponent);
		double inclinationShift = Math.sqrt(sinComponent * sinComponent + cosComponent * cosComponent);
		double argument = longitudeA - node - nodeShift;
		double meanPericenter = 0.0;
		// iterate the pericenter, which depends on its own argument
		for (int iteration = 0; iteration < 3; iteration++) {
			// Three passes are fixed; each uses the argument from the previous pass, starting from
			// longitudeA, and the correction can never exceed 2 × 0.0065476027 radians.
			meanPericenter = longitudeA + (Math.sin(argument * 2.0) - Math.sin(3.590571622348327)) * 0.0065476027;
			argument = meanPericenter - node - nodeShift;
		}
		double meanEccentricity = (Math.cos(argument * 2.0) - Math.cos(3.590571622348327)) * 0.00019048 + 0.029092;
		double solarArgument = (longitudeB - meanPericenter) * 2.0;
		double sinInclination = Math.sin(inclination);
		double equatorNode = Math.atan2(Math.sin(node - nodeLongitude) * sinInclination,
				Math.cos(nodeAngle) * Math.sin(inclination) * Math.cos(node - nodeLongitude) - Math.sin(nodeAngle) * Math.cos(inclination)) + nodeLongitude;
		double titanEccentricity = 0.002778797 * meanEccentricity * Math.cos(solarArgument) + meanEccentricity;
		double pericenter = meanPericenter + Math.sin(solarArgument) * 0.0027788259685627716;
		double nodeArgument = longitudeB * 2.0 - equatorNode * 2.0 + nodeShift;
		double solarCorrection = 0.9375 * meanEccentricity * meanEccentricity * Math.sin(solarArgument) + 0.1875 * inclinationShift * inclinationShift * Math.sin((longitudeB - equatorNode) * 2.0);
		// Uses the eccentricity field set in computePosition; the whole bracket on the next line
		// is scaled by 0.004446121549700435 before being subtracted from the mean longitude.
		double eccentricTerm = eccentricity * Math.sin(longitudeC);
		double correctedLongitude = meanLongitude - (eccentricTerm + 0.75 * eccentricity * eccentricity * Math.sin(longitudeC * 2.0) + solarCorrection) * 0.004446121549700435;
		double inclinationAmplitude = inclinationShift * 0.0005557651937125544;
		double correctedInclination = inclination + Math.cos(nodeArgument) * inclinationAmplitude;

		// The node receives inclinationAmplitude·sin(nodeArgument) divided by sin(inclination),
		// the counterpart of the cosine term already added to the inclination.
		return solveElements(titanEccentricity, correctedLongitude, pericenter, 20.216193, node + inclinationAmplitude * Math.sin(nodeArgument) / Math.sin(inclination), correctedInclination);
	}

	/**
	 * Fills the shared fields for the given date and stores five moon positions in body. The order
	 * matters: planet coordinates and jd come first, then the epoch offsets and angles, then the
	 * fixed rotation constants, then poleAngle, because the element methods, rotateAndProject and
	 * positionOf all read what the earlier steps set.
	 */
	@Override
	public void computePosition(DatePosition datePosition, boolean update) {
		EarthOrientation earthOrientation = new EarthOrientation();
		earthOrientation.calculate(datePosition);
		OrbitCalculator orbitCalculator = new OrbitCalculator();
		orbitCalculator.computeOrbit(datePosition);
		planet =  orbitCalculator.toSpherical();
		// The planet's longitude and latitude become the frame angles for rotateAndProject; the
		// longitude is reduced for precession once jd is known.
		poleLongitude = planet.getLongitude();
		poleLatitude = planet.getLatitude();
		// Julian day corrected for light travel time
		double jd = JulianDateUtil.getJulianDate(datePosition) - CelestialMath.getLightTime(planet.getDistance());
		// The moons' theory is referred to the equinox of B1950: Saturn's longitude of date less the precession since then
		poleLongitude -= 0.017453292519943295 * 1.3966626 * (jd - 2433282.423) / 36525.0;
		// Each element method reads particular offsets, and its constants only hold with the
		// offset it uses.
		daysFromEpochA = jd - 2411093;
		yearsFromEpochA = daysFromEpochA / 365.25;
		daysFromEpochB = jd - 2411368;
		double yearsFromEpochB = daysFromEpochB / 365.25;
		daysFromEpochC = jd - 2415020;
		centuriesFromEpochA = daysFromEpochC / 36525.0;
		yearsFromEpochC = daysFromEpochC / 365.25;
		yearsFromEpochD = (jd - 2442000.5) / 365.25;
		daysFromEpochE = jd - 2409786;
		centuriesFromEpochB = daysFromEpochE / 36525.0;
		// Grows 5.095 degrees per Julian year from year 1866.39, with years counted through the
		// B1950 reference day; on that day it is 5.095 × 83.61, about 425.99 degrees.
		rheaTitanPhase = 0.017453292519943295 * (5.095 * (1950 + ((jd - 2433282.423) / 365.25) - 1866.39));
		meanAnomalyA = 0.017453292519943295 * (74.4 + 32.39 * yearsFromEpochA);
		meanAnomalyB = 0.017453292519943295 * (134.3 + 92.62 * yearsFromEpochA);
		meanAnomalyC = 0.017453292519943295 * (42.0 - 0.5118 * yearsFromEpochB);
		longitudeA = 0.017453292519943295 * (276.59 + 0.5118 * yearsFromEpochB);
		longitudeB = 0.017453292519943295 * (267.2635 + 1222.1136 * centuriesFromEpochA);
		longitudeC = 0.017453292519943295 * (175.4762 + 1221.5515 * centuriesFromEpochA);
		nodeAngle = 0.017453292519943295 * (2.4891 + 0.002435 * centuriesFromEpochA);
		nodeLongitude = 0.017453292519943295 * (113.35 - 0.2597 * centuriesFromEpochA);
		// Reset on every call; these must come before the poleAngle call below and before every
		// solveElements call, since both read them.
		sinTilt = 0.4707301101;
		cosTilt = 0.88227726;
		sinNode = 0.1940425935;
		cosNode = -0.9809931049;
		eccentricity = 0.05589 - 3.46E-4 * centuriesFromEpochA;
		// Passing the unit Z vector through rotateAndProject gives the in-plane angle by which
		// positionOf turns every moon.
		poleAngle = rotateAndProject(0.0, 0.0, 1.0);
		// Slots 0 to 4 hold Enceladus, Tethys, Dione, Rhea and Titan, in that order.
		body.positions.set(0, positionOf(SaturnJupiterMoon.Enceladus));
		body.positions.set(1, positionOf(SaturnJupiterMoon.Tethys));
		body.positions.set(2, positionOf(SaturnJupiterMoon.Dione));
		body.positions.set(3, positionOf(SaturnJupiterMoon.Rhea));
		body.positions.set(4, positionOf(SaturnJupiterMoon.Titan));
		// recalculate runs only when update is true; the rotation on the next line is set either
		// way.
		if (update) {
			body.recalculate();
		}
		body.setRotation(earthOrientation.getRotation(datePosition));
	}
}
