/*
 * Loads vertex data and images into OpenGL ES 3.0 objects and keeps their IDs in maps keyed by a
 * caller-chosen name, so drawing code can later fetch VAO, texture, element-count and framebuffer
 * IDs. Raw float data from resources or files is split into vertices by summing a per-vertex
 * attribute layout, uploaded into a fresh VBO, and described by a new VAO with one attribute
 * location per layout entry. The interleave helpers build such buffers from separate per-attribute
 * arrays. Every GL call here needs a GL context current on the calling thread. A downsampled alpha
 * mask is also kept and sampled by angle.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.os.Environment;

import com.sollazo.mobileobservatorypro.text.BitmapFont;
import com.sollazo.mobileobservatorypro.text.MeshData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SkyViewRenderer {

    /**
     * Turns raw resources into float arrays; it can only be reached through the shared Input
     * instance because its constructor is private.
     */
    public static final class ResourceLoader {

        private ResourceLoader() {
        }

        /**
         * Reads the whole resource into memory, then copies it into a direct buffer so it can be
         * viewed as floats.
         */
        public final float[] readFloats(final Context context, final int rawResourceFileId) {
            final InputStream openRawResource = context.getResources().openRawResource(rawResourceFileId);
            final byte[] c = kotlin.io.ByteStreamsKt.readBytes(openRawResource);
            final ByteBuffer allocateDirect = ByteBuffer.allocateDirect(c.length);
            allocateDirect.put(c);
            // The float view made below takes the byte order set here, so this must come before
            // asFloatBuffer; put of plain bytes does not depend on it.
            allocateDirect.order((ByteOrder)null);
            allocateDirect.position(0);
            final FloatBuffer asFloatBuffer = allocateDirect.asFloatBuffer();
            // The float view holds bytes/4 floats, so trailing bytes that do not fill a whole
            // float are dropped, e.g. 10 bytes give 2 floats.
            final float[] array = new float[asFloatBuffer.capacity()];
            for (int capacity = asFloatBuffer.capacity(), i = 0; i < capacity; ++i) {
                array[i] = asFloatBuffer.get();
            }
            return array;
        }

        public final PlanetVertexData loadVertexData(final Context context, final int rawResourceFileId) {
            return new PlanetVertexData(this.readFloats(context, rawResourceFileId));
        }
    }

    /**
     * Shared loader instance; ResourceLoader keeps no state, so one instance serves every caller.
     */
    public static final ResourceLoader Input = new ResourceLoader();
    /**
     * Set by loadLandscapeMask; sampleMask reads it, so the mask must be loaded before any
     * sampling.
     */
    public Bitmap landscapeMask;
    private int maskHeight;
    private int maskWidth;
    /**
     * Angle, in radians, that sampleMask subtracts before mapping to a column; loadLandscapeMask
     * sets it to pi/2.
     */
    private float maskXOffset;
    private final Context context;
    /**
     * IDs of textures by name; an entry's presence is what makes the texture loaders skip a
     * reload.
     */
    private HashMap<String, Integer> textureIDs;
    private HashMap<String, Integer> vaoIDs;
    private HashMap<String, Integer> spareIDs;
    private HashMap<String, Integer> vboIDs;
    private HashMap<String, Integer> strides;
    /**
     * Vertex count per shape name, used by updateShapeData to size its upload and returned by
     * getElementCount.
     */
    private HashMap<String, Integer> elementsSizes;
    /**
     * -1 means no framebuffer has been created yet; createFramebuffer checks for a non-negative
     * value before deleting the old one.
     */
    private int framebufferId;
    private int framebufferTextureId;
    private HashMap<String, Integer> spareSizes;
    private HashMap<String, TextureDimensions> textureDimensions;
    private HashMap<String, Integer> spareStrides;
    private BitmapFont settings;

    public SkyViewRenderer(final Context context) {
        super();
        this.context = context;
        this.textureIDs = new HashMap<String, Integer>();
        this.vaoIDs = new HashMap<String, Integer>();
        this.spareIDs = new HashMap<String, Integer>();
        this.vboIDs = new HashMap<String, Integer>();
        this.strides = new HashMap<String, Integer>();
        this.elementsSizes = new HashMap<String, Integer>();
        this.framebufferId = -1;
        this.framebufferTextureId = -1;
        this.spareSizes = new HashMap<String, Integer>();
        this.textureDimensions = new HashMap<String, TextureDimensions>();
        this.spareStrides = new HashMap<String, Integer>();
    }

    /**
     * Enables one attribute location and points it at GL_FLOAT (5126) data in the bound array
     * buffer; stride and offset arrive in floats and are multiplied by 4 into bytes, e.g. layout
     * {2,2} gives a 16-byte stride and an 8-byte offset for the second attribute.
     */
    private final void Output(final int position, final int n, final int n2, final int n3) {
        GLES30.glEnableVertexAttribArray(position);
        GLES30.glVertexAttribPointer(position, n, 5126, false, n2 * 4, n3 * 4);
    }

    /**
     * Unbinds the VAO so that later binding calls do not change the state recorded in the one just
     * set up.
     */
    private final void reset() {
        GLES30.glBindVertexArray(0);
    }

    /**
     * Generates a new VAO, stores it under the name, replacing any earlier entry, and leaves it
     * bound so the attribute setup that follows is recorded in it.
     */
    private final int uploadVAO(final String s) {
        final int[] array = new int[1];
        GLES30.glGenVertexArrays(array.length, array, 0);
        this.vaoIDs.put(s, array[0]);
        final Integer n = this.vaoIDs.get(s);
        GLES30.glBindVertexArray(n);
        final Integer n2 = this.vaoIDs.get(s);
        return n2;
    }

    /**
     * Deletes any buffer already stored under this name, then generates a new one and leaves it
     * bound to GL_ARRAY_BUFFER (34962) so the glBufferData call that follows fills it.
     */
    private final int uploadVBO(final String s) {
        final int[] array = new int[1];
        if (this.vboIDs.containsKey(s)) {
            final Integer n = this.vboIDs.get(s);
            array[0] = n;
            GLES30.glDeleteBuffers(1, array, 0);
        }
        GLES30.glGenBuffers(1, array, 0);
        this.vboIDs.put(s, array[0]);
        final Integer n2 = this.vboIDs.get(s);
        GLES30.glBindBuffer(34962, n2);
        final Integer n3 = this.vboIDs.get(s);
        return n3;
    }

    /**
     * Returns the vertex count: bytes / (sum of layout widths * 4), e.g. layout {3,2,1} is 6
     * floats or 24 bytes per vertex, so a 2400-byte resource gives 100; a layout summing to zero
     * divides by zero.
     */
    public final int loadShapeFromRaw(final String s, final int rawResourceFileId, final int[] array, final boolean[] array2) {
        final InputStream openRawResource = this.context.getResources().openRawResource(rawResourceFileId);
        final byte[] c = kotlin.io.ByteStreamsKt.readBytes(openRawResource);
        final ByteBuffer allocateDirect = ByteBuffer.allocateDirect(c.length);
        allocateDirect.put(c);
        allocateDirect.order((ByteOrder)null);
        allocateDirect.position(0);
        final FloatBuffer asFloatBuffer = allocateDirect.asFloatBuffer();
        asFloatBuffer.position(0);
        final int length = array.length;
        int array3 = 0;
        for (int i = 0; i < length; ++i) {
            array3 += array[i];
        }
        this.uploadFilteredShapeData(s, asFloatBuffer, c.length / (array3 * 4), array, array2);
        return c.length / (array3 * 4);
    }

    /**
     * Does nothing if a VAO already exists under this name, so a second call with new data for the
     * same name keeps the first upload.
     */
    public final void loadShape(final String s, final int rawResourceFileId, final int[] array) {
        if (this.vaoIDs.containsKey(s)) {
            return;
        }
        final InputStream openRawResource = this.context.getResources().openRawResource(rawResourceFileId);
        final byte[] c = kotlin.io.ByteStreamsKt.readBytes(openRawResource);
        final ByteBuffer allocateDirect = ByteBuffer.allocateDirect(c.length);
        allocateDirect.put(c);
        allocateDirect.order((ByteOrder)null);
        allocateDirect.position(0);
        final FloatBuffer asFloatBuffer = allocateDirect.asFloatBuffer();
        asFloatBuffer.position(0);
        final int length = array.length;
        int array2 = 0;
        for (int i = 0; i < length; ++i) {
            array2 += array[i];
        }
        // Uploads every attribute in the layout, unlike the filtered loaders.
        this.uploadShapeData(s, asFloatBuffer, c.length / (array2 * 4), array);
    }

    /**
     * Same sizing as loadShapeFromRaw, but reads a file, which could be one written by
     * exportBuffer since both set the byte order with the same call.
     */
    public final void loadShapeFromFile(final String s, final File file, final int[] array, final boolean[] array2) throws IOException {
        final FileInputStream fileInputStream = new FileInputStream(file);
        final byte[] c = kotlin.io.ByteStreamsKt.readBytes(fileInputStream);
        final ByteBuffer allocateDirect = ByteBuffer.allocateDirect(c.length);
        allocateDirect.put(c);
        allocateDirect.order((ByteOrder)null);
        allocateDirect.position(0);
        final FloatBuffer asFloatBuffer = allocateDirect.asFloatBuffer();
        asFloatBuffer.position(0);
        final int length = array.length;
        int array3 = 0;
        for (int i = 0; i < length; ++i) {
            array3 += array[i];
        }
        this.uploadFilteredShapeData(s, asFloatBuffer, c.length / (array3 * 4), array, array2);
        fileInputStream.close();
    }

    /**
     * Returns 0 instead of the existing ID when the name is already loaded; otherwise returns the
     * new texture ID and records the bitmap's size and aspect ratio, e.g. 2048x1024 gives 2.0.
     */
    public final int loadTextureFromResource(final String s, final int n) {
        try {
            if (this.textureIDs.containsKey(s)) {
                return 0;
            }
            this.unloadTexture(s);
            final int[] array = new int[1];
            GLES30.glGenTextures(1, array, 0);
            this.textureIDs.put(s, array[0]);
            final Bitmap loadBitmap = BitmapUtils.companion.loadBitmap(this.context, n);
            this.textureDimensions.put(s, new TextureDimensions(0.0f, 0.0f, loadBitmap.getWidth(), loadBitmap.getHeight(), (float) loadBitmap.getWidth() / loadBitmap.getHeight()));
            GLES30.glBindTexture(3553, array[0]);
            // Linear magnification, trilinear minification (9987) and clamp-to-edge on both axes;
            // the mipmap filter only works because glGenerateMipmap runs after the upload.
            GLES30.glTexParameteri(3553, 10240, 9729);
            GLES30.glTexParameteri(3553, 10241, 9987);
            GLES30.glTexParameteri(3553, 10242, 33071);
            GLES30.glTexParameteri(3553, 10243, 33071);
            GLUtils.texImage2D(3553, 0, loadBitmap, 0);
            GLES30.glGenerateMipmap(3553);
            GLES30.glBindTexture(3553, 0);
        }
        catch (final Exception ex) {
            ex.printStackTrace();
            System.err.println("Tried to load texture, didn't work");
            // Any failure while loading ends the whole process with exit status -1.
            System.exit(-1);
        }
        final Integer n2 = this.textureIDs.get(s);
        return n2;
    }

    /**
     * The boolean forces a reload: when true, the old texture under this name is deleted first,
     * and its recorded dimensions with it. Textures loaded here get no dimensions entry.
     */
    public final int loadTextureFromBitmap(final String s, final Bitmap bitmap, final boolean b) {
        try {
            if (!b && this.textureIDs.containsKey(s)) {
                return 0;
            }
            this.unloadTexture(s);
            final int[] array = new int[1];
            GLES30.glGenTextures(1, array, 0);
            this.textureIDs.put(s, array[0]);
            GLES30.glBindTexture(3553, array[0]);
            GLES30.glTexParameteri(3553, 10240, 9729);
            GLES30.glTexParameteri(3553, 10241, 9987);
            GLES30.glTexParameteri(3553, 10242, 33071);
            GLES30.glTexParameteri(3553, 10243, 33071);
            GLUtils.texImage2D(3553, 0, bitmap, 0);
            GLES30.glGenerateMipmap(3553);
            GLES30.glBindTexture(3553, 0);
        }
        catch (final Exception ex) {
            ex.printStackTrace();
            System.err.println("Tried to load texture, didn't work");
            System.exit(-1);
        }
        final Integer n = this.textureIDs.get(s);
        return n;
    }

    /**
     * Stores the vertex count and stride, uploads n * stride * 4 bytes as GL_STATIC_DRAW (35044),
     * then gives each layout entry a location in order from 0; e.g. {2,2,1} gives locations 0,1,2
     * at float offsets 0,2,4 with a stride of 5 floats.
     */
    public final void uploadShapeData(final String s, final FloatBuffer floatBuffer, final int n, final int[] array) {
        this.elementsSizes.put(s, n);
        int array2 = 0;
        final int[] array3 = array;
        for (int i = 0; i < array3.length; ++i) {
            array2 += array3[i];
        }
        this.strides.put(s, array2);
        this.uploadVBO(s);
        GLES30.glBufferData(34962, array2 * 4 * n, (Buffer)floatBuffer, 35044);
        this.uploadVAO(s);
        // Attribute pointers capture whichever buffer is bound to GL_ARRAY_BUFFER at call time, so
        // the VBO must be bound while they are set.
        final Integer n2 = this.vboIDs.get(s);
        GLES30.glBindBuffer(34962, n2);
        int attribute = 0;
        int offset = 0;
        for (final int size : array) {
            this.Output(attribute, size, array2, offset);
            offset += size;
            ++attribute;
        }
        this.reset();
        GLES30.glBindBuffer(34962, 0);
    }

    /**
     * Like uploadShapeData, but only attributes whose flag is true get a location; the flag array
     * must be at least as long as the layout. Locations stay consecutive while offsets still step
     * over skipped attributes.
     */
    public final void uploadFilteredShapeData(final String s, final FloatBuffer floatBuffer, final int n, final int[] array, final boolean[] array2) {
        this.elementsSizes.put(s, n);
        final int length = array.length;
        // stride of the attributes in use, and stride of the interleaved source data
        int usedStride = 0;
        int fullStride = 0;
        for (int i = 0; i < length; ++i) {
            if (array2[i]) {
                usedStride += array[i];
            }
            fullStride += array[i];
        }
        // The stored stride counts only the flagged attributes, while the GPU buffer holds
        // full-stride vertices; updateShapeData sizes its upload from this stored value.
        this.strides.put(s, usedStride);
        this.uploadVBO(s);
        GLES30.glBufferData(34962, fullStride * 4 * n, (Buffer)floatBuffer, 35044);
        this.uploadVAO(s);
        final Integer n6 = this.vboIDs.get(s);
        GLES30.glBindBuffer(34962, n6);
        int attribute = 0;
        int offset = 0;
        // E.g. layout {3,2,1} with flags {true,false,true}: full stride 6, location 0 has 3 floats
        // at offset 0, and location 1 has 1 float at offset 5.
        for (int k = 0; k < length; ++k) {
            if (array2[k]) {
                this.Output(attribute, array[k], fullStride, offset);
                ++attribute;
            }
            offset += array[k];
        }
        this.reset();
        GLES30.glBindBuffer(34962, 0);
    }

    /**
     * Writes the buffer's floats to name + ".bin" in the public Download directory, using the same
     * byte-order call as the loaders so the file can be read back.
     */
    public final void exportBuffer(final FloatBuffer floatBuffer, final String s) {
        try {
            final FileOutputStream fileOutputStream = new FileOutputStream(Environment.getExternalStoragePublicDirectory("Download").toString() + File.separator + s + ".bin");
            final FileChannel channel = fileOutputStream.getChannel();
            final ByteBuffer allocateDirect = ByteBuffer.allocateDirect(floatBuffer.capacity() * 4);
            allocateDirect.order((ByteOrder)null);
            allocateDirect.position(0);
            // Relative get() starts at the buffer's current position but loops capacity times, so
            // the position must be 0 or get() runs past the end.
            for (int capacity = floatBuffer.capacity(), i = 0; i < capacity; ++i) {
                allocateDirect.putFloat(floatBuffer.get());
            }
            allocateDirect.position(0);
            channel.write(allocateDirect);
            channel.close();
            fileOutputStream.close();
        }
        catch (final Throwable thrown) {
            // Checked I/O exceptions leave this method unchanged and undeclared through rethrow.
            throw rethrow(thrown);
        }
    }

    public final void exportTextMesh(final MeshData meshData, final String s) {
        // Uses the same {2,2,2,1} layout as uploadTextMeshSimple, so the file matches that upload.
        this.exportBuffer(this.interleave4(meshData.getVertexCount(), meshData.getVertexPositions(), meshData.getTextureCoords(), meshData.getPositions(), meshData.getMags(), 2, 2, 2, 1), s);
    }

    public final void setSettings(final BitmapFont settings) {
        this.settings = settings;
    }

    public final BitmapFont getSettings() {
        return this.settings;
    }

    /**
     * Recreates a 2000x2000 offscreen target: an RGBA color texture and a DEPTH_COMPONENT32F
     * renderbuffer attached as depth. Any earlier framebuffer and texture are deleted first, and
     * the default framebuffer is bound again at the end.
     */
    public final void createFramebuffer() {
        final int[] array = new int[1];
        if (this.framebufferId >= 0) {
            array[0] = this.framebufferId;
            GLES30.glDeleteFramebuffers(1, array, 0);
        }
        if (this.framebufferTextureId >= 0) {
            array[0] = this.framebufferTextureId;
            GLES30.glDeleteTextures(1, array, 0);
        }
        GLES30.glGenFramebuffers(1, array, 0);
        this.framebufferId = array[0];
        GLES30.glGenTextures(1, array, 0);
        this.framebufferTextureId = array[0];
        GLES30.glGenRenderbuffers(1, array, 0);
        final int n = array[0];
        GLES30.glBindFramebuffer(36160, this.framebufferId);
        GLES30.glBindTexture(3553, this.framebufferTextureId);
        // A null data pointer allocates the storage without filling it.
        GLES30.glTexImage2D(3553, 0, 6408, 2000, 2000, 0, 6408, 5121, (Buffer)null);
        GLES30.glTexParameteri(3553, 10240, 9729);
        // Plain linear minification, because this texture has no mipmap levels and a mipmap filter
        // would leave it incomplete.
        GLES30.glTexParameteri(3553, 10241, 9729);
        GLES30.glBindTexture(3553, 0);
        GLES30.glFramebufferTexture2D(36160, 36064, 3553, this.framebufferTextureId, 0);
        GLES30.glBindRenderbuffer(36161, n);
        GLES30.glRenderbufferStorage(36161, 36012, 2000, 2000);
        GLES30.glBindRenderbuffer(36161, 0);
        GLES30.glFramebufferRenderbuffer(36160, 36096, 36161, n);
        GLES30.glBindFramebuffer(36160, 0);
    }

    /**
     * Overwrites the buffer from offset 0 with stride * count floats using the values stored at
     * upload; it does not reallocate, so the new data must have the same layout and vertex count.
     */
    public final void updateShapeData(final String s, final FloatBuffer floatBuffer) {
        final Integer n = this.vboIDs.get(s);
        GLES30.glBindBuffer(34962, n);
        final Integer n2 = this.strides.get(s);
        final int intValue = n2;
        final Integer n3 = this.elementsSizes.get(s);
        GLES30.glBufferSubData(34962, 0, intValue * 4 * n3, (Buffer)floatBuffer);
        GLES30.glBindBuffer(34962, 0);
    }

    /**
     * Packs n vertices as 2 floats from the first array then 2 from the second, e.g. vertex 1
     * becomes a[2], a[3], b[2], b[3] at output indices 4 to 7.
     */
    public final FloatBuffer interleave(final int n, final float[] array, final float[] array2) {
        final float[] array3 = new float[n * 4];
        for (int i = 0; i < n; ++i) {
            array3[i * 4 + 0] = array[i * 2 + 0];
            array3[i * 4 + 1] = array[i * 2 + 1];
            array3[i * 4 + 2] = array2[i * 2 + 0];
            array3[i * 4 + 3] = array2[i * 2 + 1];
        }
        return BufferUtils.factory.createFloatBuffer(array3);
    }

    /**
     * Generic packing: each vertex is the widths n2, n3, n4 laid side by side, and each input must
     * hold at least n * its width floats, e.g. with 2,2,1 the third array's value for vertex 3
     * lands at 3*5+4 = 19.
     */
    public final FloatBuffer interleave3(final int n, final float[] array, final float[] array2, final float[] array3, final int n2, final int n3, final int n4) {
        final int n5 = n2 + n3 + n4;
        final float[] array4 = new float[n5 * n];
        for (int i = 0; i < n; ++i) {
            for (int j = 0; j < n2; ++j) {
                array4[i * n5 + j] = array[i * n2 + j];
            }
            for (int k = 0; k < n3; ++k) {
                array4[i * n5 + k + n2] = array2[i * n3 + k];
            }
            for (int l = 0; l < n4; ++l) {
                array4[i * n5 + l + n2 + n3] = array3[i * n4 + l];
            }
        }
        return BufferUtils.factory.createFloatBuffer(array4);
    }

    /**
     * Same scheme with four inputs; the widths add up to the stride.
     */
    public final FloatBuffer interleave4(final int n, final float[] array, final float[] array2, final float[] array3, final float[] array4, final int n2, final int n3, final int n4, final int n5) {
        final int n6 = n2 + n3 + n4 + n5;
        final float[] array5 = new float[n6 * n];
        for (int i = 0; i < n; ++i) {
            for (int j = 0; j < n2; ++j) {
                array5[i * n6 + j] = array[i * n2 + j];
            }
            for (int k = 0; k < n3; ++k) {
                array5[i * n6 + k + n2] = array2[i * n3 + k];
            }
            for (int l = 0; l < n4; ++l) {
                array5[i * n6 + l + n2 + n3] = array3[i * n4 + l];
            }
            for (int n7 = 0; n7 < n5; ++n7) {
                array5[i * n6 + n7 + n2 + n3 + n4] = array4[i * n5 + n7];
            }
        }
        return BufferUtils.factory.createFloatBuffer(array5);
    }

    /**
     * Same scheme with five inputs.
     */
    public final FloatBuffer interleave5(final int n, final float[] array, final float[] array2, final float[] array3, final float[] array4, final float[] array5, final int n2, final int n3, final int n4, final int n5, final int n6) {
        final int n7 = n2 + n3 + n4 + n5 + n6;
        final float[] array6 = new float[n * n7];
        for (int i = 0; i < n; ++i) {
            for (int j = 0; j < n2; ++j) {
                array6[i * n7 + j] = array[i * n2 + j];
            }
            for (int k = 0; k < n3; ++k) {
                array6[i * n7 + k + n2] = array2[i * n3 + k];
            }
            for (int l = 0; l < n4; ++l) {
                array6[i * n7 + l + n2 + n3] = array3[i * n4 + l];
            }
            for (int n8 = 0; n8 < n5; ++n8) {
                array6[i * n7 + n8 + n2 + n3 + n4] = array4[i * n5 + n8];
            }
            for (int n9 = 0; n9 < n6; ++n9) {
                array6[i * n7 + n9 + n2 + n3 + n4 + n5] = array5[i * n6 + n9];
            }
        }
        return BufferUtils.factory.createFloatBuffer(array6);
    }

    /**
     * Same scheme with six inputs.
     */
    public final FloatBuffer interleave6(final int n, final float[] array, final float[] array2, final float[] array3, final float[] array4, final float[] array5, final float[] array6, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7) {
        final int n8 = n2 + n3 + n4 + n5 + n6 + n7;
        final float[] array7 = new float[n * n8];
        for (int i = 0; i < n; ++i) {
            for (int j = 0; j < n2; ++j) {
                array7[i * n8 + j] = array[i * n2 + j];
            }
            for (int k = 0; k < n3; ++k) {
                array7[i * n8 + k + n2] = array2[i * n3 + k];
            }
            for (int l = 0; l < n4; ++l) {
                array7[i * n8 + l + n2 + n3] = array3[i * n4 + l];
            }
            for (int n9 = 0; n9 < n5; ++n9) {
                array7[i * n8 + n9 + n2 + n3 + n4] = array4[i * n5 + n9];
            }
            for (int n10 = 0; n10 < n6; ++n10) {
                array7[i * n8 + n10 + n2 + n3 + n4 + n5] = array5[i * n6 + n10];
            }
            for (int n11 = 0; n11 < n7; ++n11) {
                array7[i * n8 + n11 + n2 + n3 + n4 + n5 + n6] = array6[i * n7 + n11];
            }
        }
        return BufferUtils.factory.createFloatBuffer(array7);
    }

    /**
     * Builds 6-float vertices from 3 positions, 2 texture coordinates and one integer that is
     * converted to float; a null element fails when unboxed.
     */
    public final FloatBuffer interleaveLists(final int n, final List<Float> list, final List<Float> list2, final List<Integer> list3) {
        final float[] array = new float[n * 6];
        for (int i = 0; i < n; ++i) {
            array[i * 6 + 0] = list.get(i * 3 + 0);
            array[i * 6 + 1] = list.get(i * 3 + 1);
            array[i * 6 + 2] = list.get(i * 3 + 2);
            array[i * 6 + 3] = list2.get(i * 2 + 0);
            array[i * 6 + 4] = list2.get(i * 2 + 1);
            array[i * 6 + 5] = list3.get(i);
        }
        return BufferUtils.factory.createFloatBuffer(array);
    }

    /**
     * Requests an alpha-only decode at a sample size of 8, which the platform decoder treats as
     * 1/8 of the width and height, and sets the column offset to pi/2.
     */
    public final void loadLandscapeMask(final int n) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 8;
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        final Bitmap loadBitmap = com.sollazo.mobileobservatorypro.tools.BitmapUtils.loadBitmap(this.context.getResources(), n, options);
        this.landscapeMask = loadBitmap;
        final Bitmap landscapeMask = this.landscapeMask;
        this.maskWidth = landscapeMask.getWidth();
        final Bitmap landscapeMask2 = this.landscapeMask;
        this.maskHeight = landscapeMask2.getHeight();
        this.maskXOffset = 1.5707964f;
    }

    /**
     * The vertex count is half the position array's length, with layout {2,2}.
     */
    public final void uploadQuad(final String s, final float[] array, final float[] array2) {
        this.uploadShapeData(s, this.interleave(array.length / 2, array, array2), array.length / 2, new int[] { 2, 2 });
    }

    /**
     * Emits n copies of the vertex list, each prefixed by its first vertex and suffixed by its
     * last, with the copy index as a third attribute; e.g. 4 vertices and n=2 give 12 vertices. An
     * empty position array fails on array[0] when n > 0.
     */
    public final void uploadIndexedStrip(final String s, final int n, final float[] array, final float[] array2) {
        final List<Float> list = new ArrayList<Float>();
        final List<Float> list2 = new ArrayList<Float>();
        final List<Integer> list3 = new ArrayList<Integer>();
        // Number of 3-float positions; the texture coordinate array must hold at least this many
        // pairs.
        final int length = array.length / 3;
        for (int i = 0; i < n; ++i) {
            list3.add(i);
            list.add(array[0]);
            list.add(array[1]);
            list.add(array[2]);
            list2.add(array2[0]);
            list2.add(array2[1]);
            for (int j = 0; j < length; ++j) {
                list3.add(i);
                list.add(array[j * 3 + 0]);
                list.add(array[j * 3 + 1]);
                list.add(array[j * 3 + 2]);
                list2.add(array2[j * 2 + 0]);
                list2.add(array2[j * 2 + 1]);
            }
            list3.add(i);
            list.add(array[(length - 1) * 3 + 0]);
            list.add(array[(length - 1) * 3 + 1]);
            list.add(array[(length - 1) * 3 + 2]);
            list2.add(array2[(length - 1) * 2 + 0]);
            list2.add(array2[(length - 1) * 2 + 1]);
        }
        // The vertex count is the position list's size / 3, matching layout {3,2,1}.
        this.uploadShapeData(s, this.interleaveLists(list.size() / 3, list, list2, list3), list.size() / 3, new int[] { 3, 2, 1 });
    }

    public final void uploadTextMeshFull(final String s, final MeshData meshData) {
        // Layout {2,2,2,1,1}: a stride of 8 floats per vertex.
        this.uploadShapeData(s, this.interleave5(meshData.getVertexCount(), meshData.getVertexPositions(), meshData.getTextureCoords(), meshData.getPositions(), meshData.getMags(), meshData.getDiameters(), 2, 2, 2, 1, 1), meshData.getVertexCount(), new int[] { 2, 2, 2, 1, 1 });
    }

    public final void uploadTextMeshLayout(final String s, final MeshData meshData) {
        // Layout {2,2,1}: vertex positions, texture coordinates, then the mesh indices taken as a
        // per-vertex float.
        this.uploadShapeData(s, this.interleave3(meshData.getVertexCount(), meshData.getVertexPositions(), meshData.getTextureCoords(), meshData.getIndices(), 2, 2, 1), meshData.getVertexCount(), new int[] { 2, 2, 1 });
    }

    public final void uploadTextMeshSimple(final String s, final MeshData meshData) {
        this.uploadShapeData(s, this.interleave4(meshData.getVertexCount(), meshData.getVertexPositions(), meshData.getTextureCoords(), meshData.getPositions(), meshData.getMags(), 2, 2, 2, 1), meshData.getVertexCount(), new int[] { 2, 2, 2, 1 });
    }

    /**
     * Layout {2,2,1,1,1,3}: a stride of 10 floats, with the vertex count taken as half the first
     * array's length.
     */
    public final void uploadShapeWithFilters(final String s, final float[] array, final float[] array2, final float[] array3, final float[] array4, final float[] array5, final float[] array6) {
        this.uploadShapeData(s, this.interleave6(array.length / 2, array, array2, array3, array4, array5, array6, 2, 2, 1, 1, 1, 3), array.length / 2, new int[] { 2, 2, 1, 1, 1, 3 });
    }

    public final void unloadTexture(final String s) {
        if (this.textureIDs.containsKey(s)) {
            final Integer n = this.textureIDs.get(s);
            final int[] array = new int[1];
            array[0] = n;
            // Unbinds GL_TEXTURE_2D before deleting, so no binding is left pointing at the deleted
            // name.
            GLES30.glBindTexture(3553, 0);
            GLES30.glDeleteTextures(1, array, 0);
            this.textureIDs.remove(s);
            this.textureDimensions.remove(s);
        }
    }

    /**
     * An unknown name makes the null map value fail when unboxed, with a NullPointerException.
     */
    public final int getElementCount(final String s) {
        final Integer n = this.elementsSizes.get(s);
        return n;
    }

    /**
     * Returns the live map, not a copy, so changes to it affect this renderer.
     */
    public final HashMap<String, Integer> getElementCounts() {
        return this.elementsSizes;
    }

    public final int getFramebufferId() {
        return this.framebufferId;
    }

    public final int getFramebufferTextureId() {
        return this.framebufferTextureId;
    }

    // Averages the mask over 13 sample points around the given position.
    public final float sampleMaskAverage(final float n, final float n2, final float n3) {
        // Samples the centre, points d and d/2 away along each axis, and the four diagonals at d/2
        // on each axis, where d is the third argument; e.g. d = 0.02 samples offsets of ±0.01 and
        // ±0.02.
        return (this.sampleMask(n, n2) + 0.0f + this.sampleMask(n - n3, n2) + this.sampleMask(n - n3 / 2.0f, n2) + this.sampleMask(n + n3 / 2.0f, n2) + this.sampleMask(n + n3, n2) + this.sampleMask(n, n2 - n3) + this.sampleMask(n, n2 - n3 / 2.0f) + this.sampleMask(n, n2 + n3 / 2.0f) + this.sampleMask(n, n2 + n3) + this.sampleMask(n - n3 / 2.0f, n2 - n3 / 2.0f) + this.sampleMask(n - n3 / 2.0f, n2 + n3 / 2.0f) + this.sampleMask(n + n3 / 2.0f, n2 + n3 / 2.0f) + this.sampleMask(n + n3 / 2.0f, n2 - n3 / 2.0f)) / 13.0f;
    }

    // Returns 1 minus the mask alpha at the given angles; 1 for n2 below -0.1.
    public final float sampleMask(final float n, final float n2) {
        float n5 = 1.0f;
        if (!(n2 < -0.1f)) {
            final int maskWidth = this.maskWidth;
            // Maps angle n to a column: width * (1 + (n - pi/2) / 2pi), e.g. width 512 and n = pi
            // gives 640, which wraps to 128; n = pi/2 gives 512, which wraps to 0. Only one wrap
            // is applied.
            int n8 = (int)(maskWidth * (1 + (n - this.maskXOffset) / 6.283185307179586));
            // Row 0 is at n2 = pi/2 and the middle row at n2 = 0; n2 above pi/2 gives a negative
            // row, which getPixel rejects.
            final int n7 = (int)((1.5707963267948966 - n2) / Math.PI * this.maskHeight);
            if (n8 < 0) {
                n8 += maskWidth;
            }
            else if (n8 >= maskWidth) {
                n8 -= maskWidth;
            }
            final Bitmap landscapeMask = this.landscapeMask;
            // Full alpha (255) gives 0 and zero alpha gives 1.
            n5 = 1.0f - Color.alpha(landscapeMask.getPixel(n8, n7)) / 255.0f;
        }
        return n5;
    }

    public final HashMap<String, TextureDimensions> getTextureRegions() {
        return this.textureDimensions;
    }

    /**
     * An unknown name makes the null map value throw when unboxed; that is caught here, reported,
     * and ends the process.
     */
    public final int getTextureId(final String str) {
        try {
            final Integer n = this.textureIDs.get(str);
            return n;
        }
        catch (final Exception ex) {
            ex.printStackTrace();
            final StringBuilder sb = new StringBuilder();
            sb.append("Texture ");
            sb.append(str);
            sb.append(" does not exist.");
            System.err.println(sb.toString());
            System.exit(-1);
            // Never reached; it only lets the compiler see that this path ends without a return
            // value.
            throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
        }
    }

    /**
     * An unknown name throws a NullPointerException when the null map value is unboxed.
     */
    public final int getVaoId(final String s) {
        final Integer n = this.vaoIDs.get(s);
        return n;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged; the
        // RuntimeException return type lets callers write throw rethrow(e) to end a code path.
        throw (T) thrown;
    }
}
