/*
 * Specializes SkyView for the events dialog. applyPreferences reads a handful of preferences and
 * forces most other display settings to fixed values. refreshView then recomputes the projection,
 * label sizes and layer data from the model, and drawFrame paints black and calls drawSky. drawSky
 * draws either the full sky or, when focusController has a path type, only the path with its
 * overlays. withShowLandscape only stores a flag that applyPreferences passes on, so it must be
 * called before applyPreferences.
 */
package com.sollazo.skyview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.LabelSizePrefs;
import com.sollazo.mobileobservatorypro.R;
import com.sollazo.mobileobservatorypro.SymbolPainter;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject;
import com.sollazo.mobileobservatorypro.callbacks.DatePositionModel;
import com.sollazo.mobileobservatorypro.database.FeatureFlags;
import com.sollazo.mobileobservatorypro.database.SatelliteFileLoader;
import com.sollazo.mobileobservatorypro.draw.ObjectLabelRenderer;
import com.sollazo.mobileobservatorypro.draw.TimeSliderView;

public class SkyViewEventsDialog extends SkyView
{
	/**
	 * Runs SkyView's setup first, then builds the ObjectLabelRenderer kept in canvasHeight and
	 * binds it to this view; drawFrame, drawSky and refreshView all dereference canvasHeight, so
	 * this must run before them.
	 */
	@Override
	public void setupView(DatePositionModel model, DatePosition observer)
	{
		super.setupView(model, observer);

		canvasHeight = new ObjectLabelRenderer(context, 0.5f, 0.5f, 45.0f, this.alertPaint, 
				model).setView(this);
	}

	public SkyViewEventsDialog(Context context, AttributeSet attribs) 
	{
		super(context, attribs);
		isReady2 = false;
	}

	/**
	 * A null canvas returns before anything is drawn. Each frame resets the zoomed flag, label
	 * offset, draw scale and angle step to fixed values before drawSky.
	 */
	@Override
	public void drawFrame(Canvas canvas)
	{
		if (canvas == null)
		{
			return;
		}
		
		canvas.drawColor(Color.BLACK);
		canvasHeight.setZoomed(false);
		labelOffsetX = 10.0f;
		drawScale = 1.0f;
		angleStep = 0.0f;
		
		drawSky(canvas);

		if (!this.showGrid2)
		{
			return;
		}
		
		// Reached only once showGrid2 is set, which refreshView does: the observer copy and the
		// projection mode, azimuth, altitude and zoom are stored, with zoom in cachedAngle, which
		// applyPreferences overwrites with -1000.
		isAnimating = false;
		lastLabel = this.observer.copy();
		lastIndex = this.skyModel.getProjectionMode();
		lastJulianDay = this.skyModel.getProjectionAz();
		lastLatitude = this.skyModel.getProjectionAlt();
		cachedAngle = this.skyModel.getZoom();
	}

	@Override
	protected void updateClock()
	{
		if (!animating)
			return;
		
		animating = false;
		System.currentTimeMillis();
		lastFrameTime2 = System.currentTimeMillis();
		clearCache();
		this.refresh();
	}

	private boolean showLandscape;

	/**
	 * Returns this for chaining; the flag later feeds both setShowLandscape and setShowAtmosphere
	 * in applyPreferences.
	 */
	public SkyViewEventsDialog withShowLandscape(boolean showLandscape)
	{
		this.showLandscape = showLandscape;
		return this;
	}

	/**
	 * Shows the path of the given object at the given time in the given projection, as the
	 * events dialog asks for conjunction-like events.
	 */
	public void moveToObject(CelestialObject object, DatePosition date, SkyViewProjection pathType, boolean animate)
	{
		focusController.onViewConfigured(object, date, true, pathType, true, animate);
	}
	
	@Override
	public void onDataReady(CelestialObject object) 
	{
		this.awaitingSelection = false;
		if (this.skyModel.getSelectedObject() != null)
			overlayRenderer.dismissDialog();
		try
		{
			selectObject(skyModel.getSelectedObject());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (this.skyModel.getSelectedObject() != null)
			cancelRedraw();
		else
			scheduleRedraw();
	}
	
	@Override
	protected void drawSky(Canvas canvas) 
	{
		// drawnCells is refilled on every frame and receives at most the grid cell of the selected
		// object.
		this.drawnCells.clear();
		
		if (!(this.focusController.getPathType() != null))
		{
			if (projection.isBelowCutoff() || !atmosphereOn2)
				drawHandler.drawIfVisible(canvas, true, projection);
			if (!(this.focusController.getPathType() != null) && (projection.isBelowCutoff() || !atmosphereOn2))
				constellationLayer.drawIfVisible(canvas, constellationArtsVisible, projection);
			drawCelestialLabel(canvas, this.skyData.eclipticArray, 
					context.getResources().getString(R.string.Ecliptic), true, eclipticPaint, true);
			// Constellation names and lines are also drawn whenever atmosphereVisible is false;
			// names are labelled only when showLabels is set and focusIndex is non-zero.
			if (!atmosphereVisible || projection.isBelowCutoff() || !atmosphereOn2)
			{
				drawComets(canvas, this.skyData.constellationNamesArray, showLabels 
					&& focusIndex != 0, constellationPaint);
				drawLines(canvas, this.skyData.constellationLinesArray, showGrid, constellationLinePaint);
			}
			// The capacity check keeps selectedIndex inside the list; the key is column plus row
			// times gridWidth, so x 120, y 75 and gridWidth 20 give 2 + 1 × 20 = 22.
			if (this.celestialObjectList != null && this.selectedIndex < this.celestialObjectList.getCapacity())
			{
				// grid cell (50 px) of the selected object
				int key2 = (int)(celestialObjectList.getX(selectedIndex) / 50) + 
						(int)(celestialObjectList.getY(this.selectedIndex) / 50) * this.gridWidth;
				this.drawnCells.add(key2);
			}
			drawLabels(canvas, this.skyData.starArray);
			if (projection.isBelowCutoff() || !atmosphereOn2)
			{
				drawCustomObjects(canvas);
				drawMarkers2(canvas);
				drawMarkers(canvas);
				drawMinorPlanets(canvas);
				drawPlanets(canvas);
			}
		}
		else
		{
			if (!this.dirtyFlag)
				drawEcliptic(canvas);
		}
		// From here on both modes share the painting order, later calls drawing over earlier ones:
		// path, layers, moon phase (full-sky only), selection, orbits, stars, atmosphere, compass,
		// flares, label, info.
		this.focusController.drawPath(canvas, projection);
		drawLayers(canvas);
		if (!(this.focusController.getPathType() != null) && (projection.isBelowCutoff() || !atmosphereOn2))
		{
			drawMoonPhase(canvas);
		}
		drawSelectedObject(canvas);

		if (this.skyModel.getPendingObjects().size() > 0)
			drawPlanetOrbits(canvas);
		this.starLayer.draw(canvas, atmosphereActive);
		
		if (atmosphereOn2)
		{
			this.animationHandler.applyLighting(projection, true);
		}
		this.animationHandler.draw(canvas, atmosphereOn2);

		this.drawCompass2(canvas);
		this.ephemerisA.drawFullFlares(canvas);
		this.cometRenderer.drawSimpleFlares(canvas);
		if (this.celestialObjectList != null && this.selectedIndex < this.celestialObjectList.getCapacity())
		{
			float[] pos = {celestialObjectList.getX(selectedIndex), celestialObjectList.getY(selectedIndex)};
			this.canvasHeight.drawLabel(canvas, pos, 
					celestialObjectList.getVisibility(selectedIndex), this.skyModel.getSelectedObject(), 
					0.0f, null, this.glowSize, this.scaleX, this.scaleY);
		}
		drawObjectInfo(canvas);
		lastTimeSnapshot = skyModel.getProjectionCenter().copy();
	}

	@Override
	public void refreshView() 
	{
		degreeScale = (int)(1000.0f / (float)(System.currentTimeMillis() - this.lastFrameTimeMillis));
		lastFrameTimeMillis = System.currentTimeMillis();
		
		// Outside live mode, a selection still awaiting focus is recentred: its azimuth and
		// altitude go into pendingPoint, which becomes the projection centre. Unless
		// newLayoutState is active, distance and glowSize are reset to zero.
		if (!this.skyModel.isLiveMode())
		{
			if (this.skyModel.getSelectedObject() != null && this.awaitingSelection)
			{
				this.skyModel.getSelectedObject().getPosition(observer);
				CelestialMath.computeAzimuthAltitude(this.centerRightAscension, 
						observer, this.skyModel.getSelectedObject().getRawPosition().getRightAscension(),
						this.skyModel.getSelectedObject().getRawPosition().getDeclination(), pendingPoint,
						this.skyData.getRenderer());
				this.skyModel.setProjectionCenterVector(pendingPoint);
			}
			
			this.skyModel.normalizeProjectionCenter();
			if (this.newLayoutState == null || !this.newLayoutState.isActive())
			{
				this.skyModel.setDistance(0.0f);
				this.glowSize = 0.0f;
			}
		}
		
		this.showGrid2 = true;
		
		// viewRadius shrinks as zoom grows: zoom 2 gives about -0.0698 / 2 = -0.0349 rad.
		drawAltitude = (float)Math.toRadians(this.horizonOffset);
		viewRadius = (float)Math.toRadians(-4.0) / this.skyModel.getZoom();
		this.focusController.setAltitude(drawAltitude);
		this.projection.updatePosition(this.skyModel.getProjectionCenter(), 
				centerPoint2, baseFov * pixelScale * this.skyModel.getZoom());
		
		this.setConstantFactorsRenderScript(this.skyData.saturationScript);
		// These pixel distances for solar system entries 1 and 0 read the projection just updated
		// above, so they must follow updatePosition.
		baseScale = this.projection.getPixelDistance(
				this.skyData.solarSystemArray.getX(1),
				this.skyData.solarSystemArray.getY(1));
		baseRadius = this.projection.getPixelDistance(
				this.skyData.solarSystemArray.getX(0), 
				this.skyData.solarSystemArray.getY(0));
		
		float labelFontSize;
		labelFontSize = LabelSizePrefs.scaleConstellationLabel(this.resources.getDimension(R.dimen.SkyViewLabelConstellationStereo));
		// The label size starts at the scaled constellation dimension and goes to clampFloat with
		// bounds of 0.2 times and getTargetScale times that value; a dimension of 30 and a target
		// scale of 0.5 give bounds 6 and 15.
		labelFontSize = clampFloat(labelFontSize, LabelSizePrefs.scaleConstellationLabel(this.resources. 
				getDimension(R.dimen.SkyViewLabelConstellationStereo)) * 0.2f, 
				LabelSizePrefs.scaleConstellationLabel(this.resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)) * 
				this.projection.getTargetScale());
		
		constellationPaint.setTextSize(labelFontSize);
		constellationNamePaint.setTextSize(labelFontSize);
		cloudPaint.setTextSize(labelFontSize);
		
		setStarArrayRenderParameters(skyData.saturationScript);
		
		// update must come before render for both renderers, and RenderScript blur work happens
		// only when atmosphereOn2 is set.
		starLayer.refreshTextures();
		if (atmosphereOn2)
		{
			this.animationHandler.drawLighting();
		}
		starLayer.copyProjectedData();
		if (atmosphereOn2)
		{
			this.animationHandler.copyBuffers();
		}
		updateExposure();
		
		updateAlphas();
		drawHandler.refreshProjection();
		drawPendingLayer(this.skyData.starArray);
		
		// These updates run only under the same cutoff-or-no-atmosphere test that gates layer
		// drawing in drawSky.
		if (this.projection.isBelowCutoff() || !atmosphereOn2)
		{	
			SymbolPainter.computeScale(this.projection);
			applyBrightness();
			updateMeteorShowers();
			updateMinorPlanets();
			updateSatellites();
	    	this.updateObserverPosition();
			refreshComets();
		}
		
		// Each line array is paired with the flag applyPreferences sets for it, e.g. the
		// equatorial grid with showConstellations from preferenceShowEquatorialGrid.
		setSelectedObject(this.skyData.equatorialGridArray, this.showConstellations);
		clearTrailB(this.skyData.horizontalGridArray, this.dirtyFlag);
		setSelectedObject(this.skyData.eclipticArray, this.isFlipped);
		clearTrailA(this.skyData.localMeridianArray, this.drawAll);
		setSelectedObject(this.skyData.celestialEquatorArray, this.showMoon);
		clearTrailA(this.skyData.horizonArray, this.isPinching2);
		if (this.projection.isBelowCutoff() || !atmosphereOn2)
			updatePosition();
		if (this.projection.isBelowCutoff() || !atmosphereOn2)
		{
			this.constellationLayer.updateColorFilter(this.projection);
			setSelectedObject(this.skyData.galacticPlaneArray, this.showConstellations2);
			drawAnnotation(this.skyData.constellationLinesArray, this.showGrid);
			drawMarker(this.skyData.constellationNamesArray, this.focusIndex != 0);
		}
		drawHandler.updateColorFilter(this.projection);
		this.skyData.starArray.copyToTarget();
		this.focusController.setHighlightEnabled(this.highlightEnabled);
		this.starLayer.updateAttenuationColors();
		resetZoom();
		if (this.skyModel.getSelectedObject() != null)
		{
			if (celestialObjectList != null && selectedIndex < this.celestialObjectList.getCapacity())
				this.canvasHeight.setPosition(celestialObjectList.getX(selectedIndex), celestialObjectList.getY(selectedIndex), 
						celestialObjectList.getVisibility(selectedIndex));
		}
		
		// Pending objects trigger onReset here, just as they make drawSky draw orbits.
		if (this.skyModel.getPendingObjects().size() > 0)
			onReset();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs,
			String key) {
	}

	@Override
	public void applyPreferences(SharedPreferences prefs, String changedPref)
	{
		if (changedPref == null)
		{
			return;
		}

		if (this.skyModel == null)
			return;
		
		int i = prefs.getInt(TimeSliderView.preferenceKey, 0);

		// Slider positions 0 to 3 map to speed factors 1 to 1000 in powers of ten; any other value
		// leaves timeSpeed as it was.
		switch (i)
		{
			case 0:
				this.timeSpeed = 1.0f;
				break;
			case 1:
				this.timeSpeed = 10.0f;
				break;
			case 2:
				this.timeSpeed = 100.0f;
				break;
			case 3:
				this.timeSpeed = 1000.0f;
				break;
		}

		this.drawEnabled = FeatureFlags.isEnabled(this.context);
		this.hasArtificialSatellites = SatelliteFileLoader.hasSatelliteDate(this.context);

		this.dirtyFlag = prefs.getBoolean("preferenceShowHorizontalGrid", false);
		this.showConstellations = prefs.getBoolean("preferenceShowEquatorialGrid", false);
		this.isFlipped = true;
		this.isPinching2 = false;
		this.drawAll = false;
		this.atmosphereFlag = true;
		this.showConstellations2 = prefs.getBoolean("preferenceShowGalacticPlane", false);

		this.showGrid3 = true;
		this.hasItems = prefs.getBoolean("preferenceShowMeteorShowers", true);
		this.showDeepSky = prefs.getBoolean("preferenceShowMeteorShowerLabels", false);

		this.brightnessEnabled = true;
		this.currentSize = 2;
		this.updateToggles(true, true);

		this.showCompass = true;
		this.labelMode2 = 1;
		this.labelMode = 2;
		this.setConstellationLabels(2);
		this.showGrid = true;
		this.constellationArtsVisible = false;
		this.atmosphereEnabled = false;
		this.setShowLandscape(this.showLandscape);
		this.setShowAtmosphere(this.showLandscape);
		this.hasExtraLayer = false;
		this.highlightEnabled = this.atmosphereActive;
		this.isDragging = false;
		this.drawNames = prefs.getBoolean("preferenceShowMoonFlare", true);
		this.showDeepSky3 = prefs.getBoolean("preferenceShowSunFlare", true);
		this.invertBrightness = false;
		
		this.brightness = 20;
		this.pendingFlag = true;
		this.showGrid3 = true;
		this.horizonOffset2 = 15.0f;
		this.fovDegrees2 = 100.0f;

		// atmosphereVisible mirrors atmosphereOn2 and is later passed to setHideStarsDuringDay.
		if (this.atmosphereOn2 == false)
			this.atmosphereVisible = false;
		else
			this.atmosphereVisible = true;
		
		this.flipX = false;
		this.hideInfoText = false;
		this.showLabels = !hideInfoText;
		// The absolute star size slider is multiplied by the AbsoluteStarSizeFactor dimension, and
		// half of that reaches setStarSize: slider 4 with factor 0.5 gives 2, then 1.
		float galaxyMagnitude = SliderSetting.AbsoluteStarSize.getValue(prefs);
		TypedValue value = new TypedValue();
		this.getResources().getValue(R.dimen.AbsoluteStarSizeFactor, value, true);

		float selectedAlpha = galaxyMagnitude * value.getFloat();
		float selectedRadius = SliderSetting.RelativeStarSize.getValue(prefs);
		float lightomgFactor = SliderSetting.LightPollution.getValue(prefs);
		float hazeFactor = SliderSetting.HazeBrightness.getValue(prefs);
		float starFieldDepth = SliderSetting.StarFieldDepth.getValue(prefs);
		float distance = SliderSetting.ObserverElevation.getValue(prefs);
		
		this.panX = distance;
		this.astroEngine.setElevation(distance);
		this.atmosphereModel.setElevation(distance);
		
		// Integer.parseInt throws NumberFormatException if the stored telrad size is not an
		// integer string; an absent value defaults to "0".
		int magneticRadius = Integer.parseInt(prefs.getString("preferenceTelradSize", "0"));
		this.angleScale.setPreset(magneticRadius);
		this.angleScale.setVisible(false);
		
		// isReady schedules or cancels redraws, the same switch onDataReady makes from the
		// selection.
		this.isReady = prefs.getBoolean("preferenceShowQuickPopupSkyMap", true);
		if (this.isReady == false)
			this.cancelRedraw();
		else
			this.scheduleRedraw();
		
		// The pollution slider is divided by 10 here and in setLightPollution below: 35 becomes
		// 3.5.
		this.astroEngine.setPollution(lightomgFactor / 10.0f);
		this.astroEngine.setHaze(hazeFactor);
		this.atmosphereModel.setPollution(lightomgFactor / 10.0f);
		this.atmosphereModel.setHaze(hazeFactor);
		
		this.scaleY = 1.0f;
		this.scaleX = 1.0f;

		// While projection is null, every projection setting is skipped, and so are the Milky Way,
		// landscape and satellite updates.
		if (this.projection != null)
		{
			this.projection.setScale(1.0f, 1.0f);
			this.projection.setMagnitudeBoost(this.invertBrightness);
			this.projection.setStarSize(this.context, selectedAlpha * 0.5f);
			this.projection.setMagnitudeFactor(selectedRadius);
			this.projection.setLightPollution(lightomgFactor / 10.0f);
			this.projection.setHideStarsDuringDay(this.atmosphereVisible);
			this.projection.setZoomExponent(starFieldDepth);
			this.projection.setExposureCompensation(0.0f);
			this.projection.refresh();
			// The scale factors are set twice, once before updateParameters and again afterwards
			// from scaleX and scaleY, both of which are 1 here.
			this.projection.setScale(this.scaleX, this.scaleY);
			this.projection.setMagnitudes(this.horizonOffset2, this.skyModel.getMagnitudeLimitStars(), this.skyModel.getLabelLimitStars(), this.skyModel.getMagnitudeLimitDeepSky());

			// On a full apply or a Milky Way option change, the type is set to MilkyWayOptical
			// whatever option is stored.
			if (changedPref.length() == 0 || 
					changedPref.equals(SpinnerPreference.currentMilkyWayOption(context).getPreferenceKey()))
			{
				setMilkyWayType(MilkyWayType.MilkyWayOptical);
			}

			if (this.drawHandler != null)
				this.drawHandler.setBrightness(SliderSetting.MilkyWayBrightness.getValue(prefs));

			if (changedPref.length() == 0 || 
					changedPref.equals(SpinnerPreference.currentLandscapeOption(context).getPreferenceKey()))
			{
				setLandscapeType((LandscapeType) SpinnerPreference.currentLandscapeOption(context).getCurrentOption(prefs));
			}
			
			// Satellite keys compare case-insensitively; unlike the other checks, an empty
			// changedPref does not start this background load.
			if (changedPref.equalsIgnoreCase(BooleanSetting.ShowArtificialSatellitesISS.getKey()) ||
				changedPref.equalsIgnoreCase(BooleanSetting.ShowArtificialSatellitesHST.getKey()) ||
				changedPref.equalsIgnoreCase(BooleanSetting.ShowArtificialSatellitesStarlink.getKey()) ||
				changedPref.equalsIgnoreCase(BooleanSetting.ShowArtificialSatellitesOthers.getKey()))
			{
				this.skyData.startBackgroundLoad(this.context);

			}
		}

		if (changedPref.length() == 0 || 
				changedPref.equalsIgnoreCase(SliderSetting.LabelSizeDirections.getKey()) ||
				changedPref.equalsIgnoreCase(SliderSetting.LabelSizeObjects.getKey()) ||
				changedPref.equalsIgnoreCase(SliderSetting.LabelSizeConstellations.getKey()))
		{
			this.updateTextSizes();
		}
		
		this.clearCacheEntries();
		
		if (changedPref.length() == 0 || 
			changedPref.equals(SliderSetting.LightPollution.getKey()) || 
			changedPref.equals(SliderSetting.ObserverElevation.getKey()) ||
			changedPref.equals(SpinnerPreference.currentMilkyWayOption(context).getPreferenceKey()) || 
			changedPref.equals(SpinnerPreference.currentLandscapeOption(context).getPreferenceKey()) ||
			changedPref.equals(SliderSetting.HazeBrightness.getKey())
			)
		{
			// Replaces the zoom value drawFrame stored in cachedAngle before onItemChanged
			// recomputes for the observer.
			this.cachedAngle = -1000;
			this.onItemChanged(this.observer, false);
		}
	}
	
}
