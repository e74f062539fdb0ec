package org.welletra.engine2d;

/**
 * A textured rectangle queued for one frame: the texture, its size in game units and its
 * opacity.
 */
public class DrawableBitmap {
    Texture mTexture;
    int mWidth;
    int mHeight;
    float mOpacity = 1.0f;

    public void setTexture(Texture texture) {
        mTexture = texture;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setOpacity(float opacity) {
        mOpacity = opacity;
    }
}
