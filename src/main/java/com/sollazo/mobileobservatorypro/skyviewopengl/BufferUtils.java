/*
 * Provides a shared factory that copies float arrays into direct, native-order FloatBuffers.
 */
package com.sollazo.mobileobservatorypro.skyviewopengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * BufferUtils Is the standard routine collection for byte buffers
 */
public class BufferUtils {
    /**
     * FloatBuffer factory
     */
    public static final FloatBufferFactory factory = new FloatBufferFactory();
    private static int modeC = 3;
    private static int modeA = 1;
    private static int modeB = 2;
    private static float[] defaultColor = new float[]{1.0F, 1.0F, 1.0F, 1.0F};

    public static final class FloatBufferFactory {
        private FloatBufferFactory() {
        }

        /**
         * Allocates 4 bytes per float, copies arr and rewinds to position 0 so readers start at
         * the first value; three floats give a 12-byte buffer.
         */
        public final FloatBuffer createFloatBuffer(float[] arr) {
            ByteBuffer bufferByte = ByteBuffer.allocateDirect(arr.length * 4);
            bufferByte.order(ByteOrder.nativeOrder());
            FloatBuffer fb = bufferByte.asFloatBuffer();
            fb.put(arr);
            fb.position(0);
            return fb;
        }
    }
}
