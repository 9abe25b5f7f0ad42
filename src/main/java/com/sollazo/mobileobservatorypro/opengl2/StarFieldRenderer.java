/*
 * Draws stars as textured GL points, with size and alpha taken from magnitude and colour taken
 * from spectral class. One constructor builds a whole catalogue field from the star catalogue for
 * a DatePosition, placing each star on a sphere and filling the position, colour and size buffers
 * once. The other allocates zero-filled buffers for a fixed count, written star by star through
 * updateStar or setStarMagnitude; FlareRenderer writes star 0 this way. draw binds these buffers
 * and the matrices to the program whose locations onProgramLinked cached.
 */
package com.sollazo.mobileobservatorypro.opengl2;

import android.content.Context;
import android.opengl.GLES30;
import android.opengl.Matrix;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.StarCatalog;

import org.jetbrains.annotations.NotNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 *   GL ES 3.0 version drawing stars, brighter stars are bigger
 */
public final class StarFieldRenderer extends ShaderProgram {

    @NotNull
    private final Context context;
    private int positionLocation;
    private int mvpMatrixLocation;
    private int mvMatrixLocation;
    private int baseMapLocation;
    private int colorLocation;
    private int pointSizeLocation;
    private int starStride;
    private int textureId;
    private FloatBuffer positionBuffer;
    private FloatBuffer colorBuffer;
    private FloatBuffer sizeBuffer;
    private int pointCount;
    private boolean darkMode;
    private final float[] colorBlueWhite = { 165/255.0f, 185/255.0f, 1.0f};
    private final float[] colorLightBlue = { 170/255.0f, 191/255.0f, 1.0f};
    private final float[] colorPaleBlue = { 202/255.0f, 216/255.0f, 1.0f};
    private final float[] colorWhite = { 251/255.0f, 248/255.0f, 1.0f};
    private final float[] colorCream = { 1.0f, 244/255.0f, 232/255.0f};
    private final float[] colorPeach = { 1.0f, 215/255.0f, 174/255.0f};
    private final float[] colorOrange = { 1.0f, 187/255.0f, 123/255.0f};

    /**
     * Filled with the seven colours from blue-white to orange; a star's spectral type code is used
     * directly as the index into this list.
     */
    @NotNull
    private final ArrayList<float[]> colorPalette = new ArrayList<>();

    /**
     * Shared instance handed to FloatBufferHelper.create, which needs one because toFloatBuffer is
     * an instance method.
     */
    public static final FloatBufferHelper companion = new FloatBufferHelper();
    /**
     * Allocates numberOfStars slots with zero size and zero alpha, so nothing shows until slots
     * are written with updateStar or setStarMagnitude.
     */
    public StarFieldRenderer(@NotNull Context context, int numberOfStars, float centerSize)
    {
        super();
        this.context = context;
        String[] attributes = new String[]{ "a_Position", "a_Color", "a_PointSize"};
        buildProgramWithAttributes(attributes);
        initWithCount(numberOfStars, 100F);
        textureId = GlowRenderer.loadTexture(context, R.drawable.airy_disc_2);
    }

    /**
     * setHalfResolution has to run before loadFromDatePosition, because the star sizes computed
     * there are scaled by scaleFactor.
     */
    public StarFieldRenderer(@NotNull Context context, @NotNull DatePosition datePosition, float centerSize, boolean halfSize)
    {
        super();
        this.context = context;
        setHalfResolution(halfSize);
        String[] attributes = new String[]{ "a_Position", "a_Color", "a_PointSize"};
        buildProgramWithAttributes(attributes);
        loadFromDatePosition(datePosition, centerSize);
        textureId = GlowRenderer.loadTexture(context, R.drawable.airy_disc_2);
    }

    private final void loadFromDatePosition(DatePosition datePosition, float centerSize) {
        StarCatalog starArray = ObjectCoordinatesManager.getInstance(context, datePosition).starArray;
        int numberOfStars = starArray.getCount();
        // Per-star arrays are sized from the catalogue count: 3 position floats, 4 RGBA floats and
        // 1 size float per star.
        int locationStride = starArray.getCount() * 3;
        starStride = starArray.getCount() * 8;
        colorPalette.add(colorBlueWhite);
        colorPalette.add(colorLightBlue);
        colorPalette.add(colorPaleBlue);
        colorPalette.add(colorWhite);
        colorPalette.add(colorCream);
        colorPalette.add(colorPeach);
        colorPalette.add(colorOrange);
        float[] colors = new float[numberOfStars * 4];
        float[] locations = new float[locationStride];
        float[] sizes = new float[starArray.getCount()];
        Coordinates point = new Coordinates();
        Coordinates coords = new Coordinates();
        // Every star is placed at distance centerSize * 10000 * 0.9, so the field forms a sphere
        // around the origin.
        double starRadius = centerSize * 10000.0 * 0.9f;

        for (int i = 0; i < starArray.getCount(); i++) {
            double ra = starArray.getRa(i);
            double dec = starArray.getDec(i);

            // Compute star position
            CelestialMath.computeDestinationPoint(ra, dec, starRadius, 0.409092804, coords);
            CoordinateMath.sphericalToCartesianInto(coords.third, coords.first, coords.second, point);
            int locationIndex = i * 3;
            locations[locationIndex + 0] = (float) point.first;
            locations[locationIndex + 1] = (float) point.second;
            locations[locationIndex + 2] = (float) point.third;

            // Compute color
            int colorIndex = i * 4;
            // Spectral type codes index colorPalette directly, so each code must be between 0 and
            // 6.
            float[] c = colorPalette.get(starArray.getSpecTypeCodes()[i]);
            colors[colorIndex + 0] = c[0];
            colors[colorIndex + 1] = c[1];
            colors[colorIndex + 2] = c[2];
            colors[colorIndex + 3] = 1;

            // Size is 50 * scaleFactor * 10^(-0.18 * magnitude): at full scale magnitude 0 gives
            // 50 and magnitude 5 about 6.3. The clamp limit below is scaled too, so stars fainter
            // than about magnitude 5.56 are clamped at either scale.
            sizes[i] = (float) (50 * scaleFactor * Math.pow(10, (double) -0.18F * starArray.getMagnitude(i)));
            if (sizes[i] < 5 * scaleFactor) {
                // Clamp small stars to the minimum size and fade them instead
                float alpha = sizes[i] / (5 * scaleFactor);
                colors[colorIndex + 0] = c[0] * 1;
                colors[colorIndex + 1] = c[1] * 1;
                colors[colorIndex + 2] = c[2] * 1;
                colors[colorIndex + 3] = alpha;
                sizes[i] = (5 * scaleFactor);
            }
        }

        pointCount = starArray.getCount();
        colorBuffer = FloatBufferHelper.create(companion, colors);
        positionBuffer = FloatBufferHelper.create(companion, locations);
        sizeBuffer = FloatBufferHelper.create(companion, sizes);
    }

    private final void initWithCount(int numberOfStars, float centerSize) {
        colorPalette.add(colorBlueWhite);
        colorPalette.add(colorLightBlue);
        colorPalette.add(colorPaleBlue);
        colorPalette.add(colorWhite);
        colorPalette.add(colorCream);
        colorPalette.add(colorPeach);
        colorPalette.add(colorOrange);
        float[] colors = new float[numberOfStars * 4];
        float[] locations = new float[numberOfStars * 3];
        float[] sizes = new float[numberOfStars];
        Coordinates coordinates = new Coordinates();
        Coordinates pointCoords = new Coordinates();
        pointCount = numberOfStars;
        colorBuffer = FloatBufferHelper.create(companion, colors);
        positionBuffer = FloatBufferHelper.create(companion, locations);
        sizeBuffer = FloatBufferHelper.create(companion, sizes);
    }
    public static final class FloatBufferHelper {

        private FloatBufferHelper() {}

        private final FloatBuffer toFloatBuffer(float[] $this$toFloatBuffer) {
            // Four bytes per float in a direct, native-order buffer that GL can read; position is
            // reset to 0 because the put left it at the end.
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * $this$toFloatBuffer.length);
            byteBuffer.order(ByteOrder.nativeOrder());
            FloatBuffer fb = byteBuffer.asFloatBuffer();
            fb.put($this$toFloatBuffer);
            fb.position(0);
            return fb;
        }
        public static FloatBuffer create(FloatBufferHelper $this, float[] values) { return $this.toFloatBuffer(values); }

    }

    /**
     * Sizes follow two curves that meet at magnitude -2.03539, where both give about 116.2.
     * Brighter than that the size grows more slowly, so magnitude -6 gives about 164.5 instead of
     * about 601. scaleFactor is not applied here, so the minimum of 5 is absolute.
     */
    public final void updateStar(int starIndex, float x, float y, float z, float magnitude, float brightness)
    {
        float starSize;
        if (magnitude > -2.03539) {
            starSize = (float) (50 * Math.pow(10, -0.18 * magnitude));
        } else {
            starSize = (float) (50 * Math.pow(10, -0.06 * magnitude)) + 50;
        }
        // Colour is white with the caller's brightness as alpha, unless the clamp below replaces
        // that alpha with starSize / 5.
        float[] c = { 1, 1, 1, brightness};
        if (starSize < 5) {
            // Clamp small stars to the minimum size and fade them instead
            c[0] = c[0]*1;
            c[1] = c[1]*1;
            c[2] = c[2]*1;
            c[3] = starSize / 5;
            starSize = 5;
        }

        // starIndex must be below the count the buffers were made for; absolute puts leave each
        // buffer's position unchanged.
        colorBuffer.put((starIndex * 4) + 0, c[0]);
        colorBuffer.put((starIndex * 4) + 1, c[1]);
        colorBuffer.put((starIndex * 4) + 2, c[2]);
        colorBuffer.put((starIndex * 4) + 3, c[3]);

        sizeBuffer.put(starIndex + 0, starSize);

        positionBuffer.put((starIndex * 3) + 0, x);
        positionBuffer.put((starIndex * 3) + 1, y);
        positionBuffer.put((starIndex * 3) + 2, z);

        starStride = 8;
    }

    /**
     * Works like updateStar but uses the single curve 50 * 10^(-0.18 * magnitude) at every
     * magnitude, so magnitude -6 gives about 601; FlareRenderer sends its computed glow magnitude
     * through here.
     */
    public final void setStarMagnitude(int starIndex, float x, float y, float z, double magnitude, float brightness)
    {
        float starSize = (float) (50 * Math.pow(10, -0.18F * magnitude));
        float[] c = { 1, 1, 1, brightness};
        if (starSize < 5) {
            // Clamp small stars to the minimum size and fade them instead
            c[0] = c[0]*1;
            c[1] = c[1]*1;
            c[2] = c[2]*1;
            c[3] = starSize / 5;
            starSize = 5;
        }

        colorBuffer.put((starIndex * 4) + 0, c[0]);
        colorBuffer.put((starIndex * 4) + 1, c[1]);
        colorBuffer.put((starIndex * 4) + 2, c[2]);
        colorBuffer.put((starIndex * 4) + 3, c[3]);

        sizeBuffer.put(starIndex + 0, starSize);

        positionBuffer.put((starIndex * 3) + 0, x);
        positionBuffer.put((starIndex * 3) + 1, y);
        positionBuffer.put((starIndex * 3) + 2, z);
    }

    @Override
    @NotNull
    public String getFragmentShaderSource() {

        String readTextFileFromRawResource = RawResourceReader.readRawResource(context, R.raw.fragment_shader_stars);
        return readTextFileFromRawResource;
    }

    @Override
    @NotNull
    public String getVertexShaderSource() {
        String readTextFileFromRawResource = RawResourceReader.readRawResource(context, R.raw.vertex_shader_stars);
        return readTextFileFromRawResource;
    }

    /**
     * Caches the locations for the names used in the star shaders; a name a shader lacks gives -1.
     */
    @Override
    public void onProgramLinked(int programId) {
        this.mvpMatrixLocation = GLES30.glGetUniformLocation(programId, "u_MVPMatrix");
        this.mvMatrixLocation = GLES30.glGetUniformLocation(programId, "u_MVMatrix");
        this.positionLocation = GLES30.glGetAttribLocation(programId, "a_Position");
        this.pointSizeLocation = GLES30.glGetAttribLocation(programId, "a_PointSize");
        this.colorLocation = GLES30.glGetAttribLocation(programId, "a_Color");
        this.baseMapLocation = GLES30.glGetUniformLocation(programId, "u_baseMap");
    }

    @Override
    protected void setHalfResolution(boolean halfResolution) {
        darkMode = halfResolution;
        scaleFactor = halfResolution ? 0.4f : 1f;
    }

    public final void draw() {
        GLES30.glUseProgram(getProgramId());

        // With an identity model matrix, stars are placed only by the view and projection.
        Matrix.setIdentityM(modelMatrix, 0);

        GLES30.glEnable(GLES30.GL_TEXTURE_2D);
        GLES30.glEnable(GLES30.GL_BLEND);
        // Blending multiplies source by its own alpha and destination by destination alpha; depth
        // testing is switched off so stars are never hidden by depth, and it is not turned back on
        // at the end of draw.
        GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_DST_ALPHA);
        GLES30.glDisable(GLES30.GL_DEPTH_TEST);

        positionBuffer.position(0);
        GLES30.glVertexAttribPointer(positionLocation, 3, GLES30.GL_FLOAT, false, 0, positionBuffer);
        GLES30.glEnableVertexAttribArray(positionLocation);

        sizeBuffer.position(0);
        GLES30.glVertexAttribPointer(pointSizeLocation, 1, GLES30.GL_FLOAT, false, 0, sizeBuffer);
        GLES30.glEnableVertexAttribArray(pointSizeLocation);

        colorBuffer.position(0);
        GLES30.glVertexAttribPointer(colorLocation, 4, GLES30.GL_FLOAT, false, 0, colorBuffer);
        GLES30.glEnableVertexAttribArray(colorLocation);

        // mvpMatrix holds the model-view product first for u_MVMatrix, then the full projection
        // product for u_MVPMatrix.
        Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        GLES30.glUniformMatrix4fv(mvMatrixLocation, 1, false, mvpMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix, 0);
        GLES30.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);

        // Tell the base map shader to use image texture unit 0
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textureId);
        GLES30.glUniform1i(baseMapLocation, 0);

        // One point per slot; pointCount is the catalogue count or the constructor's
        // numberOfStars.
        GLES30.glDrawArrays(GLES30.GL_POINTS, 0, pointCount);

        GLES30.glDisableVertexAttribArray(positionLocation);
        GLES30.glDisableVertexAttribArray(pointSizeLocation);
        GLES30.glDisableVertexAttribArray(colorLocation);

        GLES30.glDisable(GLES30.GL_BLEND);
        GLES30.glDisable(GLES30.GL_TEXTURE_2D);
    }



}
