/*
 * Computes and draws the track of one selected celestial object across the sky view. The track can
 * be sampled in several ways: at the same clock time on successive days, at a fixed offset from
 * each day's sunrise or sunset, through a single day, along its equatorial coordinates over time,
 * or for an artificial satellite over a short span. onViewConfigured and onItemChanged store the
 * object, date and path type and call rebuildPath, which dispatches to one build method. Each
 * build method writes up to 400 samples into the shared objectManager.skyPathArray and into
 * parallel label and flag arrays, sets pathPointCount and sets computed. drawPath then reads
 * projected screen points back from skyPathArray and draws segments, ticks, arrows and rotated
 * labels. The computed flag gates drawing and the getters, and a pending flag lets the model's
 * projection jump once to the first sample above the horizon.
 */
package com.sollazo.skyview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Html;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.astronomy.ArtificialSatellite2;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath;
import com.sollazo.mobileobservatorypro.astronomy.JulianDateUtil;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.astronomy.SkyEvent;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;
import com.sollazo.mobileobservatorypro.astronomy.TimeAdjuster;
import com.sollazo.mobileobservatorypro.callbacks.DataListener;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.callbacks.ItemChangeListener;
import com.sollazo.mobileobservatorypro.callbacks.PairToggleListener;
import com.sollazo.mobileobservatorypro.callbacks.SkyObjectListener;
import com.sollazo.mobileobservatorypro.callbacks.ViewConfigListener;
import com.sollazo.mobileobservatorypro.tools.GeometryUtil;
import com.sollazo.mobileobservatorypro.tools.NightLayout;

import me.drakeet.support.toast.ToastCompat;

import java.util.Objects;

import org.joda.time.DateTimeFieldType;
import org.joda.time.DurationFieldType;

/**
 * Draws object path
 */
public class ObjectPathRenderer implements ItemChangeListener, ViewConfigListener, DataListener, PairToggleListener, SkyObjectListener {
    /**
     * Half-length in pixels of each tick mark and the unit for arrow and label offsets. It is
     * static, so every instance shares it, and each constructor overwrites it with 3 dp for its
     * own density.
     */
    private static float markerSpacing;
    /**
     * Sliding window of three projected screen points (x0,y0,x1,y1,x2,y2) that drawPath shifts by
     * one point per step, so each iteration reads only one new point from skyPathArray.
     */
    private final float[] segment = new float[6];
    private final Context context;
    private final ObjectCoordinatesManager objectManager;
    /**
     * Reused target for each sample's horizontal position. Anything that must outlive the sample,
     * such as visiblePoint, is taken with copy() because the next sample overwrites it.
     */
    private final Coordinates scratchPoint = new Coordinates();
    /**
     * Colors of these paints are overwritten per segment in drawPath, so the constructor colors
     * only matter until the first draw.
     */
    private final Paint linePaint, labelPaintLarge, labelPaintMedium, labelPaintSmall, markerPaint;
    /**
     * Horizontal position of sample i at indices i*2 and i*2+1. It feeds the arc-length stop test
     * and the altitude part of the visibility flags, and it holds 400 samples, matching the label
     * arrays.
     */
    private final double[] pointCoords = new double[800]; // [az0,alt0,az1,alt1,...]
    /**
     * Per-sample HTML-capable label text, drawn as the first line at each tick. It is indexed like
     * pointCoords and rewritten by every build method.
     */
    private final String[] titles = new String[400];
    /**
     * Second label line per sample. It may be empty, which also moves the magnitude line up in
     * drawPath.
     */
    private final String[] subtitles = new String[400];
    /**
     * Per-sample magnitude text formatted to one decimal. It stays empty when the magnitude is -6
     * or lower, and for satellites also when it is 10 or higher.
     */
    private final String[] magnitudeLabels = new String[400];
    // Per-point visibility flag; selects the bright or dim colors in drawPath()
    private final boolean[] visibleFlags = new boolean[400];

    // Perpendicular offset vectors, reused per segment
    private final Coordinates offsetVec = new Coordinates();
    /**
     * Second offset vector, three tick half-lengths long, that gives the apex of the direction
     * arrow.
     */
    private final Coordinates offsetVec2 = new Coordinates();
    /**
     * Display density, used to scale stroke widths, text sizes, the 50 dp tick spacing and the
     * label line offsets.
     */
    private float density = 1.0f;
    /**
     * Label color used where the sample's visibility flag is set.
     */
    private final int brightColor = Color.argb(170, 255, 255, 255);
    /**
     * Line and tick color for samples whose visibility flag is set.
     */
    private final int normalColor = Color.argb(120, 255, 255, 255);
    /**
     * Gray used for the line, ticks and labels where the visibility flag is cleared.
     */
    private final int dimColor = Color.argb(120, 100, 100, 100);
    /**
     * First sample of the current path with positive altitude, or null when none was found. It is
     * reset to null at the start of every build method.
     */
    private Coordinates visiblePoint = new Coordinates();
    /**
     * Reference date of the current path. The sun-altitude options and the forced recompute
     * replace it with the chosen offset time.
     */
    private DatePosition dateTime;
    private float zoomLevel;
    /**
     * Sun-altitude choice dialog. It is kept so that a second dialog is not opened while one is
     * showing.
     */
    private Dialog dialog;
    private final DatePositionModel model;
    /**
     * Chooses the build method in rebuildPath and the highlight refresh in setHighlightEnabled.
     */
    private SkyViewProjection pathType;
    /**
     * The object whose path is drawn. onViewConfigured stores a copy() of the object it is given.
     */
    private CelestialObject selectedObject;
    /**
     * True once a build method has filled the arrays. Drawing, date updates, highlight refresh and
     * the path-type getters all do nothing or return null/false while it is false.
     */
    private boolean computed = false;
    private boolean showToast = false; // when true, buildSunAltitudePath shows a status toast
    private boolean pendingUpdate = false; // model projection is to be moved to the first visible path point
    /**
     * Number of samples accepted by the last build. A sample that trips a stop limit is written
     * but not counted.
     */
    private int pathPointCount;

    /**
     * Reads the display density, fetches the shared ObjectCoordinatesManager for the model's date,
     * and prepares one line paint, three text paints and one marker paint.
     */
    public ObjectPathRenderer(Context context, DatePositionModel modelData) {
        this.context = context;
        this.model = modelData;

        density = context.getResources().getDisplayMetrics().density;

        // The manager's skyPathArray is the shared store that every build method fills and
        // drawPath reads back.
        objectManager = ObjectCoordinatesManager.getInstance(context, modelData.getDateTime());

        // Starts all samples as visible, so a path whose build method never writes the flags is
        // drawn in the normal colors.
        for (int k = 0; k < 400; k++) {
            visibleFlags[k] = true;
        }

        // Initialize Rendering Primitives (Color set dynamically in drawPath)
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(1.0f * density);
        linePaint.setColor(Color.argb(120, 255, 255, 255));
        linePaint.setAntiAlias(true);

        // The three label paints give the title, subtitle and magnitude lines text sizes of 9, 8
        // and 7 dp.
        labelPaintLarge = new Paint();
        labelPaintLarge.setStyle(Paint.Style.FILL);
        labelPaintLarge.setStrokeWidth(1.0f * density);
        labelPaintLarge.setColor(Color.argb(120, 255, 255, 255));
        labelPaintLarge.setTextSize(9 * density);
        labelPaintLarge.setAntiAlias(true);

        labelPaintMedium = new Paint();
        labelPaintMedium.setStyle(Paint.Style.FILL);
        labelPaintMedium.setStrokeWidth(1.0f * density);
        labelPaintMedium.setColor(Color.argb(120, 255, 255, 255));
        labelPaintMedium.setTextSize(8 * density);
        labelPaintMedium.setAntiAlias(true);

        labelPaintSmall = new Paint();
        labelPaintSmall.setStyle(Paint.Style.FILL);
        labelPaintSmall.setStrokeWidth(1.0f * density);
        labelPaintSmall.setColor(Color.argb(120, 255, 255, 255));
        labelPaintSmall.setTextSize(7 * density);
        labelPaintSmall.setAntiAlias(true);

        // The marker paint starts at alpha 70. Ticks and arrows later get normalColor or dimColor
        // from drawPath.
        markerPaint = new Paint();
        markerPaint.setStyle(Paint.Style.FILL);
        markerPaint.setStrokeWidth(1.0f * density);
        markerPaint.setColor(Color.argb(70, 255, 255, 255));
        markerPaint.setAntiAlias(true);

        // For example, at density 2 this gives 6 px, so a tick spans 12 px across the path.
        markerSpacing = 3.0f * density;
    }

    /**
     * Runs once per request: when a move was requested and the path has a point above the horizon,
     * it passes that point's two components to the model. The flag is cleared either way, so a
     * path with no visible point drops the request.
     */
    private void applyPendingProjection() {
        if (pendingUpdate && visiblePoint != null) {
            model.setProjectionAndNotify(visiblePoint.first, visiblePoint.second, true);
        }
        pendingUpdate = false;
    }

    // Shows a dialog with quick-select sun altitude path options; does nothing while the dialog is showing
    private void updateSunAltitudePath(boolean isInitialSelection) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        // Works on a copy of dateTime, so the day stepping in the loop below does not move the
        // stored date.
        SunBody2 sun = new SunBody2();
        final DatePosition date = dateTime.copy();
        Coordinates sunEquatorial = sun.getPosition(date);
        Coordinates sunHorizontal = new Coordinates();
        CelestialMath.computePositionFromPoint(date, sunEquatorial, sunHorizontal, objectManager.getRenderer());

        // offer the options when the sun is above the horizon or when explicitly requested
        if (sunHorizontal.getAltitude() > 0.0 || isInitialSelection) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.object_path_constant_sun_altitude_dialog, null);
            TextView textViewTitle = (TextView) contentView.findViewById(R.id.textViewTitle);
            final TextView textViewCurrent = (TextView) contentView.findViewById(R.id.textViewCurrent);
            final TextView textView30MinutesSunset = (TextView) contentView.findViewById(R.id.textView30MinutesSunset);
            final TextView textView1HourSunset = (TextView) contentView.findViewById(R.id.textView1HourSunset);
            final TextView textView2HoursSunset = (TextView) contentView.findViewById(R.id.textView2HoursSunset);
            final TextView textView2HoursSunrise = (TextView) contentView.findViewById(R.id.textView2HoursSunrise);
            final TextView textView1HourSunrise = (TextView) contentView.findViewById(R.id.textView1HourSunrise);
            final TextView textView30MinutesSunrise = (TextView) contentView.findViewById(R.id.textView30MinutesSunrise);
            Button buttonCancel = (Button) contentView.findViewById(R.id.buttonCancel);

            // Uses selectedObject's display name, so an object must already be set when the dialog
            // opens.
            textViewTitle.setText(context.getString(R.string.ObjectPathSunConstantAltitudeTitle, selectedObject.getDisplayName(context)));

            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(contentView);
            new NightLayout(context, null).attachToDialog(dialog);
            dialog.setCanceledOnTouchOutside(true);
            // Canceling, by touching outside or with the cancel button, switches the object path
            // off in the model. The option handlers below use dismiss(), which does not fire this
            // listener, so picking an option keeps the path on.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    model.setObjectPathState(false, SkyViewProjection.ConstantSunAltitude, false);
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls cancel() rather than dismiss() so that the cancel listener above runs
                    // and the path state is reset.
                    dialog.cancel();
                }
            });

            // The dialog is shown before its option handlers are attached. The loop below attaches
            // them once a day with a sunrise is found.
            dialog.show();

            // The loop body reaches its break only after a date with a sunrise, so rise and set
            // events, and the handlers that capture them, all come from the same day.
            while (true) {
                final SkyEvent skyEventRise = sun.computeRiseEvent(date);
                final SkyEvent skyEventSet = sun.computeSetEvent(date);

                // skip days without a sunrise
                if (skyEventRise.isMissing()) {
                    // Steps one day ahead per try (addHours adds days); rise and set are then both
                    // taken from that later date.
                    date.addHours(1.0);
                    continue;
                }

                // The current-time option appears only on the first selection while the sun is
                // down. Its label shows the time from now to the sunset (afternoon) or the sunrise
                // (morning), with the sign dropped by Math.abs.
                if (isInitialSelection && sunHorizontal.getAltitude() < 0.0) {
                    SkyEvent skyEvent;
                    String direction;
                    if (date.getField(DateTimeFieldType.hourOfDay()) >= 12) {
                        skyEvent = sun.computeSetEvent(date);
                        direction = context.getString(R.string.AfterSunset);
                    } else {
                        skyEvent = sun.computeRiseEvent(date);
                        direction = context.getString(R.string.BeforeSunrise);
                    }
                    String elapsed = Html.fromHtml(SkyFormatter.formatHoursMinutesShort(Math.abs((float) DatePosition.fractionalDaysBetween(date, TimeAdjuster.applyOffsetTime(date, skyEvent))))).toString();
                    textViewCurrent.setText(context.getString(R.string.PathCurrent, elapsed, direction));
                    // Keeps the current time instead of a preset: the date is copied and advanced
                    // by 1.5e-05, then rebuildPath(false) takes the distance from that time to the
                    // nearest sunrise or sunset as the offset for every day.
                    textViewCurrent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();

                            final DatePosition dateNew = dateTime.copy();
                            dateNew.addHours(1.5e-05);

                            ObjectPathRenderer.this.pathType = SkyViewProjection.ConstantSunAltitude30AfterSunset;
                            ObjectPathRenderer.this.dateTime = dateNew;

                            model.updateDate(context, dateNew, false, false);

                            rebuildPath(false);
                        }
                    });
                    textViewCurrent.setVisibility(View.VISIBLE);
                } else {
                    textViewCurrent.setVisibility(View.GONE);
                }

                // Each preset shifts the captured sunset or sunrise time by a fixed amount. It
                // then stores the matching path type and date, pushes the date to the model, and
                // rebuilds without forcing, so the offset is measured again from the new date.
                textView30MinutesSunset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ObjectPathRenderer.this.dialog.dismiss();

                        final DatePosition dateNew = TimeAdjuster.applyOffsetTime(date, skyEventSet);
                        // 0.0208333 is 1/48, half of the 1/24 used for the 60-minute preset and a
                        // quarter of the 1/12 used for 120 minutes.
                        dateNew.addHours(0.02083333395421505);

                        ObjectPathRenderer.this.pathType = SkyViewProjection.ConstantSunAltitude30AfterSunset;
                        ObjectPathRenderer.this.dateTime = dateNew;

                        model.updateDate(context, dateNew, false, false);

                        rebuildPath(false);
                    }
                });

                textView1HourSunset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ObjectPathRenderer.this.dialog.dismiss();

                        final DatePosition dateNew = TimeAdjuster.applyOffsetTime(date, skyEventSet);
                        // Adds 1/24 after the captured sunset time, twice the 30-minute shift.
                        dateNew.addHours(0.0416666679084301);

                        ObjectPathRenderer.this.pathType = SkyViewProjection.ConstantSunAltitude60AfterSunset;
                        ObjectPathRenderer.this.dateTime = dateNew;

                        model.updateDate(context, dateNew, false, false);

                        rebuildPath(false);
                    }
                });

                textView2HoursSunset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ObjectPathRenderer.this.dialog.dismiss();

                        final DatePosition dateNew = TimeAdjuster.applyOffsetTime(date, skyEventSet);
                        // Adds 1/12 after the captured sunset time, the largest after-sunset
                        // shift.
                        dateNew.addHours(0.0833333358168602);

                        ObjectPathRenderer.this.pathType = SkyViewProjection.ConstantSunAltitude120AfterSunset;
                        ObjectPathRenderer.this.dateTime = dateNew;

                        model.updateDate(context, dateNew, false, false);

                        rebuildPath(false);
                    }
                });

                textView2HoursSunrise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ObjectPathRenderer.this.dialog.dismiss();

                        final DatePosition dateNew = TimeAdjuster.applyOffsetTime(date, skyEventRise);
                        // Before-sunrise presets subtract the same amounts from the sunrise time,
                        // here 1/12.
                        dateNew.addHours(-0.0833333358168602);

                        ObjectPathRenderer.this.pathType = SkyViewProjection.ConstantSunAltitude120BeforeSunrise;
                        ObjectPathRenderer.this.dateTime = dateNew;

                        model.updateDate(context, dateNew, false, false);

                        rebuildPath(false);
                    }
                });

                textView1HourSunrise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ObjectPathRenderer.this.dialog.dismiss();

                        final DatePosition dateNew = TimeAdjuster.applyOffsetTime(date, skyEventRise);
                        // Subtracts 1/24 from the sunrise time.
                        dateNew.addHours(-0.0416666679084301);

                        ObjectPathRenderer.this.pathType = SkyViewProjection.ConstantSunAltitude60BeforeSunrise;
                        ObjectPathRenderer.this.dateTime = dateNew;

                        model.updateDate(context, dateNew, false, false);

                        rebuildPath(false);
                    }
                });

                textView30MinutesSunrise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ObjectPathRenderer.this.dialog.dismiss();

                        final DatePosition dateNew = TimeAdjuster.applyOffsetTime(date, skyEventRise);
                        // Subtracts 1/48 from the sunrise time, the smallest before-sunrise shift.
                        dateNew.addHours(-0.02083333395421505);

                        ObjectPathRenderer.this.pathType = SkyViewProjection.ConstantSunAltitude30BeforeSunrise;
                        ObjectPathRenderer.this.dateTime = dateNew;

                        model.updateDate(context, dateNew, false, false);

                        rebuildPath(false);
                    }
                });

                // Leaves after one pass once the handlers are attached. Only days without a
                // sunrise repeat the loop.
                break;
            }
        } else {
            // When the sun is down and this is not the first selection, no dialog is shown. Before
            // noon the offset is measured to that day's sunrise and from noon on to its sunset,
            // then the path is built from it. An event without degrees gives an offset of 0.
            SkyEvent skyEvent;
            if (date.getField(DateTimeFieldType.hourOfDay()) >= 12) {
                skyEvent = sun.computeSetEvent(date);
            } else {
                skyEvent = sun.computeRiseEvent(date);
            }

            /* update sun path */
            buildSunAltitudePath(skyEvent.hasDegrees() ? (float) DatePosition.fractionalDaysBetween(date, TimeAdjuster.applyOffsetTime(date, skyEvent)) : 0.0F);

            // Only this branch applies the pending projection, because the dialog branch builds
            // nothing yet.
            applyPendingProjection();
        }
    }

    // Generates the azimuth/altitude path at the same time of day over successive days.
    private void buildAzAltPath() {
        // Every build resizes, allocates and clears the shared array first, so no points from a
        // previous path or path type remain.
        objectManager.skyPathArray.resize(1600);
        objectManager.skyPathArray.createAllocations();
        objectManager.skyPathArray.clearPositions();

        visiblePoint = null;

        SkyTimeFormatter skyTimeFormatter = SkyTimeFormatter.getInstance(context, dateTime);

        // Starts one day before the current date. For example, JD 2460000.75 gives baseDay 2459999
        // and fractionalDay 0.75, so the first sample is JD 2459999.75, at the same time of day as
        // dateTime.
        double baseDay = Math.floor(JulianDateUtil.getJulianDate(dateTime) - 1.0);

        double fractionalDay = JulianDateUtil.getJulianDate(dateTime) % 1.0;

        pathPointCount = 0;
        boolean reachedLimit = false;
        DatePosition curDate;
        Coordinates curSun;
        float arcAccumDeg = 0.0f;
        SolarSystemBody sun = new SunBody2();
        Coordinates sunHorizonC = new Coordinates();
        double cursorDay = baseDay;

        for (int i = 0; i < 400 && !reachedLimit; ++i) {
            // Flooring the cursor and adding back the fixed fraction keeps every sample at the
            // same time of day, even after steps of a fraction of a day.
            double curJulianDate = Math.floor(cursorDay) + fractionalDay;
            curDate = JulianDateUtil.withTime(curJulianDate, dateTime);
            // Despite the variable name, this is the selected object's position. The sun's own
            // position is computed just below for the twilight test.
            Coordinates sunEquatorial = selectedObject.getPosition(curDate);
            CelestialMath.computePositionFromPoint(curDate, sunEquatorial, scratchPoint, objectManager.getRenderer());

            curSun = sun.getPosition(curDate);
            CelestialMath.computePositionFromPoint(curDate, curSun, sunHorizonC, objectManager.getRenderer());

            // Each sample is written twice: into skyPathArray for projection and drawing, and into
            // pointCoords for the distance and visibility tests here.
            objectManager.skyPathArray.setPosition(i, (float) scratchPoint.getAzimuth(), (float) scratchPoint.getAltitude());
            pointCoords[i * 2] = scratchPoint.getAzimuth();
            pointCoords[i * 2 + 1] = scratchPoint.getAltitude();

            // Only the first sample above the horizon is kept. Later ones are ignored.
            if (visiblePoint == null) {
                if (scratchPoint.getAltitude() > 0.0) {
                    visiblePoint = scratchPoint.copy();
                }
            }

            titles[i] = skyTimeFormatter.formatDateTime(curDate.getDateTime());

            float magnitude = selectedObject.getMagnitude();
            if (magnitude > -6.0f) {
                magnitudeLabels[i] = SkyFormatter.formatNumber(magnitude, 1);
            } else {
                magnitudeLabels[i] = "";
            }

            // Scales getDurationMinutes by 180/π. A value above 2 gets a clock-time subtitle, and
            // the same value sets the step size below.
            double durationMinutes = CelestialMath.getDurationMinutes(selectedObject, curDate) * 57.29577951308232;
            if (durationMinutes > 2.0) {
                subtitles[i] = skyTimeFormatter.formatShortTime(curDate.getDateTime()).toLowerCase();
            } else {
                subtitles[i] = "";
            }

            // A point counts as observable when the object is above its altitude limit
            // and the sun is below the object's twilight limit.
            visibleFlags[i] = pointCoords[i * 2 + 1] > selectedObject.getObserverLatitude() &&
                              sunHorizonC.getAltitude() < selectedObject.getTwilightAngle();

            // Step in days, inverse to the object's motion, clamped to 1..100/24 days
            double timeF = 24.0 / (durationMinutes);
            // For example, durationMinutes 6 gives 4, raised to 24 (one day), and durationMinutes
            // 0.12 gives 200, capped at 100 (about 4.17 days). A zero value divides to infinity
            // and is capped at 100, and a negative one is raised to 24.
            if (timeF > 100.0) {
                timeF = 100.0;
            } else if (timeF < 24.0) {
                timeF = 24.0;
            }
            cursorDay = curJulianDate + (timeF / 24.0);

            // Adds the angular distance between this sample and the previous one, so the running
            // total follows the path's length on the sphere.
            if (i > 0) {
                arcAccumDeg += (float) CoordinateMath.sphericalAngularDistance(pointCoords[(i - 1) * 2], pointCoords[(i - 1) * 2 + 1], pointCoords[i * 2], pointCoords[i * 2 + 1]);
            }

            // Stops once the running distance exceeds 3.1415927 (π) or the cursor has moved more
            // than 366 days past baseDay. At most 400 samples are taken either way.
            if (arcAccumDeg > 3.1415927F || (cursorDay - baseDay) > 366.0) {
                reachedLimit = true;
            } else {
                pathPointCount++;
            }
        }

        // Uploads the finished horizontal positions so the renderer can project them to screen
        // points for drawPath.
        objectManager.skyPathArray.uploadAzAlt();

        computed = true;
    }

    // Generates the path at a fixed offset from sunrise or sunset over successive days
    private void buildSunAltitudePath(float hoursFractionality) {
        objectManager.skyPathArray.resize(1600);
        objectManager.skyPathArray.createAllocations();
        objectManager.skyPathArray.clearPositions();

        visiblePoint = null;

        // Unlike the AzAlt path, sampling starts on the current day itself rather than the day
        // before.
        double initialDay = JulianDateUtil.getJulianDate(dateTime);
        double fractionalDay = JulianDateUtil.getJulianDate(dateTime) % 1.0;

        pathPointCount = 0;

        boolean pointFlag = false;
        DatePosition cursorDateTime;

        CelestialObject sun = new SunBody2();
        SkyEvent skyEvent;
        SkyTimeFormatter skyTimeFormatter = SkyTimeFormatter.getInstance(context, dateTime);

        float arcAccumDeg = 0.0f;

        double startDay = initialDay;

        for (int i = 0; i < 400 && !pointFlag; ++i) {
            // Restores the fixed time-of-day fraction on each pass, as in the AzAlt path, before
            // looking up that day's sun event.
            startDay = Math.floor(startDay) + fractionalDay;
            cursorDateTime = JulianDateUtil.withTime(startDay, dateTime);

            // Uses the hour of dateTime, not of the cursor, so every sample uses the same kind of
            // event: sunset when the path was requested from noon on, sunrise before noon.
            if (dateTime.getField(DateTimeFieldType.hourOfDay()) >= 12) {
                skyEvent = sun.computeSetEvent(cursorDateTime);
            } else {
                skyEvent = sun.computeRiseEvent(cursorDateTime);
            }

            // A day without the event ends the path at that sample, which is not counted.
            if (skyEvent.hasDegrees()) {
                DatePosition date = TimeAdjuster.applyOffsetTime(cursorDateTime, skyEvent);
                // Each day's event time is shifted by the same offset, so every sample sits at the
                // same distance from sunrise or sunset.
                date.addHours(-hoursFractionality);
                Coordinates pesc = selectedObject.getPosition(date);
                CelestialMath.computePositionFromPoint(date, pesc, scratchPoint, objectManager.getRenderer());

                objectManager.skyPathArray.setPosition(i, (float) scratchPoint.getAzimuth(), (float) scratchPoint.getAltitude());
                pointCoords[i * 2] = scratchPoint.getAzimuth();
                pointCoords[i * 2 + 1] = scratchPoint.getAltitude();

                if (visiblePoint == null) {
                    if (scratchPoint.getAltitude() > 0.0) {
                        visiblePoint = scratchPoint.copy();
                    }
                }

                titles[i] = skyTimeFormatter.formatDateTime(date.getDateTime());

                // Here the duration value only sets the step size. The subtitle is always the
                // clock time of the shifted event.
                double durationMinutes = CelestialMath.getDurationMinutes(selectedObject, date) * 57.29577951308232;

                subtitles[i] = skyTimeFormatter.formatShortTime(date.getDateTime()).toLowerCase();

                float magnitude = selectedObject.getMagnitude();
                if (magnitude > -6.0f) {
                    magnitudeLabels[i] = SkyFormatter.formatNumber(magnitude, 1);
                } else {
                    magnitudeLabels[i] = "";
                }

                // Step in days, inverse to the object's motion, clamped to 1..100/24 days
                double timeF = 24.0 / (durationMinutes);
                if (timeF > 100.0) {
                    timeF = 100.0;
                } else if (timeF < 24.0) {
                    timeF = 24.0;
                }
                // Uses the same clamped step as the AzAlt path, from one to about 4.17 days.
                startDay += timeF / 24.0;

                if (i > 0) {
                    arcAccumDeg += (float) CoordinateMath.sphericalAngularDistance(pointCoords[(i - 1) * 2], pointCoords[(i - 1) * 2 + 1], pointCoords[i * 2], pointCoords[i * 2 + 1]);
                }

                // Same stop rule as the AzAlt path: more than 3.1415927 of accumulated distance or
                // more than 366 days past the first day.
                if (arcAccumDeg > 3.1415927F || (startDay - initialDay) > 366.0) {
                    pointFlag = true;
                } else {
                    pathPointCount++;
                }
            } else {
                pointFlag = true;
            }
        }

        objectManager.skyPathArray.uploadAzAlt();

        // The phase wording follows the same noon split that chose sunset or sunrise for the
        // samples.
        String phase;
        if (dateTime.getField(DateTimeFieldType.hourOfDay()) >= 12) {
            phase = context.getString(R.string.AfterSunset);
        } else {
            phase = context.getString(R.string.BeforeSunrise);
        }

        String hoursMinutes = Html.fromHtml(SkyFormatter.formatHoursMinutesShort(Math.abs(hoursFractionality))).toString();
        
        // The toast appears only when onItemChanged saw a date jump of more than 0.001 days. The
        // value 1 passed as duration is the library's long duration.
        if (showToast) {
            ToastCompat.makeText(context, context.getString(R.string.ObjectPathSunConstantAltitudeToast, selectedObject.getDisplayName(context), hoursMinutes, phase), 1).show();
        }

        computed = true;
    }

    // Generates the path over one day, starting twelve hours before culmination.
    private void buildDayPath() {
        objectManager.skyPathArray.resize(1600);
        objectManager.skyPathArray.createAllocations();
        objectManager.skyPathArray.clearPositions();

        visiblePoint = null;

        SkyTimeFormatter skyTimeFormatter = SkyTimeFormatter.getInstance(context, dateTime);
        DatePosition cursorDateTime = dateTime.copy();

        // minus 12 hours
        double objectHours = selectedObject.computeCulminationEvent(cursorDateTime).getDegrees();
        double decimalHours = cursorDateTime.getDecimalHour();
        objectHours -= 12.0;
        if (objectHours < -24.0) {
            objectHours = 12.0;
        } else if (objectHours < 0.0) {
            objectHours += 24.0;
        }

        // start hour lies after the current time: go back one day
        if (objectHours > decimalHours) {
            cursorDateTime.addField(DurationFieldType.days(), -1);
        }

        // create DateTime with startHour
        cursorDateTime.setField(DateTimeFieldType.hourOfDay(), (int) objectHours);

        SolarSystemBody sun = new SunBody2();
        Coordinates sunHorizonC = new Coordinates();

        pathPointCount = 0;
        // Always takes 400 samples with no distance or time limit. At 216000 ms (3.6 minutes)
        // each, they cover 1440 minutes, exactly one day.
        for (int i = 0; i < 400; ++i) {
            Coordinates pesc = selectedObject.getPosition(cursorDateTime);
            CelestialMath.computePositionFromPoint(cursorDateTime, pesc, scratchPoint, objectManager.getRenderer());

            Coordinates curSun = sun.getPosition(cursorDateTime);
            CelestialMath.computePositionFromPoint(cursorDateTime, curSun, sunHorizonC, objectManager.getRenderer());

            objectManager.skyPathArray.setPosition(i, (float) scratchPoint.getAzimuth(), (float) scratchPoint.getAltitude());
            pointCoords[i * 2] = scratchPoint.getAzimuth();
            pointCoords[i * 2 + 1] = scratchPoint.getAltitude();

            if (visiblePoint == null) {
                if (scratchPoint.getAltitude() > 0.0) {
                    visiblePoint = scratchPoint.copy();
                }
            }

            // Day-path titles are short clock times. drawPath shows no subtitle or magnitude line
            // for this path type.
            titles[i] = skyTimeFormatter.formatShortTime(cursorDateTime.getDateTime()).toLowerCase();

            float magnitude = selectedObject.getMagnitude();
            if (magnitude > -6.0f) {
                magnitudeLabels[i] = SkyFormatter.formatNumber(magnitude, 1);
            } else {
                magnitudeLabels[i] = "";
            }

            double durationMinutes = CelestialMath.getDurationMinutes(selectedObject, cursorDateTime) * 57.29577951308232;
            if (durationMinutes > 2.0) {
                subtitles[i] = skyTimeFormatter.formatShortTime(cursorDateTime.getDateTime()).toLowerCase();
            } else {
                subtitles[i] = "";
            }

            // Evaluate visibility for drawPath() coloring
            visibleFlags[i] = pointCoords[i * 2 + 1] > selectedObject.getObserverLatitude() &&
                              sunHorizonC.getAltitude() < selectedObject.getTwilightAngle();

            if (i > 0) {
                CoordinateMath.sphericalAngularDistance(pointCoords[(i - 1) * 2], pointCoords[(i - 1) * 2 + 1], pointCoords[i * 2], pointCoords[i * 2 + 1]);
            }

            pathPointCount++;

            // advance to the next sample
            cursorDateTime.addField(DurationFieldType.millis(), 216000);
        }

        objectManager.skyPathArray.uploadAzAlt();

        computed = true;
    }

    // Generates equatorial Right Ascension / Declination paths.
    private void buildRaDecPath() {
        objectManager.skyPathArray.resize(1600);
        objectManager.skyPathArray.createAllocations();
        objectManager.skyPathArray.clearPositions();

        visiblePoint = null;

        boolean pointFlag = false;

        SkyTimeFormatter skyTimeFormatter = SkyTimeFormatter.getInstance(context, dateTime);
        DatePosition newDate = dateTime.copy();
        newDate.setYearMonthDayHour(0, 0, 0, 0);

        // Starts at the Julian date of the adjusted copy minus one day.
        double initialDay = JulianDateUtil.getJulianDate(newDate) - 1.0;
        double startDay = initialDay;

        pathPointCount = 0;
        DatePosition cursorDateTime;
        float arcAccumDeg = 0.0f;
        double durationMinutes = 0.0;

        for (int i = 0; i < 400 && !pointFlag; ++i) {
            cursorDateTime = JulianDateUtil.withTime(startDay, dateTime);
            Coordinates pesc = selectedObject.getPosition(cursorDateTime);
            // This path stores equatorial coordinates, which are uploaded with uploadRaDec instead
            // of as azimuth/altitude.
            objectManager.skyPathArray.setRaDec(i, (float) pesc.getRightAscension(), (float) pesc.getDeclination());

            // The horizontal position is computed at the fixed dateTime, not at the sample time.
            // pointCoords therefore show where each past or future equatorial point lies in
            // today's sky, and the arc test measures along those positions.
            CelestialMath.computePositionFromPoint(dateTime, pesc, scratchPoint, objectManager.getRenderer());
            pointCoords[i * 2] = scratchPoint.getAzimuth();
            pointCoords[i * 2 + 1] = scratchPoint.getAltitude();

            if (visiblePoint == null) {
                if (scratchPoint.getAltitude() > 0.0) {
                    visiblePoint = scratchPoint.copy();
                }
            }

            titles[i] = skyTimeFormatter.formatDateTime(cursorDateTime.getDateTime());

            float magnitude = selectedObject.getMagnitude();
            if (magnitude > -6.0f) {
                magnitudeLabels[i] = SkyFormatter.formatNumber(magnitude, 1);
            } else {
                magnitudeLabels[i] = "";
            }

            subtitles[i] = (durationMinutes > 1.0) ? skyTimeFormatter.formatShortTime(cursorDateTime.getDateTime()).toLowerCase() : "";

            visibleFlags[i] = true; // Equatorial Ra/Dec paths ignore local observer altitude
            durationMinutes = CelestialMath.getDurationMinutes(selectedObject, cursorDateTime) * 57.29577951308232;

            subtitles[i] = (durationMinutes > 2.00) ? skyTimeFormatter.formatShortTime(cursorDateTime.getDateTime()).toLowerCase() : "";

            // Steps in hours: above 96 is capped at 96 (4 days). Between 24 and 96 it is rounded
            // down to whole days, so 48 stays 48 and 60 becomes 48. Below 1 it is raised to 1
            // hour, and from 1 up to 24 it becomes 6 hours. Exactly 24 stays one day. For example,
            // durationMinutes 0.5 gives 48 (2 days) and 10 gives 2.4, which becomes 6 hours.
            double timeF = 24.0 / (durationMinutes);
            if (timeF > 96.0) {
                timeF = 96.0;
            } else if (timeF > 24.0) {
                timeF -= timeF % 24.0;
            } else if (timeF < 1.0) {
                timeF = 1.0;
            } else if (timeF < 24.0) {
                timeF = 6.0;
            }
            startDay += timeF / 24.0;
            if (i > 0) {
                arcAccumDeg += (float) CoordinateMath.sphericalAngularDistance(pointCoords[(i - 1) * 2], pointCoords[(i - 1) * 2 + 1], pointCoords[i * 2], pointCoords[i * 2 + 1]);
            }

            // Same stop rule as the other multi-day paths: π of accumulated distance or 366 days
            // past initialDay.
            if (arcAccumDeg > 3.1415927F || (startDay - initialDay) > 366.0) {
                pointFlag = true;
            } else {
                pathPointCount++;
            }
        }

        objectManager.skyPathArray.uploadRaDec();

        computed = true;
    }

    // Generates satellite tracks in short fixed time steps.
    private void buildSatellitePath() {
        // Satellite tracks use a smaller allocation, and the loop below takes at most 100 samples.
        objectManager.skyPathArray.resize(400);
        objectManager.skyPathArray.createAllocations();
        objectManager.skyPathArray.clearPositions();

        visiblePoint = null;

        boolean pointFlag = false;

        SkyTimeFormatter skyTimeFormatter = SkyTimeFormatter.getInstance(context, dateTime);
        DatePosition newDate = dateTime.copy();
        // Sets the second of the start time to 1 and its milliseconds to 0, so sample times follow
        // the minute grid rather than the exact current second.
        newDate.getDateTime().setSecondOfMinute(1);
        newDate.getDateTime().setMillisOfSecond(0);

        // start ten minutes earlier
        double initialDay = JulianDateUtil.getJulianDate(newDate) - 0.006944444444444444;
        double startDay = initialDay;

        pathPointCount = 0;
        DatePosition cursorDateTime;
        // The cast needs an ArtificialSatellite2. rebuildPath only calls this method for objects
        // whose identifier ObjectFactory reports as a satellite.
        ArtificialSatellite2 as = (ArtificialSatellite2) selectedObject;
        float arcAccumDeg = 0.0f;

        for (int i = 0; i < 100 && !pointFlag; ++i) {
            cursorDateTime = JulianDateUtil.withTime(startDay, dateTime);

            Coordinates pesc = selectedObject.getPosition(cursorDateTime);
            objectManager.skyPathArray.setRaDec(i, (float) pesc.getRightAscension(), (float) pesc.getDeclination());
            // As in the RA/Dec path, horizontal positions are taken at the fixed dateTime, so
            // pointCoords and the arc test use today's sky for every sample.
            CelestialMath.computePositionFromPoint(dateTime, pesc, scratchPoint, objectManager.getRenderer());
            pointCoords[i * 2] = scratchPoint.getAzimuth();
            pointCoords[i * 2 + 1] = scratchPoint.getAltitude();

            if (visiblePoint == null) {
                if (scratchPoint.getAltitude() > 0.0) {
                    visiblePoint = scratchPoint.copy();
                }
            }

            titles[i] = skyTimeFormatter.formatDateTime(cursorDateTime.getDateTime());

            float magnitude = selectedObject.getMagnitude();
            // Magnitude labels for satellites are limited to the open range from -6 to 10.
            if (magnitude > -6.0f && magnitude < 10.0f) {
                magnitudeLabels[i] = SkyFormatter.formatNumber(magnitude, 1);
            } else {
                magnitudeLabels[i] = "";
            }

            CelestialMath.getDurationMinutes(selectedObject, cursorDateTime);
            subtitles[i] = skyTimeFormatter.formatTime(cursorDateTime.getDateTime());

            // Visibility comes from the satellite itself
            visibleFlags[i] = as.isVisible();

            // 15 seconds per step
            startDay += 0.00017361111111111112;

            if (i > 0) {
                arcAccumDeg += (float) CoordinateMath.sphericalAngularDistance(pointCoords[(i - 1) * 2], pointCoords[(i - 1) * 2 + 1], pointCoords[i * 2], pointCoords[i * 2 + 1]);
            }

            // The full-circle arc limit is 6.2831855. The loop's 100 samples at 15 s cover 25
            // minutes (about 0.0174 days), so within this loop only the arc limit can end the
            // track early.
            if (arcAccumDeg > 6.2831855F || (startDay - initialDay) > 0.03) {
                pointFlag = true;
            } else {
                pathPointCount++;
            }
        }

        // The track is uploaded as equatorial coordinates, matching the setRaDec calls above.
        objectManager.skyPathArray.uploadRaDec();

        computed = true;
    }

    /* Interface implementation */
    @Override
    public void onPairChanged(boolean object1Selected, boolean pairMode) {
        if (object1Selected) {
            model.setObjectPathState(false, this.model.getObjectPathType(), false);
        }
    }

    /* interface implementation */
    @Override
    public void onDataReady(CelestialObject object) {
        computed = false;
    }

    /* Interface implementation */
    @Override
    public void onItemChanged(DatePosition date, boolean update) {
        if (!computed || selectedObject == null) {
            return;
        }

        // no update if the difference is less than 0.0001 days
        if (dateTime != null && Math.abs(DatePosition.fractionalDaysBetween(dateTime, date)) < 0.0001) {
            return;
        }
        // The toast threshold is 0.001 days, 86.4 seconds, ten times the rebuild threshold.
        showToast = Math.abs(DatePosition.fractionalDaysBetween(dateTime, date)) > 0.001;

        this.dateTime = date;

        rebuildPath(false);
    }

    /* Interface implementation */
    @Override
    public void onViewConfigured(CelestialObject object, DatePosition date, boolean showing, SkyViewProjection pathType, boolean repaint, boolean pendingProjection) {
        // A projection move is requested only when the caller asks for one, the path is being
        // shown for a non-null object, and either the shown state differs from computed or the
        // path type changed.
        this.pendingUpdate = pendingProjection && (computed != showing || !Objects.equals(pathType, this.pathType)) && showing && object != null;

        if ((selectedObject == null && object == null) || !showing) {
            computed = false;
            return;
        }

        // Cleared before the rebuild, so a path type that rebuildPath does not handle leaves
        // nothing drawable.
        computed = false;

        if (repaint || selectedObject == null || !selectedObject.equals(object)
                || this.pathType == null || this.pathType != pathType
                || dateTime == null || !dateTime.equals(date)) {

        } else {
            repaint = false;
        }

        this.pathType = pathType;
        // Keeps its own copies of the date and object, so later changes by the caller do not alter
        // the path inputs.
        this.dateTime = date.copy();
        selectedObject = object.copy();

        rebuildPath(repaint);
    }

    /**
     * Refreshes the screen data in skyPathArray without resampling. Horizontal path types use
     * updateXyr and RADec uses updateRenderData with the given flag. Nothing happens before a path
     * is computed.
     */
    public void setHighlightEnabled(boolean needsRecalc) {
        if (!computed) {
            return;
        }

        switch (pathType) {
            case AzAlt:
            case ConstantSunAltitude:
            case ConstantSunAltitude30AfterSunset:
            case ConstantSunAltitude60AfterSunset:
            case ConstantSunAltitude120AfterSunset:
            case ConstantSunAltitude30BeforeSunrise:
            case ConstantSunAltitude60BeforeSunrise:
            case ConstantSunAltitude120BeforeSunrise:
            case DayPath:
                objectManager.skyPathArray.updateXyr();
                break;
            case RADec:
                objectManager.skyPathArray.updateRenderData(needsRecalc);
                break;
        }
    }

    /**
     * Runs the build method for pathType. forceRecompute only matters for the sun-offset presets,
     * where it first moves the date to the preset offset, and for ConstantSunAltitude, where it
     * marks the initial selection.
     */
    public void rebuildPath(boolean forceRecompute) {
        switch (pathType) {
            case RADec:
                // Satellites are detected by identifier and return right after their build, so no
                // pending projection move is applied for them.
                if (ObjectFactory.isArtificialSatelliteId(selectedObject.getIdentifier())) {
                    buildSatellitePath();
                    return;
                } else {
                    buildRaDecPath();
                }
                break;
            case AzAlt:
                buildAzAltPath();
                break;
            case DayPath:
                // The day path also returns before the pending projection step.
                buildDayPath();
                return;
            case ConstantSunAltitude30AfterSunset:
            case ConstantSunAltitude60AfterSunset:
            case ConstantSunAltitude120AfterSunset:
            case ConstantSunAltitude30BeforeSunrise:
            case ConstantSunAltitude60BeforeSunrise:
            case ConstantSunAltitude120BeforeSunrise: {
                // Records the chosen preset in the model before building.
                model.setObjectPathRaw(true, pathType);

                SunBody2 sun = new SunBody2();
                DatePosition date = dateTime.copy();

                Coordinates currentSun = sun.getPosition(date);
                Coordinates currentSunHorizon = new Coordinates();
                CelestialMath.computePositionFromPoint(date, currentSun, currentSunHorizon, objectManager.getRenderer());

                float altitude;

                // move to the chosen offset from sunrise or sunset and notify the model
                if (forceRecompute) {
                    SkyEvent setEvent;
                    SkyEvent riseEvent;
                    // Steps the date until its day has a sunrise, then keeps that day's rise and
                    // set events.
                    while (true) {
                        riseEvent = sun.computeRiseEvent(date);
                        setEvent = sun.computeSetEvent(date);

                        if (!riseEvent.isMissing()) {
                            break;
                        }

                        date.addHours(1.0);
                    }

                    // This first value is replaced in each of the six cases below, because this
                    // block is reached only for those six path types.
                    DatePosition newDate = TimeAdjuster.applyOffsetTime(date, setEvent);

                    switch (pathType) {
                        case ConstantSunAltitude30AfterSunset:
                            newDate = TimeAdjuster.applyOffsetTime(date, setEvent);
                            newDate.addHours(0.02083333395421505);
                            break;
                        case ConstantSunAltitude60AfterSunset:
                            newDate = TimeAdjuster.applyOffsetTime(date, setEvent);
                            newDate.addHours(0.0416666679084301);
                            break;
                        case ConstantSunAltitude120AfterSunset:
                            newDate = TimeAdjuster.applyOffsetTime(date, setEvent);
                            newDate.addHours(0.0833333358168602);
                            break;
                        case ConstantSunAltitude30BeforeSunrise:
                            newDate = TimeAdjuster.applyOffsetTime(date, riseEvent);
                            newDate.addHours(-0.02083333395421505);
                            break;
                        case ConstantSunAltitude60BeforeSunrise:
                            newDate = TimeAdjuster.applyOffsetTime(date, riseEvent);
                            newDate.addHours(-0.0416666679084301);
                            break;
                        case ConstantSunAltitude120BeforeSunrise:
                            newDate = TimeAdjuster.applyOffsetTime(date, riseEvent);
                            newDate.addHours(-0.0833333358168602);
                            break;
                    }

                    // The stored date and the model both move to the preset time, and the builder
                    // then measures the offset from that time.
                    dateTime = newDate.copy();

                    model.updateDate(context, newDate, false, false);

                    SkyEvent skyEvent;
                    // For example, with sunset at 18:40 and the 60-minute preset, newDate is
                    // 19:40. From noon on the sunset event is used, so the measured distance is
                    // 1/24, and buildSunAltitudePath applies it to every day's sunset.
                    if (newDate.getField(DateTimeFieldType.hourOfDay()) >= 12) {
                        skyEvent = sun.computeSetEvent(newDate);
                    } else {
                        skyEvent = sun.computeRiseEvent(newDate);
                    }

                    if (skyEvent.hasDegrees()) {
                        altitude = (float) DatePosition.fractionalDaysBetween(newDate, TimeAdjuster.applyOffsetTime(newDate, skyEvent));
                    } else {
                        altitude = 0.0F;
                    }
                } else {
                    // Without forcing, the offset is measured from the current date to its nearest
                    // sunrise (before noon) or sunset (from noon on), defaulting to 0 when the
                    // event has no degrees.
                    altitude = 0.0F;

                    SkyEvent skyEvent;
                    if (date.getField(DateTimeFieldType.hourOfDay()) >= 12) {
                        skyEvent = sun.computeSetEvent(date);
                    } else {
                        skyEvent = sun.computeRiseEvent(date);
                    }

                    if (skyEvent.hasDegrees()) {
                        altitude = (float) DatePosition.fractionalDaysBetween(date, TimeAdjuster.applyOffsetTime(date, skyEvent));
                    }
                }

                buildSunAltitudePath(altitude);
                break;
            }
            case ConstantSunAltitude: {
                // Opens the options dialog, or builds directly when the sun is down and this is
                // not the first selection. That method handles the pending projection itself, so
                // this case returns.
                updateSunAltitudePath(forceRecompute);
                return;
            }
            default: {
                return;
            }
        }

        // Reached only after the RA/Dec (non-satellite), AzAlt and sun-offset preset builds.
        applyPendingProjection();
    }

    public CelestialObject getSelectedObject() {
        return selectedObject;
    }

    /**
     * Returns null until a path has been computed, so callers can treat a stale path as no path.
     */
    public SkyViewProjection getPathType() {
        return computed ? pathType : null;
    }

    /**
     * True for every horizontally sampled type once computed. False for RADec and before
     * computation.
     */
    public boolean isSunPathType() {
        return computed && (pathType == SkyViewProjection.DayPath ||
                pathType == SkyViewProjection.AzAlt ||
                pathType == SkyViewProjection.ConstantSunAltitude ||
                pathType == SkyViewProjection.ConstantSunAltitude30AfterSunset ||
                pathType == SkyViewProjection.ConstantSunAltitude60AfterSunset ||
                pathType == SkyViewProjection.ConstantSunAltitude120AfterSunset ||
                pathType == SkyViewProjection.ConstantSunAltitude30BeforeSunrise ||
                pathType == SkyViewProjection.ConstantSunAltitude60BeforeSunrise ||
                pathType == SkyViewProjection.ConstantSunAltitude120BeforeSunrise);
    }

    /**
     * Object changes are handled like date changes, reusing the same thresholds and no-force
     * rebuild.
     */
    @Override
    public void onObjectChanged(DatePosition date) {
        onItemChanged(date, false);
    }

    /* Draw specific object path */
    public void drawPath(Canvas canvas, SkyViewBase viewBase) {
        // Nothing is drawn until a build method has filled the arrays and an object is set.
        if (!computed || selectedObject == null) {
            return;
        }

        // Paired with the final restore, so the canvas state is the same after drawing as before.
        canvas.save();

        // Path for the direction arrows
        Path arrowPath = new Path();
        // Screen distance walked since the last tick. Each tick resets it to zero.
        float accumDist = 0.0f;
        int markerCount = 0;

        // Each step looks at three consecutive points (two segments)
        for (int i = 0; i < pathPointCount - 2; ++i) {
            // The first step reads two points. Later steps shift the window left and read only the
            // new third point.
            if (i == 0) {
                segment[0] = objectManager.skyPathArray.getX(i);
                segment[1] = objectManager.skyPathArray.getY(i);
                segment[2] = objectManager.skyPathArray.getX(i + 1);
                segment[3] = objectManager.skyPathArray.getY(i + 1);
            } else {
                segment[0] = segment[2];
                segment[1] = segment[3];
                segment[2] = segment[4];
                segment[3] = segment[5];
            }
            segment[4] = objectManager.skyPathArray.getX(i + 2);
            segment[5] = objectManager.skyPathArray.getY(i + 2);

            // Adds this segment's pixel length to the distance carried since the last tick.
            float segmentDist = (float) (accumDist + Math.sqrt((segment[2] - segment[0]) * (segment[2] - segment[0])
                    + (segment[3] - segment[1]) * (segment[3] - segment[1])));

            // A segment is drawn when skyPathArray reports a positive visibility for either
            // endpoint. The color choice inside comes separately from visibleFlags.
            if (objectManager.skyPathArray.getVisibility(i) > 0.0F || objectManager.skyPathArray.getVisibility(i + 1) > 0.0F) {
                // Dim the line where observing conditions are bad
                linePaint.setColor(visibleFlags[i] ? normalColor : dimColor);

                // Draw the segment
                canvas.drawLine(segment[0], segment[1], segment[2], segment[3], linePaint);

                // Every 50 dp of path draw a tick mark with labels
                if (segmentDist > (50.0f * density)) {
                    // Label colors reflect the visibility
                    if (visibleFlags[i]) {
                        // Labels use the brighter alpha 170 and ticks the alpha 120 white for
                        // samples with the visibility flag set.
                        labelPaintLarge.setColor(brightColor);
                        labelPaintMedium.setColor(brightColor);
                        labelPaintSmall.setColor(brightColor);
                        markerPaint.setColor(normalColor);
                    } else {
                        // Samples without the flag get gray for all labels and the tick.
                        labelPaintLarge.setColor(dimColor);
                        labelPaintMedium.setColor(dimColor);
                        labelPaintSmall.setColor(dimColor);
                        markerPaint.setColor(dimColor);
                    }

                    // Tick mark perpendicular to the path
                    GeometryUtil.setLeftNormal(segment[0], segment[1], segment[2], segment[3], offsetVec, markerSpacing);
                    // The tick is centred on the segment's start point and extends markerSpacing
                    // to each side along offsetVec.
                    canvas.drawLine(segment[0] - (float) offsetVec.first, segment[1] - (float) offsetVec.second,
                            segment[0] + (float) offsetVec.first, segment[1] + (float) offsetVec.second, markerPaint);

                    // Every fourth tick gets a direction arrow
                    if ((markerCount % 4) == 0) {
                        // The arrow is a triangle whose base is the tick itself and whose apex is
                        // offsetVec2, three tick half-lengths from the segment start.
                        GeometryUtil.setRightNormal(segment[0], segment[1], segment[2], segment[3], offsetVec2, 3 * markerSpacing);

                        arrowPath.reset();
                        arrowPath.moveTo(segment[0] + (float) offsetVec2.first, segment[1] + (float) offsetVec2.second);
                        arrowPath.lineTo(segment[0] - (float) offsetVec.first, segment[1] - (float) offsetVec.second);
                        arrowPath.lineTo(segment[0] + (float) offsetVec.first, segment[1] + (float) offsetVec.second);
                        arrowPath.close();

                        canvas.drawPath(arrowPath, markerPaint);
                    }

                    // Rotate the labels along the segment
                    canvas.save();
                    // Converts the direction of offsetVec, scaled by 1/markerSpacing, into degrees
                    // with 180/π. The labels are rotated to run along the tick.
                    double angleDeg = GeometryUtil.angle(offsetVec.first / markerSpacing, offsetVec.second / markerSpacing) * 57.29577951308232;

                    float multiplier;
                    
                    // Text anchoring from the path's turning direction or from the screen side
                    if (model.getProjectionMode() == 1) {
                        if (i > 0 && GeometryUtil.orientation(segment[0], segment[1], segment[2], segment[3], segment[4], segment[5]) > 0.0) {
                            labelPaintLarge.setTextAlign(Paint.Align.LEFT);
                            labelPaintMedium.setTextAlign(Paint.Align.LEFT);
                            labelPaintSmall.setTextAlign(Paint.Align.LEFT);
                            multiplier = 1.5f;
                        } else {
                            labelPaintLarge.setTextAlign(Paint.Align.RIGHT);
                            labelPaintMedium.setTextAlign(Paint.Align.RIGHT);
                            labelPaintSmall.setTextAlign(Paint.Align.RIGHT);
                            multiplier = -1.5f;
                        }
                        // Angles beyond ±90 degrees are turned by 180 so the text is not drawn
                        // upside down. The alignment is swapped to match the reversed reading
                        // direction.
                        if (angleDeg > 90.0) {
                            angleDeg -= 180.0;
                            if (labelPaintLarge.getTextAlign() == Paint.Align.LEFT) {
                                labelPaintLarge.setTextAlign(Paint.Align.RIGHT);
                                labelPaintMedium.setTextAlign(Paint.Align.RIGHT);
                                labelPaintSmall.setTextAlign(Paint.Align.RIGHT);
                            } else {
                                labelPaintLarge.setTextAlign(Paint.Align.LEFT);
                                labelPaintMedium.setTextAlign(Paint.Align.LEFT);
                                labelPaintSmall.setTextAlign(Paint.Align.LEFT);
                            }
                        } else if (angleDeg < -90.0) {
                            angleDeg += 180.0;
                            if (labelPaintLarge.getTextAlign() == Paint.Align.LEFT) {
                                labelPaintLarge.setTextAlign(Paint.Align.RIGHT);
                                labelPaintMedium.setTextAlign(Paint.Align.RIGHT);
                                labelPaintSmall.setTextAlign(Paint.Align.RIGHT);
                            } else {
                                labelPaintLarge.setTextAlign(Paint.Align.LEFT);
                                labelPaintMedium.setTextAlign(Paint.Align.LEFT);
                                labelPaintSmall.setTextAlign(Paint.Align.LEFT);
                            }
                        }
                    } else {
                        // In other projection modes, the side depends on whether the segment start
                        // lies in the left or right half of the view. For example, at 120 degrees
                        // on the left half the angle becomes -60, the text is left-aligned and the
                        // multiplier is -1.5.
                        if (angleDeg > 90.0) {
                            angleDeg -= 180.0;
                            if (segment[0] < (viewBase.getViewWidth() / 2)) {
                                labelPaintLarge.setTextAlign(Paint.Align.LEFT);
                                labelPaintMedium.setTextAlign(Paint.Align.LEFT);
                                labelPaintSmall.setTextAlign(Paint.Align.LEFT);
                                multiplier = -1.5f;
                            } else {
                                labelPaintLarge.setTextAlign(Paint.Align.RIGHT);
                                labelPaintMedium.setTextAlign(Paint.Align.RIGHT);
                                labelPaintSmall.setTextAlign(Paint.Align.RIGHT);
                                multiplier = 1.5f;
                            }
                        } else if (angleDeg < -90.0) {
                            angleDeg += 180.0;
                            if (segment[0] < (viewBase.getViewWidth() / 2)) {
                                labelPaintLarge.setTextAlign(Paint.Align.LEFT);
                                labelPaintMedium.setTextAlign(Paint.Align.LEFT);
                                labelPaintSmall.setTextAlign(Paint.Align.LEFT);
                                multiplier = -1.5f;
                            } else {
                                labelPaintLarge.setTextAlign(Paint.Align.RIGHT);
                                labelPaintMedium.setTextAlign(Paint.Align.RIGHT);
                                labelPaintSmall.setTextAlign(Paint.Align.RIGHT);
                                multiplier = 1.5f;
                            }
                        } else {
                            if (segment[0] < (viewBase.getViewWidth() / 2)) {
                                labelPaintLarge.setTextAlign(Paint.Align.LEFT);
                                labelPaintMedium.setTextAlign(Paint.Align.LEFT);
                                labelPaintSmall.setTextAlign(Paint.Align.LEFT);
                                multiplier = 1.5f;
                            } else {
                                labelPaintLarge.setTextAlign(Paint.Align.RIGHT);
                                labelPaintMedium.setTextAlign(Paint.Align.RIGHT);
                                labelPaintSmall.setTextAlign(Paint.Align.RIGHT);
                                multiplier = -1.5f;
                            }
                        }
                    }

                    // Rotates about the label anchor, so the title, subtitle and magnitude lines
                    // below all turn together around the same point.
                    canvas.rotate((float) angleDeg,
                            segment[0] + (float) offsetVec.first * multiplier,
                            segment[1] + (float) offsetVec.second * multiplier);

                    // The label text may contain HTML. It is parsed by Html.fromHtml and drawn as
                    // plain text, so any styling spans are dropped.
                    CharSequence title = new SpannableString(Html.fromHtml(titles[i]));
                    canvas.drawText(title.toString(),
                            segment[0] + (float) offsetVec.first * multiplier,
                            segment[1] + (float) offsetVec.second * multiplier, labelPaintLarge);

                    // Subtitle one line below the title
                    if (pathType != SkyViewProjection.DayPath) {
                        CharSequence subtitle = new SpannableString(Html.fromHtml(subtitles[i]));
                        // The subtitle sits 9 dp below the title's baseline, the same as the
                        // title's 9 dp text size.
                        canvas.drawText(subtitle.toString(),
                                segment[0] + (float) offsetVec.first * multiplier,
                                segment[1] + (float) offsetVec.second * multiplier + 9 * density, labelPaintMedium);
                    }

                    // Magnitudes are shown only on every second drawn tick. They sit 18 dp down
                    // below a subtitle, or take the subtitle's 9 dp slot when the subtitle is
                    // empty.
                    if ((markerCount % 2) == 0 && pathType != SkyViewProjection.DayPath) {
                        float magnitudeOffset = subtitles[i].length() > 0 ? 18.0f : 9.0f;

                        CharSequence magnitude = new SpannableString(Html.fromHtml(magnitudeLabels[i]));
                        canvas.drawText(magnitude.toString(),
                                segment[0] + (float) offsetVec.first * multiplier,
                                segment[1] + (float) offsetVec.second * multiplier + magnitudeOffset * density, labelPaintSmall);
                    }
                    // Undoes this tick's rotation before the next segment is drawn.
                    canvas.restore();

                    // Counts only drawn ticks, so the arrow cadence (every fourth) and the
                    // magnitude cadence (every second) skip hidden segments.
                    markerCount++;
                }
            }

            // For example, at density 2 the threshold is 100 px. Segments of 40, 40 and 30 px
            // carry 40, then 80, then 110, so the tick falls on the third segment and the carry
            // restarts at 0. The carry also grows across segments that were not drawn.
            accumDist = segmentDist > (50.0f * density) ? 0.0f : segmentDist;
        }

        // Matches the save taken at the start of drawPath.
        canvas.restore();
    }

    /**
     * Stores the given value in zoomLevel and changes nothing else.
     */
    public void setAltitude(float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }
}
