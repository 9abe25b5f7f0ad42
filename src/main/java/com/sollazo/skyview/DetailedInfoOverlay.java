package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;

/**
 * Info overlay variant that uses half-size text and
 * only draws the header line.
 */
public class DetailedInfoOverlay extends InfoOverlay {

    public DetailedInfoOverlay(Context context, DatePositionModel skyState) {
        super(context, skyState);
        // Half the normal info text size, so the header fits in a small overlay.
        paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.SkyViewTextInformation)
                * 0.5f);
        // Forced on regardless of the stored preference, and the empty preference listener below
        // keeps it on.
        showDisplayInfo = true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Do nothing
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        // Do nothing if information display is not enabled
        if (!showDisplayInfo) return;
        // Starts near the top; advanceTextY adds one spaced line before the header is drawn.
        textY = 4f;
        // Indents by a tenth of the canvas width instead of the fixed base margin.
        marginX = canvas.getWidth() * 0.1f;
        paint.setTextAlign(Paint.Align.LEFT);
        drawHeader(canvas);
    }
}
