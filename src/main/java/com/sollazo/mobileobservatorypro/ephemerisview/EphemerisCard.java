/*
 * Abstract base for dashboard cards. A subclass builds its view in createView, redraws for a new
 * date and position in refresh, and takes an EphemerisDataLoader result in applyData. The
 * constructor stores a copy of the object rather than the caller's instance. The fluent setters
 * return the card itself so calls can be chained.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.view.View;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.draw.DashboardCardView;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;

public abstract class EphemerisCard {
	final Context context;
	final boolean compact;
	/**
	 * -1 marks a card with no help resource; SolarActivityCard sets this value explicitly in its
	 * constructor.
	 */
	protected int helpResId = -1;
	protected String title;
	int columns;
	com.sollazo.mobileobservatorypro.DatePosition calculatorSource;
	EphemerisDataLoader loader;
	DatePositionModel observer;
	final CelestialObject ephemeris;
	boolean selectable = false;
	boolean visible = true;

	protected DashboardCardView cardView;

	//region Constructor

	EphemerisCard(Context context, CelestialObject eph, DatePositionModel observer, boolean compact, int columns) {
		this.context = context;
		// Stores the result of eph.copy() instead of eph itself; a null object is allowed and
		// stays null, as in SolarActivityCard.
		ephemeris = eph != null ? eph.copy() : null;
		this.observer = observer;
		this.compact = compact;
		this.columns = columns;
	}

	//endregion

	//region Accessors

	public int getHelpResId() {
		return helpResId;
	}

	public EphemerisDataLoader getLoader() {
		return loader;
	}

	public String getTitle() {
		return title;
	}

	//endregion

	//region View

	public abstract View createView();

	//endregion

	//region Views

	public void onResume() {
	}

	//endregion

	public void setCardView(DashboardCardView cardView) {
		this.cardView = cardView;
	}

	//region Implementation

	public EphemerisCard setSelectable(boolean selectable) {
		this.selectable = selectable;
		return this;
	}

	public EphemerisCard setLoader(EphemerisDataLoader loader) {
		this.loader = loader;
		return this;
	}

	/**
	 * Called with a new date and position; SolarActivityCard, for example, forwards it to its
	 * dashboard only once that dashboard exists.
	 */
	public abstract void refresh(DatePosition dt);

	/**
	 * Receives the result delivered by the loader; an implementation may ignore it, as
	 * SolarActivityCard does.
	 */
	public abstract void applyData(EphemerisData data);

	//endregion
}
