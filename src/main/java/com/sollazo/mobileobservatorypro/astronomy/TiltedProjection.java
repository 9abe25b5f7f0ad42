/*
 * Maps sky longitude and latitude in radians to screen points and back, around a center, screen
 * offset and radius kept by the superclass. setup caches sines and cosines of the center latitude
 * and node angle, which forward, inverse and inverseLatitude all read, so setup has to run before
 * any of them. inverse and inverseLatitude undo the rotation and scaling that forward applies.
 */
package com.sollazo.mobileobservatorypro.astronomy;

import android.graphics.PointF;

// Stereographic projection around the center coordinates, with the screen axes
// rotated by the node angle.
public class TiltedProjection extends MapProjection {

	private double sinTilt;
	private double cosTilt;
	private double cosNode;
	private double sinNode;

	@Override
	public float inverseLatitude(float x, float y) {
		// Undoes forward's node rotation: feeding forward's x and y back in returns its e1 and n1
		// exactly.
		double e1 = cosNode * (x - offset.x) + sinNode * (y - offset.y);
		double n1 = -cosNode * (y - offset.y) + sinNode * (x - offset.x);
		// The screen center maps back to the center itself; returning here also avoids dividing by
		// p = 0 below.
		if (e1 == 0 && n1 == 0) {
			return (float) center.getLatitude();
		}
		double p = Math.sqrt(e1 * e1 + n1 * n1);
		// c is the angular distance from the center; p = 2 * radius gives c = 90 degrees.
		double c = (float) (2f * Math.atan2(p, 2 * radius));
		return (float) Math.asin(sinTilt * Math.cos(c) + n1 * Math.sin(c)
				* cosTilt / p);
	}

	@Override
	public void inverse(float x, float y, float[] result) {
		double e1 = cosNode * (x - offset.x) + sinNode * (y - offset.y);
		double n1 = -cosNode * (y - offset.y) + sinNode * (x - offset.x);
		double p, c;
		if (e1 == 0 && n1 == 0) {
			result[0] = (float) center.getLongitude();
			result[1] = (float) center.getLatitude();
		} else {

			p = Math.sqrt(e1 * e1 + n1 * n1);
			c = 2.0f * Math.atan2(p, 2 * radius);

			double sInC = Math.sin(c);
			double cosC = Math.cos(c);
			result[1] = (float) Math.asin(sinTilt * cosC + n1 * sInC * cosTilt
					/ p);
			result[0] = (float) (center.getLongitude() + Math.atan2(e1 * sInC,
					p * cosTilt * cosC - n1 * sinTilt * sInC));
		}
	}

	@Override
	public void forward(double lng, double lat, float[] result) {
		double sinDec = Math.sin(lat);
		double cosDec = Math.cos(lat);
		double cosDH = Math.cos((lng - center.getLongitude()));
		// At the center the denominator is 1 + 1 = 2, so k equals radius, and k grows as points
		// move away from the center.
		double k = radius * 2.0f
				/ (1 + sinTilt * sinDec + cosTilt * cosDec * cosDH);

		double e1 = k * cosDec * Math.sin((lng - center.getLongitude()));
		double n1 = k * (cosTilt * sinDec - sinTilt * cosDec * cosDH);

		result[0] = (float) (offset.x + e1 * cosNode + n1 * sinNode);
		result[1] = (float) (offset.y + e1 * sinNode - n1 * cosNode);

	}

	@Override
	public void setup(Coordinates coordinates, PointF screenCenter, float r) {
		super.setup(coordinates, screenCenter, r);
		// A node of 0 gives cosNode 1 and sinNode 0, so forward puts e1 on screen x and -n1 on
		// screen y.
		sinTilt = Math.sin(coordinates.getLatitude());
		cosTilt = Math.cos(coordinates.getLatitude());
		cosNode = Math.cos(coordinates.getNode());
		sinNode = Math.sin(coordinates.getNode());
	}
}
