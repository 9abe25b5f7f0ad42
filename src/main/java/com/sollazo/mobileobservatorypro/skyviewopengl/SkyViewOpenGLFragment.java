/*
 * Hosts the OpenGL sky view page and ties the shared model, the time slider, the info overlay and
 * the object popup to the GL view. onCreateView finds the view and slider, onViewStateRestored
 * wires the collaborators into the view, onResume registers listeners and starts rendering, and
 * onPause undoes that work in roughly reverse order, so these must run in that order. Menu items
 * either flip SharedPreferences keys with commit() or open one SliderDialogFragment under a shared
 * tag. Preference changes return through onSharedPreferenceChanged, which re-reads every relevant
 * key and refreshes the saved menu. While an action bar menu is visible, the menu visibility
 * listener stops GL rendering.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;
import com.sollazo.mobileobservatorypro.callbacks.PairToggleListener;
import com.sollazo.mobileobservatorypro.callbacks.ResultListener;
import com.sollazo.mobileobservatorypro.database.DeepSkyDatabase;
import com.sollazo.mobileobservatorypro.database.FileDownloader;
import com.sollazo.mobileobservatorypro.database.SkyViewSaveDatabase;
import com.sollazo.mobileobservatorypro.draw.DateCallback;
import com.sollazo.mobileobservatorypro.draw.ImageOrientationTool;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;
import com.sollazo.mobileobservatorypro.draw.TipOfTheDayDialog;
import com.sollazo.mobileobservatorypro.fragments.AbstractSubPageFragment;
import com.sollazo.mobileobservatorypro.fragments.SliderDialogFragment;
import com.sollazo.mobileobservatorypro.fragments.SoundsDownloader;
import com.sollazo.mobileobservatorypro.preferences.PreferencesSkyView;
import com.sollazo.mobileobservatorypro.tools.CelestialObjectPopupWindow;
import com.sollazo.skyview.BooleanSetting;
import com.sollazo.skyview.EventRecorder;
import com.sollazo.skyview.InfoOverlay;
import com.sollazo.skyview.SkyViewSettingsGroup;
import com.sollazo.skyview.SliderSetting;
import com.sollazo.skyview.SpinnerPreference;

public class SkyViewOpenGLFragment extends AbstractSubPageFragment implements PairToggleListener, SharedPreferences.OnSharedPreferenceChangeListener, DateCallback {

	/**
	 * Created in onViewStateRestored from the model, attached in onResume and detached in onPause,
	 * so it is null before the view state is restored.
	 */
	private InfoOverlay skyViewInformationText;

	/**
	 * Found in onCreateView; later receives the model, popup and overlay, and serves as listener
	 * for the time slider and the orientation tool.
	 */
	private SkyViewOpenGL skyView;

	/**
	 * Created by initFragment when built through newInstance, otherwise lazily in
	 * onViewStateRestored.
	 */
	private CelestialObjectPopupWindow celestialObjectPopup;

	/**
	 * The menu kept from onCreateOptionsMenu so preference changes can update its items later; the
	 * update helpers return early while it is still null.
	 */
	private Menu optionsMenu7;

	private TimeSliderView timeSlider;

	/**
	 * Assigned only when setupOrientationTool runs with show set to true.
	 */
	private ImageOrientationTool orientationTool;

	/**
	 * Icon of the LiveMode item, tinted red by onPairChanged while live mode is active.
	 */
	private Drawable liveModeIcon;

	private View rootView;

	/**
	 * Set only through initFragment, so it stays null for an instance created by the empty
	 * constructor.
	 */
	private SkyObjectList location;

	/**
	 * Handed to the sky view in onViewStateRestored and set back to null at the end of onResume.
	 */
	private ResultListener onResumeAction;

	private final short typeCode = 0;
	private final int requestCode = 51;
	private final String locationKey = "ID70ConstellationVul";
	/**
	 * A negative value leaves the stored projection mode untouched in onViewStateRestored; the
	 * default 1 is applied when initFragment never ran.
	 */
	private int startMode = 1;

	/**
	 * Records and removes named events around each stage of onResume.
	 */
	private final EventRecorder profiler = new EventRecorder();

	int counter = 0;


	/**
	 * Public no-argument constructor used when the framework re-creates the fragment; in that case
	 * initFragment does not run, so location, startMode and the popup are not set here.
	 */
	public SkyViewOpenGLFragment() {
		super();
		Log.d("SkyViewOpenGLFragment", "empty constructor");
	}

	private void setupNothing() {
		return;
	}

	/**
	 * When show is true, this makes the orientation tool visible, sets its parameters, registers
	 * the sky view as its listener, looks up the object for locationKey at the model's date, and
	 * applies that object's raw RA and Dec to the view. It needs rootView and skyView, so it can
	 * only run after onCreateView. The shown caller passes false, which returns at once.
	 */
	private void setupOrientationTool(boolean show) {
		if (!show)
			return;
		orientationTool = rootView.findViewById(R.id.deepSkyImageOrientationTool);
		orientationTool.setVisibility(View.VISIBLE);
		orientationTool.setParameters(0, 0, 0, 1, 255);
		orientationTool.setImageOrientationListener(skyView);
		DeepSkyDatabase.getInstance(getContext());
		CelestialObject o = ObjectFactory.createFromId(getContext(), locationKey, model.getDateTime());
		// RA and Dec are narrowed from double to float; the last three arguments repeat the last
		// three values given to setParameters above.
		skyView.applyOrientation(orientationTool, (float) o.getRawPosition().getRa(), (float) o.getRawPosition().getDec(), 0,
				1, 255);
	}

	/**
	 * Sets the base page resources (tag, icon, title and help text) and stores the caller's list
	 * and start mode. Only newInstance calls it.
	 */
	private void initFragment(Context context, SkyObjectList location, int startMode) {
		super.initFromResources(context, "SkyViewOpenGLFragment", R.drawable.ic_tab_overview, R.string.SkyViewOpenGL, R.raw.help_skyview_stereo);
		this.location = location;
		this.startMode = startMode;
		celestialObjectPopup = new CelestialObjectPopupWindow();
	}

	/**
	 * Syncs both the menu item's checked state and the checkbox in its action view, and sends
	 * checkbox clicks to onActionItemClicked, not to onOptionsItemSelected. Items passed here are
	 * expected to carry an action view. A missing item is skipped.
	 */
	private void setCheckableMenuItem(Menu menu, int id, boolean isChecked) {
		MenuItem item = menu.findItem(id);
		if (item == null)
			return;
		item.setChecked(isChecked);
		CheckBox checkBox = item.getActionView().findViewById(R.id.action_item_checkbox);
		if (checkBox != null) {
			checkBox.setChecked(isChecked);
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onActionItemClicked(item);
				}
			});
		}
	}

	/**
	 * Picks one of two title resources; for example, preferenceShowQuickPopupSkyMap at its default
	 * true gives the DisableObjectInfo title.
	 */
	private void setMenuItemTitle(Menu menu, int id, int titleIfTrue, int titleIfFalse, boolean condition) {
		MenuItem item = menu.findItem(id);
		if (item == null)
			return;
		if (condition) {
			item.setTitle(titleIfTrue);
		} else {
			item.setTitle(titleIfFalse);
		}

	}

	/**
	 * Invoked through the popup's center listener; asks the model to refresh the selected object
	 * at the current epoch.
	 */
	private void onLocationFixChanged(CelestialObject locationFix) {
		model.refreshSelectedObjectAtEpoch(getContext(), true, true);
	}

	/**
	 * The argument bundle stays empty, and location and startMode live only in fields. A fragment
	 * re-created through the empty constructor therefore starts with a null location and startMode
	 * 1.
	 */
	public static SkyViewOpenGLFragment newInstance(Context context, SkyObjectList skyObjectLists, int startMode) {
		Bundle args = new Bundle();
		SkyViewOpenGLFragment fragment = new SkyViewOpenGLFragment();
		fragment.setArguments(args);
		fragment.initFragment(context, skyObjectLists, startMode);
		return fragment;
	}

	/**
	 * Reverses the registrations made in onResume: it removes the menu visibility listener,
	 * disables the popup, pauses the GL view, and unregisters the popup, overlay, model, slider
	 * and preference listeners.
	 */
	@Override
	public void onPause() {
		Log.d("SkyViewFragment:onPause", "start");
		((AppCompatActivity) getActivity()).getSupportActionBar().removeOnMenuVisibilityListener(pauseResumeListener);

		clearState();

		skyView.onPause();

		celestialObjectPopup.unregisterListeners();

		model.removeOverlay(this);

		skyView.unregisterModelListeners();

		skyViewInformationText.detach();
		timeSlider.detach();
		timeSlider.removeListener(skyView);
		// Balances the setLoading(true) in onResume.
		fragmentHost.setLoading(false);

		model.removeModeListener(this);

		model.getZoom();
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	/**
	 * Guarded because skyView is only set once onCreateView has inflated the layout.
	 */
	private void resumeGl() {
		if (skyView != null)
			skyView.onStart();
	}

	private void pauseGl() {
		if (skyView != null)
			skyView.onStop();
	}

	private void saveDateLocation() {
		SkyViewSaveDatabase.getInstance(getContext());
	}

	/**
	 * visible true stops rendering and false restarts it. It is added in onResume and removed in
	 * onPause, so it acts only while the fragment is resumed.
	 */
	private final ActionBar.OnMenuVisibilityListener pauseResumeListener = new ActionBar.OnMenuVisibilityListener() {
		@Override
		public void onMenuVisibilityChanged(boolean visible) {
			if (visible)
				pauseGl();
			else
				resumeGl();
		}
	};

	/**
	 * Handles clicks on action-view checkboxes. Each case flips a boolean preference and commits
	 * it synchronously, and the registered preference listener then re-syncs the checkboxes. Only
	 * the two ids below are handled; any other id leaves preferences unchanged.
	 */
	public void onActionItemClicked(MenuItem item) {
		SharedPreferences.Editor editor = preferences.edit();
		switch (item.getItemId()) {
			case R.id.LandscapeImage:
				// With the key absent, the default true is read, so the first click writes false.
				editor.putBoolean(BooleanSetting.ShowLandscape.getKey(), !preferences.getBoolean(BooleanSetting.ShowLandscape.getKey(), true));
				editor.commit();
				break;
			case R.id.ToggleNaturalView:
				boolean naturalSkyViewEnabled = preferences.getBoolean("PREFERENCE_NATURALVIEW", false);
				editor.putBoolean("PREFERENCE_NATURALVIEW", !naturalSkyViewEnabled);
				editor.commit();
				// The tip is offered only when natural view is being turned on, that is, when the
				// previous value was false.
				if (!naturalSkyViewEnabled) {
					TipOfTheDayDialog dialog = TipOfTheDayDialog.newInstance(R.string.NaturalSkyView, R.string.NaturalSkyViewHelp, "NATURAL_SKYVIEW");
					dialog.showIfNeeded(((AppCompatActivity) getContext())
							.getSupportFragmentManager(), "NATURAL_SKYVIEW", getContext(), "NATURAL_SKYVIEW");
				}
				break;
		}
	}


	/**
	 * Registration order matters: the preference listener comes first, then model and overlay
	 * listeners, then GL resume and model reset, then the slider. onSharedPreferenceChanged is
	 * then called directly to bring the menu in line with the stored values before the menu
	 * visibility listener is added.
	 */
	@Override
	public void onResume() {
		Log.d("SkyViewFragment:onResume", "start");
		profiler.recordEvent("SkyViewFragment:onResume");
		super.onResume();
		profiler.recordEvent("SkyViewFragment:onResume1");
		preferences.registerOnSharedPreferenceChangeListener(this);

		// A selected object whose type is 10 is deselected before the view and overlay register
		// with the model.
		if (model.getSelectedObject() != null && model.getSelectedObject().getType() == 10) {
			model.selectObject(null, null);
		}
		// Each numbered profiler event is recorded at the start of a stage and removed at its end.
		profiler.removeEvent("SkyViewFragment:onResume1");

		profiler.recordEvent("SkyViewFragment:onResume2");
		model.addOverlay(this);
		skyView.registerModelListeners();
		skyViewInformationText.attach();
		celestialObjectPopup.registerListeners();
		profiler.removeEvent("SkyViewFragment:onResume2");

		profiler.recordEvent("SkyViewFragment:onResume3");
		skyView.onResume();
		profiler.removeEvent("SkyViewFragment:onResume3");

		profiler.recordEvent("SkyViewFragment:onResume4");
		skyView.resetModel();

		timeSlider.attach();
		timeSlider.addListener(skyView);
		model.addModeListener(this);

		fragmentHost.setLoading(true);
		profiler.removeEvent("SkyViewFragment:onResume4");

		profiler.recordEvent("SkyViewFragment:onResume5");

		// A null key is fine here because the handler ignores the key and re-reads every value it
		// shows.
		onSharedPreferenceChanged(preferences, null);
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.addOnMenuVisibilityListener(pauseResumeListener);

		profiler.removeEvent("SkyViewFragment:onResume5");
		profiler.removeEvent("SkyViewFragment:onResume");

		// The sky view already received this reference in onViewStateRestored, and clearing the
		// field does not change the view's copy. A later onViewStateRestored passes null unless
		// setOnResumeAction is called again.
		onResumeAction = null;

		TipOfTheDayDialog dialog = TipOfTheDayDialog.newInstance(R.string.SkyViewOpenGLNewsTitle,
				R.string.SkyViewOpenGLNews, "SKYVIEW_OPENGL");
		dialog.showIfNeeded(getParentFragmentManager(), "SKYVIEW_OPENGL", getContext(),
				"SKYVIEW_OPENGL");
	}

	/**
	 * Runs after onCreateView, so skyView and timeSlider exist. initFromResources is repeated here
	 * because a framework-created instance never ran initFragment.
	 */
	@Override
	public void onViewStateRestored(Bundle bundle) {
		super.onViewStateRestored(bundle);
		Log.d("SkyViewFragment", "onViewStateRestored");
		super.initFromResources(getContext(), "SkyViewOpenGLFragment", R.drawable.ic_tab_overview, R.string.SkyViewOpenGL, R.raw.help_skyview_stereo);

		// A new overlay is built every time the view state is restored, replacing any earlier one
		// before onResume attaches it.
		skyViewInformationText = new InfoOverlay(getContext(), model);

		timeSlider.setShowTimeForTimeStepS(true);

		setHasOptionsMenu(true); // enable Options Menu

		// Null when the fragment came from the empty constructor instead of newInstance.
		if (celestialObjectPopup == null) {
			celestialObjectPopup = new CelestialObjectPopupWindow();
		}
		celestialObjectPopup.setContext(getContext());
		celestialObjectPopup.setLayoutHost(fragmentHost);
		celestialObjectPopup.setDrawerLayout(drawerLayout);

		skyView.setCelestialObjectPopupWindow(celestialObjectPopup);

		skyView.setMyFragmentManager(fragmentHost);
		skyView.setOnResumeAction(onResumeAction);
		celestialObjectPopup.setController(model);
		skyView.setModel(model);

		// Example: the default startMode 1 sets and saves projection mode 1, while a negative
		// value keeps whatever mode the model already has.
		if (startMode >= 0) {
			model.setProjectionModeAndSave(getContext(), startMode);
		}

		celestialObjectPopup.setCenterListener(locationFix -> onLocationFixChanged(locationFix));

		timeSlider.setModelController(model);
		timeSlider.setPreferenceKey("preferenceTimeSliderViewTimeStepSky");

		skyView.setSkyViewInformationText(skyViewInformationText);

		// Passing false leaves the orientation tool hidden and unconfigured.
		setupOrientationTool(false);

	}

	/**
	 * Called from onPause, so the popup is disabled before rendering pauses and listeners are
	 * removed.
	 */
	@Override
	public void clearState() {
		celestialObjectPopup.setPopupEnabled(false, false);
		setupNothing();
	}

	/**
	 * Inflating with a null parent means layout parameters from the container are not applied to
	 * the root view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("SkyViewFragment", "onCreateView");

		rootView = inflater.inflate(R.layout.sky_fragment_opengl, null);

		skyView = rootView.findViewById(R.id.skyView);
		timeSlider = rootView.findViewById(R.id.timeSliderView);

		return rootView;
	}

	/**
	 * Keeps the menu for later updates, sets each toggle's initial state from preferences, caches
	 * the LiveMode icon, and applies the current live state through onPairChanged.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Inflate the menu
		inflater.inflate(R.menu.skyview_opengl_menu, menu);

		// Pass on the menu to the base-class
		super.onCreateOptionsMenu(menu, inflater);

		optionsMenu7 = menu;

		setMenuItemTitle(menu, R.id.ObjectInfo, R.string.DisableObjectInfo, R.string.ActivateObjectInfo,
				preferences.getBoolean("preferenceShowQuickPopupSkyMap", true));
		setCheckableMenuItem(menu, R.id.ToggleNaturalView, preferences.getBoolean("PREFERENCE_NATURALVIEW", false));
		setCheckableMenuItem(menu, R.id.LandscapeImage, preferences.getBoolean(BooleanSetting.ShowLandscape.getKey(), true));
		setCheckableMenuItem(menu, R.id.TogglePlaySoundScape, preferences.getBoolean("preferenceSoundScape", false));

		liveModeIcon = menu.findItem(R.id.LiveMode).getIcon();
		// onPairChanged also calls model.setFullScreen, so creating the menu sets full screen to
		// match live mode.
		onPairChanged(model.isLiveMode(), false);

	}

	/**
	 * Direction items set the projection angle in radians, dialog items open a settings slider
	 * dialog, and toggle items flip a preference with commit(). Unhandled ids go to the base
	 * class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		SharedPreferences.Editor editor = preferences.edit();
		switch (item.getItemId()) {
			case R.id.SaveDateLocation:
				saveDateLocation();
				return true;
			case R.id.Zenith:
				// Altitude π/2 points at the zenith; the Horizon case below uses 0.
				model.setProjectionAltNotify(Math.PI / 2, true);
				return true;
			case R.id.Horizon:
				model.setProjectionAltNotify(0, true);
				return true;
			case R.id.DirectionE:
				// Azimuth grows from north through east: N 0, E π/2, S π, W 3π/2, so NE is π/4
				// (45°) and SW is 5π/4 (225°).
				model.setProjectionAzNotify(Math.PI / 2, true);
				return true;
			case R.id.DirectionN:
				model.setProjectionAzNotify(0, true);
				return true;
			case R.id.DirectionW:
				model.setProjectionAzNotify(3 * Math.PI / 2, true);
				return true;
			case R.id.DirectionS:
				model.setProjectionAzNotify(Math.PI, true);
				return true;
			case R.id.DirectionNW:
				model.setProjectionAzNotify(Math.PI * 7 / 4, true);
				return true;
			case R.id.DirectionNE:
				model.setProjectionAzNotify(Math.PI / 4, true);
				return true;
			case R.id.DirectionSE:
				model.setProjectionAzNotify(3 * Math.PI / 4, true);
				return true;
			case R.id.DirectionSW:
				model.setProjectionAzNotify(5 * Math.PI / 4, true);
				return true;

			// Any dialog already shown under the shared tag is dismissed first, so at most one
			// settings dialog is open. The new one receives the model's current date.
			case R.id.ToggleLabels: {
				androidx.fragment.app.DialogFragment old = (androidx.fragment.app.DialogFragment) getParentFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
				if (old != null) {
					old.dismiss();
				}
				SliderDialogFragment.newInstance(getContext())
						.setDatePosition(model.getDateTime())
						.setItems(
								SliderSetting.Labels,
								BooleanSetting.ShowLabels,
								SliderSetting.LabelsAlpha,
								SliderSetting.LabelSize,
								SliderSetting.LabelSizeObjects,
								SliderSetting.LabelSizeConstellations,
								SliderSetting.LabelSizeDirections
						)
						.show(getParentFragmentManager(), "SkyViewPreferencesDialogFragment");
				return true;
			}
			case R.id.MarkerLines: {
				androidx.fragment.app.DialogFragment old = (androidx.fragment.app.DialogFragment) getParentFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
				if (old != null) {
					old.dismiss();
				}
				SliderDialogFragment.newInstance(getContext())
						.setDatePosition(model.getDateTime())
						.setItems(
								SliderSetting.MarkerLines,
								SkyViewSettingsGroup.MarkerLinesSettings,
								SliderSetting.MarkerLinesAlpha
						)
						.show(getParentFragmentManager(), "SkyViewPreferencesDialogFragment");
				return true;
			}
			case R.id.ArtificialSatellites: {
				androidx.fragment.app.DialogFragment old = (androidx.fragment.app.DialogFragment) getParentFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
				if (old != null) {
					old.dismiss();
				}
				SliderDialogFragment.newInstance(getContext())
						.setDatePosition(model.getDateTime())
						.setItems(
								SliderSetting.ArtificialSatellites,
								BooleanSetting.ShowArtificialSatellites,
								BooleanSetting.ShowArtificialSatellitesISS,
								BooleanSetting.ShowArtificialSatellitesHST,
								BooleanSetting.ShowArtificialSatellitesStarlink,
								BooleanSetting.ShowArtificialSatellitesOthers
						)
						.show(getParentFragmentManager(), "SkyViewPreferencesDialogFragment");
				return true;
			}
			case R.id.Atmosphere: {
				// This and the following dialog cases look up and show through getFragmentManager() rather than
				// getParentFragmentManager(). The tag is the same, but a dialog shown through one manager is only found
				// through that same manager.
				androidx.fragment.app.DialogFragment old = (androidx.fragment.app.DialogFragment) getFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
				if (old != null) {
					old.dismiss();
				}
				SliderDialogFragment.newInstance(getContext())
						.setDatePosition(model.getDateTime())
						.setItems(
								SliderSetting.Atmosphere,
								BooleanSetting.ShowAtmosphere,
								BooleanSetting.ShowClouds,
								SliderSetting.LightPollution,
								SliderSetting.HazeBrightness,
								BooleanSetting.SetElevationFromLocation,
								SliderSetting.ObserverElevation
						)
						.show(getFragmentManager(), "SkyViewPreferencesDialogFragment");
				return true;
			}
			// Reads isLiveMode after toggling to choose the tint. mutate() keeps the red filter
			// from spreading to other users of the same drawable.
			case R.id.LiveMode: {
				model.toggleLive(getContext());
				Drawable icon = item.getIcon();
				if (icon != null) {
					icon.mutate();
					if (model.isLiveMode())
						icon.setColorFilter(0xffff0000, PorterDuff.Mode.SRC_ATOP); // Red if
																				   // active
					else
						icon.setColorFilter(null);
				}
				return true;
			}

			case R.id.MoreSkyViewPreferences:
				// Opens the full sky view preferences screen as a separate activity.
				Intent intent = new Intent(getContext(), PreferencesSkyView.class);
				getContext().startActivity(intent);
				return true;

			case R.id.DisplaySettings: {
				androidx.fragment.app.DialogFragment old = (androidx.fragment.app.DialogFragment) getFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
				if (old != null) {
					old.dismiss();
				}
				SliderDialogFragment.newInstance(getContext())
						.setDatePosition(model.getDateTime())
						.setItems(
								SliderSetting.DisplaySettings,
								BooleanSetting.RealisticSunMoonBrightness,
								BooleanSetting.ShowStarsDuringDay,
								BooleanSetting.ShowVariableStars,
								BooleanSetting.ShowBinaryStars,
								BooleanSetting.ShowSunLensFlare,
								BooleanSetting.ShowMoonLensFlare,
								BooleanSetting.FlipX,
								BooleanSetting.FlipY,
								SliderSetting.ExposureCompensation,
								SliderSetting.AbsoluteStarSize
						)
						.show(getFragmentManager(), "SkyViewPreferencesDialogFragment");
				return true;
			}
			case R.id.Brightness: {
				androidx.fragment.app.DialogFragment old = (androidx.fragment.app.DialogFragment) getFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
				if (old != null) {
					old.dismiss();
				}
				SliderDialogFragment.newInstance(getContext())
						.setDatePosition(model.getDateTime())
						.setItems(
								SliderSetting.Brightness,
								SliderSetting.LabelsAlpha,
								SliderSetting.ConstellationLinesAlpha,
								SliderSetting.ConstellationArtsBrightness,
								SliderSetting.MilkyWayBrightness
						)
						.show(getFragmentManager(), "SkyViewPreferencesDialogFragment");
				return true;
			}
			case R.id.Telrad: {
				androidx.fragment.app.DialogFragment old = (androidx.fragment.app.DialogFragment) getFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
				if (old != null) {
					old.dismiss();
				}
				SliderDialogFragment.newInstance(getContext())
						.setDatePosition(model.getDateTime())
						.setItems(
								SliderSetting.Telrad,
								BooleanSetting.ShowTelradCircles,
								SliderSetting.TelradCircle1,
								SliderSetting.TelradCircle2,
								SliderSetting.TelradCircle3
						)
						.show(getFragmentManager(), "SkyViewPreferencesDialogFragment");
				return true;
			}
			case R.id.ToggleTelrad: {
				// Flips PREFERENCE_SHOW_TELRAD; with the key absent, the default false is read and
				// true is written.
				boolean SHOW_TELRAD = preferences.getBoolean("PREFERENCE_SHOW_TELRAD", false);
				editor.putBoolean("PREFERENCE_SHOW_TELRAD", !SHOW_TELRAD);
				editor.commit();
				return true;
			}
			// This case and the next two have no braces, so their variables share the switch
			// scope, which is why each uses a distinct name.
			case R.id.ToggleConstellations:
				androidx.fragment.app.DialogFragment old = (androidx.fragment.app.DialogFragment) getFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
				if (old != null) {
					old.dismiss();
				}
				SliderDialogFragment.newInstance(getContext())
						.setDatePosition(model.getDateTime())
						.setItems(
								SliderSetting.ConstellationArts,
								BooleanSetting.ShowConstellationLines,
								SliderSetting.ConstellationLinesAlpha,
								BooleanSetting.ShowConstellationBoundaries,
								SliderSetting.ConstellationBoundariesAlpha,
								BooleanSetting.ShowConstellationArts,
								SliderSetting.ConstellationArtsBrightness
						)
						.show(getFragmentManager(), "SkyViewPreferencesDialogFragment");

				return true;
			case R.id.ToggleStars:
				androidx.fragment.app.DialogFragment oldd = (androidx.fragment.app.DialogFragment) getFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
				if (oldd != null) {
					oldd.dismiss();
				}
				SliderDialogFragment.newInstance(getContext())
						.setDatePosition(model.getDateTime())
						.setItems(
								SliderSetting.StarsSettings,
								BooleanSetting.ShowStars,
								SliderSetting.StarsMagnitudeLimit,
								BooleanSetting.ShowStarsLabels
						)
						.show(getFragmentManager(), "SkyViewPreferencesDialogFragment");
				return true;

			case R.id.ToggleDeepSky:
				androidx.fragment.app.DialogFragment old2 = (androidx.fragment.app.DialogFragment) getFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
				if (old2 != null) {
					old2.dismiss();
				}
				SliderDialogFragment.newInstance(getContext())
						.setDatePosition(model.getDateTime())
						.setItems(
								SliderSetting.DeepSkySettings,
								BooleanSetting.ShowDeepSky,
								BooleanSetting.AlwaysShowFaintDeepSky,
								SliderSetting.DeepSkyMagnitudeLimit,
								BooleanSetting.ShowDeepSkyLabels
						)
						.show(getFragmentManager(), "SkyViewPreferencesDialogFragment");

				return true;
			case R.id.ToggleTimeLapse: {
				// The key is used exactly as spelled; its default is false.
				boolean timeLapse = preferences.getBoolean("preferenceTimeLapseSkyVew", false);
				editor.putBoolean("preferenceTimeLapseSkyVew", !timeLapse);
				editor.commit();
				return true;
			}
			case R.id.TogglePlaySoundScape:
				// The preference flips only once the sounds download has been recorded as
				// successful. Otherwise a download prompt is shown with the preference key passed
				// along.
				if (preferences.getBoolean(FileDownloader.successKey("SoundsDownloadedPreference"), false)) {
					editor.putBoolean("preferenceSoundScape", !preferences.getBoolean("preferenceSoundScape", false));
					editor.commit();
				} else {
					SoundsDownloader sd = new SoundsDownloader(getContext(), "preferenceSoundScape");
					sd.showDownloadPrompt(getFragmentManager());
				}
				return true;
			case R.id.MilkyWayImage: {
				androidx.fragment.app.DialogFragment old3 = (androidx.fragment.app.DialogFragment) getFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
				if (old3 != null) {
					old3.dismiss();
				}
				SliderDialogFragment.newInstance(getContext())
						.setDatePosition(model.getDateTime())
						.setItems(
								SliderSetting.MilkyWayImage,
								BooleanSetting.ShowMilkyway,
								SliderSetting.MilkyWayBrightness,
								SpinnerPreference.currentMilkyWayOption(getContext())
						)
						.show(getFragmentManager(), "SkyViewPreferencesDialogFragment");
				return true;
			}
			// From the overflow menu this item opens the landscape dialog, while its checkbox
			// flips ShowLandscape directly through onActionItemClicked.
			case R.id.LandscapeImage: {
				androidx.fragment.app.DialogFragment old3 = (androidx.fragment.app.DialogFragment) getFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
				if (old3 != null) {
					old3.dismiss();
				}
				SliderDialogFragment.newInstance(getContext())
						.setDatePosition(model.getDateTime())
						.setItems(
								SliderSetting.Landscape,
								BooleanSetting.ShowLandscape,
								SpinnerPreference.currentLandscapeOption(getContext())
						)
						.show(getFragmentManager(), "SkyViewPreferencesDialogFragment");
				return true;
			}
			case R.id.ToggleFullScreen:
				editor.putBoolean("preferenceFullScreen", !preferences.getBoolean("preferenceFullScreen", false));
				editor.commit();
				return true;
			case R.id.ObjectInfo:
				// The default is true, so the first selection writes false; the preference
				// listener then switches the title to ActivateObjectInfo.
				boolean value = !preferences.getBoolean("preferenceShowQuickPopupSkyMap", true);
				editor.putBoolean("preferenceShowQuickPopupSkyMap", value);
				editor.commit();
				return true;
			// Same behaviour as the checkbox path in onActionItemClicked.
			case R.id.ToggleNaturalView:
				boolean naturalSkyViewEnabled = preferences.getBoolean("PREFERENCE_NATURALVIEW", false);
				editor.putBoolean("PREFERENCE_NATURALVIEW", !naturalSkyViewEnabled);
				editor.commit();
				if (!naturalSkyViewEnabled) {// informWithTipOfTheDay
					TipOfTheDayDialog dialog = TipOfTheDayDialog.newInstance(R.string.NaturalSkyView, R.string.NaturalSkyViewHelp, "NATURAL_SKYVIEW");
					dialog.showIfNeeded(((AppCompatActivity) getContext())
							.getSupportFragmentManager(), "NATURAL_SKYVIEW", getContext(), "NATURAL_SKYVIEW");
				}
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Like setCheckableMenuItem but works on the saved menu and does not attach a click listener.
	 * It does nothing before the menu exists.
	 */
	private void updateCheckableMenuItem(int id, boolean isChecked) {
		if (optionsMenu7 == null)
			return;
		MenuItem item = optionsMenu7.findItem(id);
		if (item == null)
			return;
		item.setChecked(isChecked);
		CheckBox checkBox = item.getActionView().findViewById(R.id.action_item_checkbox);
		if (checkBox != null) {
			checkBox.setChecked(isChecked);
		}
	}

	private void updateMenuItemTitle(int id, int titleIfTrue, int titleIfFalse, boolean condition) {
		if (optionsMenu7 == null)
			return;
		MenuItem item = optionsMenu7.findItem(id);
		if (item == null)
			return;
		if (condition) {
			item.setTitle(titleIfTrue);
		} else {
			item.setTitle(titleIfFalse);
		}

	}

	/**
	 * Both arguments are ignored: values are read from the preferences field, so any change
	 * re-syncs all four menu items.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		updateCheckableMenuItem(R.id.ToggleNaturalView, preferences.getBoolean("PREFERENCE_NATURALVIEW", false));
		updateCheckableMenuItem(R.id.LandscapeImage, preferences.getBoolean(BooleanSetting.ShowLandscape.getKey(), true));
		updateCheckableMenuItem(R.id.TogglePlaySoundScape, preferences.getBoolean("preferenceSoundScape", false));

		updateMenuItemTitle(R.id.ObjectInfo, R.string.DisableObjectInfo, R.string.ActivateObjectInfo,
				preferences.getBoolean("preferenceShowQuickPopupSkyMap", true));

		preferences.getBoolean("PREFERENCE_ZOOMBUTTONS", false);

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		// Live mode is stopped before the base class handles the stop.
		model.stopLive();
		super.onStop();
	}

	@Override
	public void setDrawerLayout(DrawerLayout drawerLayout) {
		super.setDrawerLayout(drawerLayout);
		if (celestialObjectPopup != null) {
			celestialObjectPopup.setDrawerLayout(drawerLayout);
		}
	}

	@Override
	public void updateView(DatePosition dateTime, boolean animation) {
		// Updates reach the base class only when shouldRefresh accepts the new date.
		if (!shouldRefresh(dateTime)) {
			return;
		}
		super.updateView(dateTime, animation);
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// Stores the current live mode flag in the saved state.
		state.putBoolean("isLiveMode", model.isLiveMode());
	}

	@Override
	public void onPairChanged(boolean active, boolean timeLapse) {
		if (liveModeIcon != null) {
			liveModeIcon.mutate();
			if (active)
				liveModeIcon.setColorFilter(0xffff0000, PorterDuff.Mode.SRC_ATOP); // Red if active
			else
				liveModeIcon.setColorFilter(null);
		}
		model.setFullScreen(active);
	}

	/**
	 * Must be called before onViewStateRestored for the sky view to receive the listener, since
	 * onResume clears the field.
	 */
	public void setOnResumeAction(ResultListener listener) {
		this.onResumeAction = listener;
	}

	// Closes the object popup first if it is showing.
	public boolean onBackPressed() {
		// Returns true when the back press was used to close the popup and false when nothing was
		// showing.
		if (celestialObjectPopup.getObject() != null) {
			celestialObjectPopup.dismissPopup();
			return true;
		}
		return false;
	}

	@Override
	public void onPageShown() {
		// Re-notifies the model's current selection before rendering restarts.
		model.notifyObjectSelected();
		// GL is started whenever the page is shown. The pause/resume listener stops it while it
		// receives visible = true.
		resumeGl();
	}

	@Override
	public void onDateChosen(Context context, DatePosition context1) {
		// Refreshes the page header with the chosen date.
		updateHeader(context1);

	}

}
