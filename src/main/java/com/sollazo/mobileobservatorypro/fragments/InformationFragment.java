/*
 * Fragment that hosts one BasisInformationPanel. The panel travels in the arguments bundle, is
 * drawn into the inflated content layout once the activity exists, and receives every date change
 * through updateView. An optional MenuHandler, chosen by MenuType, adds page-specific menu items
 * and gets first chance at each selection; its type is saved and restored with the instance state.
 * On resume the fragment registers as the model's StateSaver and starts live time when activated,
 * and on pause it releases the panel's time slider and unregisters.
 */
package com.sollazo.mobileobservatorypro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.MenuItemData;
import com.sollazo.mobileobservatorypro.NavigationAction;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyViewSection;
import com.sollazo.mobileobservatorypro.callbacks.StateSaver;
import com.sollazo.mobileobservatorypro.draw.MainMenuItem;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;
import com.sollazo.mobileobservatorypro.draw.ViewMode;
import com.sollazo.mobileobservatorypro.ephemerisview.BasisInformationPanel;
import com.sollazo.mobileobservatorypro.newlayout.FragmentHost;
import com.sollazo.mobileobservatorypro.tools.PreviousObjectsList;

public class InformationFragment extends AbstractSubPageFragment implements StateSaver {


	private BasisInformationPanel ephemerisView;
	private LinearLayout contentLayout;
	private boolean scrollEnabled;
	private TimeSliderView timeSlider;
	private MenuHandlerFactory.MenuType menuInterfaceType;
	private MenuHandler optionsMenuHandler;
	private boolean horizontalScroll = false;

	/**
	 * The panel is put in the arguments so a recreated fragment can read it back in onCreate. The
	 * direct init fills the tab fields of this fresh instance.
	 */
	public static InformationFragment newInstance(
			Context context,
			BasisInformationPanel ephemerisView,
			int imageResId,
			boolean isScroll) {
		Bundle args = new Bundle();
		InformationFragment fragment = new InformationFragment();
		args.putParcelable("basisInformationView", ephemerisView);
		args.putBoolean("isScroll", isScroll);
		fragment.setArguments(args);
		fragment.initFromEphemeris(
				context,
				ephemerisView,
				imageResId,
				isScroll);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("InformationFragment", "onCreate");
		// These values are read from the arguments, so getArguments must hold the bundle built by
		// newInstance.
		scrollEnabled = getArguments().getBoolean("isScroll");
		ephemerisView = getArguments().getParcelable("basisInformationView");
		tabID = ephemerisView.getTag();


		if (savedInstanceState != null) {
			// The saved menu type is used to rebuild the handler, since the handler itself is not
			// saved.
			if (savedInstanceState.get("optionsMenuInterfaceType") != null) {
				setOptionsMenuInterface((MenuHandlerFactory.MenuType) savedInstanceState.get("optionsMenuInterfaceType"));
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

		// Handler items are inflated before the base class adds its add-to-menu item and prepared
		// after it, so prepareMenu sees the complete menu.
		if (optionsMenuHandler != null) {
			optionsMenuHandler.inflateMenu(menu, menuInflater);
		}

		super.onCreateOptionsMenu(menu, menuInflater);

		if (optionsMenuHandler != null) {
			optionsMenuHandler.prepareMenu(getContext(), menu,
					menuInflater, ephemerisView.getModel(getContext()));
		}


	}

	@Override
	public View onCreateView(
			LayoutInflater layoutInflater,
			ViewGroup viewGroup,
			Bundle savedInstanceState) {
		super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
		Log.d("InformationFragment", "onCreateView " + hashCode());
		// The layout is picked from the two flags: a vertical scroll view, a horizontal scroll
		// view, or no scroll view. Both ids below are looked up in whichever layout was chosen.
		View view =
				layoutInflater.inflate(
						(scrollEnabled && !horizontalScroll
								? R.layout.simple_scoll_view
								: (scrollEnabled && horizontalScroll
										? R.layout.simple_scoll_view_horizontal
										: R.layout.information_fragment_noscroll)), null);
		contentLayout = view.findViewById(R.id.linearLayout);
		timeSlider = view.findViewById(R.id.timeSliderView);

		// Here the options menu is turned on only for an enabled handler; the base class may also
		// turn it on in onActivityCreated.
		if (optionsMenuHandler != null && optionsMenuHandler.isMenuEnabled()) {
			setHasOptionsMenu(true);

		}

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("InformationFragment", "onDestroy" + hashCode());
		if (contentLayout != null) {
			contentLayout.removeAllViews();
		}

	}

	@Override
	public void updateView(DatePosition dateTime, boolean fetchMinMaxTimes) {
		Log.d("InformationFragment", "updateView " + dateTime);
		// The base call redraws the header and stores the position before the panel is moved to
		// the new date and location.
		super.updateView(dateTime, fetchMinMaxTimes);
		ephemerisView.updateLocation(dateTime);


	}

	public void initFromEphemeris(Context context, BasisInformationPanel ephemerisView, int tabImageId, boolean isScroll) {
		// The panel's title resource serves as both the title text and the tab name. tabID is then
		// replaced by the panel's tag.
		super.initFromResources(context, context.getString(ephemerisView.getTitleResId()), tabImageId, ephemerisView.getTitleResId(), ephemerisView.getHelpResId());
		this.ephemerisView = ephemerisView;
		this.scrollEnabled = isScroll;
		tabID = ephemerisView.getTag();
	}

	public InformationFragment setOptionsMenuInterface(MenuHandlerFactory.MenuType basicMenu3) {
		this.menuInterfaceType = basicMenu3;
		optionsMenuHandler = MenuHandlerFactory.createMenu(basicMenu3);
		return this;

	}



	@Override
	public boolean onOptionsItemSelected(
			MenuItem menuItem) {
		if (optionsMenuHandler == null) {
			return super.onOptionsItemSelected(menuItem);
		}
		// The handler receives the panel's object model and the shared date model. Items it does
		// not handle fall through to the base add/remove toggle.
		if (optionsMenuHandler.onMenuItemSelected(menuItem, getContext(), ephemerisView.getModel(getContext()), model, fragmentHost)) {
			return true;
		} else {
			return super.onOptionsItemSelected(menuItem);
		}

	}


	@Override
	public void onPause() {
		// super.onPause removes the base listeners first; the state saver added in onResume is
		// removed last.
		super.onPause();
		Log.d("InformationFragment", "onPause" + hashCode());
		ephemerisView.hideTimeSliderOptions(model);
		ephemerisView.releaseTimeSlider();
		ephemerisView.onPause();
		model.removeStateSaver(this);
	}



	@Override
	public void onResume() {
		Log.d("InformationFragment", "onResume " + hashCode());
		super.onResume();
		// Live time is always stopped first and started again with 5000L only when this page has
		// it activated.
		model.addStateSaver(this);
		ephemerisView.pauseTimeSlider();
		model.stopLiveTime();
		if (isLiveTimeActivated()) {
			model.startLiveTime(getContext(), 5000L);
		}

		ephemerisView.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);



		Log.d("InformationFragment", "onSaveInstanceState");

		// MenuType is stored as a Serializable and read back in onCreate.
		outState.putSerializable("optionsMenuInterfaceType", menuInterfaceType);

	}

	@Override
	protected MenuItemData createAddToMenuEntry() {

		// Returning null for sub fragments keeps the base add-to-menu item off.
		if (isSubFragment) {
			return null;
		} else {
			try {
				// The object name fills both title fields. The string array holds key/value pairs
				// for the object identifier and this page's index. Any exception returns null, so
				// no menu entry is offered.
				return new MenuItemData(
						0L,
						ephemerisView.getModel(getContext()).getName(getContext()),
						ephemerisView.getModel(getContext()).getName(getContext()),
						MainMenuItem.CelestialObjectInformationView,
						null,
						SkyViewSection.CelestialObjectInformationView,
						NavigationAction.ChangeFragmentCelestialObjectInfo,
						ViewMode.Object,
						new String[] {
								"CelestialObjectId",
								ephemerisView.getModel(getContext()).getIdentifier(),
								"InitialFragmentId",
								Integer.toString(pageIndex)},
						null);
			} catch (Exception ex) {
				return null;
			}
		}
	}


	@Override
	public void onStart() {
		Log.d("InformationFragment", "onStart");
		super.onStart();

	}

	@Override
	public void onStop() {
		Log.d("InformationFragment", "onStop");
		super.onStop();


	}

	@Override
	public AbstractSubPageFragment setLayoutManager(FragmentHost fragmentHost) {
		super.setLayoutManager(fragmentHost);
		return this;
	}

	@Override
	public void restoreState(Bundle savedInstanceState) {
		// Needs contentLayout, so it only has effect after onCreateView.
		ephemerisView.restoreViewState(savedInstanceState, contentLayout, model);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("InformationFragment", "onActivityCreated " + hashCode());
		super.onActivityCreated(savedInstanceState);

		// The object is added to the previous-objects list before the panel is drawn.
		ephemerisView.setLayoutListener(fragmentHost);

		PreviousObjectsList.getInstance(getContext(), false, datePosition)
				.add(getContext(), ephemerisView.getModel(getContext()));
		// The panel is shown only when onCreateView produced a layout.
		if (contentLayout != null) {
			ephemerisView.show(getContext(), contentLayout, model, timeSlider);
		}
	}

	@Override
	public void onAttach(Context context) {
		Log.d("InformationFragment", "onAttach");
		super.onAttach(context);

	}
}
