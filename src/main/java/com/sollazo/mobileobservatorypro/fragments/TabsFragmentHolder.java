/*
 * Hosts a tab bar whose tabs map by tag to sub-page fragments. Each fragment is added to the
 * content frame the first time its tab is shown, and is refreshed with the model's date
 * afterwards. Tab changes flow through onTabChanged into setTitle, which tracks the current tag,
 * and then into showTab. After each change the horizontal strip scrolls to center the selected
 * tab. An icons row is shown only for a visible tab with at least two tabs, and full-screen mode
 * hides it.
 */
package com.sollazo.mobileobservatorypro.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.callbacks.TitleSetter;
import com.sollazo.mobileobservatorypro.callbacks.ToggleListener;
import com.sollazo.mobileobservatorypro.tools.ReclickableTabHost;

import java.util.LinkedHashMap;
import java.util.Objects;

@SuppressLint("NewApi")
public class TabsFragmentHolder extends Fragment implements TabHost.OnTabChangeListener,
		TitleSetter, ToggleListener, ReclickableTabHost.OnSameTabClickedListener {

	private View rootView;
	private ReclickableTabHost tabHost;
	private FrameLayout tabContent;
	private LinearLayout tabIcons;
	private DatePositionModel controller;

	/**
	 * Replaced by the saved tag in onCreate when saved state exists.
	 */
	private String currentTab = "blubb";

	/* maps each tab tag to its fragment. */
	private final LinkedHashMap<String, AbstractSubPageFragment> tabFragments = new LinkedHashMap<String, AbstractSubPageFragment>();
	/**
	 * Maps each tab tag to its child index in the tab widget, which is used to locate the tab view
	 * for scrolling.
	 */
	private final LinkedHashMap<String, Integer> tabIndices = new LinkedHashMap<String, Integer>();

	private HorizontalScrollView tabScroll;

	private int tabCount = 0;
	private int iconsVisibility = View.VISIBLE;

	private boolean iconsEnabled = true;

	private final Handler handler = new Handler();

	private void scrollToCurrentTabDelayed() {
		try {
			// The delay lets layout run first, since a tab view that has not been laid out reports
			// zero left and width. Posting errors are ignored.
			handler.postDelayed(scrollRunnable, 500);
		} catch(Exception ex) {

		}
	}

	private final Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			if(tabScroll != null) {
				Integer tabIndex = tabIndices.get(currentTab);
				if(tabIndex == null) return;
				View currentTabView = tabHost.getTabWidget().getChildAt(tabIndex);
				int maxScroll = rootView.getWidth();
				// Centers the tab within the root width. With a width of 1000, a left of 1200 and
				// a tab width of 200, scrollX is 1200 - 500 + 100 = 800, which puts the tab's
				// center, 1300, mid-view.
				int scrollX = (currentTabView.getLeft() - maxScroll / 2) + currentTabView.getWidth() / 2;
				tabScroll.smoothScrollTo(scrollX, 0);
			}
		}
	};

	private void setIconsVisibility(int iconsVisibility) {
		// When icons are disabled the field records GONE, while the view below takes the
		// parameter, which shadows the field.
		if(iconsEnabled)
			this.iconsVisibility = iconsVisibility;
		else
			this.iconsVisibility = View.GONE;

		if(tabIcons != null)
			tabIcons.setVisibility(iconsVisibility);
	}

	private void reselectCurrentTab() {
		String name = tabHost.getCurrentTabTag();
		setTitle(name);
	}

	private void showTab(String tabname, DatePosition date) {
		if(tabname == null) return;

		/* check if the tab's fragment already exists. */
		FragmentManager accessor = this.getFragmentManager();
		// A fragment already registered under this tag was added before and only needs new data.
		Fragment ft = accessor.findFragmentByTag(tabname);

		if(ft == null) {
			/* create tab content. */
			try {
				FragmentTransaction ft2 = accessor.beginTransaction();
				// The fragment is added under its tag so that the lookup above finds it next time.
				// Transaction errors are swallowed.
				ft2.add(R.id.realtabcontent, tabFragments.get(tabname), tabname);
				ft2.commit();
			} catch(Exception ex) {

			}
			// Icons show only for a visible tab at position 0 when there are at least two tabs.
			if((tabFragments.get(tabname).isTabVisible() && tabCount > 1) == false ||
					tabFragments.get(tabname).getPosition() != 0)
				setIconsVisibility(View.GONE);
			else
				setIconsVisibility(View.VISIBLE);

		} else {
			AbstractSubPageFragment fragment = tabFragments.get(tabname);
			fragment.updateView(date, false);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, with its maps and current tag, across configuration changes.
		setRetainInstance(true);

		if(savedInstanceState != null)
			currentTab = savedInstanceState.getString("tab");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.main_tabs_fragment, null);
		rootView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		tabHost = (ReclickableTabHost) rootView
				.findViewById(android.R.id.tabhost);	// tabs
		tabContent = (FrameLayout) rootView
				.findViewById(R.id.realtabcontent);			// tab content
		tabScroll = (HorizontalScrollView) rootView
				.findViewById(R.id.horizontalScrollView);
		tabIcons = (LinearLayout) rootView
				.findViewById(R.id.linearLayoutTabIcons);
		tabHost.setOnSameTabClickedListener(this);

		return rootView;
	}

	@Override
	public void onDestroy() {

		// Unregisters from the model and the tab host before the base teardown.
		controller.clearStatusSink(this);

		tabHost.setOnTabChangedListener(null);
		tabHost.clearOnSameTabClickedListener();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();
		if(tabFragments == null) return;

		// Applies the same rule as showTab to the restored current tab, after which full-screen
		// state may hide the icons again.
		setIconsVisibility(tabFragments.get(currentTab).isTabVisible()
				&& tabCount > 1 && tabFragments.get(currentTab).getPosition() == 0 ? View.VISIBLE : View.GONE);

		onToggle(controller.isFullScreen());
		scrollToCurrentTabDelayed();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tab", tabHost.getCurrentTabTag());
	}

	@Override
	public void onStart() {
		super.onStart();
		super.onResume();
	}

	@Override
	public void onToggle(boolean visibility) {
		// True means full screen here, since onResume passes isFullScreen(). This rule does not
		// check position.
		setIconsVisibility(!visibility && tabFragments.get(currentTab).isTabVisible()
				&& tabCount >= 2 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setTitle(String tabTag) {
		if(tabTag == null) return;
		// Unknown tags fall back to the tag the tab host currently shows.
		if(!tabFragments.containsKey(tabTag)) {
			reselectCurrentTab();
			return;
		}
		// Stops when the tag is already current, so the tab host is not asked to reselect it.
		if(Objects.equals(tabTag, currentTab)) return;
		currentTab = tabTag;
		tabHost.setCurrentTabByTag(currentTab);
	}

	@Override
	public void onTabChanged(String tag) {
		setTitle(tag);
		showTab(tag, controller.getDateTime());


		// Makes currentTab equal the tag even when setTitle returned early.
		currentTab = tag;

		scrollToCurrentTabDelayed();
	}

	@Override
	public void onSameTabClicked() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
	}
}
