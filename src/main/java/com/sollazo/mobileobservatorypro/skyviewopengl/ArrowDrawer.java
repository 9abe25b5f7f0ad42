/*
 * Places an arrow toward one chosen celestial object and a label giving its angular distance from
 * the view centre. setArrowObject stores the object's copy(), uploads the arrow quad and an empty
 * "arrowlabel" mesh, and decides whether positions go through the precession projection.
 * updateArrow then runs for a date: it finds the object's refraction-corrected direction, its
 * great-circle distance from the view centre, the arrow's screen angle and scale, and rebuilds the
 * label mesh and its alpha. Scratch vectors, matrices and quaternions are fields reused on each
 * call, and a separate LabelRenderer receives the same view and projection as this program.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import com.sollazo.mobileobservatorypro.opengl2.Quaternion;
import android.content.Context;
import android.opengl.Matrix;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.SkyFormatter;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.AtmosphericRefraction;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateConverter;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.Interpolation;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.text.BitmapFont;
import com.sollazo.mobileobservatorypro.text.MeshData;
import com.sollazo.mobileobservatorypro.text.TextLabel;
import com.sollazo.mobileobservatorypro.opengl2.RawResourceReader;
import com.sollazo.mobileobservatorypro.opengl2.ShaderProgram;

import kotlin.jvm.internal.Intrinsics;

public final class ArrowDrawer extends ShaderProgram {
    /**
     * Ratio of the object's distance from the view centre to twice its angular size plus the zoom
     * term; it is recomputed in updateArrow and drives the label alpha.
     */
    private float arrowScale;
    private MeshData arrowLabel;
    private final float[] precessionAngles = new float[3];  // zeta, z, theta, filled in updateArrow
    /**
     * Set to 1 or 0 in setArrowObject from the object type. When positive, updateArrow passes the
     * RA/Dec through CelestialMath.projectPointToArray with the precession angles before using it.
     */
    private float showLabel = 0.0f;
    private final int vertexStride = 2;
    /**
     * Holds the object's RA/Dec as read in updateArrow, replaced by the projected pair when
     * showLabel is positive.
     */
    private final float[] screenPosition = new float[2];
    /**
     * Alpha handed to the label renderer at the end of updateArrow.
     */
    private float arrowTransform = 0.0f;
    private boolean dimmed = false;
    private Context context;
    private ObjectCoordinatesManager skyModel;
    private LabelRenderer arrowDrawer;
    private CelestialObject skyObject;
    /**
     * Identity unless the object's category is 1 through 9 or 400, in which case it holds the
     * rotation built from sunMoonArray's RA/Dec.
     */
    private float[] modelRotation = new float[16];

    /**
     * Reused for each update so no quaternion is allocated per frame; rotationX ends up holding
     * the product rotationX times rotationY.
     */
    private final Quaternion rotationX = new Quaternion();
    private final Quaternion rotationY = new Quaternion();

    /**
     * context is assigned before buildProgram because both shader source getters read this.context
     * and fail on null. The label renderer gets its own arrow font vertex shader and is built
     * after this program's shaders.
     */
    public ArrowDrawer(Context context, DatePosition datePosition, float f, boolean z, SkyViewParameters skyViewRenderer, SkyViewRenderer openGLLoader) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(datePosition, "datePosition");
        Intrinsics.checkNotNullParameter(skyViewRenderer, "skyViewDrawer");
        Intrinsics.checkNotNullParameter(openGLLoader, "openGLLoader");
        this.context = context;
        setHalfResolution(z);
        setShapes(openGLLoader);
        setSkyParams(skyViewRenderer);
        buildProgram();
        this.skyModel = ObjectCoordinatesManager.getInstance(context, datePosition);
        this.arrowDrawer = new LabelRenderer(context, datePosition, 1.0f, z, skyViewRenderer, openGLLoader, R.raw.vertex_shader_font_arrow, 1, 2);
    }

    public final void updateArrow(DatePosition datePosition) {
        Intrinsics.checkNotNullParameter(datePosition, "datePosition");
        if (this.skyObject == null) {
            return;
        }
        // Fills precessionAngles with the zeta, z and theta angles for this date, which the
        // projection below needs.
        CoordinateConverter.Companion.getInstance(datePosition).computeZetaZThetaRad(this.precessionAngles);

        Coordinates coordinates2 = new Coordinates();
        CelestialObject celestialObject = this.skyObject;
        Intrinsics.checkNotNull(celestialObject);
        // Writes the object's position for this date into a fresh Coordinates.
        celestialObject.updatePosition(datePosition, coordinates2);

        this.screenPosition[0] = (float) coordinates2.getRa();
        this.screenPosition[1] = (float) coordinates2.getDec();

        float[] fArr = new float[2];
        if (this.showLabel > 0.0f) {
            float[] fArr2 = this.screenPosition;
            CelestialMath.projectPointToArray(this.precessionAngles[0], this.precessionAngles[1],
                    this.precessionAngles[2], fArr2[0], fArr2[1], fArr);
            float[] fArr3 = this.screenPosition;
            fArr3[0] = fArr[0];
            fArr3[1] = fArr[1];
        }

        float f = 0.0f;
        Matrix.setIdentityM(this.modelRotation, 0);
        CelestialObject celestialObject2 = this.skyObject;
        Intrinsics.checkNotNull(celestialObject2);

        // For categories 1 through 9 or 400 the direction comes from sunMoonArray instead of the
        // object's own coordinates, and f is set to 1 to pick that branch below.
        if ((celestialObject2.getCategory() >= 1 && celestialObject2.getCategory() <= 9) || celestialObject2.getCategory() == 400) {
            // RA and Dec are turned from radians to degrees because setEulerAngles is fed degree
            // values here.
            float i = (float) (this.skyModel.sunMoonArray.getRightAscension(celestialObject2.getCategory()) * 57.29577951308232d);
            float d = (float) (this.skyModel.sunMoonArray.getDeclination(celestialObject2.getCategory()) * 57.29577951308232d);
            this.rotationX.setEulerAngles(i, 0.0f, 0.0f);
            // Dec is negated so the second rotation tilts toward positive declination once
            // combined with the RA turn.
            this.rotationY.setEulerAngles(0.0f, -d, 0.0f);
            this.rotationX.multiply(this.rotationY);
            applyQuaternionRotation(this.rotationX, this.modelRotation);
            f = 1.0f;
        }

        // In the rotated case the spherical point (0, 0) is converted and then carried by
        // modelRotation onto the body's RA/Dec, so screenPosition is not used.
        if (f > 0.0) {
            float[] fArr4 = {0.0f, 0.0f};
            CoordinateMath.INSTANCE.sphericalToCartesianFloat(fArr4, this.resultVector);
            shaderUtils.multiplyMatrixVector(this.resultVector, this.modelRotation, this.resultVector);
        } else {
            CoordinateMath.INSTANCE.sphericalToCartesianFloat(this.screenPosition, this.resultVector);
        }

        // arrowVector is the direction in the frame of the sky model matrix, whose z component
        // gives the altitude through asin on the next line.
        shaderUtils.multiplyMatrixVector(this.arrowVector, getSkyParams().getModelMatrix(), this.resultVector);
        float altitude = (float) Math.asin(this.arrowVector[2]);

        // (y, -x) is perpendicular to the horizontal part of the direction; upVector[2] is never
        // written and stays 0 and [3] stays 1, so the axis lies in the horizontal plane. Sending
        // it through the inverse model matrix brings it back to the sky frame.
        this.upVector[0] = this.arrowVector[1];
        this.upVector[1] = -this.arrowVector[0];
        shaderUtils.multiplyMatrixVector(this.axisVector, getSkyParams().getModelMatrixInverse(), this.upVector);

        // The clamped refraction for this altitude is converted to degrees for setRotateM.
        // Rotating resultVector by it about the horizontal axis lifts the direction by that angle.
        float zoneRad2 = (float) AtmosphericRefraction.getClampedRefraction(altitude);
        Matrix.setRotateM(this.rotationMatrix, 0, zoneRad2 * 57.295776f, this.axisVector[0], this.axisVector[1], this.axisVector[2]);
        shaderUtils.multiplyMatrixVector(this.rotatedVector, this.rotationMatrix, this.resultVector);
        CelestialObject celestialObject3 = this.skyObject;
        Intrinsics.checkNotNull(celestialObject3);

        // Angular size is divided by 3600 and converted to radians, so 1800 gives 0.5 degrees,
        // about 0.00873 rad.
        double angularRadius = (celestialObject3.getAngularSize() / 3600.0d) * 0.017453292519943295d;
        CoordinateMath.INSTANCE.cartesianToSpherical(this.rotatedVector, this.distanceVector);

        SkyViewParameters skyParams = getSkyParams();
        Intrinsics.checkNotNull(skyParams);
        // Distance in radians between the view centre and the refraction-corrected position; it
        // sets both the scale and the label text.
        float greatCircleDistanceFloat = CoordinateMath.greatCircleDistanceFloat(skyParams.getCenterRADec(), this.distanceVector);

        float gridScale3 = getSkyParams().getZoomVector()[1];
        shaderUtils.multiplyMatrixVector(this.clipVector, this.mvpMatrix, this.rotatedVector);
        // Dividing by w gives normalized device x and y, so atan2 yields the on-screen direction
        // from the centre. For example, (0.5, 0.5) gives 45 degrees.
        this.clipVector[0] = this.clipVector[0] / this.clipVector[3];
        this.clipVector[1] = this.clipVector[1] / this.clipVector[3];
        float atan2 = (float) Math.atan2(this.clipVector[1], this.clipVector[0]);

        // The label is turned about the screen's z axis by that angle so it lines up with the
        // arrow.
        Matrix.setRotateM(this.labelRotation, 0, atan2 * 57.295776f, 0.0f, 0.0f, 1.0f);

        // With a distance of 0.5 rad, a size of 0.00873 rad and a zoom term of 0.1, the scale is
        // 0.5 / (0.01745 + 0.1), about 4.26.
        this.arrowScale = (float) (greatCircleDistanceFloat / (2.0f * angularRadius + gridScale3));
        // Create a new label with the updated text

        SkyViewRenderer shapes = getShapes();
        Intrinsics.checkNotNull(shapes);
        BitmapFont settings = shapes.getSettings();
        Intrinsics.checkNotNull(settings);
        // dispose is called on the renderer's BitmapFont before the label mesh is rebuilt from
        // getSettings().
        settings.dispose();

        SkyViewRenderer shapes2 = getShapes();
        Intrinsics.checkNotNull(shapes2);
        BitmapFont settings2 = shapes2.getSettings();
        Intrinsics.checkNotNull(settings2);
        // The distance is converted to degrees before formatting, with 1 passed as formatAngle's
        // second argument.
        String formatAngle = SkyFormatter.formatAngle(greatCircleDistanceFloat * 57.29577951308232d, 1);
        Intrinsics.checkNotNullExpressionValue(formatAngle, "NiceLayout.getTextAutoDe\u2026distanceFromCenterRad, 1)");
        SkyViewRenderer shapes3 = getShapes();
        Intrinsics.checkNotNull(shapes3);
        BitmapFont settings3 = shapes3.getSettings();
        Intrinsics.checkNotNull(settings3);
        TextLabel textLabel = new TextLabel(formatAngle, 1.0f, settings3, 0, 1.0f, true);
        this.arrowLabel = settings2.createMesh(textLabel);

        // Register the label mesh
        SkyViewRenderer shapes4 = getShapes();
        Intrinsics.checkNotNull(shapes4);
        MeshData arrowLabel = this.arrowLabel;
        Intrinsics.checkNotNull(arrowLabel);
        // Uploading under the "arrowlabel" key again replaces the mesh that setArrowObject or the
        // previous update registered.
        shapes4.uploadTextMeshLayout("arrowlabel", arrowLabel);

        // The label alpha is what Interpolation.fractionReversed returns for arrowScale against
        // the bounds 0.2 and 0.3.
        this.arrowTransform = (float) Interpolation.fractionReversed(0.2f, 0.3f, this.arrowScale);
        LabelRenderer openGLLoader = this.arrowDrawer;
        Intrinsics.checkNotNull(openGLLoader);
        openGLLoader.setAlpha(this.arrowTransform);
    }

    /**
     * A null object clears skyObject, after which updateArrow returns without doing anything.
     */
    public final void setArrowObject(DatePosition datePosition, CelestialObject celestialObject) {
        Intrinsics.checkNotNullParameter(datePosition, "datePosition");
        if (celestialObject == null) {
            this.skyObject = null;
            return;
        }
        this.skyObject = celestialObject.copy();


        SkyViewRenderer shapes = getShapes();
        Intrinsics.checkNotNull(shapes);
        TextureDimensions textureDimensions = shapes.getTextureRegions().get("arrow");
        Intrinsics.checkNotNull(textureDimensions);
        float aspectRatio = textureDimensions.getAspectRatio();
        float f = -0.5f;
        float f2 = 0.5f;
        // The quad is centred on the origin, one unit high and aspectRatio units wide. Its corners
        // run bottom-left, bottom-right, top-left, top-right in strip order, so an aspect ratio of
        // 2 gives x from -1 to 1.
        float[] vertices = {-0.5f * aspectRatio, f, 0.5f * aspectRatio, f, -0.5f * aspectRatio, f2, 0.5f * aspectRatio, f2};
        // Texture coordinates map the whole arrow texture onto the quad corners in the same order.
        float[] textureCoords = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};

        SkyViewRenderer shapes2 = getShapes();
        Intrinsics.checkNotNull(shapes2);
        shapes2.uploadQuad("arrow", vertices, textureCoords);

        ObjectFactory.ObjectType typeOfIdentifier = ObjectFactory.typeOf(celestialObject.getIdentifier());
        if (typeOfIdentifier != null) {
            // Only stars, deep-sky objects, meteor showers and constellations have showLabel
            // turned on. Any other type, or a null type, turns it off.
            switch (typeOfIdentifier) {
                case Star:
                case DeepSky:
                case MeteorShower:
                case Constellation:
                    this.showLabel = 1.0f;
                    break;
                default:
                    this.showLabel = 0.0f;
                    break;
            }
        } else {
            this.showLabel = 0.0f;
        }

        SkyViewRenderer shapes3 = getShapes();
        Intrinsics.checkNotNull(shapes3);
        BitmapFont settings = shapes3.getSettings();
        Intrinsics.checkNotNull(settings);
        settings.dispose();
        SkyViewRenderer shapes4 = getShapes();
        Intrinsics.checkNotNull(shapes4);
        BitmapFont settings2 = shapes4.getSettings();
        Intrinsics.checkNotNull(settings2);
        SkyViewRenderer shapes5 = getShapes();
        Intrinsics.checkNotNull(shapes5);
        BitmapFont settings3 = shapes5.getSettings();
        Intrinsics.checkNotNull(settings3);
        // An empty label is uploaded here so "arrowlabel" holds a mesh until the first updateArrow
        // writes the distance text.
        TextLabel textLabel = new TextLabel("", 1.0f, settings3, 0, 1.0f, true);

        this.arrowLabel = settings2.createMesh(textLabel);

        // Register the label mesh
        SkyViewRenderer shapes6 = getShapes();
        Intrinsics.checkNotNull(shapes6);
        MeshData arrowLabel = this.arrowLabel;
        Intrinsics.checkNotNull(arrowLabel);
        shapes6.uploadTextMeshLayout("arrowlabel", arrowLabel);
    }

    // Reusable vectors and matrices
    private final float[] arrowVector = new float[4];
    private final float[] axisVector = new float[4];
    private final float[] upVector = new float[]{0.0f, 0.0f, 0.0f, 1.0f};
    private final float[] clipVector = new float[4];
    private final float[] rotatedVector = new float[4];
    private float[] rotationMatrix = new float[16];
    private float[] labelRotation = new float[16];
    private final float[] resultVector = new float[4];  // Temp storage for vec4 computation
    private final float[] distanceVector = new float[2];  // Temp storage for spherical conversion

    @Override
    public void setMatrices(float[] viewMatrix, float[] mProjectionMatrix) {
        Intrinsics.checkNotNullParameter(viewMatrix, "viewMatrix");
        Intrinsics.checkNotNullParameter(mProjectionMatrix, "mProjectionMatrix");
        super.setMatrices(viewMatrix, mProjectionMatrix);
        ShaderProgram lineDrawer = this.arrowDrawer;
        Intrinsics.checkNotNull(lineDrawer);
        lineDrawer.setMatrices(this.viewMatrix, mProjectionMatrix);
    }

    @Override
    protected void setHalfResolution(boolean lightMode) {
        this.dimmed = lightMode;
        this.scaleFactor = lightMode ? 0.4f : 1.0f;
    }

    @Override
    protected void onProgramLinked(int i) {
    }

    @Override
    public String getVertexShaderSource() {
        Context context = this.context;
        Intrinsics.checkNotNull(context);
        return RawResourceReader.readRawResource(context, R.raw.vertex_shader_arrow);
    }

    @Override
    public String getFragmentShaderSource() {
        Context context = this.context;
        Intrinsics.checkNotNull(context);
        return RawResourceReader.readRawResource(context, R.raw.fragment_shader_arrow);
    }
}
