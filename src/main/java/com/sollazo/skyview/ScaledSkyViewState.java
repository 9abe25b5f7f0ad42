/*
 * Sky view state on a tilted projection that recomputes the star pixel scale, label size, glow
 * radius and magnitude limit whenever the target scale is set.
 */
package com.sollazo.skyview;

import android.content.Context;

import com.sollazo.mobileobservatorypro.astronomy.TiltedProjection;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;

/**
 * Sky view state using a tilted projection. The pixel scale
 * follows the zoom scale and the target scale.
 */
public class ScaledSkyViewState extends SkyViewBase {
    public ScaledSkyViewState(Context mActivity, DatePositionModel skyState) {
        super(mActivity, skyState);
        projection = new TiltedProjection();
    }

    private void updateMagnitude() {
        double base = fovAdjusted ? starSize * cutoffFactor * 0.1 : starSize * 0.1;
        double zoom = fovAdjusted ? zoomScale : maxScale;
        // Pixel scale grows as the square root of zoom times targetScale^1.2 over 2; without FOV
        // adjustment, maxScale is used and the cutoff factor is left out.
        pixelScale = (float) (base * Math.sqrt(zoom * Math.pow(getTargetScale(), 1.2) / 2.0));
    }

    @Override
    public float computeBrightness(float magnitude) {
        return (pixelScale * (float) Math.pow(10, magnitudeSlope * magnitudeFactor * magnitude));
    }

    @Override
    public void setTargetScale(float scale) {
        super.setTargetScale(scale);
        updateMagnitude();
        this.labelSize = 14 + (scale / 4f);
        this.glowRadius = (float) (7f * Math.pow((scale / 2f), 0.5));
        this.halfSize = labelSize;
        // Solves pixelScale*10^(slope*factor*m) = 0.626 for m, the magnitude where
        // computeBrightness reaches 0.626, so updateMagnitude must run first.
        double cutoffMagnitude = Math.log10(0.626 / pixelScale) / getMagnitudeScale();
        this.magnitudeLimit = (float) cutoffMagnitude;
    }

}
