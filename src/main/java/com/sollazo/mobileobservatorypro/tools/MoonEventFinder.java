/*
 * Searches roughly a day of Jupiter moon positions for eclipses, transits, shadow transits,
 * occultations, pairwise moon conjunctions, red spot crossings and moments when all moons lie on
 * one side. startLoading runs LoadEventsTask, which clears the list and shows progress bars on the
 * UI thread, then calls findEvents in the background and hands the sorted result to the list
 * adapter. findEvents lays down a coarse grid of minute-indexed samples every 20 minutes and tests
 * each adjacent pair for a state change per event type and moon. bisectEvent then narrows each
 * change down to one minute, computing missing samples on demand. The sample arrays and mCalc are
 * instance state reused by every search.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CachedRender;
import com.sollazo.mobileobservatorypro.astronomy.CelestialEvent;
import com.sollazo.mobileobservatorypro.astronomy.ParallelSorter;
import com.sollazo.mobileobservatorypro.astronomy.SatelliteBase;
import com.sollazo.mobileobservatorypro.draw.MoonEventsView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DurationFieldType;

public class MoonEventFinder
{
	public enum EventType
	{
		EclipseEnd, EclipseStart, RedSpot, ShadowTransitStart, ShadowTransitEnd, TransitStart, TransitEnd, OccultationStart, OccultationEnd, MoonConjunction, AllWest, AllEast
	}

	/**
	 * Slot i holds the time start + (i - 40) minutes, so 1500 slots run from 40 minutes before the
	 * start to 1459 minutes after it.
	 */
	private final int sampleCount = 1500;
	/**
	 * Coarse grid spacing in slots, which are minutes; bisectEvent also compares against it to
	 * tell top-level calls from refined ones.
	 */
	private final int stepSize = 20;
	private LoadEventsTask mTask;
	private DatePosition mTime;
	private final Animation mAnimSlideDown;
	private final Animation mAnimSlideUp;
	private final EventListAdapter mAdapter;
	private final SatelliteBase mCalc;
	private final CachedRender mMoonData;
	private volatile boolean mCancelled = false;

	public MoonEventFinder(Context context, MoonEventsView view, SatelliteBase calc, CachedRender moonData)
	{
		// The list view's adapter must be an EventListAdapter, or the cast fails.
		mAdapter = (EventListAdapter) view.getListView().getAdapter();
		mCalc = calc;
		mMoonData = moonData;
		mProgressBarBottom = view.getEphemerisInformationSectionViewBottom().getProgressBar();
		mProgressBarTop = view.getEphemerisInformationSectionViewTop().getProgressBar();
		mAnimSlideDown = AnimationUtils.loadAnimation(context, R.anim.bottom_down);
		mAnimSlideUp = AnimationUtils.loadAnimation(context, R.anim.bottom_up);
	}

	/**
	 * Fills a slot on demand. Slot index maps to mTime plus index - 40 minutes, matching
	 * initSamples, and slots already filled are reused.
	 */
	private void computeSample(int index)
	{
		if (mSamples[index] == null)
		{
			DatePosition dt = mTime.copy();
			dt.addField(DurationFieldType.minutes(), index - 40);
			mCalc.computePosition(dt, false);
			CelestialEvent solData = mCalc.getBody();
			mSamples[index] = dt.copy();
			mSampleData[index] = solData.copy();
		}
	}

	/**
	 * Maps an event type to its display object. moon1 selects the moon frame and moon2 is read
	 * only for conjunctions; the all-west and all-east events always use frame 0. Validity comes
	 * from the sample at the event time.
	 */
	private EventDisplay createEvent(EventType eventType, DatePosition time, CelestialEvent data, int moon1, int moon2)
	{
		switch (eventType)
		{
			case EclipseStart:
				return new JupiterEclipseInfo(mMoonData.getFrame(moon1), time, EventDisplay.Position.Start, data.isValid());
			case EclipseEnd:
				return new JupiterEclipseInfo(mMoonData.getFrame(moon1), time, EventDisplay.Position.End, data.isValid());
			case RedSpot:
				return new GreatRedSpotInfo(time, data.isValid());
			case ShadowTransitStart:
				return new JupiterShadowInfo(mMoonData.getFrame(moon1), time, EventDisplay.Position.Start, data.isValid());
			case ShadowTransitEnd:
				return new JupiterShadowInfo(mMoonData.getFrame(moon1), time, EventDisplay.Position.End, data.isValid());
			case TransitStart:
				return new JupiterTransitInfo(mMoonData.getFrame(moon1), time, EventDisplay.Position.Start, data.isValid());
			case TransitEnd:
				return new JupiterTransitInfo(mMoonData.getFrame(moon1), time, EventDisplay.Position.End, data.isValid());
			case OccultationStart:
				return new JupiterOccultationInfo(mMoonData.getFrame(moon1), time, EventDisplay.Position.Start, data.isValid());
			case OccultationEnd:
				return new JupiterOccultationInfo(mMoonData.getFrame(moon1), time, EventDisplay.Position.End, data.isValid());
			case MoonConjunction:
				return new MoonConjunctionInfo(mMoonData.getFrame(moon1), mMoonData.getFrame(moon2), time, data.isValid());
			case AllWest:
				return new JupiterMoonsEvent(mMoonData.getFrame(0), time, EventDisplay.Position.AllWest, data.isValid());
			case AllEast:
				return new JupiterMoonsEvent(mMoonData.getFrame(0), time, EventDisplay.Position.AllEast, data.isValid());
			default:
				return null;
		}
	}

	/**
	 * Each case compares the earlier sample data0 with the later data1 and is true only for a
	 * change in the stated direction.
	 */
	private boolean isEventCrossed(EventType eventType, CelestialEvent data0, CelestialEvent data1, int moon1, int moon2)
	{
		switch (eventType)
		{
			case EclipseStart:
				// Eclipse start requires the moon not to be occulted in the earlier sample, and
				// eclipse end requires it not to be occulted in the later one. The occultation
				// cases apply the same rule with eclipsed.
				return !data0.eclipsed.get(moon1) && data1.eclipsed.get(moon1) && !data0.occulted.get(moon1);
			case EclipseEnd:
				return data0.eclipsed.get(moon1) && !data1.eclipsed.get(moon1) && !data1.occulted.get(moon1);
			case RedSpot:
				// The offset goes from positive to zero or below, e.g. 0.3 then -0.1.
				return data0.getRedSpotOffset() > 0 && data1.getRedSpotOffset() <= 0;
			case ShadowTransitStart:
				return !data0.shadowTransiting.get(moon1) && data1.shadowTransiting.get(moon1);
			case ShadowTransitEnd:
				return data0.shadowTransiting.get(moon1) && !data1.shadowTransiting.get(moon1);
			case TransitStart:
				return !data0.transiting.get(moon1) && data1.transiting.get(moon1);
			case TransitEnd:
				return data0.transiting.get(moon1) && !data1.transiting.get(moon1);
			case OccultationStart:
				return !data0.occulted.get(moon1) && data1.occulted.get(moon1) && !data0.eclipsed.get(moon1);
			case OccultationEnd:
				return data0.occulted.get(moon1) && !data1.occulted.get(moon1) && !data1.eclipsed.get(moon1);
			case MoonConjunction:
				// Counts only when neither moon is occulted or eclipsed in the earlier sample and
				// their x order swaps or meets. For example, moon1 at -1 and moon2 at 0.5, then
				// moon1 at 0.7 and moon2 at 0.5, is a crossing.
				if (!data0.occulted.get(moon1) && !data0.occulted.get(moon2) && !data0.eclipsed.get(moon1) && !data0.eclipsed.get(moon2))
				{
					if (data0.positions.get(moon1).x < data0.positions.get(moon2).x && data1.positions.get(moon1).x >= data1.positions.get(moon2).x)
						return true;
					if (data0.positions.get(moon1).x > data0.positions.get(moon2).x && data1.positions.get(moon1).x <= data1.positions.get(moon2).x)
						return true;
				}
				return false;
			case AllWest:
				{
					boolean allWest1 = true;
					boolean allWest2 = true;
					for (int moon = 0; moon < mMoonData.getFrameCount(); moon++)
					{
						// All-west means every moon has x above 2.0. It fires when that becomes
						// true between the two samples, not while it stays true.
						allWest1 &= data0.positions.get(moon).x > 2.0F ? true : false;
						allWest2 &= data1.positions.get(moon).x > 2.0F ? true : false;
					}
					if (!allWest1 & allWest2)
						return true;
					return false;
				}
			case AllEast:
				{
					boolean allEast1 = true;
					boolean allEast2 = true;
					for (int moon = 0; moon < mMoonData.getFrameCount(); moon++)
					{
						// Mirror of the west test, with x below -2.0.
						allEast1 &= data0.positions.get(moon).x < -2.0F ? true : false;
						allEast2 &= data1.positions.get(moon).x < -2.0F ? true : false;
					}
					if (!allEast1 & allEast2)
						return true;
					return false;
				}
		}
		return false;
	}

	private ArrayList<EventDisplay> findEvents(DatePosition time)
	{
		ArrayList<EventDisplay> events = new ArrayList<EventDisplay>();
		initSamples(time);
		// The first pair checked is slots 20 and 40 and the last is 1460 and 1480; slot 40 is the
		// start time itself.
		for (int index = 40; index < sampleCount; index += stepSize)
		{
			// moon2 is read only for conjunctions; for other types it holds whatever value the
			// loops left.
			int moon1 = 0, moon2 = 0;
			bisectEvent(EventType.RedSpot, events, index, stepSize, moon1, moon2);
			bisectEvent(EventType.AllEast, events, index, stepSize, moon1, moon2);
			bisectEvent(EventType.AllWest, events, index, stepSize, moon1, moon2);
			for (moon1 = 0; moon1 < mMoonData.getFrameCount(); moon1++)
			{
				bisectEvent(EventType.EclipseEnd, events, index, stepSize, moon1, moon2);
				bisectEvent(EventType.EclipseStart, events, index, stepSize, moon1, moon2);
				bisectEvent(EventType.ShadowTransitStart, events, index, stepSize, moon1, moon2);
				bisectEvent(EventType.ShadowTransitEnd, events, index, stepSize, moon1, moon2);
				bisectEvent(EventType.TransitStart, events, index, stepSize, moon1, moon2);
				bisectEvent(EventType.TransitEnd, events, index, stepSize, moon1, moon2);
				bisectEvent(EventType.OccultationStart, events, index, stepSize, moon1, moon2);
				bisectEvent(EventType.OccultationEnd, events, index, stepSize, moon1, moon2);
				for (moon2 = moon1 + 1; moon2 < mMoonData.getFrameCount(); moon2++)
					bisectEvent(EventType.MoonConjunction, events, index, stepSize, moon1, moon2);
			}
		}
		// Events come out grouped by window and type, not in time order, so they are sorted by
		// time in seconds. The times list is passed to sortPairs together with the events.
		List<Double> times = new ArrayList<Double>();
		for (EventDisplay event : events)
			times.add(event.getObserver().getDateTime().getMillis() / 1000.0);
		ParallelSorter.sortPairs(times, events);
		return events;
	}

	// Narrows a state change between two samples down to single-step resolution.
	private void bisectEvent(EventType eventType, ArrayList<EventDisplay> events, int index, int step, int moon1, int moon2)
	{
		// Each call checks the pair (index - step, index). If window 40..60 has a crossing, the
		// call recurses on index 40 with step 10, checking 30..40. At a refined step, a pair
		// without a crossing slides forward by that step, here to 50, checking 40..50. Halving
		// goes 10, 5, 2, 1, until a one-minute pair with a crossing records the event at its later
		// slot.
		int prev = index - step;
		// This bound also stops forward slides that run past the last slot.
		if (prev >= 0 && index < sampleCount)
		{
			computeSample(index);
			computeSample(prev);
			if (isEventCrossed(eventType, mSampleData[prev], mSampleData[index], moon1, moon2))
			{
				if (step <= 1)
				{
					EventDisplay moonEvent = createEvent(eventType, mSamples[index].copy(), mSampleData[index].copy(), moon1, moon2);
					events.add(moonEvent);
				}
				else
					bisectEvent(eventType, events, prev, step / 2, moon1, moon2);
			}
			else
			{
				// At the top level, where step equals stepSize, a pair without a crossing ends the
				// search; only refined calls slide forward.
				if (step < stepSize)
					bisectEvent(eventType, events, index + step, step, moon1, moon2);
			}
		}
	}

	private final DatePosition[] mSamples = new DatePosition[sampleCount];
	private final CelestialEvent[] mSampleData = new CelestialEvent[sampleCount];

	/**
	 * Clears every slot, then computes grid slots 0, 20, 40 and so on directly by advancing one
	 * DatePosition by stepSize minutes. Copies are stored because dt keeps changing, and the other
	 * slots stay null until computeSample needs them.
	 */
	private void initSamples(DatePosition time)
	{
		for (int index = 0; index < sampleCount; index++)
		{
			mSamples[index] = null;
			mSampleData[index] = null;
		}
		DatePosition dt = time.copy();
		dt.addField(DurationFieldType.minutes(), -40);
		for (int index = 0; index < sampleCount; index += stepSize)
		{
			mCalc.computePosition(dt, false);
			CelestialEvent solData = mCalc.getBody();
			mSamples[index] = dt.copy();
			mSampleData[index] = solData.copy();
			dt.addField(DurationFieldType.minutes(), stepSize);
		}
	}

	/**
	 * Runs findEvents off the UI thread, using mTime as set by startLoading.
	 */
	private class LoadEventsTask extends AsyncTask<Void, Void, ArrayList<EventDisplay>>
	{
		private LoadEventsTask(DatePosition time)
		{
		}

		@Override
		protected ArrayList<EventDisplay> doInBackground(Void... arg0)
		{
			return findEvents(mTime);
		}

		@Override
		protected void onCancelled()
		{
			mCancelled = true;
		}

		@Override
		protected void onPostExecute(ArrayList<EventDisplay> events)
		{
			// The top bar is hidden together with the bottom one whenever the bottom bar exists.
			if (mProgressBarBottom != null)
			{
				mProgressBarBottom.setVisibility(View.GONE);
				mProgressBarTop.setVisibility(View.GONE);
			}
			// A cancelled task adds nothing to the adapter.
			if (!isCancelled() && events != null)
			{
				final ArrayList<EventDisplay> data = new ArrayList<EventDisplay>(events);
				for (EventDisplay event : data)
					mAdapter.add(event);
				mAdapter.update();
			}
		}

		@Override
		protected void onPreExecute()
		{
			// Runs on the UI thread before the search starts, so the list is emptied as soon as
			// loading begins.
			mAdapter.clear();
			mCancelled = false;
			if (mProgressBarBottom != null)
			{
				mProgressBarBottom.setIndeterminate(true);
				mProgressBarBottom.setVisibility(View.VISIBLE);
				mProgressBarTop.setIndeterminate(true);
				mProgressBarTop.setVisibility(View.VISIBLE);
			}
		}
	}

	public void startLoading(DatePosition time)
	{
		// Any running task is cancelled before a new one starts; cancel(true) also asks for its
		// background thread to be interrupted.
		if (mTask != null)
			mTask.cancel(true);
		mTime = time;
		mTask = new LoadEventsTask(time);
		mTask.execute();
	}

	private final ProgressBar mProgressBarBottom;
	private final ProgressBar mProgressBarTop;
}
