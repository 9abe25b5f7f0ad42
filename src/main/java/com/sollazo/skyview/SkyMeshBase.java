/*
 * Maps a sky texture onto a grid of (cols + 1) × (rows + 1) vertices whose columns span the full
 * azimuth circle, and draws it with Canvas.drawBitmapMesh using per-vertex colors. setup, which
 * decodes a resource, or setupWithBitmap must run first. initMesh reads the bitmap size to derive
 * cell sizes and the longitude and latitude steps, and it sizes the Java arrays and RenderScript
 * allocations that this class does not fill itself. hitTest and sampleOpacity invert the same
 * angle-to-pixel mapping to read the texture's alpha at a sky direction.
 */
package com.sollazo.skyview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;

import com.sollazo.mobileobservatorypro.ImageFilterScript;
import com.sollazo.mobileobservatorypro.atmosphere.AtmosphereParams;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.geometry.Vector3D;
import com.sollazo.mobileobservatorypro.tools.BitmapUtils;

public abstract class SkyMeshBase {
    protected Bitmap bitmap;
    protected Vector3D body;
    protected double azimuth;
    protected double elevation;

    protected int cols;
    protected int rows;
    protected int vertexCount;
    protected float[] offsets;
    protected float[] texCoords;
    protected double baseLatitude;
    protected double latStep;
    protected double lonStep;
    protected float[] meshVerts;
    protected double altitudeOne;
    protected double altitudeTwo;
    protected double startAzimuth;
    protected double startAltitude;
    protected double endAzimuth;
    protected double endAltitude;
    protected final Paint paint = new Paint();
    protected int[] meshColors;
    protected int[] vertexAlpha;

    protected int[] vertexIndices;
    protected final Coordinates positionA = new Coordinates();
    protected final Coordinates positionB = new Coordinates();
    protected RenderScript renderScript;
    float lonOffset;
    private float cellWidth;
    private float cellHeight;
    private float imageWidth;
    private float imageHeight;
    private int yOffset;
    private float pitchScale;
    private int currentResId = -1;
    @SuppressWarnings("unused")
    private String currentPath = null;
    protected Allocation positionsIn;
    protected Allocation positionsOut;
    protected Allocation indicesIn;
    protected Allocation indicesOut;
    protected Allocation texCoordsIn;
    protected ImageFilterScript renderContext;
    /**
     * Assigned only in the constructor, so it is always false.
     */
    final boolean ready;

    public SkyMeshBase() {
        this.ready = false;
    }

    /**
     * Exposure that shows the mean of the summed sky brightness (sum over count samples) at about
     * half of full white, on the scale of AtmosphereParams.colorOf.
     */
    public static double computeExposure(double sum, double count) {
        // A mean that is zero, negative or NaN (sum and count both 0) falls back to the reference.
        // Otherwise the exposure is inverse to the mean, so doubling the mean halves it, within
        // [1e-3, 1e9]. Count 0 with a positive sum gives an infinite mean and so the floor 1e-3.
        double mean = sum / count;
        if (!(mean > 0)) return AtmosphereParams.REFERENCE_EXPOSURE;
        return Math.min(1.0E9, Math.max(1.0E-3, 0.7 * AtmosphereParams.REFERENCE_EXPOSURE / mean));
    }

    public static double reciprocal(double a, double b) {
        // Equals b / a, so (2, 8) gives 1 / 0.25 = 4. An a of 0 with a nonzero b gives an
        // infinity.
        return 1.0 / (a / b);
    }

    private void initMesh(int cols, int rows, int yOffset, float pitchScale, float lonOffset, RenderScript renderScript, ImageFilterScript context) {
        this.renderScript = renderScript;
        this.renderContext = context;
        this.cols = cols;
        this.rows = rows;
        this.lonOffset = lonOffset;
        this.yOffset = yOffset;
        this.pitchScale = pitchScale;

        // One more vertex than cells in each direction, as drawBitmapMesh expects: 32 by 16 cells
        // give 33 × 17 = 561 vertices.
        vertexCount = (rows + 1) * (cols + 1);

        texCoords = new float[vertexCount * 2];
        vertexIndices = new int[vertexCount];

        // Two floats per vertex, matching the x, y pairs in meshVerts and texCoords.
        positionsIn = Allocation.createSized(renderScript, Element.F32_2(renderScript), vertexCount);
        positionsOut = Allocation.createSized(renderScript, Element.F32_2(renderScript), vertexCount);
        indicesIn = Allocation.createSized(renderScript, Element.I32(renderScript), vertexCount);
        indicesOut = Allocation.createSized(renderScript, Element.I32(renderScript), vertexCount);
        texCoordsIn = Allocation.createSized(renderScript, Element.F32_2(renderScript), vertexCount);
        meshVerts = new float[vertexCount * 2];
        // drawBitmapMesh takes one color per vertex from here.
        meshColors = new int[vertexCount];
        vertexAlpha = new int[vertexCount];

        // The bitmap must already be set, which is why setup and setupWithBitmap assign it before
        // calling initMesh.
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        cellWidth = imageWidth / cols;
        cellHeight = imageHeight / rows;

        // Fraction of the image width taken by the vertical offset, doubled
        double topFraction = yOffset * 2.0 / imageWidth;

        // Columns cover the whole circle. For a 2048 × 512 image with yOffset 0, pitchScale 1 and
        // 16 rows, topFraction is 0, latStep is (1024 / 2048)·π/16 = π/32, and baseLatitude is
        // π/2, so the rows descend π/2 from the top.
        this.lonStep = 2 * Math.PI / cols;
        this.latStep = ((yOffset + pitchScale * imageHeight) * 2.0 / imageWidth - topFraction) * Math.PI / rows;
        this.baseLatitude = (1.0 - topFraction * 2.0) * (Math.PI / 2);

        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
    }

    private void loadBitmap(Context c, int resId) {
        // Decodes only when no bitmap exists or a different resource is requested.
        if (bitmap == null || currentResId != resId) {
            try {
                bitmap = BitmapUtils.decodeResource(c.getResources(), resId);
            } catch (OutOfMemoryError e) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // The retry after memory exhaustion halves each dimension, keeping a quarter of
                // the pixels; a second failure propagates.
                opts.inSampleSize = 2;
                bitmap = BitmapUtils.decodeResourceWithOptions(c.getResources(), resId, opts);
            }
        }
        // Alpha is kept so hitTest and sampleOpacity can read it.
        bitmap.setHasAlpha(true);
        currentResId = resId;
        currentPath = "";
    }

    public void draw(Canvas c, boolean show) {
        // Skips drawing until initMesh has allocated the arrays.
        if (show && meshVerts != null && meshColors != null) {
            c.drawBitmapMesh(bitmap, this.cols, this.rows, meshVerts, 0, meshColors, 0, paint);
        }
    }

    public double getElevation() {
        return elevation;
    }

    public double getAzimuth() {
        return azimuth;
    }

    public void setup(Context c, int resId, int cols, int rows, int yOffset, float pitchScale, float lonOffset,
                      RenderScript r, ImageFilterScript context) {
        loadBitmap(c, resId);
        this.initMesh(cols, rows, yOffset, pitchScale, lonOffset, r, context);
    }

    void setupWithBitmap(Bitmap b, int cols, int rows, int yOffset, float pitchScale, float lonOffset,
                         RenderScript r, ImageFilterScript c) {
        bitmap = b;
        b.setHasAlpha(true);
        this.initMesh(cols, rows, yOffset, pitchScale, lonOffset, r, c);
    }

    public int hitTest(double azimuth, double altitude) {
        // Directions more than 0.1 rad below the horizon never hit.
        if (altitude < -0.1) {
            return 0;
        }
        float imageWidth = this.imageWidth;
        // Azimuth maps linearly across the width, starting at lonOffset. The single wrap below
        // handles only directions within one turn of lonOffset.
        int pixelX = (int) (imageWidth * (azimuth - lonOffset) / (2 * Math.PI));
        // The zenith maps to row -yOffset and the horizon to pitchScale·width/4 - yOffset, so
        // width 2048, pitchScale 1 and yOffset 0 put the horizon at row 512. The cast truncates
        // toward zero, so values just below 0 become row 0.
        int pixelY = (int) ((Math.PI / 2 - altitude) / Math.PI * pitchScale * imageWidth * .5
                - yOffset);
        if (pixelX < 0) {
            // Wrap around the image width
            pixelX = (int) (pixelX + imageWidth);
        } else if (pixelX >= imageWidth) {
            pixelX = (int) (pixelX - imageWidth);
        }
        if (pixelY < 0 || pixelY >= imageHeight) {
            return 0;
        }
        int pixelColour = bitmap.getPixel(pixelX, pixelY);
        int alpha = Color.alpha(pixelColour);
        // Only a fully opaque pixel counts as a hit.
        if (alpha == 255)
            return 1;
        else
            return 0;
    }

    /**
     * Averages 1 - alpha over four samples a quarter degree east, west, below and above the
     * direction; the centre pixel itself is not sampled. A sample outside the image rows counts as
     * 1. The result lies in [0, 1], with 1 meaning fully clear, so two opaque and two transparent
     * samples give 0.5.
     */
    public float sampleOpacity(final double azimuth, final double altitude) {
        if (altitude < -0.1) {
            return 0;
        }
        final float imageWidth = this.imageWidth;
        // A quarter of a degree, in radians
        final double offset = 0.25 * Math.PI / 180;
        double altitudeNorm = (Math.PI / 2 - altitude) / Math.PI;

        int pixelXEast = (int) (imageWidth * (azimuth + offset - lonOffset) / (2 * Math.PI));
        int pixelXWest = (int) (imageWidth * (azimuth - offset - lonOffset) / (2 * Math.PI));
        int pixelX = (int) (imageWidth * (azimuth - lonOffset) / (2 * Math.PI));
        int pixelY = (int) (altitudeNorm * pitchScale * imageWidth * .5 - yOffset);
        // Below adds to the angle from the zenith, so it lands on a larger row.
        int pixelYBelow = (int) ((Math.PI / 2 - altitude + offset) / Math.PI * pitchScale * imageWidth * .5 - yOffset);
        int pixelYAbove = (int) ((Math.PI / 2 - altitude - offset) / Math.PI * pitchScale * imageWidth * .5 - yOffset);

        if (pixelXEast < 0) {
            // Wrap around the image width
            pixelXEast += imageWidth;
        } else if (pixelXEast >= imageWidth) {
            pixelXEast -= imageWidth;
        }
        if (pixelXWest < 0) {
            // Wrap around the image width
            pixelXWest += imageWidth;
        } else if (pixelXWest >= imageWidth) {
            pixelXWest -= imageWidth;
        }
        if (pixelX < 0) {
            // Wrap around the image width
            pixelX += imageWidth;
        } else if (pixelX >= imageWidth) {
            pixelX -= imageWidth;
        }

        float opacityAtAltitude;
        // The east and west samples share pixelY, so both use this same bounds test.
        if (pixelY < 0 || pixelY >= imageHeight) {
            opacityAtAltitude = 1;
        } else {
            int pixelColour = bitmap.getPixel(pixelXEast, pixelY);
            int alphaI = Color.alpha(pixelColour);
            float alpha = alphaI / 255f;
            float crossing = (1f - alpha);
            opacityAtAltitude = crossing;
        }

        if (pixelY < 0 || pixelY >= imageHeight) {
            opacityAtAltitude += 1 ;
        } else {
            int pixelColour = bitmap.getPixel(pixelXWest, pixelY);
            int alphaI = Color.alpha(pixelColour);
            float alpha = alphaI / 255f;
            float crossing = (1f - alpha);
            opacityAtAltitude += crossing;
        }

        if (pixelYBelow < 0 || pixelYBelow >= imageHeight) {
            opacityAtAltitude += 1 ;
        } else {
            int pixelColour = bitmap.getPixel(pixelX, pixelYBelow);
            int alphaI = Color.alpha(pixelColour);
            float alpha = alphaI / 255f;
            float crossing = (1f - alpha);
            opacityAtAltitude += crossing;
        }

        if (pixelYAbove < 0 || pixelYAbove >= imageHeight) {
            opacityAtAltitude += 1;
        } else {
            int pixelColour = bitmap.getPixel(pixelX, pixelYAbove);
            int alphaI = Color.alpha(pixelColour);
            float alpha = alphaI / 255f;
            float crossing = (1f - alpha);
            opacityAtAltitude += crossing;
        }

        opacityAtAltitude /= 4;
        return opacityAtAltitude;
    }

    public void setBody(Vector3D body) {
        this.body = body;
    }

    void attachRenderScript(RenderScript renderScript, ImageFilterScript context) {
        this.renderScript = renderScript;
        this.renderContext = context;
    }

    /**
     * Only stores the altitudes and camera angles; nothing is projected or redrawn here.
     */
    public void setPositions(Vector3D a, Vector3D b, float cameraPitchDeg, float cameraAzimuthDeg,
                             float lookAngleDegrees, float cameraRollDegrees) {
        altitudeOne = a.getAltitude();
        altitudeTwo = b.getAltitude();
        positionA.set(cameraPitchDeg, cameraAzimuthDeg);
        positionB.set(lookAngleDegrees, cameraRollDegrees);
    }

    public void setAlpha(int i) {
        // Paint alpha, 0 to 255, applies to the whole mesh on top of the per-vertex colors.
        paint.setAlpha(i);
    }
}
