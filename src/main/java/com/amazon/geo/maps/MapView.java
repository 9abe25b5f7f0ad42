/*
 * Declares a map widget as a ViewGroup: overlay list, controller, map center, projection, zoom and
 * span queries, satellite, traffic and street-view switches, reticle mode, layout-parameter hooks,
 * and key, touch and trackball callbacks. It keeps no state. Each constructor passes a null
 * Context, null attributes and style 0 to ViewGroup and then throws RuntimeException("Stub!").
 * Every other method, including the framework callbacks, throws the same exception, so no order of
 * calls gets a result from this class.
 */
package com.amazon.geo.maps;

import a.b.a.a.c_2;
import a.b.a.a.d_2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MapView extends ViewGroup {
    /**
     * The reticle draw modes that setReticleDrawMode accepts. The simple name a_2 inside this
     * class refers to this nested enum.
     */
    public enum a_2 {
        DRAW_RETICLE_NEVER,
        DRAW_RETICLE_OVER,
        DRAW_RETICLE_UNDER
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        // Java requires the super call to come first, so ViewGroup is constructed with null
        // arguments before the throw. All three constructors follow this pattern.
        super(null, null, 0);
        throw new RuntimeException("Stub!");
    }

    public MapView(Context context, AttributeSet attrs) {
        super(null, null, 0);
        throw new RuntimeException("Stub!");
    }

    public MapView(Context context, String apiKey) {
        super(null, null, 0);
        throw new RuntimeException("Stub!");
    }

    /**
     * Declared final, so subclasses cannot change how the overlay list is exposed. Its elements
     * are typed as plain Object.
     */
    public final List<Object> getOverlays() {
        throw new RuntimeException("Stub!");
    }

    public c_2 getController() {
        throw new RuntimeException("Stub!");
    }

    /**
     * The return type is fully qualified because the simple name a_2 in this class already means
     * the nested enum.
     */
    public a.b.a.a.a_2 getMapCenter() {
        throw new RuntimeException("Stub!");
    }

    public void setBuiltInZoomControls(boolean enabled) {
        throw new RuntimeException("Stub!");
    }

    public void setSatellite(boolean b) {
        throw new RuntimeException("Stub!");
    }

    public void setTraffic(boolean b) {
        throw new RuntimeException("Stub!");
    }

    public void setStreetView(boolean b) {
        throw new RuntimeException("Stub!");
    }

    @Deprecated
    public View getZoomControls() {
        throw new RuntimeException("Stub!");
    }

    public int getZoomLevel() {
        throw new RuntimeException("Stub!");
    }

    public int getMaxZoomLevel() {
        throw new RuntimeException("Stub!");
    }

    public d_2 getProjection() {
        throw new RuntimeException("Stub!");
    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        throw new RuntimeException("Stub!");
    }

    /**
     * A public helper that does not override anything and is called by the override below. It
     * throws, so generateDefaultLayoutParams never reaches its return null.
     */
    public void generateDefaultLayoutParams_2() {
        throw new RuntimeException("Stub!");
    }

    @Override
    public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        generateDefaultLayoutParams_2();
        return null;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void onDetachedFromWindow() {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        throw new RuntimeException("Stub!");
    }

    public void setReticleDrawMode(a_2 drawMode) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public final void onDraw(Canvas canvas) {
        throw new RuntimeException("Stub!");
    }

    public int getLatitudeSpan() {
        throw new RuntimeException("Stub!");
    }

    public int getLongitudeSpan() {
        throw new RuntimeException("Stub!");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void computeScroll() {
        throw new RuntimeException("Stub!");
    }
}
