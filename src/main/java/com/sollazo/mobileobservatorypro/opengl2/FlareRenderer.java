/*
 * Extends the planet renderer with a glow sprite shown while the body is small on screen, and with
 * a lens-flare streak. setViewSize and setMatrices pass the screen size and matrices on to the
 * streak and glow renderers once the base class has handled them. drawGlow turns the eye distance
 * into a magnitude for a one-star sprite, and updateFlare draws the streak from the current
 * screenBounds.
 */
package com.sollazo.mobileobservatorypro.opengl2;

import android.content.Context;

import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody;

import org.jetbrains.annotations.NotNull;

/**
 * Planet renderer that adds a glow sprite and a lens flare.
 **/
public final class FlareRenderer extends PlanetRenderer {

    public static final FlareRendererCompanion companion = new FlareRendererCompanion();
    private static final float[] WHITE_COLOR = { 1.0f, 1.0f, 1.0f, 1.0f};
    private static final float[] TRANSPARENT_COLOR = { 0.0f, 0.0f, 0.0f, 0.0f};
    private final GlowRenderer glowRenderer = new GlowRenderer();
    private final LensFlare streakRenderer = new LensFlare();
    private final float[] flareColor = { 1.0f, 1.0f, 1.0f, 1.0f};
    private int sparkleTexture;
    /**
     * The glow renderer is loaded for every instance, but the sparkle texture only when useHires
     * is false; otherwise sparkleTexture stays 0.
     */
    public FlareRenderer(@NotNull SolarSystemBody solarSystemObject, @NotNull Context context, boolean useHires, float planetScale, float sphereScale, boolean mTextUseHires) {
        super(solarSystemObject, context, useHires, planetScale, sphereScale, mTextUseHires);
        glowRenderer.load(context);
        if (!useHires) {
            sparkleTexture = GlowRenderer.loadTexture(context, R.drawable.flare_sparkle);
        }
    }

    @Override
    protected void drawGlow(float[] eyeposition) {
        // The glow draws only while screenBounds[3] is under 50. Alpha falls linearly from 1 at 20
        // to 0 at 50; for example, 35 gives 1 - 15 / 30 = 0.5, and values under 20 give more than
        // 1.
        if (glowSprite != null && screenBounds[3] < 50) {
            float alpha = Math.max(0.0f, 1 - (screenBounds[3] - 20) / 30.0f);
            // The magnitude works out to -6 + 5 * log10(dist): dist 1 gives -6 and dist 10 gives
            // -1, so a farther eye gets a fainter, smaller sprite, written as star 0 of glowSprite
            // at position.
            double dist = vectorLength(eyeposition) / 1495.978707;
            double mag = -6 - (2.5d * Math.log10(1.0d / (dist * dist)));
            StarFieldRenderer starFieldRenderer = glowSprite;
            StarFieldRenderer starFieldRenderer2 = starFieldRenderer;
            starFieldRenderer2.setStarMagnitude(0, (float) position[0], (float) position[1], (float) position[2], mag, alpha);
            starFieldRenderer2.draw();
        }
    }

    public static final class FlareRendererCompanion {
        private FlareRendererCompanion() {}
    }

    @Override
    @NotNull
    public String getFragmentShaderSource() {
        String readTextFileFromRawResource = RawResourceReader.readRawResource(context, R.raw.fragment_shader_tex_and_emission);
        return readTextFileFromRawResource;
    }

    @Override
    public void setViewSize(float mScreenWidth, float mScreenHeight) {
        super.setViewSize(mScreenWidth, mScreenHeight);
        // The streak is set up with the full view size and the view centre, at half width and half
        // height.
        streakRenderer.init(context, mScreenWidth, mScreenHeight, mScreenWidth / 2.0f, mScreenHeight / 2.0f);
    }

    @Override
    public void setMatrices(@NotNull float[] viewMatrix, @NotNull float[] mProjectionMatrix, @NotNull float[] mLightPosInEyeSpace, @NotNull float[] eyeposition) {
        // The base class runs first; the glow and streak renderers then get the same view and
        // projection plus this renderer's modelMatrix as it stands after that call.
        super.setMatrices(viewMatrix, mProjectionMatrix, mLightPosInEyeSpace, eyeposition);
        glowRenderer.setViewMatrix(viewMatrix);
        glowRenderer.setProjectionMatrix(mProjectionMatrix);
        glowRenderer.setModelMatrix(modelMatrix);
        streakRenderer.setMatrices(viewMatrix, mProjectionMatrix, modelMatrix);
    }

    public final void updateFlare(double size)
    {
        // The streak is drawn only while screenBounds[2] is positive, using screenBounds[0], [1]
        // and [3] plus the given size as its source.
        if (screenBounds[2] > 0.0f) {
            streakRenderer.setSource(screenBounds[0], screenBounds[1], screenBounds[3], (float) size);
            streakRenderer.draw();
        }
    }
}
