package org.welletra.engine2d;

import javax.microedition.khronos.opengles.GL10;

/**
 * STAND-IN for the OpenGL ES calls: these machines have no GL context, so a texture is only
 * given a texture name and nothing is uploaded.
 */
public class OpenGLSystem extends BaseObject {
    private int mLastTextureName;

    public OpenGLSystem(GL10 gl) {
    }

    /**
     * Stand-in for generating a texture name and uploading the drawable's bitmap to it.
     *
     * @return the texture name
     */
    public synchronized int loadTexture(int resourceId) {
        return ++mLastTextureName;
    }

    @Override
    public void reset() {
    }
}
