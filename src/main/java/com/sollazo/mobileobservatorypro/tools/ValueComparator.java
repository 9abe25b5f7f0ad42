/*
 * Orders satellites by getSize: sortOrder 1 sorts ascending and any other value descending, with
 * equal sizes comparing as 0.
 */
package com.sollazo.mobileobservatorypro.tools;

import java.util.Comparator;

import com.sollazo.mobileobservatorypro.astronomy.ArtificialSatellite2;

public class ValueComparator implements Comparator<ArtificialSatellite2>
{
	private final int greaterResult, lessResult;
	public ValueComparator(int sortOrder)
	{
		if(sortOrder==1)
		{
			greaterResult=1;lessResult=-1;
		}
		else
		{
			greaterResult=-1;lessResult=1;
		}
	}
    @Override
    public int compare(ArtificialSatellite2 a, ArtificialSatellite2 b) 
    {
    	// A NaN size fails both tests and falls through to lessResult.
    	float sa=a.getSize(),sb=b.getSize();
    	if(sa>sb)
    		return greaterResult;
    	else
    		if(sa==sb)
    			return 0;
    		else
    			return lessResult;
    }
}
