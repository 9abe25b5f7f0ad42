/*
 * Shows the apparent sizes of the Sun, Moon, planets and three fixed reference objects side by
 * side in a grid, with every cell drawn to one shared field of view held in currentFOV.
 * onViewStateRestored builds all the parts: the object list, the three reference objects with
 * hard-coded diameters, the MenuItemList model and the ObjectGridAdapter. It must therefore run
 * before updateItems or updateView. Every redraw goes through updateItems with currentFOV and
 * datePosition. currentFOV changes through the logarithmic seek bar, a ten-step zoom animation
 * started by tapping a cell, and restored instance state, while the time slider moves
 * datePosition.
 */
package com.sollazo.mobileobservatorypro.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.HtmlFormatter;
import com.sollazo.mobileobservatorypro.MenuItemData;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;
import com.sollazo.mobileobservatorypro.astronomy.SolarImageType;
import com.sollazo.mobileobservatorypro.draw.BitmapEffects;
import com.sollazo.mobileobservatorypro.draw.CachedImageLoader;
import com.sollazo.mobileobservatorypro.draw.FrameDialogHelper;
import com.sollazo.mobileobservatorypro.draw.MainMenuEntry;
import com.sollazo.mobileobservatorypro.draw.MenuItemList;
import com.sollazo.mobileobservatorypro.draw.ObserverFactory;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;
import com.sollazo.mobileobservatorypro.draw.TipOfTheDayDialog;
import com.sollazo.mobileobservatorypro.tools.BitmapUtils;
import com.sollazo.mobileobservatorypro.tools.ObjectGridAdapter;

import java.nio.IntBuffer;
import java.util.HashMap;

public class ApparentSizeFragment extends AbstractSubPageFragment implements SharedPreferences.OnSharedPreferenceChangeListener, TimeSliderView.TimeSliderListener
{
	/**
	 * Grid model with 13 cells. Positions 0–9 are the items labelled Sun through Pluto and are
	 * filled from sizeList by position; positions 10–12 are the reference objects. The click
	 * handler and updateItems both rely on this order.
	 */
	private MenuItemList itemModel;
	private ObjectGridAdapter gridAdapter;
	private GridView gridView;
	private Bitmap sunDiameterBitmap, moonDiameterBitmap, marsDiameterBitmap;
	private CelestialObject firstObject, secondObject, thirdObject;
	/**
	 * currentFOV is the common scale for all cells and maps to the seek bar by progress =
	 * -100·ln(FOV). targetFOV is only the end point of a zoom animation.
	 */
	private double currentFOV, targetFOV;
	private SeekBar fovSeekBar;
	private TimeSliderView timeSlider;

	private SkyObjectList sizeList;
	/**
	 * Per-frame multiplier of the zoom, the tenth root of targetFOV/currentFOV, so ten frames land
	 * on the target.
	 */
	private double zoomFactor;
	private Bitmap sunImage;
	private float sunImageWidth;
	/**
	 * Frames are posted 30 ms apart, and maxAnimationSteps fixes an animation at 10 frames.
	 */
	final private long stepDelayMs = 30, animationDurationMs = 300;
	final private int maxAnimationSteps = 10;
	private int animationStep = 0;
	/**
	 * Fixed diameters of the reference cells, keyed by grid positions 10, 11 and 12.
	 * setDiameterItem and the click handler read it for positions above 9. A missing key unboxes
	 * null into a float and throws.
	 */
	final private HashMap<Integer, Float> diameterByIndex = new HashMap<Integer, Float>();
	/**
	 * Always null; passed as the bitmap argument to renderBitmap, as is pixelBuffer.
	 */
	final private Bitmap placeholderBitmap = null;
	private long lastFrameTime = 0, animationStartTime = 0, elapsedTime = 0;
	final private IntBuffer pixelBuffer = null;
	private boolean animating = false;
	/**
	 * Bound to the looper of the thread that constructs the fragment; animation frames run there.
	 */
	private final Handler handler = new Handler();
	private int selectedIndex = 0;

	/**
	 * Fills the reference cell at offset. It looks up the fixed diameter, shrinks b by
	 * diameter/(minSize·3600) and labels the cell with the diameter. Example: diameter 480 with
	 * minSize 0.5 gives a scale of 480/1800 ≈ 0.27.
	 */
	private void setDiameterItem(Bitmap b, float minSize, int offset)
	{
		float apparentDiameter = diameterByIndex.get(offset);
		String str = HtmlFormatter.angle(apparentDiameter / 3600.0, 2).toString();
		float scale = (float) (apparentDiameter / (minSize * 3600.0));
		final Bitmap bitmap = BitmapEffects.shrinkBitmap(b, scale);
		itemModel.setDrawable(offset, new BitmapDrawable(getContext().getResources(), bitmap));
		itemModel.setItemLabel(offset, getContext().getString(com.sollazo.mobileobservatorypro.R.string.Diameter) + " " + str);
		gridAdapter.updateItem(itemModel, offset);
	}

	/**
	 * Returns null until loadSunImage has stored a photo, so the Sun cell is empty until the
	 * download finishes. Otherwise it scales by getRadius()/(minSize·3600), the same rule
	 * setDiameterItem uses, so the Sun stays in proportion with the other cells.
	 */
	private Bitmap scaledSunBitmap(CelestialObject sizeItem, double minSize)
	{
		if (sunImage == null)
			return null;

		float scale = (float) (sizeItem.getRadius() / (minSize * 3600.0));
		return BitmapEffects.shrinkBitmap(sunImage, scale);
	}

	private void loadSunImage()
	{
		// Any exception while setting up the loader is swallowed, which leaves sunImage null and
		// the Sun cell without a photo.
		try
		{
			CachedImageLoader loader = new CachedImageLoader(getContext());
			loader.setMaxAgeHours(1.0f);
			loader.setImageSource(
					SolarImageType.SDOVisible);
			loader.setTargetSize(256);

			loader.retrieveImageWithProgress(null, true, new CachedImageLoader.OnImageReadyListener()
			{
				@Override
				public void onImageReady(String localPath)
				{
					if (localPath != null)
					{
						sunImage = BitmapFactory.decodeFile(localPath);
						sunImage = BitmapEffects.cropToCircle(sunImage, 120.0f);
						sunImageWidth = (float) (sunImage.getWidth() * 1.0);
						// The callback arrives later, so the first list item is prepared again for
						// the current datePosition before its radius drives the scale. Only the
						// cell at the superclass's ordinal is then redrawn.
						sizeList.get(0).onPrepare(datePosition);
						itemModel.setDrawable(ordinal, new BitmapDrawable(
								getContext().getResources(), scaledSunBitmap(sizeList.get(0), currentFOV)));
						gridAdapter.updateItem(itemModel, ordinal);
					}
				}
			});
		}
		catch (Exception e)
		{
		}
	}

	private void initTitle(Context cc)
	{
		super.initFromResources(cc, "ApparentSizeFragment",
				com.sollazo.mobileobservatorypro.R.drawable.ic_tab_menu,
				com.sollazo.mobileobservatorypro.R.string.ApparentSizes, -1);
		// Marks the fragment as top level, so createAddToMenuEntry returns an entry instead of
		// null.
		isSubFragment = false;
	}

	public static ApparentSizeFragment newInstance(Context cc)
	{
		final Bundle args = new Bundle();
		final ApparentSizeFragment f = new ApparentSizeFragment();
		// The arguments bundle stays empty; the title is set on the instance and is not carried in
		// the arguments.
		f.setArguments(args);
		f.initTitle(cc);
		return f;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences pref, String key)
	{
	}

	/**
	 * Redraws every cell for date at scale minSize. Each sizeList item is prepared for date and
	 * gets its bitmap: the Sun photo for index 0, or a 200×200 render for the others. It also gets
	 * a label formatted from getRadius()/3600. The three reference cells then take the next three
	 * indices, so they land on keys 10–12 only when sizeList has ten entries.
	 */
	private void updateItems(DatePosition date, double minSize)
	{
		int i = 0;

		for (CelestialObject sizeItem : sizeList)
		{
			sizeItem.onPrepare(date);
			Bitmap bitmap;
			if (i == 0)
				bitmap = scaledSunBitmap(sizeItem, minSize);
			else
				bitmap = sizeItem.renderBitmap(getContext(), date,
						placeholderBitmap,
						pixelBuffer, 200, 200, (float) minSize, 1.0f, true,
						false);
			itemModel.setDrawable(i, new BitmapDrawable(getContext().getResources(), bitmap));

			String str = HtmlFormatter.angle(sizeItem.getRadius() / 3600.0, 2).toString();
			itemModel.setItemLabel(i, getContext().getString(com.sollazo.mobileobservatorypro.R.string.Diameter) + " " + str);
			// The post-increment keeps i equal to the number of items drawn, which becomes the
			// first reference offset after the loop.
			gridAdapter.updateItem(itemModel, i++);
		}
		// The order sun, mars, moon bitmaps here matches itemModel's order first, third, second
		// object and their diameterByIndex keys 10, 11, 12.
		setDiameterItem(sunDiameterBitmap, (float) minSize, i++);
		setDiameterItem(marsDiameterBitmap, (float) minSize, i++);
		setDiameterItem(moonDiameterBitmap, (float) minSize, i++);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(com.sollazo.mobileobservatorypro.R.menu.apparent_diameters_menu, menu);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		preferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		final float density = getContext().getResources().getDisplayMetrics().density;
		final View v = inflater.inflate(
				com.sollazo.mobileobservatorypro.R.layout.apparent_size_layout, null);

		// Views are only looked up here; the seek bar, grid and slider are wired in
		// onViewStateRestored, once these fields exist.
		gridView = (GridView) v.findViewById(com.sollazo.mobileobservatorypro.R.id.GridView01);
		fovSeekBar = (SeekBar) v.findViewById(com.sollazo.mobileobservatorypro.R.id.seekBar);
		timeSlider = (TimeSliderView) v.findViewById(
				com.sollazo.mobileobservatorypro.R.id.timeSliderView);

		setHasOptionsMenu(true);
		return v;
	}

	@Override
	public void onDestroy()
	{
		itemModel.clearClickListeners();
		super.onDestroy();
	}

	@Override
	public void updateView(DatePosition datePosition, boolean forceUpdate)
	{
		super.updateView(datePosition, forceUpdate);
		// Time changes keep the current zoom because the redraw uses currentFOV.
		updateItems(datePosition, currentFOV);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			case com.sollazo.mobileobservatorypro.R.id.Help:
				LayoutInflater inflater = LayoutInflater.from(getContext());
				final View textView = inflater.inflate(
						com.sollazo.mobileobservatorypro.R.layout.simple_text_view, null);
				((TextView) textView.findViewById(com.sollazo.mobileobservatorypro.R.id.textView))
						.setText(com.sollazo.mobileobservatorypro.R.string.ApparentSizesHelp);
				FrameDialogHelper.showInFrameDialog(getContext(), textView);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		// Undoes onResume's attach and listener registration, so drag callbacks stop while the
		// fragment is paused.
		timeSlider.detach();
		timeSlider.removeListener(this);
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		model.setLive(true, false);
		timeSlider.attach();
		timeSlider.addListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Read back in onViewStateRestored, so recreation keeps the zoom level.
		outState.putDouble("currentFOV", currentFOV);
	}

	@Override
	protected MenuItemData createAddToMenuEntry()
	{
		if (isSubFragment)
			return null;
		return ObserverFactory.create(getContext(), MainMenuEntry.ApparentDiameters);
	}

	/**
	 * One animation frame. It multiplies currentFOV by zoomFactor, moves the seek bar to match and
	 * redraws, then reposts itself while animationStep is below 9. Starting from step 0, frames
	 * run for steps 0 to 9, giving ten multiplications, so currentFOV ends at targetFOV up to
	 * rounding. Example: zooming from 0.5 to 0.05 uses zoomFactor 0.1^0.1 ≈ 0.794.
	 */
	final private Runnable animationRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Drops any other pending post of this runnable, so a tap during an animation still
			// leaves a single chain of frames.
			handler.removeCallbacks(animationRunnable);
			final long elapsed = System.currentTimeMillis() - animationStartTime;
			lastFrameTime = System.currentTimeMillis();
			currentFOV *= zoomFactor;
			// A programmatic setProgress reports fromUser as false, so the seek bar listener does
			// not redraw a second time.
			fovSeekBar.setProgress((int) (-100 * Math.log(currentFOV)));
			updateItems(datePosition, currentFOV);
			if (animating && animationStep < maxAnimationSteps - 1)
			{
				handler.postDelayed(animationRunnable, stepDelayMs);
			}
			else
				animating = false;
			animationStep += 1;
		}

	};

	@Override
	public void onViewStateRestored(Bundle savedInstanceState)
	{
		super.onViewStateRestored(savedInstanceState);

		// datePosition starts from a copy of the model's date. onDrag moves it, and onTouchUp
		// pushes it to the model.
		datePosition = model.getDateTime().copy();

		// With max 1000 and FOV = exp(-progress/100), the bar covers FOV from 1 down to exp(-10) ≈
		// 4.5e-5.
		fovSeekBar.setMax(1000);
		loadSunImage();

		fovSeekBar.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener()
				{

					@Override
					public void onStopTrackingTouch(SeekBar seekBar)
					{
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar)
					{
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
												  boolean fromUser)
					{
						// Only user drags are handled, which ignores the animation's own
						// setProgress calls.
						if (fromUser)
						{
							// Inverse of the progress mapping. Example: progress 230 gives
							// exp(-2.3) ≈ 0.10.
							currentFOV = Math.exp(-progress / 100.0);
							updateItems(datePosition, currentFOV);
						}
					}
				});

		sizeList = ObjectCoordinatesManager.getInstance(getContext(), datePosition).createObjectTypes(
				getContext());

		firstObject = ObjectFactory.createFromId(getContext(), "ID50DeepSky0,1", datePosition);
		sunDiameterBitmap = BitmapUtils.decodeResource(getContext().getResources(),
				firstObject.getStringIdFor(datePosition, getContext()));
		// Diameters are keyed by the grid positions where updateItems draws each reference cell:
		// first object at 10, second at 12, third at 11. This matches the addItemWithTitle order
		// below.
		diameterByIndex.put(10, 480.0f);

		secondObject = ObjectFactory.createFromId(getContext(), "ID50DeepSky0,31", datePosition);
		moonDiameterBitmap = BitmapUtils.decodeResource(getContext().getResources(),
				secondObject.getStringIdFor(datePosition, getContext()));
		diameterByIndex.put(12, 60.0f * 300.0f);

		thirdObject = ObjectFactory.createFromId(getContext(), "ID50DeepSky0,13", datePosition);
		marsDiameterBitmap = BitmapUtils.decodeResource(getContext().getResources(),
				thirdObject.getStringIdFor(datePosition, getContext()));
		diameterByIndex.put(11, 60.0f * 60.0f);

		itemModel = new MenuItemList(getContext(), null);
		itemModel.addItem(com.sollazo.mobileobservatorypro.R.drawable.elongation_180,
				com.sollazo.mobileobservatorypro.R.string.Sun, -1, 0, "Moon", null);
		itemModel.addItem(com.sollazo.mobileobservatorypro.R.drawable.elongation_180,
				com.sollazo.mobileobservatorypro.R.string.Moon, -1, 0, "Moon", null);
		// in the order of sizeList (createObjectTypes): Mars, Venus, Mercury
		itemModel.addItem(com.sollazo.mobileobservatorypro.R.drawable.elongation_180,
				com.sollazo.mobileobservatorypro.R.string.Mars, -1, 0, "Moon", null);
		itemModel.addItem(com.sollazo.mobileobservatorypro.R.drawable.elongation_180,
				com.sollazo.mobileobservatorypro.R.string.Venus, -1, 0, "Moon", null);
		itemModel.addItem(com.sollazo.mobileobservatorypro.R.drawable.elongation_180,
				com.sollazo.mobileobservatorypro.R.string.Mercury, -1, 0, "Moon", null);
		itemModel.addItem(com.sollazo.mobileobservatorypro.R.drawable.elongation_180,
				com.sollazo.mobileobservatorypro.R.string.Jupiter, -1, 0, "Moon", null);
		itemModel.addItem(com.sollazo.mobileobservatorypro.R.drawable.elongation_180,
				com.sollazo.mobileobservatorypro.R.string.Saturn, -1, 0, "Moon", null);
		itemModel.addItem(com.sollazo.mobileobservatorypro.R.drawable.elongation_180,
				com.sollazo.mobileobservatorypro.R.string.Uranus, -1, 0, "Moon", null);
		itemModel.addItem(com.sollazo.mobileobservatorypro.R.drawable.elongation_180,
				com.sollazo.mobileobservatorypro.R.string.Neptune, -1, 0, "Moon", null);
		itemModel.addItem(com.sollazo.mobileobservatorypro.R.drawable.elongation_180,
				com.sollazo.mobileobservatorypro.R.string.Pluto, -1, 0, "Moon", null);
		itemModel.addItemWithTitle(com.sollazo.mobileobservatorypro.R.drawable.elongation_180,
				firstObject.getDisplayName(getContext()), -1, 0, "Moon", null);
		itemModel.addItemWithTitle(com.sollazo.mobileobservatorypro.R.drawable.elongation_180,
				thirdObject.getDisplayName(getContext()), -1, 0, "Moon", null);
		itemModel.addItemWithTitle(com.sollazo.mobileobservatorypro.R.drawable.elongation_180,
				secondObject.getDisplayName(getContext()), -1, 0, "Moon", null);

		gridAdapter = new ObjectGridAdapter(getContext(), itemModel, gridView,
				com.sollazo.mobileobservatorypro.R.layout.menu_item_apparent_diameter);
		gridAdapter.setAutoResize(true);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// Positions above 9 zoom to the fixed diameter/3600. Other positions zoom to the
				// object's radius/3600 with a 10% margin, after preparing the object for
				// datePosition.
				if (position > 9)
				{
					final float radius = diameterByIndex.get(position);
					targetFOV = radius / 3600.0;
				}
				else
				{
					sizeList.get(position).onPrepare(datePosition);
					targetFOV = (float) (sizeList.get(position).getRadius() / 3600.0) * 1.1f;
					// Positions 5 and 6 get fixed extra factors on top of the margin, widening
					// their frame.
					if (position == 5)
						targetFOV *= 1.0713740587234497;
					else if (position == 6)
						targetFOV *= 2.5;
				}

				// An exact match skips the animation, which would otherwise use a zoomFactor of 1.
				if (targetFOV == currentFOV)
				{
					animating = false;
					return;
				}

				// zoomFactor is computed from currentFOV at tap time, so a tap during an animation
				// starts a fresh ten-frame zoom from wherever the view is.
				animationStep = 0;
				selectedIndex = position;
				animationStartTime = System.currentTimeMillis();
				lastFrameTime = System.currentTimeMillis();
				elapsedTime = 0;
				animating = true;
				zoomFactor = Math.pow(targetFOV / currentFOV, 1.0 / maxAnimationSteps);
				handler.post(animationRunnable);
			}
		}
		);

		// A restored FOV takes priority. Otherwise the view starts framed on sizeList's first item
		// with a 10% margin.
		if (savedInstanceState != null)
			currentFOV = savedInstanceState.getDouble("currentFOV");
		else
		{
			sizeList.get(0).onPrepare(model.getDateTime());
			currentFOV = (float) (sizeList.get(0).getRadius() / 3600.0) * 1.1f;
		}
		// Brings the seek bar into line with the starting FOV; a value outside 0..1000 is clamped
		// by SeekBar.
		fovSeekBar.setProgress((int) (-100 * Math.log(currentFOV)));

		timeSlider.setModelController(model);
		timeSlider.setPreferenceKey("preferenceTimeSliderViewTimeStepApparentSizes");

		// The cast requires the fragment's context to be an AppCompatActivity; any other context
		// throws ClassCastException.
		TipOfTheDayDialog.newInstance(com.sollazo.mobileobservatorypro.R.string.ApparentSizes,
						com.sollazo.mobileobservatorypro.R.string.ApparentSizesQuickHelp,
						"ApparentSizes")
				.showIfNeeded(((androidx.appcompat.app.AppCompatActivity) getContext()).getSupportFragmentManager(), "ApparentSizes", getContext(),
						"ApparentSizes");
	}

	/**
	 * delta 0 to 3 scales the drag by 1/10000, 1/1000, 1/100 or 1/10, and other values leave it
	 * unscaled. The result is added as hours. Example: delta 2 with 30 adds 0.3 hours. The view is
	 * redrawn without forcing.
	 */
	@Override
	public DatePosition onDrag(float modeMinuteDelta, int delta, float lowVelocity)
	{
		switch (delta)
		{
			case 0:
				modeMinuteDelta *= (1.0f / 10000.0f);
				break;
			case 1:
				modeMinuteDelta *= (1.0f / 1000.0f);
				break;
			case 2:
				modeMinuteDelta *= (1.0f / 100.0f);
				break;
			case 3:
				modeMinuteDelta *= (1.0f / 10.0f);
				break;
		}
		datePosition.addHours(modeMinuteDelta);
		updateView(datePosition, false);

		return datePosition;
	}

	@Override
	public void onTouchDown()
	{
		// Each drag starts from the model's current date rather than from the last dragged value.
		datePosition = model.getDateTime();
	}

	@Override
	public void onTouchUp(Context cc)
	{
		// Commits the dragged date to the model, then redraws at the current FOV.
		model.updateDate(cc, datePosition, false, false);
		updateView(datePosition, false);
	}
}
