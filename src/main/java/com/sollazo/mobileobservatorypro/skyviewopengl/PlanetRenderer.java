/*
 * Draws one solar-system body as a lit, textured sphere under an orthographic camera, together
 * with a ring drawer built from the same body and settings. Screen size and position updates are
 * forwarded to the ring drawer so both stay in step. draw renders the sphere first, then the ring,
 * then resets render states.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody;
import com.sollazo.mobileobservatorypro.opengl2.ShaderProgram;

public final class PlanetRenderer extends PlanetSphereDrawer {
    /**
     * Built from exactly the constructor arguments given to the sphere, so both share body, scale,
     * resolution and loaders.
     */
    private final SaturnRingsDrawer ringRenderer;

    public PlanetRenderer(Context context, SolarSystemBody solarSystemObject, float screenScale, boolean halfResolution, SkyViewRenderer openGLLoader, SkyViewParameters skyViewDrawer) {
        super(context, solarSystemObject, screenScale, halfResolution, openGLLoader, skyViewDrawer);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(solarSystemObject, "solarSystemObject");
        Intrinsics.checkNotNullParameter(openGLLoader, "openGLLoader");
        Intrinsics.checkNotNullParameter(skyViewDrawer, "skyViewDrawer");
        this.ringRenderer = new SaturnRingsDrawer(context, solarSystemObject, screenScale, halfResolution, openGLLoader, skyViewDrawer);
    }

    @Override
    public void setScreenSize(float width, float height) {
        this.setScreenWidth(width);
        this.setScreenHeight(height);
        // Height must be non-zero before draw, which divides width by it; a zero height gives an
        // infinite or NaN ratio.
        this.ringRenderer.setScreenSize(width, height);
    }

    @Override
    public void updatePosition(DatePosition datePosition, double scaleFactor) {
        Intrinsics.checkNotNullParameter(datePosition, "datePosition");
        super.updatePosition(datePosition, scaleFactor);
        this.ringRenderer.updatePosition(datePosition, scaleFactor);
    }

    @Override
    public void draw(boolean visible) {
        if (!visible) {
            return;
        }

        // Example: a 1920x1080 screen gives an aspect of about 1.78. In landscape the ortho size
        // becomes apparentSize times that ratio, and in portrait it stays apparentSize.
        float aspectRatio = this.getScreenWidth() / this.getScreenHeight();
        float apparentSize = this.getRadiusAU() * this.getPixelScale() / this.getEquatorialRadius();

        float orthoSize = this.getScreenWidth() > this.getScreenHeight() ? apparentSize * aspectRatio : apparentSize;

        this.setOrthoProjection(this.projectionMatrix, orthoSize, aspectRatio, 0.5F, 10.0F);
        this.setLookAtMatrix(this.viewMatrix, this.getOriginVector(), this.getCenterVector());
        this.setIdentity(this.modelMatrix);
        this.applyTranslation(this.modelMatrix, this.getCenterVector());
        this.applyEquatorialRotation(this.modelMatrix, this.getRotationAxis());
        float[] model = this.modelMatrix;
        SolarSystemBody solarObject = this.getSolarObject();
        Intrinsics.checkNotNull(solarObject);



        // The spin and tilt step runs last of the three model transforms; reordering the
        // translation and rotations changes where and how the body is placed.
        this.applySolarRotation(model, solarObject, this.getBodyPosition(), this.getRotationAxis(), this.getAxisTilt());

        ShaderProgram.ShaderUtils shaderUtils = ShaderProgram.shaderUtils;

        float[] lightPosition = this.getLightPosition();
        float[] view = this.viewMatrix;
        float[] planetPosition = this.getPlanetPosition();

        // Both vectors are computed here because u_LightPos and u_planetCenter are set from them
        // further down.
        shaderUtils.multiplyMatrixVector(lightPosition, view, planetPosition);
        shaderUtils.multiplyMatrixVector(this.getPlanetCenter(), this.viewMatrix, this.getCenterVector());
        this.useProgram();
        this.enableSrcAlphaBlend();
        this.enableCullFace();
        this.enableDepthTest();
        this.computeMatrices();
        this.setUniformFloat("u_radiusAU", this.getRadiusAU());
        this.setUniformFloat("u_oblateness", this.getOblateness());
        SkyViewParameters skyParams = this.getSkyParams();
        Intrinsics.checkNotNull(skyParams);


        this.setUniformFloat("u_exposureTime", (float) skyParams.getTimeRate());
        this.setUniformVec3("u_LightPos", this.getLightPosition());
        this.setUniformVec3("u_planetCenter", this.getPlanetCenter());
        CelestialObject celestialObject = this.getSolarObject();
        Intrinsics.checkNotNull(celestialObject);

        // The texture is chosen by appending the body's identifier to "texture" and is drawn on
        // the shared "sphere200" strip.
        this.drawTexturedTriangleStrip("texture" + celestialObject.getIdentifier(), "sphere200");
        // Receives the same visible flag; the ring is drawn after the sphere and before states are
        // reset.
        this.ringRenderer.draw(visible);
        this.disableRenderStates();
        return;
    }
}
