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

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.microedition.khronos.opengles.GL10;

import org.joda.time.DurationFieldType;

/**
 * This is the stereo variant of the solar-system view. It stores its options under its own
 * preference keys and draws two side-by-side eye images each frame.
 */
public class SolarSystemOpenGLCardboardView extends NewSolarSystemOpenGLView {

	public SolarSystemOpenGLCardboardView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		cardBoardMode = true;
	}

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
	 * Values are read in a fixed order, one boolean per key. The caller must supply the stream
	 * positioned at this view's block.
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
		// Streams with version 4 or lower do not contain the minor-planet and comet flags. Reading
		// them would consume bytes belonging to whatever follows, so those two keys keep their
		// previous values.
		if (version > 4) {
			ed.putBoolean("ShowMinorPlanetsSolarSystemOpenGLCardboardView",
					in.readBoolean());
			ed.putBoolean("ShowCometsSolarSystemOpenGLCardboardView",
					in.readBoolean());
		}
	}

	/**
	 * The write order must match the read order in readPreferences exactly. All ten values are
	 * always written, so readers need version > 4 to consume the last two.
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

	@Override
	public void onDataReady(CelestialObject object) {
		// A copy of the object is stored. Both flags are set so the renderer updates the selection
		// state and selects the object on the next eye pass.
		if (object == null) {
			selectedObject = null;
		} else {
			selectedObject = object.copy();
		}
		selectionStateChanged = true;
		selectionChanged = true;
	}

	@Override
	public void setupRenderMode() {
		// Drawing runs continuously rather than on demand.
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		renderer.resetDistance();
	}

	@Override
	public void initRenderer() {
		renderer = new CardboardRenderer(context);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
										  String key) {
		showLabels = preferences.getBoolean(
				"ShowLabelsNewSolarSystemOpenGLCardboardView", true);
		showMilkyWay = preferences.getBoolean(
				"ShowMilkyWayNewSolarSystemOpenGLCardboardView", true);
		showStars = preferences.getBoolean(
				"ShowStarsNewSolarSystemOpenGLCardboardView", true);
		// Cardboard mode always forces the realistic view off, whatever the stored preference
		// says. Only the change flag below reacts to that key.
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
		// These flags are only raised here. renderEye clears them on the GL thread after reloading
		// or refreshing.
		if (key.equals("RealisticViewNewSolarSystemOpenGLCardboardView"))
			realisticViewChanged = true;
		if (key.equals("ShowMinorPlanetsSolarSystemOpenGLCardboardView")
				|| key.equals("ShowCometsSolarSystemOpenGLCardboardView"))
			smallBodiesChanged = true;
		soundscape = preferences.getBoolean("SoundscapeSolarSystemOpenGLCardboardView", false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent m) {
		boolean result = true;
		// Masking removes the pointer index bits, so POINTER_DOWN/UP match for any finger.
		int cnt = m.getAction() & MotionEvent.ACTION_MASK;
		switch (cnt) {
			case MotionEvent.ACTION_DOWN:
				animHandler.removeCallbacks(animRunnable);
				radiusHandler.removeCallbacks(radiusRunnable);
				touchTracker.touchDown(
						m.getX(), m.getY());
				lastTouchY = m.getY();
				touchPoint.x = m.getX();
				touchPoint.y = m.getY();
				touchMode = 1;
				previousTouchPoint.x = touchPoint.x;
				previousTouchPoint.y = touchPoint.y;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				touchMode = 0;
				previousTouchPoint.x = m.getX();
				previousTouchPoint.y = m.getY();
				computeMidpoint(pinchCenter, m);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				startPinchDistance = pinchDistance(m);
				computeMidpoint(pinchStartCenter, m);
				touchMode = 2;
				startDistance = renderer.getDistance();
				pinchCenter.x = pinchStartCenter.x;
				pinchCenter.y = pinchStartCenter.y;
				break;
			case MotionEvent.ACTION_UP:
				// A click is only registered when the finger did not move. touchMode is reset
				// after this check in every case.
				if (!touchTracker.hasMoved() && touchTracker.isClick()) {
					clickPending = true;
					touchMode = 0;
				}
				touchTracker.touchUp();
				touchMode = 0;
				previousTouchPoint.x = touchPoint.x;
				previousTouchPoint.y = touchPoint.y;
				if (sensorActive) {
					if (referenceObject != null) {
						// 0.017453292519943295 is π/180, which converts the renderer's degrees to
						// radians. The stored offsets align the current view with the reference
						// object when sensor tracking resumes.
						yawOffset = (renderer.getYaw() * 0.017453292519943295)
								+ referenceObject.getPosition().getLongitude();
						pitchOffset = (renderer.getPitch() * 0.017453292519943295)
								- referenceObject.getPosition().getLatitude();
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!touchTracker.isEnabled()) {
					return true;
				}
				if (touchMode == 0) {
					return true;
				}
				// In pinch mode the movement is fed to the tracker as well, so a pinch counts as
				// movement and is not treated as a click on release.
				if (touchMode == 2) {
					result = beginPinch(m);
					touchTracker.touchMove(m.getX() - previousTouchPoint.x,
							m.getY() - previousTouchPoint.y);
					requestRender();
				}
				if (modelController.isLocked()) {
					return true;
				}

				if (touchMode != 1) {
					return result;
				}
				result = beginDrag(m);
				float dx = m.getX() - previousTouchPoint.x;
				float dy = m.getY() - previousTouchPoint.y;
				touchTracker.touchMove(dx, dy);
				break;
			default:
				return result;
		}
		requestRender();
		return result;
	}

	@Override
	protected void advanceClock() {
		// Skips the update while an eye is being drawn, so the model time cannot change between
		// the left and right images.
		if (renderer.rendering)
			return;
		currentDate.add(DurationFieldType.millis(),
				(int) ((long) (System.currentTimeMillis() - lastClockUpdate) * (long) (1)));
		lastClockUpdate = System.currentTimeMillis();
		modelController.setTime(context, currentDate);
	}

	@Override
	public void requestRender() {
	}

	/**
	 * This renderer draws the scene twice per frame into the left and right viewports.
	 */
	public class CardboardRenderer extends NewSolarSystemOpenGLView.SceneRenderer {

		final float eyeWidthRatio = 0.49f;
		int viewportX;

		CardboardRenderer(Context context) {
			super(context);
		}

		/**
		 * Applies pending state changes, builds the camera for one eye offset sideways by
		 * eyeShift, then draws it. While this runs, rendering is true.
		 */
		private void renderEye(float eyeShift) {
			rendering = true;
			// Pending reloads run before drawing so both eyes of a frame use the same data. The
			// left eye consumes the flag, so the right eye skips the reload.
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
			if ((gestureMode == 2) && (pinchPending == 1)) {
				setDistance((float) (distance + distance * (-startPinchDistance + currentPinchDistance) * 0.005));
				float startX = pinchStartCenter.x;
				float centerX = pinchCenter.x;
				float scale = touchScale;
				float startY = pinchStartCenter.y;
				float centerY = pinchCenter.y;
				pinchPending = 0;
			} else if ((gestureMode == 1) && (dragPending == 1)) {
				float dx = (touchPoint.x - previousTouchPoint.x) * 1.0F;
				double dy = (touchPoint.y - previousTouchPoint.y) * 1.0F / touchScale;
				yaw = (float) ((double) yaw + dx / touchScale);
				pitch = (float) (pitch + dy);
				dragPending = 0;
			}
			// Pitch is kept just short of ±90 degrees. At exactly ±90 the look vector has no XZ
			// component, so distanceXZ below would be zero and the eye shift would divide by zero.
			if (pitch < -89.99)
				pitch = -89.99F;
			if (pitch > 89.99)
				pitch = 89.99F;
			cameraDir.setSpherical(yaw * 0.017453292519943295, pitch
					* 0.017453292519943295, distance);
			Coordinates cartCameraDir = CoordinateMath.toCartesian(cameraDir);
			Coordinates cartEyeDir = cartCameraDir.copy();
			cartCameraDir.add(lookAtCenter.z,
					-lookAtCenter.x, lookAtCenter.y);
			Coordinates camera = cartCameraDir;
			Coordinates eye = cartEyeDir;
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
			Matrix.setLookAtM(cameraMatrix, 0, eyePosition[0], eyePosition[1], eyePosition[2], (float) lookAtCenter.x,
					(float) lookAtCenter.y, (float) lookAtCenter.z, upX, upY, upZ);
			Matrix.setLookAtM(skyMatrix, 0, 0, 0, 0, (float) eye.y,
					(float) -eye.z, (float) -eye.x, upX,
					upY, upZ);
			lookVector[0] = lookAtCenter.x - eyePosition[0];
			lookVector[1] = lookAtCenter.y - eyePosition[1];
			lookVector[2] = lookAtCenter.z - eyePosition[2];
			float dirX = (float) lookVector[2];
			float dirZ = (float) -lookVector[0];
			// This is the length of the look direction projected onto the horizontal plane. It is
			// used to turn the sideways shift into a unit direction.
			double distanceXZ = Math.sqrt(dirX * dirX + dirZ * dirZ);
			// shift the camera sideways, perpendicular to the viewing direction, for this eye
			Matrix.setIdentityM(viewMatrix, 0);
			// The direction is normalised by distanceXZ, so the translation length equals eyeShift
			// whatever the camera distance.
			Matrix.translateM(viewMatrix, 0,
					(float) (dirX * eyeShift / distanceXZ), 0.0f,
					(float) (dirZ * eyeShift / distanceXZ));
			// The same eye offset goes into both the scene and the sky matrix, so stars and
			// planets shift together for each eye.
			Matrix.multiplyMM(cameraMatrix, 0, cameraMatrix, 0, viewMatrix, 0);
			Matrix.multiplyMM(skyMatrix, 0, skyMatrix, 0, viewMatrix, 0);
			updateFrame();
			frameCount++;
			rendering = false;
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
			GLES30.glViewport(0, 0, viewportWidth, viewportHeight);
			// The left eye is drawn with a -10 sideways shift and the right eye with +10, so the
			// two images differ only by that camera offset.
			renderEye(-10);
			GLES30.glViewport(viewportX, 0, viewportWidth, viewportHeight);
			renderEye(+10);
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			// Each eye gets 49% of the width, and the right eye starts at the far end. For
			// example, width 1000 gives viewportWidth 490 and viewportX 510, which leaves a 20 px
			// gap in the middle.
			viewportX = width - (viewportWidth = (int) (width * eyeWidthRatio));
			viewportHeight = height;
			for (PlanetRenderer planet : planets) {
				planet.setViewSize(viewportWidth, height);
			}
			sunModel.setViewSize(viewportWidth, height);
			planetModel.setViewSize(viewportWidth, height);
			// The aspect ratio uses one eye's viewport, not the full surface width.
			aspectRatio = (float) viewportWidth / height;
			nearPlane = (float) 0.014959787070000001;
			farPlane = (float) 1.4959787070000002E06;
			// This is the half-height of the near plane from the vertical field of view. For
			// example, with fieldOfView 60 it is nearPlane × tan(30°) ≈ 0.577 × nearPlane.
			float ratio = (float) (nearPlane * Math.tan(fieldOfView * 0.5 * 0.017453292519943295));
			// In landscape the same value is widened by the aspect ratio. The vertical extent
			// below then divides it back out.
			if (viewportWidth > height)
				ratio *= aspectRatio;
			Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -ratio / aspectRatio, ratio
					/ aspectRatio, nearPlane, farPlane);
		}

		@Override
		public void resetDistance() {
			// Resetting only sets the field of view to 60 degrees. The camera distance is not
			// touched here.
			setFieldOfView(60.0);
		}
	}
}
