/*
 * Returns a new list holding each input value multiplied by factor, leaving the input list
 * unchanged.
 */
package com.sollazo.mobileobservatorypro.tools;

import java.util.ArrayList;
import java.util.List;

public class FloatListScaler {

	public static List<Float> scale(List<Float> list, float factor) {
		List<Float> resultList = new ArrayList<Float>();
		
		for(Float f : list)
			resultList.add(f * factor);
		
		return resultList;
	}
}
