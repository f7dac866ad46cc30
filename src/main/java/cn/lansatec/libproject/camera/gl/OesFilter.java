/*
 * Compiles a two-shader GL program that samples an external OES texture and draws it over the full
 * viewport, placing the quad's vertices through a caller-supplied 4x4 matrix. create() builds the
 * program and caches the attribute and uniform locations. setTextureId and setCoordMatrix only
 * store values, and each draw() binds them before drawing a four-vertex triangle strip. Every call
 * touches GL state, so all of them belong on the thread that owns the context, and create() must
 * run before the first draw().
 */
package cn.lansatec.libproject.camera.gl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws an external OES texture (the camera's SurfaceTexture) over the whole viewport. The
 * coordinate matrix turns or flips the picture. create() must run on the GL thread with a
 * current context.
 */
public class OesFilter {
    /**
     * The matrix multiplies the vertex position, not the texture coordinate, so it turns or flips
     * the quad on screen while each corner keeps its texture coordinate.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aCoord;\n" +
            "uniform mat4 uCoordMatrix;\n" +
            "varying vec2 vCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uCoordMatrix * aPosition;\n" +
            "    vCoord = aCoord;\n" +
            "}\n";

    /**
     * The extension directive is required before samplerExternalOES can be used, and texture2D on
     * that sampler reads whatever external texture is bound to the unit.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vCoord;\n" +
            "uniform samplerExternalOES uTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(uTexture, vCoord);\n" +
            "}\n";

    // A full-screen quad as a triangle strip, and the texture corner for each vertex.
    private static final float[] POSITIONS = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    /**
     * Vertex i here pairs with vertex i of POSITIONS. For example, corner (-1,-1) takes texture
     * (0,0) and corner (1,1) takes (1,1).
     */
    private static final float[] COORDS = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};

    /**
     * These are direct buffers in native byte order, because glVertexAttribPointer reads client
     * memory straight from them on every draw.
     */
    private final FloatBuffer positionBuffer = toBuffer(POSITIONS);
    private final FloatBuffer coordBuffer = toBuffer(COORDS);
    /**
     * It starts as the identity matrix, so a draw() before any setCoordMatrix shows the picture
     * unturned.
     */
    private float[] coordMatrix = {1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    private int textureId;
    private int program;
    private int positionHandle;
    private int coordHandle;
    private int matrixHandle;
    private int textureHandle;

    private static FloatBuffer toBuffer(float[] values) {
        // Four bytes are allocated per float, so the eight values take 32 bytes. position(0)
        // rewinds after put(), which would otherwise leave GL reading from past the end.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * Compiles and links the shader program.
     */
    public void create() {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // Deleting the shaders here only flags them; they stay alive while attached to the linked
        // program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        // The names must match the shader sources above, and these locations are reused by every
        // draw().
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        coordHandle = GLES20.glGetAttribLocation(program, "aCoord");
        matrixHandle = GLES20.glGetUniformLocation(program, "uCoordMatrix");
        textureHandle = GLES20.glGetUniformLocation(program, "uTexture");
    }

    /**
     * The external OES texture to draw.
     */
    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    /**
     * A 4x4 column-major matrix applied to the quad, used to turn or flip the picture.
     */
    public void setCoordMatrix(float[] matrix) {
        this.coordMatrix = matrix;
    }

    /**
     * Draws the texture over the viewport.
     */
    public void draw() {
        // The colour buffer is cleared to opaque black each frame before the quad is drawn.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // Sampler unit 0 matches the GL_TEXTURE0 made active just above.
        GLES20.glUniform1i(textureHandle, 0);
        // With transpose false, the array is read as column-major, exactly as it is stored.
        GLES20.glUniformMatrix4fv(matrixHandle, 1, false, coordMatrix, 0);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glEnableVertexAttribArray(coordHandle);
        GLES20.glVertexAttribPointer(coordHandle, 2, GLES20.GL_FLOAT, false, 0, coordBuffer);
        // The four vertices as a strip form two triangles covering the whole quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabling the arrays and unbinding the texture leaves this context's state neutral for
        // any other drawing.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(coordHandle);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }
}
