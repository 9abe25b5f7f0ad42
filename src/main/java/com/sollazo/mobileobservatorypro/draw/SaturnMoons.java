/*
 * Hosts a Saturn moon diagram and shows the current altitude of the planet and of the Sun beneath
 * it. Call initialize once before any updateLocation, because initialize inflates the children and
 * creates the moon drawing, the ephemeris and the EarthOrientation that updateLocation uses. Each
 * updateLocation computes moon positions, renders the cached moon system and hands the positions
 * to MoonDraw. It then converts the planet's and the Sun's equatorial coordinates into altitudes
 * for the two text views and requests a redraw. The reset and swap buttons only change how
 * MoonDraw orients the same data.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.astronomy.CachedRender;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.EarthOrientation;
import com.sollazo.mobileobservatorypro.astronomy.RefractionModel;
import com.sollazo.mobileobservatorypro.astronomy.SaturnMoonsEphemeris;
import com.sollazo.mobileobservatorypro.astronomy.SatelliteBase;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;

import java.nio.IntBuffer;

@SuppressLint("NewApi")
public class SaturnMoons extends RelativeLayout {

  private final Context context;
  private MoonDraw moonDraw;
  private SaturnMoonsEphemeris moonPositionModel;
  /**
   * Set up in initialize with the planet, scale values and moon frames, then rendered again on
   * every updateLocation.
   */
  private final CachedRender moonSystem = new CachedRender();
  private final Bitmap bitmap=null;
  private final IntBuffer pixelBuffer=null;
  
  private boolean orientationFlag=false;
  
  /**
   * Output holders reused on every updateLocation: computePositionFromPoint writes into them
   * rather than returning new objects.
   */
  private final Coordinates planetAltitude=new Coordinates();
  private final Coordinates sunAltitude=new Coordinates();

  private final SunBody2 sunPositionModel = new SunBody2();
  private EarthOrientation sunPosition;
  
  public SaturnMoons(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }
  
  public SaturnMoons initialize(boolean orientationFlag)
  {
    // Layouts skip onDraw by default; clearing the flag lets this view draw, and the software
    // layer keeps drawing off hardware acceleration.
    setWillNotDraw(false);
    // Inflates the jupiter_moons layout, so the children found below come from that layout.
    LayoutInflater.from(context).inflate(R.layout.jupiter_moons, this);
    setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    this.orientationFlag=orientationFlag;
    
    final ImageView imageViewReset = (ImageView) findViewById(R.id.imageViewReset);
    moonDraw = (MoonDraw) findViewById(R.id.basisMoonDraw);
    sunPosition=new EarthOrientation();
    final SwapEastWestButton swapEastWestButton=(SwapEastWestButton)findViewById(R.id.swapEastWestButton);
    final SwapNorthSouthButton swapNorthSouthButton=(SwapNorthSouthButton)findViewById(R.id.swapNorthSouthButton);
    
    MoonEventsView moonEventView = (MoonEventsView) findViewById(R.id.moonEventsView);
    // The moon events list is hidden in this view.
    moonEventView.setVisibility(View.GONE);
    
    moonPositionModel = new SaturnMoonsEphemeris();

    // When orientationFlag is true, touch gestures on the drawing are turned off.
    moonDraw.setTouchDisabled(orientationFlag);

    imageViewReset.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Reset clears the drawing's own state and also returns both swap buttons to their
        // defaults, so the buttons stay in step with the drawing.
        moonDraw.reset();
        swapEastWestButton.resetEastWest();
        swapNorthSouthButton.resetNorthSouth();
      }
    });

    swapNorthSouthButton.setOnNorthSouthClickedListener(new SwapNorthSouthButton.NorthSouthListener()
    {
      @Override
      public void onToggled(boolean northUp) {
        moonDraw.setOrientationNorthSouth(northUp);
      }
    });
    
    swapEastWestButton.setOnEastWestClickedListener(new SwapEastWestButton.EastWestListener()
    {
      @Override
      public void onToggled(boolean eastRight)
      {
        moonDraw.setOrientationEastWest(eastRight);
      }
    });

    // The EarthOrientation created above is the object whose position this render follows; the
    // numeric arguments set its scale and size.
    moonSystem.init(sunPosition, R.string.Saturn, 60268.0f, 301340.0f/300, 300, -1);

    // Registers five moons as frames, each with its own float value passed to CachedRender.
    moonSystem.addFrame(SatelliteBase.SaturnJupiterMoon.Enceladus, 5000f);
    moonSystem.addFrame(SatelliteBase.SaturnJupiterMoon.Tethys, 720f);
    moonSystem.addFrame(SatelliteBase.SaturnJupiterMoon.Dione, 7000f);
    moonSystem.addFrame(SatelliteBase.SaturnJupiterMoon.Rhea, 8000f);
    moonSystem.addFrame(SatelliteBase.SaturnJupiterMoon.Titan, 10000f);
    
    // Hands the configured render to the drawing; updateLocation later supplies the moon positions
    // for each date.
    moonDraw.setMoonData(moonSystem, 3000000.0f, false, 2);
    
    return this;
  }

  public void updateLocation(DatePosition values) {

    // Moon positions must be computed before setMoonPositions reads them through getBody.
    moonPositionModel.computePosition(values, true);
    moonSystem.render(context, values, bitmap, pixelBuffer);
    moonDraw.setMoonPositions(moonPositionModel.getBody());
    
    Coordinates planetEquatorialCoordinates=sunPosition.getEquatorialCoordinates(values);
    final RefractionModel refractionModel=ObjectCoordinatesManager.fallbackRenderer;
    // Both altitudes use the same fallback refraction model, so the planet and Sun readings are
    // consistent with each other.
    CelestialMath.computePositionFromPoint(values, planetEquatorialCoordinates, planetAltitude, refractionModel);
    Coordinates sunEquatorialCoordinates=sunPositionModel.getPosition(values);
    CelestialMath.computePositionFromPoint(values, sunEquatorialCoordinates, sunAltitude, refractionModel);

    
    final TextView textViewPlanetAlt=(TextView)findViewById(R.id.textViewPlanetAlt);
    // Altitude is in radians, and 57.29577951308232 (180/π) converts it to degrees; for example,
    // 0.5236 rad becomes about 30.0°.
    textViewPlanetAlt.setText(context.getString(R.string.ObjectValue, sunPosition.getName(context), context.getString(R.string.Altitude), SkyFormatter.formatArcDegrees(planetAltitude.getAltitude()*57.29577951308232, 0)));
    final TextView textViewSunAlt=(TextView)findViewById(R.id.textViewSunAlt);
    textViewSunAlt.setText(context.getString(R.string.ObjectValue, sunPositionModel.getName(context), context.getString(R.string.Altitude), SkyFormatter.formatArcDegrees(sunAltitude.getAltitude()*57.29577951308232, 0)));
    
    // Schedules a redraw so the new moon positions appear.
    invalidate();
  }
}
