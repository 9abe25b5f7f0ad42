package com.sollazo.mobileobservatorypro.draw;

import android.content.Context;
import android.util.AttributeSet;

import com.sollazo.mobileobservatorypro.R;

public class LatitudeView extends LonLatView {

    public LatitudeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setValueDegrees(float value) {
        float absValue;
        if (value>=0) {
            directionView.setText(R.string.DirectionN);
            sign = 1;
        } else {
            directionView.setText(R.string.DirectionS);
            sign = -1;
        }
        absValue = Math.abs(value);
        int degrees = (int)absValue;
        double remains = ((absValue - degrees) * 60.0);
        int minutes = (int)remains;
        remains = (remains - minutes) * 60;
        // Rounding can yield 60 seconds, because no carry into minutes is done.
        int seconds = (int)Math.round(remains);
        degreeView.setText(Integer.toString(degrees));
        minuteView.setText(String.format("%02d", minutes));
        secondView.setText(String.format("%02d", seconds));
    }
}
