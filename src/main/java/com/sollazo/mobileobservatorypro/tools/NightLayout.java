/*
 * Full-size overlay that tints everything beneath it by drawing a red fill with multiply blending,
 * shown only while the boolean NIGHTLAYOUT_PREFERENCE is true. It returns false from every touch
 * hook, so touches pass to the views below. Visibility follows the preference once at attach time
 * and, between startListening and stopListening, on every preference change; the static Companion
 * reads the same flag without needing a view.
 */
package com.sollazo.mobileobservatorypro.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatorypro.R;

public final class NightLayout extends LinearLayout
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final Companion Companion = new Companion();
    private Paint paint;
    private boolean nightEnabled;
    private final SharedPreferences preferences;

    public NightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.night_layout, this);

        // Flag 1 is Paint.ANTI_ALIAS_FLAG; MULTIPLY combines each pixel under the overlay with the
        // paint color, so white content takes on that color and black stays black.
        paint = new Paint(1);
        paint.setColor(getResources().getColor(R.color.red));
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        // LinearLayout skips onDraw by default; without this line the tint is never painted.
        setWillNotDraw(false);

        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        preferences = sharedPreference;
    }

    public final void attachToDialog(Dialog dialog) {
        // Sets visibility from the current preference before the overlay is added.
        onSharedPreferenceChanged(preferences, "");
        // -1 is MATCH_PARENT for both width and height, so the overlay covers the whole content
        // area.
        LayoutParams cover = new LayoutParams(-1, -1);
        // A dialog sets its content when it is first shown: the overlay goes over that content then.
        if (dialog.isShowing()) {
            dialog.addContentView(this, cover);
        } else {
            dialog.setOnShowListener(shown -> {
                // The parent check stops a second add when the dialog is shown again.
                if (getParent() == null) dialog.addContentView(this, cover);
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    public final android.graphics.Paint getPaint() {
        return paint;
    }

    public final void setPaint(android.graphics.Paint paint) {
        this.paint = paint;
    }

    @Override
    public void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPaint(paint);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * The key is ignored, so any change in these preferences re-reads the flag.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        nightEnabled = sharedPreferences.getBoolean("NIGHTLAYOUT_PREFERENCE", false);
        setVisibility(nightEnabled ? VISIBLE : GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public final void startListening() {
        preferences.registerOnSharedPreferenceChangeListener(this);
        // Re-reads right away so that a change made while not listening is picked up.
        onSharedPreferenceChanged(preferences, "");
    }

    public final void stopListening() {
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    public static final class Companion {
        private Companion() {
        }

        public final boolean isEnabled(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("NIGHTLAYOUT_PREFERENCE", false);
        }
    }
}
