/*
 * Shows four solar readings, the sunspot number, visible sunspots, X-ray flux and radio flux, each
 * in a LargeValueTitleField. start turns on progress on all four fields and launches a new
 * SolarDataLoader. Its callback fills the fields from the received SolarData. stop cancels the
 * current loader. A null result, or any exception while filling the fields, shows placeholder
 * values.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.ObjectField;
import com.sollazo.mobileobservatorypro.tools.SolarDataLoader;
import com.sollazo.mobileobservatorypro.tools.SolarDataLoader.SolarData;
import com.sollazo.mobileobservatorypro.tools.SolarDataLoader.SolarDataCallback;

public class SunDataView extends RelativeLayout {

  private SolarDataLoader sunDataFetcher;
  private final LargeValueTitleField sunspotNumberField;
  private final LargeValueTitleField visibleSunspotsField;
  private final LargeValueTitleField xRayFluxField;
  private final LargeValueTitleField radioFluxField;
  
  public SunDataView(Context context, AttributeSet attrs) {
    super(context, attrs);

    LayoutInflater.from(context).inflate(R.layout.sun_data_view, this);

    sunspotNumberField =(LargeValueTitleField)findViewById(R.id.largeValueTitleFieldSunspotNumber);
    visibleSunspotsField =(LargeValueTitleField)findViewById(R.id.largeValueTitleFieldVisibleSunspots);
    xRayFluxField =(LargeValueTitleField)findViewById(R.id.largeValueTitleFieldXRayFlux);
    radioFluxField =(LargeValueTitleField)findViewById(R.id.largeValueTitleFieldRadioFlux);
    
    sunspotNumberField.setTitle(ObjectField.SunspotNumber);
    visibleSunspotsField.setTitle(ObjectField.VisibleSunspots);
    radioFluxField.setTitle(ObjectField.RadioFlux);
    xRayFluxField.setTitle(ObjectField.XRayFlux);
  }

  private void setSunspotNumber(SolarData solarData) {
  if (solarData==null)
  {
    // With no data, the three numeric fields get a fixed placeholder number and the X-ray field
    // gets "-".
    sunspotNumberField.setDoubleValue(ObjectField.SunspotNumber, -99.9990005493164);
    visibleSunspotsField.setDoubleValue(ObjectField.VisibleSunspots, -99.9990005493164);
    radioFluxField.setDoubleValue(ObjectField.RadioFlux, -99.9990005493164);
    xRayFluxField.setStringValue(ObjectField.XRayFlux, "-");
  }
  else
  {
    sunspotNumberField.setDoubleValue(ObjectField.SunspotNumber, solarData.primaryValue);
    // Visible sunspots are the sunspot number divided by 15, kept as a double; for example, 150
    // gives 10.0.
    visibleSunspotsField.setDoubleValue(ObjectField.VisibleSunspots, 1.0*solarData.primaryValue/15.0);
    radioFluxField.setDoubleValue(ObjectField.RadioFlux, solarData.secondaryValue);
    xRayFluxField.setStringValue(ObjectField.XRayFlux, solarData.label);
  }
}
  
  private final SolarDataCallback dataListener = new SolarDataCallback() {
    @Override
    public void onSolarDataReceived(SolarData solarData) {
      // An exception while filling the fields falls back to the placeholder display rather than
      // leaving partial values.
      try {
        setSunspotNumber(solarData);
      } catch (Exception e) {
        setSunspotNumber(null);
      }
    }
  };
  
  public void stop() {
    if (sunDataFetcher != null)
      sunDataFetcher.cancel();
  }

  public void start() {
    sunspotNumberField.setProgressVisible(true);
    visibleSunspotsField.setProgressVisible(true);
    xRayFluxField.setProgressVisible(true);
    radioFluxField.setProgressVisible(true);
      // A new loader is created on each start; stop cancels only the one stored here.
      sunDataFetcher = new SolarDataLoader(dataListener);
      sunDataFetcher.start();
  }
}
