/*
 * Shows the sun page: a gallery of solar images fetched through CachedImageLoader, a solar data
 * view, a rise/set view and a table of the day's events. onCreateView builds the views and gallery
 * items, and onViewStateRestored adds the events table, so both must run before updateView or
 * refreshImages. updateView picks the date, updates rise/set times and reloads images with
 * allowNetwork false. It then either redraws the held eventList or starts an EventsLoadTask, which
 * loads events off the UI thread and draws them through showEvents. onResume and the refresh
 * button reload images with allowNetwork true, and onPause stops the data view and cancels the
 * recorded image loaders.
 */
package com.sollazo.mobileobservatorypro.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.InfoItemList;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.activities.CelestialPageFactory;
import com.sollazo.mobileobservatorypro.activities.WebViewActivity;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.SolarImageType;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;
import com.sollazo.mobileobservatorypro.draw.CachedImageLoader;
import com.sollazo.mobileobservatorypro.draw.CelestialObjectRiseSetView;
import com.sollazo.mobileobservatorypro.draw.EphemerisInformationSectionView;
import com.sollazo.mobileobservatorypro.draw.HorizontalImageGallery;
import com.sollazo.mobileobservatorypro.draw.MenuItemList;
import com.sollazo.mobileobservatorypro.draw.SunDataView;
import com.sollazo.mobileobservatorypro.draw.TextProgressBar;
import com.sollazo.mobileobservatorypro.ephemerisview.NewObjectImageView;
import com.sollazo.mobileobservatorypro.events.CelestialEvent;
import com.sollazo.mobileobservatorypro.events.EventInformationDialog;
import com.sollazo.mobileobservatorypro.events.EventList;
import com.sollazo.mobileobservatorypro.table.TableView;

import java.util.ArrayList;
import java.util.List;

public class SunFragment extends AbstractSubPageFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
	private SunDataView sunDataView;
	private MenuItemList imageAdapter;
	private HorizontalImageGallery imageGallery;
	private EphemerisInformationSectionView eventsInfoSection;
	/**
	 * Package-visible so that ImageLoadCallback can end the refresh button's loading state.
	 */
	EphemerisInformationSectionView sunDataInfoSection;
	private TableView eventsTable;
	private TextProgressBar progressBar;
	private CelestialObjectRiseSetView riseSetView;
	private final SunBody2 eventLoader = new SunBody2();
	private EventList eventList;
	private ProgressBar loadingBar;
	private NewObjectImageView newObjectImage;
	/**
	 * Kept so that the next updateView can cancel it before it starts another task.
	 */
	private EventsLoadTask loadTask;
	/**
	 * Holds the loaders from the latest refreshImages call, filled by ImageLoadRunnable.
	 * refreshImages clears it first, so onPause cancels only that call's loaders.
	 */
	final ArrayList<CachedImageLoader> imageLoaders = new ArrayList<>();

	/**
	 * The arguments bundle starts empty; updateView later stores the chosen "datePosition" in it,
	 * and onCreateView reads it back.
	 */
	public static SunFragment newInstance(Context context) {
		Bundle args = new Bundle();
		SunFragment newFragment = new SunFragment();
		newFragment.setArguments(args);
		newFragment.configureTabInfo(context);
		return newFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The listener's callback body is empty, so preference changes reach this fragment but
		// change nothing.
		preferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected boolean shouldRefresh(DatePosition datePosition) {
		// A reload is skipped only when no refresh is pending, the day and place match the held
		// position and events are already loaded. For example, onCancelled sets eventList to null,
		// so the next call returns true. Every true result also clears the pending flag.
		if (!needsRefresh){
			if (this.datePosition.isSameDayAndLocation(datePosition) && eventList != null){
				return false;
			}
		}
		needsRefresh = false;
		return true;
	}

	@Override
	public void onItemChanged(DatePosition datePosition, boolean force) {
		updateView(datePosition, force);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// showEvents draws into this table, so it depends on this step having run.
		eventsTable = new TableView(getContext(), null);

		eventsInfoSection.setHeaderFromResource(R.string.Events, true, -1, false, true);
		eventsInfoSection.addContentView(eventsTable);
	}

	private void hideLoading() {
		loadingBar.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resuming refetches the images with allowNetwork true, which also restarts the solar data
		// view stopped in onPause.
		refreshImages(true);
	}

	@Override
	public void onPause() {
		sunDataView.stop();
		// Cancels each loader recorded by the latest refresh.
		for (CachedImageLoader loader : imageLoaders){
			loader.cancel();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		imageAdapter.clearClickListeners();
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sun, null);
		// updateView stores this value in the arguments, so a recreated view starts from the last
		// chosen date.
		datePosition = getArguments().getParcelable("datePosition");
		model.updateDate(getContext(), datePosition, false, true);
		progressBar = view.findViewById(R.id.progressBarLong);
		riseSetView = view.findViewById(R.id.sunRiseSetView);

		loadingBar = view.findViewById(R.id.progressBarOpenDialog);

		// After recreation an event dialog may still be showing. Reattaching its layout, settings
		// and dismiss listener lets its dismissal hide loadingBar again; the tag matches the one
		// showEvents uses when it opens the dialog.
		EventInformationDialog eventInformationDialog = (EventInformationDialog) getFragmentManager().findFragmentByTag("EventInformationDialogFragment");
		if (eventInformationDialog != null) {
			eventInformationDialog.setLayout(fragmentHost);
			eventInformationDialog.setSettings(model);
			eventInformationDialog.setDismissListener(this::hideLoading);
		}

		eventsInfoSection = view.findViewById(R.id.ephemerisInformationSectionViewEvents);
		sunDataInfoSection = view.findViewById(R.id.ephemerisInformationSectionViewSunDataView);
		newObjectImage = view.findViewById(R.id.newObjectImageView);
		newObjectImage.bind(eventLoader, model);
		newObjectImage.updateImage(model.getDateTime());

		// The item order fixes the gallery indices used in refreshImages. Items 0 to 5 and 7 are
		// solar images filled by ImageLoadRunnable, while item 6, the XRayDiagram, keeps a fixed
		// drawable and opens WebViewActivity instead.
		imageAdapter = new MenuItemList(getContext(), null);
		imageAdapter.addItem(R.drawable.image_sun_loading, SolarImageType.SDOMagnetogram.getTitleRes(), SolarImageType.SDOMagnetogram.getSubtitleRes(), 4, "Sun", null);
		imageAdapter.addItem(R.drawable.image_sun_loading, SolarImageType.SDOXRay.getTitleRes(), SolarImageType.SDOXRay.getSubtitleRes(), 4, "Sun", null);
		imageAdapter.addItem(R.drawable.image_sun_loading, SolarImageType.StereoA.getTitleRes(), SolarImageType.StereoA.getSubtitleRes(), 4, "Sun", null);
		imageAdapter.addItem(R.drawable.image_sun_loading, SolarImageType.LASCOC2.getTitleRes(), SolarImageType.LASCOC2.getSubtitleRes(), 4, "Sun", null);
		imageAdapter.addItem(R.drawable.image_sun_loading, SolarImageType.LASCOC3.getTitleRes(), SolarImageType.LASCOC3.getSubtitleRes(), 4, "Sun", null);
		imageAdapter.addItem(R.drawable.image_sun_loading, SolarImageType.SunspotDiagram.getTitleRes(), SolarImageType.SunspotDiagram.getSubtitleRes(), 4, "Sun", null);
		imageAdapter.addItem(R.drawable.goes_xray_flux, SolarImageType.XRayDiagram.getTitleRes(), SolarImageType.XRayDiagram.getSubtitleRes(), 1, WebViewActivity.class, new String[]{"WebPageAddress", "https://www.swpc.noaa.gov/products/goes-x-ray-flux-dynamic-plot", "WebPageScreenshot", "solarham.jpg",  "DISABLE_LINKS", "DISABLE_LINKS_TRUE"});
		imageAdapter.addItem(R.drawable.image_sun_loading, SolarImageType.AuroralOval.getTitleRes(), SolarImageType.AuroralOval.getSubtitleRes(), 4, "Sun", null);

		imageGallery = new HorizontalImageGallery(getContext(), null);
		imageGallery.setAdapter(imageAdapter);

		sunDataView = new SunDataView(getContext(), null);
		sunDataView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		sunDataInfoSection.setHeaderFromResource(R.string.SolarActivity, true, -1, false, true);
		sunDataInfoSection.addContentView(imageGallery);
		sunDataInfoSection.addContentView(sunDataView);
		// The refresh button reloads all images with allowNetwork true.
		sunDataInfoSection.setOnClickRefreshListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshImages(true);
			}
		});

		setHasOptionsMenu(true);
		return view;
	}

	private EventList loadEvents(){
		// Runs on the task's background thread and hands progressBar to the loader.
		return eventLoader.getEvents(getContext(), datePosition, false, progressBar);
	}

	/**
	 * Loads events off the UI thread; updateView cancels the previous task before it starts a new
	 * one.
	 */
	private class EventsLoadTask extends AsyncTask<String, Void, EventList> {

		@Override
		protected EventList doInBackground(String... args) {
			return loadEvents();
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
		}

		@Override
		protected void onPostExecute(final EventList list){
			progressBar.setVisibility(View.GONE);
			if (isCancelled()){
				return;
			}
			// A null result keeps the earlier eventList, which is drawn again.
			if (list != null) {
				eventList = list.copy();
			}
			showEvents(eventList);
		}

		@Override
		protected void onCancelled() {
			// With the list cleared, the next shouldRefresh call starts a fresh load.
			eventList = null;
		}
	}

	private void showEvents(EventList properEventList){
		// Without a loaded list there is nothing to draw, and the table keeps its previous
		// contents.
		if (properEventList == null) {
			return;
		}
		properEventList.sortAndReset();
		// next() and current() below walk the list's own cursor, so the cursor is reset before
		// each pass.
		properEventList.reset();
		// sl gets one header text per event, icons gets one secondary icon per event and
		// columnList gets a single empty header. These go to setDataWithTags together with the
		// dates the list collects.
		InfoItemList sl = new InfoItemList(getContext());
		for (int i = 0; i < properEventList.size(); i++) {
			CelestialEvent event = properEventList.next();
			sl.addRawItem(event.getHeader());
		}
		ArrayList<Object> rows = new ArrayList<>();
		properEventList.collectDates(rows);
		InfoItemList columnList = new InfoItemList(getContext());
		columnList.addHtmlItem(getContext().getString(R.string.EmptyString));
		List<Integer> icons = new ArrayList<>();
		for (int i = 0; i < properEventList.size(); i++) {
			icons.add(properEventList.get(i).getSecondaryIconResource());
		}
		eventsTable.clearTable();
		eventsTable.setCellGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		eventsTable.setVerticalFieldPadding(5);
		eventsTable.setBoldHeaders(false);
		eventsTable.setRowHeaderTopLeft(true);
		eventsTable.setStretchAllColumns(true);
		eventsTable.setScrollPaddingDp(8);
		eventsTable.setMaxRowHeightPixels((int) getContext().getResources().getDimension(R.dimen.ImageViewObjectListHeightEventsView));
		eventsTable.setDataWithTags(sl, columnList, rows, R.style.TextViewTableRowHeader, R.style.TextViewTableCell, icons, null);

		properEventList.reset();

		// Row 0 is the header row, so event i sits in row i + 1. current() supplies the event's
		// visibility, body and text, and the final next() call supplies the row's event tag and
		// moves the cursor to the following event.
		for (int i = 0; i < properEventList.size(); i++) {
			TextView tableCell;
			if (properEventList.current().isObservable()) {
				eventsTable.rows[i + 1].setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_event));
				tableCell = eventsTable.cells[i + 1][0];
			}
			else {
				eventsTable.rows[i + 1].setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_event_notvisible));
				tableCell = eventsTable.cells[i + 1][0];
			}
			tableCell.setTextColor(0xFFCCCCCC);
			eventsTable.rows[i + 1].setTag(R.id.idCelestialObject, properEventList.current().getPrimaryBody());
			eventsTable.cells[i + 1][0].setText(properEventList.current().getText2());
			eventsTable.rows[i + 1].setTag(R.id.idEvent, properEventList.next());
			eventsTable.cells[i + 1][0].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
		}

		// The loop starts at 1, so the header row gets no click handler. A click shows loadingBar
		// and opens the event dialog from the row's tags, and the dialog's dismiss listener hides
		// the bar again.
		for (int i = 1; i < eventsTable.getNumRows(); i++) {
			eventsTable.rows[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadingBar.setVisibility(View.VISIBLE);
					CelestialObject primaryObject = (CelestialObject) v.getTag(R.id.idCelestialObject);
					CelestialEvent event = (CelestialEvent) v.getTag(R.id.idEvent);
					EventInformationDialog editNameDialog = EventInformationDialog.newInstance(event, primaryObject, model, fragmentHost);
					editNameDialog.setDismissListener(() -> hideLoading());

					editNameDialog.setFallbackContext(getContext());
					editNameDialog.show(getFragmentManager(), "EventInformationDialogFragment");
				}
			});
		}
		eventsTable.setBoldHeaders(false);
		eventsTable.setRowHeaderTopLeft(false);
	}

	@Override
	public void updateView(DatePosition datePosition_, boolean forceFix) {
		// The fragment's own date wins unless forceFix is set, no date is stored yet or the place
		// has changed; for example, a non-forced change of the time keeps the stored day.
		DatePosition updatedPosition = null;
		if (datePosition != null) {
			updatedPosition = datePosition.copy();
		}
		if (forceFix || datePosition == null || !datePosition.getGeoLocation().equals(datePosition_.getGeoLocation())) {
			updatedPosition = datePosition_.copy();
		}

		// Stores the chosen position in the arguments so onCreateView can restore it after
		// recreation.
		Bundle b = getArguments();
		getArguments().putParcelable("datePosition", updatedPosition);
		setArguments(b);
		riseSetView.updateRiseSet(eventLoader, updatedPosition);
		// Images are refreshed on every updateView, with allowNetwork false. This runs before the
		// events check, so the early return below does not skip it.
		refreshImages(false);

		// When the day and place are unchanged and events are loaded, the held list is redrawn and
		// both the superclass update and the task are skipped.
		if (!shouldRefresh(updatedPosition)){
			showEvents(eventList);
			return;
		}
		super.updateView(updatedPosition, forceFix);
		// If the old task is still running, cancelling it makes AsyncTask call onCancelled instead
		// of onPostExecute. Its result is then not drawn, and eventList is cleared.
		if (loadTask != null){
			loadTask.cancel(true);
		}
		loadTask = new EventsLoadTask();
		loadTask.execute();
	}

	private void refreshImages(boolean allowNetwork){
		sunDataInfoSection.setRefreshButtonLoading(true);
		// The handler uses the calling thread's looper, so the posted task starts sunDataView
		// after the current work on that thread.
		final Handler mHandler = new Handler();
		Runnable mUpdateTimeTask = new Runnable() {
			@Override
			public void run() {
				sunDataView.start();
			}
		};
		mHandler.removeCallbacks(mUpdateTimeTask);
		imageLoaders.clear();
		// Each call hands an ImageLoadRunnable to the UI thread, and each index must match the
		// item order set in onCreateView.
		addImageLoader(imageGallery, imageAdapter, 0, SolarImageType.SDOMagnetogram, allowNetwork, false);
		addImageLoader(imageGallery, imageAdapter, 1, SolarImageType.SDOXRay, allowNetwork, false);
		addImageLoader(imageGallery, imageAdapter, 2, SolarImageType.StereoA, allowNetwork, false);
		addImageLoader(imageGallery, imageAdapter, 3, SolarImageType.LASCOC2, allowNetwork, false);
		addImageLoader(imageGallery, imageAdapter, 4, SolarImageType.LASCOC3, allowNetwork, false);
		addImageLoader(imageGallery, imageAdapter, 5, SolarImageType.SunspotDiagram, allowNetwork, false);
		// Only the auroral oval loader turns off the refresh button's loading state, whether or not
		// its image arrives.
		addImageLoader(imageGallery, imageAdapter, 7, SolarImageType.AuroralOval, allowNetwork, true);
		// Slot 6 gets no loader, so its click is passed to the adapter's own item click handling.
		imageGallery.setItemClickListener(6, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				imageAdapter.onItemClick(view, 6);
			}
		});
		// Only with allowNetwork does the solar data view restart, matching the stop in onPause.
		if (allowNetwork){
			mHandler.post(mUpdateTimeTask);
		}
	}

	private void configureTabInfo(Context context) {
		initFromResources(context, "Sun", R.drawable.ic_tab_moon, R.string.Sun, R.raw.help_sun);
	}

	@Override
	// Erstellen des "More information" Buttons in der oberen Leiste
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.sun_fragment, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		preferences.edit();
		if (item.getItemId() == R.id.MoreInformation) {
			// The MoreInformation menu item opens the celestial page for eventLoader through the
			// shared factory.
			CelestialPageFactory.INSTANCE.showCelestialPage(getContext(), eventLoader, fragmentHost, 0);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void addImageLoader(HorizontalImageGallery imageView, MenuItemList menuItemList, int index, SolarImageType imageType, boolean cancelCache, boolean finishesRefresh){
		// cancelCache becomes the runnable's forceRefresh. runOnUiThread runs the runnable at once
		// when called on the UI thread and otherwise posts it, so imageLoaders may fill only after
		// refreshImages returns.
		ImageLoadRunnable runnable = new ImageLoadRunnable(this, imageView, index, menuItemList, imageType, cancelCache, finishesRefresh);
		((Activity) getContext()).runOnUiThread(runnable);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
	}

}
