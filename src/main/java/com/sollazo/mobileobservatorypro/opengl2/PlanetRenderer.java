/*
 * Renders one solar-system body as a textured, tilted, spinning sphere, with a glow sprite while
 * it looks small on screen, a text label and an orbit line. The usual call order is updateFrame to
 * place the body for a date, updateDistance, setMatrices, and then draw, which builds the model
 * matrix and draws the mesh, projects the body into screenBounds, and draws glow and label. Orbit
 * points come from a raw resource in the constructor, or from a background task once the body is
 * dimmed. Distances become GL units through 1.495978707E08 * 1e-05, so 1 AU is 1495.978707 units,
 * the divisor used to get AU back.
 */
package com.sollazo.mobileobservatorypro.opengl2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.os.AsyncTask;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager;
import com.sollazo.mobileobservatorypro.OrbitTable;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath;
import com.sollazo.mobileobservatorypro.astronomy.Interpolation;
import com.sollazo.mobileobservatorypro.astronomy.ObjectPicker;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody;
import com.sollazo.mobileobservatorypro.opengl.NewSolarSystemOpenGLView;

import java.util.List;

public class PlanetRenderer extends ShaderProgram {
	/**
	 * Computes orbit points off the UI thread. The constructor sets loading so that drawRing skips
	 * the orbit until onPostExecute clears it. doInBackground reads observer2, so updateFrame must
	 * have run first.
	 */
	protected class OrbitLoadTask extends AsyncTask<Void, Void, Integer> {
		final OrbitTable loader = new OrbitTable();
		float positions[]; 
		protected OrbitLoadTask() {
			loading=true;
		}
		@Override
		protected Integer doInBackground(Void... params) {
			loader.computeOrbit(solarSystem, observer2);
			List<Coordinates> orbit = loader.getOrbits();
			int line_divisor = 1;
			positions=new float[orbit.size()*3/line_divisor];
			int i=0, i2=0;
			for (Coordinates position : orbit) {
				if (i%line_divisor==0) {
					position.setDistance((float) (position.getDistance()*1.495978707E08 * 1e-05)); // in GL units
					currentPosition = CoordinateMath.toCartesian(position);
					positions[i2*3]=(float) currentPosition.first;
					positions[i2*3+1]=(float) currentPosition.second;
					positions[i2*3+2]=(float) currentPosition.third;
					i2++;
				}
				i++;
			}
			return 0;
		}
		// hand the computed vertices to the orbit renderer
		@Override
		protected void onPostExecute(Integer nothing) {
			// Only a task that was not cancelled hands its copy to the orbit renderer; loading is
			// cleared and a redraw requested in both cases.
			if (!isCancelled()) {
			orbitVertices = new float[positions.length];
			System.arraycopy(positions, 0, orbitVertices, 0, positions.length);
			orbitRenderer.setVertices(orbitVertices);
			}
			loading=false;
			surfaceView.requestRender();
		}
		@Override
		protected void onCancelled() {
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	} 
		float distance;
		float radius;
		float scale;
		Coordinates body;
		Coordinates sun;
		float rotationDegrees=0;
		protected Context context;
		protected OrbitLoadTask loadTask;
		Coordinates currentPosition;
		float orbitVertices[];
		Coordinates axisState=new Coordinates();
		/**
		 * Body centre in GL units, written by setPositionFrom and read by draw, the distance
		 * methods and getOrbitRadius.
		 */
		final double[] position = new double[] { 0, 0, 0 };
		final SphereMesh sphereMesh = new SphereMesh();
		protected boolean visible=true;
		final GlowRenderer labelRenderer = new GlowRenderer();
		private int labelTexture=0;
		private final int[] viewport = new int[] { 0, 0, 0, 0 };

		boolean dimmed=false;
		static final float[] whiteColor = { 1.0f, 1.0f, 1.0f, 1.0f };
		static final float[] greyColor = { 0.5f, 0.5f, 0.5f, 0.5f };
		static final float[] blackColor = { 0.0f, 0.0f, 0.0f, 0.0f };
		/**
		 * updateScreenCoords fills it as: [0] screen x, [1] screen y from the top, [2] distance
		 * signed by the side of the view direction, [3] approximate pixel size of the sphere.
		 */
		protected final float[] screenBounds  = new float[4];
		SolarSystemBody solarSystem;
		private float viewWidth, viewHeight, sceneScale=1.0f;
		StarFieldRenderer glowSprite;
		protected boolean showGlow=false;
		private boolean loading=false;
		DatePosition observer2;
		int renderMode;
		LineShapeRenderer orbitRenderer;
		OrbitTable orbitLoader;

		PlanetRenderer() {
			
		}
	/**
	 * With renderLabel true, the instance is made invisible and gets no label texture or orbit
	 * renderer, so orbitRenderer stays null. Otherwise a positive orbit resource is read and
	 * converted to GL coordinates right away.
	 */
	public PlanetRenderer(SolarSystemBody solarSystem, Context context, 
			boolean renderLabel, float minRadius,
			float scaleFactor, boolean lowRes) {
		this.context = context;
		this.solarSystem = solarSystem;
		this.visible=!renderLabel;
		this.setHalfResolution(lowRes);
		buildProgramWithAttributes(new String[]{"a_Position","a_Normal","a_TexCoordinate"});	
		
		initMesh(context, scaleFactor, new Bitmap[]{ObjectCoordinatesManager.getInstance(context, observer2).getOrLoadBitmap(context, solarSystem.getIdentifier(), solarSystem.getTextureResId(context))});
		glowSprite = new StarFieldRenderer(context, 1, scaleFactor);
		labelRenderer.load(context);
		if (!renderLabel) {
			createLabelTexture(context);
			orbitRenderer = new LineShapeRenderer(context);
			int line_divisor = 1;
			if (solarSystem.getOrbitResource()>0) {
				orbitLoader =new OrbitTable();
				orbitLoader.loadOrbits(context, solarSystem.getOrbitResource());
				List<Coordinates> orbit = orbitLoader.getOrbits();

				orbitVertices=new float[orbit.size()*3/line_divisor];
				int i=0, i2=0;

				for (Coordinates position : orbit) {
					if (i%line_divisor==0) {
						position.setDistance((float) (position.getDistance()*1.495978707E08 * 1e-05 * 1.0)); // in GL units
						currentPosition = CoordinateMath.toCartesian(position);
						orbitVertices[i2*3]=(float) currentPosition.first;
						orbitVertices[i2*3+1]=(float) currentPosition.second;
						orbitVertices[i2*3+2]=(float) currentPosition.third;
						i2++;
					}
					i++;
				}
				orbitRenderer.setVertices(orbitVertices);				
			}
		}

	}
	
	/**
	 * Euclidean distance from origin to the body centre; drawRing, drawGlow, labelFade and
	 * updateScreenCoords read it, so it should follow updateFrame.
	 */
	public void updateDistance(float[] origin) {
		distance= Matrix.length((float)(position[0]-origin[0]), (float)(position[1]-origin[1]), (float)(position[2]-origin[2])); 
		}
	
	/**
	 * Copies the date into observer2 for later orbit loads. Mode 1 uses the body's own position
	 * and pole; mode 0 uses getBasePosition, kept in sun, and derives the axis from the pole.
	 * Other modes leave position and axis unchanged, but the rotation angle is refreshed for every
	 * mode.
	 */
	public void updateFrame(DatePosition date, double defaultSolarsystemScale) {
		if (solarSystem==null) return;
		observer2 = date.copy();
		body = solarSystem.getPosition(date);
		int i=this.renderMode;
		switch (i) {
		case 1 :
			// With defaultSolarsystemScale 1, a body at 2 AU ends up 2991.957414 GL units from the
			// origin.
			body.setDistance(body.getDistance()*1.495978707E08 * 1e-05 * defaultSolarsystemScale);
			currentPosition=CoordinateMath.toCartesian(body);
			setPositionFrom(currentPosition);
			axisState=solarSystem.getPoleCoords().toDegrees(); 
			break;
		case 0 :
			sun = solarSystem.getBasePosition().copy();
			sun.setDistance((float)(sun.getDistance()*1.495978707E08 * 1e-05 * defaultSolarsystemScale));
			currentPosition = CoordinateMath.toCartesian(sun);
			setPositionFrom(currentPosition);
			CelestialMath.computeDestinationFromPoint(solarSystem.getPoleCoords(), 0.4093197, axisState);
			axisState.toDegrees();
			break;
		}
		rotationDegrees=(float)Math.toDegrees(solarSystem.getRotationAngle());
	}
	
	/**
	 * Both renderers need current screen bounds. The centre-to-centre pixel distance goes to
	 * overlapFraction with the other's bounds[3] and half of this body's bounds[3].
	 */
	public double screenDistance(FlareRenderer rightHandle) {
		float x2, y2, rr2;
		x2=rightHandle.getScreenBounds()[0];
		y2=rightHandle.getScreenBounds()[1];
		rr2=rightHandle.getScreenBounds()[3];
		// overlap fraction of the two screen discs
		return CoordinateMath.overlapFraction(Math.sqrt(Math.pow(x2 - screenBounds[0],2)
				+ Math.pow(y2 - screenBounds[1],2)), rr2, screenBounds[3]/2);
	}
	
	void createLabelTexture(Context context) {
		final int w=512, h=64;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		bitmap.eraseColor(0);

		Drawable background = context.getResources().getDrawable(R.color.transparent);
		background.setBounds(0, 0, w, h);
		background.draw(canvas); // draw color

		Paint textPaint = new Paint();
		textPaint.setTextSize(35);
		textPaint.setAntiAlias(true);
		textPaint.setARGB(0xff, 0xff, 0xff, 0xff);
		canvas.save();
		// Mirrors the canvas vertically about the bitmap centre, so the name is drawn upside down;
		// restore drops the mirror.
		canvas.scale(1.0f, -1.0f, w/2, h/2);
		canvas.drawText(solarSystem.getName(context), 10, 42, textPaint);
		canvas.restore();
		labelTexture = GlowRenderer.createTexture(bitmap);
}
	void drawLabel(float[] cameraPosition, float labelFade) {
		float localDim=dimmed?0.5f:1.0f;
		labelRenderer.drawLabel(solarSystem.getName(context),
					(float)position[0], (float)position[1], (float)position[2],
					radius, distance, cameraPosition,
					scale, labelTexture,
					0.0f, 1.0f, localDim, localDim,
					labelFade);

	}
	public void drawRing() {
		// Skips while a load runs or before points exist. Bodies with an orbit resource always
		// show their orbit; other bodies show it only while dimmed, which is also when
		// startOrbitLoad fills it.
		if (loading || !orbitRenderer.hasVertices()) return;
		if (dimmed || solarSystem.getOrbitResource()>0) {
			// Distance in AU goes through fractionClamped over 0.1 to 0.3, and the result is
			// scaled by 0.3; types up to 10 close the line into a loop.
			float alpha=0.3f* Interpolation.fractionClamped((float)(distance/1495.978707), 0.1f, 0.3f);
			boolean closedLoop = solarSystem.getType()<=10;
			orbitRenderer.setAlpha(alpha );
			orbitRenderer.draw(closedLoop, (float) (4.0f*scaleFactor));
		}
	}
	/**
	 * Screen bounds, glow and label are updated even when drawMesh is false, so hidden meshes keep
	 * current bounds.
	 */
	public void draw(boolean drawMesh, float[] cameraPosition, double fov, ObjectPicker picker, boolean drawLabel) { // with projection and view matrix already set
		GLES30.glUseProgram(this.getProgramId());		

		GLES30.glEnable(GLES30.GL_DEPTH_TEST);
		GLES30.glEnable(GLES30.GL_CULL_FACE);

		Matrix.setIdentityM(this.modelMatrix, 0);
		// rotateM multiplies on the right, so vertices spin about y first, are then tilted by
		// applyRotation, and are finally moved to position; reordering these calls changes the
		// result.
		Matrix.translateM(this.modelMatrix, 0, (float)this.position[0],(float)this.position[1],(float)this.position[2]);
		applyRotation();

		Matrix.rotateM(this.modelMatrix, 0, rotationDegrees+180, 0 ,1, 0);
			if (drawMesh) sphereMesh.draw();
		
		// planet coords
		updateScreenCoords(cameraPosition, fov, sphereMesh.getRadius());

		drawGlow(cameraPosition);
		if (drawLabel) drawLabel(cameraPosition, labelFade());
	}
	protected void drawGlow(float[] cameraPosition) {
		// Returns when glow is off, there is no sprite, or the sphere is 50 px or larger.
		if (!showGlow || glowSprite==null || glowSprite!=null && screenBounds[3]>=50) return;
		// fade the glow out when the sphere fills screen 
		float screenSphereSize = screenBounds[3];
		final float nearScreenSize = 30.0f; 
		// Alpha is 1 up to 20 px and falls linearly to 0 at 50 px; at 35 px it is 1 - 15/30 = 0.5.
		float alpha=Math.max(0.0f, 1.0f - (screenSphereSize-20.0f)/nearScreenSize);
		double distanceAU=distance/1495.978707;
		double maxRadius = getOrbitRadius()/1495.978707;
		double cameraDistanceAU=vectorLength(cameraPosition)/1495.978707;
		// Distances are converted to AU for getMagnitudeFor, and the magnitude is lowered by 3
		// before it reaches the sprite.
		glowSprite.updateStar(0, (float)position[0], (float)position[1], (float)position[2], (float) solarSystem.getMagnitudeFor(distanceAU, maxRadius, cameraDistanceAU)-3.0f, alpha);
		glowSprite.draw();

	}
	/** Distance of the body from the Sun (the scene origin) in GL units: its orbit's radius now. */
	double getOrbitRadius() {
		return Math.sqrt(position[0] * position[0] + position[1] * position[1] + position[2] * position[2]);
	}
	public Coordinates getSun() {
		return sun;
	}
	protected double vectorLength(float[] m) {
		return Math.sqrt(Math.pow(m[0], 2) + Math.pow(m[1], 2) + Math.pow(m[2], 2) );
	}
	public float getDistance() {
		return distance;
	}
	float labelFade() {
		 // Dimmed bodies always get 1. For others, the input is the distance in AU minus ten times
		 // the orbit radius in AU, over the range 10 to 20; a body 1 AU out seen from 25 AU gives
		 // 15, the middle of the range.
		 return dimmed ? 1.0f : Interpolation.fractionInverseClamped((float)(distance/1495.978707)
		 - (float)(getOrbitRadius()/1495.978707)*10, 10F, 20.0f);
	}
	public double[] getPosition() {
		return position;
	}
	public float getRadius() {
		return radius;
	}

	@Override
	public String getFragmentShaderSource() {
		return RawResourceReader.readRawResource(context, R.raw.fragment_shader_tex_and_light);
	}
	public float[] getScreenBounds() {
		return screenBounds;
	}
	public SolarSystemBody getSolarSystem() {
		return solarSystem;
	}
	void applyRotation() {
		// The pole longitude turns about y, then 90 minus its latitude tilts about x.
		if (axisState==null) return;
		// rotating object around its own center of rotation
		Matrix.rotateM(modelMatrix, 0, (float) axisState.getLongitudeDegrees(), 0, 1, 0);
		Matrix.rotateM(modelMatrix, 0, (float) (90-axisState.getLatitudeDegrees()), 1, 0, 0);
	}
	public void setViewSize(float f, float g) {
		viewWidth = f;
		viewHeight = g;
	}
	public void setRenderMode(int renderMode2) {
		this.renderMode=renderMode2;
	}
	private GLSurfaceView surfaceView;
	public void setSurfaceView(GLSurfaceView glView) {
		this.surfaceView = glView;
	}
	@Override
	public String getVertexShaderSource() {
		return RawResourceReader.readRawResource(context, R.raw.vertex_shader_tex_and_light);
	}
	
	@Override
	public void onProgramLinked(int id) {
		sphereMesh.initHandles(id);
		
	}
	/**
	 * Dimming also highlights the orbit and starts a load; label-only instances just store the
	 * flag.
	 */
	public void setDimmed(boolean dimmed) {
		this.dimmed=dimmed;
		if (orbitRenderer!=null) {
			orbitRenderer.setHighlighted(dimmed);
			if (dimmed)	{
				startOrbitLoad();
			}
		}
	}
	void setPositionFrom(Coordinates coordinates) {
		this.position[0]=coordinates.getX();
		this.position[1]=coordinates.getY();
		this.position[2]=coordinates.getZ();
	}

	public void setScale(float scale) {
		this.initMesh(this.context, scale, null);	
	}
	
	void initMesh(Context context, float scaleFactor, Bitmap[] textureMap) {
		scale=scaleFactor;
		// The body radius takes the same 1e-05 factor as distances, times scaleFactor.
		radius = (float)(solarSystem.getBodyRadius()*1e-05*scaleFactor);
		sphereMesh.buildMesh(100,100,
				radius, solarSystem.getAspectRatio(),
				true, textureMap);
		
	}
	public void setShowGlow(boolean value) {
		this.showGlow=value;
	}
	
	/**
	 * Keeps view and projection for updateScreenCoords' projection and forwards them, with
	 * modelMatrix, to the mesh and the helper renderers.
	 */
	public void setMatrices(float[] viewMatrix, float[] projectionMatrix, float[] viewProjectionMatrix, float[] normalMatrix2) {

		this.viewMatrix=viewMatrix;
		this.projectionMatrix=projectionMatrix;
		sphereMesh.setViewMatrix(viewMatrix);
		sphereMesh.setProjectionMatrix(projectionMatrix);
		sphereMesh.setViewProjectionMatrix(viewProjectionMatrix);
		sphereMesh.setNormalMatrix(normalMatrix2);
		sphereMesh.setModelMatrix(modelMatrix);
		if (this.glowSprite!=null)
			glowSprite.setMatrices(viewMatrix, projectionMatrix);
		labelRenderer.setViewMatrix(viewMatrix);
		labelRenderer.setProjectionMatrix(projectionMatrix);
		labelRenderer.setModelMatrix(modelMatrix);

		if (orbitRenderer!=null)orbitRenderer.setMatrices(viewMatrix, projectionMatrix);

		
	}
	protected void startOrbitLoad() {

		// Existing points, from the resource or an earlier load, make this a no-op. Otherwise any
		// pending task is cancelled before the new one starts.
		if (orbitRenderer.hasVertices()) return;
			if (loadTask!=null) {
				loadTask.cancel(true);
			}
			loadTask = new OrbitLoadTask();
			loadTask.execute();
		
	}
	void updateScreenCoords(final float[] cameraPosition, double fov, float r2) {
		// calculate the size of the sphere on the screen and its x y position
		// from the field of view, the distance, the screen size and the sphere radius;
		// w is the smaller of the two screen axes
		float w = viewHeight;
		if (w>viewWidth) {
			float h =viewWidth;
			w=h;
		}
		double sizeBounds = 0.5 * fov;
		// With w = 1000, fov 90 (tan 45 degrees = 1), r2 = 1 and distance 100, the size is 10 px.
		double w2 = w / Math.tan(sizeBounds*(Math.PI/180)) * r2 / distance;

		// this is approximately the amount of pixels the sphere radius occupies;
		viewport[2]= (int) viewWidth;
		viewport[3]= (int) viewHeight;

		double[] viewVector = NewSolarSystemOpenGLView.getViewVector();
		
		// Positive when the body lies along the view vector from the camera and negative when it
		// is behind; only the sign is used.
		final double dot = viewVector[0]*(position[0]-cameraPosition[0])
		+(viewVector[1]*(position[1]-cameraPosition[1]))
		+(viewVector[2]*(position[2]-cameraPosition[2]));

		GLU.gluProject((float)position[0], (float)position[1], (float)position[2], viewMatrix, 0, projectionMatrix, 0, viewport, 0, screenBounds, 0);
		// gluProject measures y up from the bottom, and this turns it into a distance down from
		// the top.
		screenBounds[1]=viewHeight-screenBounds[1];
		// calculates distance not from the GL near plane but from the camera position, so signum
		screenBounds[2] = (float)(distance*Math.signum(dot));
		screenBounds[3]=(float)w2;
	}

	
}
