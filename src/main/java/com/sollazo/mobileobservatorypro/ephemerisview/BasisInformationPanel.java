/*
 * Base for a parcelable object information panel. It remembers the object by identifier plus a
 * date/position, so the CelestialObject can be rebuilt lazily when model is null. show() binds the
 * panel to the shared DatePositionModel and an optional time slider and takes a snapshot of the
 * current date/position. Subclasses supply updateLocation to react to new date/position values.
 */
package com.sollazo.mobileobservatorypro.ephemerisview;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;
import com.sollazo.mobileobservatorypro.newlayout.FragmentHost;

public abstract class BasisInformationPanel implements Parcelable {
	CelestialObject model;
	String modelName;
	DatePosition location;
	boolean initialized;
	int titleResId, helpResId;
	String tag;
	DatePositionModel modelController;
	TimeSliderView timeSlider;
	private FragmentHost layoutListener;
	Context context;
	
	/**
	 * Leaves every field at its default value, so model is null and initialized is false until
	 * something else sets them.
	 */
	BasisInformationPanel() {
		Log.d("BasisInformationView", "empty constructor " + hashCode());
	}
	
	/**
	 * model must not be null, because its identifier is read at once. modelName is kept so that
	 * getModel can recreate the object later.
	 */
	BasisInformationPanel(CelestialObject model, int title, int help, String tag) {
		this.model = model;
		this.modelName = model.getIdentifier();
		this.titleResId = title;
		this.helpResId = help;
		this.tag = tag;
		initialized = true;
	}
	
	public CelestialObject getModel(Context context) {
		// When model is null, for example after the empty constructor, the object is rebuilt from
		// modelName and the last stored location. The result is then cached in model.
		if(model == null)
			model = ObjectFactory.createFromId(context, modelName, location);
		return model;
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
	
	public void onDestroy() {
		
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

	public void setLayoutListener(FragmentHost listener){
		layoutListener = listener;
	}

	public boolean show(final Context context, ViewGroup parent, DatePositionModel settings, TimeSliderView timeSlider) {
		Log.d("BasisInformationView","show");
		this.context = context;
		this.modelController = settings;
		// Stores the result of copy() rather than the settings' own object, so location stays
		// fixed at the value it had when show was called.
		location = settings.getDateTime().copy();
		this.timeSlider = timeSlider;
		if(timeSlider != null){
			timeSlider.setModelController(settings);
			// Every panel writes this same preference key to the slider.
			timeSlider.setPreferenceKey("preferenceTimeSliderViewTimeStepMoons");
		}
		return true;
	}

	public void releaseTimeSlider() {
		if(timeSlider != null){
			timeSlider.detach();
		}	
	}
	
	public abstract void updateLocation(DatePosition location);

	public void restoreViewState(Bundle savedInstanceState, LinearLayout mainListLayout, DatePositionModel settings){
		settings.setWebViewSaved(false);
	}
}
