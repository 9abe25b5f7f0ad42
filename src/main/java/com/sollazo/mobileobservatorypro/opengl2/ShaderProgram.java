/*
 * Compiles vertex and fragment shader source supplied by subclass overrides, links them into a GL
 * program, and then draws named shapes held by a SkyViewRenderer. A build gets both sources,
 * compiles them through ShaderUtils, links them via createProgram, caches attribute locations when
 * names are given, and ends with onProgramLinked; the two source getters and onProgramLinked throw
 * unless overridden. For each frame, callers make the program current, set the global blend, cull
 * and depth state, upload uniforms by name through a location cache, compose the matrices in
 * computeMatrices, and draw a shape by binding its vertex array. The program id, the
 * name-to-location map, the matrices, and the sky parameters, renderer and observer set from
 * outside are shared by these methods and must be in place before the methods that read them.
 */
package com.sollazo.mobileobservatorypro.opengl2;

import android.opengl.GLES30;
import android.opengl.Matrix;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;



import com.sollazo.mobileobservatorypro.DatePosition;
import com.sollazo.mobileobservatorypro.astronomy.CelestialMath;
import com.sollazo.mobileobservatorypro.astronomy.Coordinates;
import com.sollazo.mobileobservatorypro.astronomy.SolarSystemBody;
import com.sollazo.mobileobservatorypro.skyviewopengl.SkyViewParameters;
import com.sollazo.mobileobservatorypro.skyviewopengl.SkyViewRenderer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;

/** Helper class to load and link a shader GPU Program from its source code */
@SuppressWarnings("WeakerAccess")
public class ShaderProgram {

    /**
     * Single shared helper instance; the private constructor means code outside ShaderProgram
     * cannot create another, so every build compiles through this object.
     */
    public static final ShaderUtils shaderUtils = new ShaderUtils();

    // ###############################################################################
    // Instance variables
    // ###############################################################################

    // Uniform and attribute locations, cached by name
    private final HashMap<String, Integer> uniformLocations = new HashMap<>();
    /**
     * GL name of the linked program; it stays 0 until buildProgram or buildProgramWithAttributes
     * succeeds, and useProgram and the location lookups read it.
     */
    private int programId;
    /**
     * Source of the values the upload methods send; they dereference it, so setSkyParams must run
     * before any of them.
     */
    private SkyViewParameters skyParams;
    /**
     * Every draw method looks up texture ids, vertex array ids and element counts here by name, so
     * a draw before setShapes fails on the null reference.
     */
    private SkyViewRenderer shapes;
    /**
     * setMatrices replaces the view and projection arrays by reference, so any later change the
     * caller makes to those arrays shows up in the next computeMatrices.
     */
    protected float[] viewMatrix = new float[16];
    /**
     * Subclasses build the model transform with setIdentity and the rotate and translate helpers
     * before calling computeMatrices.
     */
    protected float[] modelMatrix = new float[16];
    /**
     * Output of computeMatrices, projection times model-view, uploaded as u_MVPMatrix.
     */
    protected final float[] mvpMatrix = new float[16];
    /**
     * Product of view and model, kept so it can be uploaded as u_MVMatrix and read back through
     * getModelViewMatrix.
     */
    private final float[] modelViewMatrix = new float[16];
    protected float[] projectionMatrix = new float[16];
    /**
     * 1.0 at full resolution and 0.5 at half resolution; only setHalfResolution changes it.
     */
    protected float scaleFactor = 1.0f;
    private boolean scaled = false;
    /**
     * Date and place that applyPlanetRotation uses for the hour angle; setObserver replaces the
     * reference rather than copying it.
     */
    private DatePosition observer = new DatePosition();

    private final Quaternion rotationQuat = new Quaternion();
    private final Quaternion tiltQuat = new Quaternion();
    private final Quaternion spinQuat = new Quaternion();

    // ###############################################################################
    // Shader and buffer utilities
    // ###############################################################################

    public static final class ShaderUtils {

        /**
         * Private, so instances come only from inside ShaderProgram, which holds the shared
         * shaderUtils.
         */
        private ShaderUtils() {
        }

        // Compile shader object
        private int compileShaderObject(int type, String shaderCode) {
            // glCreateShader returns 0 on failure, which skips compilation and falls through to
            // the exception below.
            int shaderObject = GLES30.glCreateShader(type);
            if (shaderObject != 0) {
                GLES30.glShaderSource(shaderObject, shaderCode);
                GLES30.glCompileShader(shaderObject);

                final int[] compileStatus = new int[1];
                // glCompileShader reports nothing by itself; the status has to be queried, and 0
                // means the compile failed.
                GLES30.glGetShaderiv(shaderObject, GLES30.GL_COMPILE_STATUS, compileStatus, 0);
                if (compileStatus[0] == 0)
                // If compilation failed, delete the shader.
                {
                    // The info log is read before glDeleteShader, because deleting the object
                    // discards the log.
                    Log.e("ShaderHelper", "Error compiling shader: "
                            + GLES30.glGetShaderInfoLog(shaderObject));
                    GLES30.glDeleteShader(shaderObject);
                    shaderObject = 0;
                }
            }

            // A failed create and a failed compile both end here with shaderObject at 0, so a
            // caller gets either a usable shader id or an exception, never 0.
            if (shaderObject == 0) {
                throw new RuntimeException("Error creating shader.");
            }
            return shaderObject;
        }

        // Multiply Matrix with Vector
        // Do not reverse the parameters. P*V will not equal V*P
        @SuppressWarnings("unused")
        public void multiplyMatrixVector(float[] outVector, float[] inProjectionMatrix, float[] inVector) {
            // Computes outVector = inProjectionMatrix times inVector, with the matrix read as 4x4
            // column-major and both vectors read as four floats starting at index 0.
            Matrix.multiplyMV(outVector, 0, inProjectionMatrix, 0, inVector, 0);
        }

        // Convert FloatArray List<Float> to FloatBuffer
        public FloatBuffer listToFloatBuffer(List<Float> arr) {
            // Four bytes per float, in a direct buffer because GL reads vertex data from Java
            // through direct buffers; an empty list gives a zero-capacity buffer.
            ByteBuffer bb = ByteBuffer.allocateDirect(4 * arr.size());
            // Native byte order matches what the driver reads; the default big-endian order would
            // scramble the floats on little-endian devices.
            bb.order(ByteOrder.nativeOrder());
            FloatBuffer fb = bb.asFloatBuffer();
            fb.put(CollectionsKt.toFloatArray(arr));
            ((Buffer) fb).position(0);
            // The put moved the position to the end and the line above set it back to 0, so a GL
            // read starts at the first float.
            return fb;
        }

        // Convert FloatArray float[] to FloatBuffer
        public FloatBuffer arrayToFloatBuffer(float[] arr) {
            // Same layout as listToFloatBuffer: four bytes per float, direct and in native order,
            // so a 12-float array gives a 48-byte buffer returned at position 0.
            ByteBuffer bb = ByteBuffer.allocateDirect(4 * arr.length);
            bb.order(ByteOrder.nativeOrder());
            FloatBuffer fb = bb.asFloatBuffer();
            fb.put(arr);
            ((Buffer) fb).position(0);
            return fb;
        }

    }

    // ###############################################################################
    // Shader organization
    // ###############################################################################

    // Link the compiled shaders into a program
    // If linking fails, an exception is thrown
    // ###################################################################################
    // The order of the attributes names must be the same as the order the program expects
    // ###################################################################################
    private int linkProgram(int vShader, int fShader, String[] attributes) {
        // glCreateProgram returns 0 on failure, which skips all setup and reaches the exception at
        // the end.
        int program = GLES30.glCreateProgram();
        if (program != 0) {
            // Bind the vertex shader to the program.
            GLES30.glAttachShader(program, vShader);
            // Bind the fragment shader to the program.
            GLES30.glAttachShader(program, fShader);

            // Bind attributes
            if (attributes != null) {
                // Attribute i is bound to location i, so a two-name array maps its first name to 0
                // and its second to 1; this order has to match the vertex layout the shapes'
                // vertex arrays use.
                final int size = attributes.length;
                for (int i = 0; i < size; i++) {
                    GLES30.glBindAttribLocation(program, i, attributes[i]);
                }
            }

            // This hook runs after the shaders are attached and the attributes bound but before
            // glLinkProgram, so a subclass can set anything that only takes effect at link time.
            onProgramCreated(program);

            // The attribute bindings made above take effect here; a binding made after this call
            // would not affect this link.
            GLES30.glLinkProgram(program);

            // Get the link status.
            final int[] linkStatus = new int[1];
            // As with compilation, a failed link shows only through GL_LINK_STATUS.
            GLES30.glGetProgramiv(program, GLES30.GL_LINK_STATUS, linkStatus, 0);

            // If the link failed, delete the program.
            if (linkStatus[0] == 0) {
                // The log is read before glDeleteProgram discards the program.
                Log.e("ShaderHelper", "Error compiling program: " + GLES30.glGetProgramInfoLog(program));
                GLES30.glDeleteProgram(program);
                program = 0;
            }
        }

        // A failed create and a failed link both arrive here as 0 and throw, so a returned id is
        // always nonzero.
        if (program == 0) {
            throw new RuntimeException("Error creating program.");
        }
        return program;
    }

    /**
     * Throws NullPointerException unless a subclass overrides it; both build methods call it
     * first, so every concrete program must return its fragment source here.
     */
    public String getFragmentShaderSource(){
        throw null;
    };

    /**
     * Empty by default; linkProgram calls it between attribute binding and linking.
     */
    protected void onProgramCreated(final int program) {
    }

    /**
     * Same rule as getFragmentShaderSource: the default throws, so subclasses return their vertex
     * source here.
     */
    public String getVertexShaderSource(){
        throw null;
    };


    /**
     * Compiles both shaders, links them with the attributes bound to locations 0 to n-1 in array
     * order, then caches each attribute's location under its name before onProgramLinked runs. It
     * needs a current GL context on the calling thread, and a compile or link failure throws
     * RuntimeException.
     */
    public final void buildProgramWithAttributes(
            @NonNull
            String[] attributes
    ){
        String vertexSource = getVertexShaderSource();
        String fragmentSource = getFragmentShaderSource();

        // The vertex shader is compiled first, so if it fails the fragment shader is never
        // compiled.
        int vShader = shaderUtils.compileShaderObject(GLES30.GL_VERTEX_SHADER, vertexSource);
        int fShader = shaderUtils.compileShaderObject(GLES30.GL_FRAGMENT_SHADER, fragmentSource);
        // Linking goes through the overridable createProgram, which by default calls linkProgram.
        programId = createProgram(vShader, fShader, attributes);

        // Queried after the link, these lookups return the bound indices, so the cache holds 0, 1,
        // 2 and so on in array order.
        for(String a: attributes) {
            cacheAttribLocation(a);
        }
        // The default onProgramLinked throws NullPointerException, so subclasses must override
        // this hook.
        onProgramLinked(programId);
    }


    /**
     * Same sequence as buildProgramWithAttributes but with null attributes, so the linker assigns
     * the attribute locations and none are cached.
     */
    public final void buildProgram() {
        String vertexSource = getVertexShaderSource();
        String fragmentSource = getFragmentShaderSource();

        int vShader = shaderUtils.compileShaderObject(GLES30.GL_VERTEX_SHADER, vertexSource);
        int fShader = shaderUtils.compileShaderObject(GLES30.GL_FRAGMENT_SHADER, fragmentSource);
        programId = createProgram(vShader, fShader, null);
        onProgramLinked(programId);
    }

    /**
     * Receives the new id after a successful link; the default throws, so either build method
     * needs an override in place.
     */
    protected void onProgramLinked(
            int programId
    ) {
        throw null;
    }

    /**
     * Public, overridable step between compilation and linking; the base version only delegates to
     * linkProgram.
     */
    public int createProgram(
            int vertexShader,
            int fragmentShader,
            String[] attributes
    ) {
        return linkProgram(vertexShader, fragmentShader, attributes);
    }

    // ####################################################################################
    // ****************************************** TEXTURE ***********************************
    // ####################################################################################

    // #####################################################################################
    // Bind TEXTURE0
    // #####################################################################################
    public final void bindTextureUnit0(int texture) {
        // Unit 0 is selected before the bind so the texture attaches to unit 0 and not to
        // whichever unit was last active.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture);
        // Sets the uniform at location 0 of the current program to unit 0, so useProgram must have
        // been called for this program first.
        GLES30.glUniform1i(0, 0);
    }

    // #####################################################################################
    // Bind TEXTURE1
    // #####################################################################################
    public final void bindNormalsTexture(int texture) {
        // The normals texture goes to unit 1 so it can be used alongside the color texture on unit
        // 0.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture);
        // Points the uniform at location 1 to unit 1; like the unit 0 call, this writes to the
        // program currently in use.
        GLES30.glUniform1i(1, 1);
    }

    // ####################################################################################
    // ********************************** BLEND, CULL and DEPTH **************************
    // ####################################################################################


    // #####################################################################################
    // Enable Cull Face
    // #####################################################################################
    public final void enableCullFace() {
        // GL capability switches are global context state, so culling stays on for later programs
        // until disableCullFace or disableRenderStates runs.
        GLES30.glEnable(GLES30.GL_CULL_FACE);
    }

    // #####################################################################################
    // Enable Depth Test
    // #####################################################################################

    public final void enableDepthTest() {
        // Stays enabled across draws and programs until disableDepthTest or disableRenderStates
        // runs.
        GLES30.glEnable(GLES30.GL_DEPTH_TEST);
    }

    // #####################################################################################
    // Enable GL_BLEND
    // #####################################################################################

    // Src.rgb + Dst.rgb * (1 - Src.a)   ONE, ONE_MINUS_SRC_ALPHA
    public final void enableAlphaBlend() {
        // GL_ONE for the source suits colors already multiplied by alpha: a fully transparent
        // source leaves the destination unchanged, and alpha 1 replaces it.
        GLES30.glEnable(GLES30.GL_BLEND);
        GLES30.glBlendFunc(GLES30.GL_ONE, GLES30.GL_ONE_MINUS_SRC_ALPHA);
    }

    // ####################################################################################
    // ********************************** SKY, SUN and MOON uniforms **************************
    // ####################################################################################

    // #####################################################################################
    // uploadSkyUniforms
    // #####################################################################################
    public final void uploadSkyUniforms() {
        // getSkyParams is nullable but is dereferenced here, so setSkyParams must have been
        // called; the double time rate is narrowed to float.
        setUniformFloat(
                "exposureTime",
                (float)getSkyParams().getTimeRate()
        );
        // setUniformVec4 reads the first four elements of the array it is given.
        setUniformVec4(
                "skyColor",
                getSkyParams().getRotationQuat()
        );
    }

    // #####################################################################################
    // uploadSunMoonUniforms
    // #####################################################################################

    public final void uploadSunMoonUniforms() {
        // setUniformDouble narrows each value from double to float, and all six lookups need
        // skyParams to be set.
        setUniformDouble(
                "sunIntensity",
                getSkyParams().getLatitudeRadius()
        );
        setUniformDouble(
                "moonIntensity",
                getSkyParams().getMagnitudeFlux()
        );
        setUniformDouble(
                "u_azSun",
                getSkyParams().getRightAscension()
        );
        setUniformDouble(
                "u_altSun",
                getSkyParams().getDeclinationCenter()
        );
        setUniformDouble(
                "u_azMoon",
                getSkyParams().getAzimuthCenter()
        );
        setUniformDouble(
                "u_altMoon",
                getSkyParams().getAltitudeCenter()
        );
    }

    // #####################################################################################
    // Upload Center Offset
    // #####################################################################################
    public final void uploadCenterOffset() {
        // Sends the first two floats of the center offset as a vec2.
        setUniformVec2(
                "u_centerOffset",
                getSkyParams().getCenterOffset()
        );
    }

    // #####################################################################################
    // Enable SRC_ALPHA Blend
    // #####################################################################################

    // Src.rgb * Src.a + Dst.rgb * (1 - Src.a)   SRC_ALPHA, ONE_MINUS_SRC_ALPHA
    public final void enableSrcAlphaBlend() {
        // Suits colors not multiplied by alpha: a source alpha of 0.25 contributes a quarter of
        // its color and keeps three quarters of the destination.
        GLES30.glEnable(GLES30.GL_BLEND);
        GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA);
    }

    // Src.rgb * Dst.a + Dst.rgb * (1 - Src.a)   DST_ALPHA, ONE_MINUS_SRC_ALPHA
    @SuppressWarnings("unused")
    public final void enableOneMinusAlphaBlend() {
        // The source weight comes from the alpha already in the framebuffer, so the source shows
        // only where that alpha is nonzero.
        GLES30.glEnable(GLES30.GL_BLEND);
        GLES30.glBlendFunc(GLES30.GL_DST_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA);
    }

    // Src.rgb*Src.a + Dst.rgb*Dst.a    SRC_ALPHA, DST_ALPHA
    @SuppressWarnings("unused")
    public final void enableAdditiveAlphaBlend() {
        GLES30.glEnable(GLES30.GL_BLEND);
        // The destination keeps a weight from its own alpha, so sums above 1 are clamped on
        // normalized framebuffers.
        GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_DST_ALPHA);
    }

    // Src + Dst   ONE, ONE
    @SuppressWarnings("unused")
    public final void enableAdditiveBlend() {
        GLES30.glEnable(GLES30.GL_BLEND);
        // Colors are summed, so overlaps can only brighten; 0.6 plus 0.6 clamps to 1.0 on
        // normalized framebuffers.
        GLES30.glBlendFunc(GLES30.GL_ONE, GLES30.GL_ONE);
    }

    // Src Dst    DST_COLOR, ZERO
    // these multiply the incoming object’s color with the existing color stored in the frame buffer
    @SuppressWarnings("unused")
    public final void enableMultiplyBlend() {
        GLES30.glEnable(GLES30.GL_BLEND);
        // The result is source times destination, so 0.5 times 0.8 gives 0.4; this blend can only
        // darken.
        GLES30.glBlendFunc(GLES30.GL_DST_COLOR, GLES30.GL_ZERO);
    }

    // ####################################################################################
    // ********************************** ROTATIONS *****************************************
    // ####################################################################################

    // #####################################################################################
    // Apply the rotation described by a quaternion
    // #####################################################################################

    public final void applyQuaternionRotation(Quaternion quaternion, float[] mModelMatrix) {
        // The vector part is used as the axis and 2*acos(w) as the angle: w = 0.7071 gives 0.7854
        // rad, doubled to 1.5708 rad, about 90 degrees. acos needs w in [-1, 1], so the quaternion
        // is taken as unit length.
        final float qx = quaternion.getX();
        final float qy = quaternion.getY();
        final float qz = quaternion.getZ();
        // Rotation angle in degrees taken from the scalar part
        final float r2Degrees = (float) (2.0F * Math.acos(quaternion.getW()) * 57.295776F);

        // A zero vector part, as in the identity (0, 0, 0, 1), gives no axis to rotate about, so
        // the matrix is left unchanged.
        if (qx != 0.0f || qy != 0.0f || qz != 0.0f) {
            // A zero angle would also change nothing, so rotateM is called only when both the axis
            // and the angle are nonzero.
            if (r2Degrees != 0.0f) { // apply non-trivial rotation
                // rotateM multiplies on the right, so this rotation acts on vertices before any
                // transform already in the matrix.
                Matrix.rotateM(mModelMatrix, 0, r2Degrees, qx, qy, qz);
            }
        }
    }

    // #####################################################################################
    // Apply planet rotation
    // #####################################################################################
    public final void applyPlanetRotation(float[] mModelMatrix, SolarSystemBody solarSystemObject,
            Coordinates coordTopocentricEquatorialPlanet, Coordinates coordRotAxisRADec) {

        // The hour angle from the observer and the body's right ascension is scaled by the
        // degrees-per-radian factor, and the axis right ascension is then subtracted as degrees;
        // the default observer is used unless setObserver ran.
        float hourAngle = (float) (CelestialMath.getHourAngle(observer, coordTopocentricEquatorialPlanet.getRightAscension())
                * 57.295776F - coordRotAxisRADec.getRightAscension());
        // The z rotation is the body's rotation angle turned from radians into degrees plus the
        // hour-angle term; 0.5 rad plus 10 degrees gives about 38.65 degrees.
        Matrix.rotateM(mModelMatrix, 0, (float) Math.toDegrees(solarSystemObject.getRotationAngle()) + hourAngle,
                0.0f, 0.0f, 1.0f);
    }

    // #####################################################################################
    // Rotation about the z axis by the object's rotation angle plus an offset
    // #####################################################################################
    //
    public final void applySolarRotation(float[] mModelMatrix, SolarSystemBody solarSystemObject,
            @SuppressWarnings("unused") Coordinates coordTopocentricEquatorialPlanet,
            @SuppressWarnings("unused") Coordinates coordRotAxisRADec, float axialTilt) {
        // Only the body's rotation angle and axialTilt are used, and axialTilt is added as
        // degrees; a rotation angle of pi/2 with axialTilt 7.25 gives 97.25 degrees about z. The
        // two coordinate arguments are ignored.
        Matrix.rotateM(mModelMatrix, 0, (float) Math.toDegrees(solarSystemObject.getRotationAngle()) + axialTilt,
                0.0f, 0.0f, 1.0f);
    }

    // #####################################################################################
    // Rotation and tilt towards the rotation axis
    // #####################################################################################

    @SuppressWarnings("unused")
    public final void applyEquatorialRotation(float[] mModelMatrix, Coordinates coordRotAxisRADec) {
        // Because of right-hand multiplication, the x tilt below acts on vertices first and this z
        // turn second: the model's z axis tilts by 90 minus the declination and then turns by the
        // right ascension plus 90, both used as degrees. A declination of 90 gives no tilt.
        Matrix.rotateM(mModelMatrix, 0, (float) coordRotAxisRADec.getRightAscension() + 90,
                0.0f, 0.0f, 1.0f);

        //Tilt
        Matrix.rotateM(mModelMatrix, 0, (float) (90 - coordRotAxisRADec.getDeclination()),
                1.0f, 0.0f, 0.0f);
    }

    // #####################################################################################
    // Translation to the given position
    // #####################################################################################
    @SuppressWarnings("unused")
    public final void applyTranslation(float[] mModelMatrix, float[] coordPlanet) {
        // coordPlanet needs at least three elements, read as x, y and z; the translation is
        // composed on the right like the rotations.
        Matrix.translateM(mModelMatrix, 0, coordPlanet[0], coordPlanet[1], coordPlanet[2]);
    }

    // ####################################################################################
    // ********************************** SET UNIFORM **************************************
    // ####################################################################################

    // Cache
    // Locations are looked up once per name and kept in uniformLocations.
    protected final void cacheUniformLocation(@NonNull String varName) {
        // glGetUniformLocation runs once per name. A name the linked program lacks is stored as
        // -1, and GL ignores uniform calls at location -1, so a misspelled name uploads nothing
        // and raises no error.
        if (!uniformLocations.containsKey(varName)) {
            // Uses the current programId, so this has to follow a successful build.
            final int uniformLocation = GLES30.glGetUniformLocation(programId, varName);
            uniformLocations.put(varName, uniformLocation);
        }
    }

    protected final void cacheAttribLocation(@NonNull String varName) {
        // Attribute locations go into the same map as uniform locations, so once either method has
        // cached a name, the other does not query that name again.
        if (!uniformLocations.containsKey(varName)) {
            final int attribLocation = GLES30.glGetAttribLocation(programId, varName);
            uniformLocations.put(varName, attribLocation);
        }
    }

    // #####################################################################################
    // Set float as an uniform
    // #####################################################################################
    public final void setUniformFloat(
            @NonNull String varName,
            float value
    ) {
        cacheUniformLocation(varName);
        // The value goes to whichever program is current, so useProgram has to come before every
        // setUniform call.
        GLES30.glUniform1f(uniformLocations.get(varName), value);
    }

    // #####################################################################################
    // Set double as an uniform
    // #####################################################################################
    public final void setUniformDouble(
            @NonNull String varName,
            double value
    ) {
        cacheUniformLocation(varName);
        // The double is narrowed to float before upload, so digits beyond float precision are
        // lost.
        GLES30.glUniform1f(uniformLocations.get(varName),(float)value);
    }

    // #####################################################################################
    // Set Float array as an uniform
    // #####################################################################################
    public final void setUniformFloatArray(
            @NonNull String varName,
            @NonNull float[] array,
            int size
    ) {
        cacheUniformLocation(varName);
        // size picks the vector width, and the element count is array.length divided by size: 12
        // floats with size 3 upload four vec3 values, and any remainder is ignored. A size other
        // than 2, 3 or 4 uploads nothing.
        switch (size) {
            case 2:
                GLES30.glUniform2fv(uniformLocations.get(varName), array.length / 2, array, 0);
                break;
            case 3:
                GLES30.glUniform3fv(uniformLocations.get(varName), array.length / 3, array, 0);
                break;
            case 4:
                GLES30.glUniform4fv(uniformLocations.get(varName), array.length / 4, array, 0);
                break;
        }
    }

    // #####################################################################################
    // Set int variable as an uniform
    // #####################################################################################
    public final void setUniformInt(
            @NonNull String varName,
            int value
    ) {
        cacheUniformLocation(varName);
        // Also serves sampler uniforms, where the value is a texture unit index.
        GLES30.glUniform1i(uniformLocations.get(varName), value);
    }

    // #####################################################################################
    // Set vec2 as an uniform
    // #####################################################################################
    public final void setUniformVec2(
            @NonNull String varName,
            @NonNull float[] values
    ) {
        cacheUniformLocation(varName);
        // Reads only values[0] and values[1]; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        GLES30.glUniform2f(uniformLocations.get(varName), values[0], values[1]);
    }

    // #####################################################################################
    // Set vec3 as an uniform
    // #####################################################################################
    public final void setUniformVec3(
            @NonNull String varName,
            @NonNull float[] values
    ) {
        cacheUniformLocation(varName);
        // Reads the first three elements as x, y and z.
        GLES30.glUniform3f(uniformLocations.get(varName), values[0], values[1], values[2]);
    }

    // #####################################################################################
    // Set vec4 as an uniform
    // #####################################################################################
    public final void setUniformVec4(
            @NonNull String varName,
            @NonNull float[] values) {
        cacheUniformLocation(varName);
        GLES30.glUniform4f(uniformLocations.get(varName), values[0], values[1], values[2], values[3]);
    }

    // #####################################################################################
    // Set matrix 4D as an uniform
    // #####################################################################################

    public final void setUniformMatrix4(
            @NonNull String varName,
            @NonNull float[] matrix
    ) {
        cacheUniformLocation(varName);
        // Count 1 and transpose false, so the 16 floats must already be column-major, the layout
        // android.opengl.Matrix produces.
        GLES30.glUniformMatrix4fv(uniformLocations.get(varName), 1, false, matrix, 0);
    }

    public final void setUniformMatrix4Array(
            @NonNull String varName,
            int count,
            @NonNull float[] matrixArray
    ) {
        cacheUniformLocation(varName);
        // count matrices are read one after another from index 0, so matrixArray needs at least 16
        // times count floats; three matrices need 48.
        GLES30.glUniformMatrix4fv(uniformLocations.get(varName), count, false, matrixArray, 0);
    }

    // ####################################################################################
    // ********************************** DRAW **************************************
    // drawTexturedTriangleStrip
    // drawTexturedTriangles
    // drawTexturedPoints
    // ####################################################################################

    // #####################################################################################
    // DrawTriangles with texture
    // #####################################################################################
    public final void drawTexturedTriangles(
            @NonNull String textureName,
            @NonNull String shapeName
    ) {
        // Looks up the texture by name, binds it to unit 0, then draws all of the shape's vertices
        // as separate triangles.
        int texture = shapes.getTextureId(textureName);
        bindTextureUnit0(texture);
        drawTriangles(shapeName);
    }

    /**
     * drawTexturedTrianglesCount
     */
    public final void drawTexturedTrianglesCount(
            @NonNull String textureName,
            @NonNull String shapeName,
            final int count
    ) {
        // Same as drawTexturedTriangles but draws only the first count vertices, so a count of 6
        // draws two triangles.
        int texture = shapes.getTextureId(textureName);
        bindTextureUnit0(texture);
        drawTrianglesCount(shapeName, count);
    }

    // #####################################################################################
    // DrawPoints with texture
    // #####################################################################################
    public final void drawTexturedPoints(
            @NonNull String textureName,
            @NonNull String shapeName
    ) {
        // Binds the texture to unit 0, then draws every vertex of the shape as a point.
        int texture = shapes.getTextureId(textureName);
        bindTextureUnit0(texture);
        drawPoints(shapeName);
    }


    //***************************************
    //***************************************
    //***************************************
    ////drawTexturedPoints with count
    //***************************************
    //***************************************

    public final void drawTexturedPointsCount(
            @NonNull String textureName,
            @NonNull String shapeName,
            final int count
    ) {
        // Draws only the first count points of the shape.
        int texture = shapes.getTextureId(textureName);
        bindTextureUnit0(texture);
        drawPointsCount(shapeName, count);
    }

    //***************************************
    //***************************************
    //***************************************
    ////TRIANGLE_STRIP
    //***************************************
    //***************************************

    // #####################################################################################
    // DrawTriangleStrip with texture
    // #####################################################################################

    public final void drawTexturedTriangleStrip(
            @NonNull String textureName,
            @NonNull String shapeName
    ) {
        // Binds the texture to unit 0, then draws the whole shape as a single triangle strip.
        int texture = shapes.getTextureId(textureName);
        bindTextureUnit0(texture);
        drawTriangleStrip(shapeName);
    }

    // #####################################################################################
    // DrawTriangleStrip with texture and normals
    // #####################################################################################
    @SuppressWarnings("unused")
    public final void drawTexturedWithNormals(
            @NonNull String textureName,
            @NonNull String normalsName,
            @NonNull String shapeName
    ) {
        // The color texture goes to unit 0 and the normals texture below goes to unit 1, before
        // one strip draw.
        int texture = shapes.getTextureId(textureName);
        bindTextureUnit0(texture);

        int normals = shapes.getTextureId(normalsName);
        bindNormalsTexture(normals);

        drawTriangleStrip(shapeName);
    }

    public final void drawShapeWithTexture(
            int texture,
            @NonNull String shapeName
    ) {
        // Takes a GL texture id directly instead of a name, so the renderer's texture lookup is
        // skipped.
        bindTextureUnit0(texture);
        drawTriangleStrip(shapeName);
    }

    public final void drawTexturedPointsRange(
            String textureName,
            String shapeName,
            final int offset,
            final int count
    ) {
        // Draws count points starting at vertex offset; offset 100 and count 50 draw vertices 100
        // to 149.
        int texture = shapes.getTextureId(textureName);
        bindTextureUnit0(texture);
        drawPointsRange(shapeName, offset, count);
    }

    public final void drawTexturedTriangleStripRange(
            String textureName,
            String shapeName,
            final int offset,
            final int count) {
        // Draws a sub-range of the shape's vertices as its own triangle strip.
        int texture = shapes.getTextureId(textureName);
        bindTextureUnit0(texture);
        drawTriangleStripRange(shapeName, offset, count);
    }

    // ####################################################################################
    // ********************************** DRAW TRIANGLE STRIP **************************************
    // drawTriangleStrip
    // ####################################################################################

    // #####################################################################################
    // DrawTriangleStrip
    // #####################################################################################
    public final void drawTriangleStrip(@NonNull String name) {
        // Binding the shape's vertex array restores its buffers and attribute layout in one call.
        GLES30.glBindVertexArray(shapes.getVaoId(name));
        // The vertex count comes from the renderer, so the whole shape is drawn; a strip of n
        // vertices gives n minus 2 triangles.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, shapes.getElementCount(name));
        // Unbinding afterwards keeps later buffer or attribute calls from changing this shape's
        // vertex array.
        GLES30.glBindVertexArray(0);
    }

    // #####################################################################################
    // DrawTriangleStripRange
    // #####################################################################################
    public final void drawTriangleStripRange(
            @NonNull String name,
            final int offset,
            final int count
    ) {
        GLES30.glBindVertexArray(shapes.getVaoId(name));
        // The strip starts at vertex offset, so the range forms its own strip: offset 4 and count
        // 4 give two triangles from vertices 4 to 7.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, offset, count);
        GLES30.glBindVertexArray(0);
    }

    //***************************************
    //***************************************
    //***************************************
    ////TRIANGLES
    //***************************************
    //***************************************

    // #####################################################################################
    // DrawTriangles
    // #####################################################################################

    public final void drawTriangles(@NonNull String name) {
        GLES30.glBindVertexArray(shapes.getVaoId(name));
        // With GL_TRIANGLES each three consecutive vertices form one triangle, so an element count
        // of 9 draws three triangles.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 0, shapes.getElementCount(name));
        GLES30.glBindVertexArray(0);
    }

    // #####################################################################################
    // DrawTrianglesCount
    // #####################################################################################
    public final void drawTrianglesCount(
            @NonNull String name,
            int count
    ) {
        GLES30.glBindVertexArray(shapes.getVaoId(name));
        // count is meant to be a multiple of three; GL skips any vertices after the last full
        // triangle.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 0, count);
        GLES30.glBindVertexArray(0);
    }

    //***************************************
    //***************************************
    //***************************************
    ////DRAW POINTS
    //***************************************
    //***************************************

    // #####################################################################################
    // DrawPoints
    // #####################################################################################
    public final void drawPoints(@NonNull String name) {
        GLES30.glBindVertexArray(shapes.getVaoId(name));
        // Each vertex becomes one point, and its size comes from gl_PointSize in the vertex
        // shader.
        GLES30.glDrawArrays(GLES30.GL_POINTS, 0, shapes.getElementCount(name));
        GLES30.glBindVertexArray(0);
    }

    // #####################################################################################
    // DrawPointsCount
    // #####################################################################################
    public final void drawPointsCount(
            @NonNull String name,
            int count
    ) {
        GLES30.glBindVertexArray(shapes.getVaoId(name));
        // Only the first count vertices are drawn as points.
        GLES30.glDrawArrays(GLES30.GL_POINTS, 0, count);
        GLES30.glBindVertexArray(0);
    }

    //***************************************
    //***************************************
    //***************************************
    ////DRAW POINTS
    //***************************************
    //***************************************

    // #####################################################################################
    // DrawPointsRange
    // #####################################################################################
    public final void drawPointsRange(
            @NonNull String name,
            final int offset,
            int count
    ) {
        GLES30.glBindVertexArray(shapes.getVaoId(name));
        // Points from vertex offset to offset plus count minus 1 are drawn.
        GLES30.glDrawArrays(GLES30.GL_POINTS, offset, count);
        GLES30.glBindVertexArray(0);
    }

    // #####################################################################################
    // DrawLines
    // #####################################################################################
    public final void drawLines(@NonNull String shapeName) {
        GLES30.glBindVertexArray(shapes.getVaoId(shapeName));
        // GL_LINES pairs the vertices, so 10 vertices draw five separate segments.
        GLES30.glDrawArrays(GLES30.GL_LINES, 0, shapes.getElementCount(shapeName));
        GLES30.glBindVertexArray(0);
    }

    // #####################################################################################
    // DrawLinesRange
    // #####################################################################################
    public final void drawLinesRange(
            @NonNull String shapeName,
            final int offset,
            int count
    ) {
        GLES30.glBindVertexArray(shapes.getVaoId(shapeName));
        // An even offset keeps the vertex pairs aligned: offset 2 with count 4 draws the second
        // and third segments.
        GLES30.glDrawArrays(GLES30.GL_LINES, offset, count);
        GLES30.glBindVertexArray(0);
    }

    // #####################################################################################
    // Set ortho projection Matrix
    // #####################################################################################
    public final void setOrthoProjection(
            @NonNull float[] mProjectionMatrix,
            float scale,
            float aspectRatio,
            float viewNear,
            float viewFar
    ) {
        // The horizontal extent is plus or minus scale and the vertical extent is that divided by
        // aspectRatio, so scale 2 with aspect 2 gives x from -2 to 2 and y from -1 to 1;
        // aspectRatio must be nonzero.
        Matrix.orthoM(mProjectionMatrix, 0,
                -scale, scale,
                -scale / aspectRatio, scale / aspectRatio,
                viewNear, viewFar);
    }

    // #####################################################################################
    // Set identity to modelMatrix
    // #####################################################################################

    public final void setIdentity(
            @NonNull float[] mModelMatrix
    ) {
        // Resets the matrix before new rotations and translations are composed, since each of them
        // multiplies onto what is already there.
        Matrix.setIdentityM(mModelMatrix, 0);
    }

    // #####################################################################################
    // Multiply matrices outMatrix = inMatrix1 * inMatrix2
    // #####################################################################################
    public final void multiplyMatrices(
            @NonNull float[] outMatrix,
            @NonNull float[] inMatrix1,
            @NonNull float[] inMatrix2
    ) {
        // Order matters: the result applies inMatrix2 to a vector first and inMatrix1 second.
        Matrix.multiplyMM(outMatrix, 0, inMatrix1, 0, inMatrix2, 0);
    }

    // #####################################################################################
    // setLookAtM(float[] rm, int rmOffset,
    // float eyeX, float eyeY, float eyeZ,
    // float centerX, float centerY, float centerZ,
    // float upX, float upY, float upZ)
    // #####################################################################################
    public final void setLookAtMatrix(
            @NonNull float[] mViewMatrix,
            float[] eyeCoord,
            float[] targetCoord
    ) {
        // The up vector is fixed to +z, so the direction from eye to target must not be parallel
        // to z, or the view basis degenerates.
        Matrix.setLookAtM(mViewMatrix, 0,
                eyeCoord[0], eyeCoord[1], eyeCoord[2],
                targetCoord[0], targetCoord[1], targetCoord[2],
                0f, 0.0f, 1.0f);
    }

    // #####################################################################################
    // Set line width
    // #####################################################################################
    public final void setLineWidth(float width) {
        // GL clamps the width to the range the device supports.
        GLES30.glLineWidth(width);
    }

    // #####################################################################################
    // useProgram
    // #####################################################################################
    public final void useProgram() {
        // Makes this program current for the uniform setters, texture binds and draws that follow;
        // while programId is 0, no program is current.
        GLES30.glUseProgram(programId);
    }

    /**
     * Composes the model-view and model-view-projection matrices from the current view, model and
     * projection arrays and uploads both. Call it after setMatrices and after building
     * modelMatrix, with this program in use.
     */
    public final void computeMatrices(){
        // Model-view matrix = view * model
        multiplyMatrices(modelViewMatrix, viewMatrix, modelMatrix);

        // Model-view-projection matrix = projection * model-view
        multiplyMatrices(mvpMatrix, projectionMatrix, modelViewMatrix);

        // The names u_MVMatrix and u_MVPMatrix must match the shader; if either is missing, its
        // cached -1 location makes that upload do nothing.
        setUniformMatrix4("u_MVMatrix", modelViewMatrix);
        setUniformMatrix4("u_MVPMatrix", mvpMatrix);

    }

    // #################################################################################
    // disables
    // #################################################################################


    // #####################################################################################
    // Disable Cull Face
    // #####################################################################################
    public final void disableCullFace() {
        // Turns off the state enableCullFace set; otherwise culling stays on for every later draw.
        GLES30.glDisable(GLES30.GL_CULL_FACE);
    }

    // #####################################################################################
    // Disable Alpha Blend
    // #####################################################################################
    public final void disableAlphaBlend() {
        // Turns off blending only; the blend function set by the enable methods is kept for the
        // next time blending is enabled.
        GLES30.glDisable(GLES30.GL_BLEND);
    }

    // #####################################################################################
    // Disable Depth test
    // #####################################################################################
    public final void disableDepthTest() {
        // Turns off the state enableDepthTest set for the whole context.
        GLES30.glDisable(GLES30.GL_DEPTH_TEST);
    }


    // #####################################################################################
    // Disable all render states
    // #####################################################################################
    public final void disableRenderStates() {
        // Turns off all three capabilities the enable methods switch on, leaving the blend
        // function as it was last set.
        GLES30.glDisable(GLES30.GL_CULL_FACE);
        GLES30.glDisable(GLES30.GL_BLEND);
        GLES30.glDisable(GLES30.GL_DEPTH_TEST);
    }

    // Half resolution halves the scale factor
    protected void setHalfResolution(boolean halfResolution) {
        // scaled keeps the flag beside the factor: true gives a scaleFactor of 0.5, false gives
        // 1.0.
        scaled = halfResolution;
        scaleFactor = halfResolution ? 0.5f : 1.0f;
    }

    @Nullable
    public SkyViewParameters getSkyParams() {
        // Null until setSkyParams has run.
        return skyParams;
    }

    public void setSkyParams(SkyViewParameters skyParams) {
        this.skyParams = skyParams;
    }

    public final DatePosition getObserver() {
        return observer;
    }

    public final void setObserver(DatePosition dp) {
        observer = dp;
    }

    @Nullable
    public final SkyViewRenderer getShapes() {
        return shapes;
    }

    /**
     * Accepts null, but every draw method dereferences the renderer, so one has to be set before
     * drawing.
     */
    public final void setShapes(@Nullable SkyViewRenderer shapes) {
        this.shapes = shapes;
    }

    /**
     * Stores the caller's arrays themselves, not copies.
     */
    public void setMatrices(
            float [] viewMatrix,
            float[] mProjectionMatrix
    ){
        this.viewMatrix = viewMatrix;
        this.projectionMatrix = mProjectionMatrix;
    }

    /**
     * Returns the internal array itself, whose contents each computeMatrices call refreshes.
     */
    protected final float[] getModelViewMatrix() {
        return modelViewMatrix;
    }

    /**
     * Zero until a build succeeds.
     */
    public final int getProgramId() {
        return programId;
    }

}
