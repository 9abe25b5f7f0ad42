/*
 * Builds and caches a year of rise, culmination and set times for one celestial object, normalized
 * for charting. loadForDate records the requested date and calls refresh only when the year or
 * location changes. refresh first tries the cache file; otherwise it computes every day while
 * advancing a TextProgressBar, then writes the file back. getCache exposes the result, and its
 * valid flag tells whether it can be drawn.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.astronomy.SkyEvent;
import com.sollazo.mobileobservatorypro.tools.FileUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.joda.time.DateTimeFieldType;
import org.joda.time.DurationFieldType;

public class CachedDataLoader
{
	private TextProgressBar progressBar;
	private DatePosition cachedDate;
	private CachedChartData cache = null;
	private final Context context;
	private final String cacheFile;
	private final int stepCount = 1;
	
	private CelestialObject celestialObject = null;
	
	public CachedDataLoader(Context _context, String _cacheFileName, String _objectId)
	{
		context = _context;
		celestialObject = ObjectFactory.createFromId(_context, _objectId, cachedDate);
		
		cacheFile = FileUtil.getInternalFilePath(_context, _cacheFileName);
	}
		
	public CelestialObject getCelestialObject()
	{
		return celestialObject;
	}
	
	public CachedChartData getCache()
	{
		return cache;
	}		
	
	public void loadForDate(DatePosition _date, TextProgressBar _progressBar)
	{
		if (celestialObject == null)
			return;					
		
		// Only a change of year or of location forces a recompute; same-year calls are
		// no-ops.
		if (cachedDate != null &&
			cachedDate.isSameYearAndLocation(_date))
			return;
		
		cachedDate = _date.copy();
		// refresh calls setMax, setText and advance on the bar unconditionally, so a missing bar
		// is replaced by a new one.
		if (_progressBar == null)
		{
			_progressBar = new TextProgressBar(context);
		}
		progressBar = _progressBar;		
		
		refresh();
	}
		
	private void refresh()
	{
		if (celestialObject == null)
			return;
		
		try
		{
			cache = new CachedChartData(celestialObject.getIdentifier());
			try
			{
				if (FileUtil.fileExists(cacheFile))					
				{
					FileInputStream fis = new FileInputStream(cacheFile);
					ObjectInputStream stream = new ObjectInputStream(fis);			
					// readFrom yields null on a read error; the valid check below then throws, the
					// catch swallows it, and the null is handled after the try.
					cache = CachedChartData.readFrom(stream);
					stream.close();
					// The file is reused only if it is valid, for the same year, within 20 of the
					// requested location, in the same zone and for the same object; otherwise it
					// is rebuilt below.
					if (cache.valid &&
						cache.date.isSameYear(cachedDate) &&
						cache.date.getGeoLocation().isNear(cachedDate.getGeoLocation(), 20) &&
						cache.date.getZone().getID().equals(cachedDate.getZone().getID()) &&
						cache.objectId.equals(celestialObject.getIdentifier()))
						return;
				}
			}
			catch (Exception e)
			{				
			}
			
			// an unreadable cache file leaves no cache object to fill
			if (cache == null)
				cache = new CachedChartData(celestialObject.getIdentifier());
			
			FileUtil.deleteFile(cacheFile);
			// clear also resets valid, so the cache reads as invalid until the loop below
			// completes.
			cache.clear();										
			
			cache.date = cachedDate.copy();
			// One more than the days in the year: a 365-day year gives 366, and the loop runs 367
			// times, from 31 December of the previous year through 1 January of the next.
			cache.dayCount = cachedDate.getDateTime().dayOfYear().getMaximumValue() + 1;
									
			/* compute event times for all days now */
			// start with the last day of the previous year
			DatePosition st = cachedDate.copy();			
			st.setDateTimeFields(cachedDate.getField(DateTimeFieldType.year()) - 1, 12, 31, 0, 0, 0);
						
			// With stepCount 1 this equals the loop's pass count, e.g. 367 for dayCount 366, so
			// the bar ends full.
			progressBar.setMax((int)(stepCount * (cache.dayCount / 1.0f)) + 1);
			progressBar.setText(R.string.Calculating);			
			for (int day = 0; day < cache.dayCount + 1; day++)
			{
				SkyEvent rise = celestialObject.computeRiseEvent(st);
				SkyEvent trans = celestialObject.computeCulminationEvent(st);				
				SkyEvent set = celestialObject.computeSetEvent(st);
				adjustEventTimes(rise, set, trans);
					
				cache.startValues.add( normalizeHour((float)rise.getTime()) );
				cache.midValues.add( normalizeHour((float)trans.getTime()) );
				cache.endValues.add( normalizeHour((float)set.getTime()) );
				cache.indices.add(toNormalizedIndex(day));
								
				progressBar.advance();
				st.addField(DurationFieldType.days(), 1);
			}
			
			fixNegativeValues(cache.startValues);
			fixNegativeValues(cache.midValues);
			fixNegativeValues(cache.endValues);
			// Set before writing, so a failed write is caught below and turns it back to false.
			cache.valid = true;
			
			FileOutputStream fos = new FileOutputStream(cacheFile);
			ObjectOutputStream stream = new ObjectOutputStream(fos);			
			cache.writeTo(stream);
			stream.close();
		}
		catch (Exception e)
		{
			if (cache != null)
				cache.valid = false;
		}
	}

	/**
	 * Times change only for rise types 2 and 1; any other type keeps the computed values. For type
	 * 2, set becomes the culmination time minus 12 hours wrapped into 0 to 24, and rise 0.00001 h
	 * later: culmination 5 gives set 17 and rise 17.00001. For type 1, rise and set both take the
	 * culmination time.
	 */
	private void adjustEventTimes(SkyEvent rise, SkyEvent set, SkyEvent trans)
	{
		double n;
		if (rise.getType() == 2)
		{
			n = trans.getTime() - 12d;
			if (n < 0)
				n += 24d;
			rise.setTime(n + 0.00001d);
		}
		else if (rise.getType() == 1)
		{
			rise.setTime(trans.getTime());				
			n = trans.getTime();
		}
		else
			return;
		set.setTime(n);
	}
	
	/**
	 * Scanning left to right, each negative entry after the first takes its left neighbour's
	 * value, so a run of negatives copies the last non-negative value before it; a negative first
	 * entry stays.
	 */
	private void fixNegativeValues(List<Float> list)
	{			
		for (int i = 1; i < list.size(); i++)
		{
			if (list.get(i) < 0)
				list.set(i, list.get(i - 1));
		}
	}
	
	private float toNormalizedIndex(int index)
	{
		return cache == null ? 0 : index / (float)cache.dayCount;
	}
	
	/**
	 * Shifts hours by 12 so midnight lands mid-chart: hour 0 gives 0.5, 18 gives 0.25, 13 about
	 * 0.042, and 12 gives exactly 1.0 because only values above 24 wrap.
	 */
	private float normalizeHour(float x)
	{
		x += 12;
		if (x > 24)
			x -= 24;
		return x / 24;
	}
}
