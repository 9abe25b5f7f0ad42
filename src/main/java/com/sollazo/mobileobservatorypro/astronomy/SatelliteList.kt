/*
 * Keeps artificial satellites in the inherited star buffers along with a name and a
 * CelestialObject per slot. setSatellite fills the slots. updatePositions updates the observer
 * site once, recomputes every satellite's ra/dec and magnitude, and uploads them. uploadBuffers
 * then projects the data into xyr.
 */
package com.sollazo.mobileobservatorypro.astronomy

import com.sollazo.mobileobservatorypro.DatePosition
import com.sollazo.mobileobservatorypro.planetary.ObserverSite
import com.sollazo.skyview.EventRecorder

class SatelliteList : StarBuffer() {
	lateinit var artificialSatelliteObject: Array<CelestialObject?>
	lateinit var name: Array<String?>
	private var so: ObserverSite = ObserverSite()
	private val eventRecorder: EventRecorder = EventRecorder()
	override fun resize(newsize: Int) {
		// Replaces both arrays with empty ones and resets the observer site, so every slot must be
		// refilled with setSatellite.
		super.resize(newsize)
		name = arrayOfNulls(newsize)
		artificialSatelliteObject = arrayOfNulls(newsize)
		so.reset()
	}

	override fun grow(newsize: Int) {
		super.grow(newsize)
		// copyOf keeps the existing entries and pads the new slots with null. The allocations are
		// then rebuilt at the new size and refilled from the CPU arrays.
		name = name.copyOf(newsize)
		artificialSatelliteObject = artificialSatelliteObject.copyOf(newsize)
		createAllocations()
		uploadRaDec()
	}

	fun uploadBuffers() {
		renderScript.projectSatellites(allocRaDecMag, allocXyr)
		allocXyr.copyTo(xyr)
	}

	fun setSatellite(
		index: Int,
		objectId: String,
		name: String,
		artificialSatelliteObject: CelestialObject,
	) {
		objectIds[index] = objectId
		var start = 0
		var end = name.length - 1
		var startFound = false
		// Moves start past leading characters with codes up to 32, then moves end back past
		// trailing ones. For example, "  ISS\n" becomes "ISS", and an all-blank or empty name
		// becomes "".
		while (start <= end) {
			val c = if (!startFound) name[start] else name[end]
			if (!startFound) {
				if (c.code <= 32) {
					start++
				} else {
					startFound = true
				}
			} else {
				if (c.code <= 32) {
					end--
				} else {
					break
				}
			}
		}
		this.name[index] = name.subSequence(start, end + 1).toString()
		this.artificialSatelliteObject[index] = artificialSatelliteObject
	}

	fun updatePositions(datePosition: DatePosition) {
		if (!isReady) return
		val coords = Coordinates()
		try {
			// Updates the observer site once per call, and every satellite in the loop uses that
			// same site.
			so.update(datePosition)
			val satCount = size
			for (si in 0 until satCount) {
				(artificialSatelliteObject[si] as ArtificialSatellite2).fillPosition(datePosition, coords, so)
				val ra = coords.ra.toFloat()
				val dec = coords.dec.toFloat()
				setRaDecMag(si, ra, dec, artificialSatelliteObject[si]!!.magnitude)
			}
			// A single upload after the loop. If any step throws, the catch below ends the update
			// without uploading, and slots already written keep their new CPU-side values.
			uploadRaDec()
		} catch (e: Exception) {
		}
	}
}
