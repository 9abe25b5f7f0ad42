/*
 * Hosts the Cardboard OpenGL solar-system view, connects it to the shared model and a
 * celestial-object popup, and offers display toggles as checkable menu items backed by
 * SharedPreferences. Selecting a toggle flips and commits one boolean preference. The preference
 * listener then re-reads all the toggles and updates their checkboxes, so the menu follows the
 * stored values. Live mode comes from the model: onPairChanged tints the live icon red and hides
 * the action bar while paired. onResume registers the listeners and onPause removes them.
 */
package com.sollazo.mobileobservatorypro.opengl2;

import android.content.Context;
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

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.callbacks.PairToggleListener;
import com.sollazo.mobileobservatorypro.callbacks.ResultListener;
import com.sollazo.mobileobservatorypro.database.FileDownloader;
import com.sollazo.mobileobservatorypro.draw.TipOfTheDayDialog;
import com.sollazo.mobileobservatorypro.fragments.AbstractSubPageFragment;
import com.sollazo.mobileobservatorypro.fragments.SoundsDownloader;
import com.sollazo.mobileobservatorypro.search.CelestialObjectSearchFragment;
import com.sollazo.mobileobservatorypro.tools.SolarSystemPopup;

/**
 * Displays the OpenGL view of the solar system for Cardboard.
 */
public class SolarSystemCardboardFragment extends AbstractSubPageFragment implements
        PairToggleListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Assigned in onCreateView. onPause, onResume and the menu handlers use it without a null
     * check.
     */
    private SolarSystemOpenGLCardboardView solarSystemView;
    /**
     * Created in newInstance, and again in onActivityCreated if it is still null, as it is when
     * the fragment is recreated without the factory.
     */
    private SolarSystemPopup celestialPopup;
    /**
     * Kept so that preference changes can update the checkboxes later. While it is null,
     * updateMenuItemChecked does nothing.
     */
    private Menu optionsMenu6;
    /**
     * Stays null until the menu is created, so a pair change before that only updates the action
     * bar.
     */
    private Drawable liveModeIcon;
    private ResultListener onResumeAction;
    public String rendererTag = "mySSRenderer";

    /**
     * Sets the checked state on the menu item and on the checkbox in its action view, and copies
     * the item title onto the checkbox. An action view receives its own clicks, so the checkbox
     * forwards them to onOptionsItemSelected. A missing item is skipped; a found item is expected
     * to have an action view.
     */
    private void setToggleMenuItem(final Menu menu, final int id,
            final boolean checked) {
        final MenuItem item = menu.findItem(id);
        if (item == null) {
            return;
        }

        item.setChecked(checked);

        final CheckBox checkbox = (CheckBox) item.getActionView().findViewById(
                R.id.action_item_checkbox);
        if (checkbox != null) {
            checkbox.setChecked(checked);
            checkbox.setText(item.getTitle());
            // Tapping the checkbox runs the same toggle path as selecting the menu item.
            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onOptionsItemSelected(item);
                }
            });
        }
    }

    /**
     * Arguments stay empty. The title set here is later replaced by the CardboardSolarSystem3D
     * title that onActivityCreated passes to initFromResources.
     */
    public static SolarSystemCardboardFragment newInstance(
            final Context context) {
        final Bundle args = new Bundle();

        final SolarSystemCardboardFragment fragment = new SolarSystemCardboardFragment();
        fragment.setArguments(args);
        fragment.initFromResources(context,
                "NewSolarSystemOpenGLViewCardboardFragment",
                R.drawable.ic_tab_overview, R.string.SolarSystem3D, -1);
        fragment.celestialPopup = new SolarSystemPopup();

        return fragment;
    }

    /**
     * Refresh-only counterpart of setToggleMenuItem: it changes no title or listener, and returns
     * early if the menu or the item is missing.
     */
    private void updateMenuItemChecked(final int id, final boolean checked) {
        if (optionsMenu6 == null) {
            return;
        }
        final MenuItem menuItem = optionsMenu6.findItem(id);
        if (menuItem == null) {
            return;
        }
        menuItem.setChecked(checked);
        final CheckBox checkbox = (CheckBox) menuItem.getActionView()
                .findViewById(R.id.action_item_checkbox);
        if (checkbox != null) {
            checkbox.setChecked(checked);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu,
            final MenuInflater inflater) {
        // After inflation the menu is stored for later checkbox updates. The defaults read below
        // must match those in onOptionsItemSelected and onSharedPreferenceChanged, true except
        // constellation arts and soundscape, or an unwritten preference would show one state and
        // write that same state on first tap.
        inflater.inflate(R.menu.solarsystemopengl_cardboard_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        optionsMenu6 = menu;

        setToggleMenuItem(menu, R.id.ShowLabels, preferences.getBoolean(
                "ShowLabelsNewSolarSystemOpenGLCardboardView", true));
        setToggleMenuItem(menu, R.id.ShowMilkyWay, preferences.getBoolean(
                "ShowMilkyWayNewSolarSystemOpenGLCardboardView", true));
        setToggleMenuItem(menu, R.id.ShowOrbits, preferences.getBoolean(
                "ShowOrbitsNewSolarSystemOpenGLCardboardView", true));
        setToggleMenuItem(menu, R.id.ToggleConstellationArts, preferences
                .getBoolean("ShowConstellationArtsNewSolarSystemOpenGLCardboardView", false));
        setToggleMenuItem(menu, R.id.ShowStars, preferences.getBoolean(
                "ShowStarsNewSolarSystemOpenGLCardboardView", true));
        setToggleMenuItem(menu, R.id.ShowSunFlare, preferences.getBoolean(
                "ShowSolarFlareNewSolarSystemOpenGLCardboardView", true));
        setToggleMenuItem(menu, R.id.TogglePlaySoundScape, preferences.getBoolean("SoundscapeSolarSystemOpenGLCardboardView", false));
        setToggleMenuItem(menu, R.id.ShowMinorPlanets, preferences.getBoolean("ShowMinorPlanetsSolarSystemOpenGLCardboardView", true));
        setToggleMenuItem(menu, R.id.ShowComets, preferences.getBoolean("ShowCometsSolarSystemOpenGLCardboardView", true));
        // Keep the live mode icon for later tinting.
        liveModeIcon = menu.findItem(R.id.LiveMode).getIcon();
        // The icon now exists, so the current live state is applied to its tint and to the action
        // bar.
        onPairChanged(model.isLiveMode(), false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(
                R.layout.new_solarsystem_opengl_cardboard_view, null);

        solarSystemView = (SolarSystemOpenGLCardboardView) view
                .findViewById(R.id.newSolarSystemOpenGLView);

        return view;
    }

    /**
     * Runs from the model as a mode listener (registered in onResume) and directly from
     * onCreateOptionsMenu. pair true adds a red tint and hides the action bar; false clears the
     * tint and shows it. fromRemote is not used.
     */
    @Override
    public void onPairChanged(final boolean pair, final boolean fromRemote) {
        if (liveModeIcon != null) {
            // mutate() is called before tinting. Without it the color filter would also change
            // other items that share the same Drawable resource.
            liveModeIcon.mutate(); // Ensure we don't tint other MenuItems that share the same Drawable resource.
            if (pair) {
                liveModeIcon.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
            } else {
                liveModeIcon.setColorFilter(null);
            }
        }
        // Update the action bar for the new state.
        final ActionBar actionBar = ((AppCompatActivity) getActivity())
                .getSupportActionBar();
        if (pair) {
            actionBar.hide();
        } else {
            actionBar.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Each toggle below reads the current value with its menu default, writes the negation and
        // commits. The commit fires onSharedPreferenceChanged, which refreshes the checkboxes.
        // Example: ShowLabels never written reads true, false is stored, and the Labels checkbox
        // becomes unchecked.
        final SharedPreferences.Editor editor = preferences.edit();
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.CenterSun:
                solarSystemView.clearSelection();
                break;

            case R.id.LiveMode:
                // The icon is tinted right away from the model's new state rather than waiting for
                // a listener callback.
                model.toggleLive(getContext());
                // Tint the MenuItem's current icon according to the live state.
                final Drawable liveIcon = item.getIcon();
                if (liveIcon != null) {
                    liveIcon.mutate();
                    if (model.isLiveMode()) {
                        liveIcon.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                    } else {
                        liveIcon.setColorFilter(null);
                    }
                }
                break;

            case R.id.Search:
                // Search results are limited to solar-system objects plus Earth, and use the
                // CenterObjectSolarSystem3DCardboard click action.
                fragmentHost.showFragment(CelestialObjectSearchFragment.newInstance(getContext(), CelestialObjectSearchFragment.ClickAction.CenterObjectSolarSystem3DCardboard)
                        .setShowOnlySolarSystem(true)
                        .setShowEarth(true), 0);
                break;

            case R.id.ShowLabels:
                editor.putBoolean("ShowLabelsNewSolarSystemOpenGLCardboardView",
                        !preferences.getBoolean(
                                "ShowLabelsNewSolarSystemOpenGLCardboardView",
                                true));
                editor.commit();

                break;

            case R.id.ShowStars:
                editor.putBoolean("ShowStarsNewSolarSystemOpenGLCardboardView",
                        !preferences.getBoolean(
                                "ShowStarsNewSolarSystemOpenGLCardboardView",
                                true));
                editor.commit();
                break;

            case R.id.ShowSunFlare:
                editor.putBoolean(
                        "ShowSolarFlareNewSolarSystemOpenGLCardboardView",
                        !preferences.getBoolean(
                                "ShowSolarFlareNewSolarSystemOpenGLCardboardView",
                                true));
                editor.commit();
                break;

            case R.id.ToggleConstellationArts:
                editor.putBoolean(
                        "ShowConstellationArtsNewSolarSystemOpenGLCardboardView",
                        !preferences.getBoolean(
                                "ShowConstellationArtsNewSolarSystemOpenGLCardboardView",
                                false));
                editor.commit();
                break;

            case R.id.ShowMilkyWay:
                editor.putBoolean("ShowMilkyWayNewSolarSystemOpenGLCardboardView",
                        !preferences.getBoolean(
                                "ShowMilkyWayNewSolarSystemOpenGLCardboardView",
                                true));
                editor.commit();
                break;

            case R.id.ShowOrbits:
                editor.putBoolean(
                        "ShowOrbitsNewSolarSystemOpenGLCardboardView",
                        !preferences.getBoolean(
                                "ShowOrbitsNewSolarSystemOpenGLCardboardView",
                                true));
                editor.commit();
                break;

            case R.id.TogglePlaySoundScape:
                // The soundscape toggles only after the sounds download has been recorded as
                // successful. Otherwise a download prompt opens for this preference key, and the
                // stored value and checkbox stay as they are.
                if (preferences.getBoolean(FileDownloader.successKey("SoundsDownloadedPreference"), false)) {
                    editor.putBoolean( "SoundscapeSolarSystemOpenGLCardboardView",
                            !preferences.getBoolean("SoundscapeSolarSystemOpenGLCardboardView", false));
                    editor.commit();
                } else {
                    new SoundsDownloader(getContext(), "SoundscapeSolarSystemOpenGLCardboardView").showDownloadPrompt(getFragmentManager());
                }
                break;

            case R.id.ShowMinorPlanets:
                editor.putBoolean("ShowMinorPlanetsSolarSystemOpenGLCardboardView",
                        !preferences.getBoolean("ShowMinorPlanetsSolarSystemOpenGLCardboardView", true));
                editor.commit();
                break;

            case R.id.ShowComets:
                editor.putBoolean("ShowCometsSolarSystemOpenGLCardboardView",
                        !preferences.getBoolean("ShowCometsSolarSystemOpenGLCardboardView", true));
                editor.commit();
                break;
            default:
                // Unhandled ids go to the superclass. Every case handled here reports true.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onPause() {
        // Undoes onResume, with super called last: view listeners, view pause, model mode
        // listener, popup listeners, then the preference listener.
        solarSystemView.unregisterListeners();
        solarSystemView.onPause();
        model.removeModeListener(this);
        celestialPopup.unregisterListeners();
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Super runs first. Registering with the model routes live-mode changes to onPairChanged,
        // and the preference listener keeps the menu in step with each commit.
        super.onResume();
        model.addModeListener(this);
        preferences.registerOnSharedPreferenceChangeListener(this);
        solarSystemView.registerListeners();
        solarSystemView.setOnResumeAction(onResumeAction);
        solarSystemView.onResume();
        celestialPopup.registerListeners();
    }

    @Override
    public void clearState() {
        // Resets the page by disabling the view's popup window.
        solarSystemView.getCelestialObjectPopupWindow().setPopupEnabled(false,
                true);
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // The view adds its own state after the superclass. onActivityCreated restores it when the
        // saved bundle is not null.
        solarSystemView.saveViewState(bundle);
    }

    @Override
    public void onDestroy() {
        // Ends live mode on the shared model when this fragment is destroyed.
        model.stopLive();
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initialize the layoutManager page resources.
        super.initFromResources(getContext(),
                "NewSolarSystemOpenGLViewCardboardFragment",
                R.drawable.ic_tab_overview,
                R.string.CardboardSolarSystem3D, -1);

        // Reuse an existing popup if there is one.
        if (celestialPopup == null) {
            celestialPopup = new SolarSystemPopup();
        }
        // The popup gets the current context and fragment host, with quick popups off and dragging
        // on.
        celestialPopup.setContext(getContext());
        celestialPopup.setLayoutHost(fragmentHost);
        celestialPopup.setQuickPopupEnabled(false).setDragEnabled(true);

        // The popup, the fragment host and the resume action are attached here; the model
        // controller follows after the tip dialog.
        solarSystemView.setCelestialObjectPopupWindow(celestialPopup);
        solarSystemView.setMyFragmentManager(fragmentHost);
        solarSystemView.setOnResumeAction(onResumeAction);

        // Turns on the options menu, which leads to onCreateOptionsMenu and the checkbox setup.
        setHasOptionsMenu(true);
        if (savedInstanceState != null)
            solarSystemView.onRestoreInstanceState(savedInstanceState);

        // Shows the help tip for this page only when needed. It uses the support fragment manager
        // and so needs the context to be an AppCompatActivity.
        TipOfTheDayDialog.newInstance(R.string.CardboardSolarSystem3D, R.string.CardboardSolarSystem3DHelp, "CARDBOARD_SOLARSYSTEM")
                .showIfNeeded(((AppCompatActivity) getContext()).getSupportFragmentManager(),
                        "CARDBOARD_SOLARSYSTEM", getContext(), "CARDBOARD_SOLARSYSTEM");

        solarSystemView.setModelController(model);
        celestialPopup.setController(model);
        // The popup shares the view's model controller but starts suppressed.
        celestialPopup.setSuppressed(true);
    }

    @Override
    public boolean isOverlayEnabled() {
        // Returns true when it uses the request to animate the enlarged popup image back.
        // Otherwise it returns false and leaves the request to the caller.
        if (celestialPopup.isLargeImageShown()) {
            celestialPopup.animateReturn();
            return true;
        }
        return false;
    }

    @Override
    public void onPageShown() {
        // Shown again, the page asks the model to notify its current selection so the view and
        // popup catch up.
        model.notifyObjectSelected();
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences pref, final String key) {
        // The changed key is ignored, and all nine toggles are re-read on every change. Any
        // change, including one made outside this fragment, updates every checkbox using the same
        // defaults as the menu.
        updateMenuItemChecked(R.id.ShowLabels, preferences.getBoolean(
                "ShowLabelsNewSolarSystemOpenGLCardboardView", true));
        updateMenuItemChecked(R.id.ShowMilkyWay, preferences.getBoolean(
                "ShowMilkyWayNewSolarSystemOpenGLCardboardView", true));
        updateMenuItemChecked(R.id.ShowOrbits, preferences.getBoolean(
                "ShowOrbitsNewSolarSystemOpenGLCardboardView", true));
        updateMenuItemChecked(R.id.ToggleConstellationArts, preferences.getBoolean(
                "ShowConstellationArtsNewSolarSystemOpenGLCardboardView", false));
        updateMenuItemChecked(R.id.ShowStars, preferences.getBoolean(
                "ShowStarsNewSolarSystemOpenGLCardboardView", true));
        updateMenuItemChecked(R.id.ShowSunFlare, preferences.getBoolean(
                "ShowSolarFlareNewSolarSystemOpenGLCardboardView", true));
        updateMenuItemChecked(R.id.TogglePlaySoundScape, preferences.getBoolean("SoundscapeSolarSystemOpenGLCardboardView", false));
        updateMenuItemChecked(R.id.ShowMinorPlanets, preferences.getBoolean("ShowMinorPlanetsSolarSystemOpenGLCardboardView", true));
        updateMenuItemChecked(R.id.ShowComets, preferences.getBoolean("ShowCometsSolarSystemOpenGLCardboardView", true));
    }

    @Override
    public void setDrawerLayout(DrawerLayout d) {
        // The drawer is forwarded only if a popup exists, since it can be null before
        // onActivityCreated on a recreated fragment.
        super.setDrawerLayout(d);
        if (celestialPopup != null)
            celestialPopup.setDrawerLayout(d);
    }
}
