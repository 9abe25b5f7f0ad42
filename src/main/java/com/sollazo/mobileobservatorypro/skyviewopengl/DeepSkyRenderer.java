/*
 * Builds line-list vertex data for deep-sky object symbols and a text-label mesh, then draws both
 * each frame through a shader program. rebuildGeometry places each catalogue object by composing a
 * quaternion from its right ascension, declination and position angle into modelMatrix4. It then
 * calls one shape builder chosen by the object's type code. Every builder sends its points through
 * addVertex, which rotates each point and stores a projected two-component position plus two more
 * floats. uploadBuffers registers the results under the names "deepsky" and "deepskylabels", or
 * loads prebuilt raw resources for a disabled part, and draw renders those names with the angles
 * updateDatePosition last stored.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import android.content.Context;
import android.opengl.Matrix;
import android.util.Log;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateConverter;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath;
import com.sollazo.mobileobservatorypro.astronomy.DeepSkyImageList;
import com.sollazo.mobileobservatorypro.opengl2.RawResourceReader;
import com.sollazo.mobileobservatorypro.opengl2.ShaderProgram;
import com.sollazo.mobileobservatorypro.text.MeshData;
import com.sollazo.mobileobservatorypro.text.TextLabel;
import com.sollazo.skyview.EventRecorder;
import com.sollazo.mobileobservatorypro.opengl2.Quaternion;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the line symbols for deep-sky objects and their labels and draws them.
 */
public final class DeepSkyRenderer extends ShaderProgram {
    /**
     * Stored by setHalfResolution alongside the scaleFactor it selects.
     */
    private boolean nightMode;
    /**
     * Chooses between building symbol geometry from the live catalogue in rebuildGeometry and
     * loading the prebuilt deepskysymbols resource in uploadBuffers.
     */
    private boolean symbolsEnabled;
    /**
     * Same choice for labels: build meshes per object, or load the prebuilt deepskylabels
     * resource.
     */
    private boolean labelsEnabled;
    /**
     * Three angles in radians filled by updateDatePosition and uploaded unchanged as the
     * zetaZThetaRad uniform in draw; they are all zero until the first update.
     */
    private final float[] zetaAngles = new float[3];
    /**
     * Scratch quaternions reused for every object in rebuildGeometry; each is reset with set
     * before use, and raRotation ends up holding the composed product.
     */
    private final Quaternion tiltRotation = new Quaternion();
    private final Quaternion raRotation = new Quaternion();
    private final Quaternion decRotation = new Quaternion();
    /**
     * Per-vertex attribute widths whose sum, 4, must equal the number of floats addVertex appends,
     * because deepSkyCount divides the staged list by it and uploadBuffers passes the same {2,1,1}
     * layout.
     */
    private final int xyComponents;
    private final int sizeComponents;
    private final int magnitudeComponents;
    // Vertex staging
    private final List<Float> vertexData;
    /**
     * Float buffer made from vertexData at the end of the symbol pass and consumed by
     * uploadBuffers.
     */
    private FloatBuffer vertexBuffer;
    /**
     * Vertex count, not float count: one object drawn by addCircleWithMeridians gives 102
     * vertices, which is 408 floats divided by 4.
     */
    private int deepSkyCount;
    // Label rendering
    private LabelRenderer labelLayer;
    /**
     * Mesh returned by the latest createMesh call in the label pass, handed to uploadTextMeshFull.
     */
    private MeshData labelBatch;
    /**
     * Scratch 4-vector reused by every addVertex call; w is reset to 1 each time before the
     * transform.
     */
    private float[] homogeneousPoint;
    /**
     * Rotation for the object currently being built; it is reset to identity and rebuilt per
     * object in rebuildGeometry, and addVertex reads it.
     */
    private float[] modelMatrix4 = new float[16];
    /**
     * Two outputs of cartesianToSpherical, copied straight into vertexData.
     */
    private float[] screenPoint;
    private EventRecorder timer;
    private Context context;

    /**
     * Order matters: setHalfResolution fixes scaleFactor, and setShapes and setSkyParams install
     * the shape store and sky parameters that the other methods read through getShapes and
     * getSkyParams. context is assigned before anything asks for shader source.
     */
    public DeepSkyRenderer(
            Context context,
            DatePosition datePosition,
            float scaleFactor,
            boolean nightMode,
            SkyViewParameters skyViewDrawer,
            SkyViewRenderer openGLLoader) {
        xyComponents = 2;
        sizeComponents = 1;
        magnitudeComponents = 1;
        vertexData = new ArrayList<Float>();
        homogeneousPoint = new float[] { 0.0f, 0.0f, 0.0f, 1.0f };
        screenPoint = new float[] { 0.0f, 0.0f };
        timer = new EventRecorder();
        this.context = context;
        setHalfResolution(nightMode);
        setShapes(openGLLoader);
        setSkyParams(skyViewDrawer);
        // The label layer shares the date, sky parameters and loader but uses its own font vertex
        // shader; draw hands it the deepskylabels shape.
        labelLayer = new LabelRenderer(
                context,
                datePosition,
                1.0f,
                nightMode,
                skyViewDrawer,
                openGLLoader,
                R.raw.vertex_shader_font_dso,
                -1,
                0);
        buildProgram();
    }

    /**
     * Emits a closed circle whose angular radius is the object's maximum radius, centred on the
     * local +x axis, then two crossing diameters. Each point is (cos r, sin r·sin a, sin r·cos a),
     * so it lies on the unit sphere at angle r from the centre. Interior loop points are written
     * twice so that consecutive vertex pairs form chords: 50 segments give 1 + 48·2 + 1 = 98
     * vertices and 49 chords.
     */
    private void addCircleWithMeridians(int segmentCount, DeepSkyImageList deepSkyArray, int currentObject) {
        double angularRadiusMax = (double) deepSkyArray.getAngularRadiusMaxRad()[currentObject];
        float angularRadiusMin = (float) deepSkyArray.getAngularRadiusMinRad()[currentObject];
        double angularRadius = angularRadiusMax;
        float apparentRadius = (float) Math.sin(angularRadius);
        for (int segmentIndex = 0; segmentIndex < segmentCount; ++segmentIndex) {
            double apparentZ = Math.cos(angularRadius);
            // Dividing by segmentCount − 1 puts the last index exactly at 2π, back on the first
            // point, which closes the loop; a segmentCount of 1 would give 0/0, a NaN azimuth.
            double azimuth = 6.2831855f * segmentIndex / (segmentCount - 1.0f);
            float dx = apparentRadius * (float) Math.sin(azimuth);
            float dy = apparentRadius * (float) Math.cos(azimuth);
            addVertex((float) apparentZ, (float) dx, (float) dy * 1f, deepSkyArray.getMagnitude(currentObject), 1f);
            // The first and last points each end only one chord, so only interior points get a
            // second copy.
            if (segmentIndex < 1 || segmentCount - 1 <= segmentIndex)
                continue;
            apparentZ = Math.cos(angularRadius);
            dx = apparentRadius * (float) Math.sin(azimuth);
            dy = apparentRadius * (float) Math.cos(azimuth);
            addVertex((float) apparentZ, (float) dx, (float) dy * 1f, deepSkyArray.getMagnitude(currentObject), 1f);
        }
        // Two diameters, each a vertex pair through the centre: azimuth 0 to π, then π/2 to 3π/2.
        double apparentZ = Math.cos(angularRadius);
        float dx = apparentRadius * (float) Math.sin(0.0f);
        float dy = apparentRadius * (float) Math.cos(0.0f);
        addVertex((float) apparentZ, (float) dx, (float) dy * 1f, deepSkyArray.getMagnitude(currentObject), 1f);
        apparentZ = Math.cos(angularRadius);
        dx = apparentRadius * (float) Math.sin(3.1415927f);
        dy = apparentRadius * (float) Math.cos(3.1415927f);
        addVertex((float) apparentZ, (float) dx, (float) dy * 1f, deepSkyArray.getMagnitude(currentObject), 1f);
        apparentZ = Math.cos(angularRadius);
        dx = apparentRadius * (float) Math.sin(1.5707964f);
        dy = apparentRadius * (float) Math.cos(1.5707964f);
        addVertex((float) apparentZ, (float) dx, (float) dy * 1f, deepSkyArray.getMagnitude(currentObject), 1f);
        apparentZ = Math.cos(angularRadius);
        dx = apparentRadius * (float) Math.sin(4.712389f);
        dy = apparentRadius * (float) Math.cos(4.712389f);
        addVertex((float) apparentZ, (float) dx, (float) dy * 1f, deepSkyArray.getMagnitude(currentObject), 1f);
    }

    /**
     * Emits each of the segmentCount azimuths once. With no duplicated interior points, the 50
     * vertices read as pairs give 25 separate chords with a gap after each, unlike the
     * shared-endpoint loops in the other builders.
     */
    private void addCircle(int segmentCount, DeepSkyImageList deepSkyArray, int currentObject) {
        double angularRadiusMax = (double) deepSkyArray.getAngularRadiusMaxRad()[currentObject];
        float angularRadiusMin = (float) deepSkyArray.getAngularRadiusMinRad()[currentObject];
        double angularRadius = angularRadiusMax;
        float apparentRadius = (float) Math.sin(angularRadius);
        for (int segmentIndex = 0; segmentIndex < segmentCount; ++segmentIndex) {
            double apparentZ = Math.cos(angularRadius);
            double azimuth = 6.2831855f * segmentIndex / (segmentCount - 1.0f);
            float dx = apparentRadius * (float) Math.sin(azimuth);
            float dy = apparentRadius * (float) Math.cos(azimuth);
            addVertex((float) apparentZ, (float) dx, (float) dy * 1f, deepSkyArray.getMagnitude(currentObject), 1f);
        }
    }

    /**
     * Same closed circle as addCircleWithMeridians, followed by four radial ticks at azimuths 0,
     * π, π/2 and 3π/2.
     */
    private void addDoubleCircle(int segmentCount, DeepSkyImageList deepSkyArray, int currentObject) {
        double angularRadiusMax = (double) deepSkyArray.getAngularRadiusMaxRad()[currentObject];
        float angularRadiusMin = (float) deepSkyArray.getAngularRadiusMinRad()[currentObject];
        double angularRadius = angularRadiusMax;
        float apparentRadius = (float) Math.sin(angularRadius);
        for (int segmentIndex = 0; segmentIndex < segmentCount; ++segmentIndex) {
            double apparentZ = Math.cos(angularRadius);
            double azimuth = 6.2831855f * segmentIndex / (segmentCount - 1.0f);
            float dx = apparentRadius * (float) Math.sin(azimuth);
            float dy = apparentRadius * (float) Math.cos(azimuth);
            addVertex((float) apparentZ, (float) dx, (float) dy * 1f, deepSkyArray.getMagnitude(currentObject), 1f);
            if (segmentIndex < 1 || segmentCount - 1 <= segmentIndex)
                continue;
            apparentZ = Math.cos(angularRadius);
            dx = apparentRadius * (float) Math.sin(azimuth);
            dy = apparentRadius * (float) Math.cos(azimuth);
            addVertex((float) apparentZ, (float) dx, (float) dy * 1f, deepSkyArray.getMagnitude(currentObject), 1f);
        }
        // Four cross ticks from the circle out to twice its radius
        double apparentZ = Math.cos(angularRadius);
        float dx = apparentRadius * (float) Math.sin(0.0f);
        float dy = apparentRadius * (float) Math.cos(0.0f);
        addVertex((float) apparentZ, (float) dx, (float) dy * 1f, deepSkyArray.getMagnitude(currentObject), 1f);
        apparentZ = Math.cos(angularRadius);
        // x stays cos r and only the sideways offset doubles, so for r = 0.01 rad the tick runs
        // from about 0.01 to 0.02 off the axis.
        dx = apparentRadius * 2.0f * (float) Math.sin(0.0f);
        dy = apparentRadius * 2.0f * (float) Math.cos(0.0f);
        addVertex((float) apparentZ, (float) dx, (float) dy * 1f, deepSkyArray.getMagnitude(currentObject), 1f);
        apparentZ = Math.cos(angularRadius);
        dx = apparentRadius * (float) Math.sin(3.1415927f);
        dy = apparentRadius * (float) Math.cos(3.1415927f);
        addVertex((float) apparentZ, (float) dx, (float) dy * 1f, deepSkyArray.getMagnitude(currentObject), 1f);
        apparentZ = Math.cos(angularRadius);
        dx = apparentRadius * 2.0f * (float) Math.sin(3.1415927f);
        dy = apparentRadius * 2.0f * (float) Math.cos(3.1415927f);
        addVertex((float) apparentZ, (float) dx, (float) dy * 1f, deepSkyArray.getMagnitude(currentObject), 1f);
        apparentZ = Math.cos(angularRadius);
        dx = apparentRadius * (float) Math.sin(1.5707964f);
        dy = apparentRadius * (float) Math.cos(1.5707964f);
        addVertex((float) apparentZ, (float) dx, (float) dy * 1f, deepSkyArray.getMagnitude(currentObject), 1f);
        apparentZ = Math.cos(angularRadius);
        dx = apparentRadius * 2.0f * (float) Math.sin(1.5707964f);
        dy = apparentRadius * 2.0f * (float) Math.cos(1.5707964f);
        addVertex((float) apparentZ, (float) dx, (float) dy * 1f, deepSkyArray.getMagnitude(currentObject), 1f);
        apparentZ = Math.cos(angularRadius);
        dx = apparentRadius * (float) Math.sin(4.712389f);
        dy = apparentRadius * (float) Math.cos(4.712389f);
        addVertex((float) apparentZ, (float) dx, (float) dy * 1f, deepSkyArray.getMagnitude(currentObject), 1f);
        apparentZ = Math.cos(angularRadius);
        dx = apparentRadius * 2.0f * (float) Math.sin(4.712389f);
        dy = apparentRadius * 2.0f * (float) Math.cos(4.712389f);
        addVertex((float) apparentZ, (float) dx, (float) dy * 1f, deepSkyArray.getMagnitude(currentObject), 1f);
    }

    // Transforms a point by the object's rotation and stores its projected position
    private void addVertex(float x, float y, float z, float magnitude, float aaFlag) {
        homogeneousPoint[0] = x;
        homogeneousPoint[1] = y;
        homogeneousPoint[2] = z;
        homogeneousPoint[3] = 1f;
        // Rotates the local point into the sky position of the current object using modelMatrix4.
        ShaderProgram.shaderUtils.multiplyMatrixVector(homogeneousPoint, this.modelMatrix4, homogeneousPoint);
        // Perspective divide by w before the cartesian point is converted into two spherical
        // coordinates.
        homogeneousPoint[0] = homogeneousPoint[0] / homogeneousPoint[3];
        homogeneousPoint[1] = homogeneousPoint[1] / homogeneousPoint[3];
        homogeneousPoint[2] = homogeneousPoint[2] / homogeneousPoint[3];
        CoordinateMath.INSTANCE.cartesianToSpherical(homogeneousPoint, screenPoint);
        // Four floats per vertex, in the order the {2,1,1} layout expects: two coordinates, the
        // magnitude, then the flag, which is 1 for most symbols and 0 for addRingLines.
        vertexData.add(Float.valueOf(screenPoint[0]));
        vertexData.add(Float.valueOf(screenPoint[1]));
        vertexData.add(Float.valueOf(magnitude));
        vertexData.add(Float.valueOf(aaFlag));
    }

    /**
     * Both branches register the same shape names with the same attribute layouts, so draw and the
     * label layer work whether the geometry was built here or loaded from raw resources.
     */
    private void uploadBuffers() {
        if (symbolsEnabled) {
            getShapes().uploadShapeData(
                    "deepsky",
                    vertexBuffer,
                    deepSkyCount,
                    new int[] { xyComponents, sizeComponents, magnitudeComponents });
            // Also passes the freshly built buffer to exportBuffer under deepskysymbols, the name
            // of the raw resource the other branch loads.
            getShapes().exportBuffer(vertexBuffer, "deepskysymbols");
        } else {
            getShapes().loadShape(
                    "deepsky",
                    R.raw.deepskysymbols,
                    new int[] { xyComponents, sizeComponents, magnitudeComponents });
        }
        if (labelsEnabled) {
            timer.recordEvent("deepskylabelsvao");
            getShapes().uploadTextMeshFull("deepskylabels", labelBatch);
            timer.recordEvent("deepskylabelsvao");
        } else {
            // The prebuilt label shape uses a five-attribute layout {2,2,2,1,1}; the built branch
            // passes the mesh object itself, with no layout array.
            getShapes().loadShape("deepskylabels", R.raw.deepskylabels, new int[] { 2, 2, 2, 1, 1 });
        }
    }

    /**
     * Ellipse variant of the closed circle: the third coordinate is multiplied by the ratio of
     * minimum to maximum radius, which squashes the axis through azimuths 0 and π. For a maximum
     * of 0.02 rad and a minimum of 0.01 rad the scale is 0.5. With 100 segments this emits 198
     * vertices, all carrying flag 0.
     */
    private void addRingLines(int segmentCount, DeepSkyImageList deepSkyArray, int currentObject) {
        double angularRadiusMax = (double) deepSkyArray.getAngularRadiusMaxRad()[currentObject];
        float angularRadiusMin = (float) deepSkyArray.getAngularRadiusMinRad()[currentObject];
        float scale = 1.0f;
        // A zero or negative minimum keeps scale 1, a plain circle, instead of collapsing the
        // ellipse to a line.
        if (angularRadiusMin > 0)
            scale = angularRadiusMin / (float) angularRadiusMax;
        double angularRadius = angularRadiusMax;
        float apparentRadius = (float) Math.sin(angularRadius);
        for (int segmentIndex = 0; segmentIndex < segmentCount; ++segmentIndex) {
            double apparentZ = Math.cos(angularRadius);
            double azimuth = 6.2831855f * segmentIndex / (segmentCount - 1.0f);
            float dx = apparentRadius * (float) Math.sin(azimuth);
            float dy = apparentRadius * (float) Math.cos(azimuth);
            addVertex((float) apparentZ, (float) dx, (float) dy * scale, deepSkyArray.getMagnitude(currentObject), 0f);
            if (segmentIndex < 1 || segmentCount - 1 <= segmentIndex)
                continue;
            apparentZ = Math.cos(angularRadius);
            dx = apparentRadius * (float) Math.sin(azimuth);
            dy = apparentRadius * (float) Math.cos(azimuth);
            addVertex((float) apparentZ, (float) dx, (float) dy * scale, deepSkyArray.getMagnitude(currentObject), 0f);
        }
    }

    /**
     * Emits the four edges of a square as vertex pairs 45°→135°, 135°→225°, 225°→315° and
     * 315°→45°. The corners sit at (±sin r, ±sin r), so each side touches the circle of radius sin
     * r that the other builders draw.
     */
    private void addStarCross(DeepSkyImageList deepSkyArray, int currentObject) {
        double angularRadiusMax = (double) deepSkyArray.getAngularRadiusMaxRad()[currentObject];
        // Half-diagonal √2·sin r puts each 45° corner at sin r along both axes; r = 0.01 rad gives
        // corners about 0.01 from the centre in each direction.
        float angularRadius = (float) Math.sin(angularRadiusMax) * (float) Math.sqrt(2f);
        double apparentZ = Math.cos(angularRadiusMax);
        float dx = angularRadius * (float) Math.sin(0.7853982f);
        float dy = angularRadius * (float) Math.cos(0.7853982f);
        addVertex((float) apparentZ, (float) dx, (float) dy * 1f, deepSkyArray.getMagnitude(currentObject), 1f);
        apparentZ = Math.cos(angularRadiusMax);
        dx = angularRadius * (float) Math.sin(2.3561945f);
        dy = angularRadius * (float) Math.cos(2.3561945f);
        addVertex((float) apparentZ, (float) dx, (float) dy * 1f, deepSkyArray.getMagnitude(currentObject), 1f);
        apparentZ = Math.cos(angularRadiusMax);
        dx = angularRadius * (float) Math.sin(2.3561945f);
        dy = angularRadius * (float) Math.cos(2.3561945f);
        addVertex((float) apparentZ, (float) dx, (float) dy * 1f, deepSkyArray.getMagnitude(currentObject), 1f);
        apparentZ = Math.cos(angularRadiusMax);
        dx = angularRadius * (float) Math.sin(3.926991f);
        dy = angularRadius * (float) Math.cos(3.926991f);
        addVertex((float) apparentZ, (float) dx, (float) dy * 1f, deepSkyArray.getMagnitude(currentObject), 1f);
        apparentZ = Math.cos(angularRadiusMax);
        dx = angularRadius * (float) Math.sin(3.926991f);
        dy = angularRadius * (float) Math.cos(3.926991f);
        addVertex((float) apparentZ, (float) dx, (float) dy * 1f, deepSkyArray.getMagnitude(currentObject), 1f);
        apparentZ = Math.cos(angularRadiusMax);
        dx = angularRadius * (float) Math.sin(5.4977875f);
        dy = angularRadius * (float) Math.cos(5.4977875f);
        addVertex((float) apparentZ, (float) dx, (float) dy * 1f, deepSkyArray.getMagnitude(currentObject), 1f);
        apparentZ = Math.cos(angularRadiusMax);
        dx = angularRadius * (float) Math.sin(5.4977875f);
        dy = angularRadius * (float) Math.cos(5.4977875f);
        addVertex((float) apparentZ, (float) dx, (float) dy * 1f, deepSkyArray.getMagnitude(currentObject), 1f);
        apparentZ = Math.cos(angularRadiusMax);
        dx = angularRadius * (float) Math.sin(0.7853982f);
        dy = angularRadius * (float) Math.cos(0.7853982f);
        addVertex((float) apparentZ, (float) dx, (float) dy * 1f, deepSkyArray.getMagnitude(currentObject), 1f);
    }

    /**
     * Refreshes the angle triple that draw uploads and forwards the date to the label layer;
     * symbol and label geometry are rebuilt only by rebuildGeometry.
     */
    public void updateDatePosition(DatePosition datePosition) {
        CoordinateConverter.Companion.getInstance(datePosition).computeZetaZThetaRad(zetaAngles);
        labelLayer.setDatePosition(datePosition);
    }

    public void draw(float[] modelMatrix) {
        // Copied so that later edits to the caller's array don't change the stored matrix, which
        // setMatrices also forwards to the label layer.
        this.modelMatrix = Arrays.copyOf(modelMatrix, modelMatrix.length);
        // Updated first because the extinction value, size scale and model matrices read below
        // come from these parameters.
        getSkyParams().update();
        useProgram();
        enableSrcAlphaBlend();
        disableDepthTest();
        setLineWidth(3.0f);
        computeMatrices();
        setUniformFloat("uRadiusPower", getSkyParams().getExtinctionValue());
        // Size scale times scaleFactor: a size scale of 1.5 gives 1.5 normally and 0.6 in night
        // mode.
        setUniformFloat("uRadiusFactor", getSkyParams().getSizeScale() * scaleFactor);
        setUniformVec3("zetaZThetaRad", zetaAngles);
        uploadCenterOffset();
        setUniformMatrix4("u_MMatrix", getSkyParams().getModelMatrix());
        setUniformMatrix4("u_MMatrixInverse", getSkyParams().getModelMatrixInverse());
        // Symbols under deepsky are drawn first, then labels under deepskylabels; render states
        // are reset only after both.
        drawLines("deepsky");
        labelLayer.drawLabel(modelMatrix, "deepskylabels", -1);
        disableRenderStates();
    }

    /**
     * Regenerates symbol vertices and label meshes from the current catalogue, then uploads. It is
     * the only path in this class to uploadBuffers, so it must run before draw has anything under
     * these shape names.
     */
    public void rebuildGeometry(DatePosition datePosition) {
        if (symbolsEnabled) {
            DeepSkyImageList deepSkyArray = ObjectCoordinatesManager.getInstance(context, datePosition).deepSkyArray;
            getShapes().getSettings().dispose();
            for (int objectSlot = 0; objectSlot < deepSkyArray.getCount(); ++objectSlot) {
                // Reset to identity before applyQuaternionRotation writes this object's rotation.
                Matrix.setIdentityM(modelMatrix4, 0);
                // Angles in degrees: 90 minus the position angle for the tilt, and RA and negated
                // Dec converted from radians by 57.295776 (180/π).
                tiltRotation.set(0.0f, 0.0f, 90 - deepSkyArray.getPositionAngleDeg()[objectSlot]);
                raRotation.set(57.295776f * deepSkyArray.getRa(objectSlot), 0.0f, 0.0f);
                decRotation.set(0.0f, -57.295776f * deepSkyArray.getDec(objectSlot), 0.0f);
                // The product order ra · dec · tilt matters, because quaternion products don't
                // commute.
                raRotation.multiply(decRotation);
                raRotation.multiply(tiltRotation);
                applyQuaternionRotation(raRotation, modelMatrix4);
                // Symbol shape chosen by the object's type code
                short objectType = (short) deepSkyArray.getType()[objectSlot];
                // Type 11 gets both square and circle. Any code not listed falls to default and
                // adds no vertices, though the label pass still makes a mesh for that object.
                switch (objectType) {
                    case 11: {
                        addStarCross(deepSkyArray, objectSlot);
                        addCircle(50, deepSkyArray, objectSlot);
                        break;
                    }
                    case 0: {
                        addCircle(50, deepSkyArray, objectSlot);
                        break;
                    }
                    case 1: {
                        addCircleWithMeridians(50, deepSkyArray, objectSlot);
                        break;
                    }
                    case 3:
                    case 4:
                    case 6: {
                        addRingLines(100, deepSkyArray, objectSlot);
                        break;
                    }
                    case 5: {
                        addDoubleCircle(50, deepSkyArray, objectSlot);
                        break;
                    }
                    case 2:
                    case 10: {
                        addStarCross(deepSkyArray, objectSlot);
                        break;
                    }
                    default:
                        break;
                }
            }
            // Counts vertices over all objects: one type-0 and one type-2 object give 50 + 8 = 58
            // vertices from 232 floats.
            deepSkyCount = vertexData.size()
                    / (xyComponents + sizeComponents + magnitudeComponents);
            vertexBuffer = ShaderProgram.shaderUtils.listToFloatBuffer(vertexData);
        }
        if (labelsEnabled) {
            timer.recordEvent("deepskylabelscreate");
            DeepSkyImageList deepSkyArray = ObjectCoordinatesManager.getInstance(context, datePosition).deepSkyArray;
            float[] raDec = new float[2];
            getShapes().getSettings().dispose();
            for (int objectSlot = 0; objectSlot < deepSkyArray.getCount(); ++objectSlot) {
                // Logs the number of objects still to process, counting down to 1.
                Log.d("labels", String.valueOf(deepSkyArray.getCount() - objectSlot));
                raDec[0] = deepSkyArray.getRa(objectSlot);
                raDec[1] = deepSkyArray.getDec(objectSlot);
                // labelBatch is reassigned for each object, so after the loop it holds the final
                // createMesh result, which uploadBuffers sends.
                labelBatch = getShapes().getSettings().createMesh(
                        new TextLabel(
                                deepSkyArray.getName()[objectSlot],
                                0.8f,
                                getShapes().getSettings(),
                                raDec,
                                objectSlot,
                                deepSkyArray.getMagnitude(objectSlot),
                                deepSkyArray.getAngularRadiusMaxRad()[objectSlot],
                                1f,
                                false));
            }
            timer.removeEvent("deepskylabelscreate");
        }
        // Runs even when both passes are skipped, so the prebuilt resources get loaded instead.
        uploadBuffers();
    }

    /**
     * Both shader sources are read from raw resources through context.
     */
    @Override
    public String getVertexShaderSource() {
        return RawResourceReader.readRawResource(context, R.raw.vertex_shader_deepsky_symbols);
    }

    @Override
    public String getFragmentShaderSource() {
        return RawResourceReader.readRawResource(context, R.raw.fragment_shader_deepsky_symbols);
    }

    /**
     * No extra setup after linking; draw sets every uniform by name.
     */
    @Override
    protected void onProgramLinked(int programHandle) {
    }

    /**
     * Called from the constructor: night mode scales the radius factor sent as uRadiusFactor in
     * draw to 0.4.
     */
    @Override
    protected void setHalfResolution(boolean nightMode) {
        this.nightMode = nightMode;
        scaleFactor = nightMode ? 0.4f : 1.0f;
    }

    /**
     * Forwards the model matrix stored by the latest draw, together with the projection, to the
     * label layer.
     */
    @Override
    public void setMatrices(float[] viewMatrix, float[] mProjectionMatrix) {
        super.setMatrices(viewMatrix, mProjectionMatrix);
        labelLayer.setMatrices(modelMatrix, mProjectionMatrix);
    }

}
