/*
 * Computes, for one year at the observer's location, the sun's daily rise, set and transit times
 * and the civil, nautical and astronomical twilight limits. Each value is stored as a fraction of
 * a day in lists of an ObservationState, together with each sample's fraction of the year. update
 * decides whether to recompute. computeCache first tries the serialized cache file; otherwise it
 * runs the day-by-day loop, patches events with fixEventTimes, fills gaps and writes the cache
 * back. normalizeHour and fractionOfYear are shared by the loop and by pointForDate, so stored
 * values and plotted points use the same scales, both depending on midnightCentered.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.graphics.PointF;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.SkyEvent;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;
import com.sollazo.mobileobservatorypro.tools.FileUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.joda.time.DateTimeFieldType;
import org.joda.time.DurationFieldType;

public class YearDataBuilder
{
    private final String cacheFile;
    /**
     * Null until the first update; afterwards it is replaced on each recompute and returned as is
     * by getData.
     */
    private ObservationState data =null;
    private DatePosition date;
    private TextProgressBar progressBar;
    private final int version=1;
    /**
     * sunCalculator uses refraction and gives rise, set, transit and the civil value stored in
     * altitudes; twilightCalculator gives the other twilight start and end events.
     */
    private final SunBody2 sunCalculator = new SunBody2();
    private final SunBody2 twilightCalculator = new SunBody2();
    /**
     * Forces the next update to recompute even for the same day and location.
     */
    private boolean needsRecalc=false;
    private boolean midnightCentered=false;

    public YearDataBuilder(final Context context, final String cacheFile)
    {
        this.cacheFile=FileUtil.getInternalFilePath(context, cacheFile);
        sunCalculator.setUseRefraction(true);
    }

    private void computeCache()
    {
        try
        {
            // A fresh instance comes first, so data is never null past this point even if reading
            // the cache fails.
            data =new ObservationState();
            try
            {
                if (FileUtil.fileExists(cacheFile))
                {
                    final FileInputStream fis = new FileInputStream(cacheFile);
                    final ObjectInputStream ois = new ObjectInputStream(fis);
                    data = ObservationState.read(ois);
                    ois.close();
                    // The cache is reused only when it was completed, was built with the same
                    // centring mode, matches the year, lies within 20 of the location and uses the
                    // same time zone; anything else falls through and rebuilds.
                    if ((data.dirty)&&(data.visible==midnightCentered)&&data.observation.isSameYear(date))
                    {
                        if (data.observation.getGeoLocation().isNear(date.getGeoLocation(),20.0f))
                        {
                            if (data.observation.getZone().getID().equals(date.getZone().getID())) return;
                        }
                    }
                }
            }
            catch (Exception ignored)
            {
            }

            // Reached when the file is missing, unreadable or stale; the old file is removed
            // before rebuilding.
            FileUtil.deleteFile(cacheFile);

            data.clear();
            data.observation=date.copy();
            data.visible=midnightCentered;
            // One more than the days in the year: 366 for a 365-day year, 367 for a leap year.
            data.count=date.getDateTime().dayOfYear().getMaximumValue()+1;
            final DatePosition now=date.copy();
            final int year=date.getField(DateTimeFieldType.year());
            // Midnight-centred charts start one day earlier, on 31 December of the previous year.
            if (midnightCentered) now.setDateTimeFields(year-1, 12, 31, 0, 0, 0);
            else now.setDateTimeFields(year, 1, 1, 0, 0, 0);
            // (int)(count/1.0f)+1 equals count+1, the number of loop passes.
            progressBar.setMax((int)(data.count/1.0f)+1);
            progressBar.setText(R.string.Calculating);
            // The bound is inclusive, so count+1 days are sampled, e.g. 367 entries per list in a
            // 365-day year, with the last at fraction 1.0.
            for (int i=0;i<=data.count;i++)
            {
                final SkyEvent sunRise=sunCalculator.computeRiseEvent(now);
                final SkyEvent sunSet=sunCalculator.computeSetEvent(now);
                final SkyEvent sunTransit=sunCalculator.computeTransitEvent(now);
                final SkyEvent civilTwilightRise=sunCalculator.positionWithAltitudeOffset(now, Math.toRadians(-6.0));
                final SkyEvent astronomicalTwilightStartRise= twilightCalculator.positionWithAltitudeOffset(now, Math.toRadians(-18.0));
                final SkyEvent astronomicalTwilightEndRise= twilightCalculator.settingWithAltitudeOffset(now, Math.toRadians(-18.0));
                final SkyEvent nauticalTwilightStartRise= twilightCalculator.positionWithAltitudeOffset(now, Math.toRadians(-12.0));
                final SkyEvent nauticalTwilightEndRise= twilightCalculator.settingWithAltitudeOffset(now, Math.toRadians(-12.0));
                final SkyEvent civilTwilightStartRise= twilightCalculator.positionWithAltitudeOffset(now, Math.toRadians(-6.0));
                final SkyEvent civilTwilightEndRise= twilightCalculator.settingWithAltitudeOffset(now, Math.toRadians(-6.0));
                // Each pair of start and end events is patched from the day's sunset when the
                // first event's kind is 1 or 2.
                fixEventTimes(sunRise,civilTwilightRise, sunSet);
                fixEventTimes(civilTwilightStartRise,civilTwilightEndRise, sunSet);
                fixEventTimes(nauticalTwilightStartRise,nauticalTwilightEndRise, sunSet);
                fixEventTimes(astronomicalTwilightStartRise,astronomicalTwilightEndRise, sunSet);
                data.distances.add(normalizeHour((float)sunRise.getDegrees()));
                data.sizes.add(normalizeHour((float)sunSet.getDegrees()));
                data.extras.add(normalizeHour((float)sunTransit.getDegrees()));
                data.altitudes.add(normalizeHour((float)civilTwilightRise.getDegrees()));
                data.xCoordinates.add(normalizeHour((float)astronomicalTwilightStartRise.getDegrees()));
                data.angles.add(normalizeHour((float)astronomicalTwilightEndRise.getDegrees()));
                data.yCoordinates.add(normalizeHour((float)nauticalTwilightStartRise.getDegrees()));
                data.brightnesses.add(normalizeHour((float)nauticalTwilightEndRise.getDegrees()));
                data.radii.add(normalizeHour((float)civilTwilightStartRise.getDegrees()));
                data.magnitudes.add(normalizeHour((float)civilTwilightEndRise.getDegrees()));
                // Sample i sits at i/count of the year, from 0 at the first sample to 1 at the
                // last.
                data.azimuths.add(fractionOfYear(i));
                progressBar.advance();
                now.addField(DurationFieldType.days(),1);
            }

            // Negative entries are replaced in order by the previous entry, so a run of negatives
            // takes the last non-negative value; an entry at index 0 is never replaced.
            fillGaps(data.distances);
            fillGaps(data.sizes);
            fillGaps(data.extras);
            fillGaps(data.altitudes);
            fillGaps(data.xCoordinates);
            fillGaps(data.angles);
            fillGaps(data.yCoordinates);
            fillGaps(data.brightnesses);
            fillGaps(data.radii);
            fillGaps(data.magnitudes);

            // Marks the data complete; computeCache reuses a cache file only when this flag was
            // stored as true.
            data.dirty=true;
            final FileOutputStream fos=new FileOutputStream(cacheFile);
            final ObjectOutputStream oos=new ObjectOutputStream(fos);
            data.write(oos);
            oos.close();
        }
        catch (Exception ignored)
        {
            // Any failure, including one while writing the cache, leaves the in-memory data
            // flagged incomplete.
            if (data!=null) data.dirty=false;
        }
    }

    /**
     * For kind 1 the first event moves to 12 hours before sunset, wrapped into 0..24, and the
     * second to the same time: sunset 8.0 gives -4.0, wrapped to 20.0, so 20.00001 and 20.0. For
     * kind 2 both take the sunset time. Other kinds are left unchanged.
     */
    private void fixEventTimes(final SkyEvent sunRise, final SkyEvent civilTwilightRise, final SkyEvent sunSet)
    {
        if (sunRise.getKind()==1)
        {
            double time=sunSet.getDegrees()-12.0;
            if (time<0) time+=24.0;
            sunRise.setDegrees(time+0.00001);
            civilTwilightRise.setDegrees(time);
        }
        else if (sunRise.getKind()==2)
        {
            sunRise.setDegrees(sunSet.getDegrees());
            civilTwilightRise.setDegrees(sunSet.getDegrees());
        }
    }

    private void fillGaps(final List<Float> data)
    {
        for (int i=1;i<data.size();i++)
        {
            if (data.get(i)<0)
            {
                data.set(i,data.get(i-1));
            }
        }
    }

    /**
     * Fraction of the year for sample index sol, e.g. 183/366 = 0.5 in a 365-day year; 0 before
     * any data exists.
     */
    private float fractionOfYear(final int sol)
    {
        if (data!=null) return (float)sol/ data.count;
        return 0;
    }

    /**
     * Turns an hour in 0..24 into a fraction of a day. Midnight-centred mode first shifts by 12
     * hours, so 18:00 gives 6, i.e. 0.25, and noon gives 24, i.e. 1.0; otherwise 18:00 gives 0.75.
     */
    private float normalizeHour(float hour)
    {
        if (midnightCentered)
        {
            hour+=12.0f;
            if (hour>24) hour-=24.0f;
        }
        return hour/24.0f;
    }

    public ObservationState getData()
    {
        return data;
    }

    /**
     * x uses the date's day of year as a sample index and y its decimal hour, both scaled like the
     * stored lists; e.g. day 182 in a 365-day year on a 732-wide chart gives x = 364.
     */
    public PointF pointForDate(final DatePosition date, final float width, final float height)
    {
        return new PointF(width*fractionOfYear(date.getField(DateTimeFieldType.dayOfYear())),height*normalizeHour((float) date.getDecimalHour()));
    }

    /**
     * Takes effect at the next update, which recomputes because needsRecalc is set.
     */
    public void setMidnightCentered(final boolean midnightCentered)
    {
        this.midnightCentered=midnightCentered;
        needsRecalc=true;
    }

    public void setNeedsRecalc(final boolean needs)
    {
        needsRecalc=needs;
    }

    /**
     * Recomputes synchronously on the calling thread, and only when there is no date yet, the day
     * or location changed, or a recalc was requested. A missing progress bar is replaced by a new
     * TextProgressBar because computeCache calls it unconditionally.
     */
    public void update(final Context context, final DatePosition date, final TextProgressBar progressBar)
    {
        if ((this.date==null)||(!this.date.isSameDayAndLocation(date))||needsRecalc)
        {
            this.date =date.copy();
            this.progressBar=progressBar!=null?progressBar:new TextProgressBar(context);
            computeCache();
            needsRecalc=false;
        }
    }
}
