/*
 * Collects flare sprites from a texture atlas into parallel per-vertex lists and passes them to
 * the SkyViewRenderer as one triangle-strip shape. Construction loads the atlas texture through
 * the renderer and parses the atlas JSON into normalized texture rectangles keyed by frame name.
 * Callers add flares with addFlare and upload the collected lists under a shader program name.
 * They then call clear before building the next batch, because the lists otherwise keep growing.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl

import android.content.Context
import com.sollazo.mobileobservatorypro.R
import org.json.JSONObject

/**
 * A batch of sprites to be drawn at once
 */
class FlareSpriteBatch(private val context: Context, private val openGLLoader: SkyViewRenderer) {
    private val jsonInfoResId = R.raw.flares_textures
    // Holds texture dimensions keyed by name.
    private val textureDimensions = LinkedHashMap<String,TextureDimensions>()

    // data arrays for creating vertex buffers
    private val vertexPositions: MutableList<Float> = ArrayList()
    /**
     * These lists are indexed by vertex and must stay aligned: each vertex adds two position
     * values, two texture values, one alpha, size and brightness, and filter.size filter values.
     */
    private val texCoords: MutableList<Float> = ArrayList()
    private val alphas: MutableList<Float> = ArrayList()
    private val sizes: MutableList<Float> = ArrayList()
    private val brightnesses: MutableList<Float> = ArrayList()
    private val filters: MutableList<Float> = ArrayList()

    init {
        openGLLoader.loadTextureFromResource("flares", R.drawable.flares_textures)
        loadAtlas()
    }

    /**
     * Load texture atlas information.
     * (The texture itself is loaded through the OpenGL loader.)
     */
    private fun loadAtlas() {

        val jsonStream = context.resources.openRawResource(jsonInfoResId)

        // Reads the resource in one read sized by available() and decodes it as UTF-8 text.
        val buffer = ByteArray(jsonStream.available())
        jsonStream.read(buffer)
        val json = String(buffer, Charsets.UTF_8)
        val root = JSONObject(json)

        // meta.size gives the atlas size in pixels, which every frame rectangle is divided by.
        val meta = root.getJSONObject("meta")
        val size = meta.getJSONObject("size")
        val textureWidth = size.getInt("w").toFloat()
        val textureHeight = size.getInt("h").toFloat()

        val frames = root.getJSONObject("frames")

        frames?.let {
            for (k in it.keys()) {
                val ke = it.get(k)
                val frame = (ke as JSONObject).get("frame")
                val frameObject = frame as JSONObject
                // Pixel rectangles become 0..1 texture coordinates; for example, x 64 and w 64 in
                // a 256-wide atlas give x0 0.25 and x1 0.5.
                val x0 = frameObject.getInt("x") / textureWidth
                val y0 = frameObject.getInt("y")  / textureHeight
                val x1 = (frameObject.getInt("x") + frameObject.getInt("w")) / textureWidth
                val y1 = (frameObject.getInt("y") + frameObject.getInt("h")) / textureHeight
                // Aspect ratio is width over height and later multiplies the quad's y coordinates.
                val aspectRatio = frameObject.getInt("w").toFloat() / frameObject.getInt("h")
                textureDimensions[k] = TextureDimensions(x0, y0, x1, y1, aspectRatio)
            }
        }

    }

    /**
     * Add a flare
     * @param name Name of texture in atlas.
     */
    fun addFlare(name: String, x: Float, y: Float, radius: Float, filter: List<Float>) {
        // A name missing from the atlas throws a NullPointerException here.
        val texDimensions = textureDimensions[name]!!

        // Corners of a unit-wide quad in strip order (-0.5,-a/2), (0.5,-a/2), (-0.5,a/2),
        // (0.5,a/2), where a is the aspect ratio, with texture corners in the same order.
        val vertexData = listOf(
            -0.5f,texDimensions.aspectRatio * -0.5f,
            0.5f,texDimensions.aspectRatio * -0.5f,
            -0.5f,texDimensions.aspectRatio * 0.5f,
            0.5f,texDimensions.aspectRatio * 0.5f
        )
        val texData = listOf(
            texDimensions.x0, texDimensions.y0,
            texDimensions.x1, texDimensions.y0,
            texDimensions.x0, texDimensions.y1,
            texDimensions.x1, texDimensions.y1)

        // DEGENERATE VERTEX
        // Repeat first vertex to join separate strips of vertices.
        val b = 0.3f * radius
        // Brightness is 0.3 times radius for every vertex of this flare. The leading duplicate is
        // added only when the batch already holds vertices, so the first flare takes 5 vertices
        // and each later flare takes 6.
        if (vertexPositions.size > 0) {
            vertexPositions.addAll(listOf(vertexData[0],vertexData[1]))
            texCoords.addAll(listOf(texData[0],texData[1]))
            // For every vertex, x is stored in alphas and y in sizes, next to the brightness and
            // the filter values.
            alphas.add(x)
            sizes.add(y)
            brightnesses.add(b)
            filters.addAll(filter)
        }

        vertexPositions.addAll(vertexData)
        texCoords.addAll(texData)
        for (i in 0 until 4) {
            alphas.add(x)
            sizes.add(y)
            brightnesses.add(b)
            filters.addAll(filter)
        }

        // DEGENERATE VERTEX
        // Repeat last vertex.
        vertexPositions.addAll(listOf(vertexData[6],vertexData[7]))
        texCoords.addAll(listOf(texData[6],texData[7]))
        alphas.add(x)
        sizes.add(y)
        brightnesses.add(b)
        filters.addAll(filter)
    }

    /**
     * Clear batch.
     */
    fun clear() {
        // Empties every per-vertex list together so they stay aligned for the next batch.
        vertexPositions.clear()
        texCoords.clear()
        alphas.clear()
        sizes.clear()
        brightnesses.clear()
        filters.clear()
    }

    /**
     * Copy batch data to GPU to display using texture.
     * @param name Name of shader program to use.
     */
    fun upload(name: String) {
        // toFloatArray copies each list into a new array, so a later clear leaves the arrays
        // passed here unchanged.
        openGLLoader.uploadShapeWithFilters(name,
            vertexPositions.toFloatArray(),
            texCoords.toFloatArray(),
            alphas.toFloatArray(),
            sizes.toFloatArray(),
            brightnesses.toFloatArray(),
            filters.toFloatArray())
    }

    companion object {

        /**
         * Three-component filter lists for addFlare; each vertex receives all three values.
         */
        val dimTint: List<Float> = listOf(0.1f, 0.2f, 0.2f)
        val warmTint: List<Float> = listOf(0.2f, 0.1f, 0.2f)
        val unitVector: List<Float> = listOf(1.0f, 1.0f, 1.0f)
    }

}
