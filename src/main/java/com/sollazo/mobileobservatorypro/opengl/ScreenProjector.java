package com.sollazo.mobileobservatorypro.opengl;

import com.sollazo.mobileobservatorypro.opengl2.Quaternion;
import com.sollazo.mobileobservatorypro.astronomy.Vector3;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Provides static methods for projecting 3D coordinates to 2D screen space and aligning the camera.
 *
 * Keeps the accumulated camera rotation as a quaternion.
 */
class ScreenProjector {
    /**
     * Shared by all callers and updated by every alignAxis call, so rotations accumulate across
     * calls.
     */
    private static Quaternion rotation = new Quaternion(0,0,0,1);

    public static Quaternion getRotation() {
        return rotation;
    }

    /**
     * Projects a 3D point (x, y, z) to 2D screen coordinates using current GL projection and modelview matrices.
     *
     * Stores the result (window x, window y, clip w) in out[0], out[1], out[2].
     * The window y is always flipped to match Android screen coordinates (origin: top-left).
     *
     * @param gl GL10 instance for OpenGL operations.
     * @param x 3D x-coordinate.
     * @param y 3D y-coordinate.
     * @param z 3D z-coordinate.
     * @param w Homogeneous coordinate (not used).
     * @param flipy Not used.
     * @param out Array to store result (x, y, w).
     */
    public static void projectToWindow(GL10 gl, double x, double y, double z, double w, boolean flipy, double[] out) {
        // Reads the live GL matrices, so the result depends on whatever transforms are current
        // when this is called.
        float[] modelview = new float[16];
        float[] projection = new float[16];
        int[] viewport = new int[4];
        double[] x_ = new double[3];

        ((GL11) gl).glGetIntegerv(GL11.GL_VIEWPORT, viewport, 0);
        ((GL11) gl).glGetFloatv(GL11.GL_MODELVIEW_MATRIX, modelview, 0);
        ((GL11) gl).glGetFloatv(GL11.GL_PROJECTION_MATRIX, projection, 0);
        projectPoint(x, y, z, modelview, projection, viewport, x_);

        // GL window y grows upward from the bottom; subtracting from the viewport height gives a
        // top-left origin, e.g. y 100 on a 1920-high viewport becomes 1820.
        x_[1] = (double) viewport[3] - x_[1]; // Invert Y for Android

        out[0] = x_[0]; // Window x
        out[1] = x_[1]; // Window y (inverted)
        // Keeps the clip w; a caller can use its sign to tell points in front of the camera from
        // those behind.
        out[2] = x_[2]; // Clip w
    }

    /**
     * Aligns the camera to a target direction using quaternion rotation.
     *
     * @param gl GL10 instance for OpenGL operations.
     * @param xcam Camera x-coordinate.
     * @param ycam Camera y-coordinate.
     * @param zcam Camera z-coordinate.
     * @param xlook Target x-coordinate.
     * @param ylook Target y-coordinate.
     * @param zlook Target z-coordinate.
     * @param xup Up vector x-component.
     * @param yup Up vector y-component.
     * @param zup Up vector z-component.
     */
    public static void alignAxis(GL10 gl, double xcam, double ycam, double zcam, double xlook, double ylook, double zlook, float xup, float yup, float zup) {
        Vector3 up = new Vector3(0, 0, 0);
        Vector3 pcam = new Vector3(0, 0, 0);
        Vector3 plook = new Vector3(0, 0, 0);
        Vector3 eye = new Vector3(0, 0, 0);
        Vector3 look = new Vector3(0, 0, 0);

        // Nudges the camera so the view direction is never exactly level with the target in z.
        if (zcam == zlook) {
            zcam += 0.000001;
        }

        look.x = xlook;
        look.y = ylook;
        look.z = zlook;
        pcam.x = xcam;
        pcam.y = ycam;
        pcam.z = zcam;
        plook.x = look.x;
        plook.y = look.y;
        plook.z = look.z;
        up.x = xup;
        up.y = yup;
        up.z = zup;

        Vector3 direction = new Vector3(0, 0, 0).subtract(plook, pcam);
        Vector3 forward = direction.normalize(direction);
        Vector3 right = direction.cross(forward, up);
        Vector3 rightUnit = right.normalize(right);
        // Columns are right, recomputed up and negated forward, the usual camera basis where the
        // camera looks down -z.
        double[][] rot = right.toRotationMatrix(rightUnit, right.cross(rightUnit, forward), right.negate(forward));
        // Composes onto the stored rotation rather than replacing it.
        rotation = rotation.applyRotationMatrix(rot);

        Vector3 rotationAxis = rotation.getAxis();
        // getAngle is in radians; glRotatef needs degrees.
        gl.glRotatef((float) (rotation.getAngle() * (180 / Math.PI)), (float) rotationAxis.x, (float) rotationAxis.y, (float) rotationAxis.z);
    }

    /**
     * Multiplies a vector by a 4x4 matrix.
     *
     * Matrix is stored in column-major order, and the vector is treated as a homogeneous 4D vector (x, y, z, w).
     *
     * @param m 16-element column-major 4x4 matrix.
     * @param v Input vector (x, y, z, w).
     * @param r Output vector (x, y, z, w).
     */
    private static void multiplyVector(float[] m, double[] v, double[] r) {
        for (int i = 0; i < 4; i++) {
            // Column-major indexing: element (row i, column j) is m[i + 4*j].
            r[i] = v[0] * m[i + 0] + v[1] * m[i + 4] + v[2] * m[i + 8] + v[3] * m[i + 12];
        }
    }

    /**
     * Projects a 3D point to 2D window coordinates.
     *
     * Applies modelview and projection matrices, performs perspective division,
     * and maps to viewport coordinates. Stores window x, window y and clip w in out[0], out[1], out[2].
     *
     * @param objx 3D x-coordinate.
     * @param objy 3D y-coordinate.
     * @param objz 3D z-coordinate.
     * @param modelMatrix 16-element modelview matrix (column-major).
     * @param projMatrix 16-element projection matrix (column-major).
     * @param viewport Viewport coordinates (x, y, width, height).
     * @param out Array to store result (winx, winy, w).
     */
    private static void projectPoint(double objx, double objy, double objz, float[] modelMatrix, float[] projMatrix, int[] viewport, double[] out) {
        double[] inVec = new double[4];
        double[] outVec = new double[4];

        inVec[0] = objx;
        inVec[1] = objy;
        inVec[2] = objz;
        inVec[3] = 1.0;

        multiplyVector(modelMatrix, inVec, outVec);
        multiplyVector(projMatrix, outVec, inVec);

        // A zero w would divide by zero; treating it as 1 skips perspective division for such
        // points.
        if (inVec[3] == 0.0) {
            inVec[3] = 1.0;
        }

        // Perspective division to get from clip coordinates to NDC
        inVec[0] /= inVec[3];
        inVec[1] /= inVec[3];
        inVec[2] /= inVec[3];

        // Transform from range [-1,1] to [0,1]
        inVec[0] = (inVec[0] * 0.5) + 0.5;
        inVec[1] = (inVec[1] * 0.5) + 0.5;
        inVec[2] = (inVec[2] * 0.5) + 0.5;

        // Transform to viewport coordinates
        out[0] = inVec[0] * viewport[2] + viewport[0];
        out[1] = inVec[1] * viewport[3] + viewport[1];
        // Returns w rather than depth so the caller can test which side of the camera the point
        // lies on.
        out[2] = inVec[3];
    }
}
