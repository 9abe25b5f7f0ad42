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

/**
 * Sky view variant for the events dialog: it fixes most display settings itself rather than
 * reading them from preferences, and draws a second label renderer for the selected object.
 */
public class SkyViewEventsDialog extends SkyView
{
	@Override
	public void setupView(DatePositionModel model, DatePosition observer)
	{
		super.setupView(model, observer);

		// The second label renderer is built here, not in the constructor, because it needs the
		// model that only becomes available in setupView; drawSky and refreshView use it
		// afterwards.
		labelRendererB = new ObjectLabelRenderer(context, 0.5f, 0.5f, 45.0f, this.alertPaint, 
				model).setView(this);
	}

	public SkyViewEventsDialog(Context context, AttributeSet attribs) 
	{
		super(context, attribs);
		isReady2 = false;
	}

	@Override
	public void drawFrame(Canvas canvas)
	{
		if (canvas == null)
		{
			return;
		}
		
		// The black fill clears the previous frame, since drawSky does not paint every pixel.
		canvas.drawColor(Color.BLACK);
		labelRendererB.setZoomed(false);
		lastNorthAngle = 10.0f;
		horizontalScaleMultiplier = 1.0f;
		angleStep = 0.0f;
		
		// When showGrid2 is false, only the sky is drawn and the cached values below are left
		// unchanged.
		drawSky(canvas);

		if (!this.showGrid2)
		{
			return;
		}
		
		isAnimating = false;
		// These cached values hold what the frame was drawn with; applyPreferences sets
		// cachedAngle to -1000 so that the next comparison always differs.
		lastLabel = this.observer.getStarMagnitude();
		lastIndex = this.skyModel.getProjectionMode();
		lastJulianDay = this.skyModel.getProjectionAz();
		lastLatitude = this.skyModel.getProjectionAlt();
		cachedAngle = this.skyModel.getZoom();
	}

	@Override
	protected void updateClock()
	{
		// The work below runs at most once for each time animating is set, because the flag is
		// cleared straight away.
		if (!animating)
			return;
		
		animating = false;
		System.currentTimeMillis();
		lastFrameTime2 = System.currentTimeMillis();
		clearCache();
		this.refresh();
	}

	private boolean showLandscape;

	public SkyViewEventsDialog withShowLandscape(boolean showLandscape)
	{
		this.showLandscape = showLandscape;
		return this;
	}
	
	@Override
	public void onDataReady(CelestialObject object) 
	{
		// The selection is applied even if selectObject throws; the exception is only printed, so
		// the clearing or cancelling step after it always runs.
		this.awaitingSelection = false;
		if (this.skyModel.getSelectedObject() != null)
			overlayRenderer.clear();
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
			clearSelection();
	}
	
	@Override
	protected void drawSky(Canvas canvas) 
	{
		// drawnCells is refilled on every frame and receives at most the grid cell of the selected
		// object.
		this.drawnCells.clear();
		
		// If the top layer is opaque it covers everything underneath, so the stars, lines and
		// markers below are skipped and only the ecliptic is drawn.
		if (!(this.focusController.getPathType() != null))
		{
			if (projection.isBelowCutoff() || !atmosphereOn2)
				drawHandler.drawIfVisible(canvas, true, projection);
			if (!(this.focusController.getPathType() != null) && (projection.isBelowCutoff() || !atmosphereOn2))
				constellationLayer.drawIfVisible(canvas, constellationArtsVisible, projection);
			drawLine(canvas, this.skyData.eclipticArray, 
					context.getResources().getString(R.string.Ecliptic), true, eclipticPaint, true);
			if (!atmosphereVisible || projection.isBelowCutoff() || !atmosphereOn2)
			{
				drawAnnotations(canvas, this.skyData.constellationNamesArray, showLabels 
					&& focusIndex != 0, constellationPaint);
				drawShape(canvas, this.skyData.constellationLinesArray, showGrid, constellationLinePaint);
			}
			// selectedIndex is only used while it is below the list capacity, and the same guard
			// is repeated before every getX or getY call.
			if (this.celestialObjectList != null && this.selectedIndex < this.celestialObjectList.getCapacity())
			{
				// grid cell (50 px) of the selected object
				int key2 = (int)(celestialObjectList.getX(selectedIndex) / 50) + 
						(int)(celestialObjectList.getY(this.selectedIndex) / 50) * this.gridWidth;
				this.drawnCells.add(key2);
			}
			drawMarkers(canvas, this.starCatalog.markers);
			if (projection.isBelowCutoff() || !atmosphereOn2)
			{
				drawStars2(canvas);
				drawAllAnnotations(canvas);
				drawDeepSkyObjects(canvas);
				drawSelectionStars(canvas);
				drawPlanets(canvas);
			}
		}
		else
		{
			if (!this.dirtyFlag)
				drawEcliptic(canvas);
		}
		// The top layer is drawn after the sky and before the foreground, so it hides the sky but
		// not the overlays.
		this.focusController.drawPath(canvas, projection);
		drawForeground(canvas);
		if (!(this.focusController.getPathType() != null) && (projection.isBelowCutoff() || !atmosphereOn2))
		{
			drawAtmosphere(canvas);
		}
		drawSelected(canvas);

		if (this.skyModel.getPendingObjects().size() > 0)
			drawPlanets2(canvas);
		this.starLayer.draw(canvas, atmosphereActive);
		
		if (atmosphereOn2)
		{
			this.animationHandler.applyLighting(projection, true);
		}
		this.animationHandler.draw(canvas, atmosphereOn2);

		this.drawCompass2(canvas);
		this.eclipseProgressBars.draw(canvas);
		this.cometMarker.draw(canvas);
		if (this.celestialObjectList != null && this.selectedIndex < this.celestialObjectList.getCapacity())
		{
			float[] pos = {celestialObjectList.getX(selectedIndex), celestialObjectList.getY(selectedIndex)};
			this.labelRendererB.draw(canvas, pos, 
					celestialObjectList.getVisibility(selectedIndex), this.skyModel.getSelectedObject(), 
					0.0f, null, this.selectedStarSize, this.dScaleX, this.dScaleY);
		}
		drawConstellations(canvas);
		// The projection centre is copied because the model keeps changing its own instance.
		lastTimeSnapshot = skyModel.getProjectionCenter().copy();
	}

	@Override
	public void refreshView() 
	{
		// Frame rate is measured from the time of the previous call; two calls in the same
		// millisecond divide by zero and, with float arithmetic, give Infinity, which the int cast
		// clamps to Integer.MAX_VALUE.
		framesPerSecond = (int)(1000.0f / (float)(System.currentTimeMillis() - this.timeA));
		timeA = System.currentTimeMillis();
		
		if (!this.skyModel.isLiveMode())
		{
			// Outside live mode the view is centred on the selected object only while a selection
			// is awaited; onDataReady clears that flag.
			if (this.skyModel.getSelectedObject() != null && this.awaitingSelection)
			{
				this.skyModel.getSelectedObject().getPosition(observer);
				CelestialMath.computeAzimuthAltitude(this.centerRightAscension, 
						observer, this.skyModel.getSelectedObject().getRawPosition().getOrigin(),
						this.skyModel.getSelectedObject().getRawPosition().getType(), pendingPoint,
						this.starCatalog.getRotation());
				this.skyModel.setProjectionCenterVector(pendingPoint);
			}
			
			this.skyModel.normalizeProjectionCenter();
			if (this.newLayoutState == null || !this.newLayoutState.isVisible())
			{
				this.skyModel.setDistance(0.0f);
				this.selectedStarSize = 0.0f;
			}
		}
		
		this.showGrid2 = true;
		
		halfMinorRadius = (float)Math.toRadians(this.horizonOffset);
		// The -4 degrees is divided by zoom, so at zoom 2 the result is -2 degrees in radians.
		invM = (float)Math.toRadians(-4.0) / this.skyModel.getZoom();
		this.focusController.setRotation(halfMinorRadius);
		this.projection.setCenter(this.skyModel.getProjectionCenter(), 
				centerPoint2, width * starFieldRadius * this.skyModel.getZoom());
		
		this.setConstantFactorsRenderScript(this.starCatalog.transformMatrix);
		minorRadius = this.projection.radiusAt(
				this.starCatalog.referencePoints.getX(1),
				this.starCatalog.referencePoints.getY(1));
		majorRadiusBase = this.projection.radiusAt(
				this.starCatalog.referencePoints.getX(0), 
				this.starCatalog.referencePoints.getY(0));
		
		float labelFontSize;
		labelFontSize = LabelSizePrefs.scale(this.resources.getDimension(R.dimen.SkyViewLabelConstellationStereo));
		// The font size is kept between 20% of the base size and the base size times the map
		// scale.
		labelFontSize = clamp(labelFontSize, LabelSizePrefs.scale(this.resources. 
				getDimension(R.dimen.SkyViewLabelConstellationStereo)) * 0.2f, 
				LabelSizePrefs.scale(this.resources.getDimension(R.dimen.SkyViewLabelConstellationStereo)) * 
				this.projection.getScale());
		
		constellationPaint.setTextSize(labelFontSize);
		constellationNamePaint.setTextSize(labelFontSize);
		cloudPaint.setTextSize(labelFontSize);
		
		setStarArrayRenderParameters(starCatalog.transformMatrix);
		
		// update must come before render for both renderers, and RenderScript blur work happens
		// only when atmosphereOn2 is set.
		rs.update();
		if (atmosphereOn2)
		{
			this.animationHandler.update();
		}
		rs.render();
		if (atmosphereOn2)
		{
			this.animationHandler.render();
		}
		prepareFrame();
		
		updateFrame();
		drawHandler.prepare();
		updateMarkers(this.starCatalog.markers);
		
		if (this.projection.isBelowCutoff() || !atmosphereOn2)
		{	
			SymbolPainter.computeScale(this.projection);
			updateMeteorShowers();
			updateMinorPlanets();
			updateSatellites();
	    	this.updateObserverPosition();
			refreshComets();
		}
		
		updateLine(this.starCatalog.equatorialGrid, this.showConstellations);
		drawCrosshair(this.starCatalog.horizontalGrid, this.dirtyFlag);
		updateLine(this.skyData.eclipticArray, this.isFlipped);
		drawLabels(this.starCatalog.eclipticGrid, this.drawAll);
		updateLine(this.starCatalog.meridian, this.showMoon);
		drawLabels(this.starCatalog.galacticGrid, this.isPinching2);
		if (this.projection.isBelowCutoff() || !atmosphereOn2)
			updateBoundaries();
		if (this.projection.isBelowCutoff() || !atmosphereOn2)
		{
			this.constellationLayer.update(this.projection);
			updateLine(this.starCatalog.galacticPlane, this.showConstellations2);
			drawAnnotation(this.skyData.constellationLinesArray, this.showGrid);
			drawMarker(this.skyData.constellationNamesArray, this.focusIndex != 0);
		}
		drawHandler.update(this.projection);
		this.starCatalog.markers.update();
		this.focusController.setHighlight(this.highlightEnabled);
		this.rs.finish();
		resetZoom();
		if (this.skyModel.getSelectedObject() != null)
		{
			if (celestialObjectList != null && selectedIndex < this.celestialObjectList.getCapacity())
				this.labelRendererB.setPosition(celestialObjectList.getX(selectedIndex), celestialObjectList.getY(selectedIndex), 
						celestialObjectList.getVisibility(selectedIndex));
		}
		
		// Pending objects trigger onReset after each refresh, so they are handled one frame late.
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
		// A null key means no preference changed; an empty string instead means "apply everything"
		// in the checks further down.
		if (changedPref == null)
		{
			return;
		}

		if (this.skyModel == null)
			return;
		
		int i = prefs.getInt(TimeSliderView.preferenceKey, 0);
		// Slider positions 0 to 3 map to speed factors 1 to 1000 in powers of ten; any other value
		// leaves speedFactor as it was.
		switch (i)
		{
			case 0:
				this.speedFactor = 1.0f;
				break;
			case 1:
				this.speedFactor = 10.0f;
				break;
			case 2:
				this.speedFactor = 100.0f;
				break;
			case 3:
				this.speedFactor = 1000.0f;
				break;
		}

		this.drawEnabled = FeatureFlags.isEnabled(this.context);
		this.hasArtificialSatellites = SatelliteFileLoader.hasSatelliteDate(this.context);

		this.dirtyFlag = prefs.getBoolean("preferenceShowHorizontalGrid", false);
		this.showConstellations = prefs.getBoolean("preferenceShowEquatorialGrid", false);
		// Most display options are fixed for this dialog; only the grids, the galactic plane,
		// meteor showers and the Sun and Moon flares follow preferences.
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
		this.labelRange2 = 1;
		this.labelRange = 2;
		this.setConstellationLabels(2);
		this.showGrid = true;
		this.constellationArtsVisible = false;
		this.overlayEnabled = false;
		// Landscape and atmosphere both follow the value given through withShowLandscape, which
		// must be set before preferences are applied.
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

		if (this.atmosphereOn2 == false)
			this.atmosphereVisible = false;
		else
			this.atmosphereVisible = true;
		
		this.flipX = false;
		this.hideInfoText = false;
		this.showLabels = !hideInfoText;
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
		this.cloudTexture.setElevation(distance);
		
		// The default is "0"; a stored value that is not a number throws NumberFormatException.
		int magneticRadius = Integer.parseInt(prefs.getString("preferenceTelradSize", "0"));
		this.touchHandler.setTelradSize(magneticRadius);
		this.touchHandler.setTelradEnabled(false);
		
		this.isReady = prefs.getBoolean("preferenceShowQuickPopupSkyMap", true);
		if (this.isReady == false)
			this.cancelRedraw();
		else
			this.clearSelection();
		
		// The light pollution slider value is divided by 10 everywhere it is used, so a stored 50
		// becomes 5.0.
		this.astroEngine.setPollution(lightomgFactor / 10.0f);
		this.astroEngine.setHaze(hazeFactor);
		this.cloudTexture.setLightPollution(lightomgFactor / 10.0f);
		this.cloudTexture.setHazeBrightness(hazeFactor);
		
		this.dScaleY = 1.0f;
		this.dScaleX = 1.0f;

		if (this.projection != null)
		{
			this.projection.setScaleFactors(1.0f, 1.0f);
			this.projection.setInverted(this.invertBrightness);
			this.projection.setStarSize(this.context, selectedAlpha * 0.5f);
			this.projection.setRelativeStarSize(selectedRadius);
			this.projection.setLightPollution(lightomgFactor / 10.0f);
			this.projection.setAtmosphere(this.atmosphereVisible);
			this.projection.setStarFieldDepth(starFieldDepth);
			this.projection.setOffset(0.0f);
			this.projection.updateParameters();
			// The scale factors are set twice, once before updateParameters and again afterwards
			// from dScaleX and dScaleY, both of which are 1 here.
			this.projection.setScaleFactors(this.dScaleX, this.dScaleY);
			this.projection.setMagnitudeLimits(this.horizonOffset2, this.skyModel.getMagnitudeLimitStars(), this.skyModel.getLabelLimitStars(), this.skyModel.getMagnitudeLimitDeepSky());

			if (changedPref.length() == 0 || 
					changedPref.equals(SpinnerPreference.currentMilkyWayOption(context).getPreferenceKey()))
			{
				// This dialog always uses the optical Milky Way, whatever option is selected.
				setMilkyWayType(MilkyWayType.MilkyWayOptical);
			}

			if (this.drawHandler != null)
				this.drawHandler.setBrightness(SliderSetting.MilkyWayBrightness.getValue(prefs));

			if (changedPref.length() == 0 || 
					changedPref.equals(SpinnerPreference.currentLandscapeOption(context).getPreferenceKey()))
			{
				setLandscapeType((LandscapeType) SpinnerPreference.currentLandscapeOption(context).getCurrentOption(prefs));
			}
			
			if (changedPref.equalsIgnoreCase(BooleanSetting.ShowArtificialSatellitesISS.getKey()) ||
				changedPref.equalsIgnoreCase(BooleanSetting.ShowArtificialSatellitesHST.getKey()) ||
				changedPref.equalsIgnoreCase(BooleanSetting.ShowArtificialSatellitesStarlink.getKey()) ||
				changedPref.equalsIgnoreCase(BooleanSetting.ShowArtificialSatellitesOthers.getKey()))
			{
				this.starCatalog.loadSatellites(this.context);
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
			// -1000 can never match a real cached value, so the next drawFrame stores a fresh one.
			this.cachedAngle = -1000;
			this.onItemChanged(this.observer, false);
		}
	}
	
}
