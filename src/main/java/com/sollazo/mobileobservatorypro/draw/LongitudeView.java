package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.util.AttributeSet;

import com.sollazo.mobileobservatorypro.R;

public class LongitudeView extends LonLatView {

    public LongitudeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setValueDegrees(float value) {
        float absValue;
        if (value>=0) {
            directionView.setText(R.string.DirectionE);
            sign = 1;
        } else {
            directionView.setText(R.string.DirectionW);
            sign = -1;
        }
        absValue = Math.abs(value);
        int degrees = (int)absValue;
        double remains = ((absValue - degrees) * 60.0);
        int minutes = (int)remains;
        remains = (remains - minutes) * 60;
        // Rounding without a carry can give 60 seconds.
        int seconds = (int)Math.round(remains);
        degreeView.setText(Integer.toString(degrees));
        minuteView.setText(String.format("%02d", minutes));
        secondView.setText(String.format("%02d", seconds));
    }
}
