/*
 * Shows one solar-system body in a GLSurfaceView that is its own renderer and draws only on
 * request. initialize stores the body, display mode, label flag, scale and model, and drops any
 * renderer. onSurfaceChanged derives the field of view from the body's angular diameter, sets a
 * perspective projection and tells listeners the new angles. onDrawFrame creates a BodyRenderer on
 * first use and draws the body at the model's date, as seen from the origin and lit from a fixed
 * direction.
 */
package com.sollazo.mobileobservatorypro.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.util.AttributeSet;

import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL view of one solar-system body, drawn by the body's BodyRenderer as seen from the
 * observer at the model's date. Listeners are told the vertical and horizontal field of view
 * (degrees) whenever the viewport changes.
 */
public class PlanetOpenGLView extends GLSurfaceView implements GLSurfaceView.Renderer {

    public interface ViewportListener {
        void onViewportChanged(double vertical, double horizontal);
    }

    private final List<ViewportListener> viewportListeners = new ArrayList<>();
    private SolarSystemBody body;
    private DatePositionModel model;
    private BodyRenderer bodyRenderer;
    /**
     * A nonzero value hides the label; it is passed on as hideLabel != 0 when the renderer is
     * created and as hideLabel == 0 when it draws.
     */
    private int displayMode;
    private int hideLabel;
    private float scale = 1.0f;
    /**
     * Degrees; stays at 1 until a surface change happens with a body and a model set.
     */
    private double fieldOfView = 1.0;
    /**
     * The eye stays at the origin, and the renderer places the body relative to it.
     */
    private final double[] viewPosition = {0.0, 0.0, 0.0};
    private final double[] lightDirection = {1.0, 0.0, 0.0};

    public PlanetOpenGLView(Context context) {
        this(context, null);
    }

    public PlanetOpenGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRenderer(this);
        // Frames are drawn only after requestRender or a surface change, not continuously.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void addViewportListener(ViewportListener listener) {
        // A listener that is already registered is not added a second time.
        if (!viewportListeners.contains(listener)) {
            viewportListeners.add(listener);
        }
    }

    /**
     * Shows the body in the given display mode; the field of view (degrees) is scale times the
     * body's apparent diameter, so the disc fills about 1/scale of the view.
     */
    public void initialize(SolarSystemBody body, int displayMode, int hideLabel, float scale, DatePositionModel model) {
        this.body = body;
        this.displayMode = displayMode;
        this.hideLabel = hideLabel;
        this.scale = scale;
        this.model = model;
        // Clearing the renderer makes the next onDrawFrame build one for the new body.
        this.bodyRenderer = null;
        requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0f, 0f, 0f, 1f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        // A new surface can bring a new GL context, so the renderer is rebuilt on the next frame
        // instead of reusing objects from the old one.
        bodyRenderer = null;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        // Falls back to an aspect ratio of 1 when the height is 0, so the division never happens.
        float aspect = height > 0 ? (float) width / height : 1f;
        if (body != null && model != null) {
            // Apparent diameter in degrees from the body's angular size in arc seconds.
            double diameter = body.getAngularDiameter() / 3600.0;
            // Divides the diameter by scale, so the disc takes up scale of the vertical view. For
            // example, 36 arc seconds gives 0.01 degrees, and a scale of 0.6 gives about 0.0167
            // degrees. The floors keep scale at 1e-3 or more and the angle at 1e-4 or more. The
            // angle is recomputed only here, so a body set after the surface exists keeps the old
            // value until the surface changes again.
            fieldOfView = Math.max(1e-4, diameter / Math.max(scale, 1e-3));
        }
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluPerspective(gl, (float) fieldOfView, aspect, 0.1f, 1.0e7f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        for (ViewportListener listener : viewportListeners) {
            // The horizontal angle is the vertical one times the aspect ratio; at 0.0167 degrees
            // and width/height 2 it is about 0.0333 degrees.
            listener.onViewportChanged(fieldOfView, fieldOfView * aspect);
        }
        // Before the first frame there is no renderer yet, and onDrawFrame gives it the view size
        // when it creates it.
        if (bodyRenderer != null) {
            bodyRenderer.setViewSize(width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        if (body == null || model == null) {
            return;
        }
        if (bodyRenderer == null) {
            // Built lazily on the GL thread with the current field of view and label flag.
            bodyRenderer = BodyRendererFactory.create(body, getContext(), gl, hideLabel != 0, (float) fieldOfView, 1.0f, true);
            bodyRenderer.setDisplayMode(displayMode);
            bodyRenderer.setViewSize(getWidth(), getHeight());
        }
        // The modelview matrix is reset every frame, so nothing accumulates between frames.
        gl.glLoadIdentity();
        bodyRenderer.updateFromTarget(model.getDateTime(), viewPosition, 1.0);
        bodyRenderer.draw(gl, Boolean.TRUE, lightDirection, fieldOfView, null, hideLabel == 0);
    }
}
