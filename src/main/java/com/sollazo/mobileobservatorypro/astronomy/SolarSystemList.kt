/*
 * Tracks eleven solar-system slots in star buffers. Ten CelestialObject instances fill slots 0–9,
 * and orbitModel's position goes into slot 10. updatePositions recomputes ra/dec/mag and parallax
 * at most about once a second and uploads them. updateView transforms the data twice: once through
 * the base transform into azAltMag, and once into azAltMag2, which is also sent to
 * allocAzAltMagNoRef. createAllocations must run before updateView, because both allocations it
 * copies into are lateinit.
 */
package com.sollazo.mobileobservatorypro.astronomy

import android.renderscript.Allocation
import android.renderscript.Element
import com.sollazo.mobileobservatorypro.DatePosition
import kotlin.math.sqrt

class SolarSystemList : StarBuffer {
	private var lastUpdateTime = 0L
	/**
	 * Sized from size after the super(11) call, so it holds 10 entries.
	 */
	var objects = arrayOfNulls<CelestialObject>(size - 1)

	// local buffers for drawing
	private var azAltMag2: FloatArray

	lateinit var allocAzAltMagNoRef: Allocation

	private var sizes: FloatArray

	var orbitModel = SunEclipse()

	constructor() : super(11) {
		objects[0] = SunBody2()
		objects[1] = Moon2()
		objects[2] = MercuryPlanet()
		objects[3] = Venus2()
		objects[4] = MarsPlanet()
		objects[5] = JupiterPlanet()
		objects[6] = EarthOrientation()
		objects[7] = Uranus()
		objects[8] = NeptunePlanet()
		objects[9] = PlutoPlanet()
		orbitModel.setMoon(objects[1])
		orbitModel.setSun(objects[0])
		var oi = 0
		for (m in objects) {
			m!!.setComputing(false); objectIds[oi++] = m.identifier
		}
		azAltMag2 = FloatArray(size * 4)
		sizes = FloatArray(size)
		isReady = true
	}

	override fun createAllocations() {
		super.createAllocations()
		// Holds one float4 per slot, matching the four-float-per-slot layout of azAltMag2.
		allocAzAltMagNoRef = Allocation.createSized(rsContext, Element.F32_4(rsContext), size)
	}

	fun updateView(isSkyRendererPrecise: Boolean, twoAngleTransform: Float, scale: Float, addZ: Float) {
		super.transform(isSkyRendererPrecise, twoAngleTransform, scale, addZ)
		// Writes four floats per slot into azAltMag2, with azimuth first and altitude second, as
		// getAzimuth2 and getAltitude2 read them.
		CelestialMath.transformArrayFast(raDecMag, azAltMag2, twoAngleTransform, scale, addZ)
		allocAzAltMagNoRef.copyFrom(azAltMag2)
		allocAzAltMag.copyFrom(azAltMag)
	}

	fun getAltitude2(i: Int): Float {
		return azAltMag2[i * 4 + 1]
	}

	fun getAzimuth2(i: Int): Float {
		return azAltMag2[i * 4]
	}

	fun getObject(i: Int): CelestialObject? {
		return objects.get(i)
	}

	fun getSize(i: Int): Float {
		return sizes[i]
	}

	fun setSize(i: Int, size: Float) {
		// sizes is written only through setSize in this class.
		sizes[i] = size
	}

	// skips updates that are less than a second apart
	fun updatePositions(datePosition: DatePosition) {
		// The check uses the absolute difference, so a time step backwards of under a second is
		// also skipped. For example, after an update at 10,000 ms, a call at 10,500 returns early
		// and a call at 11,000 runs.
		if (Math.abs(datePosition.millis - lastUpdateTime) < 1 * 1000) return
		lastUpdateTime = datePosition.millis
		val coords = Coordinates()

		val otherCount = size - 1
		for (oi in 0..<otherCount) {
			objects.get(oi)!!.updatePosition(datePosition, coords)
			setRaDecMag(oi, coords.ra.toFloat(), coords.dec.toFloat(), objects.get(oi)!!.magnitude)
			// Uses the square root of the inverse earth distance; for example, a distance of 4
			// gives a parallax of 0.5.
			parallax[oi] = sqrt(1 / objects.get(oi)!!.getEarthDistance()).toFloat()
		}
		orbitModel.updatePosition(datePosition, coords)
		// notes: sun has 0, moon 1
		setRaDecMag(10, coords.ra.toFloat(), coords.dec.toFloat(), 0f)
		parallax[0] = 0f
		// Overrides the loop's parallax values with fixed ones: 0 for the sun, and sqrt(5) for the
		// moon and slot 10.
		parallax[1] = sqrt(5.0).toFloat()
		parallax[10] = sqrt(5.0).toFloat()
		uploadRaDec()
	}

	val moon: Moon2
		get() = objects[1] as Moon2
	val sun: SunBody2
		get() = objects[0] as SunBody2

	companion object
}
