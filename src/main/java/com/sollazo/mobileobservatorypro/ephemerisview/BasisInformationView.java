/*
 * Base for a parcelable object overview screen that holds its pages in an InformationAdapter.
 * Subclasses fill viewList in buildViews. show() binds the shared DatePositionModel and the
 * optional time slider and takes a snapshot of the current date/position. updateLocation and
 * onResume push a date/position into the adapter and refresh its views. The CelestialObject is not
 * written anywhere here; modelName and location let getModel recreate it on demand.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.os.Parcelable;
import android.util.Log;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;
import com.sollazo.mobileobservatorypro.newlayout.FragmentHost;

public abstract class BasisInformationView implements Parcelable {
	CelestialObject model;
	String modelName;
	DatePosition location;
	protected boolean visible = false;
	boolean initialized;
	int titleResId, helpResId;
	String tag;
	/**
	 * Stays null until a subclass's buildViews assigns it, and updateLocation and onResume
	 * dereference it.
	 */
	protected InformationAdapter viewList;
	DatePositionModel modelController;
	TimeSliderView timeSlider;
	private FragmentHost layoutListener;
	Context context;
	
	BasisInformationView() {
		Log.d("BasisInformationView", "empty constructor " + hashCode());
	}
	
	BasisInformationView(CelestialObject model, int title, int help, String tag) {
		this.model = model;
		this.modelName = model.getIdentifier();
		this.titleResId = title;
		this.helpResId = help;
		this.tag = tag;
		initialized = true;
	}
	
	public CelestialObject getModel(Context context) {
		// When model is null, recreates it from modelName and the stored location, then caches it.
		if(model == null)
			model = ObjectFactory.createFromId(context, modelName, location);
		return model;
	}
	
	public abstract void buildViews(Context context, DatePositionModel settings);
	
	public InformationAdapter getViewList() {
		return viewList;
	}
	
	public int getHelpResId() {
		return helpResId;
	}
	
	public String getTag() {
		return tag;
	}
	
	public int getTitleResId() {
		return titleResId;
	}
	
	public void onPause() {
		
	}
	
	public void onResume() {
		// Re-applies the stored location, which refreshes the adapter. buildViews must already
		// have set viewList, or this throws NullPointerException.
		updateLocation(this.location);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public void pauseTimeSlider(){
		if(timeSlider != null)
		timeSlider.attach();
	}
	
	public void hideTimeSliderOptions(DatePositionModel settings){
		settings.setWebViewSaved(false);
	}
	
	public BasisInformationView withLocation(DatePosition datePosition) {
		// Returns this so the call can be chained straight after construction, before show sets
		// location again.
		location = datePosition.copy();
		return this;
	}
	public void setLayoutListener(FragmentHost listener){
		layoutListener = listener;
	}

	public boolean show(final Context context, DatePositionModel settings, TimeSliderView timeSlider) {
		Log.d("BasisInformationView","show");
		this.context = context;
		this.modelController = settings;
		// Takes a snapshot of the date/position when the screen is shown, so location is not the
		// settings' own object.
		location = settings.getDateTime().copy();
		this.timeSlider = timeSlider;
		if(timeSlider != null){
			timeSlider.setModelController(settings);
			timeSlider.setPreferenceKey("preferenceTimeSliderViewTimeStepMoons");
		}
		return true;
	}

	public void releaseTimeSlider() {
		if(timeSlider != null){
			timeSlider.detach();
		}	
	}
	
	public void updateLocation(DatePosition datePosition) {
		// The copy is kept for getModel and onResume, while the adapter receives the caller's
		// object itself.
		this.location = datePosition.copy();
		viewList.setDatePosition(datePosition);
		viewList.refreshViews();
	}

}
