/*
 * Keeps deep-sky objects in parallel per-slot arrays on top of the inherited star buffers.
 * setDeepSky fills one slot at a time, and RenderScript kernels project the positions and drawing
 * radii into screen coordinates in xyr. resize must run before any slot is set. createAllocations
 * must run before uploadRaDec, because the lateinit radius allocation is only created there. The
 * isSkyRendererPrecise flag chooses each slot's symbol and drawing radius in setDeepSky, and it
 * chooses the projection kernel in updateRenderData.
 */
package com.sollazo.mobileobservatorypro.astronomy

import android.renderscript.Allocation
import android.renderscript.Element
import com.sollazo.mobileobservatorypro.SymbolPainter
import com.sollazo.mobileobservatorypro.draw.ScaledRotatingImage as DrawDeepSkyImage

class DeepSkyImageList : StarBuffer() {
	// declare buffers
	lateinit var angularRadiusDrawingRad: FloatArray
	lateinit var angularRadiusMinRad: FloatArray
	lateinit var angularRadiusMaxRad: FloatArray
	lateinit var positionAngleDeg: FloatArray
	lateinit var identifier: IntArray
	lateinit var allocAngularRadiusDrawingRad: Allocation // angular radius
	lateinit var name: Array<String?>
	lateinit var nameShort: Array<String?>
	lateinit var catalogID: ShortArray
	lateinit var type: IntArray
	lateinit var deepSkyDrawObjects: Array<SymbolPainter?>
	override fun resize(newsize: Int) {
		// When the size is unchanged the method returns early, so slot data is kept. Any other
		// size replaces every array below with new empty ones, and the earlier contents are lost.
		if (size == newsize) return
		super.resize(newsize)
		name = arrayOfNulls(newsize)
		nameShort = arrayOfNulls(newsize)
		catalogID = ShortArray(newsize)
		type = IntArray(newsize)
		angularRadiusMinRad = FloatArray(newsize)
		angularRadiusMaxRad = FloatArray(newsize)
		angularRadiusDrawingRad = FloatArray(newsize)
		positionAngleDeg = FloatArray(newsize)
		identifier = IntArray(newsize)
		deepSkyDrawObjects = arrayOfNulls(newsize)
	}

	override fun createAllocations() {
		super.createAllocations()
		// Holds one 32-bit float per slot, sized to the slot count at the time of the call.
		allocAngularRadiusDrawingRad = Allocation.createSized(rsContext, Element.F32(rsContext), size)
		renderScript.bindAngularRadius(allocAngularRadiusDrawingRad)
	}

	override fun updateXyr() {
		renderScript.projectAzAlt(allocAzAltMag, allocXyr)
		// Copies the projected results back into the CPU-side xyr array so that drawing code can
		// read them.
		allocXyr.copyTo(xyr)
	}

	override fun updateRenderData(isSkyRendererPrecise: Boolean) {
		if (isSkyRendererPrecise) {
			renderScript.projectDeepSkyImagesPrecise(allocRaDecMag, allocXyr)
		} else {
			renderScript.projectDeepSkyImages(allocRaDecMag, allocXyr)
		}
		allocXyr.copyTo(xyr)
	}

	override fun uploadRaDec() {
		super.uploadRaDec()
		// Sends the drawing radii after the base upload. This throws if createAllocations has not
		// run yet, because the allocation is lateinit.
		allocAngularRadiusDrawingRad.copyFrom(angularRadiusDrawingRad)
	}

	fun setDeepSky(
		i: Int,
		catalog: Short,
		objId: Int,
		ra: Float,
		dec: Float,
		alt: Float,
		az: Float,
		mag: Float,
		r0: Float,
		r: Float,
		angle: Float,
		type: Int,
		name: String?,
		shortName: String?,
		constellationAbbrev: String,
		isSkyRendererPrecise: Boolean,
	) {
		// Builds the id from the catalog and the object number; for example, catalog 3 and object
		// 42 give "ID50DeepSky3,42". The trim strips leading and trailing characters at or below a
		// space.
		objectIds[i] = "ID50DeepSky$catalog,$objId".trim { it <= ' ' }
		var realMag = mag
		// Magnitudes outside -30..30 become 99; for example, 45 becomes 99, while -1.5 is kept.
		if (realMag < -30 || realMag > 30) realMag = 99f
		val sn = name ?: ""
		val ssn = shortName ?: ""
		// Each slot takes four floats: ra, dec, magnitude and position angle. azAltMag uses the
		// same layout, with az and alt in the first two places.
		raDecMag[i * 4] = ra
		raDecMag[i * 4 + 1] = dec
		raDecMag[i * 4 + 2] = realMag
		raDecMag[i * 4 + 3] = angle
		azAltMag[i * 4] = az
		azAltMag[i * 4 + 1] = alt
		azAltMag[i * 4 + 2] = realMag
		azAltMag[i * 4 + 3] = angle
		constellationAbbrevs[i] = constellationAbbrev
		// Null names are stored as empty strings, so readers of name and nameShort get a non-null
		// value for every slot that has been set.
		this.name[i] = sn
		nameShort[i] = ssn
		catalogID[i] = catalog
		this.type[i] = type
		angularRadiusMinRad[i] = r0
		angularRadiusMaxRad[i] = r
		positionAngleDeg[i] = angle
		identifier[i] = objId
		// In precise mode the symbol comes from the object type, and the object is drawn at its
		// maximum radius r. Otherwise the symbol is looked up by id and its own angle becomes the
		// drawing radius, so the cast throws unless getSymbol returned a ScaledRotatingImage.
		if (isSkyRendererPrecise) {
			deepSkyDrawObjects[i] = SymbolPainter.getSymbolFor(type, objectIds[i])
			angularRadiusDrawingRad[i] = r
		} else {
			deepSkyDrawObjects[i] = SymbolPainter.getSymbol(objectIds[i])
			angularRadiusDrawingRad[i] = (deepSkyDrawObjects[i] as DrawDeepSkyImage).angleRadians
		}
	}

	/**
	 * Slots whose object has no image of its own hold no symbol after setDeepSky; they get the
	 * painter for their object type, so every object is drawn.
	 */
	fun updateSymbol(i: Int) {
		if (deepSkyDrawObjects[i] == null) {
			deepSkyDrawObjects[i] = SymbolPainter.getSymbolFor(type[i], objectIds[i])
		}
	}
}
