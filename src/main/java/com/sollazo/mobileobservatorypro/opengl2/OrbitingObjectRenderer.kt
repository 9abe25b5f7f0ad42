/*
 * Draws a solar-system body as a textured glow sprite with an optional label and, when not dimmed,
 * an orbit line loaded from a resource. The constructor builds the shader program, loads the label
 * and sprite resources, and converts orbit points from astronomical units into scene units. Each
 * frame, updateFrame computes the body's position and axis for the current date. setMatrices then
 * hands the view, projection and model matrices to the sprite batch, and draw rebuilds the model
 * matrix at that position before drawing the sprite and the label. labelFade turns the inherited
 * distance into the label's opacity.
 */
package com.sollazo.mobileobservatorypro.opengl2

import android.content.Context
import android.opengl.GLES30
import android.opengl.Matrix
import com.sollazo.mobileobservatorypro.OrbitTable
import com.sollazo.mobileobservatorypro.R
import com.sollazo.mobileobservatorypro.astronomy.ArtificialSatellite2
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath
import com.sollazo.mobileobservatorypro.astronomy.Coordinates
import com.sollazo.mobileobservatorypro.astronomy.CoordinateMath
import com.sollazo.mobileobservatorypro.astronomy.ObjectPicker
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody
import com.sollazo.mobileobservatorypro.DatePosition
import kotlin.math.max
import kotlin.math.min

class OrbitingObjectRenderer(
    solarSystemObject: SolarSystemBody,
    context: Context?,
    dimmed: Boolean,
    scaleFactor: Float,
    solarSystemScale: Float,
    halfResolution: Boolean
) : PlanetRenderer() {

    private val spriteBatch = GlowRenderer()
    private var textureId = 0
    private var coordTopocentricEquatorial = Coordinates()
    private var coordHeliocentric = Coordinates()

    init {
        this.context = context
        this.solarSystem = solarSystemObject
        this.scale = solarSystemScale
        // visible is the inverse of the dimmed flag, so a normal renderer starts visible.
        this.visible = !dimmed
        setHalfResolution(halfResolution)
        buildProgramWithAttributes(arrayOf<String?>("a_Position", "a_Normal", "a_TexCoordinate"))
        // Radius in scene units is kilometres times 1e-5 times the scale, so 6371 km at scale 1
        // gives 0.06371.
        radius = (solarSystemObject.getRadiusKm()*1e-5*solarSystemScale).toFloat()
        labelRenderer.load(context)
        spriteBatch.load(context)
        textureId = GlowRenderer.loadTexture(context, R.drawable.texture_iss_256)
        // A dimmed renderer gets no label texture, no orbit renderer and no orbit vertices.
        if (!dimmed) {
            createLabelTexture(context)
            orbitRenderer = LineShapeRenderer(context)

            // Orbit
            if (solarSystemObject.getOrbitResource() > 0) {
                // With skip at 1 every orbit point is kept; a larger value keeps every skip-th
                // point and shrinks the array to match.
                val skip = 1

                val orbitTable = OrbitTable()
                orbitLoader = orbitTable

                orbitTable.loadOrbits(context, solarSystemObject.getOrbitResource())
                val p = orbitTable.getOrbits()
                orbitVertices = FloatArray(3*p.size / skip)
                var i = 0
                var j = 0
                for (pos in p) {
                    if (i % skip == 0) {
                        // Converts astronomical units to kilometres and then to scene units (km
                        // times 1e-5), so 1 AU becomes about 1495.98; the scaled value is written
                        // back into pos.
                        pos.distance = (pos.distance * 1.495978707E8) * 1e-5 * 1.0f // Set scale factor
                        currentPosition = CoordinateMath.toCartesian(pos)
                        // Each vertex is stored as (y, z, x) of the Cartesian result, so scene
                        // axes are permuted relative to the coordinate axes.
                        orbitVertices[3 * j] = (currentPosition!!.y.toFloat())
                        orbitVertices[3 * j + 1] = (currentPosition!!.z.toFloat())
                        orbitVertices[3 * j + 2] = (currentPosition!!.x.toFloat())
                        j++
                    }
                    i++
                }
                orbitRenderer.setVertices(orbitVertices)
            }
        }
    }

    override fun updateFrame(datePosition: DatePosition, viewOnChartScale: Double) {
        val solarSystemObject = this.solarSystem ?: return
        this.observer2 = datePosition.copy()
        // renderMode picks the position source; any value other than 0 or 1 leaves position and
        // axis unchanged and only updates the rotation.
        when (renderMode) {
            0 -> {
                // The step passed to getPositionAt is 7 when scale exceeds 1 and 0.007 otherwise.
                val stepSize = if(scale>1) 7f else 0.007f
                // Mode 0 casts the body to ArtificialSatellite2; the topocentric result is stored,
                // but the drawn position comes from the heliocentric coordinates read next.
                coordTopocentricEquatorial = (solarSystemObject as ArtificialSatellite2).getPositionAt(datePosition, stepSize.toDouble())
                coordHeliocentric = solarSystemObject.getHeliocentricPosition()
                // Same AU-to-scene conversion as the orbit, further multiplied by
                // viewOnChartScale.
                coordHeliocentric.distance = (coordHeliocentric.distance*1.495978707e8)*1e-5*viewOnChartScale
                currentPosition = CoordinateMath.toCartesian(coordHeliocentric)
                setPositionFrom(currentPosition)
                CelestialMath.computeDestinationFromPoint(solarSystemObject.getPoleCoords(), 0.4093197, axisState)
                axisState.normalize()
            }

            // Mode 1 places the body at its topocentric equatorial position and takes the
            // normalized pole coordinates directly as the axis.
            1 -> {
                coordTopocentricEquatorial = solarSystemObject.getPosition(datePosition)
                coordTopocentricEquatorial.distance = (coordTopocentricEquatorial.distance * 1.495978707e8) * 1e-5 * viewOnChartScale
                currentPosition = CoordinateMath.toCartesian(coordTopocentricEquatorial)
                setPositionFrom(currentPosition)
                axisState = solarSystemObject.getPoleCoords().normalize()
            }
        }
        // The rotation angle is converted from radians to degrees into rotationDegrees in both
        // modes.
        rotationDegrees = Math.toDegrees(solarSystemObject.getRotationAngle()).toFloat()
    }

    override fun labelFade(): Float {
        val labelMinDistance = 0.001f
        val labelMaxDistance = 0.001f
        // A dimmed renderer always gets full opacity. Otherwise distance is turned from scene
        // units back into AU (and divided by a further 1000 when scale exceeds 1). The fade is 1
        // minus the excess over labelMinDistance divided by labelMaxDistance, clamped to 0..1. For
        // example, distance 1.5 at scale 1 gives about 0.0010027 AU and a fade of about 0.997.
        val d = if (dimmed) 1f else min(
            1f,
            max(
                0f,
                (1.0f - ((if (scale > 1) (distance/1495.978707).toFloat()/1000f else (distance/1495.978707).toFloat()) - labelMinDistance) / labelMaxDistance)
            )
        )
        return d
    }

    override fun setMatrices(viewMatrix: FloatArray,
                             mProjectionMatrix: FloatArray,
                             mLightPosInEyeSpace: FloatArray,
                             eyeposition: FloatArray
    ) {
        // draw resets modelMatrix, so when setMatrices runs before draw in a frame, the array
        // handed to the sprite batch holds the translation left by the previous draw.
        super.setMatrices(viewMatrix, mProjectionMatrix, mLightPosInEyeSpace, eyeposition)
        spriteBatch.setViewMatrix(viewMatrix)
        spriteBatch.setProjectionMatrix(mProjectionMatrix)
        spriteBatch.setModelMatrix(modelMatrix)
    }

    override fun draw(selected: Boolean, eyeposition: FloatArray, projectionModel: Double, celestialObjectClickManager: ObjectPicker, showLabel: Boolean) {
        GLES30.glUseProgram(getProgramId())
        GLES30.glEnable(GLES30.GL_DEPTH_TEST)
        GLES30.glEnable(GLES30.GL_CULL_FACE)
        // The model matrix is rebuilt every draw as a pure translation to the current position,
        // with no rotation or scale.
        Matrix.setIdentityM(modelMatrix, 0)
        Matrix.translateM(modelMatrix, 0, position[0].toFloat(), position[1].toFloat(), position[2].toFloat())
        // Screen coordinates are updated from the eye position and the sphere mesh radius before
        // the sprite and label are drawn.
        updateScreenCoords(eyeposition, projectionModel, sphereMesh.getRadius())
        // The sprite gets the body position, distance, eye position, scale and loaded texture; the
        // remaining constant arguments are passed as they stand.
        spriteBatch.draw(position[0].toFloat(), position[1].toFloat(), position[2].toFloat(), 0.0f, distance, eyeposition, scale, textureId, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f)
        if (showLabel) {
            drawLabel(eyeposition, labelFade())
        }
    }
}
