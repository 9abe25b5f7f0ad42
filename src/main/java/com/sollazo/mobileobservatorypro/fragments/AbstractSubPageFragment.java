/*
 * Base fragment for pages that follow a shared DatePositionModel. On resume it registers itself as
 * a date, sky-object and full-screen listener, and on pause it unregisters. Every change goes
 * through updateView, which redraws the custom action-bar header and keeps a copy of the latest
 * position. Setup happens through chained setters and initFromResources or initTabInfo before the
 * fragment is shown, and onSaveInstanceState writes the same keys that onCreate reads back.
 * Subclasses can supply createAddToMenuEntry to get an options item that adds this page to the
 * main menu or removes it, and can use shouldRefresh with needsRefresh to skip redundant redraws.
 */
package com.sollazo.mobileobservatorypro.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.MenuItemData;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.callbacks.ItemChangeListener;
import com.sollazo.mobileobservatorypro.callbacks.SkyObjectListener;
import com.sollazo.mobileobservatorypro.callbacks.ToggleListener;
import com.sollazo.mobileobservatorypro.callbacks.ValueListener;
import com.sollazo.mobileobservatorypro.database.MenuItemsHelper;
import com.sollazo.mobileobservatorypro.draw.DateTimeSetterDialog;
import com.sollazo.mobileobservatorypro.draw.TimeChangeButtonsView;
import com.sollazo.mobileobservatorypro.newlayout.FragmentHost;
import com.sollazo.mobileobservatorypro.tools.LanguageSetting;

import me.drakeet.support.toast.ToastCompat;

import java.util.ArrayList;
import java.util.Objects;

import org.joda.time.DateTimeZone;

public abstract class AbstractSubPageFragment extends Fragment implements
		ItemChangeListener, SkyObjectListener,
		ToggleListener {
	protected FragmentHost fragmentHost;
	/**
	 * Last position passed to updateView, stored through copy(); null until the first update or a
	 * restore.
	 */
	protected DatePosition datePosition = null;
	int ordinal;
	/**
	 * Starts true so the first shouldRefresh call always reports a refresh; the page listener sets
	 * it again on a page change.
	 */
	protected boolean needsRefresh = true;
	/**
	 * Index of the selected sub-page; read from preferences in onActivityCreated and written by
	 * savePageSelection, both only when a preference key is set.
	 */
	int currentPage = 0;

	protected DrawerLayout drawerLayout;

	private final ArrayList<Integer> pageIds = new ArrayList<>();
	protected DatePositionModel model;
	protected Context context;
	protected TimeChangeButtonsView timeChangeButtons;
	/**
	 * Recomputed on every updateView call: true when the new position differs, by equals, from the
	 * one stored before it.
	 */
	protected boolean dateChanged = true;


	protected String tabName;
	protected String tabID;
	protected int pageIndex;
	/**
	 * A non-empty value replaces tabName as the action-bar subtitle in bindModel.
	 */
	protected String titleOverride = "";
	boolean tabVisible = true;
	int position = 0;
	private ItemSelectionListener tabChangeListener;
	private boolean pagingEnabled = true;
	private TextView subtitleView;


	public void setContext(Context context)
	{
		this.context = context;
	}


	protected View actionBarView;
	private TextView locationView;


	private boolean isLiveTimeActivated = false;
	protected boolean isSubFragment = false;
	protected boolean hasOwnActionBar = false;
	protected boolean isActive = false;
	private TextView titleView;
	private String preferenceKey = null;

	/**
	 * Repeated values are ignored, so the redraw and the preference write happen only on a real
	 * page change. needsRefresh is set so shouldRefresh passes even though the date is unchanged.
	 */
	protected ValueListener pageChangeListener = new ValueListener() {

		@Override
		public void onValueChanged(int value) {
			if (value != currentPage) {
				needsRefresh = true;
				currentPage = value;
				savePageSelection();

				updateView(datePosition, false);

			}
		}
	};

	private int imageResId;
	private int helpResId;

	public boolean isLiveTimeActivated() {
		return isLiveTimeActivated;
	}

	public boolean isPagingEnabled()
	{
		return pagingEnabled;
	}

	public boolean isTabVisible() {
		return tabVisible;
	}

	public boolean isOverlayEnabled() {
		return false;
	}

	AbstractSubPageFragment setLiveTimeActivated(boolean activated) {
		isLiveTimeActivated = activated;
		return this;
	}

	public boolean isCurrentTab(int pageNumber) {
		Log.d("AbstractSubPageFragment", "onTabChanged " + pageNumber);
		return pageNumber == pageIndex;
	}

	/**
	 * Called from onResume. The three listeners added here are the ones onPause removes again.
	 */
	public void bindModel()
	{
		if (model != null) {
			model.addFullScreenListener(this);
			model.addDateListener(this);
			model.addSkyObserver(this);

			// Passes this page's help resource id to the model as its mode.
			model.setMode(helpResId);

			if (tabChangeListener != null) {
				tabChangeListener.onItemSelected(
						imageResId,
						tabVisible,
						tabName,
						model.getSecondaryObject()

				);
			}

			// This is the same condition under which onActivityCreated ran setupActionBar, so
			// subtitleView is set whenever setSubtitle is reached here.
			if (!isSubFragment && !hasOwnActionBar) {
				setSubtitle(Objects.equals(titleOverride, "") ? tabName : titleOverride);
			}

			// In now mode the model is reset to the current time instead of redrawing with its
			// stored date time.
			if (model.isNow()) {
				model.resetToNow(getContext(), false);
			} else {
				updateView(model.getDateTime(), false);
			}

			model.updateTimeButtonVisibility(true);


		}

	}


	public void onPageShown() {
	}

	public void clearState() {
	}


	@Override
	public Context getContext() {
		// Falls back to the context given through setContext or initFromResources, so resource
		// lookups still work while the fragment is not attached.
		if (super.getContext() != null) {
			return super.getContext();
		} else {
			return this.context;
		}

	}


	protected void setupActionBar() {
		// The cast requires the host activity to be an AppCompatActivity.
		AppCompatActivity actionBarActivity = (AppCompatActivity) getActivity();
		actionBarActivity.getSupportActionBar().setCustomView(actionBarView);
		titleView = actionBarView.findViewById(R.id.actionbarTitle);
		locationView = actionBarView.findViewById(R.id.actionbarLocation);
		subtitleView = actionBarView.findViewById(R.id.actionbarSubTitle);

		actionBarView.findViewById(R.id.linearLayoutDate).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDateSetter();
					}
				});

		actionBarView.findViewById(R.id.linearLayoutLocation).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						fragmentHost.changeFragment(
								R.id.CurrentPosition,
								0);
					}

				});


		// The date and location rows start hidden; setHeaderText shows them once a header is
		// drawn.
		actionBarView.findViewById(R.id.linearLayoutDate).setVisibility(View.GONE);
		actionBarView.findViewById(R.id.linearLayoutLocation).setVisibility(View.GONE);
		subtitleView.setVisibility(View.GONE);

	}


	public AbstractSubPageFragment setActive(boolean isActive) {
		this.isActive = isActive;
		return this;

	}

	public AbstractSubPageFragment setTimeChangeButtons(TimeChangeButtonsView timeChangeButtons) {
		this.timeChangeButtons = timeChangeButtons;
		return this;
	}

	/**
	 * Also stores the position in the arguments bundle, so getArguments() must already hold a bundle,
	 * otherwise putParcelable fails on null.
	 */
	public void setDatePosition(DatePosition datePosition) {
		this.datePosition = datePosition;
		Bundle arguments = getArguments();
		arguments.putParcelable("datePosition", datePosition);
		setArguments(arguments);
	}

	protected void showDateSetter() {
		FragmentManager fm = getFragmentManager();
		DateTimeSetterDialog dateTimeSetterDialog = DateTimeSetterDialog.newInstance(model, false);
		dateTimeSetterDialog.show(fm, "TimeDateSetterDialogNew");
	}

	protected void setSubtitle(String text)
	{
		// Empty text hides the subtitle row instead of showing a blank line.
		if (text.isEmpty())
		{
			subtitleView.setVisibility(View.GONE);
		}
		else
		{
			subtitleView.setVisibility(View.VISIBLE);
			subtitleView.setText("");
			subtitleView.setText(text);

		}

	}



	/**
	 * Time in ms and place name of the last drawn header, used by the skip check in updateHeader.
	 */
	private long lastUpdateTime = 0;
	private String lastLocationKey = null;
	protected void updateHeader(DatePosition datePosition)
	{

			// titleView is only assigned in setupActionBar, so sub fragments and pages with their
			// own action bar stop here.
			if (titleView == null) {
				return;
			}
			// keep the header while time (within a second) and location are unchanged
			if (titleView.getText() != "" &&
					Math.abs(datePosition.getDateTime().getMillis() - lastUpdateTime) < 1000 &&
					Objects.equals(datePosition.getGeoName(), lastLocationKey)) {
				return;
			}

			SkyTimeFormatter timeFormatter =
					SkyTimeFormatter.getInstance(getContext(), datePosition);

			String time = timeFormatter.formatTime(datePosition.getDateTime())
					.toUpperCase(LanguageSetting.getLocale());

			// The header reads weekday and date, then the upper-cased time, then the GMT offset.
			// The offset is evaluated at the model's time, while the date and time come from the
			// argument.
			setHeaderText(timeFormatter.formatWeekdayAndDate(datePosition.getDateTime())
					+ " " + time + " " + AbstractSubPageFragment.formatGmtOffset(getContext(), datePosition.getZone(),
							model.getDateTime().getMillis()));
			// Example of the skip check: a header drawn at 12:00:00.200 followed by a call at
			// 12:00:00.900 with the same place name gives a 700 ms difference and is skipped.
			lastUpdateTime = datePosition.getDateTime().getMillis();
			lastLocationKey = datePosition.getGeoName();


	}

	private void setHeaderText(String value) {

		// Shows the rows that setupActionBar hid. The place name comes from the model, not from
		// the position given to updateHeader.
		actionBarView.findViewById(R.id.linearLayoutDate).setVisibility(View.VISIBLE);
		actionBarView.findViewById(R.id.linearLayoutLocation).setVisibility(View.VISIBLE);
		titleView.setText("");
		titleView.setText(value);
		locationView.setText("");
		locationView.setText(model.getDateTime().getGeoName());
	}

	@Override
	public void onObjectChanged(DatePosition datePosition) {
		updateView(datePosition, false);
	}

	@Override
	public void onItemChanged(DatePosition datePosition, boolean fetchMinMaxTimes) {
		updateView(datePosition, false);
	}

	public void initFromResources(
			Context _context,
			String title,
			int tabImageId,
			int infoTextId,
			int helpResId
	)
	{
		// A non-positive infoTextId gives an empty tab name; the title string becomes tabID.
		this.tabName = infoTextId > 0 ? _context.getString(infoTextId) : "";
		this.tabID = title;
		this.imageResId = tabImageId;
		this.helpResId = helpResId;
		this.context = _context;
	}

	public void initTabInfo(
			String title,
			int tabImageId,
			String titleOverride,
			int helpResId
	)
	{
		// Unlike initFromResources, the override text is used directly as tabName and the context
		// is left unchanged.
		this.tabName = titleOverride;
		this.tabID = title;
		this.imageResId = tabImageId;
		this.helpResId = helpResId;
	}

	@Override
	public void onToggle(boolean fullScreen) {
		if (getActivity() != null) {
			ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
			// Full screen hides the action bar, as it hides the time buttons and the time slider.
			if (fullScreen) {
				actionBar.hide();
			} else {
				actionBar.show();
			}
		}
	}

	protected void setHasOwnActionBar(boolean hasOwnActionBar) {
		this.hasOwnActionBar = hasOwnActionBar;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public AbstractSubPageFragment setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
		return this;
	}

	public AbstractSubPageFragment setModel(
			DatePositionModel model) {
		this.model = model;
		// Uses tabID, so initFromResources or initTabInfo should run first. Live time is stopped
		// on every model hand-over, and subclasses may start it again.
		model.withObjectName(tabID);
		model.stopLiveTime();
		return this;
	}

	public AbstractSubPageFragment setLayoutManager(FragmentHost fragmentHost) {
		Log.d("AbstractSubPageFragment", "setMyFragmentManager " + tabName);
		this.fragmentHost = fragmentHost;
		return this;
	}

	public String getTabID() {
		return tabID;
	}



	public String getTabName() {
		return tabName;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Returns false only when no refresh is pending and the new position equals the stored one.
	 * Otherwise it clears needsRefresh and returns true, so one call uses up a pending refresh.
	 */
	protected boolean shouldRefresh(DatePosition dateTime) {
		if (!needsRefresh
				&& this.datePosition.equals(dateTime)) {
			return false;
		}
		this.needsRefresh = false;
		return true;
	}

	public void setTitleOverride(String titleOverride) {
		this.titleOverride = titleOverride;
	}

	@Override
	public void onSaveInstanceState(
			Bundle outState) {
		Log.d("AbstractSubPageFragment", "onSaveInstanceState " + tabName);
		super.onSaveInstanceState(outState);

		// The model writes its own view state into the same bundle and is then stored in it as a
		// Parcelable.
		if (model != null) {
			model.saveViewState(outState);
			outState.putParcelable("model", model);

		}

		// These keys must match the ones read back in onCreate.
		outState.putString("tabID", tabID);
		outState.putString("tabName", tabName);
		outState.putInt("imageResId", imageResId);
		outState.putInt("helpResId", helpResId);
		outState.putInt("pageIndex", pageIndex);
		outState.putBoolean("isLiveTimeActivated", isLiveTimeActivated);
		outState.putBoolean("isSubFragment", isSubFragment);
		outState.putBoolean("hasOwnActionBar", hasOwnActionBar);
		outState.putBoolean("pagingEnabled", pagingEnabled);
		outState.putParcelable("datePosition", datePosition);
		outState.putBoolean("isActive", isActive);


	}

	@Override
	public void onCreate(
			Bundle savedInstanceState) {
		Log.d("AbstractSubPageFragment", "onCreate " + hashCode());
		super.onCreate(savedInstanceState);

		// A retained instance keeps its fields across activity recreation; the bundle restore
		// below covers the case where the fragment is rebuilt from saved state.
		setRetainInstance(true);

		if (savedInstanceState != null) {

			tabName = savedInstanceState.getString("tabName");
			tabID = savedInstanceState.getString("tabID");
			imageResId = savedInstanceState.getInt("imageResId");
			helpResId = savedInstanceState.getInt("helpResId");
			pageIndex = savedInstanceState.getInt("pageIndex");
			isLiveTimeActivated = savedInstanceState.getBoolean("isLiveTimeActivated");
			isSubFragment = savedInstanceState.getBoolean("isSubFragment");
			hasOwnActionBar = savedInstanceState.getBoolean("hasOwnActionBar");
			pagingEnabled = savedInstanceState.getBoolean("pagingEnabled");
			datePosition = savedInstanceState.getParcelable("datePosition");
			isActive = savedInstanceState.getBoolean("isActive");
			// The restored model is initialized from the same bundle it saved its view state into.
			this.model = savedInstanceState.getParcelable("model");
			if (model != null) {
				model.initialize(savedInstanceState, getContext(), true);
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);


	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	public void setDrawerLayout(DrawerLayout drawerLayout) {
		this.drawerLayout = drawerLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);


		// The options menu is turned on only for pages that supply an add-to-menu entry.
		if (createAddToMenuEntry() != null) {
			setHasOptionsMenu(true);
		}

		preferences = PreferenceManager.getDefaultSharedPreferences(getContext());


		// Any failure while reading the stored page is ignored, and currentPage keeps its value.
		try
		{
			if (preferenceKey != null)
			{
				currentPage = preferences.getInt(preferenceKey, 0);
			}
		}
		catch (Exception ex)
		{
		}

		if (!isSubFragment)
		{
			// Sub fragments get no action-bar view. Pages with their own action bar inflate it but
			// do not install it.
			actionBarView = LayoutInflater.from(getContext()).inflate(R.layout.actionbar_title, null);

			if (!hasOwnActionBar) {
				setupActionBar();
			}

		}

	}

	protected MenuItemData createAddToMenuEntry() {
		return null;
	}

	public AbstractSubPageFragment setPagingEnabled(boolean isPagingEnabled)
	{
		this.pagingEnabled = isPagingEnabled;
		return this;
	}

	@Override
	public void onStart() {
		super.onStart();


	}


	@Override
	public void onCreateOptionsMenu(
			Menu menu, MenuInflater menuInflater) {

		// The item's title shows the opposite of the current state: Remove if the main menu
		// already holds this page's entry, Add otherwise.
		if (createAddToMenuEntry() != null) {
			menuInflater.inflate(R.menu.abstract_fragment_menu, menu);

			super.onCreateOptionsMenu(menu, menuInflater);
			// Kept so onOptionsItemSelected can retitle the item after a toggle.
			optionsMenu = menu;

			if (MenuItemsHelper.Companion.getHelper(getContext()).containsMenuItem(createAddToMenuEntry())) {
				optionsMenu.findItem(R.id.AddToMenu).setTitle(R.string.RemoveFromMenu);
			} else {

				optionsMenu.findItem(R.id.AddToMenu).setTitle(R.string.AddToMenu);
			}
		}
	}

	private Menu optionsMenu;
	@Override
	public void onResume() {
		Log.d("AbstractSubPageFragment", "onResume");
		super.onResume();
		bindModel();
	}

	@Override
	public void onPause() {
		// Undoes the registrations from bindModel; live time is stopped only on pages that have it
		// activated.
		if (model != null) {
			if (isLiveTimeActivated()) {
				model.stopLiveTime();
			}
			model.removeFullScreenListener(this);
			model.removeDateListener(this);
			model.removeSkyObserver(this);

		}
		super.onPause();
	}

	public void updateView(DatePosition dateTime,
						   boolean fetchMinMaxTimes) {
		// The header is redrawn before datePosition is replaced, so dateChanged compares the
		// previous stored value with the new one. A null argument updates dateChanged but keeps
		// the old position.
		if (!isSubFragment) {
			updateHeader(dateTime);
		}
		dateChanged = !Objects.equals(this.datePosition, dateTime);
		if (dateTime != null) {
			this.datePosition = dateTime.copy();
		}
	}


	public AbstractSubPageFragment setSubFragment(boolean isSubFragment) {
		this.isSubFragment = isSubFragment;
		return this;
	}



	@Override
	public boolean onOptionsItemSelected(
			MenuItem menuItem) {

		// Toggles the entry: it is removed if present and added otherwise, and the item is
		// retitled to the opposite action.
		if (menuItem.getItemId() == R.id.AddToMenu) {
			MenuItemsHelper menuItemsHelper =  MenuItemsHelper.Companion.getHelper(getContext());
			MenuItemData menuItem1 = createAddToMenuEntry();
			if (menuItemsHelper.containsMenuItem(menuItem1)) {

				menuItemsHelper.removeMenuItem(menuItem1);
				optionsMenu.findItem(R.id.AddToMenu).setTitle(R.string.AddToMenu);

				ToastCompat.makeText(getContext(), R.string.MenuItemRemoved, Toast.LENGTH_LONG).show();
			} else {

				menuItemsHelper.addMenuItem(menuItem1);
				optionsMenu.findItem(R.id.AddToMenu).setTitle(R.string.RemoveFromMenu);

				ToastCompat.makeText(getContext(), R.string.MenuItemAdded, Toast.LENGTH_LONG).show();
			}


			return true;

		} else {
			return super.onOptionsItemSelected(menuItem);
		}

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	/**
	 * Integer division truncates toward zero and the minutes take the absolute remainder. For
	 * +5:30 the offset is 19800000 ms, which is 330 minutes, giving hours 5 and minutes 30,
	 * formatted "+5:30". For -3:30 it is -210 minutes, giving hours -3 and minutes 30, formatted
	 * "-3:30".
	 */
	protected static String formatGmtOffset(Context context, DateTimeZone zone, long timeMillis) {
		int offsetMillis = zone.getOffset(timeMillis);
		int totalMinutes = offsetMillis / 1000 / 60;
		int hours = totalMinutes / 60;
		int minutes = Math.abs(totalMinutes % 60);
		return String.format("%s %+d:%02d", context.getString(R.string.GMT), hours, minutes);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();


	}


	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	protected SharedPreferences preferences;

	@Override
	public void onDetach() {
		super.onDetach();




	}



	/**
	 * Stores currentPage under preferenceKey when one is set, using the preferences assigned in
	 * onActivityCreated. commit writes synchronously, and any exception is swallowed, so a failure
	 * only loses the saved page.
	 */
	public void savePageSelection() {
		try
		{
			if (preferenceKey != null)
			{
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt(preferenceKey, currentPage);
				editor.commit();
			}
		}
		catch (Exception ex)
		{
		}
	}
}
