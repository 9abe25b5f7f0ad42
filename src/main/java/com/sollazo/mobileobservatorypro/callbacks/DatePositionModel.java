/*
 * Holds the shared state of a sky-chart view: date and observer place, projection centre, zoom,
 * selected object, and live and full-screen modes. It pushes changes to listener lists registered
 * by other components. Setters update fields and derived values (normalized azimuth and altitude,
 * brightness limits) and, where asked, the linked ClockSettings and LocationHolder singletons,
 * then call a notify method that loops over its list. initialize must run before anything that
 * reads prefs or those singletons, and both the Context and the Parcel constructors skip it. State
 * is kept in a Bundle (saveViewState and initialize), in SharedPreferences (saveViewPrefs and
 * loadViewPrefs) and in a Parcel that carries only the date, while a Handler drives live time by
 * adding elapsed real time to the date.
 */
package com.sollazo.mobileobservatorypro.callbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.ClockSettings;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.GeoLocation;
import com.sollazo.mobileobservatorypro.LegacyPrefs;
import com.sollazo.mobileobservatorypro.LocationHolder;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.ArcInterpolator;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateConverter;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory.ObjectType;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemList;
import com.sollazo.mobileobservatorypro.draw.DateCallback;
import com.sollazo.mobileobservatorypro.newlayout.FragmentHost;
import com.sollazo.mobileobservatorypro.tools.OrientationTracker;
import com.sollazo.skyview.EventRecorder;
import com.sollazo.skyview.SkyViewProjection;

import java.util.ArrayList;

import org.joda.time.DurationFieldType;
import org.joda.time.MutableDateTime;

/**
 * Parcelable only for its date; every other field is rebuilt by initialize or left at its initial
 * value after unparcelling.
 */
public class DatePositionModel implements Parcelable {

    /**
     * Azimuth of the view centre in radians, derived from projectionCenter by
     * updateProjectionAngles and brought into 0 to 2π by one wrap; read by getProjectionAz,
     * getCenterAz and computeObjectPosition.
     */
    private double projectionAz;

    /**
     * Altitude of the view centre in radians, folded into -π/2..π/2 by updateProjectionAngles;
     * loadViewPrefs and the fresh branch of initialize also write it directly from preferences.
     */
    private double projectionAlt;

    /**
     * Sine and cosine of projectionAlt, recomputed in step with it on every call of
     * updateProjectionAngles.
     */
    private double sinAlt;

    private double cosAlt;

    /**
     * Raw centre as longitude, latitude and distance; pans can push it out of range, so it is
     * normalized before the cached angles are derived from it.
     */
    private Coordinates projectionCenter = new Coordinates();

    /**
     * Pixel position of the centre on screen, set by setCenterPixel, shifted by panCenter and
     * saved under the PROJECTION_CENTER_X and PROJECTION_CENTER_Y keys.
     */
    private PointF drawOffset = new PointF();

    /**
     * Written only by setDrawOffset, which stores pixel offsets as the angles of this Coordinates.
     */
    private Coordinates centerOffset = new Coordinates();

    private float zoom;

    private float roll;

    /**
     * Zoom before the last setZoom or setZoomClamped call, -999 until the first one; compared with
     * zoom to decide whether zoom listeners are told.
     */
    private float zoomPrevious = -999;

    private int mode;

    /**
     * Whether the date follows the clock: updateDate and setDateSilently clear it, setTimeRunning
     * sets it, and it is saved under the isNow key.
     */
    private boolean isNow = false;

    private boolean liveMode;

    /**
     * True when the last setLive call was marked explicit; initialize resets it to false.
     */
    private boolean liveModeExplicit;

    private boolean fullScreen;

    private boolean autoRotate;

    /**
     * In-memory flag changed by pauseTime and startTime; isTimeRunning reads the TIME_RUNNING
     * preference instead of this field.
     */
    private boolean timeRunning = true;

    private boolean showTimeButtons;

    private boolean webViewSaved;

    /**
     * Projection type 0, 1 or 2, loaded from LegacyPrefs by initialize and changed only through
     * setProjectionModeAndSave.
     */
    private int projectionMode;

    /**
     * Passed to CelestialMath by computeObjectPosition; zero until setDistanceScale is called.
     */
    private float distanceScale;

    private float centerTopDownX = 0;

    private float centerTopDownY = 0;

    /**
     * Star label, star magnitude and deep-sky magnitude limits, all derived from zoom by
     * updateZoomLimits; saved in the Bundle, but on restore they are recomputed rather than read
     * back.
     */
    private float labelLimitStars;

    private float magnitudeLimitStars;

    private float magnitudeLimitDeepSky;

    private boolean initialized;

    private final float defaultScale = 1.3f;

    private float zoomTopDown = 1;

    private boolean objectPath;

    private SkyViewProjection objectPathType;

    private boolean objectLocked;

    /**
     * Wall-clock millis of the last live tick; each tick adds the time since this mark to the date
     * and then moves the mark forward.
     */
    private long liveStartTime;

    /**
     * Copy of the Bundle given to initialize, kept as it came in.
     */
    private Bundle savedBundle;

    /**
     * Requested zoom before clamping, so a request of 5000 stays here while zoom becomes 4096.
     */
    private float zoomTarget;

    private DatePosition dateTime;

    private SharedPreferences prefs;

    private CelestialObject selectedObject;

    private CelestialObject secondaryObject;

    /**
     * Two elements by default; setPositionArray replaces the reference and getPositionArray hands
     * out that same array, so callers share it.
     */
    private float[] positionArray = new float[2];

    private String objectName;
    private ClockSettings clockSettings;
    private LocationHolder locationSettings;
    private Handler handler;
    private Runnable liveRunnable;
    private ArrayList<?> pendingListeners = new ArrayList<>();
    private ArrayList<?> auxiliaryListeners = new ArrayList<>();
    /**
     * Rebuilds a model through the private Parcel constructor, which reads only the date, so the
     * result still needs initialize before any method that uses prefs or the settings singletons.
     */
    public static final Creator<DatePositionModel> CREATOR = new Creator<DatePositionModel>() {
        @Override
        public DatePositionModel createFromParcel(Parcel p) {
            return new DatePositionModel(p);
        }

        @Override
        public DatePositionModel[] newArray(int size) {
            return new DatePositionModel[size];
        }
    };
    /**
     * One listener list per kind of change. Only addSkyObserver and addDateListener skip
     * duplicates; every other add method appends again, and the remove methods drop only the first
     * match.
     */
    private ArrayList<DateCallback> overlays = new ArrayList<>();
    private ArrayList<Marker> liveListeners = new ArrayList<>();
    private ArrayList<PairToggleListener> modeListeners = new ArrayList<>();
    private ArrayList<DataListener> selectionListeners = new ArrayList<>();
    private ArrayList<SelectionListener> positionListeners = new ArrayList<>();
    private ArrayList<CheckableView> timeButtons = new ArrayList<>();
    private ArrayList<ItemChangeListener> dateListeners = new ArrayList<>();
    private ArrayList<InfoVisibilityListener> projectionListeners = new ArrayList<>();
    private ArrayList<ToggleListener> fullScreenListeners = new ArrayList<>();
    private ArrayList<StateListener> lockListeners = new ArrayList<>();
    private ArrayList<ViewConfigListener> pathListeners = new ArrayList<>();
    private ArrayList<StateSaver> stateSavers = new ArrayList<>();
    private ArrayList<SkyObjectListener> skyObservers = new ArrayList<>();
    private final ArrayList<UpdateListener> objectListeners = new ArrayList<>();
    /**
     * Objects queued by addPendingObject and handed out by reference through getPendingObjects
     * until clearPendingObjects empties the list.
     */
    private ArrayList<CelestialObject> pendingObjects = new ArrayList<>();
    private ArrayList<ZoomListener> zoomListeners = new ArrayList<>();
    private NoOpCallback noOpCallback = new NoOpCallback() {
    };

    /**
     * Null unless set; clearStatusSink sets it to null, and reportStatus skips the update while it
     * is null.
     */
    private TitleSetter statusSink;

    /**
     * Command strategy used by dispatchObjectAction; by default it is a method reference to
     * runObjectCommand, whose parameter list matches PositionUpdater.performCommand.
     */
    private PositionUpdater positioner = this::runObjectCommand;

    /**
     * Treats the date as changed only when the two instants differ by more than 1,000,000,000 ms,
     * about 11.6 days: dates 10 days apart give false, and a null previous date gives true.
     * current must be non-null.
     */
    public boolean isDateChanged(DatePosition prev, DatePosition current) {
        if (prev == null)
            return true;
        return (Math.abs(prev.getMillis() - current.getMillis()) > 1000000000L);
    }

    /**
     * Sends the current zoom to each listener; forceRefresh carries the caller's expectSkip, or
     * true when called from setProjectionCenter.
     */
    private void notifyZoomListeners(boolean forceRefresh) {
        for (ZoomListener listener : zoomListeners) {
            listener.onZoomChanged(zoom, forceRefresh);
        }
    }

    /**
     * Derives the cached angles from projectionCenter. A latitude past a pole is folded back over
     * it and the azimuth turned half a circle, so latitude 2.0 becomes azimuth plus π and altitude
     * π−2.0 ≈ 1.142.
     */
    private void updateProjectionAngles() {
        projectionAz = projectionCenter.getLongitude();
        projectionAlt = projectionCenter.getLatitude();

        if (projectionAlt > Math.PI / 2) {
            projectionAz += Math.PI;
            projectionAlt = Math.PI - projectionAlt;
        } else if (projectionAlt < -Math.PI / 2) {
            projectionAz += Math.PI;
            projectionAlt = -Math.PI - projectionAlt;
        }

        // A single add or subtract of a float-rounded 2π, so only values within one turn of the
        // 0..2π range land inside it.
        if (projectionAz < 0) {
            projectionAz += 2 * (float) Math.PI;
        } else if (projectionAz > 2 * (float) Math.PI) {
            projectionAz -= 2 * (float) Math.PI;
        }

        sinAlt = Math.sin(projectionAlt);
        cosAlt = Math.cos(projectionAlt);
    }

    /**
     * Recomputes all three brightness limits from the current zoom; called on every accepted zoom
     * change and at the end of initialize.
     */
    private void updateZoomLimits() {
        magnitudeLimitStars = zoomToMagnitudeLimit(zoom);
        labelLimitStars = zoomToLabelLimit(zoom);
        magnitudeLimitDeepSky = zoomToDeepSkyLimit(zoom);
    }

    /**
     * Writes the same values the readers use as fallbacks (zoom 1.2, azimuth π as a float, and the
     * same altitude), so a reset and a first run start from one view.
     */
    public static void putDefaultViewPrefs(SharedPreferences.Editor prefs) {
        prefs.putFloat("SAVED_ZOOM_LEVEL", 1.2f);
        prefs.putFloat("SAVED_PROJECTION_CENTER_AZ", 3.1415927f);
        prefs.putFloat("SAVED_PROJECTION_CENTER_ALT", 0.55398166f);
    }

    /**
     * Copies the date and both objects before anything else, so from and to must be non-null even
     * when no host is given; with a null host nothing further happens. flag 0 defers the view
     * change to the notice's result callback, flag 2 selects and dismisses the notice, flag 1
     * selects and hides it, and any other flag does nothing.
     */
    private void runObjectCommand(Context context, DatePosition date, final CelestialObject from, final CelestialObject to, final int action, FragmentHost actionHost, int flag) {
        final DatePosition dateCopy = date.copy();
        final CelestialObject fromCopy = from.copy();
        final CelestialObject toCopy = to.copy();

        if (actionHost == null)
            return;

        switch (flag) {
            case 0:
                // Acts on whichever model the notice hands back: it sets that model's date without
                // notifying, selects the from object and moves the view to it.
                ResultListener listener = new ResultListener() {
                    @Override
                    public void onResult(DatePositionModel position) {
                        position.setDateSilently(context, date);
                        position.selectObject(fromCopy, null);
                        Coordinates source = new Coordinates();
                        // Actions 17 and 36 aim at the midpoint (fraction 0.5) of the arc between
                        // the two objects; every other action aims at the from object.
                        if (action == 17 || action == 36) {
                            ArcInterpolator arc = new ArcInterpolator(fromCopy.getPosition(dateCopy), toCopy.getPosition(dateCopy));
                            arc.interpolate(0.5, source);
                        } else {
                            source = fromCopy.getPosition(dateCopy);
                        }
                        Coordinates target = new Coordinates();
                        // Converts the chosen point into view angles with the fallback renderer,
                        // not the per-date renderer used by showObjectPosition.
                        CelestialMath.computePositionFromPoint(dateCopy, source, target, ObjectCoordinatesManager.fallbackRenderer);
                        double az = target.getLongitude();
                        // Action 34 halves the altitude, so a target at latitude 0.8 is shown at
                        // 0.4.
                        double alt = action == 34 ? target.getLatitude() / 2 : target.getLatitude();

                        // Zoom by action: 17, 18, 34 and 36 give 5; 21, 25, 26 and 27 give 60; 35
                        // gives 30; anything else gives 2.5.
                        float zoomLevel;
                        if (action == 17)
                            zoomLevel = 5f;
                        else if (action == 18) {
                            zoomLevel = 5f;
                        } else if (action == 21) {
                            zoomLevel = 60f;
                        } else if (action == 34) {
                            zoomLevel = 5f;
                        } else if (action == 35) {
                            zoomLevel = 30f;
                        } else if (action == 36) {
                            zoomLevel = 5f;
                        } else if (action == 25 || action == 26 || action == 27) {
                            zoomLevel = 60f;
                        } else {
                            zoomLevel = 2.5f;
                        }
                        // Clamped to 0.35..4096 and reported to zoom listeners only if it differs
                        // from the previous zoom, because expectSkip is false.
                        position.setZoom(zoomLevel, true, false, true);

                        // Only tells position listeners about the new angles; the model's
                        // projectionCenter is not changed here.
                        position.setProjectionAndNotify(az, alt, false);
                    }
                };

                actionHost.showNotice(listener);

                break;
            case 2:
                // Selection here acts on this model, unlike flag 0, where the callback's model is
                // used.
                selectObject(fromCopy, null);
                actionHost.dismissNotice();
                break;
            case 1:
                selectObject(fromCopy, null);
                actionHost.hideNotice();
                break;
        }
    }

    /**
     * Sends the current date to every sky observer; setDateAndRefresh uses this instead of the
     * date listeners.
     */
    private void notifyViewUpdaters() {
        for (SkyObjectListener listener : skyObservers) {
            listener.onObjectChanged(dateTime);
        }
    }

    /**
     * Does nothing without a selection; otherwise reports the object's place at the model's date
     * through showObjectPosition.
     */
    public void refreshSelectedObject(Context context, boolean showReport, boolean forceRender) {
        if (selectedObject == null)
            return;
        refreshWithDate(context, showReport, forceRender);
    }

    public void applyProjectionMode() {
        for (InfoVisibilityListener listener : projectionListeners) {
            listener.setProjectionMode(projectionMode);
        }
    }

    /**
     * Sets both path fields and notifies path listeners; setObjectPathRaw sets the same fields
     * without notifying.
     */
    public void setObjectPathState(boolean on, SkyViewProjection type, boolean forceRedraw) {
        this.objectPath = on;
        this.objectPathType = type;
        notifyPathListeners(forceRedraw);
    }

    /**
     * Like refreshSelectedObject, but goes through refreshObjectPosition, which projects stars,
     * deep-sky objects, meteor showers and constellations before converting.
     */
    public void refreshSelectedObjectAtEpoch(Context context, boolean showReport, boolean forceRender) {
        if (selectedObject == null)
            return;
        refreshObjectAtDate(context, showReport, forceRender);
    }

    /**
     * With save true, the flag is first reloaded from the ShowTimeChangeButtons preference (true
     * when absent); with false, the current field is applied as it is.
     */
    public void updateTimeButtonVisibility(boolean save) {
        if (save)
            showTimeButtons = prefs.getBoolean("ShowTimeChangeButtons", true);
        for (CheckableView button : timeButtons)
            button.setVisibility(showTimeButtons);
    }

    public void setDistanceScale(float value) {
        distanceScale = value;
    }

    /**
     * Brings a latitude beyond ±π back by one full turn, so -3.5 becomes about 2.78;
     * updateProjectionAngles then folds anything past a pole.
     */
    public void normalizeProjectionCenter() {
        if (projectionCenter.getLatitude() < -Math.PI) {
            projectionCenter.add(0, 2 * Math.PI, 0.0);
        } else if (projectionCenter.getLatitude() > Math.PI) {
            projectionCenter.add(0, -2 * Math.PI, 0.0);
        }
    }

    /**
     * Passes the given date, which need not be the model's own, to each overlay.
     */
    public void updateOverlays(Context context, DatePosition position) {
        for (DateCallback overlay : overlays)
            overlay.onDateChosen(context, position);
    }

    /**
     * Uses only the first point of the result, at index 0, and stores it through setDrawOffset in
     * centerOffset, not in drawOffset.
     */
    public void setCenterFromPoint(SolarSystemList result) {
        setDrawOffset(result.getX(0), result.getY(0));
    }

    public void clearPendingObjects() {
        pendingObjects.clear();
    }

    /**
     * Mirrors the rotate flag onto the checked state of every registered time button.
     */
    public void setAutoRotate(boolean rotate) {
        autoRotate = rotate;
        for (CheckableView button : timeButtons) {
            button.setChecked(rotate);
        }
    }

    /**
     * Writes the view under the keys initialize reads back. A missing selection is stored as the
     * NO_OBJECT marker so initialize can tell it from a real identifier; the three limit keys are
     * written, but initialize recomputes those values from zoom.
     */
    public void saveViewState(Bundle outState) {
        outState.putBoolean("isNow", isNow);
        outState.putBoolean("WEB_VIEW_SAVED", webViewSaved);
        outState.putBoolean("LIVE_MODE", liveMode);
        outState.putBoolean("FULL_SCREEN", fullScreen);
        outState.putDouble("PROJECTION_CENTER_AZ", projectionCenter.getLongitude());
        outState.putDouble("PROJECTION_CENTER_ALT", projectionCenter.getLatitude());
        outState.putDouble("PROJECTION_CENTER_X", drawOffset.x);
        outState.putDouble("PROJECTION_CENTER_Y", drawOffset.y);
        outState.putFloat("ZOOM_LEVEL", zoom);
        outState.putFloat("ZOOM_LEVEL_TOP_DOWN", zoomTopDown);
        outState.putFloat("CENTER_TOP_DOWN_X", centerTopDownX);
        outState.putFloat("CENTER_TOP_DOWN_Y", centerTopDownY);
        outState.putFloat("MAGNITUDE_LIMIT_STARS", magnitudeLimitStars);
        outState.putFloat("LABEL_LIMIT_STARS", labelLimitStars);
        outState.putFloat("MAGNITUDE_LIMIT_DEEP_SKY", magnitudeLimitDeepSky);
        outState.putBoolean("OBJECT_LOCKED", objectLocked);
        outState.putBoolean("OBJECT_PATH", objectPath);
        outState.putSerializable("OBJECT_PATH_TYPE", objectPathType);
        outState.putInt("INITIAL_TABLE_INDEX", initialTableIndex);
        outState.putString("SELECTED_CELESTIAL_OBJECT", selectedObject != null ? selectedObject.getIdentifier() : "NO_OBJECT");
        outState.putParcelable("DATE_POSITION", dateTime);
    }

    public void setWebViewSaved(boolean webViewSaved) {
        this.webViewSaved = webViewSaved;
    }

    /**
     * Forwards unchanged to positioner, which is runObjectCommand by default.
     */
    public void dispatchObjectAction(Context context, DatePosition date, CelestialObject from, CelestialObject to, int action, FragmentHost actionHost, int flag) {
        positioner.performCommand(context, date, from, to, action, actionHost, flag);
    }

    /**
     * Same as setZoom, but clamps to the caller's range: with min 1 and max 10, a request of 12
     * sets zoom to 10 while zoomTarget keeps 12. Negative requests are ignored entirely. Listeners
     * hear of the change only when defer is true and either the zoom changed or expectSkip forces
     * a refresh.
     */
    public void setZoomClamped(float res, boolean defer, boolean expectSkip, float min, float max) {
        if (res < 0)
            return;
        zoomTarget = res;
        zoomPrevious = zoom;
        zoom = Math.min(max, Math.max(min, res));
        updateZoomLimits();
        if (zoomPrevious != zoom || expectSkip) {
            if (defer) {
                notifyZoomListeners(expectSkip);
            }
        }
    }

    public double getProjectionAlt() {
        return projectionAlt;
    }

    /**
     * Persists TIME_RUNNING as false asynchronously through apply; isNow is not touched.
     */
    public void pauseTime() {
        timeRunning = false;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("TIME_RUNNING", false);
        editor.apply();
    }

    /**
     * A negative zoom is ignored. With clamp true the value is held to 0.35..4096, so 0.2 becomes
     * 0.35. Limits are always recomputed, and listeners are told only when defer is true and the
     * zoom changed or expectSkip forces it; expectSkip is also passed on as forceRefresh.
     */
    public void setZoom(float res, boolean defer, boolean expectSkip, boolean clamp) {
        if (res < 0)
            return;
        zoomTarget = res;
        zoomPrevious = zoom;
        zoom = clamp ? Math.min(4096f, Math.max(0.35f, res)) : res;
        updateZoomLimits();
        if (zoomPrevious != zoom || expectSkip) {
            if (defer) {
                notifyZoomListeners(expectSkip);
            }
        }
    }

    public double getProjectionAz() {
        return projectionAz;
    }

    public void addPositionListener(SelectionListener listener) {
        positionListeners.add(listener);
    }

    public void setShowTimeButtons(boolean showTimeButtons) {
        this.showTimeButtons = showTimeButtons;
        updateTimeButtonVisibility(false);
    }

    /**
     * Returns the live object, so a caller that changes it skips the normalization and the
     * cached-angle update.
     */
    public Coordinates getProjectionCenter() {
        return projectionCenter;
    }

    public void addObjectListener(UpdateListener listener) {
        objectListeners.add(listener);
    }

    /**
     * Returns the live PointF, so changes made through it move the centre that saveViewState
     * writes.
     */
    public PointF getProjectionCenterPixel() {
        return drawOffset;
    }

    public void addLiveListener(Marker view) {
        liveListeners.add(view);
    }

    /**
     * Cancels pending live ticks; before startLiveTime has created the handler, this does nothing.
     */
    public void stopLiveTime() {
        if (handler != null) {
            handler.removeCallbacks(liveRunnable);
        }
    }

    public int getMode() {
        return mode;
    }

    public void addModeListener(PairToggleListener listener) {
        modeListeners.add(listener);
    }

    /**
     * Needs orientation sensors; without them the mode stays as it was. Otherwise it flips live
     * mode as an explicit change and sets full screen to match the new mode.
     */
    public void toggleLive(Context context) {
        if (!OrientationTracker.checkSensorsAvailable(context)) {
            return;
        }

        setLive(!liveMode, true);
        setFullScreen(liveMode);
    }

    public String getObjectName() {
        return objectName;
    }

    public void addLockListener(StateListener listener) {
        lockListeners.add(listener);
    }

    public void toggleObjectLocked() {
        // Always notifies lock listeners, because redraw is passed as true.
        setObjectLocked(!objectLocked, true);
    }

    public CelestialObject getSelectedObject() {
        return selectedObject;
    }

    public void addSelectionListener(DataListener listener) {
        selectionListeners.add(listener);
    }

    /**
     * Asking for the current type toggles the path, so a RADec path that is on turns off; a
     * different type always turns the path on with that type.
     */
    public void setObjectPathType(SkyViewProjection type, boolean forceRedraw) {
        setObjectPathState(type == getObjectPathType() ? !isObjectPath() : true, type, forceRedraw);
    }

    public CelestialObject getSecondaryObject() {
        return secondaryObject;
    }

    public void addPathListener(ViewConfigListener listener) {
        pathListeners.add(listener);
    }

    /**
     * With persist, the stored preference rather than the field is flipped and written
     * synchronously with commit, and updateTimeButtonVisibility(true) then reads it back; without
     * persist, only the field flips.
     */
    public void toggleTimeButtons(boolean persist) {
        if (persist) {
            showTimeButtons = !prefs.getBoolean("ShowTimeChangeButtons", true);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("ShowTimeChangeButtons", showTimeButtons);
            editor.commit();
        } else
            showTimeButtons = !showTimeButtons;
        updateTimeButtonVisibility(persist);
    }

    public DatePosition getDateTime() {
        return dateTime;
    }

    /**
     * The observer: the model's date together with its place, whose getLatitude, getLongitude and
     * getSiderealTime give radians.
     */
    public DatePosition getLocation() {
        return dateTime;
    }

    /** Roll of the view about its centre in radians, as the orientation sensor turns it; 0 is upright. */
    public void setRoll(float roll) {
        this.roll = roll;
    }

    /**
     * Brings the view back upright after sensor mode: the roll goes back to 0 and the centre is
     * folded back onto the sphere, so getProjectionAz and getProjectionAlt describe the unrotated view.
     */
    public void resetRotation() {
        roll = 0f;
        normalizeProjectionCenter();
        updateProjectionAngles();
    }

    public void addStateSaver(StateSaver saver) {
        stateSavers.add(saver);
    }

    /**
     * Removes only the first match, and an unregistered listener is ignored.
     */
    public void removePositionListener(SelectionListener listener) {
        int index = positionListeners.indexOf(listener);
        if (index >= 0)
            positionListeners.remove(index);
    }

    public float[] getPositionArray() {
        return positionArray;
    }

    public void addProjectionListener(InfoVisibilityListener listener) {
        projectionListeners.add(listener);
    }

    public void removeObjectListener(UpdateListener listener) {
        int index = objectListeners.indexOf(listener);
        if (index >= 0)
            objectListeners.remove(index);
    }

    public float getLabelLimitStars() {
        return labelLimitStars;
    }

    public void addTimeButtonListener(CheckableView button) {
        timeButtons.add(button);
    }

    public void removeLiveListener(Marker view) {
        int index = liveListeners.indexOf(view);
        if (index >= 0)
            liveListeners.remove(index);
    }

    /**
     * The label limit grows by 1.4 per doubling of zoom from 5 at zoom 1 and never drops below 5:
     * zoom 4 gives 7.8, while zoom 0.5 would give 3.6 and is raised to 5.
     */
    public float zoomToLabelLimit(float mZoom) {
        float labelLimit = (float) (Math.log(mZoom) / Math.log(2.0) * 1.4 + 5.0);
        if (labelLimit < 5) labelLimit = 5;
        return labelLimit;
    }

    public void addZoomListener(ZoomListener listener) {
        zoomListeners.add(listener);
    }

    public void removeModeListener(PairToggleListener listener) {
        int index = modeListeners.indexOf(listener);
        if (index >= 0)
            modeListeners.remove(index);
    }

    public float getMagnitudeLimitDeepSky() {
        return magnitudeLimitDeepSky;
    }

    public void removeSkyObserver(SkyObjectListener listener) {
        int index = skyObservers.indexOf(listener);
        if (index >= 0)
            skyObservers.remove(index);
    }

    public void removeLockListener(StateListener listener) {
        int index = lockListeners.indexOf(listener);
        if (index >= 0)
            lockListeners.remove(index);
    }

    /**
     * The deep-sky limit grows by 1.5 per doubling from 6 at zoom 1 and is floored at 6, so zoom 8
     * gives 10.5.
     */
    public float zoomToDeepSkyLimit(float mZoom) {
        float deepSkyLimit = (float) (Math.log(mZoom) / Math.log(2.0) * 1.5 + 6.0);
        if (deepSkyLimit < 6) deepSkyLimit = 6;
        return deepSkyLimit;
    }

    public void removeDateListener(ItemChangeListener listener) {
        int index = dateListeners.indexOf(listener);
        if (index >= 0)
            dateListeners.remove(index);
    }

    public void removeSelectionListener(DataListener listener) {
        int index = selectionListeners.indexOf(listener);
        if (index >= 0)
            selectionListeners.remove(index);
    }

    public float getMagnitudeLimitStars() {
        return magnitudeLimitStars;
    }

    public void removeFullScreenListener(ToggleListener listener) {
        int index = fullScreenListeners.indexOf(listener);
        if (index >= 0)
            fullScreenListeners.remove(index);
    }

    EventRecorder viewState = new EventRecorder();

    public void removePathListener(ViewConfigListener listener) {
        int index = pathListeners.indexOf(listener);
        if (index >= 0)
            pathListeners.remove(index);
    }

    /**
     * Same slope as the label limit but with no floor, so zoom 0.5 gives 3.6 and zoom 0.35 gives
     * about 2.88.
     */
    public float zoomToMagnitudeLimit(float mZoom) {
        return (float) (Math.log(mZoom) / Math.log(2.0) * 1.4 + 5.0);
    }

    /**
     * Saved and restored with the view state, and reset to 0 on a fresh start.
     */
    private int initialTableIndex = 0;

    public void removeOverlay(DateCallback overlay) {
        int index = overlays.indexOf(overlay);
        if (index >= 0) {
            overlays.remove(index);
        }
    }

    public void removeStateSaver(StateSaver saver) {
        int index = stateSavers.indexOf(saver);
        if (index >= 0) {
            stateSavers.remove(index);
        }
    }

    /**
     * Returns the same field as getProjectionAlt.
     */
    public double getProjectionAltRadians() {
        return projectionAlt;
    }

    /**
     * Reads the saved view, falling back to the putDefaultViewPrefs values. zoom is assigned
     * before setZoom, so zoomPrevious equals it and listeners hear of it only because expectSkip
     * is true; setProjectionCenter then normalizes the angles and notifies zoom listeners again.
     */
    public void loadViewPrefs() {
        zoom = prefs.getFloat("SAVED_ZOOM_LEVEL", 1.2f);
        projectionAz = prefs.getFloat("SAVED_PROJECTION_CENTER_AZ", (float) Math.PI);
        projectionAlt = prefs.getFloat("SAVED_PROJECTION_CENTER_ALT", 0.55398166f);
        setZoom(zoom, true, true, false);
        setProjectionCenter(projectionAz, projectionAlt, 0.0, true);
    }

    public void removeProjectionListener(InfoVisibilityListener listener) {
        int index = projectionListeners.indexOf(listener);
        if (index >= 0) {
            projectionListeners.remove(index);
        }
    }

    /**
     * Returns the same field as getProjectionAz.
     */
    public double getCenterAz() {
        return projectionAz;
    }

    public void clearStatusSink(TitleSetter sink) {
        statusSink = null;
    }

    public int getProjectionMode() {
        return projectionMode;
    }

    /**
     * Persists TIME_RUNNING as true asynchronously through apply; isNow is not touched.
     */
    public void startTime() {
        timeRunning = true;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("TIME_RUNNING", true);
        editor.apply();
    }

    public void removeTimeButtonListener(CheckableView button) {
        int index = timeButtons.indexOf(button);
        if (index >= 0)
            timeButtons.remove(index);
    }

    /**
     * Writes into the caller's Coordinates using the cached azimuth and altitude rather than
     * projectionCenter, together with distanceScale.
     */
    public void computeObjectPosition(Coordinates into, DatePosition position) {
        CelestialMath.computeTargetPointInto(position, distanceScale, projectionAz, projectionAlt, into);
    }

    /**
     * Stores zoom and the normalized angles as floats, which drops the double precision of the
     * angles.
     */
    public void saveViewPrefs() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("SAVED_ZOOM_LEVEL", zoom);
        editor.putFloat("SAVED_PROJECTION_CENTER_AZ", (float) projectionAz);
        editor.putFloat("SAVED_PROJECTION_CENTER_ALT", (float) projectionAlt);
        editor.apply();
    }

    public void removeZoomListener(ZoomListener listener) {
        int index = zoomListeners.indexOf(listener);
        if (index >= 0)
            zoomListeners.remove(index);
    }

    public ArrayList<CelestialObject> getPendingObjects() {
        return pendingObjects;
    }

    /**
     * Replaces the whole centre, folds it into range and refreshes the angles. With defer true,
     * zoom listeners are called with forceRefresh true even though the zoom has not changed.
     */
    public void setProjectionCenter(double az, double alt, double distance, boolean defer) {
        projectionCenter.setAll(az, alt, distance);
        normalizeProjectionCenter();
        updateProjectionAngles();
        if (defer)
            notifyZoomListeners(true);
    }

    /**
     * Steps zoom by a factor of 1.1, so 2.0 becomes 2.2 or about 1.818, clamped to 0.35..4096; it
     * always notifies, because defer and expectSkip are both true.
     */
    public void zoomInOut(boolean zoomIn) {
        float currentZoom = getZoom();
        setZoom(zoomIn ? currentZoom * 1.1f : currentZoom / 1.1f, true, true, true);
    }

    public SkyViewProjection getObjectPathType() {
        return objectPathType;
    }

    /**
     * Replaces the centre's angles with the given values rather than adding them, then normalizes;
     * no listener is notified.
     */
    public void shiftProjection(float deltaX, float deltaY) {
        projectionCenter.setAngles(deltaX, deltaY);
        normalizeProjectionCenter();
        updateProjectionAngles();
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * Keeps the caller's object itself, so the normalization below also changes the caller's
     * Coordinates.
     */
    public void setProjectionCenterVector(Coordinates coords) {
        projectionCenter = coords;
        normalizeProjectionCenter();
        updateProjectionAngles();
    }

    /**
     * Writes only the date; the private Parcel constructor reads it back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(dateTime, flags);
    }

    /**
     * Notifies position listeners with the new azimuth and the cached altitude, without changing
     * the model's centre.
     */
    public void setProjectionAzNotify(double az, boolean redraw) {
        notifyProjection(az, getProjectionAlt(), redraw);
    }

    /**
     * With a Bundle it restores the view saved by saveViewState; without one it starts from saved
     * preferences and defaults. Either way it then clears the secondary object and the
     * explicit-live flag, loads the projection type, and derives the limits and angles.
     */
    public void initialize(Bundle inState, Context context, boolean clear_filter) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        clockSettings = ClockSettings.getInstance(context);
        locationSettings = LocationHolder.getInstance(context, clear_filter);
        if (inState != null) {
            // Cloned so the kept copy does not change if the caller reuses the Bundle.
            savedBundle = (Bundle) inState.clone();
            DatePosition pos = (DatePosition) inState.getParcelable("DATE_POSITION");
            dateTime = pos;
            // A restored date also pushes its time and place into the shared settings; when there
            // is none, the date is rebuilt from those settings.
            if (pos != null) {
                clockSettings.setDateTime(pos.getDateTime());
                locationSettings.setLocation(context, dateTime.getGeoLocation(), clear_filter);
            } else {
                //getDateTime and Location from Settings
                dateTime = new DatePosition(clockSettings, locationSettings);
            }
            isNow = inState.getBoolean("isNow");
            webViewSaved = inState.getBoolean("WEB_VIEW_SAVED");
            liveMode = inState.getBoolean("LIVE_MODE");
            fullScreen = inState.getBoolean("FULL_SCREEN");
            // Only projectionCenter is restored here; projectionAz and projectionAlt are derived
            // from it by updateProjectionAngles at the end.
            projectionCenter.setAngles(inState.getDouble("PROJECTION_CENTER_AZ"), inState.getDouble("PROJECTION_CENTER_ALT"));
            drawOffset.set((float) inState.getDouble("PROJECTION_CENTER_X"), (float) inState.getDouble("PROJECTION_CENTER_Y"));
            zoom = inState.getFloat("ZOOM_LEVEL");
            zoomTopDown = inState.getFloat("ZOOM_LEVEL_TOP_DOWN");
            centerTopDownX = inState.getFloat("CENTER_TOP_DOWN_X");
            centerTopDownY = inState.getFloat("CENTER_TOP_DOWN_Y");
            initialTableIndex = inState.getInt("INITIAL_TABLE_INDEX");
            String savedObjectId = inState.getString("SELECTED_CELESTIAL_OBJECT");
            // The NO_OBJECT marker or a missing key means no selection, which also turns lock and
            // path off and sets the path type to RADec.
            if (savedObjectId != null && !savedObjectId.equals("NO_OBJECT")) {
                selectedObject = ObjectFactory.createFromId(context, savedObjectId, dateTime);
                objectLocked = inState.getBoolean("OBJECT_LOCKED");
                objectPath = inState.getBoolean("OBJECT_PATH");
                objectPathType = (SkyViewProjection) inState.getSerializable("OBJECT_PATH_TYPE");
            } else {
                selectedObject = null;
                objectLocked = false;
                objectPath = false;
                objectPathType = SkyViewProjection.RADec;
            }
        } else {
            webViewSaved = false;
            liveMode = false;
            fullScreen = false;

            // A fresh start uses the view saved by saveViewPrefs, falling back to azimuth π and
            // the default altitude.
            projectionAz = prefs.getFloat("SAVED_PROJECTION_CENTER_AZ", (float) Math.PI);
            projectionAlt = prefs.getFloat("SAVED_PROJECTION_CENTER_ALT", 0.55398166f);
            projectionCenter.setAngles(projectionAz, projectionAlt);
            zoom = prefs.getFloat("SAVED_ZOOM_LEVEL", 1.2f);
            // The top-down zoom starts at 1.2 here, not at the field's initial value of 1.
            zoomTopDown = 1.2f;
            centerTopDownX = 0;
            centerTopDownY = 0;
            initialTableIndex = 0;
            selectedObject = null;
            objectLocked = false;
            objectPath = false;
            objectPathType = SkyViewProjection.RADec;
            dateTime = new DatePosition(clockSettings, locationSettings);
        }

        // Always taken from the preference, since the Bundle does not store it.
        showTimeButtons = prefs.getBoolean("ShowTimeChangeButtons", true);

        liveModeExplicit = false;
        secondaryObject = null;

        projectionMode = LegacyPrefs.getProjectionType(context);

        // Limits and angles are computed last so they reflect whichever branch ran.
        initialized = true;
        updateZoomLimits();
        updateProjectionAngles();
    }

    /**
     * Only the date is restored; every other field keeps its initial value and prefs stays null.
     */
    private DatePositionModel(Parcel parcel) {
        dateTime = parcel.readParcelable(DatePosition.class.getClassLoader());
    }

    public DatePositionModel(Context context, Bundle inState, boolean clear_stored_location) {
        initialize(inState, context, clear_stored_location);
    }

    /**
     * Leaves prefs and the settings singletons null, so initialize must be called before any
     * method that uses them.
     */
    public DatePositionModel(Context context) {

    }

    /**
     * Stores the pixel offsets as the angles of centerOffset; drawOffset is not changed.
     */
    public void setDrawOffset(float xOffset, float yOffset) {
        centerOffset.setAngles(xOffset, yOffset);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setCenterPixel(float cX, float cY) {
        drawOffset.set(cX, cY);
    }

    public boolean isLiveMode() {
        return liveMode;
    }

    /**
     * Builds the time from a settings instance seeded from the stored location, then applies it
     * with setDateFromTime, which copies it in and notifies date listeners.
     */
    public void resetToNow(Context context, boolean defer) {
        ClockSettings tmpTimeSettings = ClockSettings.getInstance(context);
        LocationHolder tmpLocationSettings = LocationHolder.getInstance(context, false);
        tmpTimeSettings.setFromRecord(tmpLocationSettings.getLocation());
        setTimeRunning(true);
        setDateFromTime(context, tmpTimeSettings.getDateTime(), tmpLocationSettings.getLocation(), defer);
    }

    /**
     * Moves the date by amount units of the Joda field, so days with -1 goes one day back, after
     * marking the date as not following the clock; updateDate then copies it and updates the
     * shared settings.
     */
    public void advanceDate(Context context, DurationFieldType field, int amount, boolean defer) {
        setTimeRunning(false);
        dateTime.addField(field, amount);
        updateDate(context, dateTime, true, defer);
    }

    public void notifyFullScreen() {
        for (ToggleListener listener : fullScreenListeners) {
            listener.onToggle(fullScreen);
        }
    }

    public boolean isNow() {
        return isNow;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Adds the deltas to the centre, then wraps the longitude with Java's %, which keeps the sign:
     * 6.5 becomes about 0.217, and -0.5 stays -0.5 until updateProjectionAngles adds 2π. The
     * latitude is clamped to ±π/2.
     */
    public void setProjection(double az, double alt, double distance) {
        projectionCenter.add(az, alt, distance);
        projectionCenter.setAngles(projectionCenter.getLongitude() % (2 * Math.PI), Math.max(-Math.PI / 2, Math.min(Math.PI / 2, projectionCenter.getLatitude())));
        updateProjectionAngles();
    }

    public boolean isObjectLocked() {
        return objectLocked;
    }

    public DatePositionModel withObjectName(String objectName) {
        this.objectName = objectName;
        return this;
    }

    public boolean isObjectPath() {
        return objectPath;
    }

    /**
     * Copies the field to a local before the check, so the call uses the same sink that was
     * tested.
     */
    public void reportStatus(String dateOutputString) {
        TitleSetter sink = statusSink;
        if (sink != null) {
            sink.setTitle(dateOutputString);
        }
    }

    public void panCenter(float xOffset, float yOffset) {
        drawOffset.set(drawOffset.x + xOffset, drawOffset.y + yOffset);
    }

    /**
     * Reads the TIME_RUNNING preference, true when absent, not the timeRunning field.
     */
    public boolean isTimeRunning() {
        return prefs.getBoolean("TIME_RUNNING", true);
    }

    /**
     * Selecting an object equal to the current one does nothing, so lock and path stay as they
     * were and no listener runs. A new selection clears lock and path, prepares the object at the
     * given date or the model's own, and notifies selection listeners; null deselects.
     */
    public void selectObject(CelestialObject object, DatePosition position) {
        if (selectedObject != null && selectedObject.equals(object))
            return;

        objectLocked = false;
        objectPath = false;
        if (object != null)
            object.onPrepare(position != null ? position : dateTime);
        selectedObject = object;
        notifyObjectSelected();
    }

    /**
     * Stores the caller's object, updates only the clock settings (not the location) and notifies
     * date listeners at once.
     */
    public void setDateTime(Context context, DatePosition date) {
        this.dateTime = date;
        clockSettings.setDateTime(date.getDateTime());
        notifyDateListeners(context, false);
    }

    /**
     * A null date is ignored. The model keeps a copy, so later changes to the caller's object do
     * not reach it; the place goes to LocationHolder and the time to ClockSettings before
     * listeners hear of the change.
     */
    public void updateDate(Context context, DatePosition date, boolean clear_stored_location, boolean defer) {
        if (date != null) {
            isNow = false;
            this.dateTime = date.copy();
            locationSettings.setLocation(context, date.getGeoLocation(), clear_stored_location);
            clockSettings.setDateTime(date.getDateTime());
            notifyDateListeners(context, defer);
        }
    }

    /**
     * Writes the time and place into the current date, which updateDate then replaces with a copy.
     */
    public void setDateFromTime(Context context, MutableDateTime mNow, GeoLocation location, boolean defer) {
        dateTime.setDateTimeCopy(mNow);
        dateTime.setGeoLocation(location);
        updateDate(context, dateTime, true, defer);
    }

    public void addSkyObserver(SkyObjectListener listener) {
        if (skyObservers.indexOf(listener) < 0)
            skyObservers.add(listener);
    }

    /**
     * One new Coordinates is shared by all listeners of this call.
     */
    public void notifyProjection(double az, double alt, boolean defer) {
        Coordinates coordinates = new Coordinates(az, alt);
        for (SelectionListener listener : positionListeners) {
            listener.onSelected(coordinates, defer);
        }
    }

    /**
     * Like updateDate, but it keeps the caller's object, always clears the stored location and
     * notifies no one.
     */
    public void setDateSilently(Context context, DatePosition date) {
        if (date != null) {
            isNow = false;
            this.dateTime = date;
            locationSettings.setLocation(context, date.getGeoLocation(), true);
            clockSettings.setDateTime(date.getDateTime());
        }
    }

    public void addDateListener(ItemChangeListener listener) {
        if (dateListeners.indexOf(listener) < 0)
            dateListeners.add(listener);
    }

    /**
     * Converts the selected object's position at the given date into view angles with that date's
     * renderer and sends them to position listeners. With showReport, a latitude below 0, under
     * the horizon, shows a toast with duration 1 naming the object.
     */
    public void showObjectPosition(final Context context, boolean showReport, DatePosition position, boolean defer) {
        if (selectedObject == null) return;

        Coordinates showObjectCoordinates = selectedObject.getPosition(position);
        Coordinates coordinates = new Coordinates();

        CelestialMath.computePositionFromPoint(position, showObjectCoordinates, coordinates,
                ObjectCoordinatesManager.getInstance(context, position).getRenderer());
        for (SelectionListener listener : positionListeners) {
            listener.onSelected(coordinates, defer);
        }

        if (showReport) {
            if (coordinates.getLatitude() < 0)
                me.drakeet.support.toast.ToastCompat.makeText(context, context.getString(R.string.ObjectIsCurrentlyBelowHorizon, selectedObject.getName(context)), 1).show();
        }
    }

    public void setPositionArray(float[] positionArray) {
        this.positionArray = positionArray;
    }

    public void addFullScreenListener(ToggleListener listener) {
        fullScreenListeners.add(listener);
    }

    public void refreshWithDate(Context context, boolean showReport, boolean defer) {
        showObjectPosition(context, showReport, dateTime, defer);
    }

    /**
     * Entering full screen clears the showTimeButtons field and leaving it sets the field; the
     * buttons themselves change only at the next updateTimeButtonVisibility call.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        showTimeButtons = !fullScreen;
        notifyFullScreen();
    }

    /**
     * Like showObjectPosition, but it first derives a point from the date through
     * CoordinateConverter and may replace the object's coordinates with a projection from that
     * point.
     */
    public void refreshObjectPosition(final Context context, boolean showReport, DatePosition position, boolean defer) {
        if (selectedObject == null) return;

        Coordinates planet = CoordinateConverter.INSTANCE.convert(position);
        Coordinates objectCoordinates = selectedObject.getPosition(position);
        Coordinates projected = new Coordinates();

        ObjectType type = ObjectFactory.typeOf(selectedObject.getIdentifier());
        // Comets, solar-system bodies, minor planets, artificial satellites and moons keep the
        // position from getPosition. Stars, deep-sky objects, meteor showers and constellations
        // are projected from the converted point using the object's right ascension and
        // declination cast to float, then fall through into default, which replaces the object's
        // coordinates with that projection.
        switch (type) {
            case Comet:
            case SolarSystem:
            case MinorPlanet:
            case ArtificialSatellite:
            case Moon:
                break;
            case Star:
            case DeepSky:
            case MeteorShower:
            case Constellation:
                CelestialMath.projectPoint(planet.getLongitude(), planet.getLatitude(), planet.getRadius(),
                        (float) objectCoordinates.getRightAscension(), (float) objectCoordinates.getDeclination(), projected);
            default:
                objectCoordinates = projected;
                break;
        }
        Coordinates coordinates = new Coordinates();
        CelestialMath.computePositionFromPoint(position, objectCoordinates, coordinates,
                ObjectCoordinatesManager.getInstance(context, position).getRenderer());
        for (SelectionListener listener : positionListeners) {
            listener.onSelected(coordinates, defer);
        }

        if (showReport) {
            if (coordinates.getLatitude() < 0)
                me.drakeet.support.toast.ToastCompat.makeText(context, context.getString(R.string.ObjectIsCurrentlyBelowHorizon, selectedObject.getName(context)), 1).show();
        }
    }

    public void setInitialTableIndex(int tableIndex) {
        this.initialTableIndex = tableIndex;
    }

    public void refreshObjectAtDate(Context context, boolean showReport, boolean defer) {
        refreshObjectPosition(context, showReport, dateTime, defer);
    }

    /**
     * Sets the mode and the explicit flag, then passes both values to the mode listeners.
     */
    public void setLive(boolean liveMode, boolean explicit) {
        this.liveMode = liveMode;
        this.liveModeExplicit = explicit;
        notifyLiveMode(explicit);
    }

    /**
     * Leaves live mode as a non-explicit change and exits full screen.
     */
    public void stopLive() {
        setLive(false, false);
        setFullScreen(false);
    }

    public void addPendingObject(CelestialObject pendingObject) {
        pendingObjects.add(pendingObject);
    }

    /**
     * Passes the model's current date to each listener with the defer flag; the context is not
     * forwarded.
     */
    public void notifyDateListeners(Context context, boolean defer) {
        for (ItemChangeListener listener : dateListeners) {
            listener.onItemChanged(dateTime, defer);
        }
    }

    /**
     * Needs orientation sensors, like toggleLive; with them it enters live mode and full screen.
     */
    public void startLive(Context context, boolean explicit) {
        if (!OrientationTracker.checkSensorsAvailable(context)) {
            return;
        }

        setLive(true, explicit);
        setFullScreen(true);
    }

    /**
     * Creates the handler on the calling thread's looper the first time. If the date follows the
     * clock it first resets to now, then starts measuring elapsed time from this moment.
     */
    public void startLiveTime(final Context context, final long update_interval) {
        Log.d("DatePositionModel","startLiveTime");
        if (handler == null) {
            handler = new Handler();
        }
        if (isNow()) {
            resetToNow(context, false);
        }
        liveStartTime = System.currentTimeMillis();
        // The runnable is built only once, so it keeps the context and interval of the first call.
        if (liveRunnable == null) {
            // Advances the date by the real elapsed time, then reschedules itself.
            liveRunnable = new Runnable() {
                @Override
                public void run() {
                    // Removing first keeps at most one pending tick, even if run is invoked from
                    // elsewhere.
                    handler.removeCallbacks(liveRunnable);
                    long delta = System.currentTimeMillis() - liveStartTime;
                    liveStartTime = System.currentTimeMillis();
                    // Elapsed millis are added as an int, so ticks 1000 ms apart move the chart
                    // date by 1000 ms and it runs at real speed.
                    dateTime.addField(DurationFieldType.millis(), (int) delta);
                    // updateDate swaps in a copy, so the next tick advances that copy.
                    updateDate(context, dateTime, true, false);
                    handler.postDelayed(liveRunnable, update_interval);
                }
            };
        }
        // Cancelling and then posting makes a repeated call restart ticking at once without
        // starting a second chain.
        handler.removeCallbacks(liveRunnable);
        handler.post(liveRunnable);
    }

    /**
     * Stores the caller's object and updates the clock, but notifies sky observers rather than
     * date listeners.
     */
    public void setDateAndRefresh(DatePosition date) {
        this.dateTime = date;
        clockSettings.setDateTime(date.getDateTime());
        notifyViewUpdaters();
    }

    public void addOverlay(DateCallback overlay) {
        overlays.add(overlay);
    }

    public void notifyLiveMode(boolean explicit) {
        for (PairToggleListener listener : modeListeners) {
            listener.onPairChanged(liveMode, explicit);
        }
    }

    /**
     * Changes isNow only; the timeRunning field and the TIME_RUNNING preference are untouched.
     */
    public void setTimeRunning(boolean timeRunning) {
        isNow = timeRunning;
    }

    /**
     * Only notifies position listeners; the model's own centre is not changed.
     */
    public void setProjectionAndNotify(double projectionAz, double projectionAlt, boolean redraw) {
        notifyProjection(projectionAz, projectionAlt, redraw);
    }

    public void notifyLock() {
        for (StateListener listener : lockListeners) {
            listener.onStateChanged(objectLocked);
        }
    }

    /**
     * Lock listeners hear of the new state only when redraw is true.
     */
    public void setObjectLocked(boolean objectLocked, boolean redraw) {
        this.objectLocked = objectLocked;
        if (redraw)
            notifyLock();
    }

    /**
     * Sends the current selection, which may be null, to each selection listener.
     */
    public void notifyObjectSelected() {
        for (DataListener listener : selectionListeners) {
            listener.onDataReady(selectedObject);
        }
    }

    public void setProjectionAltNotify(double projectionAlt, boolean defer) {
        notifyProjection(getProjectionAz(), projectionAlt, defer);
    }

    /**
     * Values outside 0..2 are ignored silently; valid ones are saved through LegacyPrefs before
     * listeners are told.
     */
    public void setProjectionModeAndSave(Context context, int projectionMode) {
        if (projectionMode >= 0 && projectionMode <= 2) {
            this.projectionMode = projectionMode;
            LegacyPrefs.setProjectionType(context, projectionMode);
            applyProjectionMode();
        }
    }

    /**
     * Sends the selection, date, path flag and path type to each path listener, always with the
     * last argument set to true.
     */
    public void notifyPathListeners(boolean defer) {
        for (ViewConfigListener listener : pathListeners) {
            listener.onViewConfigured(selectedObject, dateTime, objectPath, objectPathType, defer, true);
        }
    }

    /**
     * Changes only the distance, so the cached angles stay valid.
     */
    public void setDistance(float distance) {
        this.projectionCenter.setDistance(distance);
    }

    /**
     * Object listeners run only while something is selected.
     */
    public void notifyObjectDrawn() {
        if (selectedObject != null) {
            for (UpdateListener listener : objectListeners) {
                listener.onUpdate();
            }
        }
    }

    /**
     * Hands the same Bundle to each saver's restoreState.
     */
    public void notifyStateSavers(Bundle state) {
        for (StateSaver saver : stateSavers) {
            saver.restoreState(state);
        }
    }

    public void setObjectPathRaw(boolean on, SkyViewProjection type) {
        objectPath = on;
        objectPathType = type;
    }

    /**
     * Its signature matches runObjectCommand, so the positioner field can hold that method as a
     * reference.
     */
    interface PositionUpdater {
        void performCommand(Context context, DatePosition date, CelestialObject from, CelestialObject to,
                int action, FragmentHost actionHost, int flag);
    }

    /**
     * Marker interface with no methods; noOpCallback is an empty implementation of it.
     */
    interface NoOpCallback {}
}
