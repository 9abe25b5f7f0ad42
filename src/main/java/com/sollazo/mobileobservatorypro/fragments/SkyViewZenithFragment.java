/*
 * Hosts the zenith sky view page and connects a SkyViewZenith, an info overlay, a time slider and
 * an object popup to the shared date/position model. newInstance passes location and projection
 * mode through initFragment fields, and the bundle is left empty. onViewStateRestored configures
 * the popup, overlay and slider from the views inflated in onCreateView, then applies the
 * projection mode. onResume registers and attaches everything, and onPause detaches it again. Most
 * menu items open one SliderDialogFragment under a shared tag, while the deep-sky item flips a
 * boolean preference whose change listener keeps the menu checkbox in sync.
 */
package com.sollazo.mobileobservatorypro.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.MenuItemData;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.callbacks.PairToggleListener;
import com.sollazo.mobileobservatorypro.draw.DateCallback;
import com.sollazo.mobileobservatorypro.draw.MainMenuEntry;
import com.sollazo.mobileobservatorypro.draw.ObserverFactory;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;
import com.sollazo.mobileobservatorypro.search.CelestialObjectSearchFragment;
import com.sollazo.mobileobservatorypro.tools.CelestialObjectPopupWindow;
import com.sollazo.mobileobservatorypro.tools.CelestialPopup;
import com.sollazo.mobileobservatorypro.newlayout.FragmentHost;
import com.sollazo.skyview.BooleanSetting;
import com.sollazo.skyview.EventRecorder;
import com.sollazo.skyview.InfoOverlay;
import com.sollazo.skyview.SliderSetting;
import com.sollazo.skyview.SkyViewZenith;

public class SkyViewZenithFragment extends AbstractSubPageFragment implements
		PairToggleListener, SharedPreferences.OnSharedPreferenceChangeListener, DateCallback {

	private SkyViewZenith skyView;
	private InfoOverlay skyViewInformation;
	private CelestialObjectPopupWindow celestialObjectPopup;
	private SkyObjectList observerLocation;
	private TimeSliderView timeSlider;
	private View rootView;

	/**
	 * Menu kept from onCreateOptionsMenu so later preference changes can update its checkboxes;
	 * while it is null, such updates are skipped.
	 */
	private Menu optionsMenu3;
	/**
	 * Projection mode from newInstance, applied in onViewStateRestored only when it is 0 or more.
	 */
	private int initialIndex = 1;

	@Override
	public void onPairChanged(boolean isPairActive, boolean isMaster) {
	}

	/**
	 * Syncs the checked state of both the menu item and the checkbox in its action view, and
	 * routes checkbox clicks to onOptionsItemSelected so tapping the box acts like choosing the
	 * item. An existing item must have an action view.
	 */
	private void setMenuItemChecked(Menu menu, int menuItemId, boolean checked) {
		final MenuItem menuItem = menu.findItem(menuItemId);
		if (menuItem == null) {
			return;
		}
		menuItem.setChecked(checked);
		final CheckBox cb = menuItem.getActionView().findViewById(R.id.action_item_checkbox);
		if (cb != null) {
			cb.setChecked(checked);
			cb.setText(menuItem.getTitle());
			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onOptionsItemSelected(menuItem);
				}
			});
		}
	}

	public static SkyViewZenithFragment newInstance(Context context,
			SkyObjectList observerLocation, int mode) {
		Bundle args = new Bundle();
		SkyViewZenithFragment fragment = new SkyViewZenithFragment();
		fragment.setArguments(args);
		fragment.initFragment(context, observerLocation, mode);
		return fragment;
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.skyview_zenith_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);

		optionsMenu3 = menu;

		// Update menu item check for toggle deep sky
		setMenuItemChecked(menu, R.id.ToggleDeepSky,
				preferences.getBoolean("preferenceShowDeepSkyZenith", true));

		// provide buttons in action bar
		MenuItem item = menu.findItem(R.id.Search);
		// Replaces the Search item's action view with a custom button that opens object search set
		// up to center the chosen object in the zenith view.
		item.setActionView(R.layout.search_button);
		View v = item.getActionView();
		ImageButton button = v.findViewById(R.id.customActionItem);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragmentHost
						.showFragment(CelestialObjectSearchFragment.newInstance(getContext(),
										CelestialObjectSearchFragment.ClickAction.CenterObjectZenithView),
								0);
			}
		});
	}

	/**
	 * Registered in onResume and removed in onPause: a visible menu resumes rendering, and a
	 * hidden one calls pauseSkyView, which applies preferences to the view.
	 */
	private final ActionBar.OnMenuVisibilityListener backStackListener = new ActionBar.OnMenuVisibilityListener() {
		@Override
		public void onMenuVisibilityChanged(boolean z) {
			if (z) {
				resumeSkyView();
			} else {
				pauseSkyView();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("SkyViewFragment", "onCreateView");
		rootView = inflater.inflate(R.layout.fragment_sky_zenith, null);
		skyView = rootView.findViewById(R.id.skyView);
		timeSlider = rootView.findViewById(R.id.timeSliderView);

		return rootView;
	}

	@Override
	public void updateView(DatePosition dp, boolean hasSkyChanged) {
		updateHeader(dp);

		if (dp != null) {
			this.datePosition = dp.copy();
		}
	}

	public void initFragment(Context mContext,
							 SkyObjectList observerLocation, int mode) {
		// The help resource is passed here; onViewStateRestored calls initFromResources again with
		// -1 in its place.
		super.initFromResources(mContext, "SkyViewZenithFragment",
				R.drawable.ic_tab_overview, R.string.Planisphere,
				R.raw.help_skyview_stereo);

		this.observerLocation = observerLocation;
		this.initialIndex = mode;

		// Because this sets the popup, the null check in onViewStateRestored creates a
		// CelestialObjectPopupWindow only when initFragment was not called.
		celestialObjectPopup = new CelestialPopup();
	}

	public void resumeSkyView() {
		if (skyView != null) {
			skyView.resumeRendering();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		DialogFragment prev;
		SharedPreferences.Editor editor = preferences.edit();
		switch (item.getItemId()) {

		// Flips the stored flag; commit triggers onSharedPreferenceChanged, which updates the menu
		// checkbox.
		case R.id.ToggleDeepSky:
			editor.putBoolean("preferenceShowDeepSkyZenith",
					!preferences.getBoolean("preferenceShowDeepSkyZenith",
							true));
			editor.commit();
			return true;

		case R.id.ToggleLabels:
			// Each dialog case first dismisses any dialog under the shared tag, so at most one
			// settings dialog is shown. It then opens a slider dialog seeded with the model's date
			// and time and the listed settings.
			prev = (DialogFragment) getFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
			if (prev != null) {
				prev.dismiss();
			}

			SliderDialogFragment.newInstance(getContext()).setDatePosition(model.getDateTime())
					.setItems(SliderSetting.Labels, BooleanSetting.ShowLabelsZenith,
							SliderSetting.LabelsAlphaZenith)
					.show(getFragmentManager(), "SkyViewPreferencesDialogFragment");

			return true;

		case R.id.ToggleConstellationLines:
			prev = (DialogFragment) getFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
			if (prev != null) {
				prev.dismiss();
			}

			SliderDialogFragment.newInstance(getContext()).setDatePosition(model.getDateTime())
					.setItems(SliderSetting.ConstellationLines,
							BooleanSetting.ShowConstellationLinesZenith,
							SliderSetting.ConstellationLinesAlphaZenith)
					.show(getFragmentManager(), "SkyViewPreferencesDialogFragment");

			return true;

		case R.id.ToggleConstellationArts:
			prev = (DialogFragment) getFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
			if (prev != null) {
				prev.dismiss();
			}

			SliderDialogFragment.newInstance(getContext()).setDatePosition(model.getDateTime())
					.setItems(SliderSetting.ConstellationArts,
							BooleanSetting.ShowConstellationArtsZenith,
							SliderSetting.ConstellationArtsBrightnessZenith)
					.show(getFragmentManager(), "SkyViewPreferencesDialogFragment");

			return true;

		case R.id.Brightness:
			prev = (DialogFragment) getFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
			if (prev != null) {
				prev.dismiss();
			}

			SliderDialogFragment.newInstance(getContext()).setDatePosition(model.getDateTime())
					.setItems(SliderSetting.BrightnessZenith,
							SliderSetting.LabelsAlphaZenith,
							SliderSetting.ConstellationLinesAlphaZenith,
							SliderSetting.ConstellationArtsBrightnessZenith,
							SliderSetting.MilkyWayBrightnessZenith)
					.show(getFragmentManager(), "SkyViewPreferencesDialogFragment");

			return true;

		case R.id.LabelSize:
			prev = (DialogFragment) getFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
			if (prev != null) {
				prev.dismiss();
			}

			SliderDialogFragment.newInstance(getContext()).setDatePosition(model.getDateTime())
					.setItems(SliderSetting.LabelSizeZenith,
							SliderSetting.LabelSizeObjectsZenith,
							SliderSetting.LabelSizeConstellationsZenith,
							SliderSetting.LabelSizeDirectionsZenith)
					.show(getFragmentManager(), "SkyViewPreferencesDialogFragment");

			return true;

		case R.id.Atmosphere:
			prev = (DialogFragment) getFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
			if (prev != null) {
				prev.dismiss();
			}

			SliderDialogFragment.newInstance(getContext()).setDatePosition(model.getDateTime())
					.setItems(SliderSetting.AtmosphereZenith,
							BooleanSetting.ShowAtmosphereZenith,SliderSetting.LightPollutionZenith,
							SliderSetting.HazeBrightnessZenith,
							BooleanSetting.SetElevationFromLocationZenith,SliderSetting.ObserverElevationZenith)
					.show(getFragmentManager(), "SkyViewPreferencesDialogFragment");

			return true;

		case R.id.ArtificialSatellites:
			prev = (DialogFragment) getFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
			if (prev != null) {
				prev.dismiss();
			}

			SliderDialogFragment.newInstance(getContext()).setDatePosition(model.getDateTime())
					.setItems(SliderSetting.ArtificialSatellites,
							BooleanSetting.ShowArtificialSatellites,
							BooleanSetting.ShowArtificialSatellitesISS,
							BooleanSetting.ShowArtificialSatellitesHST,
							BooleanSetting.ShowArtificialSatellitesStarlink,
							BooleanSetting.ShowArtificialSatellitesOthers)
					.show(getFragmentManager(), "SkyViewPreferencesDialogFragment");

			return true;

		case R.id.DisplaySettings:
			prev = (DialogFragment) getFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
			if (prev != null) {
				prev.dismiss();
			}

			SliderDialogFragment.newInstance(getContext()).setDatePosition(model.getDateTime())
					.setItems(SliderSetting.DisplaySettings,
							BooleanSetting.RealisticSunMoonBrightnessZenith,
							BooleanSetting.ShowStarsDuringDayZenith,
							SliderSetting.AbsoluteStarSizeZenith)
					.show(getFragmentManager(), "SkyViewPreferencesDialogFragment");

			return true;

		case R.id.ResetView:
			// Reset is handled by calling the view's resume.
			skyView.resume();
			return true;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		((AppCompatActivity) getActivity()).getSupportActionBar()
				.removeOnMenuVisibilityListener(backStackListener);

		clearState();
		// clearState runs before pause, so the popup is disabled and the object cache cleared
		// while the view is still active.
		skyView.pause();

		celestialObjectPopup.unregisterListeners();

		skyView.unregisterListeners();

		skyViewInformation.detach();
		model.removeOverlay(this);
		timeSlider.detach();
		timeSlider.removeListener(skyView);

		fragmentHost.setLoading(false);

		model.removeModeListener(this);
		preferences.unregisterOnSharedPreferenceChangeListener(this);

		super.onPause();
	}

	@Override
	public void onResume() {
		Log.d("SkyViewZenithFragment", "onResume" + this.hashCode());
		super.onResume();

		preferences.registerOnSharedPreferenceChangeListener(this);

		// deselect an object of category 10 when resuming
		if (model.getSelectedObject() != null) {
			if (model.getSelectedObject().getCategory() == 10)
				model.selectObject(null, null);
		}

		model.addOverlay(this);
		skyView.linkSkyListeners();
		skyViewInformation.attach();
		celestialObjectPopup.registerListeners();
		// resetView follows resume on every return to the page.
		skyView.resume();
		skyView.resetView();
		timeSlider.attach();
		timeSlider.addListener(skyView);

		model.addModeListener(this);
		model.setLive(false, false);

		// A null key still works, because the handler ignores the key and always re-reads the
		// deep-sky flag.
		onSharedPreferenceChanged(preferences, null);

		((AppCompatActivity) getActivity()).getSupportActionBar()
				.addOnMenuVisibilityListener(backStackListener);

	}

	@Override
	public void clearState() {
		celestialObjectPopup.setPopupEnabled(false, true);
		clearPendingState();
		skyView.clearObjectCache();
	}

	int pendingIndex = 0;

	private void clearPendingState() {

	}

	@Override
	protected MenuItemData createAddToMenuEntry() {
		// Sub-fragments contribute no main-menu entry.
		if (isSubFragment)
			return null;
		return ObserverFactory.create(getContext(), MainMenuEntry.Planisphere);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		// Live updates stop when the fragment is no longer visible.
		model.stopLive();
		super.onStop();
	}

	private final EventRecorder skyViewState = new EventRecorder();

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		super.initFromResources(getContext(), "SkyViewZenithFragment",
				R.drawable.ic_tab_overview, R.string.Planisphere, -1);

		skyViewInformation = new InfoOverlay(getContext(), model);

		timeSlider.setShowTimeForTimeStepS(true);
		this.setHasOptionsMenu(true);

		if (celestialObjectPopup == null) {
			celestialObjectPopup = new CelestialObjectPopupWindow();
		}

		celestialObjectPopup.setContext(getContext());
		celestialObjectPopup.setLayoutHost(fragmentHost);
		celestialObjectPopup.setDrawerLayout(drawerLayout);
		celestialObjectPopup.setQuickPopupEnabled(false);
		skyView.setCelestialObjectPopupWindow(celestialObjectPopup);
		skyView.setMyFragmentManager(fragmentHost);

		skyViewInformation.setFovVisible(false);
		celestialObjectPopup.setController(model);
		skyView.setupView(model, null);

		if (initialIndex >= 0) {
			model.setProjectionModeAndSave(getContext(), initialIndex);
		}
		// On a center request the model refreshes its currently selected object.
		celestialObjectPopup
				.setCenterListener(new CelestialObjectPopupWindow.CenterListener() {
					@Override
					public void onCenterRequested(CelestialObject targetToCenter) {
						model.refreshSelectedObject(getContext(), true, true);
					}
				});
		timeSlider.setModelController(model);
		timeSlider.setPreferenceKey("preferenceTimeSliderViewTimeStepSky");

		skyView.setSkyViewInformationText(skyViewInformation);

	}

	@Override
	public void onItemChanged(DatePosition currentDate, boolean atEnd) {
		updateView(currentDate, false);
	}

	@Override
	public boolean isOverlayEnabled() {
		// If the large image is shown, animate it back
		if (celestialObjectPopup.isLargeImageShown()) {
			celestialObjectPopup.animateReturn();
			return true;
		}
		return false;
	}

	@Override
	public void onPageShown() {
		model.notifyObjectSelected();
		pauseSkyView();
	}

	@Override
	public void onDateChosen(Context context, DatePosition newdatePosition) {
		this.datePosition = newdatePosition.copy();
		updateHeader(newdatePosition);

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		updateMenuItemChecked(R.id.ToggleDeepSky,
				preferences.getBoolean("preferenceShowDeepSkyZenith",
						true));
	}

	@Override
	public void setDrawerLayout(DrawerLayout drawerLayout) {
		super.setDrawerLayout(drawerLayout);
		if (celestialObjectPopup != null) {
			celestialObjectPopup.setDrawerLayout(drawerLayout);
		}
	}

	@Override
	public AbstractSubPageFragment setModel(DatePositionModel model) {
		Log.d("SkyViewZenithFragment", "setModel" + this.hashCode());
		return super.setModel(model);
	}

	@Override
	public AbstractSubPageFragment setLayoutManager(FragmentHost layoutHost) {
		Log.d("SkyViewZenithFragment", "setMyFragmentManager");
		super.setLayoutManager(layoutHost);
		layoutHost.setLoading(true);
		if (celestialObjectPopup != null) {
			celestialObjectPopup.setLayoutHost(layoutHost);
		}
		return this;
	}

	private void pauseSkyView() {
		// Null-safe, because the menu listener can fire before onCreateView has set skyView.
		if (skyView != null) {
			skyView.applyPreferences();

		}
	}

	/**
	 * Unlike setMenuItemChecked, this updates only checked state and leaves the checkbox's text
	 * and click handler as they are.
	 */
	private void updateMenuItemChecked(int menuItemId, boolean checked) {
		Menu menu = optionsMenu3;
		if (menu == null) {
			return;
		}
		MenuItem menuItem = menu.findItem(menuItemId);
		if (menuItem == null) {
			return;
		}
		menuItem.setChecked(checked);
		CheckBox cb = menuItem.getActionView().findViewById(R.id.action_item_checkbox);
		if (cb != null) {
			cb.setChecked(checked);
		}
	}

}
