/*
 * Keeps deep-sky objects in per-slot arrays layered on the inherited star buffers, with one name
 * per object. setDeepSky fills the slots, and uploadRaDec sends positions and drawing radii to
 * RenderScript. updateXyr or updateRenderData then project the data into xyr. Call resize first,
 * then createAllocations, and only then the upload and projection methods, because the radius
 * allocation is lateinit.
 */
package com.sollazo.mobileobservatorypro.astronomy

import android.renderscript.Allocation
import android.renderscript.Element
import com.sollazo.mobileobservatorypro.SymbolPainter
import com.sollazo.mobileobservatorypro.draw.ScaledRotatingImage as DrawDeepSkyImage

class DeepSkyObjectList : StarBuffer() {
	// declare buffers
	lateinit var name: Array<String?>
	lateinit var catalogID: ShortArray
	lateinit var type: IntArray
	lateinit var angularRadiusMinRad: FloatArray
	lateinit var angularRadiusMaxRad: FloatArray
	lateinit var angularRadiusDrawingRad: FloatArray
	lateinit var positionAngleDeg: FloatArray
	lateinit var identifier: IntArray
	lateinit var allocAngularRadiusDrawingRad: Allocation // angular radius

	lateinit var deepSkyDrawObjects: Array<SymbolPainter?>
	override fun resize(newsize: Int) {
		// Runs on every call, even when the size is unchanged, so every array is replaced with an
		// empty one each time.
		super.resize(newsize)
		name = arrayOfNulls(newsize)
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
		allocAngularRadiusDrawingRad = Allocation.createSized(rsContext, Element.F32(rsContext), size)
		// Binds the radii through bindObjectAngularRadius here, while updateXyr also binds the
		// same allocation through bindAngularRadius before each projection.
		renderScript.bindObjectAngularRadius(allocAngularRadiusDrawingRad)
	}

	override fun updateXyr() {
		renderScript.bindAngularRadius(allocAngularRadiusDrawingRad)
		// Projects from the az/alt/mag allocation, so uploadRaDec must have sent current values
		// beforehand.
		renderScript.projectAzAlt(allocAzAltMag, allocXyr)
		allocXyr.copyTo(xyr)
	}

	override fun updateRenderData(isSkyRendererPrecise: Boolean) {
		if (isSkyRendererPrecise) {
			// Projects from ra/dec, with the kernel chosen by the precise flag; both kernels write
			// into allocXyr, which is then copied into xyr.
			renderScript.projectDeepSkyObjectsPrecise(allocRaDecMag, allocXyr)
		} else {
			renderScript.projectDeepSkyObjects(allocRaDecMag, allocXyr)
		}
		allocXyr.copyTo(xyr)
	}

	override fun uploadRaDec() {
		super.uploadRaDec()
		allocAngularRadiusDrawingRad.copyFrom(angularRadiusDrawingRad)
	}

	fun setDeepSky(
		i: Int,
		catalog: Short,
		objectId: Int,
		ra: Float,
		dec: Float,
		alt: Float,
		az: Float,
		mag: Float,
		radius0: Float,
		radius: Float,
		angle: Float,
		type: Int,
		name: String?,
		constellationAbbrev: String,
		isSkyRendererPrecise: Boolean,
	) {
		// The id is "ID50DeepSky" followed by the catalog and the object number separated by a
		// comma, with surrounding control characters and spaces trimmed.
		objectIds[i] = "ID50DeepSky$catalog,$objectId".trim { it <= ' ' }
		var realMag = mag
		// A magnitude outside -30..30 is replaced by 99; for example, -40 becomes 99.
		if (realMag < -30 || realMag > 30) realMag = 99f
		val realname = name ?: ""
		// Each slot uses four floats: ra, dec, magnitude and position angle. The azAltMag layout
		// matches, with az and alt in the first two places.
		raDecMag[i * 4] = ra
		raDecMag[i * 4 + 1] = dec
		raDecMag[i * 4 + 2] = realMag
		raDecMag[i * 4 + 3] = angle
		azAltMag[i * 4] = az
		azAltMag[i * 4 + 1] = alt
		azAltMag[i * 4 + 2] = realMag
		azAltMag[i * 4 + 3] = angle
		constellationAbbrevs[i] = constellationAbbrev
		this.name[i] = realname
		catalogID[i] = catalog
		this.type[i] = type
		angularRadiusMinRad[i] = radius0
		angularRadiusMaxRad[i] = radius
		positionAngleDeg[i] = angle
		identifier[i] = objectId
		// Precise mode uses the type-based symbol and the maximum radius. Fast mode takes the
		// radius from the symbol found by id, so that symbol must be a ScaledRotatingImage or the
		// cast throws.
		if (isSkyRendererPrecise) {
			deepSkyDrawObjects[i] = SymbolPainter.getSymbolFor(type, objectIds[i])
			angularRadiusDrawingRad[i] = radius
		} else {
			deepSkyDrawObjects[i] = SymbolPainter.getSymbol(objectIds[i])
			angularRadiusDrawingRad[i] = (deepSkyDrawObjects[i] as DrawDeepSkyImage).angleRadians
		}
	}
}
