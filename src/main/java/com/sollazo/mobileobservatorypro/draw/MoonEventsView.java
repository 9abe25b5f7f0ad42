/*
 * Hosts an event list between two ephemeris section views and slides the list in or out when
 * either section is clicked. bindSources wires list-item clicks to a time and date dialog for the
 * chosen event, and creates the MoonEventFinder that loads events. showEvents then slides the list
 * out and, when asked, starts loading events for a date. bindSources must run before showEvents is
 * called with collapseList true, because presenter is only set there.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CachedRender;
import com.sollazo.mobileobservatorypro.astronomy.JupiterMoons2;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.tools.EventDisplay;
import com.sollazo.mobileobservatorypro.tools.EventListAdapter;
import com.sollazo.mobileobservatorypro.tools.MoonEventFinder;
import com.sollazo.mobileobservatorypro.tools.TimeDateDialog;
import com.sollazo.mobileobservatorypro.tools.ViewAnimations;

import java.util.ArrayList;

public class MoonEventsView extends RelativeLayout {

	private final EphemerisInformationSectionView bottomSectionView, topSectionView;
	private final ListView listView;
	private final LinearLayout listContainer;
	private final Context context;

	private MoonEventFinder presenter;

	public MoonEventsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.moon_events_view, this);
		this.listView = (ListView)findViewById(R.id.listView);
		this.bottomSectionView = (EphemerisInformationSectionView)findViewById(R.id.ephemerisInformationSectionViewBottom);
		this.topSectionView = (EphemerisInformationSectionView)findViewById(R.id.ephemerisInformationSectionViewTop);
		this.listContainer = (LinearLayout)findViewById(R.id.linearLayoutList);

		// The list starts empty.
		final ArrayList<EventDisplay> events = new ArrayList<EventDisplay>();
		listView.setAdapter(new EventListAdapter(context, events));

		// Clicks on the bottom section or its expand button slide the list back in and hide the
		// bottom section; clicks on the top section or its collapse button do the reverse.
		bottomSectionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				collapseEventList();
			}
		});
		bottomSectionView.getExpandButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				collapseEventList();
			}
		});
		topSectionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				expandEventList();

			}
		});

		topSectionView.getCollapseButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				expandEventList();

			}
		});
	}

	/**
	 * Slides the list container out and the bottom section in; collapseEventList undoes this,
	 * hiding the bottom section without animation.
	 */
	private void expandEventList() {
		ViewAnimations.slideOutBottom(context, listContainer);
		ViewAnimations.slideInBottom(context, bottomSectionView, true);
	}

	private void collapseEventList() {
		ViewAnimations.slideInBottom(context, listContainer, true);
		bottomSectionView.setVisibility(GONE);
	}

	public void bindSources(final DatePositionModel moonModel, final CachedRender moonData, final MoonDraw moonDraw) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter items are EventDisplay objects; the chosen event's DatePosition and
				// moonModel are passed to the dialog, and its dismiss callback does nothing.
				final EventDisplay event = (EventDisplay) listView.getAdapter().getItem(position);
				final DatePosition dp = event.getObserver();

				TimeDateDialog.showTimeDateDialog(context, dp, moonModel, new TimeDateDialog.DismissListener() {

					@Override
					public void onDismiss() {}
				});
			}
		});
		// The finder is given this view, a new JupiterMoons2 and the shared moonData.
		presenter = new MoonEventFinder(context, this, new JupiterMoons2(), moonData);
	}



	public EphemerisInformationSectionView getEphemerisInformationSectionViewBottom() {
		return bottomSectionView;
	}

	public EphemerisInformationSectionView getEphemerisInformationSectionViewTop() {
		return topSectionView;
	}

	public ListView getListView() {
		return listView;
	}

	/**
	 * The list is always slid out first; loading starts only when collapseList is true, and it
	 * needs the presenter that bindSources creates.
	 */
	public void showEvents(DatePosition dateObs, boolean collapseList) {
		expandEventList();
		if(collapseList)
			presenter.startLoading(dateObs);
		invalidate();
	}
}
