/*
 * Holds the shader attribute and uniform locations for several sphere programs in parallel arrays,
 * all indexed by the same program slot. The constructor sizes every array to programCount, and
 * initLocations fills one slot from a program that is already linked. A slot index must be below
 * programCount, and slots that initLocations has not filled stay 0.
 */
package com.sollazo.mobileobservatorypro.opengl2;

import android.opengl.GLES30;

/**
 * Attribute and uniform locations of the sphere programs, one entry per program index (for
 * example day side and night side), looked up by name once each program is linked.
 */
public class EarthRenderer {
    public final int[] positionLocations;
    public final int[] normalLocations;
    public final int[] texCoordLocations;
    public final int[] colorLocations;
    public final int[] textureLocations;
    public final int[] cloudTextureLocations;
    public final int[] mvLocations;
    public final int[] mvpLocations;
    public final int[] lightPosLocations;
    public final int[] eyePosLocations;

    /**
     * Every array has the same length, so one index selects all the locations of one program.
     */
    public EarthRenderer(int programCount) {
        positionLocations = new int[programCount];
        normalLocations = new int[programCount];
        texCoordLocations = new int[programCount];
        colorLocations = new int[programCount];
        textureLocations = new int[programCount];
        cloudTextureLocations = new int[programCount];
        mvLocations = new int[programCount];
        mvpLocations = new int[programCount];
        lightPosLocations = new int[programCount];
        eyePosLocations = new int[programCount];
    }

    /**
     * Reads the locations of a linked program into slot programIndex.
     */
    public void initLocations(int programIndex, int program) {
        // Attributes use glGetAttribLocation and uniforms use glGetUniformLocation; GL returns -1
        // for a name the program lacks or does not use.
        positionLocations[programIndex] = GLES30.glGetAttribLocation(program, "a_Position");
        normalLocations[programIndex] = GLES30.glGetAttribLocation(program, "a_Normal");
        texCoordLocations[programIndex] = GLES30.glGetAttribLocation(program, "a_TexCoordinate");
        colorLocations[programIndex] = GLES30.glGetUniformLocation(program, "u_Color");
        textureLocations[programIndex] = GLES30.glGetUniformLocation(program, "u_Texture");
        cloudTextureLocations[programIndex] = GLES30.glGetUniformLocation(program, "u_CloudTexture");
        mvLocations[programIndex] = GLES30.glGetUniformLocation(program, "u_MVMatrix");
        mvpLocations[programIndex] = GLES30.glGetUniformLocation(program, "u_MVPMatrix");
        lightPosLocations[programIndex] = GLES30.glGetUniformLocation(program, "u_LightPos");
        eyePosLocations[programIndex] = GLES30.glGetUniformLocation(program, "u_EyePos");
    }
}
