/*
 * Holds one object's event curves for a year as parallel float lists, with the date and day count
 * they were built for, and stores them in an object stream. writeTo and readFrom use one fixed
 * field order, so the two must change together, and a record that reads through completely comes
 * back marked valid. resample builds a rescaled instance for drawing, and copy wraps the same
 * lists in a new object.
 */
package com.sollazo.mobileobservatorypro.draw;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.tools.FileUtil;
import com.sollazo.mobileobservatorypro.tools.FloatListScaler;

// per-day event times of one object over a year
public class CachedChartData
{
	public DatePosition date;
	public final String objectId;
		
	// Float normalized 0 - 1
	public List<Float> startValues = new ArrayList<Float>();
	public List<Float> midValues = new ArrayList<Float>();			
	public List<Float> endValues = new ArrayList<Float>();
	
	/**
	 * Day positions, one per entry of the three value lists; CachedDataLoader fills them as day /
	 * dayCount, so they run from 0 to 1.
	 */
	public List<Float> indices = new ArrayList<Float>();
	/**
	 * False until the lists are filled; readFrom sets it true for any record it reads completely,
	 * and clear resets it.
	 */
	public boolean valid = false;
	public int dayCount;

	public CachedChartData(String _objectId)
	{
		objectId = _objectId;
	}
	
	private CachedChartData(String _objectId, DatePosition _date, List<Float> _indices, List<Float> _startValues, List<Float> _midValues, List<Float> _endValues, int _dayCount, boolean _valid)
	{
		date = _date;
		objectId = _objectId;
		indices = _indices;
		startValues = _startValues;
		midValues = _midValues;
		endValues = _endValues;
		dayCount = _dayCount;
		valid = _valid;						
	}

    // read from file
    public static CachedChartData readFrom(ObjectInputStream _stream) {
        // Reads fields in the order writeTo writes them and returns null, never a partial object,
        // on any IOException, so callers must check for null.
        try {
            String objectId = _stream.readUTF();
            DatePosition date = DatePosition.readFromStream(_stream);
            int dayCount = _stream.readInt();
            List<Float> indices = FileUtil.readFloatList(_stream);
                List<Float> startValues = FileUtil.readFloatList(_stream);
                List<Float> midValues = FileUtil.readFloatList(_stream);
                List<Float> endValues = FileUtil.readFloatList(_stream);
                return new CachedChartData(objectId, date, indices, startValues, midValues, endValues, dayCount, true);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The new instance refers to the same four lists, so clearing or filling one also changes the
     * other.
     */
    CachedChartData copy()
    {
        return new CachedChartData(objectId, date, indices, startValues, midValues, endValues, dayCount, valid);
    }

    public void clear()
	{
		indices.clear();
		startValues.clear();
		midValues.clear();
		endValues.clear();
		valid = false;
	}
	
	/**
	 * Indices are scaled by the horizontal factor and the three value lists by the vertical one;
	 * if any scaling throws, this unscaled instance is returned instead.
	 */
	public CachedChartData resample(float amountIndicesPerViewportWidth, float amountNormalizedValuesPerView)
	{
		try
		{
			return new CachedChartData(objectId, date,
					                   FloatListScaler.scale(indices, amountIndicesPerViewportWidth),
					                   FloatListScaler.scale(startValues, amountNormalizedValuesPerView),
					                   FloatListScaler.scale(midValues, amountNormalizedValuesPerView),
					                   FloatListScaler.scale(endValues, amountNormalizedValuesPerView),
					                   dayCount, valid);
		}
		catch (Exception e)
		{
			return this;
		}
	}
		
	/**
	 * Writes objectId, date, dayCount and then the four lists, matching readFrom; valid is not
	 * written because readFrom sets it. date must be set first, since it is written
	 * unconditionally.
	 */
	public void writeTo(ObjectOutputStream _stream)
	{
		try
		{
			_stream.writeUTF(objectId);
			date.writeToStream(_stream);
			_stream.writeInt(dayCount);
			FileUtil.writeFloatList(indices, _stream);
			FileUtil.writeFloatList(startValues, _stream);
			FileUtil.writeFloatList(midValues, _stream);
			FileUtil.writeFloatList(endValues, _stream);
		}
		catch (IOException e)
		{
		}
	}
}
