/*
 * Runs the sky view screen: it builds the options menu, turns menu choices into model projection
 * changes, preference toggles or settings dialogs, and connects the SkyView, info overlay, object
 * popup, time slider and zoom buttons to the shared DatePositionModel. Setup runs from newInstance
 * and initialize, which store the projection mode and create the popup, through onCreateView,
 * which finds the child views, to onViewStateRestored, which wires those views to the model.
 * onResume and onPause then attach and detach listeners in mirrored order. Toggles write
 * SharedPreferences with commit, and onSharedPreferenceChanged reads the values back into menu
 * checkboxes, titles and zoom button visibility. Live mode is held by the model; the fragment
 * tints the menu icon and saves the flag across recreation.
 */
package com.sollazo.mobileobservatorypro.fragments;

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
import com.sollazo.mobileobservatorypro.callbacks.ResultListener;
import com.sollazo.mobileobservatorypro.callbacks.ToggleListener;
import com.sollazo.mobileobservatorypro.database.FileDownloader;
import com.sollazo.mobileobservatorypro.database.SkyViewSaveDatabase;
import com.sollazo.mobileobservatorypro.draw.DateCallback;
import com.sollazo.mobileobservatorypro.draw.ImageOrientationTool;
import com.sollazo.mobileobservatorypro.draw.MainMenuEntry;
import com.sollazo.mobileobservatorypro.draw.MyZoomButtons;
import com.sollazo.mobileobservatorypro.draw.ObserverFactory;
import com.sollazo.mobileobservatorypro.draw.SkyViewSaveDialog;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;
import com.sollazo.mobileobservatorypro.draw.TipOfTheDayDialog;
import com.sollazo.mobileobservatorypro.preferences.PreferencesSkyView;
import com.sollazo.mobileobservatorypro.search.CelestialObjectSearchFragment;
import com.sollazo.mobileobservatorypro.tools.CelestialObjectPopupWindow;
import com.sollazo.skyview.BooleanSetting;
import com.sollazo.skyview.EventRecorder;
import com.sollazo.skyview.InfoOverlay;
import com.sollazo.skyview.SkyView;
import com.sollazo.skyview.SkyViewSettingsGroup;
import com.sollazo.skyview.SliderSetting;
import com.sollazo.skyview.SpinnerPreference;

/**
 * Fragment for the Sky View Screen. It shows the appropriate menu entries and delegates the real work to the SkyView
 */
public class SkyViewFragment extends AbstractSubPageFragment implements
        PairToggleListener,
        SharedPreferences.OnSharedPreferenceChangeListener,
        DateCallback, ToggleListener {

    /**
     * Stores the menu so that its entries can be updated later
     */
    private Menu menu;
    /**
     * Icon of the LiveMode menu item, captured in onCreateOptionsMenu. It stays null until the
     * menu exists, which is why onPairChanged checks it before tinting.
     */
    private Drawable liveModeIcon;

    /**
     * The main view in this view
     */
    private SkyView skyView;
    /**
     * Layout inflated in onCreateView; the image orientation tool is looked up inside it.
     */
    private View rootView;
    /**
     * Overlay, which shows information text on top of the sky view
     */
    private InfoOverlay skyViewInformation;
    /**
     * the popup window which shows details on a celestial object
     */
    private CelestialObjectPopupWindow celestialObjectPopup;
    /**
     * Object list passed to initialize through newInstance.
     */
    private SkyObjectList observerLocation;

    /**
     * A slider moving the time while the slider is moved
     */
    private TimeSliderView timeSlider;
    /**
     * Zoom controls found in onCreateView, given the model in onViewStateRestored, and shown or
     * hidden by the PREFERENCE_ZOOMBUTTONS preference in onSharedPreferenceChanged.
     */
    private MyZoomButtons zoomButtons;
    /**
     * Image orientation tool, allowing to change the orientation of an image in the sky view
     */
    private ImageOrientationTool imageOrientationTool;

    /**
     * Projection mode applied to the model when the view is restored; ignored if negative
     */
    private int modelIndex = 1;
    /**
     * Action handed to the SkyView when the view is restored
     */
    private ResultListener resumeAction;

    private void resetDisplayState() {
    }

    @Override
    public void bindModel() {
        super.bindModel();
    }

    /**
     * sets up the {@link ImageOrientationTool}
     */
    private void initImageOrientationTool(boolean justAdded) {
        // Returns at once when justAdded is false, leaving both the field and the SkyView's tool
        // unchanged.
        if (!justAdded)
            return;
        // The tool is made visible and registered both ways: the SkyView listens to its
        // orientation changes and also keeps a reference to it.
        imageOrientationTool = rootView.findViewById(R.id.deepSkyImageOrientationTool);
        imageOrientationTool.setVisibility(View.VISIBLE);
        imageOrientationTool.setImageOrientationListener(skyView);
        skyView.setDeepSkyImageOrientationTool(imageOrientationTool);
    }

    /**
     * Same setup as initImageOrientationTool, except that setParameters is applied first; both
     * methods write the same imageOrientationTool field, so the one that runs last determines the
     * tool that is kept.
     */
    private void initColoredImageOrientationTool(boolean justAdded) {
        if (!justAdded)
            return;
        imageOrientationTool = rootView.findViewById(R.id.deepSkyImageOrientationTool);
        imageOrientationTool.setVisibility(View.VISIBLE);
        imageOrientationTool.setParameters(0, 1, 0, 0, 255);
        imageOrientationTool.setImageOrientationListener(skyView);
        skyView.setDeepSkyImageOrientationTool(imageOrientationTool);
    }

    /**
     * Returns true only when the popup's large image was showing, after starting its return
     * animation, so the caller can treat the event as handled; otherwise it returns false and
     * changes nothing.
     */
    @Override
    public boolean isOverlayEnabled() {
        // closes the large image of the popup if it is shown
        if (celestialObjectPopup.isLargeImageShown()) {
            celestialObjectPopup.animateReturn();
            return true;
        } else {
            return false;
        }
    }


    /**
     * a helper method to set the Views to be checkable
     *
     * @param menu   The menu from where this view is added
     * @param itemId The id of the MenuItem
     * @param b      whether the View should be checked or not
     */
    private void setCheckableMenuItem(Menu menu, int itemId, boolean b) {
        // A menu without this item is left untouched, so one helper can serve menus that lack some
        // entries.
        final MenuItem item = menu.findItem(itemId);
        if (item == null) {
            return;
        }
        item.setChecked(b);
        // The checkbox lives in the item's action view. Clicking it goes through toggleMenuItem,
        // which flips the preference; the resulting preference change then updates the checkbox
        // via onSharedPreferenceChanged.
        final CheckBox check = (CheckBox) item.getActionView().findViewById(R.id.action_item_checkbox);
        if (check != null) {
            check.setChecked(b);
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleMenuItem(item);
                }
            });
        }
    }

    /**
     * Chooses titleOn when b is true and titleOff otherwise. For example, with
     * preferenceShowQuickPopupSkyMap true, ObjectInfo reads DisableObjectInfo. It takes the menu
     * as a parameter, so it works before the menu field is assigned.
     */
    private void setMenuItemTitle(Menu menu, int itemId, int titleOn, int titleOff, boolean b) {
        MenuItem item = menu.findItem(itemId);
        if (item == null) {
            return;
        }
        if (b)
            item.setTitle(titleOn);
        else
            item.setTitle(titleOff);
    }

    @Override
    public void setDrawerLayout(DrawerLayout drawerLayout) {
        super.setDrawerLayout(drawerLayout);

        // The popup may not exist yet at this point; onViewStateRestored passes drawerLayout to it
        // again later.
        if (celestialObjectPopup != null) {
            celestialObjectPopup.setDrawerLayout(drawerLayout);
        }
    }

    /**
     * Factory method to instantiate this class
     *
     * @param observerList the object list to be stored
     * @param modelIndex   the projection mode to be set
     */
    public static SkyViewFragment newInstance(Context context, SkyObjectList observerList, int modelIndex) {
        // The bundle stays empty, and the list and projection mode go through initialize. A
        // fragment that Android recreates with its no-argument constructor therefore starts with
        // modelIndex at its default of 1 and no popup. onViewStateRestored covers the missing
        // popup.
        Bundle arguments = new Bundle();

        SkyViewFragment skyView = new SkyViewFragment();
        skyView.setArguments(arguments);
        skyView.initialize(context, observerList, modelIndex);
        return skyView;
    }

    @Override
    public AbstractSubPageFragment setModel(DatePositionModel inputModel) {
        return super.setModel(inputModel);
    }

    /**
     * reads out the skyView settings from the preferences
     */
    private void pauseSkyView() {
        if (skyView != null) {
            skyView.applyPreferences();
        }
    }

    /**
     * Shows dialog for saving current date and location
     */
    private void showSaveSituationDialog() {
        SkyViewSaveDatabase database = SkyViewSaveDatabase.getInstance(getContext());
        // The dialog receives the SkyView, the model and the shared database instance; the third
        // argument is passed as null.
        SkyViewSaveDialog saveSituation = SkyViewSaveDialog.Factory.newInstance(skyView, model, null, database);
        // The cast requires the hosting context to be an AppCompatActivity; any other context
        // throws ClassCastException here.
        saveSituation.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "SaveSkyViewSituationDialogFragment");
    }

    /**
     * Sets the checked state of a menu item and of its checkbox, if present
     *
     * @param menuItemId     resource id of menu action
     * @param isTickerBoxSet is the box set, false for unset
     */
    private void setMenuItemChecked(int menuItemId, boolean isTickerBoxSet) {
        // onResume calls onSharedPreferenceChanged, which can reach this method before
        // onCreateOptionsMenu has stored the menu, so a null menu is simply skipped.
        if (menu == null) {
            return;
        }
        MenuItem item = menu.findItem(menuItemId);
        if (item == null) {
            return;
        }
        item.setChecked(isTickerBoxSet);
        CheckBox check = (CheckBox) item.getActionView().findViewById(R.id.action_item_checkbox);
        if (check != null) {
            check.setChecked(isTickerBoxSet);
        }
    }

    /**
     * The text of the given menu item must be updated as changes by selections other dialogs must be reflected
     */
    private void updateMenuItemTitle(int resourceMenuItem, int titleToSet, int titleNotToSet, boolean condition) {
        // Same guard as setMenuItemChecked: before the menu exists there is no title to update,
        // and onCreateOptionsMenu sets the initial title itself.
        if (menu == null) {
            return;
        }
        MenuItem item = menu.findItem(resourceMenuItem);
        if (item == null) {
            return;
        }
        if (condition)
            item.setTitle(titleToSet);
        else
            item.setTitle(titleNotToSet);
    }

    @Override
    public void onCreateOptionsMenu(Menu loadedMenu, MenuInflater menuInflater) {
        // The sky view entries are inflated before super runs, so the superclass adds its entries
        // to the same menu.
        menuInflater.inflate(R.menu.skyview_menu, loadedMenu);
        super.onCreateOptionsMenu(loadedMenu, menuInflater);

        // Kept so preference changes can later update checkboxes and titles without waiting for
        // the menu to be rebuilt.
        menu = loadedMenu;

        // The default true here must match the default used in onSharedPreferenceChanged and in
        // the ObjectInfo case, or the title and the stored value would disagree on first use.
        setMenuItemTitle(menu, R.id.ObjectInfo, R.string.DisableObjectInfo, R.string.ActivateObjectInfo, preferences.getBoolean("preferenceShowQuickPopupSkyMap", true));

        setCheckableMenuItem(menu, R.id.ToggleNaturalView, preferences.getBoolean("PREFERENCE_NATURALVIEW", false));
        setCheckableMenuItem(menu, R.id.LandscapeImage, preferences.getBoolean(BooleanSetting.ShowLandscape.getKey(), true));
        setCheckableMenuItem(menu, R.id.TogglePlaySoundScape, preferences.getBoolean("preferenceSoundScape", false));
        // The icon is captured before onPairChanged so the tint matches the model's current live
        // state. onPairChanged also sets full screen from that state.
        liveModeIcon = menu.findItem(R.id.LiveMode).getIcon();
        onPairChanged(model.isLiveMode(), false);

        MenuItem searchMenuItem = menu.findItem(R.id.Search);
        // The search entry gets a custom button view, so its click is handled by the listener
        // below and not by onOptionsItemSelected.
        searchMenuItem.setActionView(R.layout.search_button);
        ImageButton myButton = (ImageButton) searchMenuItem.getActionView().findViewById(R.id.customActionItem);

        myButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CelestialObjectSearchFragment.ClickAction clickAction;
                // The search fragment's click action depends on live mode at the moment of the
                // click, not on the state when the menu was built.
                if (!model.isLiveMode())
                    clickAction = CelestialObjectSearchFragment.ClickAction.CenterObjectSkyMap;
                else
                    clickAction = CelestialObjectSearchFragment.ClickAction.CenterObjectSkyMapLiveMode;

                fragmentHost.showFragment(CelestialObjectSearchFragment.newInstance(getContext(), clickAction), R.id.Search);
            }
        });
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is inflated without a parent, so it is not attached here; the fragment
        // manager attaches the returned view.
        Log.d("SkyViewFragment", "onCreateView");
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_sky, null);

        // These three views are used in onViewStateRestored, onResume and onPause, so those
        // callbacks depend on this method having run first.
        skyView = rootView.findViewById(R.id.skyView);
        zoomButtons = rootView.findViewById(R.id.myZoomControls);
        timeSlider = rootView.findViewById(R.id.timeSliderView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops live updates in the model before the fragment is torn down.
        model.stopLive();
        super.onDestroy();
    }

    /**
     * Colours the live mode icon according to the given state and passes the state on to the model
     *
     * @param isLiveMode true if live mode is on, otherwise off
     */
    @Override
    public void onPairChanged(boolean isLiveMode, boolean notify) {
        // The icon is null until the menu has been created. mutate gives this drawable its own
        // state, so the colour filter does not spread to other drawables that share it.
        if (liveModeIcon != null) {
            liveModeIcon.mutate();
            if (isLiveMode)
                liveModeIcon.setColorFilter(-65536, PorterDuff.Mode.SRC_ATOP);
            else
                liveModeIcon.setColorFilter(null);
        }
        // Full screen follows the live state even when no icon exists yet; the notify flag is not
        // read here.
        model.setFullScreen(isLiveMode);
    }

    @Override
    public void updateView(DatePosition datePosition, boolean notify) {
        // The header is updated even for a null position, but the stored copy is replaced only
        // when a position is given, so null keeps the previous value.
        updateHeader(datePosition);
        if (datePosition != null)
            this.datePosition = datePosition.copy();
    }


    public SkyView getSkyView() {
        return skyView;
    }

    /**
     * Helper method for initializing the fragment
     *
     * @param observerLocation the object list to be stored
     * @param modelIndex       the projection mode to be set
     */
    public void initialize(Context context, SkyObjectList observerLocation, int modelIndex) {
        // The same call is repeated in onViewStateRestored, because a fragment recreated by the
        // system never goes through initialize.
        super.initFromResources(context, "SkyView", R.drawable.ic_tab_overview, R.string.SkyView, R.raw.help_skyview_stereo);
        this.observerLocation = observerLocation;
        this.modelIndex = modelIndex;

        // Created here, before any view exists, so setDrawerLayout can already pass the drawer to
        // it.
        celestialObjectPopup = new CelestialObjectPopupWindow();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The editor is created for every item but is used only by the toggle cases below.
        SharedPreferences.Editor editor = preferences.edit();
        SliderDialogFragment dialog;
        DialogFragment oldDialog;
        // Each handled item returns true to consume the event; unknown ids go to the superclass.
        switch (menuItem.getItemId()) {
            case R.id.Horizon:
                // Altitude 0 points the view at the horizon and PI/2 points it at the zenith.
                model.setProjectionAltNotify(0, true);
                return true;
            case R.id.Zenith:
                model.setProjectionAltNotify(Math.PI / 2d, true);
                return true;

            // Azimuth is given in radians starting at north and increasing through east: N=0,
            // E=PI/2, S=PI, W=3PI/2. Each diagonal is the midpoint of its neighbours, for example
            // NE=PI/4 (about 0.785).
            case R.id.DirectionN:
                model.setProjectionAzNotify(0d, true);
                return true;
            case R.id.DirectionNE:
                model.setProjectionAzNotify(Math.PI / 4d, true);
                return true;
            case R.id.DirectionE:
                model.setProjectionAzNotify(Math.PI / 2d, true);
                return true;
            case R.id.DirectionSE:
                model.setProjectionAzNotify(3d * Math.PI / 4d, true);
                return true;
            case R.id.DirectionS:
                model.setProjectionAzNotify(Math.PI, true);
                return true;
            case R.id.DirectionSW:
                model.setProjectionAzNotify(5d * Math.PI / 4d, true);
                return true;
            case R.id.DirectionW:
                model.setProjectionAzNotify(3d * Math.PI / 2d, true);
                return true;
            case R.id.DirectionNW:
                model.setProjectionAzNotify(7d * Math.PI / 4d, true);
                return true;

            case R.id.ToggleConstellations:
                // Every settings case first dismisses any open dialog with the shared tag, so at
                // most one settings dialog is shown. It then builds a SliderDialogFragment with
                // the model's current date and the listed settings.
                oldDialog = (DialogFragment) getFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
                if (oldDialog != null) {
                    oldDialog.dismiss();
                }
                dialog = SliderDialogFragment.newInstance(getContext())
                        .setDatePosition(model.getDateTime())
                        .setItems(SliderSetting.ConstellationArts,
                                BooleanSetting.ShowConstellationLines,
                                SliderSetting.ConstellationLinesAlpha,
                                BooleanSetting.ShowConstellationArts,
                                SliderSetting.ConstellationArtsBrightness);
                dialog.show(getFragmentManager(), "SkyViewPreferencesDialogFragment");
                return true;
            case R.id.ToggleStars:
                oldDialog = (DialogFragment) getFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
                if (oldDialog != null) {
                    oldDialog.dismiss();
                }
                dialog = SliderDialogFragment.newInstance(getContext())
                        .setDatePosition(model.getDateTime())
                        .setItems(SliderSetting.StarsSettings,
                                BooleanSetting.ShowStars,
                                SliderSetting.StarsMagnitudeLimit,
                                BooleanSetting.ShowStarsLabels);
                dialog.show(getFragmentManager(), "SkyViewPreferencesDialogFragment");
                return true;

            case R.id.MilkyWayImage:
                oldDialog = (DialogFragment) getFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
                if (oldDialog != null) {
                    oldDialog.dismiss();
                }
                dialog = SliderDialogFragment.newInstance(getContext())
                        .setDatePosition(model.getDateTime())
                        .setItems(SliderSetting.MilkyWayImage,
                                BooleanSetting.ShowMilkyway,
                                SliderSetting.MilkyWayBrightness,
                                SpinnerPreference.currentMilkyWayOption(getContext()));
                dialog.show(getFragmentManager(), "SkyViewPreferencesDialogFragment");
                return true;

            case R.id.LandscapeImage:
                oldDialog = (DialogFragment) getFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
                if (oldDialog != null) {
                    oldDialog.dismiss();
                }
                dialog = SliderDialogFragment.newInstance(getContext())
                        .setDatePosition(model.getDateTime())
                        .setItems(SliderSetting.Landscape,
                                BooleanSetting.ShowLandscape, SpinnerPreference.currentLandscapeOption(getContext()));
                dialog.show(getFragmentManager(), "SkyViewPreferencesDialogFragment");
                return true;

            case R.id.ToggleDeepSky:
                oldDialog = (DialogFragment) getFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
                if (oldDialog != null) {
                    oldDialog.dismiss();
                }
                dialog = SliderDialogFragment.newInstance(getContext())
                        .setDatePosition(model.getDateTime())
                        .setItems(SliderSetting.DeepSkySettings, BooleanSetting.ShowDeepSky, BooleanSetting.AlwaysShowFaintDeepSky, SliderSetting.DeepSkyMagnitudeLimit, BooleanSetting.ShowDeepSkyLabels);
                dialog.show(getFragmentManager(), "SkyViewPreferencesDialogFragment");
                return true;

            case R.id.ToggleLabels:
                oldDialog = (DialogFragment) getParentFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
                if (oldDialog != null) {
                    oldDialog.dismiss();
                }
                dialog = SliderDialogFragment.newInstance(getContext())
                        .setDatePosition(model.getDateTime())
                        .setItems(SliderSetting.Labels,
                                BooleanSetting.ShowLabels,
                                SliderSetting.LabelsAlpha,
                                SliderSetting.LabelSize,
                                SliderSetting.LabelSizeObjects,
                                SliderSetting.LabelSizeConstellations,
                                SliderSetting.LabelSizeDirections);
                dialog.show(getParentFragmentManager(), "SkyViewPreferencesDialogFragment");
                return true;

            case R.id.ArtificialSatellites:
                oldDialog = (DialogFragment) getParentFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
                if (oldDialog != null) {
                    oldDialog.dismiss();
                }
                dialog = SliderDialogFragment.newInstance(getContext())
                        .setDatePosition(model.getDateTime())
                        .setItems(SliderSetting.ArtificialSatellites,
                                BooleanSetting.ShowArtificialSatellites,
                                BooleanSetting.ShowArtificialSatellitesISS,
                                BooleanSetting.ShowArtificialSatellitesHST,
                                BooleanSetting.ShowArtificialSatellitesStarlink,
                                BooleanSetting.ShowArtificialSatellitesOthers);
                dialog.show(getParentFragmentManager(), "SkyViewPreferencesDialogFragment");
                return true;
            case R.id.Atmosphere:
                oldDialog = (DialogFragment) getFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
                if (oldDialog != null) {
                    oldDialog.dismiss();
                }
                dialog = SliderDialogFragment.newInstance(getContext())
                        .setDatePosition(model.getDateTime())
                        .setItems(SliderSetting.Atmosphere,
                                BooleanSetting.ShowAtmosphere,
                                BooleanSetting.ShowClouds,
                                SliderSetting.LightPollution,
                                SliderSetting.HazeBrightness,
                                BooleanSetting.SetElevationFromLocation,
                                SliderSetting.ObserverElevation);
                dialog.show(getFragmentManager(), "SkyViewPreferencesDialogFragment");
                return true;

            case R.id.MarkerLines:
                oldDialog = (DialogFragment) getParentFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
                if (oldDialog != null) {
                    oldDialog.dismiss();
                }
                dialog = SliderDialogFragment.newInstance(getContext())
                        .setDatePosition(model.getDateTime())
                        .setItems(SliderSetting.MarkerLines, SkyViewSettingsGroup.MarkerLinesSettings, SliderSetting.MarkerLinesAlpha);
                dialog.show(getParentFragmentManager(), "SkyViewPreferencesDialogFragment");
                return true;

            case R.id.Telrad:
                oldDialog = (DialogFragment) getFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
                if (oldDialog != null) {
                    oldDialog.dismiss();
                }
                dialog = SliderDialogFragment.newInstance(getContext())
                        .setDatePosition(model.getDateTime())
                        .setItems(SliderSetting.Telrad,
                                BooleanSetting.ShowTelradCircles,
                                SliderSetting.TelradCircle1, SliderSetting.TelradCircle2, SliderSetting.TelradCircle3);
                dialog.show(getFragmentManager(), "SkyViewPreferencesDialogFragment");
                return true;

            case R.id.DisplaySettings:
                oldDialog = (DialogFragment) getFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
                if (oldDialog != null) {
                    oldDialog.dismiss();
                }
                dialog = SliderDialogFragment.newInstance(getContext())
                        .setDatePosition(model.getDateTime())
                        .setItems(SliderSetting.DisplaySettings,
                                BooleanSetting.RealisticSunMoonBrightness,
                                BooleanSetting.ShowStarsDuringDay,
                                BooleanSetting.ShowVariableStars,
                                BooleanSetting.ShowBinaryStars,
                                BooleanSetting.ShowSunLensFlare,
                                BooleanSetting.ShowMoonLensFlare,
                                BooleanSetting.FlipX,
                                BooleanSetting.FlipY,
                                SliderSetting.ExposureCompensation,
                                SliderSetting.AbsoluteStarSize);
                dialog.show(getFragmentManager(), "SkyViewPreferencesDialogFragment");
                return true;

            case R.id.Brightness:
                oldDialog = (DialogFragment) getFragmentManager().findFragmentByTag("SkyViewPreferencesDialogFragment");
                if (oldDialog != null) {
                    oldDialog.dismiss();
                }
                dialog = SliderDialogFragment.newInstance(getContext())
                        .setDatePosition(model.getDateTime())
                        .setItems(SliderSetting.Brightness,
                                SliderSetting.LabelsAlpha,
                                SliderSetting.ConstellationLinesAlpha,
                                SliderSetting.ConstellationArtsBrightness,
                                SliderSetting.MilkyWayBrightness);
                dialog.show(getFragmentManager(), "SkyViewPreferencesDialogFragment");
                return true;

            case R.id.ObjectInfo:
                // Flips the quick popup preference, which defaults to true. The change listener
                // then swaps the ObjectInfo title.
                editor.putBoolean("preferenceShowQuickPopupSkyMap", !preferences.getBoolean("preferenceShowQuickPopupSkyMap", true));
                editor.commit();
                return true;

            case R.id.ToggleTelrad:
                // Flips the Telrad preference, which defaults to false.
                editor.putBoolean("PREFERENCE_SHOW_TELRAD", !preferences.getBoolean("PREFERENCE_SHOW_TELRAD", false));
                editor.commit();
                return true;

            case R.id.MoreSkyViewPreferences:
                // Further settings open in the separate PreferencesSkyView activity.
                Intent intent = new Intent(getContext(), PreferencesSkyView.class);
                getContext().startActivity(intent);
                return true;
            case R.id.SaveDateLocation:
                showSaveSituationDialog();
                return true;
            case R.id.ToggleFullScreen:
                editor.putBoolean("preferenceFullScreen", !preferences.getBoolean("preferenceFullScreen", false));
                editor.commit();
                return true;
            case R.id.ToggleNaturalView:
                // The old value is read first, so the tip is considered only when natural view
                // goes from off to on.
                boolean natural = preferences.getBoolean("PREFERENCE_NATURALVIEW", false);
                editor.putBoolean("PREFERENCE_NATURALVIEW", !natural);
                editor.commit();
                if (!natural) {
                    //natural view has been enabled
                    TipOfTheDayDialog tip = TipOfTheDayDialog.newInstance(R.string.NaturalSkyView, R.string.NaturalSkyViewHelp, "NATURAL_SKYVIEW");
                    tip.showIfNeeded(((AppCompatActivity) getContext()).getSupportFragmentManager(), "NATURAL_SKYVIEW", getContext(), "NATURAL_SKYVIEW");
                }
                return true;
            case R.id.ToggleTimeLapse:
                // Flips the time-lapse preference under its key exactly as spelled, with a default
                // of false.
                editor.putBoolean("preferenceTimeLapseSkyVew", !preferences.getBoolean("preferenceTimeLapseSkyVew", false));
                editor.commit();
                return true;
            case R.id.TogglePlaySoundScape:
                // The soundscape is toggled only when the download success flag for the sounds is
                // set. Otherwise a download prompt is shown and the preference key is handed to
                // the downloader.
                if (preferences.getBoolean(FileDownloader.successKey("SoundsDownloadedPreference"), false)) {
                    editor.putBoolean("preferenceSoundScape", !preferences.getBoolean("preferenceSoundScape", false));
                    editor.commit();
                } else {
                    SoundsDownloader downloader = new SoundsDownloader(getContext(), "preferenceSoundScape");
                    downloader.showDownloadPrompt(getFragmentManager());
                }
                return true;
            case R.id.LiveMode:
                // The live state is toggled first and read back afterwards, so the icon tint
                // reflects the new state.
                model.toggleLive(getContext());

                Drawable icon = menuItem.getIcon();
                if (icon != null) {
                    icon.mutate();
                    if (model.isLiveMode())
                        icon.setColorFilter(-65536, PorterDuff.Mode.SRC_ATOP);
                    else
                        icon.setColorFilter(null);
                }
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Handles checkbox clicks from setCheckableMenuItem. Only ToggleNaturalView and LandscapeImage
     * change preferences here; a click on any other item's checkbox leaves them unchanged.
     */
    public void toggleMenuItem(MenuItem item) {
        SharedPreferences.Editor editor = preferences.edit();
        switch (item.getItemId()) {
            case R.id.ToggleNaturalView:
                boolean natural = preferences.getBoolean("PREFERENCE_NATURALVIEW", false);
                editor.putBoolean("PREFERENCE_NATURALVIEW", !natural);
                editor.commit();
                if (!natural) {
                    //natural view has been enabled
                    TipOfTheDayDialog tip = TipOfTheDayDialog.newInstance(R.string.NaturalSkyView, R.string.NaturalSkyViewHelp, "NATURAL_SKYVIEW");
                    tip.showIfNeeded(((AppCompatActivity) getContext()).getSupportFragmentManager(), "NATURAL_SKYVIEW", getContext(), "NATURAL_SKYVIEW");
                }
                break;
            case R.id.LandscapeImage:
                // Here the landscape flag is flipped directly, while choosing the same item from
                // the options menu opens the landscape settings dialog.
                boolean showLandscapeBefore = preferences.getBoolean(BooleanSetting.ShowLandscape.getKey(), true);
                editor.putBoolean(BooleanSetting.ShowLandscape.getKey(), !showLandscapeBefore);
                editor.commit();
                break;
        }
    }

    @Override
    public void onPause() {
        // Teardown mirrors onResume. The drawer listener is removed first, so a menu visibility
        // change cannot resume rendering once the view is paused.
        Log.d("SkyViewFragment:onPause", "start");
        ((AppCompatActivity) getActivity()).getSupportActionBar().removeOnMenuVisibilityListener(drawerListener);

        // The popup is disabled and the object cache cleared before the SkyView is paused.
        clearState();
        skyView.pause();
        celestialObjectPopup.unregisterListeners();
        model.removeOverlay(this);

        skyView.unregisterListeners();
        skyViewInformation.detach();
        timeSlider.detach();
        timeSlider.removeListener(skyView);
        // Pairs with setLoading(true) in onResume.
        fragmentHost.setLoading(false);

        model.removeModeListener(this);

        model.getZoom();

        // Unregistered here and registered again in onResume, so preference changes made while
        // paused are not received until onSharedPreferenceChanged is called explicitly on resume.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    /**
     * Resumes the sky view when the menu becomes visible and re-reads its preferences when it is hidden
     */
    private final ActionBar.OnMenuVisibilityListener drawerListener = new ActionBar.OnMenuVisibilityListener() {

        @Override
        public void onMenuVisibilityChanged(boolean drawerVisible) {
            if (drawerVisible) {
                resumeSkyView();
            } else {
                pauseSkyView();
            }
        }
    };

    /**
     * Does nothing while skyView is null.
     */
    public void resumeSkyView() {
        if (skyView != null) {
            skyView.resumeRendering();
        }
    }

    /**
     * onResume records a named event before each phase and removes it afterwards: onResume1 to
     * onResume5, nested inside onResume.
     */
    private final EventRecorder timingLog = new EventRecorder();
    int sessionCounter = 0;

    @Override
    public void onResume() {
        Log.d("SkyViewFragment:onResume", "start");
        timingLog.recordEvent("SkyViewFragment:onResume");
        super.onResume();

        timingLog.recordEvent("SkyViewFragment:onResume1");

        // Registered before the overlays are attached; the explicit call in onResume5 then applies
        // current values in case they changed while paused.
        preferences.registerOnSharedPreferenceChangeListener(this);

        // the category value 10 deselects the currently selected object
        if (model.getSelectedObject() != null && model.getSelectedObject().getCategory() == 10) {
            model.selectObject(null, null);
        }

        timingLog.removeEvent("SkyViewFragment:onResume1");

        timingLog.recordEvent("SkyViewFragment:onResume2");
        // The model overlay, sky listeners, info overlay and popup listeners are attached here and
        // detached again in onPause.
        model.addOverlay(this);
        skyView.linkSkyListeners();
        skyViewInformation.attach();
        celestialObjectPopup.registerListeners();
        timingLog.removeEvent("SkyViewFragment:onResume2");

        timingLog.recordEvent("SkyViewFragment:onResume3");
        skyView.resume();
        timingLog.removeEvent("SkyViewFragment:onResume3");

        timingLog.recordEvent("SkyViewFragment:onResume4");
        // The time slider and mode listener are attached only after the SkyView has resumed and
        // its view has been reset.
        skyView.resetView();

        timeSlider.attach();
        timeSlider.addListener(skyView);

        model.addModeListener(this);
        fragmentHost.setLoading(true);
        timingLog.removeEvent("SkyViewFragment:onResume4");

        timingLog.recordEvent("SkyViewFragment:onResume5");
        // Passing a null key is acceptable because the listener ignores the key and re-reads every
        // preference it shows.
        onSharedPreferenceChanged(preferences, null);
        ((AppCompatActivity) getActivity()).getSupportActionBar().addOnMenuVisibilityListener(drawerListener);
        timingLog.removeEvent("SkyViewFragment:onResume5");

        timingLog.removeEvent("SkyViewFragment:onResume");
        // The action was handed to the SkyView in onViewStateRestored. Clearing it means a later
        // view restore passes null unless setResumeAction is called again.
        resumeAction = null;
    }

    @Override
    public void clearState() {
        // Hides the popup and clears the SkyView's cached objects; onPause calls this before
        // pausing the view.
        celestialObjectPopup.setPopupEnabled(false, true);
        resetDisplayState();
        skyView.clearObjectCache();
    }

    /**
     * Only takes effect if called before onViewStateRestored, since that is where the action is
     * passed to the SkyView; onResume then clears it.
     */
    public void setResumeAction(ResultListener resumeAction) {
        this.resumeAction = resumeAction;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onViewStateRestored through setLive with a false flag.
        outState.putBoolean("isLiveMode", model.isLiveMode());
    }

    @Override
    protected MenuItemData createAddToMenuEntry() {
        // A sub-fragment contributes no main menu entry; otherwise a SkyViewPhoto entry is
        // created.
        if (isSubFragment)
            return null;
        return ObserverFactory.create(getContext(), MainMenuEntry.SkyViewPhoto);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d("SkyViewFragment", "onViewStateRestored");

        // Repeated here because a fragment recreated by the system does not go through initialize.
        super.initFromResources(getContext(), "SkyView", R.drawable.ic_tab_overview, R.string.SkyView, R.raw.help_skyview_stereo);

        // A new overlay is built on every view restore and bound to the current model.
        skyViewInformation = new InfoOverlay(getContext(), model);
        timeSlider.setShowTimeForTimeStepS(true);
        setHasOptionsMenu(true);

        // After system recreation initialize has not run, so the popup is created here if it is
        // missing.
        if (celestialObjectPopup == null) {
            celestialObjectPopup = new CelestialObjectPopupWindow();
        }
        celestialObjectPopup.setContext(getContext());
        celestialObjectPopup.setLayoutHost(fragmentHost);
        celestialObjectPopup.setDrawerLayout(drawerLayout);

        skyView.setCelestialObjectPopupWindow(celestialObjectPopup);
        skyView.setMyFragmentManager(fragmentHost);
        // Passes on whatever setResumeAction stored, which is null if onResume has already cleared
        // it.
        skyView.setOnResumeAction(resumeAction);

        celestialObjectPopup.setController(model);
        // The view is set up with the model before the projection mode is applied, so the mode
        // change reaches a configured view.
        skyView.setupView(model, null);
        zoomButtons.setModelController(model);
        // A negative index keeps the model's current projection; otherwise the mode is applied and
        // saved.
        if (modelIndex >= 0) {
            model.setProjectionModeAndSave(getContext(), modelIndex);
        }

        // The requested object is ignored; the model refreshes its own selected object instead.
        celestialObjectPopup.setCenterListener(new CelestialObjectPopupWindow.CenterListener() {
            @Override
            public void onCenterRequested(CelestialObject object) {
                model.refreshSelectedObject(getContext(), true, true);
            }
        });

        timeSlider.setModelController(model);
        timeSlider.setPreferenceKey("preferenceTimeSliderViewTimeStepSky");
        skyView.setSkyViewInformationText(skyViewInformation);

        // Both helpers are passed false, so neither touches the orientation tool here.
        initImageOrientationTool(false);
        initColoredImageOrientationTool(false);
        if (savedInstanceState != null) {
            // Restores the live flag saved in onSaveInstanceState, with false as the second
            // argument.
            this.model.setLive(savedInstanceState.getBoolean("isLiveMode"), false);
        }

    }

    @Override
    public void onPageShown() {
        // Re-announces the selected object and makes the SkyView re-apply its preferences when the
        // page becomes visible.
        this.model.notifyObjectSelected();
        pauseSkyView();
    }

    /**
     * Updates views header
     */
    @Override
    public void onDateChosen(Context context, DatePosition datePosition) {
        // Unlike updateView, this has no null check, so datePosition must be non-null. A copy is
        // stored so that later changes to the passed object do not affect this fragment.
        this.datePosition = datePosition.copy();
        this.updateHeader(datePosition);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
        // The key is ignored and every shown value is re-read. The defaults used here match those
        // in onCreateOptionsMenu, so the first display and later updates agree.
        setMenuItemChecked(R.id.ToggleNaturalView, preferences.getBoolean("PREFERENCE_NATURALVIEW", false));
        setMenuItemChecked(R.id.LandscapeImage, preferences.getBoolean(BooleanSetting.ShowLandscape.getKey(), true));
        setMenuItemChecked(R.id.TogglePlaySoundScape, preferences.getBoolean("preferenceSoundScape", false));
        updateMenuItemTitle(R.id.ObjectInfo, R.string.DisableObjectInfo, R.string.ActivateObjectInfo, preferences.getBoolean("preferenceShowQuickPopupSkyMap", true));

        // The zoom buttons are GONE unless PREFERENCE_ZOOMBUTTONS is set, since its default is
        // false.
        if (preferences.getBoolean("PREFERENCE_ZOOMBUTTONS", false)) {
            zoomButtons.setVisibility(View.VISIBLE);
        } else {
            zoomButtons.setVisibility(View.GONE);
        }
    }

}
