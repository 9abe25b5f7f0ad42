/*
 * Computes where the four moons Io, Europa, Ganymede and Callisto appear against the planet's disc
 * for a date, and whether each one is in front of or behind it. computePosition runs computeMoons
 * twice: once without aberration into geometricState and once with it into lightTimeState. Each
 * pass takes the planet's ephemeris position and the moons' orbital longitudes, latitudes and
 * radii, then moves every orbit point into disc coordinates through rotateToJupiter and
 * moonPosition. The four rotation angles are instance fields that each pass overwrites before it
 * rotates. After both passes the positions are copied to body, and updateVisibility sets body's
 * front and behind flags from them.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import com.sollazo.mobileobservatorypro.DatePosition;

public class JupiterMoons2 extends SatelliteBase
{
	public static final float[] radiiKm = {1821, 1560, 2634, 2410};
	
	/**
	 * These are angles in radians. computeMoons sets them in each pass just before its rotations,
	 * and rotateToJupiter reads them.
	 */
	private double rollAngle; 
	private double tiltAngle; 
	private double perihelionLongitude; 
	private double meanAnomaly; 
	private final MoonState geometricState = new MoonState(); 
	private final MoonState lightTimeState = new MoonState(); 

	public JupiterMoons2() 
	{
		body = new CelestialEvent(4);
	}

	/**
	 * Applies six planar rotations in a fixed order: roll in y-z, tilt in x-y, perihelion
	 * longitude in y-z, mean anomaly in x-y, the pass's longitude in x-y with sine and cosine
	 * swapped, and latitude in y-z. Each step keeps the vector length. The result goes into
	 * state.x, y and z, and the method returns the angle of x against z. With all angles zero, the
	 * input (0, 0, 1) comes out as (0, 0, 1) and returns 0.
	 */
	private double rotateToJupiter(double startX, double startY, double startZ, MoonState state) 
	{
		double rolledY = Math.cos(rollAngle) * startY - Math.sin(rollAngle) * startZ;
		double rolledZ = Math.sin(rollAngle) * startY + Math.cos(rollAngle) * startZ;

		double inclinedX = Math.cos(tiltAngle) * startX - Math.sin(tiltAngle) * rolledY;
		double inclinedY = Math.sin(tiltAngle) * startX + Math.cos(tiltAngle) * rolledY;

		double rotatedY = Math.cos(perihelionLongitude) * inclinedY - Math.sin(perihelionLongitude) * rolledZ;
		double rotatedZ = Math.sin(perihelionLongitude) * inclinedY + Math.cos(perihelionLongitude) * rolledZ;

		double rotatedX = Math.cos(meanAnomaly) * inclinedX - Math.sin(meanAnomaly) * rotatedY;
		double xyProjection = Math.sin(meanAnomaly) * inclinedX + Math.cos(meanAnomaly) * rotatedY;

		double elevatedX = Math.sin(state.longitude) * rotatedX - Math.cos(state.longitude) * xyProjection;
		double elevatedY = Math.cos(state.longitude) * rotatedX + Math.sin(state.longitude) * xyProjection;

		state.x = elevatedX;
		state.y = Math.sin(state.latitude) * rotatedZ + Math.cos(state.latitude) * elevatedY;
		state.z = Math.cos(state.latitude) * rotatedZ - Math.sin(state.latitude) * elevatedY;

		return Math.atan2(state.x, state.z);
	}

	/**
	 * Fills one pass's state. Every angle is built in degrees, reduced with % 360 and multiplied
	 * by π/180 to give radians. For a negative tau1 the remainder stays negative, which sine and
	 * cosine accept. Example: tau1 = 2 gives longitude1 from 106.07719 + 406.97791158 =
	 * 513.05510158, which reduces to 153.05510158 degrees.
	 */
	private void computeMoons(DatePosition date, boolean applyAberration, MoonState state)
	{
		JupiterPlanet jupiter = new JupiterPlanet();
		jupiter.updateOrbit(date);
		// Position of Jupiter from the ephemeris
		EphemerisCalculator ephemeris = new EphemerisCalculator();
		ephemeris.setApplyAberration(applyAberration);
		ephemeris.compute(date);
		Coordinates jupiterRaDec = ephemeris.getPosition();
		state.longitude = jupiterRaDec.getLongitude();
		state.latitude = jupiterRaDec.getLatitude();
		state.distance = jupiterRaDec.getDistance();

		// Days since JD 2443000.5, corrected by the distance-dependent term
		double jupiterJD = JulianDateUtil.getJulianDate(date);
		// Days since JD 2443000.5, minus a correction that depends on distance. The light-time
		// pass and the geometric (shadow) pass both use the Earth distance: the events are seen from the Earth.
		double tau1 = jupiterJD - 2443000.5 + -CelestialMath.applyRateFactor(jupiter.getDistance());
		// Julian centuries since JD 2433282.423
		double centuries = (jupiterJD - 2433282.423) / 36525.0;

		double longitude1 = 0.017453292519943295 * ((106.07719 + 203.488955790 * tau1) % 360.0);
		double longitude2 = 0.017453292519943295 * ((175.73161 + 101.374724735 * tau1) % 360.0);
		double longitude3 = 0.017453292519943295 * ((120.55883 + 50.317609207 * tau1) % 360.0);
		double longitude4 = 0.017453292519943295 * ((84.44459 + 21.571071177 * tau1) % 360.0);

		double perijove1 = 0.017453292519943295 * ((0.00712734 * tau1 + 188.184) % 360.0);
		double perijove2 = 0.017453292519943295 * ((0.00184 * tau1 + 335.2868) % 360.0);

		double node1 = 0.017453292519943295 * ((312.3346 - 0.13279386 * tau1) % 360.0);
		double node2 = 0.017453292519943295 * ((100.4411 - 0.03263064 * tau1) % 360.0);
		double node3 = 0.017453292519943295 * ((119.1942 - 0.00717703 * tau1) % 360.0);

		// These results are not used
		Math.sin(Math.toRadians(0.1720593648 * tau1));
		Math.sin(Math.toRadians(34.486 - 0.0161731 * tau1));
		
		state.node = 0.017453292519943295 * (316.5182 - 0.00000208 * tau1);

		double longitudeDiff1 = longitude1 - longitude2;
		double longitudeDiff2 = longitude2 - longitude3;
		double longitudeDiff3 = longitude3 - perijove1;
		double longitudeDiff4 = longitude4 - perijove2;

		// Precession since the epoch
		double precession = 0.017453292519943295 * (1.3966626 * centuries + 0.0003088 * centuries * centuries);

		// Periodic corrections are added to the mean longitudes. The latitudes below use these
		// longitudes before the loop adds precession, so moving that loop earlier would change the
		// latitudes.
		state.longitudes[0] = longitude1 + 0.017453292519943295 * (0.47359 * Math.sin(2.0 * longitudeDiff1) - 0.03478 * Math.sin(perijove1 - perijove2));
		state.longitudes[1] = longitude2 + 0.017453292519943295 * (1.06476 * Math.sin(2.0 * longitudeDiff2) + 0.04256 * Math.sin(longitude1 - 2.0 * longitude2 + perijove1));
		state.longitudes[2] = longitude3 + 0.017453292519943295 * (0.1649 * Math.sin(longitudeDiff3) + 0.09081 * Math.sin(longitude3 - perijove2));
		state.longitudes[3] = longitude4 + 0.017453292519943295 * (0.84287 * Math.sin(longitudeDiff4) + 0.03431 * Math.sin(perijove2 - perijove1));

		state.latitudes[0] = Math.atan(0.0006393 * Math.sin(state.longitudes[0] - node1));
		state.latitudes[1] = Math.atan(0.0081004 * Math.sin(state.longitudes[1] - node2));
		state.latitudes[2] = Math.atan(0.0032402 * Math.sin(state.longitudes[2] - node3));
		state.latitudes[3] = Math.atan(-0.0076579 * Math.sin(state.longitudes[3] - state.node));
		double[] ellipticity = new double[4];
		ellipticity[0] = -0.0041339 * Math.cos(2.0 * longitudeDiff1);
		ellipticity[1] = 0.0093848 * Math.cos(longitudeDiff1);
		ellipticity[2] = -0.0014388 * Math.cos(longitudeDiff3);
		ellipticity[3] = -0.0073546 * Math.cos(longitudeDiff4);

		double[] meanRadii = new double[4];
		meanRadii[0] = 5.90569;
		meanRadii[1] = 9.39657;
		meanRadii[2] = 14.98832;
		meanRadii[3] = 26.36273;

		// Each radius is scaled by 1 plus its ellipticity term. The resulting positions are
		// measured so that the disc edge is 1, which the unit-circle tests in updateVisibility
		// rely on.
		for (int i = 0; i < 4; ++i) 
		{
			state.radii[i] = meanRadii[i] * (1.0 + ellipticity[i]);
			state.longitudes[i] += precession;
		}

		state.node += precession;

		// These angles must be set after the node receives its precession and before any rotation.
		// The orientation is then taken from the unit z axis before the first moonPosition call,
		// because every moon is turned by it.
		rollAngle = Math.toRadians(CelestialMath.getJulianCenturies(jupiterJD) * 0.0006 + 3.120262);
		meanAnomaly = jupiter.getMeanAnomaly();
		tiltAngle = state.node - meanAnomaly;
		perihelionLongitude = jupiter.getPerihelionLongitude();

		// Angle of the rotated reference axis
		state.orientation = rotateToJupiter(0.0, 0.0, 1.0, state);

		//Position of the Moon image
		state.positions[0] = moonPosition(SaturnJupiterMoon.Io, state, applyAberration);
		state.positions[1] = moonPosition(SaturnJupiterMoon.Europa, state, applyAberration);
		state.positions[2] = moonPosition(SaturnJupiterMoon.Ganymede, state, applyAberration);
		state.positions[3] = moonPosition(SaturnJupiterMoon.Callisto, state, applyAberration);

		// Only the geometric pass sets the longitude difference. The disc orientation is set in
		// both passes, and computePosition runs the light-time pass last, so its value is the one
		// kept.
		if (!applyAberration)
		{
			body.setLongitudeDifference(ephemeris.getLongitudeDifference());
		}

		body.setDiscOrientation(jupiter.computeDiscOrientation(date));
	}

	/**
	 * For each moon, clears all four flags and then tests both positions against the disc after
	 * stretching y by a fixed factor; a point counts as on the disc when x² + y² < 1. Example: x =
	 * 0.3 and raw y = 0.5 give y = 0.535687, and 0.09 + 0.286961 = 0.376961, so the moon is on the
	 * disc.
	 */
	private void updateVisibility() 
	{
		for (int i = 0; i < 4; ++i) 
		{
			//Set default values
			body.geometricInFront.set(i, false);
			body.geometricBehind.set(i, false);
			body.lightTimeInFront.set(i, false);
			body.lightTimeBehind.set(i, false);

			// Light-time position
			Vector3 moonImage = body.lightTimePositions.get(i);

			double moonX = moonImage.x;
			double moonY = moonImage.y * 1.071374;
			double moonY2 = moonY * moonY;
			if(moonX * moonX + moonY2 < 1.0)
			{
				// z counts away from the observer (Meeus: the perspective factor is D / (D + z / 2095)), so a moon with z > 0 is behind the disc
				if (moonImage.z > 0.0f)
				{
					// Inside the disc test moonX² < 1 - moonY², so |moonX / x| < 1 and asin is
					// defined. For the example above, x = 0.844416 and the angle is about 0.363
					// before the two longitudes shift it.
					double x = Math.sqrt(1.0 - moonY2);
					double epsilon = Math.asin(moonX / x) - geometricState.longitude + lightTimeState.longitude;
					// The moon is flagged behind only while the shifted angle stays within a
					// quarter turn. In that case its x is replaced by the projection of that angle
					// on the disc width at its height.
					if (Math.abs(epsilon) < 1.5707963705062866) 
					{
						body.lightTimeBehind.set(i, true);
						moonImage.x = (float) (x * Math.sin(epsilon));
					}
				}
				else 
				{
					body.lightTimeInFront.set(i, true);
				}
			}

			// Geometric position
			Vector3 shadowImage = body.geometricPositions.get(i);

			double shadowX = shadowImage.x;
			double shadowY = shadowImage.y * 1.071374;
			if(shadowX * shadowX + shadowY * shadowY < 1.0)
			{
				// A z of exactly 0 counts as behind here, while the light-time test above counts
				// it as in front.
				if (shadowImage.z < 0.0f)
					body.geometricInFront.set(i, true);
				else
					body.geometricBehind.set(i, true);
			}
		}
	}

	/**
	 * Any enum value not listed falls to the default case and shares Io's slot 0.
	 */
	private int moonIndex(SaturnJupiterMoon number) 
	{
		switch (number) 
		{
		default:
		case Io:
			return 0;
		case Europa:
			return 1;
		case Ganymede:
			return 2;
		case Callisto:
			return 3;
		}
	}

	/**
	 * Measures the orbit point from the node, rotates it, turns it by state.orientation and keeps
	 * state.y as depth. Rotations keep the length at the radius, so turnedX / radius stays within
	 * ±1 apart from rounding. Both axes are then scaled by distance / (distance + depth / 2095).
	 * For distance 5 and depth 10 that factor is about 0.999046, and a negative depth gives a
	 * factor above 1.
	 */
	private Vector3 moonPosition(SaturnJupiterMoon number, MoonState state, boolean applyAberration) 
	{
		// Get moon
		int moon = moonIndex(number);
		double x = state.radii[moon] * Math.cos(state.longitudes[moon] - state.node) * Math.cos(state.latitudes[moon]);
		double y = state.radii[moon] * Math.sin(state.longitudes[moon] - state.node) * Math.cos(state.latitudes[moon]);
		double z = state.radii[moon] * Math.sin(state.latitudes[moon]);

		rotateToJupiter(x, y, z, state);

		// Turn the rotated coordinates by the orientation angle
		double turnedX = state.x * Math.cos(state.orientation) - state.z * Math.sin(state.orientation);
		double turnedY = state.x * Math.sin(state.orientation) + state.z * Math.cos(state.orientation);
		double depth = state.y;

		// Perspective correction
		double shiftedX = turnedX + Math.abs(depth) / number.catalogId * Math.sqrt(1.0 - Math.pow(turnedX / state.radii[moon], 2.0));
		double distance = state.distance;
		double correctionFactor = depth / 2095.0;

		return new Vector3(shiftedX * (distance / (distance + correctionFactor)), turnedY * (distance / (correctionFactor + distance)), depth);
	}

	/**
	 * Both passes run on every call. applyAberration only decides whether body.refresh runs after
	 * the flags are set, and updateVisibility needs both states filled first.
	 */
	@Override
	public void computePosition(DatePosition date, boolean applyAberration) 
	{
		computeMoons(date, false, geometricState);
		computeMoons(date, true, lightTimeState);

		for (int i = 0; i < 4; ++i)
		{
			body.geometricPositions.set(i, geometricState.positions[i]);
			body.lightTimePositions.set(i, lightTimeState.positions[i]);
		}

		updateVisibility();

		if (applyAberration) 
		{
			body.refresh();
		}
	}

	/**
	 * Before any computePosition call the arrays hold zeros, and an index outside 0..3 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Vector3 getMoonPosition(int index) 
	{
		return new Vector3(geometricState.longitudes[index], geometricState.latitudes[index], geometricState.radii[index] * 71492.0);
	}

	/**
	 * Holds one pass's results. Each array has one slot per moon in moonIndex order, and x, y and
	 * z are scratch output from rotateToJupiter. positions starts as empty vectors that
	 * moonPosition replaces.
	 */
	private class MoonState
	{
		final double[] longitudes = new double[4]; 
		final double[] latitudes = new double[4]; 
		final double[] radii = new double[4]; 
		private final Vector3[] positions = new Vector3[4]; 
		double x; 
		double y; 
		double z; 
		double orientation; 
		double distance; 
		double node; 
		double longitude; 
		double latitude; 
		MoonState() 
		{
			for (int i = 0; i < 4; ++i) 
				positions[i] = new Vector3();
		}
	}
}
