/*
 * Renders one solar system body as a lit, textured sphere in a small scene of its own.
 * updatePosition converts the body and the Sun to Cartesian vectors and moves the body to distance
 * 5 from an observer at the origin, keeping the Sun in proportion. It also stores the pole
 * coordinates, tilt and radius. draw builds an orthographic projection sized from the body's
 * radius and pixel scale, looks from the origin at the body, and rotates the model to the pole and
 * the body's own rotation. It then passes the light and the centre in view space to the shaders.
 * getSunAngle reads the same stored vectors to measure the body–Sun angle.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody;
import com.sollazo.mobileobservatorypro.astronomy.SunPositionCache;
import com.sollazo.mobileobservatorypro.opengl2.RawResourceReader;
import com.sollazo.mobileobservatorypro.opengl2.ShaderProgram;

public class PlanetSphereDrawer extends ShaderProgram implements SolarObjectRenderer {

    private Context context;

    /**
     * A reference to the solar system object which is to be drawn.
     */
    private SolarSystemBody solarObject;

    private final double[] originPoint;

    /** Scaling factor. */
    private float pixelScale;
    /**
     * Taken from the body's aspect ratio in the constructor and sent to the shader as
     * u_oblateness.
     */
    private float oblateness;
    /**
     * Fixed at 1 by the constructor; it multiplies bodyScaling in draw and is sent as u_radiusAU.
     */
    private float radiusAU;

    /**
     * The position of the body in the sky for the given date and time.
     */
    private Coordinates bodyPosition;

    /**
     * Position of the sun for the given date.
     */
    private Coordinates sunPosition;
    private Coordinates sunRelativePosition;
    private Coordinates scaledRelativePosition;

    /**
     * Position vector of the sun.
     */
    private Coordinates scaledSunPosition;
    private Coordinates scaledObserverPosition;
    private Coordinates originPosition;

    /**
     * Position vector of the sun.
     */
    private float[] planetPosition;
    /**
     * Camera position at the origin and body centre, both homogeneous with w = 1 and rewritten in
     * place by updatePosition.
     */
    private float[] originVector;
    private float[] centerVector;

    /**
     * The coordinates of the rotational axis of the solarsystem body.
     */
    private Coordinates rotationAxis;
    private float axisTilt;

    /**
     * The equatorial radius of the solarsystem body.
     */
    private float equatorialRadius;
    /**
     * View-space light and body centre, written by draw just before the uniforms are set.
     */
    private final float[] lightPosition;
    private final float[] planetCenter;

    private float screenWidth;
    private float screenHeight;

    public PlanetSphereDrawer(Context context, SolarSystemBody solarSystemObject, float scaleFactor,
            boolean halfResolution, SkyViewRenderer openGLLoader, SkyViewParameters skyViewDrawer) {
        super();
        this.context = context;
        originPoint = new double[]{0.0, 0.0, 0.0};
        solarObject = solarSystemObject;
        planetPosition = new float[4];
        originVector = new float[4];
        centerVector = new float[4];
        rotationAxis = new Coordinates();
        lightPosition = new float[4];
        planetCenter = new float[4];
        oblateness = 1f;
        setShapes(openGLLoader);
        setSkyParams(skyViewDrawer);
        // The body's pixel scale times 60, used as the numerator of the projection size in draw.
        pixelScale = solarSystemObject.getPixelScale() * 60f;
        radiusAU = 1f;
        oblateness = solarSystemObject.getAspectRatio();
        // The program is built with the shape store and sky parameters already set.
        buildProgram();

        bodyPosition = new Coordinates();
        sunPosition = new Coordinates();
        sunRelativePosition = new Coordinates();
        scaledRelativePosition = new Coordinates();
        scaledSunPosition = new Coordinates();
        scaledObserverPosition = new Coordinates();
        originPosition = new Coordinates();
    }

    public final float getAxisTilt() {
        return axisTilt;
    }

    protected final Context getContext() {
        return context;
    }

    /**
     * These getters return the live arrays, so callers see every later updatePosition.
     */
    public final float[] getOriginVector() {
        return originVector;
    }

    public final float[] getCenterVector() {
        return centerVector;
    }

    public final Coordinates getRotationAxis() {
        return rotationAxis;
    }

    /**
     * Holds the Sun's scaled position, which serves as the light source; the body centre is in
     * getCenterVector.
     */
    public final float[] getPlanetPosition() {
        return planetPosition;
    }

    public final Coordinates getSunRelativePosition() {
        return sunRelativePosition;
    }

    public final Coordinates getScaledSunPosition() {
        return scaledSunPosition;
    }

    public final Coordinates getBodyPosition() {
        return bodyPosition;
    }

    protected final float getEquatorialRadius() {
        return equatorialRadius;
    }

    public final float getScreenHeight() {
        return screenHeight;
    }

    public final float getScreenWidth() {
        return screenWidth;
    }

    protected final float getPixelScale() {
        return pixelScale;
    }

    protected final float getOblateness() {
        return oblateness;
    }

    @Override
    public String getFragmentShaderSource() {
        return RawResourceReader.readRawResource(
                context,
                R.raw.fragment_shader_planet
        );
    }

    protected final float getRadiusAU() {
        return radiusAU;
    }

    protected final SolarSystemBody getSolarObject() {
        return solarObject;
    }

    protected final float[] getLightPosition() {
        return lightPosition;
    }

    protected final float[] getPlanetCenter() {
        return planetCenter;
    }

    /**
     * Height must be non-zero before draw, which divides by it for the aspect ratio.
     */
    public void setScreenSize(float screenWidth, float screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    public final void setScreenHeight(float screenHeight) {
        this.screenHeight = screenHeight;
    }

    @Override
    public String getVertexShaderSource() {
        return RawResourceReader.readRawResource(
                context,
                R.raw.vertex_shader_planet
        );
    }

    public final void setScreenWidth(float screenWidth) {
        this.screenWidth = screenWidth;
    }

    @Override
    protected void onProgramLinked(int program) {
    }

    public void updatePosition(DatePosition datePosition, double phaseFraction) {

        setObserver(datePosition.copy());

        // getPosition updates the body for this date, after which getTrueCoordinates gives its sky
        // position.
        solarObject.getPosition(datePosition);
        bodyPosition = solarObject.getTrueCoordinates();

        // This fills sunPosition in place.
        SunPositionCache.Companion.computeSunPosition(datePosition, sunPosition);

        CoordinateMath.convertToCartesian(sunPosition, scaledSunPosition);

        // sunRelativePosition receives the body's Cartesian position and scaledSunPosition the
        // Sun's. The copies below are rescaled, so these two keep the true distances.
        CoordinateMath.convertToCartesian(bodyPosition, sunRelativePosition);

        sunRelativePosition.copyTo(scaledRelativePosition);
        scaledSunPosition.copyTo(scaledObserverPosition);

        // scaleFactor is the Sun's distance over the body's. With the body at 2 and the Sun at 1
        // it is 0.5, so the body ends at 5 and the Sun at 2.5 along their own directions. The body
        // distance must be non-zero.
        double radius = scaledRelativePosition.getDistance();
        double scaleFactor = scaledObserverPosition.getDistance() / radius;

        final double RADIUS = 5.0;

        // the body is placed at a fixed distance, the sun keeps its distance ratio to the body
        scaledRelativePosition.normalize();
        scaledRelativePosition.multiply(RADIUS);
        scaledObserverPosition.normalize();
        scaledObserverPosition.multiply(scaleFactor * RADIUS);

        // planetPosition takes the scaled Sun vector, the light for the shader, while centerVector
        // below takes the body.
        planetPosition[0] = (float) scaledObserverPosition.first;
        planetPosition[1] = (float) scaledObserverPosition.second;
        planetPosition[2] = (float) scaledObserverPosition.getZ();
        planetPosition[3] = 1f;

        originVector[0] = 0f;
        originVector[1] = 0f;
        originVector[2] = 0f;
        originVector[3] = 1f;

        centerVector[0] = (float) scaledRelativePosition.first;
        centerVector[1] = (float) scaledRelativePosition.second;
        centerVector[2] = (float) scaledRelativePosition.getZ();
        centerVector[3] = 1f;

        // Pole coordinates are converted to degrees, and the tilt is converted from radians by
        // 57.295776, which is 180/π.
        rotationAxis = solarObject.getPoleCoords().toDegrees();
        axisTilt = (float) (solarObject.getAxisTilt() * 57.295776F);
        equatorialRadius = (float) solarObject.getRadius();
    }

    /**
     * Draw the solar system object on screen with all specified parameters.
     *
     * @param visible
     */
    public void draw(boolean visible) {
        if (!visible) {
            return;
        }

        // For example, 1920×1080 gives an aspect ratio of about 1.78. In landscape the ortho size
        // is bodyScaling times that ratio; in portrait it is bodyScaling alone. equatorialRadius
        // and screenHeight must be non-zero, so updatePosition and setScreenSize must run first.
        float aspectRatio = screenWidth / screenHeight;
        float bodyScaling = radiusAU * pixelScale / equatorialRadius;
        float adjustedFactor = screenWidth > screenHeight ? bodyScaling * aspectRatio : bodyScaling;
        // The near and far planes of 0.5 and 10 enclose the body, which updatePosition places at
        // distance 5.
        setOrthoProjection(projectionMatrix, adjustedFactor, aspectRatio, 0.5f, 10f);

        // create lookAt view window
        setLookAtMatrix(viewMatrix, originVector, centerVector);

        // create model view matrices
        setIdentity(modelMatrix);
        // Translates to the body centre, turns to its pole, then applies its own rotation from the
        // body, its sky position, pole and tilt.
        applyTranslation(modelMatrix, centerVector);
        applyEquatorialRotation(modelMatrix, rotationAxis);
        applySolarRotation(
                modelMatrix,
                solarObject, bodyPosition, rotationAxis, axisTilt
        );

        // Light and centre go through the same view matrix, built just above, so the shader
        // compares them in one space.
        shaderUtils.multiplyMatrixVector(lightPosition, viewMatrix, planetPosition);
        shaderUtils.multiplyMatrixVector(planetCenter, viewMatrix, centerVector);

        useProgram();
        // The sphere is drawn opaque: no blending, culled faces and no depth test.
        disableAlphaBlend();
        enableCullFace();
        disableDepthTest();

        computeMatrices();

        setUniformFloat("u_radiusAU", radiusAU);
        setUniformFloat("u_oblateness", oblateness);
        setUniformFloat("u_exposureTime", (float) getSkyParams().getTimeRate());

        setUniformVec3("u_LightPos", lightPosition);
        setUniformVec3("u_planetCenter", planetCenter);
        // The texture name is "texture" plus the body's identifier, drawn on the shared
        // "sphere200" mesh.
        drawTexturedTriangleStrip("texture" + solarObject.getIdentifier(), "sphere200");

        disableRenderStates();
    }

    /**
     * Angle between the body (centerVector) and the Sun (planetPosition, the light) as seen by
     * the observer at the origin, in radians; 0 before updatePosition has run.
     */
    @Override
    public float getSunAngle() {
        double dot = 0, body = 0, sun = 0;
        for (int i = 0; i < 3; i++) {
            dot += centerVector[i] * planetPosition[i];
            body += centerVector[i] * centerVector[i];
            sun += planetPosition[i] * planetPosition[i];
        }
        // A zero-length vector has no direction, so the angle is reported as 0.
        if (body == 0 || sun == 0) {
            return 0f;
        }
        // The cosine is clamped to [-1, 1] because rounding can push it slightly outside, where
        // acos returns NaN. The same direction gives 0 and opposite directions give π.
        return (float) Math.acos(Math.max(-1.0, Math.min(1.0, dot / Math.sqrt(body * sun))));
    }
}
