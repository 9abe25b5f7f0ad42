/*
 * Hosts one BasisInformationView, which provides the RecyclerView adapter, time-slider handling
 * and the model object, plus an optional options menu from MenuHandlerFactory. newInstance puts
 * the view in the arguments and also calls initialize; onCreate reads it back so a recreated
 * fragment gets it too. onActivityCreated records the object in PreviousObjectsList, builds the
 * views and picks a layout by orientation. Activation happens in two places with the same steps,
 * onResume/onPause and isCurrentTab: registering as a StateSaver, restarting live time at 5000 and
 * resuming or pausing the view.
 */
package com.sollazo.mobileobservatorypro.fragments;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.MenuItemData;
import com.sollazo.mobileobservatorypro.NavigationAction;
import com.sollazo.mobileobservatorypro.SkyViewSection;
import com.sollazo.mobileobservatorypro.callbacks.StateSaver;
import com.sollazo.mobileobservatorypro.draw.MainMenuItem;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;
import com.sollazo.mobileobservatorypro.draw.ViewMode;
import com.sollazo.mobileobservatorypro.ephemerisview.BasisInformationView;
import com.sollazo.mobileobservatorypro.newlayout.FragmentHost;
import com.sollazo.mobileobservatorypro.tools.PreviousObjectsList;

public class InformationFragment2 extends AbstractSubPageFragment
		implements StateSaver
{
	private boolean scrollable, autoRefresh = false;
	private TimeSliderView timeSlider;
	private RecyclerView recyclerView;
	private BasisInformationView ephemeris;
	private MenuHandler optionsMenuHandler;
	private MenuHandlerFactory.MenuType optionsMenuType;

	/**
	 * The arguments let the system rebuild the fragment, while initialize fills the fields and
	 * title at once so the instance is usable before onCreate.
	 */
	public static InformationFragment2 newInstance(Context cc,
												   BasisInformationView ephemeris, int ordinal,
												   boolean isScrollable)
	{
		final Bundle args = new Bundle();
		final InformationFragment2 instance = new InformationFragment2();
		args.putParcelable("basisInformationView", ephemeris);
		args.putBoolean("isScroll", isScrollable);
		instance.setArguments(args);
		instance.initialize(cc, ephemeris, ordinal, isScrollable);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d("InformationFragment", "onCreate");
		// Rereads the arguments because initialize does not run on recreation. The menu type is
		// not in the arguments and comes only from saved state.
		scrollable = getArguments().getBoolean("isScroll");
		ephemeris = ((BasisInformationView) getArguments()
				.getParcelable("basisInformationView"));
		tabID = ephemeris.getTag();

		if (savedInstanceState != null)
		{
			if (savedInstanceState.get("optionsMenuInterfaceType") != null)
				setOptionsMenuType(
						(MenuHandlerFactory.MenuType) savedInstanceState.get(
								"optionsMenuInterfaceType"));
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// The handler inflates its items first, then super adds its own, and prepareMenu runs last
		// against the full menu and the view's model.
		if (optionsMenuHandler != null)
			optionsMenuHandler.inflateMenu(menu, inflater);
		super.onCreateOptionsMenu(menu, inflater);
		if (optionsMenuHandler != null)
			optionsMenuHandler.prepareMenu(getContext(), menu, inflater,
					ephemeris.getModel(getContext()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d("InformationFragment", "onCreateView " + this.hashCode());

		final View v = inflater.inflate(
				com.sollazo.mobileobservatorypro.R.layout.simple_recycler_view, null);
		recyclerView = (RecyclerView) v
				.findViewById(com.sollazo.mobileobservatorypro.R.id.recyclerView);
		timeSlider = (TimeSliderView) v.findViewById(
				com.sollazo.mobileobservatorypro.R.id.timeSliderView);

		// The options menu appears only if setOptionsMenuType ran before this point, either from
		// the caller or from onCreate's restore.
		if (optionsMenuHandler != null && optionsMenuHandler.isMenuEnabled())
			setHasOptionsMenu(true);

		return v;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.d("InformationFragment", "onDestroy" + this.hashCode());
		// Guarded because onCreateView may never have created the list.
		if (recyclerView != null)
			recyclerView.removeAllViews();
	}

	@Override
	public void updateView(DatePosition datePosition, boolean forceUpdate)
	{
		Log.d("InformationFragment", "updateView " + datePosition);
		super.updateView(datePosition, forceUpdate);
		// Every call passes the date to withLocation, but only the active fragment calls
		// updateLocation.
		ephemeris.withLocation(datePosition);
		if (isActive)
			ephemeris.updateLocation(datePosition);
	}

	public void initialize(Context cc, BasisInformationView ephemeris,
						   int ordinal, boolean isScrollable)
	{
		super.initFromResources(cc, cc.getString(ephemeris.getTitleResId()),
				ordinal, ephemeris.getTitleResId(), ephemeris.getHelpResId());
		this.ephemeris = ephemeris;
		this.scrollable = isScrollable;
		tabID = ephemeris.getTag();
	}

	public InformationFragment2 setUserVisible(boolean userVisible)
	{
		// Relies on setLiveTimeActivated returning this fragment, since the result is cast back to
		// InformationFragment2.
		return ((InformationFragment2) super.setLiveTimeActivated(userVisible));
	}

	public InformationFragment2 setOptionsMenuType(
			MenuHandlerFactory.MenuType optionsMenuType)
	{
		this.optionsMenuType = optionsMenuType;
		// Each call replaces the handler. The type is kept so onSaveInstanceState can save it.
		optionsMenuHandler = MenuHandlerFactory.createMenu(optionsMenuType);
		return this;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The handler gets the first chance at the item, and anything it does not claim falls
		// through to super.
		if (optionsMenuHandler != null)
		{
			if (optionsMenuHandler.onMenuItemSelected(item, getContext(),
					ephemeris.getModel(getContext()), model, fragmentHost))
				return true;
		}
		else
			return super.onOptionsItemSelected(item);
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Log.d("InformationFragment", "onPause" + this.hashCode());

		// Reverses onResume: slider options are hidden and the slider released, the view paused
		// and the StateSaver removed.
		ephemeris.hideTimeSliderOptions(model);
		ephemeris.releaseTimeSlider();
		ephemeris.onPause();
		model.removeStateSaver(this);
	}

	@Override
	public void onResume()
	{
		Log.d("InformationFragment", "onResume " + this.hashCode());
		super.onResume();
		model.addStateSaver(this);
		ephemeris.pauseTimeSlider();
		// Live time is always stopped and then restarted at 5000 only when activated, so a
		// deactivated fragment leaves live time off.
		model.stopLiveTime();
		if (isLiveTimeActivated())
			model.startLiveTime(getContext(), 5000l);
		if (isActive)
			ephemeris.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Read back in onCreate; when no type was set, null is stored and the restore is skipped.
		outState.putSerializable("optionsMenuInterfaceType",
				optionsMenuType);
	}

	/**
	 * Only top-level fragments get an entry. The string array holds key/value pairs for object id,
	 * page index and tab title. Any exception while reading the model yields no entry.
	 */
	@Override
	protected MenuItemData createAddToMenuEntry()
	{
		if (isSubFragment)
			return null;

		try
		{
			return new MenuItemData(0l,
					ephemeris.getModel(getContext()).getDisplayName(getContext()),
					ephemeris.getModel(getContext()).getDisplayName(getContext()),
					MainMenuItem.CelestialObjectInformationView, null,
					SkyViewSection.CelestialObjectInformationView,
					NavigationAction.ChangeFragmentCelestialObjectInfo,
					ViewMode.Object, new String[]
					{"CelestialObjectId",
							ephemeris.getModel(getContext()).getIdentifier(),
							"InitialFragmentId", Integer.toString(pageIndex),
							"SUB_PAGE_TITLE", tabName},
					null);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	@Override
	public void onStart()
	{
		Log.d("InformationFragment", "onStart");
		super.onStart();
	}

	@Override
	public void onStop()
	{
		Log.d("InformationFragment", "onStop");
		super.onStop();
	}

	/**
	 * Runs onResume's activation steps when pageIndex is this fragment's page and onPause's steps
	 * otherwise; always returns true.
	 */
	@Override
	public boolean isCurrentTab(int pageIndex)
	{
		Log.d("InformationFragment", "onTabChanged " + pageIndex);
		if (pageIndex == this.pageIndex)
		{
			model.addStateSaver(this);
			ephemeris.pauseTimeSlider();
			model.stopLiveTime();
			if (isLiveTimeActivated())
				model.startLiveTime(getContext(), 5000l);
			ephemeris.onResume();
		}
		else
		{
			ephemeris.releaseTimeSlider();
			ephemeris.onPause();
			model.removeStateSaver(this);
		}
		return true;
	}

	@Override
	public void restoreState(Bundle savedInstanceState)
	{
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		Log.d("InformationFragment", "onActivityCreated " + this.hashCode());
		super.onActivityCreated(savedInstanceState);
		this.ephemeris.setLayoutListener(fragmentHost);
		PreviousObjectsList.getInstance(getContext(), false, datePosition)
				.add(getContext(), ephemeris.getModel(getContext()));
		if (recyclerView != null)
		{
			ephemeris.show(getContext(), model, timeSlider);
			ephemeris.buildViews(getContext(), model);
			recyclerView.setAdapter(ephemeris.getViewList());
			// The window size picks the layout: wider than tall gets a two-column staggered grid,
			// otherwise a single-column list.
			Display display = getActivity().getWindowManager()
					.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// two columns in landscape orientation
			if (size.x > size.y)
				recyclerView.setLayoutManager(
						new StaggeredGridLayoutManager(2,
								StaggeredGridLayoutManager.VERTICAL));
			else
				recyclerView.setLayoutManager(
						new LinearLayoutManager(getContext()));
		}
	}

	@Override
	public AbstractSubPageFragment setLayoutManager(FragmentHost layoutListener)
	{
		super.setLayoutManager(layoutListener);
		// Returns this instead of super's result, so chained calls keep this fragment.
		return this;
	}

	@Override
	public void onAttach(Context activity)
	{
		Log.d("InformationFragment", "onAttach");
		super.onAttach(activity);
	}

}
