/*
 * Draws a body that lights the scene. It places GL_LIGHT0 at the body's position, draws an
 * emissive sphere there, then its position marker, its label and a screen-space glare billboard.
 * draw builds the glare from screenPosition. drawShadow redraws the sphere with depth testing off
 * and advances glarePhase, which the next draw passes to the billboard. The glare texture is
 * loaded only when the label is not hidden and a GL object exists, and release deletes it under
 * the same hideLabel test.
 */
package com.sollazo.mobileobservatorypro.opengl;

import com.sollazo.mobileobservatorypro.astronomy.Vector3;
import android.content.Context;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.ObjectPicker;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody;

import javax.microedition.khronos.opengles.GL10;

public class SunGlare extends BodyRenderer {

	private static final float[] whiteMaterial = { 1f, 1f, 1f, 1f };
	private static final float[] blackMaterial = { 0, 0, 0, 0 };
	private float glarePhase = 0f;
	private final TextureSprite glareSprite;
	/**
	 * Stays 0 when no texture was loaded, and that 0 keeps draw from drawing the glare.
	 */
	private int glareTexture = 0;

	public SunGlare(SolarSystemBody solarSystemBody, Context context, GL10 gl,
			boolean hideLabel, float viewWidthIn, float viewHeightIn) {
		super(solarSystemBody, context, gl, hideLabel, viewWidthIn, viewHeightIn);
		glareSprite = new TextureSprite();
		if (!hideLabel)
			if (gl != null)
				glareTexture = glareSprite.loadTexture(gl, context,
						R.drawable.glare1);
	}

	/**
	 * Deletes the glare texture only under the hideLabel condition the constructor used when
	 * loading it.
	 */
	@Override
	public void release(GL10 gl) {
		super.release(gl);
		if(hideLabel == false)
			glareSprite.deleteTexture(gl);
	}

	@Override
	public void draw(GL10 gl, Boolean drawSphere, double[] spinForward,
			double sizeScale, ObjectPicker objectPicker2, boolean showLabel) {

		Vector3 translate = new Vector3(0, 0, 0);
		gl.glPushMatrix();

		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, this.getPositionBuffer());
		gl.glEnable(GL10.GL_LIGHT0);

		// White emission makes the sphere look fully lit whatever the light setup. It is reset to
		// black before the marker so that later geometry does not glow.
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION,
				toFloatBuffer(whiteMaterial));
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glEnable(GL10.GL_DEPTH_TEST);

		translate.x = position[0];
		translate.y = position[1];
		translate.z = position[2];
		gl.glTranslatef((float) translate.x, (float) translate.y,
				(float) translate.z);

		if (drawSphere && !hideLabel)
			sphere.draw(gl);

		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION,
				toFloatBuffer(blackMaterial));
		drawPositionMarker(gl, spinForward, sizeScale);

		// The glare is drawn only when screenPosition[2] is positive and the glare texture is loaded.
		if (screenPosition[2] > 0 && glareTexture != 0) {

			float xF = viewWidth;
			float yF = viewHeight;

			// Moves the origin to the view centre and flips y so that up is positive; on a
			// 1080x1920 view, screen point (540, 960) maps to (0, 0).
			float x = (float) screenPosition[0] - viewWidth / 2;
			float y = (float) (viewHeight / 2 - screenPosition[1]) / 1;
			float z = (float) screenPosition[2];
			float phase = 1f;
			float scale = 1f;

			// In landscape the scale becomes the shorter side over the longer one. A 1920x1080
			// view gives 0.5625, so the diameter is screenPosition[3] / 50 * 0.5625.
			if (xF > yF)
				scale *= yF / xF;

			double diameterBackground = screenPosition[3] / 50 * scale;

			float sizeFactor = 1f;

			float alpha = 1f;
			float red = 1f;
			float green = 1f;
			float blue = 1f;

			glareSprite.drawBillboard(gl, x, y, z, xF, yF, glareTexture,
					diameterBackground, sizeFactor, glarePhase,
					red, green, blue, alpha);
		}

		if (showLabel)
			drawLabel(gl);

		gl.glPopMatrix();

	}

	@Override
	public void drawShadow(GL10 gl, Boolean drawSphere, double[] spinForward,
			double distance) {

		Vector3 translate = new Vector3(0, 0, 0);

		gl.glPushMatrix();

		// The whole shadow pass is offset by -spinForward before the body's own translation is
		// applied.
		gl.glTranslatef((float) -spinForward[0], (float) -spinForward[1],
				(float) -spinForward[2]);

		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, this.getPositionBuffer());
		gl.glEnable(GL10.GL_LIGHT0);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION,
				toFloatBuffer(whiteMaterial));
		// Depth testing is off while the sphere is drawn, so depth already written cannot hide it;
		// it is turned back on afterwards.
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glShadeModel(GL10.GL_SMOOTH);

		gl.glPushMatrix();
		translate.x = position[0];
		translate.y = position[1];
		translate.z = position[2];
		gl.glTranslatef((float) translate.x, (float) translate.y,
				(float) translate.z);

		if (drawSphere && !hideLabel)
			sphere.draw(gl);
		gl.glPopMatrix();

		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION,
				toFloatBuffer(blackMaterial));
		// The outer matrix is popped before the marker, so drawPositionMarker here runs with the
		// caller's matrix, unlike in draw.
		gl.glPopMatrix();
		drawPositionMarker(gl, spinForward, distance);

		// Advances by 0.05 on each call; draw passes this phase to the billboard.
		glarePhase += 0.05f;
	}

}
