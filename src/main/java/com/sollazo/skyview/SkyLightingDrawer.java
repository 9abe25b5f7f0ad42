/*
 * Lights a landscape mesh. Setup builds the shared lon/lat grid, sizes per-vertex arrays and
 * allocations to vertexCount, and binds them to the script. drawLighting projects the texture
 * coordinates, and copyBuffers moves the kernel output into the mesh arrays. updateBrightness
 * feeds those vertices back to the script and totals its per-vertex brightness sums and counts.
 * setSunVector derives an RGB light from the Sun's altitude, which applyLighting turns into a
 * multiplying colour filter.
 */
package com.sollazo.skyview;

import static java.lang.Math.max;
import static java.lang.Math.min;

import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.os.Parcel;
import android.os.Parcelable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;

import com.sollazo.mobileobservatorypro.ImageFilterScript;
import com.sollazo.mobileobservatorypro.geometry.Vector3D;
import com.sollazo.mobileobservatorypro.atmosphere.AtmosphereParams;

public final class SkyLightingDrawer extends SkyGridDrawer implements Parcelable {
    public static final LightingCreator CREATOR = new LightingCreator();

    /**
     * Restores only the bitmap; buffers and the grid come from setupWithBitmap.
     */
    protected SkyLightingDrawer(Parcel in) {
        super();
        bitmap = (Bitmap) in.readParcelable(Bitmap.class.getClassLoader());
    }

    public SkyLightingDrawer() {
    }

    /**
     * Each allocation holds one element per vertex; the sum and counter ones are filled by
     * computeBrightness and read back into the matching arrays.
     */
    public Allocation allocBrightnessSum;
    public Allocation allocBrightnessCounter;
    public Allocation allocProjectedDataLandscape;
    public float[] brightnessSumArray;
    public float[] brightnessCounterArray;
    public Allocation light;

    @Override
    protected void setupWithBitmap(Bitmap bmp, int cols, int rows, int points, float xScale, float yScale, RenderScript rs, ImageFilterScript renderScript) {
        super.setupWithBitmap(bmp, cols, rows, points, xScale, yScale, rs, renderScript);
        // Builds the grid before the allocations because buildGrid only needs the buffers created
        // by super.
        buildGrid();
        // Arrays match the allocation sizes, which copyTo needs.
        brightnessSumArray = new float[vertexCount];
        brightnessCounterArray = new float[vertexCount];
        light = Allocation.createSized(rs, Element.F32_4(rs), vertexCount);
        allocProjectedDataLandscape = Allocation.createSized(rs, Element.F32_2(rs), vertexCount);
        allocBrightnessSum = Allocation.createSized(rs, Element.F32(rs), vertexCount);
        allocBrightnessCounter = Allocation.createSized(rs, Element.F32(rs), vertexCount);
        renderScript.bindBrightnessSum(allocBrightnessSum);
        renderScript.bindBrightnessCounter(allocBrightnessCounter);
        renderScript.bindProjectedDataLandscape(allocProjectedDataLandscape);
        // Lighting kernel output goes to indicesOut, which copyBuffers copies into meshColors.
        renderScript.bindLightingOutput(indicesOut);
        setAlpha(255);
        // A null transfer mode restores normal source-over drawing, unlike the glow drawer's ADD.
        paint.setXfermode(null);
    }

    public final void applyLighting(SkyViewBase skyViewBase, boolean doLighting) {
        // The previous colour filter stays in place when lighting is off, the view is null or body
        // is null.
        if (!doLighting || skyViewBase == null || body == null) {
            return;
        }
        double exposure = skyViewBase.getExposure();
        // Multiplies each channel by the colour derived from body and exposure, and adds nothing.
        LightingColorFilter lightingColorFilter = new LightingColorFilter(AtmosphereParams.colorOf(body, exposure), 0);
        paint.setColorFilter(lightingColorFilter);
    }

    /**
     * Sets the light the landscape is lit with from the Sun's direction: sunlight on level ground,
     * reddened by the air, plus the sky's light, which fades by about one magnitude per degree of
     * solar depression in twilight. applyLighting turns it into the colour filter.
     */
    public final void setSunVector(Vector3D sun) {
        double altitude = sun.getAltitude();
        double mass = AtmosphereParams.airMass(altitude);
        // Altitude is in radians; below the horizon the sine is negative, so the direct term is
        // clamped to 0.
        double direct = 25.0 * Math.max(0.0, Math.sin(altitude));
        // At a depression of 6° the sky term is 2.5·10^(0.4·−6) = 2.5·10^−2.4 ≈ 0.01.
        double sky = altitude >= 0 ? 2.5 : 2.5 * Math.pow(10.0, 0.4 * Math.toDegrees(altitude));
        // Extinction coefficients rise from 0.14 to 0.40, so the third channel loses most with air
        // mass. The sky term is weighted 0.8, 0.9 and 1.
        setBody(new Vector3D(direct * Math.exp(-0.14 * mass) + sky * 0.8,
                direct * Math.exp(-0.24 * mass) + sky * 0.9,
                direct * Math.exp(-0.40 * mass) + sky));
    }

    public final void updateBrightness(SkyViewBase skyViewDrawer, float brightnessCutoff) {
        // A 1080×1920 view gives 1080/4 = 270; a grid cell projecting to 300 pixels raises it to
        // 300 on the next lines.
        double horizonDistance = min(skyViewDrawer.getViewWidth(), skyViewDrawer.getViewHeight()) / 4.0;

        double gridCellSize = lonStep * skyViewDrawer.getProjectedScale();
        horizonDistance = max(horizonDistance, gridCellSize);

        renderContext.setHorizonDistance((float) horizonDistance);
        renderContext.setBrightnessCutoff(brightnessCutoff);
        // meshVerts must already hold the current projection, so copyBuffers has to run before
        // this.
        allocProjectedDataLandscape.copyFrom(meshVerts);
        renderContext.computeBrightness(positionsOut);
        allocBrightnessSum.copyTo(brightnessSumArray);
        allocBrightnessCounter.copyTo(brightnessCounterArray);

        // azimuth and elevation are reused as totals of the brightness sums and counters; the
        // reset keeps totals from piling up across calls.
        azimuth = 0;
        elevation = 0;
        for (int i = 0; i < vertexCount; i++) {
            azimuth += brightnessSumArray[i];
            elevation += brightnessCounterArray[i];
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(bitmap, flags);
    }

    public final void drawLighting() {
        // Projects texCoordsIn, not positionsIn, into positionsOut; copyBuffers must follow for
        // the mesh to see it.
        renderContext.projectLighting(texCoordsIn, positionsOut);
    }

    public final void copyBuffers() {
        positionsOut.copyTo(meshVerts);
        indicesOut.copyTo(meshColors);
    }

    public static final class LightingCreator implements Creator<SkyLightingDrawer> {
        @Override
        public SkyLightingDrawer createFromParcel(Parcel parcel) {
            return new SkyLightingDrawer(parcel);
        }

        @Override
        public SkyLightingDrawer[] newArray(int size) {
            return new SkyLightingDrawer[size];
        }

        /**
         * Private, so CREATOR is the only instance.
         */
        private LightingCreator() {
        }
    }
}
