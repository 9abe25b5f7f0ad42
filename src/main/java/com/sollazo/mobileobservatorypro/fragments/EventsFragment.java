/*
 * Shows the celestial events found for the current date and location as a table of clickable rows,
 * and saves, restores and sets defaults for the event preferences. updateView is the entry point:
 * it records the date in the arguments and either redraws the cached eventResults or cancels any
 * running LoadEventsTask and starts a new one. The task builds an EventLoader from eventsType,
 * celestialObjectId and datePosition, then runs it off the UI thread. It caches a copy of the
 * result and hands it to showEvents. onResume reloads the filter that the loader and showEvents
 * read, and onPause cancels the load.
 */
package com.sollazo.mobileobservatorypro.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TableRow;

import androidx.fragment.app.Fragment;

import com.sollazo.mobileobservatorypro.InfoItemList;
import com.sollazo.mobileobservatorypro.MenuItemData;
import com.sollazo.mobileobservatorypro.NavigationAction;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyViewSection;
import com.sollazo.mobileobservatorypro.draw.MainMenuEntry;
import com.sollazo.mobileobservatorypro.draw.MainMenuItem;
import com.sollazo.mobileobservatorypro.draw.ViewMode;
import com.sollazo.mobileobservatorypro.draw.TextProgressBar;
import com.sollazo.mobileobservatorypro.events.EventInformationDialog;
import com.sollazo.mobileobservatorypro.preferences.PreferencesEvents;
import com.sollazo.mobileobservatorypro.table.TableView;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class EventsFragment extends AbstractSubPageFragment {

	/**
	 * Filled by showEvents; event i is drawn in row i + 1 of its rows and cells arrays.
	 */
	TableView eventsTable;

	/**
	 * Created on the first onResume and reloaded on each later one; both the loader and showEvents
	 * read it, so they run after the fragment has resumed.
	 */
	private EventListPreferences eventFilter;

	/**
	 * Cached result of the last finished load, or null when none has finished or the last load was
	 * cancelled; a null value makes shouldRefresh request a new load.
	 */
	private com.sollazo.mobileobservatorypro.events.EventList eventResults;
    /**
     * The most recently started load, kept so updateView and onPause can cancel it before starting
     * another or leaving.
     */
    private LoadEventsTask loadTask;
    /**
     * The date and position the cached results belong to, set in updateView just before a load
     * starts; shouldRefresh compares against it.
     */
    com.sollazo.mobileobservatorypro.DatePosition datePosition2 = null;
	
    private com.sollazo.mobileobservatorypro.events.EventFactory.EventType eventsType;
   	private String celestialObjectId;
    private boolean singleObject;
    
    /**
     * Shown with progress 0 before a load, passed to the loader to report progress, and hidden
     * when the load finishes.
     */
    private TextProgressBar progressBar;
    /**
     * Spinner shown when a row is tapped and hidden by the dialog's dismiss listener through
     * hideProgress.
     */
    private ProgressBar openDialogProgress;
    
	@Override
	protected boolean shouldRefresh(com.sollazo.mobileobservatorypro.DatePosition datePosition) {
		// The cache is reused only when there is a previous position, no forced refresh, the same
		// day and location, and a cached list. Every other case clears needsRefresh and returns
		// true, so a forced refresh applies to one update only.
		if ((datePosition2 != null) && (!needsRefresh) && 
			(datePosition2.isSameDayAndLocation(datePosition)) && (eventResults != null)) {
			return false;
		}
		needsRefresh = false;
		return true;
	}
	
	
	@Override
	protected MenuItemData createAddToMenuEntry() {
		// Sub-fragments add no menu entry.
		if (isSubFragment) {
			return null;
		}
		if (singleObject) {
			// For one object, the entry opens that object's information view at this tab. The
			// extras array holds key and value pairs, with pageIndex stored as text.
			try {
				com.sollazo.mobileobservatorypro.astronomy.CelestialObject object = com.sollazo.mobileobservatorypro.astronomy.ObjectFactory.createFromId(getContext(), celestialObjectId, datePosition);
				return new MenuItemData(0L, object.getDisplayName(getContext()), object.getDisplayName(getContext()), MainMenuItem.CelestialObjectInformationView, null, 
						SkyViewSection.CelestialObjectInformationView, NavigationAction.ChangeFragmentCelestialObjectInfo, ViewMode.Object, new String[] { "CelestialObjectId", celestialObjectId, "InitialFragmentId", Integer.toString(pageIndex) }, null);
			} catch (Exception e) {
				// Any failure while building the object, such as an unknown id, means no menu
				// entry instead of an error.
				return null;
			}
		} else {
			// The list of events for all objects uses the shared Events entry.
			return com.sollazo.mobileobservatorypro.draw.ObserverFactory.create(getContext(), MainMenuEntry.Events);
		}
	}
	
	
    /**
     * Stores the constructor inputs as arguments so onCreateView can read them back when the
     * fragment is recreated. The tab is set up here with the given context, before the fragment is
     * attached.
     */
    public static EventsFragment newInstance(Context context, boolean singleObject, com.sollazo.mobileobservatorypro.events.EventFactory.EventType type, String celestialObjectId, int pageIndex) {
        final Bundle args = new Bundle();
        final EventsFragment fragment = new EventsFragment();
        
        args.putSerializable("eventsType", type);
        args.putString("celestialObjectId", celestialObjectId);
        args.putBoolean("isSingleObject", singleObject);
        // Starts as null so onCreateView pushes no date to the model until updateView has saved
        // one.
        args.putParcelable("datePosition", null);
        fragment.setArguments(args);
        fragment.setupTab(context, type, pageIndex);

        return fragment;
    }
	

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    
    @Override
    public void onItemChanged(com.sollazo.mobileobservatorypro.DatePosition datePosition, boolean updateMainModel) {
        updateView(datePosition, updateMainModel);
    }
    

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    	// The arguments are read here and not in a constructor because the system may recreate the
    	// fragment from its saved arguments alone.
    	eventsType = (com.sollazo.mobileobservatorypro.events.EventFactory.EventType)getArguments().getSerializable("eventsType");
    	celestialObjectId = getArguments().getString("celestialObjectId");
    	singleObject = getArguments().getBoolean("isSingleObject");
    	// A date saved by an earlier updateView is restored and passed to the model, so a
    	// recreated view keeps the date the user was looking at.
    	if (getArguments().getParcelable("datePosition") != null) {
    		datePosition = (com.sollazo.mobileobservatorypro.DatePosition)getArguments().getParcelable("datePosition");
    		model.updateDate(getContext(), datePosition, false, true);
    	}
        View root = inflater.inflate(R.layout.events_fragment, null);
        eventsTable = (TableView)root.findViewById(R.id.tableView);
		progressBar = (TextProgressBar)root.findViewById(R.id.progressBarLong);
 		openDialogProgress = (ProgressBar)root.findViewById(R.id.progressBarOpenDialog);
		// After recreation an event dialog may still be shown. It is found by the tag used in the
		// row click handler and given this fragment's layout, settings and dismiss listener, so
		// closing it hides this view's spinner.
		final Fragment f = getFragmentManager().findFragmentByTag("EventInformationDialogFragment");
		if (f != null) {
			final EventInformationDialog dialog = (EventInformationDialog)f;
			dialog.setLayout(fragmentHost);
			dialog.setSettings(model);
			dialog.setDismissListener(this::hideProgress);
		}
        
        // Without this the events menu inflated in onCreateOptionsMenu would not appear.
        setHasOptionsMenu(true);
        
        return root;
    }
    
    
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.events_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {		
        preferences.edit();

        // Only the events-preferences item is handled here; that screen edits the values onResume
        // later reloads into eventFilter.
        switch (item.getItemId()) {
        case R.id.EventsPreferences:
			startActivity(new Intent(getContext(), PreferencesEvents.class));
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
    }

    
    protected void setupTab(Context context, com.sollazo.mobileobservatorypro.events.EventFactory.EventType eventType, int pageIndex) {
		// The tab id is "Events" followed by the event type's label, so each event type gets its
		// own tab.
		super.initFromResources(context, "Events" + eventType.getLabel(), R.drawable.ic_tab_events, eventType.getTitleResId(), pageIndex);
	}	
    

    @Override
    public void updateView(com.sollazo.mobileobservatorypro.DatePosition datePosition, boolean updateMainModel) {
    	// The date is saved in the arguments before anything else, so a view recreated later
    	// restores the same date even when no new load is needed.
    	final Bundle args = getArguments();
        args.putParcelable("datePosition", datePosition);
        setArguments(args);

	    // Same day, same place and cached results: the cached list is redrawn with no new load.
	    if (!shouldRefresh(datePosition)) {
        	showEvents(eventResults);
            return;
        }
    	// The copy is both handed to the superclass and kept as the baseline for the next
    	// shouldRefresh check.
    	super.updateView(datePosition2 = datePosition.copy(), updateMainModel);

		// Only one load runs at a time; the old one is cancelled so its result cannot overwrite
		// the new one.
		if (loadTask != null) {
    		loadTask.cancel(true);
    		// onCancelled only runs once doInBackground has returned: the search is told at once, so
    		// it stops at its next cancel check instead of running to its end before the new load.
    		if (loadTask.eventsLoader != null) loadTask.eventsLoader.cancel();
    	}
    	loadTask = new LoadEventsTask();
    	loadTask.execute();
    }
    

	/**
	 * Runs an event search in the background. Its loader is fixed in the constructor, which runs
	 * on the UI thread with the fragment's current type, object id and date, so a later date
	 * change needs a new task.
	 */
	private class LoadEventsTask extends AsyncTask<String, Void, com.sollazo.mobileobservatorypro.events.EventList> {
    
        private final com.sollazo.mobileobservatorypro.events.EventLoader eventsLoader;

        public LoadEventsTask() {
            // The factory may return null; every later step checks for that and then does no
            // search.
            eventsLoader = com.sollazo.mobileobservatorypro.events.EventFactory.create(eventsType, EventsFragment.this.getContext(), celestialObjectId, datePosition);
        }
        

        @Override
        protected com.sollazo.mobileobservatorypro.events.EventList doInBackground(final String... arg0) {
        	Log.d("EventsFragment", "doInBackground");
            // With no loader the result is null, and onPostExecute returns before touching the
            // table.
            if (eventsLoader == null) {
                return null;
            }            
            // The loader gets the progress bar so it can report progress while it searches.
            return eventsLoader.load(eventFilter, datePosition, progressBar);
        }


        @Override
        protected void onPostExecute(final com.sollazo.mobileobservatorypro.events.EventList results) {
        	Log.d("EventsFragment", "onPostExecute");
        	// The bar is hidden whether or not the results are shown.
        	progressBar.setVisibility(View.GONE);
            if (eventsLoader == null) {
                return;
            }
            // A cancelled load must not replace the table, since a newer load or a paused fragment
            // has taken over.
            if (!isCancelled()) {
            	// A null result keeps the previous cache, so the table shows the last good list,
            	// or the "no events" header if there was none.
            	if (null != results) {
                	eventResults = results.copy();
                }
                showEvents(eventResults);
            }
        }

        
        @Override
        protected void onPreExecute() {
            Log.d("EventsFragment", "onPreExecute");
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }


        /**
         * Called instead of onPostExecute once the task has been cancelled.
         */
        @Override
        protected void onCancelled() {
        	Log.d("EventsFragment", "onCancelled");
        	if (eventsLoader != null) {
        		eventsLoader.cancel();
        	}
        	// Clearing the cache makes the next shouldRefresh return true, so a load interrupted
        	// by onPause or a new date is run again, not replaced by stale results.
        	eventResults = null;
        }
   }
	
    
    /**
     * The defaults here match the fallback values used by writePreferences, so exporting a fresh
     * install writes the same values this method would set. The day count is stored as a string,
     * "15".
     */
    public static void putDefaultPreferences(final SharedPreferences.Editor editor) {    	
		editor.putBoolean("preferenceOnlyVisibleEvents", false);
		editor.putString("preferenceEventDays", "15");
		editor.putBoolean("preferenceLongEventsDescription", true);
		editor.putBoolean("preferenceShowAllObjectsEventMoonPhases", true);
		editor.putBoolean("preferenceShowAllObjectsEventConjunctionMoon", true);
		editor.putBoolean("preferenceShowAllObjectsEventMoonOther", true);
		editor.putBoolean("preferenceShowAllObjectsEventConjunctionPlanets", true);
		editor.putBoolean("preferenceShowAllObjectsEventPlanetaryConstellations", true);
		editor.putBoolean("preferenceShowAllObjectsEventStationary", true);
		editor.putBoolean("preferenceShowAllObjectsEventPeroApogee", true);
		editor.putBoolean("preferenceShowAllObjectsEventPerAphelion", true);
		editor.putBoolean("preferenceShowAllObjectsEventBrilliance", true);
		editor.putBoolean("preferenceShowAllObjectsEventMaxElongation", true);
		editor.putBoolean("preferenceShowAllObjectsEventSunRiseSet", true);
		editor.putBoolean("preferenceShowAllObjectsEventMorningEveningVisibility", true);
		editor.putBoolean("preferenceShowAllObjectsEventOppositionStarsConstellations", true);
		editor.putBoolean("preferenceShowAllObjectsEventMeteorShowers", true);
		editor.putBoolean("preferenceShowAllObjectsEventISS", true);
		editor.putBoolean("preferenceShowAllObjectsEventSmallestSeparation", true);
		editor.putBoolean("preferenceShowSingleObjectsEventConjunctionMoon", true);
		editor.putBoolean("preferenceShowSingleObjectsEventConjunctionPlanets", true);
		editor.putBoolean("preferenceShowSingleObjectsEventPlanetaryConstellations", true);
		editor.putBoolean("preferenceShowSingleObjectsEventStationary", true);
		editor.putBoolean("preferenceShowSingleObjectsEventPeroApogee", true);
		editor.putBoolean("preferenceShowSingleObjectsEventPerAphelion", true);
		editor.putBoolean("preferenceShowSingleObjectsEventBrilliance", true);
		editor.putBoolean("preferenceShowSingleObjectsEventMaxElongation", true);
		editor.putBoolean("preferenceShowSingleObjectsEventMorningEveningVisibility", true);
		editor.putBoolean("preferenceShowMoonEventPeroApogee", true);
		editor.putBoolean("preferenceShowMoonEventLibrations", true);
		editor.putBoolean("preferenceShowMoonEventNodes", true);
		editor.putBoolean("preferenceShowMoonEventMaxDeclination", true);
		editor.putBoolean("preferenceShowNotificationsEventMoonPhases", true);
		editor.putBoolean("preferenceShowNotificationsEventConjunctionMoon", true);
		editor.putBoolean("preferenceShowNotificationsEventMoonOther", true);
		editor.putBoolean("preferenceShowNotificationsEventConjunctionPlanets", true);
		editor.putBoolean("preferenceShowNotificationsEventPlanetaryConstellations", true);
		editor.putBoolean("preferenceShowNotificationsEventStationary", true);
		editor.putBoolean("preferenceShowNotificationsEventPeroApogee", true);
		editor.putBoolean("preferenceShowNotificationsEventPerAphelion", true);
		editor.putBoolean("preferenceShowNotificationsEventBrilliance", true);
		editor.putBoolean("preferenceShowNotificationsEventMaxElongation", true);
		editor.putBoolean("preferenceShowNotificationsEventSunRiseSet", true);
		editor.putBoolean("preferenceShowNotificationsEventMorningEveningVisibility", true);
		editor.putBoolean("preferenceShowNotificationsEventOppositionStarsConstellations", true);
		editor.putBoolean("preferenceShowNotificationsEventMeteorShowers", true);
		editor.putBoolean("preferenceShowNotificationsEventISS", true);
		editor.putBoolean("preferenceShowNotificationsEventSmallestSeparation", true);
	}
    
    
    /**
     * Reads the 48 values in exactly the order writePreferences writes them: a boolean, the day
     * count as a UTF string, then 46 booleans. Adding, removing or reordering a key in one method
     * without the other shifts every later value. A stream that ends early makes a read throw,
     * leaving the earlier values put in the editor but not committed here.
     */
    public static void readPreferences(final ObjectInputStream input, final SharedPreferences.Editor editor, final int version, final int siderealSystem) throws IOException {
		editor.putBoolean("preferenceOnlyVisibleEvents", input.readBoolean());
		// The second value is the only string in the sequence; reading it as a boolean would
		// misalign everything after it.
		editor.putString("preferenceEventDays", input.readUTF());
		editor.putBoolean("preferenceLongEventsDescription", input.readBoolean());
		editor.putBoolean("preferenceShowAllObjectsEventMoonPhases", input.readBoolean());
		editor.putBoolean("preferenceShowAllObjectsEventConjunctionMoon", input.readBoolean());
		editor.putBoolean("preferenceShowAllObjectsEventMoonOther", input.readBoolean());
		editor.putBoolean("preferenceShowAllObjectsEventConjunctionPlanets", input.readBoolean());
		editor.putBoolean("preferenceShowAllObjectsEventPlanetaryConstellations", input.readBoolean());
		editor.putBoolean("preferenceShowAllObjectsEventStationary", input.readBoolean());
		editor.putBoolean("preferenceShowAllObjectsEventPeroApogee", input.readBoolean());
		editor.putBoolean("preferenceShowAllObjectsEventPerAphelion", input.readBoolean());
		editor.putBoolean("preferenceShowAllObjectsEventBrilliance", input.readBoolean());
		editor.putBoolean("preferenceShowAllObjectsEventMaxElongation", input.readBoolean());
		editor.putBoolean("preferenceShowAllObjectsEventSunRiseSet", input.readBoolean());
		editor.putBoolean("preferenceShowAllObjectsEventMorningEveningVisibility", input.readBoolean());
		editor.putBoolean("preferenceShowAllObjectsEventOppositionStarsConstellations", input.readBoolean());
		editor.putBoolean("preferenceShowAllObjectsEventMeteorShowers", input.readBoolean());
		editor.putBoolean("preferenceShowAllObjectsEventISS", input.readBoolean());
		editor.putBoolean("preferenceShowAllObjectsEventSmallestSeparation", input.readBoolean());
		editor.putBoolean("preferenceShowSingleObjectsEventConjunctionMoon", input.readBoolean());
		editor.putBoolean("preferenceShowSingleObjectsEventConjunctionPlanets", input.readBoolean());
		editor.putBoolean("preferenceShowSingleObjectsEventPlanetaryConstellations", input.readBoolean());
		editor.putBoolean("preferenceShowSingleObjectsEventStationary", input.readBoolean());
		editor.putBoolean("preferenceShowSingleObjectsEventPeroApogee", input.readBoolean());
		editor.putBoolean("preferenceShowSingleObjectsEventPerAphelion", input.readBoolean());
		editor.putBoolean("preferenceShowSingleObjectsEventBrilliance", input.readBoolean());
		editor.putBoolean("preferenceShowSingleObjectsEventMaxElongation", input.readBoolean());
		editor.putBoolean("preferenceShowSingleObjectsEventMorningEveningVisibility", input.readBoolean());
		editor.putBoolean("preferenceShowMoonEventPeroApogee", input.readBoolean());
		editor.putBoolean("preferenceShowMoonEventLibrations", input.readBoolean());
		editor.putBoolean("preferenceShowMoonEventNodes", input.readBoolean());
		editor.putBoolean("preferenceShowMoonEventMaxDeclination", input.readBoolean());
		editor.putBoolean("preferenceShowNotificationsEventMoonPhases", input.readBoolean());
		editor.putBoolean("preferenceShowNotificationsEventConjunctionMoon", input.readBoolean());
		editor.putBoolean("preferenceShowNotificationsEventMoonOther", input.readBoolean());
		editor.putBoolean("preferenceShowNotificationsEventConjunctionPlanets", input.readBoolean());
		editor.putBoolean("preferenceShowNotificationsEventPlanetaryConstellations", input.readBoolean());
		editor.putBoolean("preferenceShowNotificationsEventStationary", input.readBoolean());
		editor.putBoolean("preferenceShowNotificationsEventPeroApogee", input.readBoolean());
		editor.putBoolean("preferenceShowNotificationsEventPerAphelion", input.readBoolean());
		editor.putBoolean("preferenceShowNotificationsEventBrilliance", input.readBoolean());
		editor.putBoolean("preferenceShowNotificationsEventMaxElongation", input.readBoolean());
		editor.putBoolean("preferenceShowNotificationsEventSunRiseSet", input.readBoolean());
		editor.putBoolean("preferenceShowNotificationsEventMorningEveningVisibility", input.readBoolean());
		editor.putBoolean("preferenceShowNotificationsEventOppositionStarsConstellations", input.readBoolean());
		editor.putBoolean("preferenceShowNotificationsEventMeteorShowers", input.readBoolean());
		editor.putBoolean("preferenceShowNotificationsEventISS", input.readBoolean());
		editor.putBoolean("preferenceShowNotificationsEventSmallestSeparation", input.readBoolean());
    }
    
    
    /**
     * Writes the format readPreferences expects, one value per key in the same order. A key
     * missing from the preferences is written with its default from putDefaultPreferences, so the
     * output always has the full count.
     */
    public static void writePreferences(final ObjectOutputStream output, final SharedPreferences preferences) throws IOException {
		output.writeBoolean(preferences.getBoolean("preferenceOnlyVisibleEvents", false));
		output.writeUTF(preferences.getString("preferenceEventDays", "15"));
		output.writeBoolean(preferences.getBoolean("preferenceLongEventsDescription", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowAllObjectsEventMoonPhases", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowAllObjectsEventConjunctionMoon", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowAllObjectsEventMoonOther", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowAllObjectsEventConjunctionPlanets", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowAllObjectsEventPlanetaryConstellations", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowAllObjectsEventStationary", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowAllObjectsEventPeroApogee", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowAllObjectsEventPerAphelion", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowAllObjectsEventBrilliance", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowAllObjectsEventMaxElongation", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowAllObjectsEventSunRiseSet", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowAllObjectsEventMorningEveningVisibility", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowAllObjectsEventOppositionStarsConstellations", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowAllObjectsEventMeteorShowers", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowAllObjectsEventISS", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowAllObjectsEventSmallestSeparation", true));		
		output.writeBoolean(preferences.getBoolean("preferenceShowSingleObjectsEventConjunctionMoon", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowSingleObjectsEventConjunctionPlanets", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowSingleObjectsEventPlanetaryConstellations", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowSingleObjectsEventStationary", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowSingleObjectsEventPeroApogee", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowSingleObjectsEventPerAphelion", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowSingleObjectsEventBrilliance", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowSingleObjectsEventMaxElongation", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowSingleObjectsEventMorningEveningVisibility", true));	
		output.writeBoolean(preferences.getBoolean("preferenceShowMoonEventPeroApogee", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowMoonEventLibrations", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowMoonEventNodes", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowMoonEventMaxDeclination", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowNotificationsEventMoonPhases", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowNotificationsEventConjunctionMoon", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowNotificationsEventMoonOther", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowNotificationsEventConjunctionPlanets", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowNotificationsEventPlanetaryConstellations", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowNotificationsEventStationary", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowNotificationsEventPeroApogee", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowNotificationsEventPerAphelion", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowNotificationsEventBrilliance", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowNotificationsEventMaxElongation", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowNotificationsEventSunRiseSet", true));		
		output.writeBoolean(preferences.getBoolean("preferenceShowNotificationsEventMorningEveningVisibility", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowNotificationsEventOppositionStarsConstellations", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowNotificationsEventMeteorShowers", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowNotificationsEventISS", true));
		output.writeBoolean(preferences.getBoolean("preferenceShowNotificationsEventSmallestSeparation", true));
	}
    
    
    @Override
    public void onPause() {
    	Log.d("EventsFragment", "onPause " + this.hashCode());
		// Stopping the load here prevents it from finishing against a paused view; its onCancelled
		// also clears the cache, so the next update after resuming reloads.
		if (loadTask != null) {
        	loadTask.cancel(true);
        	// The loader is also told directly so it stops at its next check, as in updateView.
        	if (loadTask.eventsLoader != null) loadTask.eventsLoader.cancel();
       	}
    	super.onPause();
    }

    
    @Override
    public void onResume() {
    	Log.d("EventsFragment", "onResume " + this.hashCode());
    	// The filter is reloaded from the shared preferences each time. If they changed since the
    	// last snapshot, needsRefresh forces the next update to reload instead of reusing the cached list.
    	if (eventFilter == null)
    		eventFilter = new EventListPreferences(androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext()), eventsType);
    	eventFilter.reload();
    	needsRefresh = eventFilter.getPrefsChanged();
    	super.onResume();
    }
    

    /**
     * Used as the dismiss listener for event dialogs, both new ones and ones reattached in
     * onCreateView.
     */
    private void hideProgress() {
    	openDialogProgress.setVisibility(View.GONE);
    }
    
    
    /**
     * Rebuilds the whole table from the list, which it walks several times with its own cursor.
     * Row i + 1 holds the event at position i after sorting. An empty or null list shows a header
     * naming the day span that was searched.
     */
    void showEvents(com.sollazo.mobileobservatorypro.events.EventList resultList) {
		if ((resultList == null) || (resultList.size() == 0)) {
			eventsTable.clearTable();	
			// The day span is cast to an int for the message, so 15.0 days reads as 15.
			eventsTable.setHeader(getContext().getString(R.string.NoEvents, String.valueOf((int)eventFilter.getEventDays())));
			return;
		}
		eventsTable.setHeader(R.string.EmptyString);
		// The list is filtered to the current date's period and then sorted. The cursor is reset
		// so the header loop starts at the first event.
		resultList.filterByPeriod(datePosition, null);		
		resultList.sortAndReset();
		InfoItemList headerItems = new InfoItemList(getContext());
		// Headers and moments are read with next(), so the cursor must be reset between the two
		// loops or the second would run past the end.
		for (int i = 0; i < resultList.size(); i++) {
			headerItems.addRawItem(resultList.next().getHeader());
		}
		resultList.reset();
		List<Object> moments = new ArrayList<Object>();
		for (int i = 0; i < resultList.size(); i++) {
			moments.add(resultList.next().getMoment());
		}
		List<Integer> iconList = new ArrayList<Integer>();
		// Icons are read by index, so they follow the same sorted order without moving the cursor.
		for (int i = 0; i < resultList.size(); i++) {
			iconList.add(resultList.get(i).getIconResource());
		}
		List<Integer> iconList2 = new ArrayList<Integer>();
		for (int i = 0; i < resultList.size(); i++) {
			iconList2.add(resultList.get(i).getSecondaryIconResource());
		}
		InfoItemList footerItems = new InfoItemList(getContext());
		footerItems.addHtmlItem(getContext().getResources().getString(R.string.EmptyString));
		eventsTable.clearTable();
		eventsTable.setCellGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		eventsTable.setVerticalFieldPadding(5);
		eventsTable.setBoldHeaders(false);
		eventsTable.setRowHeaderTopLeft(true);
		eventsTable.setStretchAllColumns(true);
		eventsTable.setScrollPaddingDp(8);
		eventsTable.setMaxRowHeightPixels((int)getContext().getResources().getDimension(R.dimen.ImageViewObjectListHeightEventsView));
		// The moments are passed as tags, with one entry per event row, in the same order as the
		// headers and icons.
		eventsTable.setDataWithTags(headerItems, footerItems, moments, R.style.TextViewTableRowHeader, R.style.TextViewTableCell, iconList, iconList2);
		// The cursor is reset again because the styling loop reads each event with current() and
		// moves on only through next() at its end.
		resultList.reset();
	    for (int i = 0; i < resultList.size(); i++) {
	    	// Visible and not-visible events differ only in row background; both use light grey
	    	// text in the first cell.
	    	if (resultList.current().isObservable()) {
	    		eventsTable.rows[i + 1].setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_event));
	    		eventsTable.cells[i + 1][0].setTextColor(Color.LTGRAY);
	    	}
	    	else {
	    		eventsTable.rows[i + 1].setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_event_notvisible));
	    		eventsTable.cells[i + 1][0].setTextColor(Color.LTGRAY);
	    	}
	    	// The filter decides whether the first cell shows the event's short label or its
	    	// summary.
	    	if (eventFilter.showLabels()) {
	    		eventsTable.cells[i + 1][0].setText(resultList.current().getLabel());
	    	}
	    	else {
	    		eventsTable.cells[i + 1][0].setText(resultList.current().getSummary());
	    	}
	    	eventsTable.cells[i + 1][0].setLayoutParams(new android.widget.TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1F));
	    	// The primary body is read with current() before next() advances the cursor. If next()
	    	// moved earlier in this loop, every row would get the tags and text of the following
	    	// event.
	    	eventsTable.rows[i + 1].setTag(R.id.idCelestialObject, resultList.current().getPrimaryBody());
	    	// next() returns the event for this row and moves the cursor to the next one for the
	    	// following iteration.
	    	eventsTable.rows[i + 1].setTag(R.id.idEvent, resultList.next());
	    	eventsTable.rows[i + 1].setOnClickListener(view -> {
                Object celestialObject = view.getTag(R.id.idCelestialObject);
                com.sollazo.mobileobservatorypro.events.CelestialEvent event = (com.sollazo.mobileobservatorypro.events.CelestialEvent)view.getTag(R.id.idEvent);
                int eventType = event.getEventType();
                // A row with no primary body, or with event type -1, does nothing when tapped.
                if ((celestialObject == null) || (eventType == -1)) {
                    return;
                }
				// The spinner stays up until the dialog is dismissed and calls hideProgress.
				openDialogProgress.setVisibility(View.VISIBLE);			
                final EventInformationDialog dialog = EventInformationDialog.newInstance(event, (com.sollazo.mobileobservatorypro.astronomy.CelestialObject)celestialObject, model, fragmentHost);
                dialog.setDismissListener(this::hideProgress);
                dialog.setFallbackContext(getContext());
				// The tag must match the one onCreateView looks up, so a recreated view can
				// reattach to the open dialog.
				dialog.show(getFragmentManager(), "EventInformationDialogFragment");
            });		
	    }
    }
}
