/*
 * Mutable quaternion: setEulerAngles and multiply change this object and return it for chaining,
 * while applyRotationMatrix builds a new one. getAngle and getAxis read the rotation back in
 * axis-angle form. No method renormalizes, so the result stays unit length only as far as the
 * inputs and float rounding allow.
 */
package com.sollazo.mobileobservatorypro.opengl2;

import com.sollazo.mobileobservatorypro.astronomy.Vector3;

/**
 * Unit quaternion (x, y, z, w) for the rotations of the OpenGL views.
 *
 * Euler angles are in degrees: yaw about the z axis, pitch about the y axis, roll about the x
 * axis, composed as q = qz(yaw) * qy(pitch) * qx(roll), so the roll acts first.
 * ShaderProgram.applyQuaternionRotation turns one into a rotation of a model matrix.
 */
public class Quaternion {

    private float x;
    private float y;
    private float z;
    private float w;

    /** The identity rotation. */
    public Quaternion() {
        this(0f, 0f, 0f, 1f);
    }

    public Quaternion(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public float getW() {
        return w;
    }

    /** Same as setEulerAngles(yaw, pitch, roll), angles in degrees. */
    public Quaternion set(float yaw, float pitch, float roll) {
        return setEulerAngles(yaw, pitch, roll);
    }

    /** Sets this to qz(yaw) * qy(pitch) * qx(roll), angles in degrees. */
    public Quaternion setEulerAngles(float yaw, float pitch, float roll) {
        // Each angle is halved because a quaternion stores the sine and cosine of half the
        // rotation. Yaw 90 with the others 0 gives w = z = cos 45 degrees, about 0.7071.
        double hy = Math.toRadians(yaw) * 0.5;
        double hp = Math.toRadians(pitch) * 0.5;
        double hr = Math.toRadians(roll) * 0.5;
        double cy = Math.cos(hy), sy = Math.sin(hy);
        double cp = Math.cos(hp), sp = Math.sin(hp);
        double cr = Math.cos(hr), sr = Math.sin(hr);
        w = (float) (cy * cp * cr + sy * sp * sr);
        x = (float) (cy * cp * sr - sy * sp * cr);
        y = (float) (cy * sp * cr + sy * cp * sr);
        z = (float) (sy * cp * cr - cy * sp * sr);
        return this;
    }

    /** this = this * other: the other rotation acts first, then this one. */
    public Quaternion multiply(Quaternion other) {
        // Hamilton product. All four results are computed before any field is written, so
        // multiplying a quaternion by itself also works.
        float nw = w * other.w - x * other.x - y * other.y - z * other.z;
        float nx = w * other.x + x * other.w + y * other.z - z * other.y;
        float ny = w * other.y - x * other.z + y * other.w + z * other.x;
        float nz = w * other.z + x * other.y - y * other.x + z * other.w;
        w = nw;
        x = nx;
        y = ny;
        z = nz;
        return this;
    }

    /** Rotation angle in radians, 0 to 2 pi. */
    public double getAngle() {
        // The clamp keeps acos defined when rounding pushes w just past 1. w = 0.7071 gives about
        // pi/2, and w = -1 gives 2 pi.
        return 2.0 * Math.acos(Math.max(-1.0, Math.min(1.0, w)));
    }

    /** Unit rotation axis; the x axis when the rotation is the identity. */
    public Vector3 getAxis() {
        // s is the sine of half the angle, and it is 0 for the identity, hence the x-axis default.
        double s = Math.sqrt(x * x + y * y + z * z);
        Vector3 axis = new Vector3(1, 0, 0);
        if (s > 1e-12) {
            axis.x = x / s;
            axis.y = y / s;
            axis.z = z / s;
        }
        return axis;
    }

    /**
     * Composes the rotation matrix m (m[row][column]) onto this rotation and returns the result
     * as a new quaternion, this * q(m); this one is left unchanged.
     */
    public Quaternion applyRotationMatrix(double[][] m) {
        // Uses the positive-trace case when it can; otherwise it picks the largest diagonal entry,
        // which keeps s away from zero. The identity matrix has trace 3, so s = 4, qw = 1 and the
        // rest are 0.
        double trace = m[0][0] + m[1][1] + m[2][2];
        double qw, qx, qy, qz;
        if (trace > 0) {
            double s = Math.sqrt(trace + 1.0) * 2;
            qw = 0.25 * s;
            qx = (m[2][1] - m[1][2]) / s;
            qy = (m[0][2] - m[2][0]) / s;
            qz = (m[1][0] - m[0][1]) / s;
        } else if (m[0][0] > m[1][1] && m[0][0] > m[2][2]) {
            double s = Math.sqrt(1.0 + m[0][0] - m[1][1] - m[2][2]) * 2;
            qw = (m[2][1] - m[1][2]) / s;
            qx = 0.25 * s;
            qy = (m[0][1] + m[1][0]) / s;
            qz = (m[0][2] + m[2][0]) / s;
        } else if (m[1][1] > m[2][2]) {
            double s = Math.sqrt(1.0 + m[1][1] - m[0][0] - m[2][2]) * 2;
            qw = (m[0][2] - m[2][0]) / s;
            qx = (m[0][1] + m[1][0]) / s;
            qy = 0.25 * s;
            qz = (m[1][2] + m[2][1]) / s;
        } else {
            double s = Math.sqrt(1.0 + m[2][2] - m[0][0] - m[1][1]) * 2;
            qw = (m[1][0] - m[0][1]) / s;
            qx = (m[0][2] + m[2][0]) / s;
            qy = (m[1][2] + m[2][1]) / s;
            qz = 0.25 * s;
        }
        // Works on a copy, so this quaternion is left as it was.
        Quaternion result = new Quaternion(x, y, z, w);
        return result.multiply(new Quaternion((float) qx, (float) qy, (float) qz, (float) qw));
    }
}
