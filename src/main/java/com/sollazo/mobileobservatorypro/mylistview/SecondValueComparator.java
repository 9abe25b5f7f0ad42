/*
 * Orders celestial objects by the secondary value of each object's position, computed for the
 * comparator's date and position. The returned signs for each direction come from the
 * SortComparator base.
 */
package com.sollazo.mobileobservatorypro.mylistview;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;

/**
 * Comparator to compare by the secondary value of the computed position
 */
public class SecondValueComparator extends SortComparator {

	public SecondValueComparator(Context context, int direction, DatePosition position) {
		super(context, direction, position);
	}

	@Override
	public int compare(CelestialObject lhs, CelestialObject rhs) {
		Coordinates objectPosition = lhs.getPosition(position);
		Coordinates reuse1 = new Coordinates();
		CelestialMath.computePositionFromPoint(position, objectPosition, reuse1, ObjectCoordinatesManager.fallbackRenderer);
		double lhsValue = reuse1.getSecondaryValue();

		objectPosition = rhs.getPosition(position);
		// reuse1 is overwritten here, but lhsValue was already read from it.
		CelestialMath.computePositionFromPoint(position, objectPosition, reuse1, ObjectCoordinatesManager.fallbackRenderer);
		double rhsValue = reuse1.getSecondaryValue();

		// A greater lhs returns ascendingSign, equal values return 0, and anything else returns
		// descendingSign. For example, 30 against 10 gives ascendingSign, and a NaN on either side
		// gives descendingSign.
		if (lhsValue > rhsValue)
			return ascendingSign;
		else if (lhsValue == rhsValue)
			return 0;
		else
			return descendingSign;
	}
}
