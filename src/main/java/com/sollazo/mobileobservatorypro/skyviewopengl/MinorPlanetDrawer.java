package com.sollazo.mobileobservatorypro.skyviewopengl;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.MinorPlanetList;
import com.sollazo.mobileobservatorypro.opengl2.RawResourceReader;
import com.sollazo.mobileobservatorypro.opengl2.ShaderProgram;
import com.sollazo.mobileobservatorypro.text.BitmapFont;
import com.sollazo.mobileobservatorypro.text.MeshData;
import com.sollazo.mobileobservatorypro.text.TextLabel;

import java.nio.FloatBuffer;
import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;

/**
 * Renders minor planets in the sky view as points together with their name labels.
 */
public final class MinorPlanetDrawer extends ShaderProgram {

	private final MinorPlanetList minorPlanets;
	private final int coordCount;
	private final int sizeCount;
	private final int sizeOffset;
	private final int vertexStride;
	public float[] vertexArray;
	private int positionOffset;
	private int minorPlanetCount;
	private FloatBuffer vertexBuffer;
	private MeshData labelBuffer;
	private Context context;
	private LabelRenderer labelDrawer;
	private boolean ready;
	private boolean dimmed;

	/**
	 * Creates a new minor planet drawer.
	 *
	 * @param context               The application context for accessing resources
	 * @param datePosition          The current date and position
	 * @param dim                   Brightness factor, not used by this drawer
	 * @param quality               Whether to draw at reduced scale
	 * @param skyViewDrawerInstance The parameters controlling overall sky view
	 * @param openGL                The OpenGL renderer instance
	 */

	public MinorPlanetDrawer(Context context, DatePosition datePosition, float dim,
							 boolean quality, SkyViewParameters skyViewDrawerInstance,
							 SkyViewRenderer openGL) {
		this.coordCount = 2;
		this.sizeCount = 1;
		// positionOffset is still 0 at this point, so sizeOffset is 2, the slot right after the
		// two coordinates.
		this.sizeOffset = this.positionOffset + 2;
		this.vertexStride = this.coordCount + this.sizeCount;
		this.context = context;
		setHalfResolution(quality);
		setShapes(openGL);
		setSkyParams(skyViewDrawerInstance);
		MinorPlanetList mpArray = ObjectCoordinatesManager.getInstance(context, datePosition).minorPlanetArray;
		Intrinsics.checkNotNullExpressionValue(mpArray, "ObjectCoordinatesManager…osition).minorPlanetArray");
		this.minorPlanets = mpArray;
		// The label renderer is sized to one label per minor planet and must be set up before
		// initPlanets builds the labels.
		labelDrawer = new LabelRenderer(context, datePosition, 1f, quality,
				skyViewDrawerInstance, openGL, R.raw.vertex_shader_font_minorplanets,
				this.minorPlanets.getSize(), 2);
		// The program is built before initPlanets runs, so a failure in initPlanets leaves the
		// program linked but ready false.
		this.buildProgram();
		initPlanets(datePosition, dim);
	}

	/**
	 * Initializes the minor planet data and prepares rendering resources.
	 * <p>
	 * This method copies minor planet positions and magnitudes into the vertex
	 * buffer and builds the name labels.
	 *
	 * @param datePosition The current date and position
	 * @param dim          Brightness factor, not used here
	 */

	private void initPlanets(DatePosition datePosition, float dim) {
		// Any exception here leaves ready false, which makes drawMinorPlanets and updatePositions
		// do nothing.
		try {
			this.minorPlanetCount = this.minorPlanets.getSize();
			this.vertexArray = new float[this.vertexStride * this.minorPlanetCount];

			BitmapFont font = this.getShapes().getSettings();
			Intrinsics.checkNotNull(font);
			font.dispose();

			// createMesh adds each label to the font's batch (emptied by dispose above) and returns
			// the whole batch, so after the loop labelBuffer holds every planet's label.
			for (int i = 0; i < this.minorPlanets.getSize(); ++i) {
				int index = this.vertexStride * i;
				this.vertexArray[this.positionOffset + index + 0] = this.minorPlanets.getRa(i);
				this.vertexArray[this.positionOffset + index + 1] = this.minorPlanets.getDec(i);
				this.vertexArray[index + this.sizeOffset] = this.minorPlanets.getMagnitude(i);
				BitmapFont font_1 = this.getShapes().getSettings();
				Intrinsics.checkNotNull(font_1);
				String text = this.minorPlanets.getName()[i];
				Intrinsics.checkNotNull(text);
				BitmapFont labelFont = getShapes().getSettings();
				Intrinsics.checkNotNull(labelFont);
				// The fourth argument is the planet index, which links the label to the slot that
				// setVertex2 updates later.
				TextLabel label = new TextLabel(text, 0.5f, labelFont, i, 1f, false);
				labelBuffer = font_1.createMesh(label);
			}

			ShaderUtils utils = shaderUtils;
			// updatePositions writes into this buffer later, so its layout must stay identical to
			// vertexArray.
			vertexBuffer = utils.arrayToFloatBuffer(this.vertexArray);
			this.uploadBuffers();
			this.ready = true;
		} catch (Exception e) {
			this.ready = false;
		}

	}

	private void uploadBuffers() {
		SkyViewRenderer openGLLoader = this.getShapes();
		Intrinsics.checkNotNull(openGLLoader);
		FloatBuffer buffer = this.vertexBuffer;
		Intrinsics.checkNotNull(buffer);
		// The attribute sizes, 2 coordinates then 1 size, must match vertexStride and sizeOffset.
		int[] offsets = new int[]{this.coordCount, this.sizeCount};
		openGLLoader.uploadShapeData("minorplanets", buffer, this.minorPlanetCount, offsets);
		openGLLoader = this.getShapes();
		Intrinsics.checkNotNull(openGLLoader);
		MeshData mesh = this.labelBuffer;
		Intrinsics.checkNotNull(mesh);
		openGLLoader.uploadTextMeshLayout("minorplanetlabels", mesh);
	}

	/**
	 * Draws the minor planets with their current positions and magnitudes.
	 * <p>
	 * This method renders all minor planets, applying the transformations,
	 * size scaling and blending settings, and then draws their labels.
	 *
	 * @param mRotationMatrix The model matrix to draw with
	 */

	public final void drawMinorPlanets(float[] mRotationMatrix) {
		// check if data is ready for rendering
		if (!this.ready) {
			return;
		}
		this.modelMatrix = Arrays.copyOf(mRotationMatrix, mRotationMatrix.length);

		// configure OpenGL state
		this.useProgram();
		// Additive blending makes overlapping points brighten each other, and with the depth test
		// off the points ignore depth.
		this.enableAdditiveAlphaBlend();
		this.disableDepthTest();
		this.computeMatrices();
		this.setUniformFloat("uPixelScale", this.getSkyParams().getFieldScale());
		this.setUniformFloat("uRadiusPower", this.getSkyParams().getExtinctionValue());
		// scaleFactor is 0.4 in half-resolution mode and 1.0 otherwise.
		this.setUniformFloat("uRadiusFactor", this.getSkyParams().getSizeScale() * this.scaleFactor);

		this.uploadCenterOffset();
		this.setUniformMatrix4("u_MMatrix", this.getSkyParams().getModelMatrix());
		this.setUniformMatrix4("u_MMatrixInverse", this.getSkyParams().getModelMatrixInverse());

		// draw planet points
		this.drawTexturedPoints("star", "minorplanets");

		// draw labels
		LabelRenderer labelRenderer = this.labelDrawer;
		Intrinsics.checkNotNull(labelRenderer);
		// The label renderer is given the original rotation array, not the copy stored in
		// modelMatrix.
		labelRenderer.drawLabel(mRotationMatrix, "minorplanetlabels", -1);

		// reset OpenGL state
		this.disableRenderStates();
	}

	/**
	 * Loads the fragment shader source code for rendering minor planets.
	 *
	 * @return A string containing the fragment shader source
	 */

	@Override
	public String getFragmentShaderSource() {
		Context ctx = this.context;
		Intrinsics.checkNotNull(ctx);
		return RawResourceReader.readRawResource(ctx, R.raw.fragment_shader_stars_skyview);
	}

	/**
	 * Loads the vertex shader source code for rendering minor planets.
	 *
	 * @return A string containing the vertex shader source
	 */

	@Override
	public String getVertexShaderSource() {
		Context ctx = this.context;
		Intrinsics.checkNotNull(ctx);
		return RawResourceReader.readRawResource(ctx, R.raw.vertex_shader_minorplanets);
	}

	@Override
	protected void onProgramLinked(int programId) {
	}

	@Override
	protected void setHalfResolution(boolean halfResolution) {
		// This override sets dimmed and scaleFactor only and does not call the superclass.
		this.dimmed = halfResolution;
		this.scaleFactor = halfResolution ? 0.4F : 1.0F;
	}

	/**
	 * Sets the model view matrix for rendering minor planets.
	 * Also updates the matrix in the label drawer for consistent label positioning.
	 *
	 * @param viewMatrix        The view transformation matrix
	 * @param mProjectionMatrix The projection matrix
	 */

	@Override
	public void setMatrices(float[] viewMatrix, float[] mProjectionMatrix) {
		super.setMatrices(viewMatrix, mProjectionMatrix);
		ShaderProgram labelRenderer = this.labelDrawer;
		Intrinsics.checkNotNull(labelRenderer);
		// Passes this.viewMatrix as super stored it, so the labels use the same view as the
		// points.
		labelRenderer.setMatrices(this.viewMatrix, mProjectionMatrix);
	}

	/**
	 * Updates the positions and magnitudes of all minor planets.
	 * <p>
	 * Copies the current values from the minor planet list into both the vertex
	 * buffer used for point rendering and the label positions.
	 *
	 * @param datePosition The current date and position
	 */

	public final void updatePositions(DatePosition datePosition) {
		// The indexed put() calls leave the buffer position unchanged. The whole buffer is sent to
		// the GPU once after the loop, not once per planet.
		if (this.ready) {
			for (int i = 0; i < this.minorPlanets.getSize(); ++i) {
				float ra = this.minorPlanets.getRa(i);
				float dec = this.minorPlanets.getDec(i);
				float magnitude = this.minorPlanets.getMagnitude(i);
				int index = this.vertexStride * i;

				FloatBuffer buffer = this.vertexBuffer;
				Intrinsics.checkNotNull(buffer);
				buffer.put(this.positionOffset + index + 0, ra);
				buffer = this.vertexBuffer;
				Intrinsics.checkNotNull(buffer);
				buffer.put(this.positionOffset + index + 1, dec);
				buffer = this.vertexBuffer;
				Intrinsics.checkNotNull(buffer);
				buffer.put(index + this.sizeOffset, magnitude);

				LabelRenderer labelRenderer = this.labelDrawer;
				Intrinsics.checkNotNull(labelRenderer);
				// Moves the matching label to the planet's new RA and Dec.
				labelRenderer.setVertex2(i, ra, dec);
			}

			SkyViewRenderer openGLLoader = this.getShapes();
			Intrinsics.checkNotNull(openGLLoader);
			FloatBuffer buffer = this.vertexBuffer;
			Intrinsics.checkNotNull(buffer);
			openGLLoader.updateShapeData("minorplanets", buffer);
		}

	}
}
