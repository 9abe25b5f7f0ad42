package com.sollazo.mobileobservatorypro.skyviewopengl;

import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.Earth;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody;
import com.sollazo.mobileobservatorypro.opengl2.RawResourceReader;
import com.sollazo.mobileobservatorypro.opengl2.ShaderProgram;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

/**
 * Specialized drawer for rendering the Moon in the sky view.
 * <p>
 * MoonDrawer extends PlanetSphereDrawer with moon-specific shaders. It draws the
 * Moon as a textured sphere with normal map, passing the phase angle and the
 * true positions of Sun, Earth and Moon to the shaders.
 */
public final class MoonDrawer extends PlanetSphereDrawer {

	// Reference objects for Earth's position
	private final Earth earthObject = new Earth();
	/**
	 * Not final, because updatePosition replaces it with the object returned by
	 * getTopocentricCoordinates.
	 */
	private Coordinates earthTopocentric = new Coordinates();
	private final Coordinates earthPosition = new Coordinates();

	// Vectors passed to the shaders
	private final float[] sunTruePos = new float[4]; // Position of the Sun
	private final float[] earthTruePos = new float[4]; // True position of Earth
	private final float[] planetTrueCenterCoord = new float[4]; // Moon's center coordinates

	/**
	 * Creates a new Moon renderer instance.
	 *
	 * @param context The application context for resource access
	 * @param solarSystemObject The SolarSystemBody representing the Moon
	 * @param scale Scale factor passed to the base class
	 * @param skyObjectInstance Flag passed to the base class
	 * @param openGLLoader OpenGL renderer instance
	 * @param skyViewDrawerInstance Parameters controlling sky rendering
	 */

	public MoonDrawer(Context context,
					  SolarSystemBody solarSystemObject,
					  float scale,
					  boolean skyObjectInstance,
					  SkyViewRenderer openGLLoader,
					  SkyViewParameters skyViewDrawerInstance) {
		super(context, solarSystemObject, scale, skyObjectInstance, openGLLoader, skyViewDrawerInstance);
	}

	/**
	 * Returns the Moon-specific fragment shader source code.
	 *
	 * @return The fragment shader source code string
	 */
	@Override
	public String getFragmentShaderSource() {
		return RawResourceReader.readRawResource(getContext(), R.raw.fragment_shader_moon);
	}

	/**
	 * Returns the Moon-specific vertex shader source code.
	 *
	 * @return The vertex shader source code string
	 */

	@Override
	public String getVertexShaderSource() {
		return RawResourceReader.readRawResource(getContext(), R.raw.vertex_shader_moon);
	}

	/**
	 * Updates the Moon's position and associated parameters.
	 * <p>
	 * This method extends the parent implementation with the Earth's
	 * topocentric position and the true Sun, Earth and Moon positions.
	 *
	 * @param datePosition The DatePosition containing time and location data
	 * @param ScaleTime A time value passed on to the base class
	 */

	@Override
	public void updatePosition(DatePosition datePosition, double ScaleTime) {
		// The superclass update must run first, because the Sun position and Sun-relative position
		// read below come from it.
		super.updatePosition(datePosition, ScaleTime);
		Coordinates earthTopocentric = this.earthObject.getPosition(datePosition);
		Intrinsics.checkNotNullExpressionValue(earthTopocentric, "earthObject.getTopocentr\u2026Coordinates(datePosition)");
		this.earthTopocentric = earthTopocentric;
		// Writes the Cartesian form into earthPosition, which is reused and not reallocated.
		CoordinateMath.convertToCartesian(this.earthTopocentric, this.earthPosition);
		this.sunTruePos[0] = (float) this.getScaledSunPosition().first;
		this.sunTruePos[1] = (float) this.getScaledSunPosition().second;
		this.sunTruePos[2] = (float) this.getScaledSunPosition().getZ();
		this.sunTruePos[3] = 1.0f;
		this.earthTruePos[0] = (float) this.earthPosition.first;
		this.earthTruePos[1] = (float) this.earthPosition.second;
		this.earthTruePos[2] = (float) this.earthPosition.getZ();
		this.earthTruePos[3] = 1.0f;
		this.planetTrueCenterCoord[0] = (float) this.getSunRelativePosition().first;
		this.planetTrueCenterCoord[1] = (float) this.getSunRelativePosition().second;
		this.planetTrueCenterCoord[2] = (float) this.getSunRelativePosition().getZ();
		this.planetTrueCenterCoord[3] = 1.0f;
	}

	/**
	 * Renders the Moon as a textured, normal-mapped sphere.
	 *
	 * @param planetInfo Flag controlling whether the Moon is drawn
	 */

	@Override
	public void draw(boolean planetInfo) {
		if (!planetInfo) {
			return;
		}

		// check scaling
		float aspect = this.getScreenWidth() / this.getScreenHeight();
		float planetSize = this.getRadiusAU() * this.getPixelScale() / this.getEquatorialRadius();
		// In landscape, multiplying by aspect keeps the Moon's size tied to the shorter screen
		// side.
		if (this.getScreenWidth() > this.getScreenHeight()) {
			planetSize *= aspect;
		}

		// Orthographic projection with a near plane of 0.5 and a far plane of 10.
		setOrthoProjection(this.projectionMatrix, planetSize, aspect, 0.5f, 10.0f);
		setLookAtMatrix(this.viewMatrix, this.getOriginVector(), this.getCenterVector());
		setIdentity(this.modelMatrix);
		applyTranslation(this.modelMatrix, this.getCenterVector());
		applyEquatorialRotation(this.modelMatrix, this.getRotationAxis());
		applyPlanetRotation(this.modelMatrix, Objects.requireNonNull(this.getSolarObject()), this.getBodyPosition(), this.getRotationAxis());
		ShaderProgram.ShaderUtils utils = shaderUtils;
		// The light and center positions go into view space here, using the view matrix set just
		// above.
		utils.multiplyMatrixVector(this.getLightPosition(), this.viewMatrix, this.getPlanetPosition());
		utils.multiplyMatrixVector(this.getPlanetCenter(), this.viewMatrix, this.getCenterVector());

		SolarSystemBody moon = Objects.requireNonNull(this.getSolarObject());
		float phaseAngle = (float) moon.getPhaseAngle();
		this.useProgram();
		this.enableSrcAlphaBlend();
		this.enableCullFace();
		this.enableDepthTest();
		this.computeMatrices();
		this.setUniformFloat("u_radiusAU", this.getRadiusAU());
		this.setUniformFloat("u_oblateness", this.getOblateness());
		SkyViewParameters skyParams = this.getSkyParams();
		Intrinsics.checkNotNull(skyParams);
		// Unlike MilkyWayDrawer, the time rate is passed unscaled.
		this.setUniformFloat("u_exposureTime", (float) skyParams.getTimeRate());
		this.setUniformFloat("u_PhaseAngle", phaseAngle);
		this.setUniformVec3("u_LightPos", this.getLightPosition());
		this.setUniformVec3("u_planetCenter", this.getPlanetCenter());
		// The model matrix is rebuilt without the center translation, so u_MVTrueMatrix holds only
		// orientation. The translated matrix was already used by computeMatrices above.
		setIdentity(this.modelMatrix);
		applyEquatorialRotation(this.modelMatrix, this.getRotationAxis());
		applyPlanetRotation(this.modelMatrix, Objects.requireNonNull(this.getSolarObject()), this.getBodyPosition(), this.getRotationAxis());
		this.setUniformMatrix4("u_MVTrueMatrix", this.modelMatrix);
		this.setUniformVec3("u_sunTruePos", this.sunTruePos);
		this.setUniformVec3("u_earthTruePos", this.earthTruePos);
		this.setUniformVec3("u_planetTrueCenterCoord", this.planetTrueCenterCoord);
		CelestialObject solarObject = Objects.requireNonNull(this.getSolarObject());
		// Texture and normal-map names are built from the body's identifier, so resources must
		// exist under those exact names.
		String textureName = "texture" + solarObject.getIdentifier();
		solarObject = Objects.requireNonNull(this.getSolarObject());
		this.drawTexturedWithNormals(textureName, "normals" + solarObject.getIdentifier(), "sphere200");
		this.disableRenderStates();
	}
}
