package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.view.View;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.draw.EphemerisInformationSectionView;

/**
 * Base class for an ephemeris page.
 */
public abstract class EphemerisPage {

    /**
     * Generic callback interface.
     */
    public interface Callback<T> {
        public void accept(T data);
    }

	/**
	 * The owning data loader.
	 */
	EphemerisDataLoader owner;

    /**
     * The visibility.
     */
    boolean visible = true;

    protected EphemerisInformationSectionView sectionView;

	protected String title;
	/**
	 * -1 means no help resource.
	 */
	protected int helpRawId = -1;

    final boolean showDate;

    final Context context;

    final CelestialObject data;

    DatePositionModel settings;

    boolean collapsed = false;

	int pageType;

    EphemerisPage(Context context, CelestialObject data, DatePositionModel settings, boolean showDate, int pageType) {
        this.context = context;
        // The page keeps its own copy of the object, so later changes by the caller do not reach
        // it; null stays null.
        this.data = data != null ? data.copy() : null;
        this.settings = settings;
        this.showDate = showDate;
        this.pageType = pageType;
    }

	public String getTitle() {
		return title;
	}

    /**
     * Create and return the view representing this page.
     * @return the view of this page
     */
    public abstract View createView();

	/**
	 * Show callback.
	 */
	public void onShow() {

	}

	/**
	 * Hide callback.
	 */
	public void onHide() {

	}


	public void setSectionView(EphemerisInformationSectionView sectionView) {
		this.sectionView = sectionView;
	}

	/**
	 * Set the owning data loader.
	 * @param page the owning data loader
	 * @return this page
	 */
	public EphemerisPage setOwner(EphemerisDataLoader page) {
		this.owner = page;
		return this;
	}

	public EphemerisPage setVisible(boolean visible) {
		this.visible = visible;
		// The section view may not be set yet; visibility is then only recorded and not applied to
		// it.
		if (sectionView != null) {
			// GONE removes the section from layout, not just from sight.
			sectionView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		return this;
	}

    /**
     * Update the page for a new date position.
     * @param currentTime the new date position
     */
	public abstract void update(DatePosition currentTime);

    /**
     * Bind the data for this page to the internal view.
     * @param data the loaded data
     */
    public abstract void bindData(EphemerisData data);
}
