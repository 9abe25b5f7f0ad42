/*
 * Draws a marker of four short radial line segments around one selected object, which spin over
 * time. setObject stores the object's copy(), rebuilds the eight-vertex line buffer and uploads it
 * as "objectmarker". updatePosition refreshes the precession angles, RA/Dec and angular radius for
 * a date. drawMarker then sends these, the view parameters and an optional RA/Dec rotation as
 * uniforms before drawing the lines. Each of the three methods returns early, or only clears,
 * while no object is set.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import com.sollazo.mobileobservatorypro.opengl2.Quaternion;
import android.content.Context;
import android.opengl.Matrix;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateConverter;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory;
import com.sollazo.mobileobservatorypro.text.BitmapFont;
import com.sollazo.mobileobservatorypro.opengl2.RawResourceReader;
import com.sollazo.mobileobservatorypro.opengl2.ShaderProgram;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ObjectMarkerDrawer extends ShaderProgram {
    private Context context;
    private FloatBuffer markerBuffer;
    /**
     * Sent as the u_isComputePrecession uniform; setObject resets it to 0.
     */
    private float rotationAngleRad;
    private com.sollazo.mobileobservatorypro.astronomy.CelestialObject skyObject;
    private ObjectCoordinatesManager skyModel;
    private int sizeOffsetBase;
    private int vertexCount = 0;
    private final int componentsPerVertex = 2;
    private final int segmentCount = 1;
    private final int pointSize = 1;
    /**
     * Flat list of vertex components, two per vertex, that is refilled on each setObject.
     */
    private final List<Float> vertices = new ArrayList();
    private final float[] precessionAngles = new float[3];
    private float[] homogeneousPosition = {0.0f, 0.0f, 0.0f, 1.0f};
    private float[] offset = {0.0f, 0.0f};
    /**
     * Field initializers run in order and sizeOffsetBase is still 0 here, so this is 2 and the
     * next one is 3.
     */
    private final int firstOffset = this.sizeOffsetBase + 2;
    private final int secondOffset = this.firstOffset + 1;
    private final int thirdOffset = 2 + 1 + 1;
    private final float[] raDecCoords = new float[2]; // RA, Dec
    /**
     * Half the angular size in radians, doubled back to the full size for categories 1 through 9.
     */
    private float angularRadius = 0.0f; // Angular radius in radians
    /**
     * Identity unless the object's category is 1 through 9 or 400; the shader is told which case
     * applies through useRADecMatrix.
     */
    private float[] raDecMatrix = new float[16];
    private boolean lightMode = false;
    private final Quaternion precessionMatrix = new Quaternion();
    private final Quaternion decRotation = new Quaternion();

    /**
     * Appends the two values in call order as one vertex.
     */
    private final void addVertex(float angle, float radius) {
        List<Float> list = this.vertices;
        list.add(Float.valueOf(angle));
        list.add(Float.valueOf(radius));
    }

    private final void uploadObjectMarker() {
        SkyViewRenderer shapes = getShapes();
        Intrinsics.checkNotNull(shapes);
        FloatBuffer floatBuffer = this.markerBuffer;
        Intrinsics.checkNotNull(floatBuffer);
        // The single attribute has componentsPerVertex (2) floats per vertex, and vertexCount
        // tells the renderer how many vertices to read.
        shapes.uploadShapeData("objectmarker", floatBuffer, this.vertexCount, new int[]{this.componentsPerVertex});
    }

    /**
     * Four segments, one per multiple of pi/2 in the second value, with the first value going from
     * 1.0 to 1.5. This gives 8 vertices, or 16 floats.
     */
    private final void addMarkerVertices() {
        addSegment(1.0f, 0.0f, 1.5f, 0.0f);
        addSegment(1.0f, 1.5707964f, 1.5f, 1.5707964f);
        addSegment(1.0f, 3.1415927f, 1.5f, 3.1415927f);
        addSegment(1.0f, 4.712389f, 1.5f, 4.712389f);
    }

    private final void addSegment(float p1Angle, float p1Radius, float p2Angle, float p2Radius) {
        addVertex(p1Angle, p1Radius);
        addVertex(p2Angle, p2Radius);
    }

    /**
     * Must run before drawMarker for a given date, since it fills the precession angles, RA/Dec
     * and angular radius that are uploaded there.
     */
    public final void updatePosition(DatePosition datePosition) {
        Intrinsics.checkNotNullParameter(datePosition, "datePosition");
        if (this.skyObject == null) {
            return;
        }
        CoordinateConverter.Companion.getInstance(datePosition).computeZetaZThetaRad(this.precessionAngles);
        Coordinates tmpPoint = new Coordinates();
        com.sollazo.mobileobservatorypro.astronomy.CelestialObject celestialObject = this.skyObject;
        Intrinsics.checkNotNull(celestialObject);
        celestialObject.updatePosition(datePosition, tmpPoint);
        this.raDecCoords[0] = (float) tmpPoint.getRa();
        this.raDecCoords[1] = (float) tmpPoint.getDec();
        com.sollazo.mobileobservatorypro.astronomy.CelestialObject celestialObject2 = this.skyObject;
        Intrinsics.checkNotNull(celestialObject2);
        // For example, 1800 arcseconds is 0.5 degrees, about 0.00873 rad, which halves to about
        // 0.00436 rad.
        this.angularRadius = (float) (celestialObject2.getAngularSize() / 3600.0d * 0.017453292519943295d * 0.5f);
        com.sollazo.mobileobservatorypro.astronomy.CelestialObject celestialObject3 = this.skyObject;
        Intrinsics.checkNotNull(celestialObject3);
        // Categories 1 through 9 keep the full size, so the 0.5 factor is undone; category 400 is
        // not doubled.
        if (celestialObject3.getCategory() >= 1) {
            com.sollazo.mobileobservatorypro.astronomy.CelestialObject celestialObject4 = this.skyObject;
            Intrinsics.checkNotNull(celestialObject4);
            if (celestialObject4.getCategory() <= 9) {
                this.angularRadius *= 2.0f;
            }
        }
    }

    public final void drawMarker(float[] modelMatrix) {
        Intrinsics.checkNotNullParameter(modelMatrix, "modelMatrix");
        if (this.skyObject == null) {
            return;
        }
        // The model matrix is copied so that later changes to the caller's array do not reach this
        // draw.
        float[] copyOf = Arrays.copyOf(modelMatrix, modelMatrix.length);
        Intrinsics.checkNotNullExpressionValue(copyOf, "java.util.Arrays.copyOf(this, size)");
        this.modelMatrix = copyOf;
        useProgram();
        enableSrcAlphaBlend();
        disableDepthTest();
        setLineWidth(3.0f);
        computeMatrices();
        Matrix.setIdentityM(this.raDecMatrix, 0);
        com.sollazo.mobileobservatorypro.astronomy.CelestialObject celestialObject = this.skyObject;
        Intrinsics.checkNotNull(celestialObject);
        // Categories 1 through 9 and 400 take their direction from sunMoonArray, which is built
        // into raDecMatrix as RA and then negated Dec, in degrees. All other categories use
        // u_raDec with an identity matrix.
        if ((celestialObject.getCategory() < 1 || celestialObject.getCategory() > 9) && celestialObject.getCategory() != 400) {
            setUniformFloat("useRADecMatrix", 0.0f);
        } else {
            ObjectCoordinatesManager objectCoordinatesManager = this.skyModel;
            Intrinsics.checkNotNull(objectCoordinatesManager);
            float i = (float) (objectCoordinatesManager.sunMoonArray.getRightAscension(celestialObject.getCategory()) * 57.29577951308232d);
            ObjectCoordinatesManager objectCoordinatesManager2 = this.skyModel;
            Intrinsics.checkNotNull(objectCoordinatesManager2);
            float d = (float) (objectCoordinatesManager2.sunMoonArray.getDeclination(celestialObject.getCategory()) * 57.29577951308232d);
            this.precessionMatrix.setEulerAngles(i, 0.0f, 0.0f);
            this.decRotation.setEulerAngles(0.0f, -d, 0.0f);
            this.precessionMatrix.multiply(this.decRotation);
            applyQuaternionRotation(this.precessionMatrix, this.raDecMatrix);
            setUniformFloat("useRADecMatrix", 1.0f);
        }
        // The matrix is uploaded in both cases, so the shader always receives a defined value.
        setUniformMatrix4("u_RADecMatrix", this.raDecMatrix);
        setUniformFloat("u_isComputePrecession", this.rotationAngleRad);
        SkyViewParameters skyParams = getSkyParams();
        Intrinsics.checkNotNull(skyParams);
        setUniformVec2("uScreenDimensions", skyParams.getViewportSize());
        setUniformFloat("uPixelScale", getSkyParams().getFieldScale());
        setUniformFloat("uRadiusPower", getSkyParams().getExtinctionValue());
        // scaleFactor is 0.4 when half resolution is set, which shrinks the marker radius.
        setUniformFloat("uRadiusFactor", getSkyParams().getSizeScale() * this.scaleFactor);
        setUniformVec3("zetaZThetaRad", this.precessionAngles);
        setUniformVec2("u_raDec", this.raDecCoords);
        setUniformFloat("u_angularDiameterRad", this.angularRadius);
        // One full turn every 36 seconds
        setUniformDouble("u_rotationAngle", System.currentTimeMillis() / 100.0d % 360.0d * 0.017453292f);
        uploadCenterOffset();
        setUniformMatrix4("u_MMatrix", getSkyParams().getModelMatrix());
        setUniformMatrix4("u_MMatrixInverse", getSkyParams().getModelMatrixInverse());
        drawLines("objectmarker");
        disableRenderStates();
    }

    /**
     * A null object clears skyObject, so updatePosition and drawMarker then do nothing.
     */
    public final void setObject(DatePosition datePosition, com.sollazo.mobileobservatorypro.astronomy.CelestialObject celestialObject) {
        Intrinsics.checkNotNullParameter(datePosition, "datePosition");
        if (celestialObject == null) {
            this.skyObject = null;
            return;
        }
        this.skyObject = celestialObject.copy();
        new Coordinates();
        new Coordinates();
        SkyViewRenderer shapes = getShapes();
        Intrinsics.checkNotNull(shapes);
        BitmapFont settings = shapes.getSettings();
        Intrinsics.checkNotNull(settings);
        settings.dispose();
        // The list is cleared first; otherwise each call would append another 8 vertices to the
        // uploaded buffer.
        this.vertices.clear();
        addMarkerVertices();
        // 16 floats divided by 2 components gives 8 vertices.
        this.vertexCount = this.vertices.size() / this.componentsPerVertex;
        this.markerBuffer = shaderUtils.listToFloatBuffer(this.vertices);
        uploadObjectMarker();
        ObjectFactory.ObjectType typeOfIdentifier = ObjectFactory.typeOf(celestialObject.getIdentifier());
        if (typeOfIdentifier != null) {
            switch (typeOfIdentifier) {
                default:
                    break;
            }
        }
        this.rotationAngleRad = 0.0f;
    }

    @Override // com.sollazo.mobileobservatorypro.opengl2.ShaderProgram
    public String getFragmentShaderSource() {
        Context context = this.context;
        Intrinsics.checkNotNull(context);
        return RawResourceReader.readRawResource(context, R.raw.fragment_shader_object_marker);
    }

    @Override // com.sollazo.mobileobservatorypro.opengl2.ShaderProgram
    public String getVertexShaderSource() {
        Context context = this.context;
        Intrinsics.checkNotNull(context);
        return RawResourceReader.readRawResource(context, R.raw.vertex_shader_object_marker);
    }

    @Override // com.sollazo.mobileobservatorypro.opengl2.ShaderProgram
    protected void onProgramLinked(int i) {
    }

    @Override // com.sollazo.mobileobservatorypro.opengl2.ShaderProgram
    protected void setHalfResolution(boolean z) {
        this.lightMode = z;
        this.scaleFactor = z ? 0.4f : 1.0f;
    }

    @Override // com.sollazo.mobileobservatorypro.opengl2.ShaderProgram
    public void setMatrices(float[] viewMatrix, float[] mProjectionMatrix) {
        Intrinsics.checkNotNullParameter(viewMatrix, "viewMatrix");
        Intrinsics.checkNotNullParameter(mProjectionMatrix, "mProjectionMatrix");
        super.setMatrices(viewMatrix, mProjectionMatrix);
    }

    /**
     * context is assigned before buildProgram because the shader getters read it. skyModel is only
     * needed later by drawMarker's sunMoonArray branch.
     */
    public ObjectMarkerDrawer(Context context, DatePosition datePosition, float f, boolean z, SkyViewParameters skyViewDrawer, SkyViewRenderer openGLLoader) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(datePosition, "datePosition");
        Intrinsics.checkNotNullParameter(skyViewDrawer, "skyViewDrawer");
        Intrinsics.checkNotNullParameter(openGLLoader, "openGLLoader");
        this.context = context;
        setHalfResolution(z);
        setShapes(openGLLoader);
        setSkyParams(skyViewDrawer);
        buildProgram();
        this.skyModel = ObjectCoordinatesManager.getInstance(context, datePosition);
    }
}
