/*
 * Shows the Earth day and night map as a page of its own by putting one EarthMapItem inside a
 * dashboard card. onCreateView builds the item, moves its view into the card and links the card
 * back to the item. Each later date and position update is passed on to the item so the map is
 * drawn again.
 */
package com.sollazo.mobileobservatorypro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.draw.DashboardCardView;
import com.sollazo.mobileobservatorypro.ephemerisview.EarthMapItem;

/**
 * Earth day and night map page: the Earth map card shown in a card view, as the dashboard shows its cards.
 */
public class EarthMapFragment extends AbstractSubPageFragment {
    /**
     * Set only in onCreateView, so it stays null until the page has a view.
     */
    private EarthMapItem earthMap;

    public static EarthMapFragment newInstance(Context context) {
        EarthMapFragment fragment = new EarthMapFragment();
        fragment.setArguments(new Bundle());
        fragment.initFromResources(context, "EarthMap", R.drawable.ic_tab_overview, R.string.EarthMap, -1);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dashboard_adapter_view, null);
        DashboardCardView cardView = view.findViewById(R.id.dashboardCardView);
        earthMap = new EarthMapItem(getContext(), model, false, 1);
        // createView returns a view that already has a parent, so the next step detaches it before
        // the card adopts it.
        View map = earthMap.createView();
        // The card's view sits in the layout it was inflated with.
        ((ViewGroup) map.getParent()).removeView(map);
        cardView.hideRefresh();
        cardView.setHeader(earthMap.getTitle(), true, earthMap.getHelpResId(), false, false);
        cardView.addContentView(map);
        // The card is linked to the item only after the map view has been added to it.
        earthMap.setCardView(cardView);
        return view;
    }

    @Override
    public void updateView(DatePosition datePosition, boolean init) {
        super.updateView(datePosition, init);
        // updateView can run before onCreateView has built the item, so the null check skips the
        // refresh until then.
        if (earthMap != null) earthMap.refresh(datePosition);
    }
}
