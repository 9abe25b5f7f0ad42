/*
 * Turns the star catalog into a point-sprite star field. Each star becomes one point on a large
 * sphere, coloured by its spectral type and sized by its magnitude, and all points are drawn in a
 * single call with one sprite texture. The constructor builds the colour, vertex and size buffers
 * first. It loads the sprite texture only when a GL object is given; otherwise textureId stays 0.
 * draw reads all three buffers in step, one entry per star, up to starCount.
 */
package com.sollazo.mobileobservatorypro.opengl;

import android.content.Context;
import android.opengl.GLES11;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.StarCatalog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

class StarField2 {

	private FloatBuffer colorBuffer;
	private FloatBuffer vertexBuffer;
	private FloatBuffer sizeBuffer;
	private int starCount;
	private int textureId = 0;

	private final float[] hotBlueColor = { 0.64705884f, 0.7254902f, 1f };
	private final float[] blueWhiteColor = { 0.6666667f, 0.7490196f, 1f };
	private final float[] paleBlueColor = { 0.7921569f, 0.84705883f, 1f };
	private final float[] whiteColor = { 0.9843137f, 0.972549f, 1.0f };
	private final float[] yellowWhiteColor = { 1f, 0.95686275f, 0.9098039f };
	private final float[] orangeColor = { 1f, 0.84313726f, 0.68235296f };
	private final float[] redColor = { 1f, 0.73333335f, 0.48235294f };

	/**
	 * Indexed by the catalog's spectral type code, from 0 for hotBlueColor to 6 for redColor; any
	 * code outside 0..6 makes get throw IndexOutOfBoundsException.
	 */
	private final ArrayList<float[]> colorTable = new ArrayList<float[]>();

	public StarField2(Context context, GL10 gl, DatePosition datePosition,
			float canvasSize) {

		buildStars(context, datePosition, canvasSize);

		TextureSprite placard1 = new TextureSprite();
		if (gl != null)
			textureId = placard1
					.loadTexture(gl, context, R.drawable.airy_disc_2);
	}

	private void buildStars(Context context, DatePosition datePosition,
			float canvasSize) {

		StarCatalog sa = ObjectCoordinatesManager.getInstance(context,
				datePosition).starArray;

		int colorCount = sa.getSize() * 4;
		int vertexCount = sa.getSize() * 3;
		int sizeCount = sa.getSize();

		colorTable.add(hotBlueColor);
		colorTable.add(blueWhiteColor);
		colorTable.add(paleBlueColor);
		colorTable.add(whiteColor);
		colorTable.add(yellowWhiteColor);
		colorTable.add(orangeColor);
		colorTable.add(redColor);

		float[] colorsF = new float[colorCount];
		float[] vertsF = new float[vertexCount];
		float[] sizeF = new float[sizeCount];
		Coordinates c0 = new Coordinates();
		Coordinates sc = new Coordinates();
		// radius of the star sphere
		double d = canvasSize * 1000.0000000000001;
		float ff = 0.9f;
		d = d * ff;

		for (int i = 0; i < sa.getSize(); i++) {
			int j = i * 3;

			CelestialMath.computeDestinationPoint(sa.getRa(i), sa.getDec(i),
					d, 0.409092804, sc);

			CoordinateMath.sphericalToCartesianInto(sc.first, sc.second, sc.third, c0);
			// The Cartesian result is stored with its axes rotated: c0.second becomes x, c0.third
			// becomes y and c0.first becomes z.
			vertsF[j + 0] = (float) (c0.second);
			vertsF[j + 1] = (float) (c0.third);
			vertsF[j + 2] = (float) (c0.first);

			int k = i * 4;
			float[] c = colorTable.get(sa.getSpecTypeCodes()[i]);
			// red
			colorsF[k + 0] = c[0];
			// green
			colorsF[k + 1] = c[1];
			// blue
			colorsF[k + 2] = c[2];
			// alpha
			float alpha = 1.0f;
			colorsF[k + 3] = alpha;

			// The size is 50 * 10^(-0.18 * magnitude); for example, magnitude 0 gives 50 and
			// magnitude 5 gives about 6.3.
			sizeF[i] = (float) (Math.pow(10, -0.18f * sa.getMagnitude(i)) * 50);

			// Sizes under 1 come from magnitudes above about 9.4, and those sizes are raised to 1.
			if (sizeF[i] < 1) {
				sizeF[i] = 1;
				colorsF[k + 0] = c[0] * sizeF[i] * sizeF[i];
				colorsF[k + 1] = c[1] * sizeF[i] * sizeF[i];
				colorsF[k + 2] = c[2] * sizeF[i] * sizeF[i];
			}
		}

		this.starCount = sa.getSize();

		this.colorBuffer = toFloatBuffer(colorsF);
		this.vertexBuffer = toFloatBuffer(vertsF);
		this.sizeBuffer = toFloatBuffer(sizeF);
	}

	private static FloatBuffer toFloatBuffer(float[] array) {
		ByteBuffer nbb = ByteBuffer.allocateDirect(array.length * 4);
		nbb.order(ByteOrder.nativeOrder());
		FloatBuffer floatBuffer = nbb.asFloatBuffer();
		floatBuffer.put(array);
		floatBuffer.position(0);
		return floatBuffer;
	}

	public void draw(GL10 gl) {
		// The GL object must implement GL11, because the per-point size array uses the OES
		// point-size extension.
		GL11 gl11 = (GL11) gl;

		gl.glDisable(GL10.GL_LIGHTING);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl11.glEnableClientState(GL11.GL_POINT_SIZE_ARRAY_OES);

		// Coordinate replacement spreads the bound texture across each point sprite instead of
		// sampling a single texel.
		gl.glEnable(GL11.GL_POINT_SPRITE_OES);
		gl.glTexEnvf(GL11.GL_POINT_SPRITE_OES,
				GL11.GL_COORD_REPLACE_OES, GL10.GL_TRUE);
		gl.glEnable(GL10.GL_TEXTURE_2D);

		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		gl.glEnable(GL10.GL_BLEND);
		// Each fragment's colour is weighted by the destination alpha and added to the destination
		// weighted by one minus the source alpha.
		gl.glBlendFunc(GL10.GL_DST_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, this.colorBuffer);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertexBuffer);
		gl11.glPointSizePointerOES(GL10.GL_FLOAT, 0, this.sizeBuffer);
		gl.glEnable(GL10.GL_POINT_SMOOTH);
		// Draws one point per star, starting at index 0, from the colour, vertex and size pointers
		// set above.
		GLES11.glDrawArrays(GL10.GL_POINTS, 0, this.starCount);

		gl.glDisable(GL10.GL_TEXTURE_2D);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl11.glDisableClientState(GL11.GL_POINT_SIZE_ARRAY_OES);

		// Lighting is switched back on whether or not it was on before this call.
		gl.glEnable(GL10.GL_LIGHTING);
	}

}
