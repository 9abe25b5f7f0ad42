/*
 * Draws Saturn's rings as a textured, blended mesh placed with the same geometry the planet sphere
 * drawer uses. updatePosition converts the body and the Sun to Cartesian vectors, sets the body at
 * distance 5 from the origin with the Sun scaled in proportion, and stores the pole, tilt and
 * radius. draw repeats the sphere drawer's orthographic projection and look-at view and rotates
 * the ring to the pole. It then sends the light and centre in view space together with the view
 * matrix. setScreenSize and updatePosition must run before draw.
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

public class SaturnRingsDrawer extends ShaderProgram {

    /**
     * The application context.
     */
    private Context context;

    /**
     * Height must be non-zero, because draw divides by it.
     */
    public final void setScreenSize(float width, float height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }

    @Override
    public String getVertexShaderSource() {
        return RawResourceReader.readRawResource(
                context,
                R.raw.vertex_shader_rings
        );
    }

    @Override
    public String getFragmentShaderSource() {
        return RawResourceReader.readRawResource(
                context,
                R.raw.fragment_shader_rings
        );
    }

    @Override
    protected void onProgramLinked(int program) {

    }

    private final double[] originPoint = new double[]{0, 0, 0};

    /** Scaling factor. */
    private float pixelScale;

    private float radiusAU = 1f;

    /**
     * The position of the body in the sky for the given date and time.
     */
    private Coordinates bodyPosition;
    /**
     * Position of the sun for the given date.
     */
    private Coordinates observerPosition;
    private Coordinates sunRelativePosition;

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
     * View-space light and ring centre, filled by draw.
     */
    private final float[] lightPosition = new float[4];
    private final float[] planetCenter = new float[4];

    private float screenWidth;
    /**
     * The corresponding solar system object.
     */
    private SolarSystemBody solarObject;

    public SaturnRingsDrawer(Context context, SolarSystemBody solarSystemObject, float scaleFactor, boolean
            solarSystemObject2, SkyViewRenderer openGLLoader, SkyViewParameters skyViewDrawer) {
        this.context = context;
        this.solarObject = solarSystemObject;
        planetPosition = new float[4];
        originVector = new float[4];
        centerVector = new float[4];
        rotationAxis = new Coordinates();
        this.radiusAU = 1f;
        this.setShapes(openGLLoader);
        this.setSkyParams(skyViewDrawer);
        // This is the same 60-times pixel scale as the sphere drawer, so both use one projection
        // size for a given body.
        this.pixelScale = (float) 60f * solarSystemObject.getPixelScale();
        buildProgram();

        bodyPosition = new Coordinates();

        observerPosition = new Coordinates();

        sunRelativePosition = new Coordinates();
        scaledSunPosition = new Coordinates();
        scaledObserverPosition = new Coordinates();
        originPosition = new Coordinates(0.0, 0.0, 0.0);

    }

    private float screenHeight;

    public void updatePosition(DatePosition datePosition, double phaseFraction) {

        setObserver(datePosition.copy());

        solarObject.getPosition(datePosition);
        bodyPosition = solarObject.getTrueCoordinates();

        // observerPosition is filled in place with the Sun's position for the date.
        SunPositionCache.Companion.computeSunPosition(datePosition, observerPosition);

        // Reset to the origin on each update.
        scaledObserverPosition.set(0d, 0d, 0d);

        CoordinateMath.convertToCartesian(observerPosition, scaledSunPosition);
        // sunRelativePosition receives the body's Cartesian position and scaledSunPosition the
        // Sun's.
        CoordinateMath.convertToCartesian(bodyPosition, sunRelativePosition);

        final double scaledR = sunRelativePosition.getDistance();
        final double radius = scaledSunPosition.getDistance();
        // scaleFactor is the Sun's distance over the body's, the same ratio the sphere drawer
        // uses. A Sun at 1 and a body at 9.5 give about 0.105, so the Sun ends about 0.53 from the
        // origin. The body distance must be non-zero.
        final double scaleFactor = radius / scaledR;

        final double RADIUS = 5d;

        // the body is placed at a fixed distance, the sun keeps its distance ratio to the body
        sunRelativePosition.normalize();
        // These vectors are rescaled in place, so their true distances are gone after this point.
        sunRelativePosition.multiply(RADIUS);
        scaledSunPosition.normalize();
        scaledSunPosition.multiply(scaleFactor * RADIUS);

        planetPosition[0] = (float) scaledSunPosition.first;
        planetPosition[1] = (float) scaledSunPosition.second;
        planetPosition[2] = (float) scaledSunPosition.getZ();
        planetPosition[3] = (float) 1f;

        originVector[0] = 0f;
        originVector[1] = 0f;
        originVector[2] = 0f;
        originVector[3] = 1f;

        centerVector[0] = (float) sunRelativePosition.first;
        centerVector[1] = (float) sunRelativePosition.second;
        centerVector[2] = (float) sunRelativePosition.getZ();
        centerVector[3] = 1f;

        // calculate rotation axis
        rotationAxis = solarObject.getPoleCoords().toDegrees();
        // Tilt is stored in degrees.
        axisTilt = (float) Math.toDegrees(solarObject.getAxisTilt());
        equatorialRadius = (float) solarObject.getRadius();

    }

    /**
     * Draw the solar system object on screen with all specified parameters.
     *
     * @param showSolarSystemObject
     */
    public final void draw(boolean showSolarSystemObject) {
        if (!showSolarSystemObject) return;

        // set the projection matrix
        float aspectRation = screenWidth / screenHeight;

        // For example, radiusAU 1, pixelScale 60 and radius 2 give 30, which landscape screens
        // then multiply by the aspect ratio.
        float bodyScaling = radiusAU * this.pixelScale / this.equatorialRadius;

        float modelScaling = (screenWidth > screenHeight) ? bodyScaling * aspectRation :
                bodyScaling;


        setOrthoProjection(this.projectionMatrix, modelScaling, aspectRation, 0.5f, 10f);

        // create lookAt view window
        setLookAtMatrix(viewMatrix, originVector, centerVector);

        // create model view matrices

        setIdentity(modelMatrix);

        applyTranslation(modelMatrix, centerVector);
        // Only the translation and the pole rotation are applied; the ring gets no rotation of its
        // own about the axis.
        applyEquatorialRotation(modelMatrix, rotationAxis);

        // transform the light and center positions with the view matrix
        shaderUtils.multiplyMatrixVector(lightPosition, viewMatrix, planetPosition);
        shaderUtils.multiplyMatrixVector(planetCenter, viewMatrix, centerVector);

        // enable program
        useProgram();
        // The rings are blended, drawn on both faces because culling is off, and depth-tested.
        enableSrcAlphaBlend();
        disableCullFace();
        enableDepthTest();

        // compute matrices for MVP
        computeMatrices();

        setUniformFloat("u_radiusAU", radiusAU);
        setUniformFloat("u_exposureTime", (float) this.getSkyParams().getTimeRate());

        setUniformMatrix4("u_MVMatrixLight", this.viewMatrix);
        setUniformVec3("u_LightPos", this.lightPosition);
        setUniformVec3("u_planetCenter", this.planetCenter);

        // Uses the "saturnrings" texture on the shared "ring" mesh.
        this.drawTexturedTriangleStrip("saturnrings", "ring");

        // disable render states
        disableRenderStates();

    }

}
