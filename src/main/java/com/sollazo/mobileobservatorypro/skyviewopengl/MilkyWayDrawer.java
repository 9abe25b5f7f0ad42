package com.sollazo.mobileobservatorypro.skyviewopengl;

import android.content.Context;
import android.opengl.Matrix;

import com.sollazo.mobileobservatorypro.opengl2.Quaternion;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.opengl2.RawResourceReader;

import java.util.Arrays;

/**
 * Draws the Milky Way as a textured sphere whose orientation is fixed relative to the RA/Dec frame
 * and rebuilt on every call.
 */
public final class MilkyWayDrawer extends SkyObjectDrawer {
	// rotation helpers and the RA/Dec matrix used for rendering
	private final Quaternion offsetMatrix;
	private final Quaternion rotationMatrix;
	private final Quaternion distanceMatrix;
	private float[] raDecMatrix;

	public MilkyWayDrawer(Context context, boolean info, float dim,
						  boolean quality, SkyViewParameters skyViewDrawerInstance,
						  SkyViewRenderer openGL) {

		setContext(context);
		setShapes(openGL);
		setSkyParams(skyViewDrawerInstance);
		setRenderState(null);
		visible = info;
		setHalfResolution(quality);

		buildProgram();

		// Created once here and reset by t() on every update, so each update allocates no new
		// rotation objects.
		offsetMatrix = new Quaternion();
		rotationMatrix = new Quaternion();
		distanceMatrix = new Quaternion();
		raDecMatrix = new float[16];
	}

	/**
	 * Sets up the Milky Way orientation and draws the Milky Way sphere.
	 *
	 * @param work Flag indicating whether processing is required.
	 * @param mRotationMatrix The model matrix to draw with.
	 */

	public final void updateMatrices(boolean work, float[] mRotationMatrix) {
		// check if processing is required
		if (!work) return;

		// update model matrix
		modelMatrix = Arrays.copyOf(mRotationMatrix, mRotationMatrix.length);

		// reset RaDec matrix to identity
		Matrix.setIdentityM(raDecMatrix, 0);

		// Composes a fixed chain of distance, offset and rotation. The calls to p() below run in a
		// set order, so reordering them changes the resulting orientation.
		distanceMatrix.setEulerAngles(0f, 0f, 118.8f);
		offsetMatrix.setEulerAngles(0,-27,0);
		rotationMatrix.setEulerAngles(90.1f,0,0);
		rotationMatrix.multiply(offsetMatrix);
		rotationMatrix.multiply(distanceMatrix);
		// raDecMatrix was set to identity just before this call, so the result depends only on
		// rotationMatrix and not on earlier frames.
		applyQuaternionRotation(rotationMatrix,raDecMatrix);

		// Alpha blending is on and culling and depth test are off, so the sphere shows from the
		// inside and never hides objects drawn after it.
		useProgram();
		enableAlphaBlend();
		disableCullFace();
		disableDepthTest();
		computeMatrices();
		// The time rate is divided by 5000 before it reaches the shader.
		setUniformFloat("u_exposureTime", (float)getSkyParams().getTimeRate() / 5000f);
		uploadCenterOffset();
		setUniformMatrix4("u_MMatrix", getSkyParams().getModelMatrix());
		setUniformMatrix4("u_RADecMatrix", raDecMatrix);
		setUniformMatrix4("u_MMatrixInverse", getSkyParams().getModelMatrixInverse());
		drawTexturedTriangleStrip("milkyway", "sphere200");
		// Restores render state so later drawers start from the same baseline.
		disableRenderStates();
	}


	/**
	 * Loads the fragment shader source code for rendering the Milky Way.
	 *
	 * @return A string containing the fragment shader source.
	 */

	@Override
	public String getFragmentShaderSource() {
		return RawResourceReader.readRawResource(getContext(), R.raw.fragment_shader_milkyway);
	}

	/**
	 * Loads the vertex shader source code for rendering the Milky Way.
	 *
	 * @return A string containing the vertex shader source.
	 */

	@Override
	public String getVertexShaderSource() {
		return RawResourceReader.readRawResource(getContext(), R.raw.vertex_shader_milkyway);
	}

	/**
	 * Called when the shader program has been linked; nothing to do here.
	 */

	@Override
	public void onProgramLinked(int programId) {

	}
}
