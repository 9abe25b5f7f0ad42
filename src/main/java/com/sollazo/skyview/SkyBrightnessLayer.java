/*
 * Models the sky's glow as a bitmap mesh whose vertex colors come from an AtmosphereParams, and
 * measures on-screen sky brightness through RenderScript allocations. init builds the grid and
 * sizes every array and allocation by vertexCount, then binds them to the script. refreshTextures,
 * then copyProjectedData, move projected vertices into meshVerts. The update methods refresh
 * colors and the landscape mask, and updateBrightness runs the script and folds its results into
 * the azimuth and elevation totals. Only the bitmap survives parceling.
 */
package com.sollazo.skyview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Parcel;
import android.os.Parcelable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;

import com.sollazo.mobileobservatorypro.ImageFilterScript;
import com.sollazo.mobileobservatorypro.atmosphere.AtmosphereParams;

public final class SkyBrightnessLayer extends SkyGridDrawer implements Parcelable {

	public static final ParcelCreator CREATOR = new ParcelCreator();

	protected float[] colorGradient;
	public Allocation allocColorGradient;
	protected int[] colorGradientAttenuation;
	protected int[] colorsAttenuation;

	protected Allocation allocProjectedDataSky;
	protected Allocation allocIsPixelBehindLandscapeTexture;

	public float[] brightnessSumArray;
	public float[] brightnessCounterArray;

	public Allocation allocBrightnessSum;
	public Allocation allocBrightnessCounter;

	private Paint glowPaint = new Paint();
	private float[] projectedPosition = new float[2];

	private boolean radiusOverride;
	public AtmosphereParams skyRenderer;

	/**
	 * Restores only the bitmap; the mesh, arrays and allocations stay unset until init runs.
	 */
	protected SkyBrightnessLayer(Parcel parcel) {
		bitmap = parcel.readParcelable(Bitmap.class.getClassLoader());
	}

	public SkyBrightnessLayer() {
	}

	public final void updateAttenuationColors() {
		skyRenderer.computeAttenuatedColors(vertexIndices, colorGradientAttenuation, meshColors, colorsAttenuation);
	}

	public final void updateLandscapeMask(SkyLightingDrawer drawBackgroundTextureLandscape) {
		for (int i = 0; i < vertexCount; i++) {
			vertexAlpha[i] = drawBackgroundTextureLandscape.hitTest(texCoords[i * 2], texCoords[i * 2 + 1]);
		}
		// Sends the per-vertex hit results to the allocation that computeBrightness reads; init
		// must have created it first.
		allocIsPixelBehindLandscapeTexture.copyFrom(vertexAlpha);
	}

	public final void updateColorGradient() {
		skyRenderer.computeColorGradient(colorGradient);
		skyRenderer.computeGradientAttenuation(texCoords, colorGradientAttenuation);
	}

	public final void copyProjectedData() {
		// Must follow refreshTextures, which fills positionsOut, so that draw and updateBrightness
		// see the current projection.
		positionsOut.copyTo(meshVerts);
		indicesIn.copyTo(vertexIndices);
	}

	public final void init(Context context, int width, int height, int numLats, int numLons, float radius, float sphere,
			AtmosphereParams skyRenderer, RenderScript rs,
			 ImageFilterScript renderScript ) {
		super.setup(context, width, height, numLats, numLons, radius, sphere, rs, renderScript);
		// The grid must exist here, because vertexCount is used below to size every array and
		// allocation.
		buildGrid();
		this.skyRenderer = skyRenderer;
		skyRenderer.setVertexPositions(positionsIn, vertexCount);

		setAlpha(255);

		colorsAttenuation = new int[vertexCount];
		// Four floats per vertex, matching the F32_4 allocation it is copied into.
		colorGradient = new float[vertexCount * 4];

		colorGradientAttenuation = new int[vertexCount];
		brightnessSumArray = new float[vertexCount];
		brightnessCounterArray = new float[vertexCount];
		vertexAlpha = new int[vertexCount];
		allocColorGradient = Allocation.createSized(rs, Element.F32_4(rs), vertexCount);
		allocProjectedDataSky = Allocation.createSized(rs, Element.F32_2(rs), vertexCount);

		allocBrightnessSum = Allocation.createSized(rs, Element.F32(rs), vertexCount);
		allocBrightnessCounter = Allocation.createSized(rs, Element.F32(rs), vertexCount);
		allocIsPixelBehindLandscapeTexture = Allocation.createSized(rs, Element.I32(rs), vertexCount);

		renderScript.setBrightnessSumAllocation(allocBrightnessSum);
		renderScript.setBrightnessCounterAllocation(allocBrightnessCounter);
		renderScript.setColorGradientAllocation(allocColorGradient);
		renderScript.setProjectedDataAllocation(allocProjectedDataSky);

		renderScript.setIndicesAllocation(indicesIn);
		// The main pass adds light onto the canvas, while glowPaint multiplies and so darkens what
		// lies beneath.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
		paint.setDither(true);
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		glowPaint.setFilterBitmap(true);
		glowPaint.setAntiAlias(true);
		glowPaint.setDither(true);
		glowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
	}

	public final void setZenithMode(boolean radiusOverride) {
		this.radiusOverride = radiusOverride;
	}

	@Override
	public void draw(Canvas canvas, boolean isBehindSky) {
		if (isBehindSky) {
			// The multiply pass with the attenuation colors runs before the additive pass with
			// meshColors; nothing is drawn unless isBehindSky is true.
			canvas.drawBitmapMesh(bitmap, cols, rows, meshVerts, 0, colorsAttenuation, 0, glowPaint);
			canvas.drawBitmapMesh(bitmap, cols, rows, meshVerts, 0, meshColors, 0, paint);
		}
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int i) {
		dest.writeParcelable(bitmap, i);
	}

	// Sums the sky brightness over the mesh and adds the contribution of the two tracked positions
	public final void updateBrightness(SkyViewBase skyViewDrawer) {
		double fov;
		if (!radiusOverride) {
			// Example: a 1080 by 1920 view gives 72 pixels normally, or the full 1080 in zenith
			// mode.
			fov = Math.min(skyViewDrawer.getViewWidth(), skyViewDrawer.getViewHeight()) / 15.0;
		} else {
			fov = Math.min(skyViewDrawer.getViewWidth(), skyViewDrawer.getViewHeight());
		}
		// The search radius is never smaller than one longitude step on screen.
		double radius = Math.max(fov, lonStep * skyViewDrawer.getProjectedScale());
		double feather = skyViewDrawer.getProjectedScale() * 0.0045D;

		renderContext.setSearchRadius((float) radius);

		// The uploads, the script run and the downloads must stay in this order; the totals are
		// rebuilt from zero on each call.
		allocColorGradient.copyFrom(colorGradient);
		allocProjectedDataSky.copyFrom(meshVerts);
		renderContext.computeBrightness(allocIsPixelBehindLandscapeTexture);

		allocBrightnessSum.copyTo(brightnessSumArray);
		allocBrightnessCounter.copyTo(brightnessCounterArray);
		azimuth = 0.0D;
		elevation = 0.0D;

		for (int j = 0; j < vertexCount; j++) {
			azimuth += brightnessSumArray[j];
			elevation += brightnessCounterArray[j];
		}

		if (!radiusOverride) {
			skyViewDrawer.projectCoords(positionA, projectedPosition);
			// When the radial factor is below 1, altitudeOne weighted by 1 - factor is added to
			// the sum and 1 - factor to the count; otherwise nothing changes.
			double factor = skyViewDrawer.getRadialFactor(projectedPosition[0], projectedPosition[1], 2.0D * feather + fov * 2.0D);

			if (factor < 1.0D) {
				azimuth += altitudeOne * (1.0D - factor);
				elevation += (1.0D - factor);
			}

			float thresh = 1.5f;
			if (skyViewDrawer.renderLabels) {
				thresh = 0f;
			}

			// positionB counts when the target scale exceeds 10 and altitudeTwo is above the
			// threshold, or when the scale exceeds 50 otherwise; label rendering lowers the
			// threshold to 0.
			if ((skyViewDrawer.getTargetScale() > 10.0F) && (altitudeTwo > thresh)
				|| ((altitudeTwo <= thresh) && (skyViewDrawer.getTargetScale() > 50.0F))) {
				skyViewDrawer.projectCoords(positionB, projectedPosition);

				// Ramps from 0 at scale 10 to 1 at scale 20; for example, scale 15 gives 0.5.
				float opacity = (skyViewDrawer.getTargetScale() - 10.0F) / 10.0F;
				opacity = Math.max(0.0F, Math.min(1.0F, opacity));

				factor = skyViewDrawer.getRadialFactor(projectedPosition[0], projectedPosition[1], feather + fov * 2.0D);
				if (factor < 1.0D) {
					// The last factor reaches 1 at scale 22.5; at scale 12.5 it is 0.5.
					azimuth += 0.01F * (double) opacity * altitudeTwo * (1.0D - factor)
							* (Math.min(1.0D, (skyViewDrawer.getTargetScale() - 2.5d) / 20d));
					elevation += opacity * (1.0D - factor);
				}
			}
		}
	}

	public final void refreshTextures() {
		// Projects positionsIn into positionsOut, which copyProjectedData then reads.
		renderContext.projectPositions(positionsIn, positionsOut);
	}

	/**
	 * Rebuilds layers from parcels through the bitmap-only constructor.
	 */
	public static final class ParcelCreator implements Parcelable.Creator<SkyBrightnessLayer> {

		@Override
		public final SkyBrightnessLayer createFromParcel(Parcel parcel) {
			return new SkyBrightnessLayer(parcel);
		}

		@Override
		public final SkyBrightnessLayer[] newArray(int i) {
			return new SkyBrightnessLayer[i];
		}
	}

}
