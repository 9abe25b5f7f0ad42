/*
 * Turns horizontal finger drags into time steps and shows the time being chosen. onTouchEvent
 * passes touch-down, drag and touch-up to the registered TimeSliderListeners. On each drag it
 * hands them the distance, the current timeStep and a speed, keeps the DatePosition they return,
 * and redraws. While the drag lasts, onDraw shows that date, and sometimes its time, beside the
 * finger. setModelController must be called before attach, which registers with the model, sets
 * visibility from the full-screen state and reads timeStep from the default shared preferences;
 * detach undoes the registrations. A preference listener keeps timeStep current afterwards.
 */
package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SkyTimeFormatter;
import com.sollazo.mobileobservatorypro.callbacks.CheckableView;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.callbacks.PairToggleListener;
import com.sollazo.mobileobservatorypro.callbacks.ToggleListener;
import com.sollazo.mobileobservatorypro.tools.LanguageSetting;

import java.util.ArrayList;
import java.util.Objects;

public class TimeSliderView extends RelativeLayout implements CheckableView, ToggleListener, SharedPreferences.OnSharedPreferenceChangeListener, PairToggleListener
{
    /**
     * Static, so setPreferenceKey changes the key for every instance, and
     * onSharedPreferenceChanged compares against the current value.
     */
    public static String preferenceKey = "preferenceTimeSliderViewTimeStep";
    /**
     * Listeners are called in the order they were added; the same listener can be added twice.
     */
    private final ArrayList<TimeSliderListener> listeners = new ArrayList<>();
    private final float density;
    private final Paint paint;
    /**
     * downX/downY are the reference point for drag distance. They only move when a listener
     * accepts a drag, so small moves add up until one does.
     */
    private float downX;
    private float textSize;
    private float downY;
    private float touchX;
    private float touchY;
    /**
     * Time of the previous touch event, used as the divisor interval for the drag speed.
     */
    private long lastTouchTime;
    /**
     * Index into the showTimeForTimeStep flags as read in drawTime: 0 H, 1 D, 2 W, 3 M, 4 SD, 5 S;
     * any other value never shows the time line.
     */
    private int timeStep;
    private DatePositionModel modelController;
    /**
     * Last DatePosition a listener returned from onDrag; drawTime shows it.
     */
    private DatePosition selectedTime;
    private boolean dragging = false;
    private Rect bounds = new Rect();
    private boolean alwaysShow = false;

    /**
     * By default only step 0 draws the time line under the date.
     */
    private boolean showTimeForTimeStepH = true;
    private boolean showTimeForTimeStepD = false;
    private boolean showTimeForTimeStepW = false;
    private boolean showTimeForTimeStepSD = false;
    private boolean showTimeForTimeStepS = false;
    private boolean showTimeForTimeStepM = false;

    public TimeSliderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.time_slider, this);

        LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutSlider);

        float screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        float screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int screenOrientation = screenHeight < screenWidth ? -1 : screenHeight == screenWidth ? 0 : 1;

        // Converts the 50 dp label offset in drawTime to pixels.
        density = context.getResources().getDisplayMetrics().density;
        paint = new Paint();

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.RIGHT);
        // Translucent light blue, right-aligned so the label text ends at the x passed to
        // drawText.
        paint.setColor(Color.argb(150, 200, 200, 255));

        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);

        // A ViewGroup skips onDraw unless this is cleared, and drawTime runs from onDraw.
        setWillNotDraw(false);
        // Gives the first ACTION_MOVE speed a starting time even if no ACTION_DOWN came first.
        lastTouchTime = System.currentTimeMillis();
    }

    public void addListener(TimeSliderListener listener)
    {
        listeners.add(listener);
    }

    public void attach()
    {
        // Throws if setModelController was not called first.
        modelController.addTimeButtonListener(this);
        modelController.addFullScreenListener(this);
        modelController.setAutoRotate(true);
        modelController.addModeListener(this);
        onPairChanged(modelController.isLiveMode(), false);
        // Sets the starting visibility: hidden while the model is full screen.
        onToggle(modelController.isFullScreen());

        // Defaults to step 0 when the preference was never stored.
        timeStep = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt(preferenceKey, 0);
    }

    private void drawTime(Canvas canvas)
    {
        // The label shows only during a drag and only after some listener has returned a time.
        if (!dragging || selectedTime == null)
        {
            return;
        }
        SkyTimeFormatter timeFormatter = SkyTimeFormatter.getInstance(getContext(), selectedTime);

        // Date on the first line, time on the second; with a 50 px height, textSize is 20, so the
        // baselines are at 20 and 40.
        float yDate = textSize;
        float yTime = 2 * textSize;

        // The text ends 50 dp left of the finger so the finger does not cover it; at density 2 and
        // touchX 400, it ends at x 300.
        float xTime = touchX - (50 * density);

        float xDate = xTime;
        if (timeStep == 0 && showTimeForTimeStepH || timeStep == 1 && showTimeForTimeStepD || timeStep == 2 && showTimeForTimeStepW || timeStep == 4 && showTimeForTimeStepSD || timeStep == 5 && showTimeForTimeStepS || timeStep == 3 && showTimeForTimeStepM)
        {
            canvas.drawText(timeFormatter.formatTime(selectedTime.getDateTime()).toUpperCase(LanguageSetting.getLocale()), xTime, yTime, paint);
        }
        canvas.drawText(timeFormatter.formatWeekdayAndDate(selectedTime.getDateTime()), xDate, yDate, paint);
    }

    public void removeListener(TimeSliderListener listener)
    {
        // Removes only the first match; a listener added twice stays registered once.
        int i = listeners.indexOf(listener);
        if (i >= 0)
        {
            listeners.remove(i);
        }
    }

    @Override
    public void onToggle(boolean fullscreen)
    {
        // GONE rather than hidden, so the slider takes no layout space in full screen.
        setVisibility(!fullscreen);
    }

    @Override
    public void setVisibility(boolean visibility)
    {
        setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void detach()
    {
        modelController.removeTimeButtonListener(this);
        modelController.removeFullScreenListener(this);
        modelController.removeModeListener(this);
        modelController.setAutoRotate(false);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        drawTime(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Takes every touch from the inflated child views so that onTouchEvent handles the whole
        // gesture.
        return true;

    }

    @Override
    public void onPairChanged(boolean paired, boolean buddy)
    {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Objects.equals lets a null key fall through without a match.
        if (Objects.equals(key, preferenceKey))
        {
            timeStep = sharedPreferences.getInt(key, 0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Two text lines of h / 2.5 fill 80 % of the height, e.g. h = 50 gives 20 px text.
        this.textSize = h / 2.5f;
        paint.setTextSize(textSize);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        switch (action)
        {
            // A new gesture resets the reference point and the speed timer before listeners hear
            // of it.
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                downX = touchX;
                downY = touchY;
                for (TimeSliderListener listener : listeners)
                {
                    // Null listeners are skipped here, but the move and up loops call each entry
                    // without checking.
                    if (listener != null)
                    {
                        listener.onTouchDown();
                    }
                }
                lastTouchTime = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();
                dragging = true;
                // Distance since the last accepted reference point, signed: negative when dragging
                // left.
                float dx = touchX - downX;
                float maxVelocity = 10000.0f;
                // Pixels per second since the previous event, e.g. 30 px over 15 ms gives 2000. A
                // zero interval with nonzero dx gives infinity, which the next line caps at 10000.
                float v = 1000f * dx / (System.currentTimeMillis() - lastTouchTime);
                // Speed is passed without sign; direction is carried only by dx.
                v = Math.min(maxVelocity, Math.abs(v));
                lastTouchTime = System.currentTimeMillis();
                for (TimeSliderListener listener : listeners)
                {
                    // Every listener gets the same dx; if several return a time, the last one's
                    // value is kept.
                    DatePosition d = listener.onDrag(dx, timeStep, v);
                    if (d != null)
                    {
                        // Moving the reference point to the finger makes the next dx count only
                        // the movement after this accepted step.
                        downX = touchX;
                        downY = touchY;
                        selectedTime = d;
                    }
                }
                // Redraws so drawTime shows the new selectedTime.
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                for (TimeSliderListener listener : listeners)
                {
                    listener.onTouchUp(getContext());
                }
                // Clears dragging so the redraw below removes the label; selectedTime is kept.
                downX = touchX;
                downY = touchY;
                dragging = false;
                invalidate();
                break;
        }
        // Consumes every action, including ones not handled above, so the gesture stays with this
        // view.
        return true;
    }

    @Override
    public void setChecked(boolean visibility)
    {
    }

    public void setAlwaysShow(boolean alwaysShow)
    {
        this.alwaysShow = alwaysShow;
    }

    public void setModelController(DatePositionModel model)
    {
        this.modelController = model;
    }

    public void setPreferenceKey(String key)
    {
        preferenceKey = key;
    }

    public void setShowTimeForTimeStepD(boolean showTimeForTimeStepD)
    {
        this.showTimeForTimeStepD = showTimeForTimeStepD;
    }

    public void setShowTimeForTimeStepH(boolean showTimeForTimeStepH)
    {
        this.showTimeForTimeStepH = showTimeForTimeStepH;
    }

    public void setShowTimeForTimeStepM(boolean showTimeForTimeStepM)
    {
        this.showTimeForTimeStepM = showTimeForTimeStepM;
    }

    public void setShowTimeForTimeStepS(boolean showTimeForTimeStepS)
    {
        this.showTimeForTimeStepS = showTimeForTimeStepS;
    }

    public void setShowTimeForTimeStepSD(boolean showTimeForTimeStepSD)
    {
        this.showTimeForTimeStepSD = showTimeForTimeStepSD;
    }

    public void setShowTimeForTimeStepW(boolean showTimeForTimeStepW)
    {
        this.showTimeForTimeStepW = showTimeForTimeStepW;
    }

    /**
     * onDrag returns the newly selected time, or null to leave the reference point where it is so
     * the distance keeps adding up.
     */
    public interface TimeSliderListener
    {
        public DatePosition onDrag(float dx, int timeStep, float v);

        public void onTouchDown();

        public void onTouchUp(Context c);
    }
}
