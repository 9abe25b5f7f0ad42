/*
 * Shows the solar system as an interactive 3-D scene drawn with OpenGL ES 1, kept in step with a
 * shared date and selection model. Touch input is split into drag, pinch and tap on the UI thread
 * and stored in touch fields and dirty flags. The inner renderer reads those on the GL thread in
 * onDrawFrame to rotate, zoom and light the camera, then draws orbits, background sky layers and
 * body models. Selecting an object builds a model for it, glides the camera target there in timed
 * steps, and computes its orbit polyline on a background task. setModelController must run before
 * the view is resumed or its surface is created, because it builds the object list, picker,
 * gesture detector and attaches the renderer.
 */
package com.sollazo.mobileobservatorypro.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.OrbitTable;
import com.sollazo.mobileobservatorypro.ScreenMetrics;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.callbacks.DataListener;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.callbacks.DisplayInfo;
import com.sollazo.mobileobservatorypro.callbacks.ItemChangeListener;
import com.sollazo.mobileobservatorypro.callbacks.ResultListener;
import com.sollazo.mobileobservatorypro.callbacks.StateListener;
import com.sollazo.mobileobservatorypro.draw.BitmapEffects;
import com.sollazo.mobileobservatorypro.draw.CachedImageLoader;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.astronomy.ObjectPicker;
import com.sollazo.mobileobservatorypro.astronomy.SolarImageType;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody;
import com.sollazo.mobileobservatorypro.newlayout.FragmentHost;
import com.sollazo.mobileobservatorypro.tools.CelestialObjectPopupWindow;
import com.sollazo.mobileobservatorypro.tools.ObservationLoader;
import com.sollazo.mobileobservatorypro.tools.TapDetector;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * View and listener in one object: it receives date, lock and selection changes from the model
 * controller, slider drags from the time slider and preference changes, and redraws only on
 * request.
 */
public class NewSolarSystemOpenGLView extends GLSurfaceView implements SharedPreferences.OnSharedPreferenceChangeListener,
   StateListener,
   DataListener,
   DisplayInfo,
   ItemChangeListener,
   TimeSliderView.TimeSliderListener {
   private final float minDistance = 10f;
   private final float nearDistance = 1000f;
   private final float defaultDistance = 500f;
   final float unitScale = 1f;
   final float farDistance = 4000f;
   protected float aspectRatio = 1f;
   protected final Context context;
   protected final SharedPreferences preferences;
   private CelestialObjectPopupWindow celestialPopup;
   /**
    * Density scale from ScreenMetrics, used to size the object picker's search radius (textScale *
    * 50).
    */
   private final float textScale;
   /**
    * Converts time-slider velocity into hours of model time; 2.5 divided by the smaller screen
    * side in pixels, e.g. 2.5 / 1080 ≈ 0.00231 on a 1080 x 1920 screen.
    */
   private final float pixelScale;
   protected DatePosition currentDate;
   protected DatePositionModel modelController;
   protected ObservationLoader objectList;
   private ObjectCoordinatesManager viewSettings;
   private FragmentHost fragmentManager;
   protected float screenScale;
   /**
    * Finger spacing of the latest pinch event; beginPinch moves the old value into
    * pinchLastDistance, and onDrawFrame zooms by their difference.
    */
   protected float pinchStartDistance = 0f;
   protected float pinchLastDistance = 0f;
   /**
    * 0 = no gesture (ACTION_MOVE is ignored), 1 = one-finger drag, 2 = two-finger pinch.
    */
   protected int touchMode = 0;
   protected TapDetector gestureHandler;
   protected boolean showLabels;
   protected boolean showMilkyWay;
   protected boolean showStars;
   protected boolean showConstellationArts;
   protected boolean showOrbits;
   float dragScale = .01f;
   private MilkyWayBackground starfieldRenderer;
   private StarField overlayRenderer;
   private StarField2 skyRenderer;
   private CelestialObject currentObject;
   protected BodyRenderer currentModel;
   private BodyRenderer selectedModel;
   /**
    * Filled from the camera position on every frame and handed to each model's draw and
    * updateFromTarget calls.
    */
   private final double[] lightDirection = {0.0, 0.0, 0.0};
   protected int viewportWidth;
   protected int viewportHeight;
   /**
    * Sized by setupRenderer to the object list and filled in initObjects on the GL thread, one
    * model per list entry in list order; null before setModelController runs.
    */
   private BodyRenderer[] objectModels = null;
   protected ObjectPicker objectPicker;
   protected SolarSystemRenderer renderer;
   float zoomScale = 0;
   protected double fieldOfView = 30.0;
   /**
    * Set to 1 by beginPinch and setFieldOfView, cleared by onDrawFrame once the zoom is applied,
    * so each pinch move is applied once; static, so shared by every instance.
    */
   protected static int zoomDirty;
   /**
    * Set to 1 by beginDrag and cleared by onDrawFrame after the rotation step, so each drag move
    * rotates once.
    */
   protected static int rotateDirty;
   protected final PointF touchCurrent = new PointF();
   protected final PointF pinchStartCenter = new PointF();
   /**
    * Not final because beginPinch replaces it with pinchStartCenter.
    */
   protected PointF touchPrevious = new PointF();
   /**
    * Which gesture last fed the renderer (1 drag, 2 pinch); selects the branch onDrawFrame takes.
    */
   protected int touchState = 0;
   protected float touchStartY;
   private Bitmap popupBitmap = null;
   private Polyline orbitLines = new Polyline();
   /**
    * Point the camera orbits; applyCamera moves it to the origin, and animRunnable replaces it on
    * every animation step.
    */
   protected Coordinates cameraTarget = new Coordinates(0, 0, 0);
   /**
    * In follow mode, the camera's Y rotation in radians plus the parent body's longitude, stored
    * so date changes can turn the camera with the body while keeping the user's angle relative to
    * it.
    */
   protected double latitudeOffset = 0;
   protected double longitudeOffset = 0;
   /**
    * Screen-space shift applied first in applyCamera; zeroed when the selection is cleared and
    * copied from the followed model's screen position in follow mode.
    */
   private float panX = 0;
   private float panY = 0;
   /**
    * True from a selection until its orbit task posts its result; drawOrbits leaves orbitLines out
    * meanwhile.
    */
   private boolean loadingOrbits = false;
   private SolarSystemBody selectedPlanet = null;
   /**
    * Whether selectedModel is drawn on its own; loadSelectedOrbit sets it only for a body that has
    * no entry in the object list.
    */
   private boolean showSelectedModel = false;
   protected boolean followMode = false;
   private long lastTime = 0;
   private long startTime = 0;
   private long lastTouchTime = 0;
   private float t = 1;

   /**
    * Reused as the end point of each glide so startAnimation allocates no new Coordinates.
    */
   private final Coordinates nextPoint = new Coordinates();
   /**
    * Created on the constructing thread, so clockRunnable and animRunnable run on that thread's
    * looper.
    */
   protected final Handler animHandler = new Handler();

   /**
    * Number of glide steps; with 30 ms between steps a glide lasts about 3 s, and it matches the
    * divisor in startAnimation so the target lands on the model.
    */
   private final int MAX_ANIMATIONS = 100;

   /**
    * State of the stereo variant (cardBoardMode), whose renderer draws the scene with the GL ES 3
    * renderers of opengl2. The view raises these flags; the renderer clears them on the GL thread.
    */
   protected boolean cardBoardMode = false;
   protected boolean showSolarFlare = true;
   protected boolean realisticView = false;
   protected boolean showMinorPlanets = true;
   protected boolean showComets = true;
   protected boolean soundscape = false;
   protected boolean realisticViewChanged = false;
   protected boolean smallBodiesChanged = false;
   protected CelestialObject selectedObject = null;
   protected CelestialObject targetObject = null;
   protected boolean selectionStateChanged = false;
   protected boolean selectionChanged = false;
   protected boolean clickPending = false;
   protected boolean focusPending = false;
   protected boolean focusRefreshPending = false;
   protected boolean cameraResetPending = false;
   protected boolean forceRedraw = false;
   protected final PointF pinchCenter = new PointF();
   protected float startDistance;
   /**
    * Reset in onResume so advanceClock measures time from the moment the view resumed.
    */
   protected long lastClockUpdate = System.currentTimeMillis();
   /**
    * Called at the end of every onResume with the model controller.
    */
   private ResultListener onResumeAction;
   /** Unit vector of the current viewing direction, in scene coordinates. */
   protected static final double[] viewVector = {0.0, 0.0, -1.0};

   /**
    * Returns the shared static array itself; writing into it changes the direction for every
    * caller.
    */
   public static double[] getViewVector() {
      return viewVector;
   }

   /**
    * Runs from the constructor, so an override runs before the subclass's own field initialisers.
    */
   public void initRenderer() {
      renderer = new SolarSystemRenderer(context);
   }

   /**
    * Advances the model time by the real time passed since the last call. This view only changes
    * time through the slider; the stereo variant runs the clock.
    */
   protected void advanceClock() {
   }

   /** Runs advanceClock once a second while the view is resumed. */
   private final Runnable clockRunnable = new Runnable() {
      @Override
      public void run() {
         // The runnable reposts itself every second; onPause removes it and onResume removes it
         // before posting, so only one chain runs.
         advanceClock();
         requestRender();
         animHandler.postDelayed(clockRunnable, 1000);
      }
   };

   /** Drops the selection and centres the camera on the Sun again. */
   public void clearSelection() {
      selectedObject = null;
      targetObject = null;
      selectionStateChanged = true;
      cameraResetPending = true;
      // onDataReady(null) drops highlights and follow mode and zeroes the pan.
      onDataReady(null);
   }

   /**
    * Does nothing until setModelController has set the controller; paired with
    * unregisterListeners, which removes the same three registrations.
    */
   public void registerListeners() {
      if (modelController == null) {
         return;
      }
      modelController.addLockListener(this);
      modelController.addSelectionListener(this);
      modelController.addDateListener(this);
   }

   public void unregisterListeners() {
      if (modelController == null) {
         return;
      }
      modelController.removeLockListener(this);
      modelController.removeSelectionListener(this);
      modelController.removeDateListener(this);
   }

   public void setOnResumeAction(ResultListener onResumeAction) {
      this.onResumeAction = onResumeAction;
   }

   /** Writes the camera state into the host's bundle, in the form onRestoreInstanceState reads. */
   public void saveViewState(Bundle bundle) {
      // Every entry of the Bundle returned by onSaveInstanceState is copied into the host's
      // bundle, so restoring from it goes through onRestoreInstanceState unchanged.
      bundle.putAll((Bundle) onSaveInstanceState());
   }


   /**
    * The renderer is created here but attached to the surface only in setModelController, which
    * also fills its object list.
    */
   public NewSolarSystemOpenGLView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.context = context;
      preferences = PreferenceManager.getDefaultSharedPreferences(context);
      textScale = ScreenMetrics.getDensityScale(context);
      // Pixel scale relative to the smaller screen dimension
      float w = context.getResources().getDisplayMetrics().widthPixels;
      float h = context.getResources().getDisplayMetrics().heightPixels;
      float d = context.getResources().getDisplayMetrics().density;
      // Example: a 1080 x 2340 screen gives 2.5 / 1080 ≈ 0.00231 per pixel of slider velocity.
      pixelScale = 2.5f / Math.min(w, h);

      initRenderer();

      if (popupBitmap == null) {
         // Load default popup image
         CachedImageLoader imageLoader = new CachedImageLoader(context);
         imageLoader.setMaxAgeHours(6.0f);
         imageLoader.setImageSource(SolarImageType.SDOVisible);
         imageLoader.setTargetSize(256);
         // The callback crops the image to a circle of 120, applies a colour matrix and hands it
         // to the popup if one is attached already; otherwise setModelController passes the stored
         // bitmap later.
         imageLoader.load(true, new CachedImageLoader.OnImageReadyListener() {
            @Override
            public void onImageReady(String imagePath) {
               if (imagePath != null) {
                  popupBitmap = BitmapEffects.cropToCircle(BitmapFactory.decodeFile(imagePath), 120);
                  popupBitmap = BitmapEffects.applyColorMatrix(popupBitmap, 0.6f, 30);
                  if (celestialPopup != null) {
                     celestialPopup.setObjectBitmap(popupBitmap);
                  }
               }
            }
         });
      }
   }

   @Override
   public void onDataReady(CelestialObject object) {
      showSelectedModel = false;
      selectedPlanet = null;
      followMode = false;
      for (BodyRenderer model : objectModels) {
         if (model != null) {
            model.setHighlighted(false);
         }
      }
      if (object == null) {
         panX = 0f;
         panY = 0f;
      } else {
         loadingOrbits = true;
         // Only identifiers of solar-system bodies get an orbit; the cast relies on such an
         // identifier belonging to a SolarSystemBody.
         if (ObjectFactory.isSolarSystemBodyId(object.getIdentifier())) {
            selectedPlanet = (SolarSystemBody) object;
            renderer.loadOrbits(object);
         } else {
            selectedPlanet = null;
            for (BodyRenderer model : objectModels) {
               if (model != null) {
                  model.setHighlighted(false);
               }
            }
         }
      }
      // applyObject requests its own render, so only the null case asks for one here.
      if (object != null) {
         applyObject(object);
      } else {
         requestRender();
      }
   }

   @Override
   public DatePosition onDrag(float velocity, int mode, float distance) {
      distance = velocity * pixelScale;
      switch (mode) {
         case 0:
            distance *= 10;
            break;

         case 1:
            distance *= 100;
            break;

         case 2:
            distance *= 500;
            break;

         case 3:
            distance *= 5000;
            break;

      }
      // The date goes to the controller at once so other listeners follow the drag; onTouchUp
      // commits it at the end.
      currentDate.addHours(distance);
      modelController.setDateTime(context, currentDate);
      renderer.updateModels(false);
      // In follow mode the camera target jumps to the body's new position and the rotations are
      // rebuilt from the stored offsets, so the body stays centred at the same relative angle.
      if (followMode && currentModel != null) {
         currentModel.updateFromTarget(currentDate, lightDirection, .1f);
         cameraTarget.set(currentModel.getPosition()[0], currentModel.getPosition()[1], currentModel.getPosition()[2]);
         // Inverse of the capture in onStateChanged, converting radians to degrees (57.2957… =
         // 180/π). Example: rotationY 30° with longitude 1.0 stored offset 0.5236 + 1.0 = 1.5236;
         // at longitude 1.1 this gives (1.5236 − 1.1) × 57.3 ≈ 24.3°.
         double latitude = (latitudeOffset - currentModel.getParentBody().getLongitude()) * 57.29577951308232;
         double longitude = (longitudeOffset + currentModel.getParentBody().getLatitude()) * 57.29577951308232;
         renderer.setRotationY((float) latitude);
         renderer.setRotationX((float) longitude);
      }
      requestRender();
      return currentDate;
   }

   @Override
   public void onItemChanged(DatePosition currentPosition, boolean active) {
      if (currentPosition == null) {
         return;
      }
      currentDate = currentPosition.copy();
      renderer.updateModels(false);
      focusRefreshPending = true;

      if (followMode && currentModel != null) {
         currentModel.updateFromTarget(currentPosition, lightDirection, .1f);
         cameraTarget.set(currentModel.getPosition()[0], currentModel.getPosition()[1], currentModel.getPosition()[2]);
         double latitude = (latitudeOffset - currentModel.getParentBody().getLongitude()) * 57.29577951308232;
         double longitude = (longitudeOffset + currentModel.getParentBody().getLatitude()) * 57.29577951308232;
         renderer.setRotationY((float) latitude);
         renderer.setRotationX((float) longitude);
      }
      requestRender();
   }

   public CelestialObjectPopupWindow getCelestialObjectPopupWindow() {
      return celestialPopup;
   }

   @Override
   public float getCurrentPixelScale() {
      return 0;
   }

   @Override
   public float getDiameterPixelsMoonSunStandard() {
      return 0;
   }

   @Override
   public float getDisplayDensity() {
      return 0;
   }

   @Override
   public boolean isTablet() {
      // Uses the common 600 dp smallest-width threshold.
      return getResources().getConfiguration().smallestScreenWidthDp >= 600;
   }

   @Override
   public void onStateChanged(boolean follow) {
      followMode = follow;
      requestRender();
      if (!followMode) {
         return;
      }
      currentObject = modelController.getSelectedObject().copy();

      if (currentModel == null || !currentModel.getBody().getIdentifier().equals(currentObject.getIdentifier())) {
         currentModel = BodyRendererFactory.create(currentObject, context, null, false, (float) fieldOfView, 100, false);
         currentModel.setDisplayMode(0);
         currentModel.setViewSize(viewportWidth, viewportHeight);
      }
      if (followMode && currentModel != null) {
         currentModel.updateFromTarget(currentDate, lightDirection, .1f);
         cameraTarget.set(currentModel.getPosition()[0], currentModel.getPosition()[1], currentModel.getPosition()[2]);
         // Degrees to radians (0.01745… = π/180); onDrag and onItemChanged undo this against the
         // body's new longitude and latitude.
         latitudeOffset = renderer.getRotationY() * 0.017453292519943295 + currentModel.getParentBody().getLongitude();
         longitudeOffset = renderer.getRotationX() * 0.017453292519943295 - currentModel.getParentBody().getLatitude();
         panX = (float) currentModel.getScreenPosition()[0];
         panY = (float) currentModel.getScreenPosition()[1];
      }
      requestRender();
   }

   @Override
   public void onTouchDown() {
   }

   public boolean isTimeSliderEnabled() {
      return true;
   }

   @Override
   public void onTouchUp(Context context) {
      modelController.updateDate(context, currentDate, false, false);
   }

   @Override
   public void onPause() {
      super.onPause();
      if (celestialPopup != null) {
         celestialPopup.dismissPopup();
         celestialPopup.onPause();
      }
      preferences.unregisterOnSharedPreferenceChangeListener(this);
      animHandler.removeCallbacks(animRunnable);
      animHandler.removeCallbacks(clockRunnable);
   }

   @Override
   public void onRestoreInstanceState(Parcelable state) {
      Bundle bundle = (Bundle) state;
      super.onRestoreInstanceState(bundle.getParcelable("default"));

      if (celestialPopup != null) {
         celestialPopup.restoreState(bundle);
      }
      renderer.setRotationY(bundle.getFloat("rotateX"));
      renderer.setRotationX(bundle.getFloat("rotateY"));
      renderer.setDistance(bundle.getFloat("r"));

      panX = bundle.getFloat("offsetX");
      panY = bundle.getFloat("offsetY");
   }

   @Override
   public void onResume() {
      super.onResume();
      preferences.registerOnSharedPreferenceChangeListener(this);
      currentDate = modelController.getDateTime();
      if (celestialPopup != null) {
         celestialPopup.onResume();
      }
      onDataReady(modelController.getSelectedObject());
      onStateChanged(modelController.isObjectLocked());
      onSharedPreferenceChanged(preferences, "");
      lastClockUpdate = System.currentTimeMillis();
      animHandler.removeCallbacks(clockRunnable);
      animHandler.postDelayed(clockRunnable, 1000);
      if (onResumeAction != null) {
         onResumeAction.onResult(modelController);
      }
   }

   @Override
   protected Parcelable onSaveInstanceState() {
      Bundle bundle = new Bundle();
      bundle.putParcelable("default", super.onSaveInstanceState());

      if (celestialPopup != null) {
         celestialPopup.saveState(bundle);
      }

      bundle.putFloat("rotateX", renderer.getRotationY());
      bundle.putFloat("rotateY", renderer.getRotationX());
      bundle.putFloat("r", renderer.getDistance());

      bundle.putFloat("offsetX", panX);
      bundle.putFloat("offsetY", panY);

      return bundle;
   }

   @Override
   public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      showLabels = preferences.getBoolean("ShowLabelsNewSolarSystemOpenGLView", true);
      showMilkyWay = preferences.getBoolean("ShowMilkyWayNewSolarSystemOpenGLView", true);
      showStars = preferences.getBoolean("ShowStarsNewSolarSystemOpenGLView", true);
      showConstellationArts = preferences.getBoolean("ShowConstellationArtsNewSolarSystemOpenGLView", false);
      showOrbits = preferences.getBoolean("ShowOrbitsNewSolarSystemOpenGLView", true);
      requestRender();
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      boolean result = true;

      int actionEvent = event.getAction();
      // Masking strips the pointer-index bits, so a second finger arrives as ACTION_POINTER_DOWN.
      int eventCode = actionEvent & MotionEvent.ACTION_MASK;

      switch (eventCode) {
         case MotionEvent.ACTION_DOWN: {
            // A new touch cancels any camera glide still running.
            animHandler.removeCallbacks(animRunnable);
            gestureHandler.onDown(event.getX(), event.getY());
            touchStartY = event.getY();
            touchCurrent.x = event.getX();
            touchCurrent.y = event.getY();
            touchMode = 1;
            touchPrevious.x = touchCurrent.x;
            touchPrevious.y = touchCurrent.y;
         }
         break;
         case MotionEvent.ACTION_POINTER_DOWN: {
            // Records spacing and midpoint of the two fingers and switches to pinch mode; returns
            // early, skipping the redraw below.
            pinchStartDistance = calculatePinchDistance(event);
            computeMidpoint(pinchStartCenter, event);
            touchMode = 2;
            renderer.getZoomStep();
            requestRender();
            touchPrevious.x = touchCurrent.x;
            touchPrevious.y = touchCurrent.y;
            return result;
         }
         case MotionEvent.ACTION_MOVE: {
            // Moves count only while the tap detector is tracking and a drag or pinch is active.
            if (!gestureHandler.isTracking()) {
               return true;
            }
            if (touchMode == 0) {
               return true;
            }
            float deltaX;
            float deltaY;
            if (touchMode == 1) {
               // beginDrag shifts the previous point forward, so deltaX and deltaY are the
               // movement since the last event.
               beginDrag(event);
               deltaX = event.getX() - touchPrevious.x;
               deltaY = event.getY() - touchPrevious.y;
               gestureHandler.onMove(deltaX, deltaY);
            } else if (touchMode == 2) {
               // After beginPinch, touchPrevious is pinchStartCenter, so these deltas are measured
               // from the pinch midpoint.
               beginPinch(event);
               deltaX = event.getX() - touchPrevious.x;
               deltaY = event.getY() - touchPrevious.y;
               gestureHandler.onMove(deltaX, deltaY);
            } else {
               return result;
            }
         }
         break;
         case MotionEvent.ACTION_POINTER_UP: {
            // Lifting one of two fingers ends the gesture; further moves are ignored until the
            // next ACTION_DOWN.
            touchMode = 0;
            touchPrevious.x = event.getX();
            touchPrevious.y = event.getY();
            break;
         }
         case MotionEvent.ACTION_UP: {
            if (!gestureHandler.isLongPress()) {
               if (gestureHandler.isTap()) {
                  // Select tapped object
                  objectPicker.reset();
                  renderer.updateLabels();
                  objectPicker.search(touchCurrent.x, touchCurrent.y, 1f, false, false);
                  touchMode = 0;
               }
            }
            gestureHandler.onUp();
            touchPrevious.x = touchCurrent.x;
            touchPrevious.y = touchCurrent.y;
            touchMode = 0;
            // After any gesture in follow mode, the camera angles and pan the user left become the
            // new offsets.
            if (followMode && currentModel != null) {
               latitudeOffset = renderer.getRotationY() * 0.017453292519943295 + currentModel.getParentBody().getLongitude();
               longitudeOffset = renderer.getRotationX() * 0.017453292519943295 - currentModel.getParentBody().getLatitude();
               panX = (float) currentModel.getScreenPosition()[0];
               panY = (float) currentModel.getScreenPosition()[1];
            }
            break;
         }
         // Other actions return without a redraw.
         default:
            return result;
      }
      requestRender();
      return result;
   }

   public void setCelestialObjectPopupWindow(CelestialObjectPopupWindow celestialPopup) {
      this.celestialPopup = celestialPopup;
   }

   public void setDatePosition(DatePosition currentDate) {
      this.currentDate = currentDate;
   }

   /**
    * Order matters: the date comes first, setupRenderer needs the controller to build the object
    * list and model array, and the EGL version must be set before setRenderer. GLSurfaceView
    * allows setRenderer only once, so this method can only run once per view.
    */
   public void setModelController(DatePositionModel modelController) {
      this.modelController = modelController;
      currentDate = modelController.getDateTime();
      viewSettings = ObjectCoordinatesManager.getInstance(getContext(), currentDate);
      fieldOfView = 0.1f;
      screenScale = context.getResources().getDisplayMetrics().density;
      renderer.setupRenderer();
      if (cardBoardMode) {
         // The stereo scene is drawn by the GL ES 3 renderers.
         setEGLContextClientVersion(3);
      }
      setRenderer(renderer);
      setupRenderMode();
      // Picker search radius scales with screen density.
      objectPicker = new ObjectPicker(getContext(), textScale * 50, modelController);
      gestureHandler = new TapDetector(800, 100, 40);
      if (celestialPopup != null) {
         celestialPopup.createPopup(this, this)
                 .setLayoutHost(fragmentManager);
         // Centring from the popup follows the same path as a new selection: a new model and a
         // camera glide.
         celestialPopup.setCenterListener(new CelestialObjectPopupWindow.CenterListener() {
            @Override
            public void onCenterRequested(CelestialObject object) {
               applyObject(object);
            }
         });
         if (popupBitmap != null) {
            celestialPopup.setObjectBitmap(popupBitmap);
         }
      }
   }

   public void setMyFragmentManager(FragmentHost fragmentManager) {
      this.fragmentManager = fragmentManager;
   }

   /**
    * Euclidean distance between the first two pointers, e.g. (100, 0) and (400, 400) give 500; the
    * event must hold at least two pointers.
    */
   protected float calculatePinchDistance(MotionEvent event) {
      final float x = event.getX(0) - event.getX(1);
      final float y = event.getY(0) - event.getY(1);
      return (float) Math.sqrt(x * x + y * y);
   }

   /**
    * In when-dirty mode frames are drawn only on requestRender, so each state change above asks
    * for one.
    */
   public void setupRenderMode() {
      setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
      renderer.resetView();
   }

   /**
    * Each step adds velocityVector to targetVector and publishes a copy as cameraTarget, then
    * reposts after 30 ms until MAX_ANIMATIONS steps have run; the removal at the top keeps a
    * single chain.
    */
   protected final Runnable animRunnable = new Runnable() {
      @Override
      public void run() {
         animHandler.removeCallbacks(animRunnable);
         long now = System.currentTimeMillis();
         long animTime = now - startTime;
         now = System.currentTimeMillis();
         long frameTime = now - lastTime;
         lastTime = System.currentTimeMillis();

         renderer.getRotationY();

         float f = t;
         targetVector.set(
                 targetVector.first + velocityVector.first,
                 targetVector.second + velocityVector.second,
                 targetVector.third + velocityVector.third
         );
         // A copy is published so later steps never change the Coordinates the renderer reads.
         cameraTarget = targetVector.copy();

         requestRender();
         t = t - 0.001f;

         animStep++;
         if (animStep < MAX_ANIMATIONS) {
            animHandler.postDelayed(animRunnable, 30);
         }
      }
   };

   // Moves the camera target towards the current model in fixed steps
   private void startAnimation() {
      t = 0.1f;
      startTime = System.currentTimeMillis();
      lastTime = System.currentTimeMillis();
      Coordinates last = cameraTarget.copy();
      targetVector.set(last.first, last.second, last.third);
      Coordinates next = nextPoint;
      next.set(currentModel.getPosition()[0], currentModel.getPosition()[1], currentModel.getPosition()[2]);
      Coordinates dir = velocityVector;

      // Same count as MAX_ANIMATIONS, so the 100 steps add up to the full distance. Example: from
      // (0, 0, 0) to (500, 0, 0) the velocity is 5 per step, reaching 500 after 100 steps.
      final double step = 100;
      dir.set(
              (next.first - last.first) / step,
              (next.second - last.second) / step,
              (next.third - last.third) / step
      );
      // The first step is posted without delay; currentModel must be set before this runs.
      animStep = 0;
      animHandler.post(animRunnable);
   }

   private final Coordinates targetVector = new Coordinates();
   private final Coordinates velocityVector = new Coordinates();
   private int animStep = 0;

   /**
    * Builds a model for a copy of the object, places it at the current date, sets the camera
    * distance to 20 times its radius and glides the target there.
    */
   private void applyObject(CelestialObject object) {
      currentObject = object.copy();
      // The stereo scene centres its own renderer of the object on the next frame.
      targetObject = currentObject;
      forceRedraw = true;
      // Model scale by type: 1 for type 0, 50 for types 5 and 6, 100 for all others.
      float scale = (currentObject.getType() == 0) ? 1 : (currentObject.getType() != 5 && currentObject.getType() != 6) ? 100.0f : 50.0f;
      currentModel = BodyRendererFactory.create(currentObject, context, null, false, (float) fieldOfView, scale, false);
      currentModel.setDisplayMode(0);
      currentModel.setViewSize(viewportWidth, viewportHeight);
      currentModel.updateFromTarget(currentDate, lightDirection, .1f);
      // Example: a model radius of 10 puts the camera 200 units away.
      renderer.setDistance(currentModel.getRadius() * 20f);
      startAnimation();
      requestRender();
   }

   /**
    * Shifts the current touch point into touchPrevious and records the new one, then flags one
    * rotation step for onDrawFrame.
    */
   protected boolean beginDrag(MotionEvent event) {
      touchPrevious.x = touchCurrent.x;
      touchPrevious.y = touchCurrent.y;

      touchCurrent.x = event.getX();
      touchCurrent.y = event.getY();
      touchState = 1;
      rotateDirty = 1;
      return true;
   }

   /**
    * Shifts the stored spacing into pinchLastDistance and records the new one, then flags one zoom
    * step for onDrawFrame.
    */
   protected boolean beginPinch(MotionEvent event) {
      final float distance = calculatePinchDistance(event);
      pinchLastDistance = pinchStartDistance;
      pinchStartDistance = distance;

      // After this, touchPrevious and pinchStartCenter are the same object. Later writes to
      // touchPrevious also move the midpoint, and the old PointF is no longer used.
      touchPrevious = pinchStartCenter;

      touchState = 2;
      zoomDirty = 1;
      return true;
   }

   /**
    * Midpoint of the first two pointers, e.g. (100, 200) and (300, 400) give (200, 300).
    */
   protected void computeMidpoint(PointF point, MotionEvent event) {
      float x = event.getX(0) + event.getX(1);
      float y = event.getY(0) + event.getY(1);
      point.set(x / 2, y / 2);
   }

   /**
    * Inner class, so it reads and writes the view's camera, touch and selection fields; its
    * callbacks run on the GL thread.
    */
   public class SolarSystemRenderer implements Renderer {
      /**
       * Both planes are reset by initUnits on every frame before the projection is built.
       */
      protected float nearPlane;
      protected float farPlane;
      public float minPitch = -10;
      /**
       * Only every segmentCount-th orbit point is kept; 1 keeps all of them.
       */
      final int segmentCount = 1;
      private float zoomStep = 10f;
      private final float[] ambientColor = {0.1f, 0.1f, 0.1f, 1.0f};
      final Context appContext;
      double[] lightPositions = new double[4];
      double[] lightColors = new double[4];
      GL10 glContext = null;
      protected Coordinates cameraRotation = new Coordinates();
      float shiftAngle = 0.0f;
      private boolean lightingEnabled;
      protected int frameCount = 0;
      private ModelLoadTask loadTask;
      protected float rotationY = 0;
      /**
       * Camera angles in degrees; dragging clamps rotationX to −90..90.
       */
      protected float rotationX = 90;
      protected float distance = 2000;
      /**
       * Raised by the orbit task on the UI thread and consumed in onDrawFrame, so the selected
       * model is built while the GL context is current.
       */
      private boolean orbitsDirty = false;

      /** True while the stereo variant draws one eye's image. */
      public boolean rendering = false;

      /**
       * Builds the GL ES 3 models of the stereo variant on the GL thread; this ES 1 scene builds
       * its models in initObjects instead.
       */
      public void loadSolarSystem() {
      }

      /** Moves the stereo variant's models to the current date; the ES 1 models follow updateModels. */
      public void refreshPlanetPositions() {
      }

      /**
       * The camera starts aimed at the origin.
       */
      protected SolarSystemRenderer(Context context) {
         appContext = context;
         cameraTarget.init(0, 0, 0);
      }

      float getZoomStep() {
         return zoomStep;
      }

      /**
       * A new task per call, since an AsyncTask runs only once; cancelling the previous one means
       * its onPostExecute is not called, so an older selection cannot overwrite the newer orbit.
       */
      void loadOrbits(CelestialObject object) {
         if (loadTask != null) {
            loadTask.cancel(true);
         }
         loadTask = new ModelLoadTask(object);
         loadTask.execute();
      }

      /**
       * Adds each model with a positive third screen component to the picker, passing its screen
       * x, y and fourth component; objectModels must already be filled.
       */
      void updateLabels() {
         for (BodyRenderer renderer : objectModels) {
            if (objectPicker != null) {
               if (renderer.getScreenPosition()[2] > 0) {
                  objectPicker.addObject(
                          renderer.getBody().getIdentifier(),
                          (float) renderer.getScreenPosition()[0], (float) renderer.getScreenPosition()[1], (float) renderer.getScreenPosition()[3],
                          0f);
               }
            }
         }
      }

      /**
       * The far plane is about 10^6 times the near plane.
       */
      void initUnits() {
         nearPlane = (float) 1.4959787070000001;
         farPlane = (float) 1.4959787070000002E06;
      }

      /**
       * Orbits and background layers are drawn before the bodies, so the bodies blend on top of
       * them.
       */
      void drawScene(GL10 gl) {

         gl.glMatrixMode(GL10.GL_MODELVIEW);
         gl.glShadeModel(GL10.GL_SMOOTH);
         gl.glEnable(GL10.GL_LIGHTING);
         gl.glEnable(GL10.GL_BLEND);
         gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
         gl.glMatrixMode(GL10.GL_MODELVIEW);
         gl.glPushMatrix();

         if (showOrbits) {
            drawOrbits(gl);
         }
         if (showMilkyWay) {
            drawStarfield(gl);
         }
         if (showConstellationArts) {
            drawOverlay(gl);
         }
         if (showStars) {
            drawSky(gl);
         }
         drawBodies(gl);

         gl.glPopMatrix();
      }

      /**
       * Applied in reverse to vertices: the target moves to the origin, the scene turns by
       * rotationY then rotationX, moves distance away and shifts by the pan, so the camera orbits
       * cameraTarget.
       */
      private void applyCamera(GL10 gl) {
         gl.glTranslatef(panX, 0, 0);
         gl.glTranslatef(0, panY, 0);
         gl.glTranslatef(0, 0, -distance);
         gl.glRotatef(rotationX, 1.0f, 0.0f, 0.0f);
         gl.glRotatef(rotationY, 0.0f, 1.0f, 0.0f);
         gl.glTranslatef((float) -cameraTarget.first, (float) -cameraTarget.second, (float) -cameraTarget.third);
      }

      private void drawOrbits(GL10 gl) {
         gl.glPushMatrix();
         applyCamera(gl);
         for (BodyRenderer model : objectModels) {
            model.drawTrail(gl);
         }
         // The loaded orbit polyline is drawn only for a selected body whose type is above 10 and
         // only once loading has finished.
         if (selectedPlanet != null && !loadingOrbits && selectedPlanet.getType() > 10) {
            orbitLines.draw(gl, false, 4);
         }
         gl.glPopMatrix();
      }

      private void drawBodies(GL10 gl) {
         gl.glPushMatrix();
         applyCamera(gl);
         for (BodyRenderer model : objectModels) {
            model.draw(gl, Boolean.TRUE, lightDirection, fieldOfView, objectPicker, showLabels);
         }
         if (selectedPlanet != null) {
            if (showSelectedModel) {
               selectedModel.draw(gl, Boolean.TRUE, lightDirection, fieldOfView, objectPicker, showLabels);
            }
         }
         gl.glPopMatrix();
      }

      /**
       * Sky layers get only the camera rotation, with no pan, distance or target shift, so they
       * stay fixed behind the moving camera.
       */
      private void drawSky(GL10 gl) {
         gl.glPushMatrix();
         gl.glRotatef(rotationX, 1.0f, 0.0f, 0.0f);
         gl.glRotatef(rotationY, 0.0f, 1.0f, 0.0f);
         skyRenderer.draw(gl);
         gl.glPopMatrix();
      }

      private void drawStarfield(GL10 gl) {
         gl.glPushMatrix();
         gl.glRotatef(rotationX, 1.0f, 0.0f, 0.0f);
         gl.glRotatef(rotationY, 0.0f, 1.0f, 0.0f);
         starfieldRenderer.draw(gl, Boolean.TRUE, lightDirection, fieldOfView, objectPicker, showLabels);
         gl.glPopMatrix();
      }

      private void drawOverlay(GL10 gl) {
         gl.glPushMatrix();
         gl.glRotatef(rotationX, 1.0f, 0.0f, 0.0f);
         gl.glRotatef(rotationY, 0.0f, 1.0f, 0.0f);
         overlayRenderer.draw(gl, Boolean.TRUE, lightDirection, fieldOfView, objectPicker, showLabels);
         gl.glPopMatrix();
      }

      /**
       * Clears the touch points so the first drag after surface creation starts from zero, then
       * creates one model per object-list entry with the same type-based scale, the three
       * background layers and current positions. A pending selection's orbit is requested again
       * for the new context.
       */
      private void initObjects(GL10 gl) {
         touchCurrent.x = 0;
         touchCurrent.y = 0;
         touchPrevious.x = 0;
         touchPrevious.y = 0;

         int currentBody = 0;
         for (CelestialObject object : objectList.getList()) {
            float scale = (object.getType() == 0) ? 1.0f : (object.getType() != 5 && object.getType() != 6) ? 100.0f : 50.0f;
            objectModels[currentBody] = BodyRendererFactory.create(object, appContext, gl, false, (float) fieldOfView, scale, false);
            objectModels[currentBody].setDisplayMode(0);
            currentBody++;
         }

         // Load background starfield and overlay
         starfieldRenderer = new MilkyWayBackground(appContext, gl, false, (float) fieldOfView, 150f);
         overlayRenderer = new StarField(appContext, gl, false, (float) fieldOfView, 150);
         skyRenderer = new StarField2(appContext, gl, currentDate, 140f);

         updateModels(true);

         if (selectedPlanet != null) {
            loadOrbits(selectedPlanet);
         }
      }

      /**
       * Light 0 is placed at the position buffer of the first model in the list; the modelview
       * matrix is reset afterwards.
       */
      private void setupLighting(GL10 gl) {
         gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, objectModels[0].getPositionBuffer());
         gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, toFloatBuffer(new float[]{1, 1, 1, 0.5f}));
         gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, toFloatBuffer(ambientColor));
         gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, toFloatBuffer(new float[]{0, 1, 1, 1}));
         gl.glShadeModel(GL10.GL_SMOOTH);
         gl.glLightModelf(GL10.GL_LIGHT_MODEL_TWO_SIDE, 0);
         gl.glEnable(GL10.GL_LIGHTING);
         gl.glEnable(GL10.GL_LIGHT0);
         gl.glLoadIdentity();
      }

      /**
       * fieldOfView / (360 / π) is half the field of view in radians. Example: fov 40 and near
       * 1.496 give 1.496 × tan 20° ≈ 0.544; on a 1920 x 1080 screen (aspect 1.778) the frustum is
       * ±0.967 by ±0.544, in portrait ±0.544 by ±0.967.
       */
      private void setupProjection(GL10 gl, int width, int height) {
         gl.glViewport(0, 0, width, height);
         gl.glMatrixMode(GL10.GL_PROJECTION);
         gl.glLoadIdentity();
         gl.glEnable(GL10.GL_NORMALIZE);
         aspectRatio = (float) width / height;
         float near = (float) (nearPlane * Math.tan(fieldOfView / (360 / Math.PI)));
         float x = width > height ? near * aspectRatio : near;
         gl.glFrustumf(-x, x, -x / aspectRatio, x / aspectRatio, nearPlane, farPlane);
         gl.glMatrixMode(GL10.GL_MODELVIEW);
      }

      @Override
      public void onDrawFrame(GL10 gl) {
         // Zoom: distance changes by distance × (old − new spacing) × 0.005, so spreading the
         // fingers moves closer. Example: distance 2000 and spacing 300 to 320 give 2000 − 2000 ×
         // 20 × 0.005 = 1800; the minimum is 1.
         if (touchState == 2 && zoomDirty == 1) {
            distance = (float) (distance + distance * (-pinchStartDistance + pinchLastDistance) * 0.005);
            if (distance < 1) {
               distance = 1;
            }
            zoomDirty = 0;
         } else if (touchState == 1 && rotateDirty == 1) {
            // Drag pixels divided by density become degrees, e.g. 30 px at density 3 turns 10°.
            double deltaX = (touchCurrent.x - touchPrevious.x) * 1f / screenScale;
            double deltaY = (touchCurrent.y - touchPrevious.y) * 1f / screenScale;
            rotationY += deltaX;
            rotationX += deltaY;
            rotationX = Math.min(90.0f, Math.max(-90.0f, rotationX));
            rotateDirty = 0;
         }
         // The camera position from the angles and distance, offset by the target with its axes
         // permuted and x negated, becomes the light direction for this frame.
         cameraRotation.setSpherical(rotationY * 0.017453292519943295, 0.017453292519943295 * rotationX, distance);
         Coordinates ca = CoordinateMath.toCartesian(cameraRotation);
         ca.add(cameraTarget.third, -cameraTarget.first, cameraTarget.second);
         lightDirection[0] = -ca.x();
         lightDirection[1] = ca.y();
         lightDirection[2] = ca.z();
         gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
         gl.glLoadIdentity();
         gl.glClearColor(0, 0, 0, 1);
         initUnits();
         setupProjection(gl, viewportWidth, viewportHeight);
         // Builds the selected body's model here, on the GL thread, after the orbit task has
         // finished.
         if (orbitsDirty) {
            loadSelectedOrbit(gl, selectedPlanet);
            orbitsDirty = false;
         }
         drawScene(gl);
         frameCount++;
      }

      @Override
      public void onSurfaceChanged(GL10 gl, int width, int height) {
         glContext = gl;
         gl.glViewport(0, 0, width, height);
         viewportWidth = width;
         viewportHeight = height;
         for (BodyRenderer model : objectModels) {
            model.setViewSize(width, height);
         }
         starfieldRenderer.setViewSize(width, height);
         overlayRenderer.setViewSize(width, height);
         gl.glMatrixMode(GL10.GL_PROJECTION);
         gl.glLoadIdentity();
         setupProjection(gl, width, height);
         gl.glMatrixMode(GL10.GL_MODELVIEW);
         gl.glLoadIdentity();
      }

      @Override
      public void onSurfaceCreated(GL10 gl, EGLConfig config) {
         if (cardBoardMode) {
            GLES30.glEnable(GLES30.GL_DEPTH_TEST);
            GLES30.glDepthFunc(GLES30.GL_LEQUAL);
            GLES30.glClearColor(0f, 0f, 0f, 1f);
            loadSolarSystem();
            return;
         }
         gl.glDisable(GL10.GL_DITHER);
         gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
         gl.glEnable(GL10.GL_CULL_FACE);
         gl.glCullFace(GL10.GL_BACK);
         gl.glShadeModel(GL10.GL_SMOOTH);
         gl.glEnable(GL10.GL_DEPTH_TEST);
         gl.glDepthFunc(GL10.GL_LEQUAL);
         initObjects(gl);
         setupLighting(gl);
      }

      /**
       * GL ES 1 pointer arguments need a direct buffer in native byte order, 4 bytes per float;
       * the position is rewound so GL reads from the first value.
       */
      FloatBuffer toFloatBuffer(float[] data) {
         ByteBuffer byteBuffer = ByteBuffer.allocateDirect(data.length * 4);
         byteBuffer.order(ByteOrder.nativeOrder());
         FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
         floatBuffer.put(data);
         ((Buffer) floatBuffer).position(0);
         return floatBuffer;
      }

      protected void setDistance(float dist) {
         distance = dist;
      }

      /**
       * Ambient light is 0.6 when on and 0 when off; setupLighting reads it when the surface is
       * created.
       */
      void setLighting(boolean enable) {
         lightingEnabled = enable;
         if (enable) {
            ambientColor[0] = ambientColor[1] = ambientColor[2] = .6f;
         } else {
            ambientColor[0] = ambientColor[1] = ambientColor[2] = 0f;
         }
      }

      /**
       * Field of view returns to 40 degrees.
       */
      public void resetView() {
         setFieldOfView(40.0f);
      }

      protected void setFieldOfView(double fov) {
         fieldOfView = fov;
         zoomDirty = 1;
      }

      /**
       * Builds a highlighted model of the body at the current date. It is drawn on its own only
       * when the object list is non-empty and holds no entry with that identifier; a matching list
       * model is highlighted instead.
       */
      void loadSelectedOrbit(GL10 gl, SolarSystemBody object) {
         showSelectedModel = false;

         float scale = (object.getType() == 0) ? 1.0f : (object.getType() != 5 && object.getType() != 6) ? 100.0f : 50.0f;
         selectedModel = BodyRendererFactory.create(object, appContext, gl, false, (float) fieldOfView, scale, false);
         selectedModel.setDisplayMode(0);
         selectedModel.setViewSize(viewportWidth, viewportHeight);
         selectedModel.updateFromTarget(currentDate, lightDirection, .1f);
         selectedModel.setHighlighted(true);

         boolean draw = false;
         for (CelestialObject obj : objectList.getList()) {
            if (obj.getIdentifier().equals(object.getIdentifier())) {
               draw = false;
               break;
            }
            draw = true;
         }
         showSelectedModel = draw;

         if (objectModels != null) {
            for (BodyRenderer model : objectModels) {
               boolean current = object.getIdentifier().equals(model.getBody().getIdentifier());
               if (current) {
                  model.setHighlighted(true);
                  break;
               }
            }
         }
      }

      /**
       * Runs on the UI thread from setModelController, before the surface exists: builds the
       * object list for the current date and an empty model array of its size.
       */
      void setupRenderer() {
         currentDate = modelController.getDateTime();
         objectList = new ObservationLoader(appContext, modelController);
         objectList.updateObserver(currentDate, true);
         objectModels = new BodyRenderer[objectList.size()];

         resetView();
         setLighting(true);

      }

      void setRotationX(float rotX) {
         rotationX = rotX;
      }

      void setRotationY(float rotY) {
         rotationY = rotY;
      }

      public float getRotationY() {
         return rotationY;
      }

      public float getDistance() {
         return distance;
      }

      public float getRotationX() {
         return rotationX;
      }

      /**
       * Does nothing until objectModels exists and its second slot has been filled by initObjects.
       * With detectCollisions the light direction is also taken from the camera position in
       * degrees.
       */
      void updateModels(boolean detectCollisions) {
         if (objectModels != null && objectModels[1] != null) {
            for (BodyRenderer model : objectModels) {
               model.updateFromTarget(currentDate, lightDirection, .1f);
            }
            if (selectedPlanet != null) {
               if (showSelectedModel) {
                  selectedModel.updateFromTarget(currentDate, lightDirection, .1f);
               }
            }
            if (detectCollisions) {
               cameraRotation.setSphericalDegrees(rotationY, rotationX, distance);
               Coordinates camera = CoordinateMath.toCartesian(cameraRotation);
               lightDirection[0] = camera.x();
               lightDirection[1] = camera.y();
               lightDirection[2] = camera.z();
            }
         }
      }

      /**
       * Computes the orbit in the background into a private Polyline; onPostExecute publishes a
       * copy on the UI thread and flags the GL thread to build the selected model.
       */
      private class ModelLoadTask extends AsyncTask<Void, Void, Integer> {
         final CelestialObject model;
         final OrbitTable ephemeris = new OrbitTable();
         private final Polyline lineRenderer = new Polyline();

         private ModelLoadTask(CelestialObject object) {
            model = object;
         }

         @Override
         protected Integer doInBackground(Void... voids) {
            int result = 0;
            ephemeris.computeOrbit(model, currentDate);
            List<Coordinates> points = ephemeris.getOrbits();
            // Three floats per kept point, e.g. 360 points with segmentCount 1 fill 1080 floats.
            float[] buffer = new float[points.size() * 3 / segmentCount];
            int z = 0;
            int bufferIndex = 0;
            for (Coordinates point : points) {
               if (z++ % segmentCount != 0) {
                  continue;
               }
               // The factors multiply to about 149.6 scene units per unit of distance, e.g. 5.2
               // becomes about 778.
               point.setDistance((float) (point.getDistance() * 1.495978707E08 * 1e-05 * 0.10000000149011612));
               Coordinates eq = CoordinateMath.toCartesian(point);
               // Cartesian components are stored in the order second, third, first as scene x, y,
               // z.
               buffer[3 * bufferIndex] = (float) eq.second;
               buffer[3 * bufferIndex + 1] = (float) eq.third;
               buffer[3 * bufferIndex + 2] = (float) eq.first;
               bufferIndex++;
            }
            lineRenderer.setVertices(buffer);
            return result;
         }

         @Override
         protected void onPostExecute(Integer result) {

            // A selection cleared while computing discards the result.
            if (selectedPlanet == null) {

               return;
            }
            requestRender();

            loadingOrbits = false;
            // The new polyline replaces orbitLines only when the task was not cancelled.
            if (!isCancelled()) {
               orbitLines = lineRenderer.copy();
               orbitLines.setHighlighted(true);
            }

            orbitsDirty = true;
            requestRender();
         }

         @Override
         protected void onCancelled() {
            requestRender();
         }

         @Override
         protected void onPreExecute() {
            super.onPreExecute();
            loadingOrbits = true;
            showSelectedModel = false;
         }
      }
   }
}
