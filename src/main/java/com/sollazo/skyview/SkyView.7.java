package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.RelativeLayout;
import com.sollazo.mobileobservatorypro.Observer;
import com.sollazo.mobileobservatorypro.SkyData;
import com.sollazo.mobileobservatorypro.astronomy.CatalogObject;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObjectList;
import com.sollazo.mobileobservatorypro.astronomy.ConstellationList;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.Extinction;
import com.sollazo.mobileobservatorypro.astronomy.Interpolation;
import com.sollazo.mobileobservatorypro.astronomy.Moon2;
import com.sollazo.mobileobservatorypro.astronomy.NamedPairTable;
import com.sollazo.mobileobservatorypro.astronomy.SkyObjectInfo;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody;
import com.sollazo.mobileobservatorypro.astronomy.StarCatalog;
import com.sollazo.mobileobservatorypro.astronomy.StarObject;
import com.sollazo.mobileobservatorypro.callbacks.DataListener;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.callbacks.DisplayInfo;
import com.sollazo.mobileobservatorypro.callbacks.InfoVisibilityListener;
import com.sollazo.mobileobservatorypro.callbacks.ItemChangeListener;
import com.sollazo.mobileobservatorypro.callbacks.Marker;
import com.sollazo.mobileobservatorypro.callbacks.PairToggleListener;
import com.sollazo.mobileobservatorypro.callbacks.SelectionListener;
import com.sollazo.mobileobservatorypro.callbacks.SkyObjectListener;
import com.sollazo.mobileobservatorypro.callbacks.StateListener;
import com.sollazo.mobileobservatorypro.callbacks.ToggleListener;
import com.sollazo.mobileobservatorypro.callbacks.ViewConfigListener;
import com.sollazo.mobileobservatorypro.callbacks.ZoomListener;
import com.sollazo.mobileobservatorypro.draw.BitmapEffects;
import com.sollazo.mobileobservatorypro.draw.GlowRenderer;
import com.sollazo.mobileobservatorypro.draw.ImageOrientationTool;
import com.sollazo.mobileobservatorypro.draw.TextLabelDrawer;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;
import com.sollazo.mobileobservatorypro.draw.ZoomOverlay;
import com.sollazo.mobileobservatorypro.lighting.AtmosphereParams;
import com.sollazo.mobileobservatorypro.lighting.BrightnessAdjuster;
import com.sollazo.mobileobservatorypro.lighting.Vector3D;
import com.sollazo.mobileobservatorypro.tools.CelestialObjectPopupWindow;
import java.util.HashMap;

public class SkyView extends RelativeLayout implements ToggleListener, PairToggleListener, ItemChangeListener, DisplayInfo, ZoomListener, InfoVisibilityListener, SelectionListener, SkyObjectListener, SharedPreferences.OnSharedPreferenceChangeListener, StateListener, Marker, DataListener, TimeSliderView.TimeChangeListener, ViewConfigListener, ImageOrientationTool.OrientationListener {

    /**
     * Runs computeVisibleSet off the UI thread, then starts the overlay search on the UI thread
     * once it finishes. A cancelled run never starts the search; onCancelled resets the overlay
     * instead.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            computeVisibleSet();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A cancelled task can still reach this point, so the check keeps a stale visible set
            // from starting a search.
            if (isCancelled()) return;
            overlayRenderer.startSearch(currentPixelScale, celestialObjectPopupWindow, observer);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            overlayRenderer.reset();
        }
    }

    /**
     * Loads a catalog subset in the background. Once loading ends, it clears cached entries and
     * reselects the current object so the selection reflects the new data.
     */
    private class DataLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Fast mode passes 1000 to loadCatalogSubset and normal mode passes 5. Any change to
            // these arguments alters how much is loaded on each path.
            if (fastMode) {
                skyData.loadCatalogSubset(context, 1000);
            } else {
                skyData.loadCatalogSubset(context, 5);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            if (isCancelled()) return;
            // Failures while clearing the cache or reselecting are printed and swallowed, so the
            // UI thread does not throw out of onPostExecute.
            try {
                clearCacheEntries();
                selectObject(skyModel.getSelectedObject());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {}
    }

    // Remembers the last run time and the minimum interval between runs (at least 0.03).
    class Throttle {
        long lastTime = 0L;
        final double interval;

        Throttle(double interval) {
            // The interval is clamped to at least 0.03. For example, new Throttle(0.01) keeps
            // 0.03, while new Throttle(0.5) keeps 0.5.
            this.interval = Math.max(0.03, interval);
        }

        void reset() {
            lastTime = 0L;
        }
    }

    /**
     * Draws the Moon image, its eclipse shading, its halo and its label. Body index 1 is used
     * throughout for the Moon, and index 10 supplies the second position passed to the eclipse
     * glow.
     */
    void drawMoon(Canvas canvas) {
        // When focus is disabled, only a selected Moon is still drawn. In every other case the
        // halo is hidden and nothing further is drawn.
        if (focusController.isDisabled() && !focusController.getSelectedObject().equals(skyData.solarSystem.getMoon())) {
            moonHalo.hide();
            return;
        }
        Bitmap bitmap = bitmapCache.get(1);
        // Without a cached bitmap for index 1 nothing is drawn, and alpha, radius and parallax are
        // left as they were.
        if (bitmap == null) return;
        Moon2 moon = skyData.solarSystem.getMoon();
        moon.setComputing(false);
        // The parallax shift by angleStep applies only when viewOffset is not positive. drawFrame
        // resets angleStep to 0, which makes the shift zero in that path.
        float x = projection.viewOffset > 0.0 ? skyData.solarSystem.getX(1) : skyData.solarSystem.getX(1) + angleStep * skyData.solarSystem.getParallax()[1];
        float y = skyData.solarSystem.getY(1);
        moon.getDescriptor().setScreenPosition(x, y);
        if (skyData.solarSystem.isVisible(1)) {
            alphaArray[1] = 1.0F;
            // The apparent diameter arrives in arcseconds; dividing by 3600 gives degrees before
            // conversion to radians. For example, 1800 arcseconds becomes 0.5 degrees, or about
            // 0.00873 rad.
            planetAngles[1] = (float) Math.toRadians((moon.getApparentDiameter(skyData.solarSystem.getAltitude(1)) / 3600.0));
            if (realMoonSize) currentSize2 = planetAngles[1] * baseScale;
            else currentSize2 = Math.max(minDiskSize * density, planetAngles[1] * baseScale);
            float radius = currentSize2 / 2.0F;
            skyData.solarSystem.setRadius(1, radius);
            // The fixed offset is -pi/2 as a float. The rotation angle is computed before
            // projecting so that the image and its mirror offset share the same center RA.
            float rotAngle = CoordinateMath.properMotionAngle(skyData.solarSystem.getRa(1), skyData.solarSystem.getDec(1), -1.5707964F, centerRightAscension, observer, projection, workCoordinates1, workCoordinates2, skyData);
            skyData.getRenderer().projectTo(skyData.solarSystem.getRa(1), skyData.solarSystem.getDec(1), centerRightAscension,
                    observer.getSinLatitude(), observer.getCosLatitude(), tempPoint);
            float bitmapRadius = moon.getRenderedRadius();
            if (skyData.solarSystem.getAltitude(1) > minAltitude) {
                astroEngine.colorAt(skyData.solarSystem.getAltitude(1), astroEngine.getBrightness(1.0, bitmapRadius)).getLength();
                bitmap = bitmapCache.get(1);
                float sum;
                if (atmosphereEnabled) {
                    // cosSunAlt is the negated cosine of the phase angle, so it is near 1 around
                    // full Moon and near -1 around new Moon.
                    double cosSunAlt = -Math.cos(moon.getPhaseAngle());
                    // Between 0.6 and 0.98 the brightness factor falls as 1/((c-0.6)/2) times
                    // exposure/100. From 0.98 to 0.99 it blends linearly into the clamp max(1,
                    // min(2, exposure*0.01)), and above 0.99 that clamp alone applies. For
                    // example, at c=0.7 with exposure 100 the factor is 1/0.05*1 = 20.
                    float pR = (cosSunAlt > 0.6D && cosSunAlt < 0.98D) ?
                            (float) Math.max(0.0D, 1.0F / (float) (Math.max(0.0D, (Math.pow(cosSunAlt, 1.0D) - 0.6D) / 2.0D)) * 0.01D * projection.getExposure()) :
                            ((float) (cosSunAlt >= 0.98D && cosSunAlt < 0.99D ?
                                    Interpolation.interpolateLinear(cosSunAlt, 0.98D,
                                            (float) Math.max(0.0D, 1.0F / (float) (Math.max(0.0D, (Math.pow(cosSunAlt, 1.0D) - 0.6D) / 2.0D)) * 0.01D * projection.getExposure()),
                                            0.99D, Math.max(1.0D, Math.min(2.0D, projection.getExposure() * 0.01D))) :
                                    Math.max(1.0D, Math.min(2.0D, projection.getExposure() * 0.01D))));
                    // When the eclipse magnitude exceeds 0.8, the factor is divided by a value
                    // that moves linearly from 1 at 0.8 to 0.003 at 1.0 and stays at 0.003 beyond
                    // that, which brightens the image. The result is then capped at 10.
                    sum = Math.min(10.0F, (skyData.eclipse.getMagnitude() > 0.8D) ?
                            (float) (pR / ((skyData.eclipse.getMagnitude() > 0.8D && skyData.eclipse.getMagnitude() < 1.0D) ? Interpolation.interpolateLinear(skyData.eclipse.getMagnitude(), 0.8D, 1.0D, 1.0D, 0.003D) :
                                    ((skyData.eclipse.getMagnitude() >= 1.0D) ? 0.003D : 1.0D))) : pR);
                } else {
                    double cosSunAlt = -Math.cos(moon.getPhaseAngle());
                    // Without atmosphere, the same curve has a floor of 1, and outside the 0.6 to
                    // 0.98 band the factor is exactly 1.
                    float pVal = (cosSunAlt > 0.6D && cosSunAlt < 0.98D) ?
                            (float) Math.max(1.0D, 1.0F / (float) (Math.max(0.0D, (Math.pow(cosSunAlt, 1.0D) - 0.6D) / 2.0D)) * 0.01D * projection.getExposure()) : 1.0F;
                    sum = Math.min(10.0F, (skyData.eclipse.getMagnitude() > 0.8D) ?
                            (float) (pVal / ((skyData.eclipse.getMagnitude() > 0.8D && skyData.eclipse.getMagnitude() < 1.0D) ? Interpolation.interpolateLinear(skyData.eclipse.getMagnitude(), 0.8D, 1.0D, 1.0D, 0.003D) :
                                    ((skyData.eclipse.getMagnitude() >= 1.0D) ? 0.003D : 1.0D))) : pVal);
                }
                // The scale applies to RGB only; alpha stays at 1.
                colorMatrix.setScale(sum, sum, sum, 1.0F);
                imagePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            } else bitmap = null;
            Bitmap finalBitmap = bitmap;
            try {
                // The width is taken from the cached bitmap even when finalBitmap is null, so
                // iDiameter is always defined for the scale maths. A missing cache entry throws
                // here and the exception is caught below.
                bitmap = bitmapCache.get(1);
                int iDiameter = bitmap.getWidth();
                if (skyData.eclipse.isActive()) {
                    float sunX = skyData.solarSystem.getX(10);
                    float sunY = skyData.solarSystem.getY(10);
                    float scaleFactor = 1.0F;
                    // scaleFactor undoes the enlargement from the minimum disk size, so the umbra
                    // and penumbra geometry follows the true angular size and not the enlarged
                    // disk.
                    if (!realMoonSize) scaleFactor = Math.max(1.0F, minDiskSize * density / (planetAngles[1] * baseScale));
                    bitmap = glowCache.renderGlow(finalBitmap, x, y, iDiameter / 2.0F, iDiameter / 2.0F, rotAngle,
                            currentSize2 / (iDiameter * scaleFactor), sunX, sunY, planetAngles[1],
                            skyData.eclipse.getUmbraRadius(), skyData.eclipse.getPenumbraRadius(), projection.getExposure());
                } else bitmap = finalBitmap;
                if (bitmap != null) {
                    float screenAngle = CoordinateMath.angleOnScreen(skyData.solarSystem.getAzimuth(1), skyData.solarSystem.getAltitude(1), projection, workCoordinates1, workCoordinates2);
                    BitmapEffects.drawMirroredBitmap(canvas, bitmap, x, y,
                            iDiameter / 2.0F, iDiameter / 2.0F,
                            rotAngle, screenAngle, currentSize2 / iDiameter,
                            tempPoint.x * currentSize2 / iDiameter, tempPoint.y * currentSize2 / iDiameter,
                            imagePaint);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The halo is dimmed unless both the Moon glow and the colored glow are enabled.
            moonHalo.setDimmed(!(moonGlowEnabled && coloredMoonGlow));
            // The halo is drawn only when the real Moon size is used and the intensity is
            // positive; otherwise it is hidden.
            if (haloIntensity > 0.0D && realMoonSize) {
                double azimuth = skyData.solarSystem.getAzimuth(1);
                double altitude = skyData.solarSystem.getAltitude(1);
                if (coloredMoonGlow) {
                    Vector3D skyColor = astroEngine.colorAt(skyData.solarSystem.getAltitude(1), (Math.pow(astroEngine.getHeight(), 0.35D) * 0.1D));
                    moonHalo.update(azimuth, altitude, x, y, radius * drawScale, AtmosphereParams.colorOf(skyColor, projection.getExposure() * drawScale),
                            skyColor.getLength(), projection.getExposure() * drawScale, skyGlow.brightnessAt(azimuth, altitude));
                } else {
                    double altAmount = Math.pow(astroEngine.getHeight(), 0.35D) * 4.0D;
                    Vector3D starColor = new Vector3D(altAmount, altAmount, altAmount);
                    float flare = 1.0F;
                    if (skyGlowEnabled) flare = skyGlow.brightnessAt(azimuth, altitude);
                    moonHalo.update(1.0D, 1.0D, x, y, radius * drawScale, AtmosphereParams.colorOf(starColor, projection.getExposure() * drawScale),
                            starColor.getLength(), clampFloat(drawScale * 3000.0F, 50.0F, 100.0F), flare);
                }
            } else {
                moonHalo.hide();
            }
            // An unselected Moon gets a name label here; a selected one is left to the selection
            // drawing.
            if (fullDetailMode && !(skyData.solarSystem.getSelected()[1])) {
                canvas.save();
                canvas.scale(scaleX, scaleY, x, y);
                TextLabelDrawer.drawRotatedText(canvas, x, y, currentSize2 / 2.0F,
                        moon.getDisplayName(context), labelRotation, labelPaint);
                canvas.restore();
            }
        } else {
            alphaArray[1] = 0.0F;
            moonHalo.hide();
        }
        // The Moon's parallax factor is 0 when the sky has any brightness and sqrt(5), about
        // 2.236, in the dark. The value takes effect on the next frame's x shift.
        if (projection.getSkyBrightness() > 0.0) skyData.solarSystem.getParallax()[1] = 0.0F;
        else skyData.solarSystem.getParallax()[1] = (float) Math.sqrt(5.0D);
    }

    protected void refreshComets() {
        if (showComets && drawEnabled && skyData.comets.isReady()) {
            skyData.renderSettings.setFieldOfView(projection.getFieldOfView());
            if (shouldUpdate("Comets")) skyData.comets.updateComets(observer);
            skyData.comets.updateRenderData(highlightEnabled);
        }
    }

    public void resumeRendering() {
        // The catalog loader's refresh interval is set to 1000 before rendering restarts.
        if (skyData.catalogLoader != null) skyData.catalogLoader.setRefreshInterval(1000.0F);
        // Pausing first removes any pending loop and redraw, so repeated resumes never post two
        // render loops.
        pauseRendering();
        rendering = true;
        createRenderLoop();
        mainHandler.post(renderLoop);
        // A redraw is scheduled only once the view is ready; before that, pending redraws are
        // cancelled.
        if (!isReady) cancelRedraw();
        else scheduleRedraw();
    }

    public void drawFrame(Canvas canvas) {
        if (canvas == null) return;
        // Per-frame state is reset before drawing, so values changed during one frame do not carry
        // over into the next.
        canvas.drawColor(Color.BLACK);
        zoomOverlay.setZoomed(false);
        if (celestialObjectPopupWindow != null) celestialObjectPopupWindow.setSuppressed(false);
        minDiskSize = 15.0F;
        drawScale = 1.0F;
        angleStep = 0.0F;

        drawSky(canvas);

        // After drawing, the observer, index, az/alt and zoom are recorded and viewDirty is
        // cleared. Later frames can compare against these values.
        if (trackViewState) {
            viewDirty = false;
            // The observer is copied, so later changes to observer do not alter the recorded
            // state.
            lastObserver = observer.copy();
            lastIndex = skyModel.getIndex();
            lastAzimuth = skyModel.getProjectionAz();
            lastAltitude = skyModel.getProjectionAlt();
            lastZoom = skyModel.getZoom();
        }
    }

    /**
     * Recomputes the position only for the star catalog, at fields of view of at least 8, and
     * outside live mode.
     */
    protected void updatePosition() {
        if (!starCatalogEnabled) return;
        if (projection.getFieldOfView() < 8.0) return;
        if (skyModel.isLiveMode()) return;
        skyModel.computeObjectPosition(currentLocation, observer);
        // A background update runs only when the loader exists, the location has not moved, the
        // loader is enabled and the star database is ready. In every path, buffered labels are
        // copied to the display first.
        if (skyData.catalogLoader != null && !skyData.catalogLoader.isMoved(currentLocation, skyModel.getPositionArray()[0]) && skyData.catalogLoader.isEnabled() && skyData.starDatabase.isReady()) {
            if (labelBuffer.size() > 0) labelBuffer.copyToDisplay(highlightEnabled);
            // The location is cached before the task starts so the task sees a consistent point.
            cachedPoint.longitude = currentLocation.longitude;
            cachedPoint.latitude = currentLocation.latitude;
            // Any running position task is cancelled before a new one starts, so at most one is
            // active.
            if (positionTask != null) positionTask.cancel(true);
            positionTask = new PositionUpdateTask();
            positionTask.execute();
            return;
        } else {
            if (labelBuffer.size() > 0) labelBuffer.copyToDisplay(highlightEnabled);
        }
    }

    /**
     * The altitude limit is lowered by 0.3 only while the table builds its render data, then
     * restored. This lets items slightly below the limit still be included.
     */
    void drawAnnotation(NamedPairTable table, boolean force) {
        skyData.renderSettings.setGamma(0.5F);
        skyData.renderSettings.setAltitudeLimit(minAltitude - 0.3F);
        table.updateRenderData(highlightEnabled);
        skyData.renderSettings.setAltitudeLimit(minAltitude);
    }

    protected void drawOverlay2(Canvas canvas) {
        // Labels appear only at fields of view of at least 8 and outside live mode, the same
        // conditions that updatePosition uses to fill the buffer.
        if (projection.getFieldOfView() < 8.0) return;
        if (!(labelBuffer.size() == 0) && !skyModel.isLiveMode()) drawLabels(canvas, labelBuffer);
    }

    void cancelRedraw() {
        redrawHandler.removeCallbacks(redrawRunnable);
    }

    /**
     * Uses the same temporary altitude lowering as drawAnnotation, here for constellations.
     */
    void drawMarker(ConstellationList table, boolean force) {
        skyData.renderSettings.setGamma(0.5F);
        skyData.renderSettings.setAltitudeLimit(minAltitude - 0.3F);
        table.updateRenderData(highlightEnabled);
        skyData.renderSettings.setAltitudeLimit(minAltitude);
    }

    /**
     * Draws the glow image of a body. Alpha is (11*scale/radius)^exp * gain; results below 10 are
     * skipped, and the rest are clamped to 0..255.
     */
    void drawBodyImage(Canvas canvas, CatalogObject catalogObject, int index, float x, float y, float radius, ColorFilter filter, double gain, double exp) {
        if (catalogObject.getAltitude() < minAltitude || filter == null) return;
        // With highlighting on, the magnitude is corrected for extinction at the body's altitude
        // before it sets the star radius.
        float baseBrightness = highlightEnabled ? Extinction.correctMagnitude(catalogObject.getAltitude(), catalogObject.getMagnitude(), projection.getMagnitudeLimit()) : catalogObject.getMagnitude();
        float base = projection.getStarRadius(baseBrightness);
        float calculatedScale = base / 20.0F * drawScale;
        // The scale is capped at 1. For example, base 30 with drawScale 1 gives 1.5, which becomes
        // 1.
        calculatedScale = (calculatedScale > 1.0F) ? 1.0F : calculatedScale;
        // With scale 1, radius 5, exp 1 and gain 50, alpha is 11/5*50 = 110.
        int alpha = (int) (Math.pow(11.0F * calculatedScale / radius, exp) * gain);
        if (alpha < 10) return;
        // alphaArray records the scale only for glows that were actually drawn.
        alphaArray[index] = calculatedScale;
        glowPaint.setAlpha(Math.min(255, Math.max(0, alpha)));
        glowPaint.setColorFilter(filter);
        dstRect.set((x - base), (y - base), (x + base), (y + base));
        canvas.save();
        canvas.scale(calculatedScale, calculatedScale, x, y);
        canvas.drawBitmap(catalogObject.getBitmap(skyData), srcRect, dstRect, glowPaint);
        canvas.restore();
    }

    public void pauseRendering() {
        rendering = false;
        mainHandler.removeCallbacks(renderLoop);
        cancelRedraw();
    }

    void applyBrightness() {
        if (!brightnessEnabled) return;
        // Inverted mode passes the raw brightness. Normal mode caps it at the projection's maximum
        // intensity.
        if (invertBrightness) {
            skyData.renderSettings.setInvert(1);
            skyData.renderSettings.setExposure(brightness);
        } else {
            skyData.renderSettings.setInvert(0);
            skyData.renderSettings.setExposure(Math.min(brightness, projection.getMaxIntensity()));
        }
        skyData.gridLayer.updateRenderData(highlightEnabled);
    }

    void drawPlanet(Canvas canvas, int index) {
        // Unlike the Moon, planets are skipped entirely while focus is disabled.
        if (focusController.isDisabled()) return;
        SolarSystemBody solarSystemBody = (SolarSystemBody) skyData.solarSystem.getBody(index);
        int ssIndex = solarSystemBody.getIndex();
        solarSystemBody.setComputing(false);
        // getRadius is treated as arcseconds and converted to radians, in the same way as the
        // Moon's diameter.
        planetAngles[ssIndex] = (float) Math.toRadians((solarSystemBody.getRadius() / 3600.0));
        float x = skyData.solarSystem.getX(index) + angleStep * skyData.solarSystem.getParallax()[ssIndex];
        float y = skyData.solarSystem.getY(index);
        solarSystemBody.getDescriptor().setScreenPosition(x, y);
        if (skyData.solarSystem.isVisible(index)) {
            currentSize2 = planetAngles[ssIndex] * currentPixelScale;
            float mag = solarSystemBody.getMagnitude();
            planetStar.setFromValues("", solarSystemBody.getIndex(), skyData.solarSystem.getRa(index),
                    skyData.solarSystem.getDec(index), skyData.solarSystem.getAzimuth(index),
                    skyData.solarSystem.getAltitude(index), mag, solarSystemBody.getType(), null);
            solarSystemBody.getDescriptor().setScale(mag);
            skyData.solarSystem.setRadius(index, currentSize2);
            // The image is drawn only when it is wider than 2 px and a bitmap is cached. The glow
            // and label below are still drawn in either case.
            if (currentSize2 > 2.0F && bitmapCache.get(index) != null) {
                int iDiameter = bitmapCache.get(index).getWidth();
                float angle = CoordinateMath.properMotionAngle(skyData.solarSystem.getRa(index), skyData.solarSystem.getDec(index),
                        (float) solarSystemBody.getAngle() + -1.5707964F, centerRightAscension, observer, projection, workCoordinates1, workCoordinates2, skyData);
                // Brightness follows sqrt(exposure/30) capped at 1. For example, exposure 7.5
                // gives 0.5.
                float scale = Math.min(1.0F, (float) Math.sqrt(projection.getExposure() / 30.0D));
                colorMatrix.setScale(scale, scale, scale, 1.0F);
                // The dimming filter applies only above the horizon; at altitude 0 or below the
                // image is drawn unfiltered.
                if (skyData.solarSystem.getAltitude(index) > 0.0F) imagePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                else imagePaint.setColorFilter(null);

                Bitmap bitmap = bitmapCache.get(index);
                float pivot = iDiameter / 2.0f;
                BitmapEffects.drawScaledBitmap(canvas, bitmap,
                        x, y,
                        pivot, pivot,
                        angle,
                        currentSize2 / iDiameter, // scaleX
                        currentSize2 / iDiameter, // scaleY
                        imagePaint);
            }
            ColorFilter colorFilter = null;
            // Below minAltitude the filter stays null, so drawBodyImage returns without drawing a
            // glow.
            if (skyData.solarSystem.getAltitude(index) > minAltitude) colorFilter = new LightingColorFilter(-1, 0);
            drawBodyImage(canvas, planetStar, ssIndex, x, y, currentSize2 / 2.0F, colorFilter, 50.0D, 1);
            if (fullDetailMode && !(skyData.solarSystem.getSelected()[ssIndex])) {
                float labelOffset = currentSize2 + 25.0F;
                canvas.save();
                canvas.scale(scaleX, scaleY, x, y);
                // labelMode 1 draws an icon and 2 draws the name. Any other value draws no label,
                // but the save and restore pair still balances.
                switch (labelMode) {
                    case 1:
                        canvas.save();
                        canvas.rotate(labelRotation, (x + 6.0F), (y - 24.0F));
                        canvas.drawBitmap(planetIcons[ssIndex], x + 6.0F, y - 24.0F, labelPaint);
                        canvas.restore();
                        break;
                    case 2:
                        TextLabelDrawer.drawRotatedText(canvas, x, y, labelOffset / 1.5F,
                                solarSystemBody.getDisplayName(context), labelRotation, labelPaint);
                        break;
                }
                canvas.restore();
            }
        }
    }

    protected void scheduleDelayedUpdate() {
        // Leaving full screen posts delayedRunnable after 5 s. Removing the earlier callback first
        // ensures only one is pending.
        if (skyModel.isFullScreen()) {
            skyModel.setFullScreen(false);
            delayHandler.removeCallbacks(delayedRunnable);
            delayHandler.postDelayed(delayedRunnable, 5000L);
        }
    }

    void drawOutlineLayer() {
        // The field of view is fixed at 30 while the outline layer is built, whatever the current
        // zoom.
        skyData.renderSettings.setFieldOfView(30.0F);
        skyData.outlineLayer.updateRenderData(highlightEnabled);
    }

    void drawSelectedObject(Canvas canvas) {
        if (selectedType == null) return;
        // An index outside the list bounds skips drawing entirely. This covers an empty list as
        // well.
        if (selectedIndex < 0 || selectedIndex >= celestialObjectList.size()) return;
        switch (selectedType) {
            case Comet:
                drawComets(canvas);
                break;
            case DeepSky:
                drawDeepSky(canvas);
                break;
            case MinorPlanet:
                drawMinorPlanets(canvas);
                break;
            case Constellation:
                drawConstellations(canvas);
                break;
            case ArtificialSatellite:
                drawSatellites(canvas);
                break;
            default:
                break;
        }
    }

    public void registerListeners() {
        skyModel.addDateListener(this);
        skyModel.addSkyObserver(this);
    }

    void updateExposure() {
        // Without sky glow, the exposure stays fixed at 5000.
        double exposure = 5000.0D;
        if (skyGlowEnabled) {
            Vector3D sunColor = getSunRawColor();
            Vector3D moonColor = getMoonRawColor();
            sunMoonGlow.setBodies(sunColor, moonColor, skyData.solarSystem.getAzimuth(0), skyData.solarSystem.getAltitude(0),
                    skyData.solarSystem.getAzimuth(1), skyData.solarSystem.getAltitude(1));
            sunMoonGlow.computeBrightness(projection);
            skyGlow.computeBrightness(projection, (float) astroEngine.getSkyState().getLevel());
            double sumBrightness = sunMoonGlow.getBrightnessSum() + skyGlow.getBrightnessSum();
            double count = sunMoonGlow.getBrightnessCount() + skyGlow.getBrightnessCount();
            // With no brightness samples, a 1/1 pair is substituted so the exposure is computed
            // from a defined mean.
            if (!(count > 0.0D)) {
                sumBrightness = 1.0D;
                count = 1.0D;
            }
            exposure = SkyMeshBase.computeExposure(sumBrightness, count);
            if (projection.getSkyBrightness() > 0.8D && skyData.solarSystem.getAltitude(0) > 0.0F) {
                // In a bright daytime sky the exposure shrinks by 1+4*(5*(b-0.8))^2. For example,
                // b=1.0 gives a divisor of 5.
                double scale = 1.0D + 4.0D * Math.pow(5.0D * (projection.getSkyBrightness() - 0.8D), 2.0D);
                exposure /= scale;
            }
        }
        // The projection is set first, and the engine and adjuster then read it back, so all three
        // share one value.
        projection.setExposure(exposure);
        astroEngine.setExposure(projection.getExposure());
        brightnessAdjuster.setExposure(projection.getExposure());
    }

    private static float staticScale;
    static final int highlightColor = Color.argb(200, 255, 100, 50);
    protected float lastTouchX;
    protected float lastTouchY;
    float dragStartX;
    float dragStartY;
    float pinchStartDistance;
    boolean fullDetailMode;
    FocusController focusController;
    private Runnable redrawRunnable;
    volatile CelestialObjectPopupWindow celestialObjectPopupWindow;
    private short backgroundRed;
    private short backgroundGreen;
    private short backgroundBlue;
    float currentPixelScale;
    float midPixelScale;
    float baseScale;
    CelestialObjectList celestialObjectList;
    Observer observer;
    SkyObjectInfo.Category selectedType;
    int selectedIndex;
    private Runnable renderLoop;
    private Bitmap cachedBitmap;
    int frameCount;
    float previousScale;
    float angleStep;
    float centerRightAscension;
    private PositionUpdateTask positionTask;
    ZoomOverlay zoomOverlay;
    DatePositionModel skyModel;
    Projection projection;
    private final float touchTolerance;
    float lastZoom;
    int lastIndex;
    double lastAzimuth;
    double lastAltitude;
    float minAltitude;
    final float[] planetAngles;
    Observer lastObserver;
    boolean viewDirty;
    boolean trackViewState;
    float labelRotation;
    private boolean layoutDone;
    boolean showGrid;
    boolean showHorizon;
    boolean moonGlowEnabled;
    boolean brightnessEnabled;
    int labelMode;
    boolean showEquator;
    boolean showEcliptic;
    boolean fastMode;
    boolean showMeridian;
    boolean showCardinals;
    boolean showComets;
    boolean starCatalogEnabled;
    boolean highlightEnabled;
    boolean invertBrightness;
    float labelScale;
    float scaleX;
    float scaleY;
    boolean skyGlowEnabled;
    boolean coloredMoonGlow;
    boolean realMoonSize;
    protected float rotationAngle;
    float brightness;
    int pointerCount;
    protected Bitmap[] planetIcons;
    final StarObject planetStar;
    final SunMoonGlow sunMoonGlow;
    final SkyGlow skyGlow;
    boolean isReady;
    private final HashMap<Integer, Bitmap> bitmapCache;
    boolean atmosphereEnabled;
    protected boolean drawEnabled;
    private final Bitmap placeholderBitmap;
    private final StarCatalog labelBuffer;
    protected final Coordinates workCoordinates1;
    protected final Coordinates workCoordinates2;
    final MoonHalo moonHalo;
    private final Handler mainHandler;
    private boolean rendering;
    float[] tempVector;
    float drawScale;
    private final Coordinates cachedPoint;
    private Coordinates currentLocation;
    private final ColorMatrix colorMatrix;
    protected final Rect srcRect;
    protected final RectF dstRect;
    final float[] alphaArray;
    private final GlowRenderer glowCache;
    private final PointF tempPoint;
    private final Handler redrawHandler;
    protected Handler delayHandler;
    protected final Runnable delayedRunnable;
    private double haloIntensity;
    final Context context;
    final AtmosphereParams astroEngine;
    final BrightnessAdjuster brightnessAdjuster;
    final float density;
    float minDiskSize;
    float currentSize2;
    final Paint linePaint;
    final Paint labelPaint;
    final Paint glowPaint;
    private final Paint imagePaint;
    final Paint gridPaint;
    final Paint textPaint;
    private final Paint horizonPaint;
    final Paint constellationPaint;
    final Paint selectionPaint;
    final Paint markerPaint;
    final Paint outlinePaint;
    SkyData skyData;

}
