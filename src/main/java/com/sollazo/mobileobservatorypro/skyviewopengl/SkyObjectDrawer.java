/*
 * Base class that holds state shared by the sky drawers: the Android context its subclasses read
 * shader text through, an optional SolarSystemBody render state, a visibility flag, and a position
 * pair. Subclasses such as AtmosphereDrawer fill these through the protected setters before
 * building their program.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import android.content.Context;

import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody;
import com.sollazo.mobileobservatorypro.opengl2.ShaderProgram;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class SkyObjectDrawer extends ShaderProgram {
    public static final Companion COMPANION = new Companion(null);
    private static int defaultSize = 30;
    /**
     * Static colour arrays shared by every instance; a write into one affects all drawers.
     */
    private static float[] whiteColor = {1.0f, 1.0f, 1.0f, 1.0f};
    private static float[] grayColor = {0.5f, 0.5f, 0.5f, 0.5f}; // semi-transparent gray (RGBA)
    private static float[] blackColor = {0.0f, 0.0f, 0.0f, 0.0f}; // transparent
    private float posX;
    private float posY;
    private float[] screenPosition = new float[2];
    private float[] relativePosition = new float[2];
    private final float[] tempColor = new float[4];
    private float scale = 1.0f;
    private Coordinates tmpPoint = new Coordinates();
    private final double[] vector3d = {0.0d, 0.0d, 0.0d};
    /**
     * Protected so subclasses can set it directly, as AtmosphereDrawer does from its constructor
     * argument.
     */
    protected boolean visible = true;
    private final int[] indices = {0, 0, 0, 0};
    private Context context;
    private SolarSystemBody renderState;

    @Override
    public void onProgramLinked(int i) {
    }

    /**
     * Returns null until setContext has been called, so subclasses must set it before their shader
     * getters run.
     */
    protected final Context getContext() {
        return this.context;
    }

    /**
     * Returns the field's own array, so writes by the caller change this drawer's state.
     */
    public final float[] getScreenPosition() {
        return this.screenPosition;
    }

    public final float[] getRelativePosition() {
        return this.relativePosition;
    }

    public final float getPosX() {
        return this.posX;
    }

    public final float getPosY() {
        return this.posY;
    }

    public final SolarSystemBody getRenderState() {
        return this.renderState;
    }

    protected final void setContext(Context context) {
        this.context = context;
    }

    protected final void setRenderState(SolarSystemBody solarSystemBody) {
        this.renderState = solarSystemBody;
    }

    public final void setPosition(float f, float f2) {
        this.posX = f;
        this.posY = f2;
    }

    /**
     * A holder with a private constructor plus a constructor that takes a
     * DefaultConstructorMarker; it declares no members.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
