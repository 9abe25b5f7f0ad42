/*
 * Tracks eleven solar-system slots. Ten CelestialObject instances fill slots 0–9, and slot 10
 * holds the position that orbitModel produces. updatePositions turns each body's position, earth
 * distance and radius into the shared ra/dec/mag, parallax, magnitudes and sizes arrays.
 * updateView then transforms the same data twice: once through the base transform and once into
 * the private azAltMag3 array read by getAltitude3 and getAzimuth3.
 */
package com.sollazo.mobileobservatorypro.astronomy

import com.sollazo.mobileobservatorypro.DatePosition
import kotlin.math.sqrt

class PlanetList : SkyCatalog(11) {
	// declare buffers
	var objects = arrayOfNulls<CelestialObject>(size - 1)
	private var lastTime = 0L

	fun updateView(isSkyRendererPrecise: Boolean, twoAngleTransform: Float, scale: Float, addZ: Float) {
		super.transform(isSkyRendererPrecise, twoAngleTransform, scale, addZ)
		// Writes a second alt/az set into azAltMag3, with four floats per slot and azimuth first.
		CelestialMath.transformArrayFast(raDecMags, azAltMag3, twoAngleTransform, scale, addZ)
	}

	fun getAltitude3(i: Int): Float {
		return azAltMag3[i * 4 + 1]
	}

	fun getAzimuth3(i: Int): Float {
		return azAltMag3[i * 4]
	}

	/**
	 * Initialised before the init block runs, because Kotlin runs property initializers and init
	 * blocks in textual order.
	 */
	private var azAltMag3 = FloatArray(size * 4)
	var sizes = FloatArray(size)
	var magnitudes = FloatArray(size)
	var orbitModel = SunEclipse()
	val moon: Moon2
		get() = objects[1] as Moon2
	val sun: SunBody2
		get() = objects[0] as SunBody2

	init {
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
		// Turns computing off for each body and copies its identifier into objectIds[0..9].
		for (m3 in objects) {
			m3!!.setComputing(false); objectIds[oi++] = m3.identifier
		}
		isDirty = true
	}

	fun updatePositions(datePosition: DatePosition) {
		lastTime = datePosition.millis
		val coords = Coordinates()

		val otherCount = size - 1
		for (oi in 0..<otherCount) {
			objects[oi]!!.updatePosition(datePosition, coords)
			setRaDecMag(oi, coords.ra.toFloat(), coords.dec.toFloat(), objects[oi]!!.magnitude)
			val earthDistance = objects[oi]!!.getEarthDistance().toFloat()
			// Parallax is the square root of the inverse earth distance; for example, a distance
			// of 4 gives 0.5.
			parallax[oi] = sqrt(1f / earthDistance)
			// Stores the earth distance, not the magnitude, in magnitudes.
			magnitudes[oi] = earthDistance
			sizes[oi] = objects[oi]!!.getRadius().toFloat()
		}
		orbitModel.updatePosition(datePosition, coords)
		// notes: sun has 0, moon 1
		setRaDecMag(10, coords.ra.toFloat(), coords.dec.toFloat(), 0f)
		// Overrides the computed parallax: 0 for the sun slot, and sqrt(5), about 2.236, for the
		// moon and slot 10.
		parallax[0] = 0f
		parallax[1] = sqrt(5.0).toFloat()
		parallax[10] = sqrt(5.0).toFloat()
	}

	companion object
}
