/*
 * Presents a sub-page with a live sun data view above a grid of solar tiles; some tiles show
 * downloaded images and others open web pages. onCreateView inflates the layout and builds the
 * grid and its adapter. updateView then starts one CachedImageLoader per image tile, and each
 * loader swaps its placeholder for the fetched bitmap and wires a tap that opens the full image.
 * The loaders are kept in loadedImages so that onPause can cancel them while also stopping the sun
 * data view. Grid positions are fixed by the order in which tiles are added.
 */
package com.sollazo.mobileobservatorypro.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.MenuItemData;
import com.sollazo.mobileobservatorypro.NavigationAction;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyViewSection;
import com.sollazo.mobileobservatorypro.activities.WebViewActivity;
import com.sollazo.mobileobservatorypro.astronomy.SolarImageType;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;
import com.sollazo.mobileobservatorypro.draw.CachedImageLoader;
import com.sollazo.mobileobservatorypro.draw.ImageViewActivity;
import com.sollazo.mobileobservatorypro.draw.MainMenuItem;
import com.sollazo.mobileobservatorypro.draw.MenuItemList;
import com.sollazo.mobileobservatorypro.draw.SunDataView;
import com.sollazo.mobileobservatorypro.draw.ViewMode;
import com.sollazo.mobileobservatorypro.tools.ObjectGridAdapter;

import java.util.ArrayList;

public class SolarActivityFragment extends AbstractSubPageFragment {
    private GridView gridView;
	private SunDataView sunDataView;
	MenuItemList imageGrid;
	ObjectGridAdapter adapter;
	/**
	 * Holds the loaders started by the latest updateView; the list is cleared at the start of each
	 * round and its loaders are cancelled in onPause.
	 */
	final ArrayList<CachedImageLoader> loadedImages = new ArrayList<>();

	/**
	 * Adds eleven tiles in a fixed order: position 0 is SDOVisible, 6 is SunspotDiagram, 7 is the
	 * X-ray diagram, 8 is AuroralOval, and 9 and 10 are the two web pages. The indices used in
	 * updateView depend on this order.
	 */
	private void addSolarItems() {
		imageGrid = new MenuItemList(getContext(), null);

		final SolarImageType sdoVisible = SolarImageType.SDOVisible;
		// Image tiles start with the loading drawable, which loadImageAsync replaces once it has a
		// file.
		imageGrid.addItem(R.drawable.image_sun_loading, sdoVisible.getTitleRes(), sdoVisible.getSubtitleRes(), (int) 4, "SolarActivity", null);

		final SolarImageType sdoMagnetogram = SolarImageType.SDOMagnetogram;
		imageGrid.addItem(R.drawable.image_sun_loading, sdoMagnetogram.getTitleRes(), sdoMagnetogram.getSubtitleRes(), (int) 4, "SolarActivity", null);

		final SolarImageType sdoXRay = SolarImageType.SDOXRay;
		imageGrid.addItem(R.drawable.image_sun_loading, sdoXRay.getTitleRes(), sdoXRay.getSubtitleRes(), (int) 4, "SolarActivity", null);

		final SolarImageType stereoA = SolarImageType.StereoA;
		imageGrid.addItem(R.drawable.image_sun_loading, stereoA.getTitleRes(), stereoA.getSubtitleRes(), (int) 4, "SolarActivity", null);

		final SolarImageType lascoC2 = SolarImageType.LASCOC2;
		imageGrid.addItem(R.drawable.image_sun_loading, lascoC2.getTitleRes(), lascoC2.getSubtitleRes(), (int) 4, "SolarActivity", null);

		final SolarImageType lascoC3 = SolarImageType.LASCOC3;
		imageGrid.addItem(R.drawable.image_sun_loading, lascoC3.getTitleRes(), lascoC3.getSubtitleRes(), (int) 4, "SolarActivity", null);

		final SolarImageType sunspotDiagram = SolarImageType.SunspotDiagram;
		imageGrid.addItem(R.drawable.image_sun_loading, sunspotDiagram.getTitleRes(), sunspotDiagram.getSubtitleRes(), (int) 4, "SolarActivity", null);

		final SolarImageType xRayDiagram = SolarImageType.XRayDiagram;
		// Unlike the image tiles, the X-ray diagram and the last two tiles open WebViewActivity
		// with a page address and a screenshot name.
		imageGrid.addItem(R.drawable.goes_xray_flux, xRayDiagram.getTitleRes(), xRayDiagram.getSubtitleRes(), (int) 1, WebViewActivity.class, new String[]{
				"WebPageAddress", "https://www.swpc.noaa.gov/products/goes-x-ray-flux-dynamic-plot", "WebPageScreenshot", "solarham.jpg",
				"DISABLE_LINKS", "DISABLE_LINKS_TRUE"});

		final SolarImageType auroralOval = SolarImageType.AuroralOval;
		imageGrid.addItem(R.drawable.image_sun_loading, auroralOval.getTitleRes(), auroralOval.getSubtitleRes(), (int) 4, "SolarActivity", null);

		imageGrid.addItem(R.drawable.spaceweather, R.string.Spaceweather, R.string.SpaceweatherDescription, (int) 1, WebViewActivity.class, new String[]{
				"WebPageAddress", "http://www.spaceweather.com/", "WebPageScreenshot", "spaceweather.jpg",
				"DISABLE_LINKS", "DISABLE_LINKS_TRUE"});
		imageGrid.addItem(R.drawable.solarham, R.string.SolarHAM, R.string.SolarHAMDescription, (int) 1, WebViewActivity.class, new String[]{
				"WebPageAddress", "http://www.solarham.net/", "WebPageScreenshot", "solarham.jpg",
				"DISABLE_LINKS", "DISABLE_LINKS_TRUE"});

		adapter = new ObjectGridAdapter(getContext(), imageGrid, gridView);
		gridView.setAdapter(adapter);
		// A tap first plays the bounce animation on the tile's image, and imageGrid.onItemClick
		// opens the item only when that animation ends.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View itemView, final int position, long id) {
				final Animation animation = AnimationUtils.loadAnimation(SolarActivityFragment.this.getContext(),
						R.anim.bounce);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						imageGrid.onItemClick(itemView, position);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}
				});

				// bounce the tapped tile, then open the item
                adapter.getItem(position).getImageView().startAnimation(animation);
			}
		});
	}

	/**
	 * Runs from newInstance before the fragment is attached, which is why it uses the caller's
	 * context rather than getContext().
	 */
	private void initTab(Context context) {
		super.initFromResources(context, "SolarActivity", R.drawable.ic_tab_moon, R.string.SolarActivity,
				R.raw.help_sun);
	}

	public static SolarActivityFragment newInstance(Context context) {
		final Bundle args = new Bundle();

		final SolarActivityFragment f = new SolarActivityFragment();
		f.setArguments(args);
		f.initTab(context);
		return f;
	}

	/**
	 * Posts its work to the UI thread, so getContext() must be an Activity. It flags the tile as
	 * loading and asks a CachedImageLoader for the image. When the path arrives, it clears the
	 * flag. A null path leaves the placeholder; otherwise the file is decoded into a drawable and
	 * the tile is updated. A tap on the tile then opens ImageViewActivity, with the image type
	 * passed as the SunSource extra.
	 */
	private void loadImageAsync(final GridView gridView1, final MenuItemList imageGrid1, final int index,
			final SolarImageType solarImageType) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					adapter.setItemProgress(index, true);
					final CachedImageLoader loader = new CachedImageLoader(getContext());
					loader.setImageSource(solarImageType);
					loader.retrieveImageAsync(false, new CachedImageLoader.OnImageReadyListener() {
						public void onImageReady(String imageFilepath) {
							adapter.setItemProgress(index, false);
							if (imageFilepath != null) {
								imageGrid1.setDrawable(index, new BitmapDrawable(((Context) getContext()).getResources(),
										BitmapFactory.decodeFile(imageFilepath)));
								adapter.updateItem(imageGrid1, index);
							}
						}
					});
					// Recorded here so that onPause can cancel the loader.
					loadedImages.add(loader);
					final View.OnClickListener onClickListener = new View.OnClickListener() {
						public void onClick(View v) {
							final Intent intent = new Intent((Context) getContext(), ImageViewActivity.class);
							intent.putExtra("SunSource", solarImageType);
							((Context) getContext()).startActivity(intent);
						}
					};
					imageGrid.setClickListener(index, onClickListener);
				} catch (final Exception exc) {
				}
			}
		};

		((Activity) getContext()).runOnUiThread(runnable);
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		View view_ = layoutInflater.inflate(R.layout.fragment_solar_activity, null);
		this.gridView = (GridView) view_.findViewById(R.id.GridView01);
		this.sunDataView = (SunDataView) view_.findViewById(R.id.sunDataView);

		addSolarItems();
		return view_;
	}

	@Override
	public void updateView(DatePosition datePosition, final boolean forceRefresh) {
		// Reloads all eight image tiles on each call; forceRefresh is passed only to the
		// superclass.
		final Handler handler = new Handler();
		final Runnable sunDataViewStart = new Runnable() {
			@Override
			public void run() {
				sunDataView.start();
			}
		};
		handler.removeCallbacks(sunDataViewStart);

		loadedImages.clear();
		loadImageAsync(gridView, imageGrid, 0, SolarImageType.SDOVisible);
		loadImageAsync(gridView, imageGrid, 1, SolarImageType.SDOMagnetogram);
		loadImageAsync(gridView, imageGrid, 2, SolarImageType.SDOXRay);
		loadImageAsync(gridView, imageGrid, 3, SolarImageType.StereoA);
		loadImageAsync(gridView, imageGrid, 4, SolarImageType.LASCOC2);
		loadImageAsync(gridView, imageGrid, 5, SolarImageType.LASCOC3);
		loadImageAsync(gridView, imageGrid, 6, SolarImageType.SunspotDiagram);
		loadImageAsync(gridView, imageGrid, 8, SolarImageType.AuroralOval);

		// Index 7 gets no loader because the X-ray diagram is a web tile; its click listener
		// forwards to the grid's own item click for position 7.
		imageGrid.setClickListener(7, new View.OnClickListener() {
			public void onClick(View v) {
				imageGrid.onItemClick(v, 7);
			}
		});

		((Activity) getContext()).runOnUiThread(sunDataViewStart);

		super.updateView(datePosition, forceRefresh);
	}

	@Override
	public void onPause() {
		// Stops the sun data view and cancels each loader from the last updateView.
		sunDataView.stop();
		for (final CachedImageLoader loader : loadedImages)
			loader.cancel();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// adapter is created in onCreateView, which runs before onResume.
		adapter.refresh();
	}

	@Override
	protected MenuItemData createAddToMenuEntry() {
		// Sub-fragments get no menu entry. Otherwise the entry opens the Sun's object information
		// view at this page's pageIndex, and any exception while building it yields null.
		if (isSubFragment)
			return null;
		try {
			final SunBody2 sunBody2 = new SunBody2();
			return new MenuItemData(0L, sunBody2.getName(getContext()), sunBody2.getName(getContext()),
					MainMenuItem.CelestialObjectInformationView, null,
					SkyViewSection.CelestialObjectInformationView, NavigationAction.ChangeFragmentCelestialObjectInfo,
					ViewMode.Object, new String[]{
					"CelestialObjectId", sunBody2.getIdentifier(),
					"InitialFragmentId", Integer.toString(pageIndex)}, null);

		} catch (final Exception exc) {
			return null;
		}
	}
}
