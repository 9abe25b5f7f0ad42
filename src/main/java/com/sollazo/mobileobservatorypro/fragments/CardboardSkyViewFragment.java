/*
 * Runs a full-screen sky view page built around a SkyViewCardboard, wiring it to the shared model,
 * a time slider, a detail overlay and an object popup. Display options live in shared preferences:
 * each menu click flips one boolean key and commits it, and the preference listener then re-reads
 * every key and updates the menu's checkboxes and titles, so the menu always follows the stored
 * values rather than the click. onViewStateRestored builds and links the collaborators, onResume
 * attaches listeners and starts time, and onPause detaches them again. Live-mode changes from the
 * model arrive through onPairChanged, which tints the live icon and shows or hides the action bar
 * and time slider.
 */
package com.sollazo.mobileobservatorypro.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import androidx.fragment.app.DialogFragment;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.database.FileDownloader;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;
import com.sollazo.mobileobservatorypro.draw.TipOfTheDayDialog;
import com.sollazo.mobileobservatorypro.callbacks.PairToggleListener;
import com.sollazo.mobileobservatorypro.callbacks.ResultListener;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectList;
import com.sollazo.mobileobservatorypro.preferences.PreferencesSkyView;
import com.sollazo.mobileobservatorypro.search.CelestialObjectSearchFragment;
import com.sollazo.mobileobservatorypro.search.CelestialObjectSearchFragment.ClickAction;
import com.sollazo.mobileobservatorypro.tools.CelestialObjectPopupWindow;
import com.sollazo.skyview.BooleanSetting;
import com.sollazo.skyview.DetailedInfoOverlay;
import com.sollazo.skyview.SkyViewCardboard;
import com.sollazo.skyview.SliderSetting;

public class CardboardSkyViewFragment extends AbstractSubPageFragment implements PairToggleListener, SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Created in initialize and, if still null, again in onViewStateRestored, so a fragment
	 * recreated without newInstance still gets a popup.
	 */
	private CelestialObjectPopupWindow celestialObjectPopup;
	private SkyViewCardboard skyView;
	/**
	 * Taken from the LiveMode item in onCreateOptionsMenu; null until then, which onPairChanged
	 * checks before tinting it.
	 */
	private Drawable liveModeIcon;
	private SkyObjectList modelController;
	/**
	 * Kept so preference changes can refresh the menu later; null until onCreateOptionsMenu runs,
	 * and the update helpers return early in that case.
	 */
	private Menu optionsMenu2;
	private DetailedInfoOverlay skyViewInfoText;
	private TimeSliderView timeSlider;
	private ResultListener resumeAction;
	/**
	 * A negative value makes onViewStateRestored leave the saved projection mode untouched; zero
	 * or more is applied there.
	 */
	private int startIndex = 1;
	
	private void clearTransientState() {
	}	

	
	/**
	 * Called only from newInstance, so these values sit in fields rather than the arguments
	 * bundle; onViewStateRestored repeats initFromResources for the case where this never ran.
	 */
	private void initialize(Context context, SkyObjectList modelController, int startIndex) {
		super.initFromResources(context,"SkyViewCardboard", R.drawable.ic_tab_overview, R.string.CardboardSkyView, R.raw.help_skyview_stereo);
		this.modelController = modelController;
		this.startIndex = startIndex;
		celestialObjectPopup = new CelestialObjectPopupWindow();
	}
	
	/**
	 * Items use an action view holding a checkbox; the item and the checkbox get the same state,
	 * the checkbox shows the item title, and a checkbox click is routed to onOptionsItemSelected
	 * so both paths toggle the same preference. A missing item is skipped.
	 */
	private void setToggleItem(Menu menu, final int mId, boolean isChecked) {
		MenuItem item = menu.findItem(mId);
		if (item == null) {
			return;
		}
		
		item.setChecked(isChecked);
		CheckBox cb = (CheckBox) item.getActionView().findViewById(R.id.action_item_checkbox);
		if (cb != null) {
			cb.setChecked(isChecked);
			cb.setText(item.getTitle());
			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onOptionsItemSelected(item);
				}
			});
		}
	}
	
	/**
	 * Picks the "on" title when checked; with the quick-popup preference true, ObjectInfo reads
	 * DisableObjectInfo, offering the opposite action.
	 */
	private void setItemTitle(Menu menu, final int mId, int titleIdOn, int titleIdOff, boolean isChecked) {
		MenuItem item = menu.findItem(mId);
		if (item == null) {
			return;
		}		
		
		if (isChecked) {
			item.setTitle(titleIdOn);
		} else {
			item.setTitle(titleIdOff);
		}
	}
	
	public static CardboardSkyViewFragment newInstance(Context context, SkyObjectList modelController, int startIndex) {
		// The bundle stays empty; everything the fragment needs is passed through initialize.
		Bundle args = new Bundle();
		CardboardSkyViewFragment fragment = new CardboardSkyViewFragment();
        fragment.setArguments(args);
        fragment.initialize(context, modelController, startIndex);
        return fragment;
	}

	private void resetSkyView() {
		// Re-reads the view's settings from preferences; runs each time the page is shown.
		skyView.applyPreferences();
	}
	
	/**
	 * Same sync as setToggleItem but against the stored menu, and without rewiring the click
	 * listener, which setToggleItem already attached.
	 */
	private void updateToggle(int id, boolean value) {
		if (optionsMenu2 == null) {
			return;
		}
		
		MenuItem item = optionsMenu2.findItem(id);
		if (item == null) {
			return;
		}
		
		item.setChecked(value);
		CheckBox cb = (CheckBox) item.getActionView().findViewById(R.id.action_item_checkbox);
		if (cb != null) {
			cb.setChecked(value);
		}
	}
	
	int selectedIndex = 0;
	/**
	 * Stored-menu counterpart of setItemTitle, used when a preference changes after the menu
	 * exists.
	 */
	private void updateItemTitle(int id, int titleIdOn, int titleIdOff, boolean value) {
		if (optionsMenu2 == null) {
			return;
		}
		
		MenuItem item = optionsMenu2.findItem(id);
		if (item == null) {
			return;
		}
		if (value) {
			item.setTitle(titleIdOn);
		} else {
			item.setTitle(titleIdOff);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {		
		// The menu is inflated before super is called, and the menu is stored only afterwards for
		// later refreshes.
		inflater.inflate(R.menu.skyview_cardboard_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
		optionsMenu2 = menu;
		
	   	setItemTitle(menu, R.id.ObjectInfo, R.string.DisableObjectInfo, R.string.ActivateObjectInfo, preferences.getBoolean("preferenceShowQuickPopupSkyMap", true));

		// Each toggle reads its key with the same default used in onOptionsItemSelected and
		// onSharedPreferenceChanged; if those defaults differ, the first click and the displayed
		// state disagree.
		setToggleItem(menu, R.id.ToggleStars3D,preferences.getBoolean("SimulateStellarDistancesCardboard", false));
		
		setToggleItem(menu, R.id.ToggleLabels,preferences.getBoolean("ShowLabelsCardboard", true));

		setToggleItem(menu, R.id.ToggleConstellationLines,preferences.getBoolean("ShowConstellationLinesCardboard", false));

    	setToggleItem(menu, R.id.ToggleLandscape, preferences.getBoolean("ShowLandscapeCardboard", true));

    	setToggleItem(menu, R.id.ToggleDeepSky, preferences.getBoolean("ShowDeepskyCardboard", true));

    	setToggleItem(menu, R.id.ToggleConstellationArts, preferences.getBoolean("ShowConstellationArtCardboard", false));
    	
    	setToggleItem(menu, R.id.TogglePlaySoundScape, preferences.getBoolean("SoundscapeCardboard", false));
    	
    	setToggleItem(menu, R.id.ToggleClouds, preferences.getBoolean("ShowCloudsCardboard", false));
   	
    	setToggleItem(menu, R.id.ToggleTimeLapse, preferences.getBoolean("TimelapseCardboard", false));

    	setToggleItem(menu, R.id.RealisticSunMoonBrightness, preferences.getBoolean("preferenceRealisticMoonBrightnessCardboard", false));

		// The LiveMode item must exist in the inflated menu, since getIcon is called without a
		// null check.
		MenuItem item = menu.findItem(R.id.LiveMode);
		liveModeIcon = item.getIcon();
    	// Applies the current live state to the freshly captured icon and to the action bar.
    	onPairChanged(model.isLiveMode(), false);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sky_cardboard, null);
		// The layout must contain both views, with these exact types, because later lifecycle
		// calls use them without null checks.
		skyView = (SkyViewCardboard) view.findViewById(R.id.skyView);		
		timeSlider = (TimeSliderView) view.findViewById(R.id.timeSliderView);		
		return view;
	}

	@Override
	public void updateView(DatePosition dp, boolean init) {
		// Skips the base refresh when shouldRefresh rejects this date and position.
		if (!shouldRefresh(dp)) {
			return;
		}
		super.updateView(dp, init);
	}

	@Override
	public void onPairChanged(boolean isNotRealTime, boolean isRunning) {
		timeSlider.setVisibility(!isNotRealTime);

		if (liveModeIcon != null) {
			// mutate gives this drawable its own state, so the tint does not spread to other users
			// of the same icon resource.
			liveModeIcon.mutate();
			if (isNotRealTime) {
				liveModeIcon.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
			} else {
				liveModeIcon.setColorFilter(null);
			}
		}		
		// Assumes the host is an AppCompatActivity with a support action bar; otherwise the cast
		// or hide call fails.
		ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if (isNotRealTime) {
			ab.hide();
		} else {
			ab.show();
		}
	}
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SharedPreferences.Editor prefEdit  = preferences.edit();
		
		switch (item.getItemId()) {
		case R.id.Zenith:
			// The direction cases step the first argument by quarter turns: N 0, E π/2, S π, W
			// 3π/2; Zenith instead passes π/2 as the second argument with 0 first.
			model.setProjectionAndNotify(0, Math.PI * 0.5,true);
			return true;
		case R.id.DirectionN:
			model.setProjectionAndNotify(0, 0,true);
			return true;
		case R.id.DirectionE:
			model.setProjectionAndNotify(Math.PI * 0.5, 0,true);
			return true;
		case R.id.DirectionS:
			model.setProjectionAndNotify(Math.PI, 0,true);
			return true;
		case R.id.DirectionW:
			model.setProjectionAndNotify(Math.PI + Math.PI * 0.5, 0,true);
			return true;
		
		case R.id.ToggleTimeLapse:
			// Toggle cases write the inverse of the current value, using the same default as
			// elsewhere, and commit synchronously; the checkbox is updated afterwards by
			// onSharedPreferenceChanged, not here.
			prefEdit.putBoolean("TimelapseCardboard", !preferences.getBoolean("TimelapseCardboard", false));
			prefEdit.commit();
			return true;
			
		case R.id.ToggleStars3D:
			prefEdit.putBoolean("SimulateStellarDistancesCardboard", !preferences.getBoolean("SimulateStellarDistancesCardboard", false));
			prefEdit.commit();
			return true;
			
		case R.id.ToggleLandscape:
			prefEdit.putBoolean("ShowLandscapeCardboard", !preferences.getBoolean("ShowLandscapeCardboard", true));
			prefEdit.commit();
			return true;
			
		case R.id.ToggleDeepSky:
			prefEdit.putBoolean("ShowDeepskyCardboard", !preferences.getBoolean("ShowDeepskyCardboard", true));
			prefEdit.commit();
			return true;
			
		case R.id.ToggleClouds:
			prefEdit.putBoolean("ShowCloudsCardboard", !preferences.getBoolean("ShowCloudsCardboard", false));
			prefEdit.commit();
			return true;			
			
		case R.id.ToggleLabels:
			prefEdit.putBoolean("ShowLabelsCardboard", !preferences.getBoolean("ShowLabelsCardboard", true));
			prefEdit.commit();
			return true;
			
		case R.id.ToggleConstellationLines:
			prefEdit.putBoolean("ShowConstellationLinesCardboard", !preferences.getBoolean("ShowConstellationLinesCardboard", false));
			prefEdit.commit();
			return true;
			   	
		case R.id.ToggleConstellationArts:
			prefEdit.putBoolean("ShowConstellationArtCardboard", !preferences.getBoolean("ShowConstellationArtCardboard", false));
			prefEdit.commit();
			return true;

		case R.id.TogglePlaySoundScape:
			// The soundscape can only be toggled once the download success flag is stored;
			// otherwise a download prompt is shown for this key and the preference stays
			// unchanged.
			if (preferences.getBoolean(FileDownloader.successKey("SoundsDownloadedPreference"), false)) {
				prefEdit.putBoolean("SoundscapeCardboard", !preferences.getBoolean("SoundscapeCardboard", false));
				prefEdit.commit();
			} else {
				 new SoundsDownloader(getContext(), "SoundscapeCardboard").showDownloadPrompt(getFragmentManager());
			}
			return true;
		case R.id.RealisticSunMoonBrightness:
			prefEdit.putBoolean("preferenceRealisticMoonBrightnessCardboard", !preferences.getBoolean("preferenceRealisticMoonBrightnessCardboard", false));
			prefEdit.commit();
			return true;
			
		case R.id.ObjectInfo:			
			prefEdit.putBoolean("preferenceShowQuickPopupSkyMap", !preferences.getBoolean("preferenceShowQuickPopupSkyMap", true));
			prefEdit.commit();
			return true;
						
		case R.id.ArtificialSatellites:
			SliderDialogFragment sliderDialog = SliderDialogFragment.newInstance(getContext())
				.setDatePosition(model.getDateTime())
				.setItems(
					SliderSetting.ArtificialSatellites, 
					BooleanSetting.ShowArtificialSatellites,
					BooleanSetting.ShowArtificialSatellitesISS,
					BooleanSetting.ShowArtificialSatellitesHST,
					BooleanSetting.ShowArtificialSatellitesStarlink,
					BooleanSetting.ShowArtificialSatellitesOthers
				);			
			// Any dialog already shown under this tag is dismissed first, so only one settings
			// dialog is open at a time.
			DialogFragment df = (DialogFragment) getFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
			if (df != null) {
				df.dismiss();
			}			

			sliderDialog.show(getFragmentManager(), "SkyViewPreferencesDialogFragment");
			// Breaks out of the switch, unlike the other cases, and reaches the final return true.
			break;
			
		case R.id.LiveMode:
			// The icon is tinted from the model's state after toggling, so it matches what the
			// model actually did rather than the previous tint.
			model.toggleLive(getContext());
			Drawable icon = item.getIcon();
			if (icon != null) {
				icon.mutate();
				if (model.isLiveMode()) {
					icon.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
				} else {
					icon.setColorFilter(null);
	
				}
			}
			return true;
			
		case R.id.Search:
			fragmentHost.showFragment(CelestialObjectSearchFragment.newInstance(getContext(), ClickAction.ObjectDialog), 0);
			return true;		
			
		case R.id.MoreSkyViewPreferences:
			// When that activity returns, onResume calls onSharedPreferenceChanged and the menu is
			// resynced with any changes made there.
			Intent intent = new Intent(getContext(), PreferencesSkyView.class);
			getContext().startActivity(intent);
			return true;
			
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onPause() {
		// Mirrors onResume: stops time, pauses the view and removes every listener and attachment
		// made there, so nothing updates this page while it is hidden.
		model.stopLiveTime();	
		skyView.pause();
		celestialObjectPopup.unregisterListeners();
		skyView.unregisterListeners();
		skyViewInfoText.detach();
		timeSlider.detach();
		timeSlider.removeListener(skyView);
		model.setFullScreen(false);
		model.removeModeListener(this);
		// Unregistered last so commits made while paused do not reach a menu that is no longer
		// shown.
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Registered first so any preference written during the steps below also refreshes the
		// menu.
		preferences.registerOnSharedPreferenceChangeListener(this);
		if (model.getSelectedObject() != null && model.getSelectedObject().getType() == 10) {
			model.selectObject(null, null);
		}
		
		// The view resumes before the overlay and listeners are attached, and the slider is linked
		// to the view before time starts.
		skyView.resume();
		skyViewInfoText.attach();
		celestialObjectPopup.registerListeners();
		skyView.linkSkyListeners();
		model.addModeListener(this);
		model.setFullScreen(true);		
		timeSlider.attach();
		timeSlider.addListener(skyView);
		model.selectObject(null, null);
		// A null key works because the handler ignores the key and resyncs every toggle; this
		// picks up changes made while the page was paused.
		onSharedPreferenceChanged(preferences, null);
		// Time is started only after every listener is attached, so the first tick reaches all of
		// them.
		model.startTime();
	}
	
	@Override
	public void clearState() {
		// Turns the popup off before clearing any remaining transient state.
		celestialObjectPopup.setPopupEnabled(false, true);
		clearTransientState();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
	@Override
	public void onStop() {
		// Live time is stopped here as well as in onPause.
		model.stopLiveTime();	
		super.onStop();		
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		// Runs after onCreateView on every view creation, so skyView and timeSlider are already
		// bound; a new info overlay is built each time and must exist before onResume attaches it.
		super.onViewStateRestored(savedInstanceState);
		
		super.initFromResources(getContext(),"SkyViewCardboard", R.drawable.ic_tab_overview, R.string.CardboardSkyView, R.raw.help_skyview_stereo);
		timeSlider.setShowTimeForTimeStepS(true);

		skyViewInfoText = new DetailedInfoOverlay(getContext(), model);		
		
		setHasOptionsMenu(true);
		
		if (celestialObjectPopup == null) {
			celestialObjectPopup = new CelestialObjectPopupWindow();
		}		
		
		celestialObjectPopup.setContext(getContext());
		celestialObjectPopup.setLayoutHost(fragmentHost);
		celestialObjectPopup.setDrawerLayout(drawerLayout);
		skyView.setCelestialObjectPopupWindow(celestialObjectPopup);
		skyView.setMyFragmentManager(fragmentHost);
		skyView.setOnResumeAction(resumeAction);
		celestialObjectPopup.setController(model);

        TipOfTheDayDialog.newInstance(
        		R.string.CardboardSkyView, 
        		R.string.CardboardSkyViewHelp, 
        		"CARDBOARD_SKY").showIfNeeded(((AppCompatActivity) getContext()).getSupportFragmentManager(), "CARDBOARD_SKY", getContext(), "CARDBOARD_SKY");
        		
        // The view is set up with the model before the start projection mode is applied, so the
        // saved mode reaches a view that is already configured.
        skyView.setupView(model, null);
	
		if (startIndex >= 0) {
			model.setProjectionModeAndSave(getContext(), startIndex);		
		}

		timeSlider.setModelController(model);
		timeSlider.setPreferenceKey("preferenceTimeSliderViewTimeStepSky");
		
        celestialObjectPopup.setController(model);
        
        // A centre request refreshes the selected object through the model instead of moving the
        // view directly.
        celestialObjectPopup.setCenterListener(new CelestialObjectPopupWindow.CenterListener() {					
			@Override
			public void onCenterRequested(CelestialObject celestialObject) {
				model.refreshSelectedObject(getContext(), true, true);								
			}
		});
        
        skyView.setSkyViewInformationText(skyViewInfoText);	
	}

	@Override
	public boolean isOverlayEnabled() {
		if (celestialObjectPopup.isLargeImageShown()) {
			celestialObjectPopup.animateReturn();
			return true;
		}
		return false;
	}
	
	@Override
	public void onPageShown() {
		// Re-sends the current selection before the view's settings are reloaded.
		model.notifyObjectSelected();
		resetSkyView();	
	};
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		updateToggle(R.id.ToggleStars3D, preferences.getBoolean("SimulateStellarDistancesCardboard", false));
		updateToggle(R.id.ToggleLabels, preferences.getBoolean("ShowLabelsCardboard", true));
		updateToggle(R.id.ToggleConstellationLines, preferences.getBoolean("ShowConstellationLinesCardboard", false));
		updateToggle(R.id.ToggleConstellationArts, preferences.getBoolean("ShowConstellationArtCardboard", false));
    	updateToggle(R.id.ToggleLandscape, preferences.getBoolean("ShowLandscapeCardboard", true));
    	updateToggle(R.id.ToggleDeepSky, preferences.getBoolean("ShowDeepskyCardboard", true));
    	updateToggle(R.id.TogglePlaySoundScape, preferences.getBoolean("SoundscapeCardboard", false));
    	updateToggle(R.id.ToggleClouds, preferences.getBoolean("ShowCloudsCardboard", false));
    	updateToggle(R.id.ToggleTimeLapse,	preferences.getBoolean("TimelapseCardboard", false));
    	updateToggle(R.id.RealisticSunMoonBrightness,	preferences.getBoolean("preferenceRealisticMoonBrightnessCardboard", false));
    	updateItemTitle(R.id.ObjectInfo, R.string.DisableObjectInfo, R.string.ActivateObjectInfo, preferences.getBoolean("preferenceShowQuickPopupSkyMap", true));
	}
	
	@Override
	public void setDrawerLayout(DrawerLayout drawerLayout) {
		super.setDrawerLayout(drawerLayout);
		if (celestialObjectPopup != null) {
			celestialObjectPopup.setDrawerLayout(drawerLayout);
		}
	};
	

}
