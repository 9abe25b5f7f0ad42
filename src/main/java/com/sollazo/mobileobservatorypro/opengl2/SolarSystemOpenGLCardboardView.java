/*
 * A side-by-side stereo variant of the solar system view that draws the scene twice, once per eye,
 * into two viewports. It keeps ten boolean settings under its own preference keys, writes and
 * reads them in one fixed order through object streams, and copies them into shared fields
 * whenever a preference changes. Touch events and data callbacks only update shared fields and set
 * pending flags. The GL renderer acts on those flags at the start of each eye pass. It then builds
 * a look-at camera from rotation, distance and target, shifts it sideways for the eye, and draws
 * stars, orbits, bodies and the solar flare.
 */
package com.sollazo.mobileobservatorypro.opengl2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.ArtificialSatellite2;
import com.sollazo.mobileobservatorypro.astronomy.Comet2;
import com.sollazo.mobileobservatorypro.astronomy.MinorPlanet;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody;
import com.sollazo.mobileobservatorypro.astronomy.SunBody2;
import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.opengl.NewSolarSystemOpenGLView;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.joda.time.DurationFieldType;

public class SolarSystemOpenGLCardboardView extends NewSolarSystemOpenGLView {

	public SolarSystemOpenGLCardboardView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		cardBoardMode = true;
	}

	/**
	 * The defaults here match the fallbacks used by writePreferences and
	 * onSharedPreferenceChanged, so a reset and a missing key give the same view.
	 */
	public static void resetDefaults(SharedPreferences.Editor ed) {
		ed.putBoolean("ShowLabelsNewSolarSystemOpenGLCardboardView", true);
		ed.putBoolean("ShowOrbitsNewSolarSystemOpenGLCardboardView", true);
		ed.putBoolean("ShowMilkyWayNewSolarSystemOpenGLCardboardView", true);
		ed.putBoolean("ShowStarsNewSolarSystemOpenGLCardboardView", true);
		ed.putBoolean("RealisticViewNewSolarSystemOpenGLCardboardView", false);
		ed.putBoolean("ShowConstellationArtsNewSolarSystemOpenGLCardboardView",
				false);
		ed.putBoolean("ShowSolarFlareNewSolarSystemOpenGLCardboardView", true);
		ed.putBoolean("SoundscapeSolarSystemOpenGLCardboardView", false);
		ed.putBoolean("ShowMinorPlanetsSolarSystemOpenGLCardboardView", true);
		ed.putBoolean("ShowCometsSolarSystemOpenGLCardboardView", true);
	}

	/**
	 * Reads the booleans in exactly the order writePreferences writes them, so the stream must
	 * already be positioned at this view's block.
	 */
	public static void readPreferences(ObjectInputStream in,
									   SharedPreferences.Editor ed, int version, int location)
			throws IOException {
		ed.putBoolean("ShowLabelsNewSolarSystemOpenGLCardboardView",
				in.readBoolean());
		ed.putBoolean("ShowOrbitsNewSolarSystemOpenGLCardboardView",
				in.readBoolean());
		ed.putBoolean("ShowMilkyWayNewSolarSystemOpenGLCardboardView",
				in.readBoolean());
		ed.putBoolean("ShowStarsNewSolarSystemOpenGLCardboardView",
				in.readBoolean());
		ed.putBoolean("RealisticViewNewSolarSystemOpenGLCardboardView",
				in.readBoolean());
		ed.putBoolean("ShowConstellationArtsNewSolarSystemOpenGLCardboardView",
				in.readBoolean());
		ed.putBoolean("ShowSolarFlareNewSolarSystemOpenGLCardboardView",
				in.readBoolean());
		ed.putBoolean("SoundscapeSolarSystemOpenGLCardboardView",
				in.readBoolean());
		// Only streams of version 5 or later carry the last two booleans. For older streams those
		// keys are left untouched in the editor and nothing more is read.
		if (version > 4) {
			ed.putBoolean("ShowMinorPlanetsSolarSystemOpenGLCardboardView",
					in.readBoolean());
			ed.putBoolean("ShowCometsSolarSystemOpenGLCardboardView",
					in.readBoolean());
		}
	}

	/**
	 * Always writes all ten booleans, which matches the version > 4 branch of readPreferences.
	 */
	public static void writePreferences(ObjectOutputStream out, SharedPreferences mPrefs) throws IOException {
		out.writeBoolean(mPrefs.getBoolean("ShowLabelsNewSolarSystemOpenGLCardboardView", true));
		out.writeBoolean(mPrefs.getBoolean("ShowOrbitsNewSolarSystemOpenGLCardboardView", true));
		out.writeBoolean(mPrefs.getBoolean("ShowMilkyWayNewSolarSystemOpenGLCardboardView", true));
		out.writeBoolean(mPrefs.getBoolean("ShowStarsNewSolarSystemOpenGLCardboardView", true));
		out.writeBoolean(mPrefs.getBoolean("RealisticViewNewSolarSystemOpenGLCardboardView", false));
		out.writeBoolean(mPrefs.getBoolean("ShowConstellationArtsNewSolarSystemOpenGLCardboardView", false));
		out.writeBoolean(mPrefs.getBoolean("ShowSolarFlareNewSolarSystemOpenGLCardboardView", true));
		out.writeBoolean(mPrefs.getBoolean("SoundscapeSolarSystemOpenGLCardboardView", false));
		out.writeBoolean(mPrefs.getBoolean("ShowMinorPlanetsSolarSystemOpenGLCardboardView", true));
		out.writeBoolean(mPrefs.getBoolean("ShowCometsSolarSystemOpenGLCardboardView", true));
	}

	/**
	 * Stores a copy of the object rather than the caller's instance. Both flags are then set so
	 * the renderer first clears every highlight and then reapplies the selection on its next eye
	 * pass. A null object leaves the focus on the Sun.
	 */
	@Override
	public void onDataReady(CelestialObject object) {
		if (object == null) {
			selectedObject = null;
		} else {
			selectedObject = object.copy();
		}
		selectionStateChanged = true;
		selectionChanged = true;
	}

	/**
	 * In continuous mode frames are drawn without any request, which is why requestRender is
	 * overridden to do nothing.
	 */
	@Override
	public void setupRenderMode() {
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		renderer.resetView();
	}

	@Override
	public void initRenderer() {
		renderer = new CardboardRenderer(context);
	}

	/**
	 * Every setting is reread on any key change. realisticView is forced to false whatever the
	 * stored preference says.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
										  String key) {
		showLabels = preferences.getBoolean(
				"ShowLabelsNewSolarSystemOpenGLCardboardView", true);
		showMilkyWay = preferences.getBoolean(
				"ShowMilkyWayNewSolarSystemOpenGLCardboardView", true);
		showStars = preferences.getBoolean(
				"ShowStarsNewSolarSystemOpenGLCardboardView", true);
		realisticView = false;
		showConstellationArts = preferences.getBoolean(
				"ShowConstellationArtsNewSolarSystemOpenGLCardboardView",
				false);
		showSolarFlare = preferences.getBoolean(
				"ShowSolarFlareNewSolarSystemOpenGLCardboardView", true);
		showOrbits = preferences.getBoolean(
				"ShowOrbitsNewSolarSystemOpenGLCardboardView", true);
		showMinorPlanets = preferences.getBoolean(
				"ShowMinorPlanetsSolarSystemOpenGLCardboardView", true);
		showComets = preferences.getBoolean(
				"ShowCometsSolarSystemOpenGLCardboardView", true);
		// These flags are consumed on the GL thread in renderEye: the first recomputes positions,
		// the second rebuilds all body renderers.
		if (key.equals("RealisticViewNewSolarSystemOpenGLCardboardView"))
			realisticViewChanged = true;
		if (key.equals("ShowMinorPlanetsSolarSystemOpenGLCardboardView")
				|| key.equals("ShowCometsSolarSystemOpenGLCardboardView"))
			smallBodiesChanged = true;
		soundscape = preferences.getBoolean("SoundscapeSolarSystemOpenGLCardboardView", false);
	}

	/**
	 * touchMode is 0 with no gesture, 1 while dragging with one finger, and 2 while pinching. The
	 * renderer reads the resulting touch fields during its next eye pass.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent m) {
		boolean result = true;
		// Masking strips the pointer index, so secondary fingers are reported as
		// ACTION_POINTER_DOWN or ACTION_POINTER_UP.
		int cnt = m.getAction() & MotionEvent.ACTION_MASK;
		switch (cnt) {
			case MotionEvent.ACTION_DOWN:
				animHandler.removeCallbacks(animRunnable);
				gestureHandler.onDown(
						m.getX(), m.getY());
				touchStartY = m.getY();
				touchCurrent.x = m.getX();
				touchCurrent.y = m.getY();
				touchMode = 1;
				touchPrevious.x = touchCurrent.x;
				touchPrevious.y = touchCurrent.y;
				break;
			// Lifting one finger of a pinch returns to mode 0, so the remaining finger does not
			// start a drag with a stale position.
			case MotionEvent.ACTION_POINTER_UP:
				touchMode = 0;
				touchPrevious.x = m.getX();
				touchPrevious.y = m.getY();
				computeMidpoint(pinchCenter, m);
				break;
			// Records the pinch's start distance, its centre and the renderer's current distance
			// as the baseline for zooming.
			case MotionEvent.ACTION_POINTER_DOWN:
				pinchStartDistance = calculatePinchDistance(m);
				computeMidpoint(pinchStartCenter, m);
				touchMode = 2;
				startDistance = renderer.getDistance();
				pinchCenter.x = pinchStartCenter.x;
				pinchCenter.y = pinchStartCenter.y;
				break;
			case MotionEvent.ACTION_UP:
				// A short tap without a long press sets clickPending, so pickObject runs on the
				// renderer's next eye pass.
				if (!gestureHandler.isLongPress() && gestureHandler.isTap()) {
					clickPending = true;
					touchMode = 0;
				}
				gestureHandler.onUp();
				touchMode = 0;
				touchPrevious.x = touchCurrent.x;
				touchPrevious.y = touchCurrent.y;
				if (followMode) {
					if (currentModel != null) {
						// The factor converts the renderer's rotation angles from degrees to
						// radians before they are combined with the parent body's longitude and
						// latitude.
						latitudeOffset = (renderer.getRotationY() * 0.017453292519943295)
								+ currentModel.getParentBody().getLongitude();
						longitudeOffset = (renderer.getRotationX() * 0.017453292519943295)
								- currentModel.getParentBody().getLatitude();
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!gestureHandler.isTracking()) {
					return true;
				}
				// Moves are ignored when no gesture mode is set, such as after a finger of a pinch
				// was lifted.
				if (touchMode == 0) {
					return true;
				}
				if (touchMode == 2) {
					result = beginPinch(m);
					gestureHandler.onMove(m.getX() - touchPrevious.x,
							m.getY() - touchPrevious.y);
					requestRender();
				}
				// A locked object blocks one-finger dragging, while pinching above still works.
				if (modelController.isObjectLocked()) {
					return true;
				}

				if (touchMode != 1) {
					return result;
				}
				result = beginDrag(m);
				float dx = m.getX() - touchPrevious.x;
				float dy = m.getY() - touchPrevious.y;
				gestureHandler.onMove(dx, dy);
				break;
			default:
				return result;
		}
		requestRender();
		return result;
	}

	@Override
	protected void advanceClock() {
		if (renderer.rendering)
			return;
		currentDate.addField(DurationFieldType.millis(),
				(int) ((long) (System.currentTimeMillis() - lastClockUpdate) * (long) (1)));
		lastClockUpdate = System.currentTimeMillis();
		modelController.setDateTime(context, currentDate);
	}

	@Override
	public void requestRender() {
	}

	/**
	 * Splits the surface into two viewports, each 0.49 of the width. The left one starts at 0 and
	 * the right one at width minus viewportWidth. For a width of 2000, each viewport is 980 px
	 * wide, the right one starts at 1020, and a 40 px gap remains between them.
	 */
	public class CardboardRenderer extends NewSolarSystemOpenGLView.SolarSystemRenderer {

		final float eyeWidthRatio = 0.49f;
		int viewportX;

		CardboardRenderer(Context context) {
			super(context);
		}

		// GL ES 3 scene: one renderer per body (the Sun's adds its flare) and the star background.
		// Positions are in scene units, 1 AU = 1495.978707.
		protected final List<PlanetRenderer> planets = new ArrayList<>();
		protected FlareRenderer sunModel;
		protected PlanetRenderer planetModel;
		protected StarFieldRenderer starField;
		/**
		 * cameraMatrix holds the look-at view shifted for the current eye. skyMatrix holds a view
		 * from the origin used for the star field. viewMatrix is scratch space for that eye shift.
		 */
		protected final float[] cameraMatrix = new float[16];
		protected final float[] skyMatrix = new float[16];
		protected final float[] viewMatrix = new float[16];
		protected final float[] projectionMatrix = new float[16];
		private final float[] viewProjectionMatrix = new float[16];
		private final float[] normalMatrix = new float[16];
		protected final float[] eyePosition = new float[3];
		/**
		 * The vector from the eye to the target, set in renderEye before updateFrame normalises it
		 * into viewVector.
		 */
		protected final double[] lookVector = new double[3];
		protected float upX = 0f;
		protected float upY = 1f;
		protected float upZ = 0f;
		/**
		 * The date of the last position refresh. Null forces the next updatePositions call to
		 * recompute.
		 */
		private DatePosition positionsDate;

		/**
		 * Builds the renderers of the bodies in the object list, skipping minor planets and comets
		 * when they are switched off. Runs on the GL thread, which compiles their programs.
		 */
		@Override
		public void loadSolarSystem() {
			// Clearing positionsDate ensures the new renderers are placed even if the date has not
			// changed.
			planets.clear();
			sunModel = null;
			positionsDate = null;
			// Realistic view keeps true sizes; otherwise bodies are enlarged as in the ES 1 scene.
			float sunScale = realisticView ? 1f : 10f;
			float planetScale = realisticView ? 1f : 1000f;
			for (CelestialObject object : objectList.getList()) {
				if (!(object instanceof SolarSystemBody)
						  || (!showMinorPlanets && object instanceof MinorPlanet)
						  || (!showComets && object instanceof Comet2)) {
					continue;
				}
				SolarSystemBody body = (SolarSystemBody) object;
				PlanetRenderer planet;
				if (body instanceof SunBody2) {
					sunModel = new FlareRenderer(body, context, false, 1f, sunScale, false);
					planet = sunModel;
				} else if (body instanceof ArtificialSatellite2) {
					planet = new OrbitingObjectRenderer(body, context, false, 1f, 1f, false);
				} else {
					// Minor planets and comets get half the planet scale, which is 500 instead of
					// 1000 outside realistic view.
					float scale = (body instanceof MinorPlanet || body instanceof Comet2) ? planetScale / 2 : planetScale;
					planet = new PlanetRenderer(body, context, false, 1f, scale, false);
					planet.setShowGlow(true);
				}
				planet.setRenderMode(0);
				planet.setSurfaceView(SolarSystemOpenGLCardboardView.this);
				planet.setViewSize(viewportWidth, viewportHeight);
				planets.add(planet);
			}
			// The camera focus starts on the Sun, or stays null if the list holds no SunBody2.
			planetModel = sunModel;
			starField = new StarFieldRenderer(context, currentDate, 1f, false);
			// The selection is reapplied because the renderers that carried its highlight were
			// just replaced.
			refreshPlanetPositions();
			if (selectedObject != null) {
				selectObject(selectedObject);
			}
		}

		/** Moves every body to its position at the current date. */
		@Override
		public void refreshPlanetPositions() {
			if (currentDate == null) {
				return;
			}
			// A copy is kept so later changes to currentDate are detected by the equals check in
			// updatePositions.
			positionsDate = currentDate.copy();
			for (PlanetRenderer planet : planets) {
				planet.updateFrame(currentDate, 1.0);
			}
		}

		private void updatePositions() {
			// Positions are recomputed only when the date differs from the date of the last
			// refresh, so the second eye pass of a frame normally reuses them.
			if (positionsDate == null || !positionsDate.equals(currentDate)) {
				refreshPlanetPositions();
			}
		}

		/** Keeps the camera on the selected body after the date moved it. */
		protected void refreshFocus() {
			focusRefreshPending = false;
			updatePositions();
			// When the Sun is the focus, the target set elsewhere is kept. Any other body's new
			// position becomes the target.
			if (planetModel != null && planetModel != sunModel) {
				double[] p = planetModel.getPosition();
				cameraTarget.set(p[0], p[1], p[2]);
			}
		}

		/** Centres the camera on the Sun again at the default distance. */
		protected void resetCamera() {
			cameraResetPending = false;
			planetModel = sunModel;
			cameraTarget.set(0, 0, 0);
			// 2000 scene units is about 1.34 AU at 1495.978707 units per AU.
			distance = 2000;
		}

		/** Points the camera at the selected body, twenty body radii away. */
		protected void focusSelection() {
			focusPending = false;
			if (planetModel == null) {
				return;
			}
			double[] p = planetModel.getPosition();
			cameraTarget.set(p[0], p[1], p[2]);
			if (planetModel != sunModel) {
				// A body of radius 5 puts the camera 100 units away. The floor of 1 keeps tiny
				// bodies from pulling the camera onto them.
				setDistance(Math.max(planetModel.getRadius() * 20f, 1f));
			}
		}

		/** Clears the highlight of every body before the new selection is applied. */
		protected void updateSelectionState() {
			selectionStateChanged = false;
			for (PlanetRenderer planet : planets) {
				planet.setDimmed(false);
			}
		}

		/** Highlights the body of the given object and makes it the camera's focus. */
		protected void selectObject(CelestialObject object) {
			// If no identifier matches, the focus stays on the Sun. If several match, the last one
			// in the list becomes the focus, although each of them is marked.
			selectionChanged = false;
			planetModel = sunModel;
			if (object == null) {
				return;
			}
			for (PlanetRenderer planet : planets) {
				if (planet.getSolarSystem().getIdentifier().equals(object.getIdentifier())) {
					planet.setDimmed(true);
					planetModel = planet;
				}
			}
			// renderEye checks focusPending before it applies a new selection, so the camera moves
			// to the body on the following eye pass.
			focusPending = true;
		}

		/** Selects the object whose centring was requested from outside the scene (popup). */
		protected void showTarget(CelestialObject object) {
			if (object != null) {
				selectObject(object);
			}
		}

		/** Offers the bodies in front of the camera to the picker and searches at the last touch. */
		protected void pickObject() {
			clickPending = false;
			if (objectPicker == null) {
				return;
			}
			objectPicker.reset();
			for (PlanetRenderer planet : planets) {
				float[] bounds = planet.getScreenBounds();
				// A body is offered only when bounds[2] is positive. bounds[0] and bounds[1] are
				// passed as its screen position and bounds[3] as its size, and the search runs at
				// the position recorded in touchCurrent.
				if (bounds[2] > 0) {
					objectPicker.addObject(planet.getSolarSystem().getIdentifier(), bounds[0], bounds[1], bounds[3], 0f);
				}
			}
			objectPicker.search(touchCurrent.x, touchCurrent.y, 1f, false, false);
		}

		/**
		 * Draws the scene for the camera in cameraMatrix and skyMatrix: stars, orbits, bodies with
		 * their labels, and the Sun's flare.
		 */
		protected void updateFrame() {
			updatePositions();
			double length = Math.sqrt(lookVector[0] * lookVector[0] + lookVector[1] * lookVector[1] + lookVector[2] * lookVector[2]);
			// A zero-length look vector leaves viewVector as it was instead of dividing by zero.
			if (length > 0) {
				for (int i = 0; i < 3; i++) {
					viewVector[i] = lookVector[i] / length;
				}
			}
			Matrix.multiplyMM(viewProjectionMatrix, 0, projectionMatrix, 0, cameraMatrix, 0);
			Matrix.setIdentityM(normalMatrix, 0);
			// Stars are drawn first, with skyMatrix, which has no camera translation, so the
			// background turns with the view but never moves with the camera position.
			if (showStars && starField != null) {
				starField.setMatrices(skyMatrix, projectionMatrix);
				starField.draw();
			}
			for (PlanetRenderer planet : planets) {
				planet.setMatrices(cameraMatrix, projectionMatrix, viewProjectionMatrix, normalMatrix);
				// Each body's distance from the eye is updated before its orbit ring and body are
				// drawn. The flare is updated after all bodies.
				planet.updateDistance(eyePosition);
				if (showOrbits) {
					planet.drawRing();
				}
				planet.draw(true, eyePosition, fieldOfView, objectPicker, showLabels);
			}
			if (showSolarFlare && sunModel != null) {
				sunModel.updateFlare(1.0);
			}
		}

		/**
		 * Runs twice per frame. Pending flags are normally consumed in the first pass, in this
		 * order: rebuild the bodies, update positions, refresh the focus, reset the camera, then
		 * selection and picking.
		 */
		private void renderEye(float eyeShift) {
			rendering = true;
			if (smallBodiesChanged) {
				smallBodiesChanged = false;
				renderer.loadSolarSystem();
			}
			if (realisticViewChanged) {
				renderer.refreshPlanetPositions();
				realisticViewChanged = false;
			}
			if (focusRefreshPending) {
				refreshFocus();
			}
			if (cameraResetPending) {
				resetCamera();
			}
			try {
				if (focusPending)
					focusSelection();
				if (selectionStateChanged) {
					updateSelectionState();
				}
				if (selectionChanged) {
					selectObject(selectedObject);
				}
				if (clickPending)
					pickObject();
			} catch (Exception e) {
			}
			// Pinch zoom changes the distance by 0.5% per pixel of pinch change. With a distance
			// of 2000 and a pinch that grew from 100 to 140 px, the new distance is 2000 + 2000 ×
			// 40 × 0.005 = 2400.
			if ((touchState == 2) && (zoomDirty == 1)) {
				setDistance((float) (distance + distance * (-pinchStartDistance + pinchLastDistance) * 0.005));
				float startX = pinchStartCenter.x;
				float centerX = pinchCenter.x;
				float scale = screenScale;
				float startY = pinchStartCenter.y;
				float centerY = pinchCenter.y;
				zoomDirty = 0;
			} else if ((touchState == 1) && (rotateDirty == 1)) {
				// Drag deltas in pixels are divided by screenScale and added to the rotation
				// angles in degrees.
				float dx = (touchCurrent.x - touchPrevious.x) * 1.0F;
				double dy = (touchCurrent.y - touchPrevious.y) * 1.0F / screenScale;
				rotationY = (float) ((double) rotationY + dx / screenScale);
				rotationX = (float) (rotationX + dy);
				rotateDirty = 0;
			}
			// The pitch stops just short of ±90 degrees. At the poles the view direction would be
			// parallel to the fixed up vector (0, 1, 0), and setLookAtM would become degenerate.
			if (rotationX < -89.99)
				rotationX = -89.99F;
			if (rotationX > 89.99)
				rotationX = 89.99F;
			// Degrees are converted to radians, and the distance becomes the radius of the
			// spherical offset.
			cameraRotation.setSpherical(rotationY * 0.017453292519943295, rotationX
					* 0.017453292519943295, distance);
			Coordinates cartCameraDir = CoordinateMath.toCartesian(cameraRotation);
			Coordinates cartEyeDir = cartCameraDir.copy();
			cartCameraDir.add(cameraTarget.third,
					-cameraTarget.first, cameraTarget.second);
			Coordinates camera = cartCameraDir;
			Coordinates eye = cartEyeDir;
			// The x component is negated when mapping the offset into GL axes for the eye
			// position.
			float eyeX = (float) -camera.getX();
			float eyeY = (float) camera.getY();
			float eyeZ = (float) camera.getZ();
			if (forceRedraw) {
				showTarget(targetObject);
				forceRedraw = false;
			}

			eyePosition[0] = eyeX;
			eyePosition[1] = eyeY;
			eyePosition[2] = eyeZ;
			Matrix.setLookAtM(cameraMatrix, 0, eyePosition[0], eyePosition[1], eyePosition[2], (float) cameraTarget.first,
					(float) cameraTarget.second, (float) cameraTarget.third, upX, upY, upZ);
			// The sky view looks from the origin along the rotation direction only, ignoring
			// target and distance.
			Matrix.setLookAtM(skyMatrix, 0, 0, 0, 0, (float) eye.second,
					(float) -eye.third, (float) -eye.first, upX,
					upY, upZ);
			lookVector[0] = cameraTarget.first - eyePosition[0];
			lookVector[1] = cameraTarget.second - eyePosition[1];
			lookVector[2] = cameraTarget.third - eyePosition[2];
			// Swapping the horizontal components and negating one, (x, z) to (z, −x), gives a
			// direction perpendicular to the look vector in the horizontal plane. Dividing by its
			// length makes the shift exactly |eyeShift| units.
			float dirX = (float) lookVector[2];
			float dirZ = (float) -lookVector[0];
			double distanceXZ = Math.sqrt(dirX * dirX + dirZ * dirZ);
			// shift the camera sideways, perpendicular to the viewing direction, for this eye
			Matrix.setIdentityM(viewMatrix, 0);
			Matrix.translateM(viewMatrix, 0,
					(float) (dirX * eyeShift / distanceXZ), 0.0f,
					(float) (dirZ * eyeShift / distanceXZ));
			// Post-multiplying applies the translation in world coordinates before the look-at.
			// The sky matrix gets the same shift, so both layers stay aligned per eye.
			Matrix.multiplyMM(cameraMatrix, 0, cameraMatrix, 0, viewMatrix, 0);
			Matrix.multiplyMM(skyMatrix, 0, skyMatrix, 0, viewMatrix, 0);
			updateFrame();
			frameCount++;
			rendering = false;
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			// The buffers are cleared once for both eyes. The eyes are shifted by −10 and +10, so
			// they end up 20 scene units apart.
			GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
			GLES30.glViewport(0, 0, viewportWidth, viewportHeight);
			renderEye(-10);
			GLES30.glViewport(viewportX, 0, viewportWidth, viewportHeight);
			renderEye(+10);
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			// viewportWidth is assigned inside the expression and then used to place the right
			// viewport at the far edge.
			viewportX = width - (viewportWidth = (int) (width * eyeWidthRatio));
			viewportHeight = height;
			for (PlanetRenderer planet : planets) {
				planet.setViewSize(viewportWidth, height);
			}
			sunModel.setViewSize(viewportWidth, height);
			planetModel.setViewSize(viewportWidth, height);
			aspectRatio = (float) viewportWidth / height;
			// With 1495.978707 units per AU, the near plane lies at 0.00001 AU and the far plane
			// at 1000 AU.
			nearPlane = (float) 0.014959787070000001;
			farPlane = (float) 1.4959787070000002E06;
			// ratio is half the frustum extent at the near plane for half the field of view. In a
			// landscape viewport it is widened by the aspect ratio, so the vertical half-angle
			// equals exactly half the field of view. In a portrait viewport the horizontal
			// half-angle does instead.
			float ratio = (float) (nearPlane * Math.tan(fieldOfView * 0.5 * 0.017453292519943295));
			if (viewportWidth > height)
				ratio *= aspectRatio;
			Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -ratio / aspectRatio, ratio
					/ aspectRatio, nearPlane, farPlane);
		}

		@Override
		public void resetView() {
			// Called from setupRenderMode, resetting the field of view to 60 degrees.
			setFieldOfView(60.0);
		}
	}
}
