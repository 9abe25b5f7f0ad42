/*
 * Finds the catalog star nearest the center of the sky view by having an OpenGL ES 3.0 shader
 * compute one center distance per star through transform feedback, then sorting those distances on
 * a background thread. loadStars uploads position and magnitude for the first stars and prepares
 * the distance array, index array and comparator. applyDatePosition sets the observer and the
 * zetaZTheta angles, and updateClosest is called every frame but starts a capture pass only
 * periodically. The captured bytes are copied and handed to ClosestObjectTask, which reports the
 * nearest star to the popup window on the main thread. The computeIdle flag keeps a second pass
 * from starting until the task has posted its result.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl

import android.content.Context
import android.opengl.GLES30
import android.os.AsyncTask
import android.util.Log
import com.sollazo.mobileobservatorypro.DatePosition
import com.sollazo.mobileobservatorypro.ObjectCoordinatesManager
import com.sollazo.mobileobservatorypro.R
import com.sollazo.mobileobservatorypro.astronomy.CelestialObject
import com.sollazo.mobileobservatorypro.astronomy.CoordinateConverter
import com.sollazo.mobileobservatorypro.astronomy.ObjectFactory
import com.sollazo.mobileobservatorypro.opengl2.RawResourceReader
import com.sollazo.mobileobservatorypro.opengl2.ShaderProgram
import com.sollazo.mobileobservatorypro.tools.CelestialObjectPopupWindow
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.FloatBuffer
import java.util.ArrayList
import java.util.Arrays
import kotlin.math.roundToInt

/**
 * Construction builds the shader program and generates the GL buffer for the captured distances,
 * so it needs a current GL ES 3.0 context on the calling thread.
 */
class ClosestToCenterRenderer(
        context: Context,
        datePosition: DatePosition,
        scale: Float,
        halfResolution: Boolean,
        skyViewDrawer: SkyViewParameters,
        openGLLoader: SkyViewRenderer,
        private val shapeId: Int,
        shapeName: String
) : ShaderProgram() {

    private val vertexOffset = 0
    private var frameCounter = 0
    /**
     * Filled by applyDatePosition through CoordinateConverter and uploaded as the zetaZThetaRad
     * uniform; it stays all zero until that method is called.
     */
    private val zetaZTheta = FloatArray(3)
    /**
     * Entry i is the id of vertex i and of distance slot floats[i], which lets a sorted index be
     * mapped back to a star id.
     */
    val starNames: MutableList<String> = ArrayList<String>()
    private var ready: Boolean = false
    private var starCount: Int = 0
    /**
     * Byte size of the transform feedback buffer: four bytes per star, since each star writes one
     * float varying.
     */
    var bufferSize: Int = 0
        private set
    private var vertexBuffer: FloatBuffer? = null
    lateinit var vertexArray: FloatArray
    /**
     * Distances are copied into this array in place, because the comparator was built over this
     * same array instance.
     */
    lateinit var floats: FloatArray
    /**
     * A permutation of star indices that ClosestObjectTask reorders by the values in floats.
     */
    lateinit var indexes: Array<Int>
    lateinit var comparator: ArrayIndexComparator
    private var task: ClosestObjectTask? = null
    private var reducedSize = false

    private val bufferIds = IntArray(1) // Buffers
    private val componentCount = 1
    private val vertexComponents = 2
    private val distanceStride = 1
    private val distanceComponents = 1

    protected var context: Context? = null
        private set

    /**
     * The magnitude follows the two position components, so it is float 2 within each vertex.
     */
    private val distanceOffset = vertexOffset + vertexComponents

    /**
     * Each vertex is three floats, for example star 5 starts at float 15.
     */
    private val vertexStride = vertexComponents + distanceStride

    private val shapeKey: String

    /**
     * False from the start of a capture pass until onPostExecute, so only one readback and sort is
     * ever in flight.
     */
    private var computeIdle = true

    init {
        // The context is assigned before buildProgram because both shader source getters read raw
        // resources through it.
        this.context = context
        setHalfResolution(halfResolution)
        shapes = openGLLoader
        skyParams = skyViewDrawer
        shapeKey = "stars$shapeName"
        buildProgram()
        GLES30.glGenBuffers(componentCount, bufferIds, 0)
    }

    fun updateClosest(modelMatrix: FloatArray, celestialObjectPopupWindow: CelestialObjectPopupWindow) {
        // A pass starts on the call where frameCounter reaches 31; after a pass, the counter is
        // reset to 0 and then incremented, so the next pass comes 31 calls later. While a task is
        // busy the counter keeps growing, so a pass starts on the first call after the task
        // finishes.
        if (frameCounter > 30) {
            if (computeIdle) {
                frameCounter = 0

                computeIdle = false
                // The matrix is copied so the caller can keep changing its own array while this
                // pass uses it.
                this.modelMatrix = Arrays.copyOf(modelMatrix, modelMatrix.size)
                val logMagnitude = skyParams!!.logMagnitude

                useProgram()
                enableAdditiveAlphaBlend()
                disableDepthTest()

                computeMatrices()

                setUniformVec3("zetaZThetaRad", zetaZTheta)
                setUniformFloat("uRadiusPower", skyParams!!.extinctionValue)
                setUniformFloat("uRadiusFactor", skyParams!!.sizeScale * scaleFactor)
                uploadCenterOffset()

                setUniformMatrix4("u_MMatrix", skyParams!!.modelMatrix)
                setUniformMatrix4("u_MMatrixInverse", skyParams!!.modelMatrixInverse)

                // Capture the per-star center distances via transform feedback instead of rasterizing
                GLES30.glBindBuffer(GLES30.GL_TRANSFORM_FEEDBACK_BUFFER, bufferIds[0])
                // Index 0 is the binding point of the single centerDistance varying that was
                // registered in onProgramCreated.
                GLES30.glBindBufferBase(GLES30.GL_TRANSFORM_FEEDBACK_BUFFER, 0, bufferIds[0])
                // Passing null allocates bufferSize bytes of fresh storage on each pass without
                // uploading any data.
                GLES30.glBufferData(GLES30.GL_TRANSFORM_FEEDBACK_BUFFER, bufferSize, null, GLES30.GL_STATIC_READ)
                // With rasterization discarded, the draw only runs the vertex stage and writes
                // nothing to the screen.
                GLES30.glEnable(GLES30.GL_RASTERIZER_DISCARD)
                GLES30.glBeginTransformFeedback(GLES30.GL_POINTS)
                // Only the first indexForDistance(logMagnitude) stars are drawn, capped at
                // starCount, and stars beyond that count write no distance.
                drawTexturedPointsCount("star", "closesttocenter", indexForDistance(logMagnitude).coerceAtMost(starCount))

                GLES30.glEndTransformFeedback()
                GLES30.glDisable(GLES30.GL_RASTERIZER_DISCARD)
                GLES30.glFlush()
                // Mapping without an unsynchronized flag waits for the transform feedback writes
                // to finish before the range is readable.
                val mappedBuffer: Buffer? = GLES30.glMapBufferRange(GLES30.GL_TRANSFORM_FEEDBACK_BUFFER, 0, bufferSize, GLES30.GL_MAP_READ_BIT)
                // The captured bytes are copied while the range is still mapped.
                val capturedBuffer: ByteBuffer? = if (mappedBuffer != null) {
                    // The bytes are copied into a heap buffer and flipped so that reading starts
                    // at 0, which keeps the data valid after glUnmapBuffer below.
                    ByteBuffer.allocate(bufferSize).put(mappedBuffer as ByteBuffer).also { it.flip() }
                } else null

                // The task gets the copy, or null if mapping failed, in which case doInBackground
                // returns null.
                task = ClosestObjectTask(capturedBuffer, celestialObjectPopupWindow)
                task!!.execute()
                GLES30.glUnmapBuffer(GLES30.GL_TRANSFORM_FEEDBACK_BUFFER)
                disableRenderStates()
            }
        }
        ++frameCounter
    }

    /**
     * The key is round(logMagnitude * 10) + 1, clamped to 0..100. For example, 0.5 gives 5 + 1 =
     * 6, which maps to 10 stars; -1 gives -9, which clamps to 0 and maps to 2 stars; 20 gives 201,
     * which clamps to 100 and maps to 366319 stars, and the caller then caps that at starCount.
     */
    fun indexForDistance(logMagnitude: Float): Int {
        val i = 100.coerceAtMost(0.coerceAtLeast((logMagnitude * 10).roundToInt() + 1))
        return indexByDistance[i]!!
    }

    fun loadStars(datePosition: DatePosition) {
        try {
            val magnitudeMan = ObjectCoordinatesManager.getInstance(context, datePosition)
            val stars = magnitudeMan.starArray
            // Only the first 1000 catalog stars are loaded, so at most 1000 distances are computed
            // and bufferSize is 4000 bytes.
            this.starCount = 1000
            bufferSize = starCount * 4
            this.vertexArray = FloatArray(vertexStride * starCount)
            // The loader's current settings are disposed before new shape data is uploaded.
            shapes!!.settings!!.dispose()
            for (i in 0 until starCount) {
                val indset = i * vertexStride
                this.starNames.add(stars.objectIds[i]!!)
                vertexArray[vertexOffset + indset + 0] = stars.getRa(i)
                vertexArray[vertexOffset + indset + 1] = stars.getDec(i)
                // The magnitude occupies the third float of the vertex.
                vertexArray[indset + distanceOffset] = stars.getMagnitude(i)
            }
            this.vertexBuffer = ShaderProgram.shaderUtils.arrayToFloatBuffer(vertexArray)
            // Uploads the data under the name closesttocenter, the same name
            // drawTexturedPointsCount uses, with a layout of two components plus one.
            this.shapes!!.uploadShapeData("closesttocenter", this.vertexBuffer!!, starCount, intArrayOf(vertexComponents, distanceComponents))
            floats = FloatArray(starCount)
            comparator = ArrayIndexComparator(floats)
            // The index permutation comes from the comparator, so it matches the length of floats.
            indexes = comparator.indices()
            ready = true
        } catch (e: Exception) {
            ready = false
        }

    }

    override fun getFragmentShaderSource(): String {
        return RawResourceReader.readRawResource(context!!, R.raw.fragment_shader_closest_to_center)
    }

    override fun getVertexShaderSource(): String {
        return RawResourceReader.readRawResource(context!!, R.raw.vertex_shader_closest_to_center)
    }

    override fun onProgramLinked(shaderProgramId: Int) {

    }

    override fun onProgramCreated(shaderProgramId: Int) {
        // Varyings take effect only at the next program link, so this must run before the program
        // is linked; they come out as one interleaved float per vertex.
        GLES30.glTransformFeedbackVaryings(shaderProgramId, arrayOf("centerDistance"), GLES30.GL_INTERLEAVED_ATTRIBS)
    }

    override fun setHalfResolution(value: Boolean) {
        reducedSize = value
        // The factor of 0.4 or 1.0 is multiplied by sizeScale into the uRadiusFactor uniform on
        // each pass.
        scaleFactor = if (value) 0.4f else 1.0f
    }

    fun applyDatePosition(datePosition: DatePosition) {
        // The observer receives a copy of the date and position, and the task later uses it both
        // to create the object and to place the popup.
        datePosition.copyTo(observer)
        CoordinateConverter.companion.getInstance(datePosition).computeZetaZThetaRad(zetaZTheta)
    }

    inner class ClosestObjectTask(private val buffer: Buffer?, private val celestialObjectPopupWindow: CelestialObjectPopupWindow) : AsyncTask<Void, Void, CelestialObject>() {

        private fun showResult(popupWindow: CelestialObjectPopupWindow, obj: CelestialObject?, position: DatePosition?) {
            popupWindow.onObjectSelected(obj, position)
        }

        override fun doInBackground(vararg params: Void): CelestialObject? {
            if (buffer != null) {
                // Read back the distances written by the transform feedback pass
                val floatAsBytes = buffer as ByteBuffer
                // Reads bufferSize / 4 floats, one per star, into floats, then sorts the indices
                // with the comparator, so indexes[0] is taken as the nearest star.
                floatAsBytes.order(null).asFloatBuffer().get(floats, 0, bufferSize / 4)
                Arrays.sort(indexes, comparator)
                // The log line reads indexes[1], so it relies on there being at least two stars.
                Log.d("ComputeClosestObjectTask", starNames[indexes[0]] + " " + floats[indexes[0]].toString() + " " + starNames[indexes[1]] + " " + floats[indexes[1]].toString())
                // A nearest distance above 1000 means no star is reported; for example, 1200
                // returns null, while 800 creates the object for that star's id.
                if (floats[indexes[0]] > 1000f)
                {
                    return null
                } else return ObjectFactory.createFromId(context, starNames[indexes[0]], observer)

            }
            return null
        }

        /**
         * Runs on the main thread. The popup receives a copy of the result, or null when nothing
         * was close enough, and only then is computeIdle set back to true for the next pass.
         */
        override fun onPostExecute(result: CelestialObject?) {
            if (result != null)
                Log.d("closest", result.getDisplayName(context))
            val temp = result?.copy()
            if (celestialObjectPopupWindow.`object` != null && temp == null) {
                showResult(celestialObjectPopupWindow, null, observer)
            } else {
                showResult(celestialObjectPopupWindow, temp, observer)
            }
            computeIdle = true
        }

        /**
         * Cancellation only dismisses the popup.
         */
        override fun onCancelled() {
            celestialObjectPopupWindow.dismissPopup()
        }

        override fun onPreExecute() {
            super.onPreExecute()
            // Marks the renderer busy again on the calling thread before doInBackground starts.
            computeIdle = false
        }
    }

    companion object {

        private val sizeByLevel = mapOf(
                0 to 78,
                1 to 642,
                2 to 2016,
                3 to 6726,
                4 to 17316,
                5 to 51594,
                6 to 178086,
                7 to 178656,
                8 to 178986,
                9 to 179238,
                10 to 179382,
                11 to 179664,
                12 to 179760,
                13 to 179994,
                14 to 180348,
                15 to 180858)
        /**
         * Maps an integer key to the number of stars drawn in a pass, with values never decreasing
         * as the key grows; indexForDistance only ever reads keys 0 through 100.
         */
        private val indexByDistance = mapOf(
                0 to 2,
                1 to 6,
                2 to 7,
                3 to 7,
                4 to 7,
                5 to 10,
                6 to 10,
                7 to 11,
                8 to 13,
                9 to 14,
                10 to 15,
                11 to 16,
                12 to 18,
                13 to 20,
                14 to 22,
                15 to 22,
                16 to 26,
                17 to 31,
                18 to 37,
                19 to 42,
                20 to 50,
                21 to 62,
                22 to 65,
                23 to 79,
                24 to 85,
                25 to 94,
                26 to 102,
                27 to 115,
                28 to 132,
                29 to 158,
                30 to 177,
                31 to 194,
                32 to 217,
                33 to 236,
                34 to 261,
                35 to 293,
                36 to 329,
                37 to 367,
                38 to 415,
                39 to 475,
                40 to 528,
                41 to 586,
                42 to 639,
                43 to 729,
                44 to 827,
                45 to 928,
                46 to 1034,
                47 to 1152,
                48 to 1293,
                49 to 1457,
                50 to 1641,
                51 to 1849,
                52 to 2077,
                53 to 2323,
                54 to 2581,
                55 to 2869,
                56 to 3246,
                57 to 3606,
                58 to 4103,
                59 to 4533,
                60 to 5071,
                61 to 5623,
                62 to 6310,
                63 to 7064,
                64 to 7984,
                65 to 8937,
                66 to 10017,
                67 to 11233,
                68 to 12512,
                69 to 14001,
                70 to 15641,
                71 to 17408,
                72 to 19437,
                73 to 21723,
                74 to 24150,
                75 to 26852,
                76 to 30038,
                77 to 33561,
                78 to 37311,
                79 to 41489,
                80 to 46180,
                81 to 51402,
                82 to 57317,
                83 to 63755,
                84 to 70954,
                85 to 78716,
                86 to 87314,
                87 to 97168,
                88 to 107581,
                89 to 119565,
                90 to 132439,
                91 to 146809,
                92 to 163040,
                93 to 180381,
                94 to 200063,
                95 to 221072,
                96 to 244675,
                97 to 271031,
                98 to 299600,
                99 to 331268,
                100 to 366319,
                101 to 404944,
                102 to 448112,
                103 to 495013,
                104 to 548530,
                105 to 606854,
                106 to 670452,
                107 to 737486,
                108 to 808725,
                109 to 888311,
                110 to 972961,
                111 to 1064398,
                112 to 1164936,
                113 to 1270808,
                114 to 1385439,
                115 to 1502357,
                116 to 1619348,
                117 to 1731539,
                118 to 1835424,
                119 to 1938870,
                120 to 2035250,
                121 to 2124118,
                122 to 2203869,
                123 to 2271356,
                124 to 2327942,
                125 to 2372385,
                126 to 2406054,
                127 to 2431457,
                128 to 2449229,
                129 to 2461667,
                130 to 2470525,
                131 to 2476254,
                132 to 2480671,
                133 to 2483683,
                134 to 2485982,
                135 to 2488180,
                136 to 2489729,
                137 to 2491091,
                138 to 2492032,
                139 to 2492680,
                140 to 2493260,
                141 to 2493669,
                142 to 2493984,
                143 to 2494265,
                144 to 2494443,
                145 to 2494659,
                146 to 2494793,
                147 to 2494918,
                148 to 2495020,
                149 to 2495075,
                150 to 2495123,
                151 to 2495139,
                152 to 2495160,
                153 to 2495169,
                154 to 2495177,
                155 to 2495182,
                156 to 2495187,
                157 to 2495188,
                158 to 2495189,
                159 to 2495192)

    }
}
