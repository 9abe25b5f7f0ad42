package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.DescriptionFormatter;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.callbacks.InfoVisibilityListener;
import com.sollazo.mobileobservatorypro.callbacks.ToggleListener;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Objects;

/**
 * This custom drawing class does all the work to
 * render the label information about the items
 * drawn on this astronomy image.
 */
public class InfoOverlay
        implements ToggleListener, InfoVisibilityListener, SharedPreferences.OnSharedPreferenceChangeListener {
    private final String[] directionNames; // name array. Hold compass names

    private SkyTimeFormatter formatter;
    /**
     * Holds the formatted time
     */
    private String timeText;
    /**
     * Holds the formatted date
     */
    private String dateText;

    private DatePosition selectedObject;
    private float siderealTime, sunAltitude, sunAzimuth;
    final Paint paint = new Paint();

    /**
     * The local context
     */
    private final Context appContext;
    /**
     * Controls whether or not the header line is shown.
     */
    private boolean showInfoLine;
    /**
     * Controls whether or not we should show the
     * FOV text.
     */
    private boolean showFov = true;
    boolean showDisplayInfo;
    /**
     * Stores the default left and right margin.
     */
    private float defaultMargin = 4;
    /**
     * The vertical text position, advanced
     * for each drawn line.
     */
    float textY = 0;
    /**
     * Holds the distance between the text lines
     */
    private final float lineSpacing;
    /**
     * The state of the sky view.
     */
    private DatePositionModel skyState;
    /**
     * Used to set margins
     */
    float marginX = defaultMargin;
    /**
     * Additional locality information displayed in a second line of text
     */
    private String extraText = "";
    /**
     * Responsible for holding the text contents of the line prior to drawing
     */
    private final StringBuilder textBuilder = new StringBuilder();

    /**
     * When set, only the header line is drawn, starting at the top.
     */
    private boolean compactMode = false;

    Coordinates coordinates = new Coordinates();
    private final SharedPreferences prefs;

    public InfoOverlay(Context context, DatePositionModel skyState) {
        this.appContext = context;
        this.skyState = skyState;
        // Responsible for formatting the time so as to insert it in a text line
        formatter = SkyTimeFormatter.getInstance(context, skyState.getDateTime());
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(this);
        // Whether or not we should display the information lines
        showDisplayInfo = prefs.getBoolean("preferenceShowDisplayInformation", true);
        // configure the brush used for drawing the text information
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setColor(Color.argb(150, 200, 200, 200));
        paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.SkyViewTextInformation));
        lineSpacing = paint.getTextSize();
        compactMode = false;
        // Initialize the direction names
        directionNames = new String[] {
                context.getString(R.string.DirectionN), context.getString(R.string.DirectionNE),
                context.getString(R.string.DirectionE),  context.getString(R.string.DirectionSE),
                context.getString(R.string.DirectionS), context.getString(R.string.DirectionSW),
                context.getString(R.string.DirectionW), context.getString(R.string.DirectionNW)
        };
        // Compute text labels
        siderealLabel = context.getString(R.string.SiderialTime);
        azimuthLabel = context.getString(R.string.AzimuthAbbrev) + "=";
        altitudeLabel = context.getString(R.string.AltitudeAbbrev) + "=";
    }

    public static void enableDisplayInfo(SharedPreferences.Editor editor) {
        editor.putBoolean("preferenceShowDisplayInformation", true);
    }
    private final String altitudeLabel;
    private final String azimuthLabel;

    private void drawAzAlt(Canvas canvas) {
        int azimuth = (int) (skyState.getCenterAz() * 57.2957763671875);
        int altitude = (int) (skyState.getProjectionAltRadians() * 57.2957763671875);
        // Rounds to the nearest of eight 45° sectors, e.g. 340° gives (362 / 45) % 8 = 0.
        int index = ((int) (azimuth + 22.5) / 45) % 8;
        // Now compose the text string
        textBuilder.delete(0, textBuilder.length());
        textBuilder.append(azimuthLabel).append(azimuth).append("° ")
                   .append(altitudeLabel).append(altitude).append("° ");
        textBuilder.append(directionNames[index]);
        canvas.drawText(textBuilder.toString(), marginX, advanceTextY(), paint);
    }

    private void drawFov(Canvas canvas) {
        if (!showFov) return;
        float[] fov = skyState.getPositionArray();
        textBuilder.delete(0, textBuilder.length());
        textBuilder.append("FOV ");
        SkyFormatter.appendArcDegrees(textBuilder, fov[0], 1);
        textBuilder.append(" x ");
        SkyFormatter.appendArcDegrees(textBuilder, fov[1], 1);
        canvas.drawText(textBuilder.toString(), marginX, advanceTextY(), paint);
    }

    private void drawCoordinates(Canvas canvas) {
        this.skyState.computeObjectPosition(coordinates, selectedObject);
        // Clear and prepare the buffer, then append the information
        textBuilder.delete(0, textBuilder.length());
        SkyFormatter.appendRaDec(textBuilder, coordinates);
        canvas.drawText(textBuilder.toString(), marginX, advanceTextY(), paint);
    }

    private final String siderealLabel;
    private void drawSiderealTime(Canvas canvas) {
        // First compose the string containing the time
        textBuilder.delete(0, textBuilder.length());
        textBuilder.append(siderealLabel).append(" ");
        // The sidereal value is divided by 15 and then turned into degrees before formatting as a
        // time.
        SkyFormatter.appendTime(textBuilder, Math.toDegrees(siderealTime / 15.0), true);
        canvas.drawText(textBuilder.toString(), marginX, advanceTextY(), paint);
    }

    private void drawSunAngles(Canvas canvas) {
        int azimuth = (int) (sunAzimuth * 57.295776f);
        int altitude = (int) (sunAltitude * 57.295776f);
        // Same eight-sector lookup as the view direction; a negative azimuth gives a negative
        // index.
        int index = ((int) (azimuth + 22.5) / 45) % 8;
        // Now compose the text string
        textBuilder.delete(0, textBuilder.length());
        textBuilder.append(appContext.getString(R.string.Sun) + " ");
        textBuilder.append(azimuthLabel).append(azimuth).append("° ")
                   .append(altitudeLabel).append(altitude).append("° ");
        textBuilder.append(directionNames[index]);
        canvas.drawText(textBuilder.toString(), marginX, advanceTextY(), paint);
    }

    private void drawCustomText(Canvas canvas) {
        // The extra line is only drawn, and only takes a line, when text is present.
        if (extraText.length() > 0)
            canvas.drawText(extraText, marginX, advanceTextY(), paint);
    }

    private float advanceTextY() {
        // Each line advances 1.2 line heights before drawing, so textY is the baseline of the line
        // just drawn.
        textY += lineSpacing * 1.2f;
        return textY;
    }

    public static void readPreferences(ObjectInputStream ois, SharedPreferences.Editor editor,
                                       int id, int version) throws IOException {
        // Reads a single boolean, in the same order writePreferences writes it; id and version are
        // unused.
        editor.putBoolean("preferenceShowDisplayInformation", ois.readBoolean());
    }

    public static void writePreferences( ObjectOutputStream oos, SharedPreferences prefs ) throws IOException {
        oos.writeBoolean(prefs.getBoolean("preferenceShowDisplayInformation", true));
    }

    /**
     * This method formats the text as a series of text
     * rows drawn onto the canvas instance passed in.
     *
     * @param canvas the canvas to draw on.
     */
    public void drawOverlay(Canvas canvas) {
        // Do nothing if information display is not enabled
        if (!showDisplayInfo) return;
        // Compact mode starts at the top; otherwise the block is placed so its last line ends near
        // the view's bottom (the clip's: a software canvas is as high as the whole window).
        if (compactMode) {
            textY = defaultMargin;
        } else {
            int bottom = canvas.getClipBounds().bottom;
            // Reserves one more line when extra text will be drawn (8 instead of 7 line steps).
            textY = (extraText.length() > 0) ? bottom - lineSpacing * 8 * 1.2f : bottom - lineSpacing * 7 * 1.2f;
        }
        // Resets the margin that a subclass may have changed.
        marginX = 4; // Alignment.
        paint.setTextAlign(Paint.Align.LEFT);
        drawHeader(canvas);
        // The order of these calls sets the order of the lines from top to bottom.
        if (!compactMode) {
            drawSiderealTime(canvas);
            drawCoordinates(canvas);
            drawAzAlt(canvas);
            drawFov(canvas);
            drawSunAngles(canvas);
            drawCustomText(canvas);
        }
    }

    /**
     * Shows or hides the header line.
     *
     * @param visible a flag that reports this
     */
    @Override
    public void onToggle(boolean visible) {
        // The full screen state passed in attach toggles the header.
        showInfoLine = visible;
    }

    /**
     * Draws the text header and allows this section
     * to be overridden.
     *
     * @param canvas the canvas instance that we are
     *               drawing to.
     */
    void drawHeader(Canvas canvas) {
        // Display the title area if visible or if it is in compact layout mode.
        if (showInfoLine || compactMode) {
            // Display the date and time
            textBuilder.delete(0, textBuilder.length());
            // Both are null until updateSelection runs.
            textBuilder.append(dateText).append("  ").append(timeText);
            canvas.drawText(textBuilder.toString(), marginX, advanceTextY(), paint);
        }
    }

    public void updateSelection(Context context, DatePosition pos, float azimuth, float altitude) {
        // Do nothing if no changes have been made. Otherwise, compute
        // the information for display
        if (this.selectedObject == null || !this.selectedObject.equals(pos)) {
            this.selectedObject = pos.copy();
            // The azimuth and altitude given here are shown as the sun's angles.
            this.sunAzimuth = azimuth;
            this.sunAltitude = altitude;
            this.siderealTime = (float) CelestialMath.getLocalSiderealTime(pos);
            this.timeText = formatter.formatTime(pos.getDateTime());
            this.dateText = formatter.formatDateOnly(pos.getDateTime());
            this.extraText = DescriptionFormatter.describe(context, azimuth, altitude);
        }
    }

    public void attach() {
        skyState.addFullScreenListener(this);
        skyState.addProjectionListener(this);
        // Applies the current state at once so the overlay does not wait for the first callback.
        this.setProjectionMode(skyState.getProjectionMode());
        this.onToggle(skyState.isFullScreen());
    }

    @Override
    public void setProjectionMode(int projectionMode) {
        // Ignore
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reacts to this one key only; other preference changes are ignored.
        if (Objects.equals(key, "preferenceShowDisplayInformation"))
            showDisplayInfo = prefs.getBoolean("preferenceShowDisplayInformation", true);
    }

    /**
     * A flag that tells this shape
     * whether the FOV should be visible
     * or hidden.
     *
     * @param visible the flag value
     * @return this instance
     */
    public InfoOverlay setFovVisible(boolean visible) {
        this.showFov = visible;
        return this;
    }

    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }

    /**
     * Sets a flag on the info overlay indicating
     * whether or not it should draw.
     *
     * @param showInformation the flag to draw
     */
    public void setDisplayEnabled(boolean showInformation) {
        // Can only enable drawing when the stored preference is also on.
        this.showDisplayInfo = showInformation && prefs.getBoolean("preferenceShowDisplayInformation", true);
    }

    public void detach() {
        // Must pair with attach so the model drops its listener references.
        skyState.removeFullScreenListener(this);
        skyState.removeProjectionListener(this);
    }
}
