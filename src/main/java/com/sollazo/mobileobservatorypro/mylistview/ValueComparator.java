/*
 * Orders celestial objects by the primary value of each object's position, computed for the
 * comparator's date and position. The signs for each direction come from the SortComparator base.
 */
package com.sollazo.mobileobservatorypro.mylistview;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;

/**
 * Comparator to compare by the primary value of the computed position
 */
public class ValueComparator extends SortComparator {

	public ValueComparator(Context context, int direction, DatePosition position) {
		super(context, direction, position);
	}

	@Override
	public int compare(CelestialObject lhs, CelestialObject rhs) {
		Coordinates objectPosition = lhs.getPosition(position);
		Coordinates reuse1 = new Coordinates();
		CelestialMath.computePositionFromPoint(position, objectPosition, reuse1, ObjectCoordinatesManager.fallbackRenderer);
		double lhsValue = reuse1.getPrimaryValue();

		objectPosition = rhs.getPosition(position);
		// Reusing reuse1 here is harmless because lhsValue has already been taken from it.
		CelestialMath.computePositionFromPoint(position, objectPosition, reuse1, ObjectCoordinatesManager.fallbackRenderer);
		double rhsValue = reuse1.getPrimaryValue();

		// A greater lhs returns ascendingSign, equal returns 0, and otherwise descendingSign. For
		// example, 5 against 12 gives descendingSign, and a NaN on either side also gives
		// descendingSign.
		if (lhsValue > rhsValue)
			return ascendingSign;
		else if (lhsValue == rhsValue)
			return 0;
		else
			return descendingSign;
	}
}
